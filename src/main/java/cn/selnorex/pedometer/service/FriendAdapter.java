/*
 * Adapter for a ranked list of StrangerData rows, each showing rank, name, step count, time and
 * avatar. getView reuses recycled rows through a Holder stored in the view tag. It loads the
 * avatar asynchronously with Glide and shows a default icon while there is no image. A per-row URL
 * tag, checked in the Glide callback, keeps a late image from landing on a row that now shows
 * someone else.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.utils.HTagUtils;

import cn.selnorex.pedometer.UI.CircularImage;
import cn.selnorex.pedometer.model.StrangerData;
import cn.l11.selnorex.pedometer.activity.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

public class FriendAdapter extends BaseAdapter {

	private static final String TAG = "FriendAdapter";
	private Context context;
	private List<StrangerData> mStrangerDataList;
	private LayoutInflater inflater;

	public FriendAdapter(Context context,List<StrangerData> mStrangerDataList) {

		this.context = context;
		this.mStrangerDataList = mStrangerDataList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * This single field is overwritten on every bind. The Glide callback therefore uses its own
	 * local copy, because by the time the image arrives this field may point to another row.
	 */
	private Holder holder=null;

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mStrangerDataList!=null ?mStrangerDataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise position must be a valid index.
		return  mStrangerDataList!=null && mStrangerDataList.size()>0? mStrangerDataList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final StrangerData mData=(StrangerData) getItem(position);
		// A row is inflated only when there is no recycled view; a recycled view already carries
		// its Holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_friend, null);
			holder = new Holder();
			holder.ci_pic=convertView.findViewById(R.id.ci_pic);
			holder.iv_account_icon=convertView.findViewById(R.id.iv_account_icon);
			holder.tv_ranking=convertView.findViewById(R.id.tv_ranking);
			holder.tv_ranking=convertView.findViewById(R.id.tv_ranking);
			holder.tv_name=convertView.findViewById(R.id.tv_name);
			holder.tv_step=convertView.findViewById(R.id.tv_step);
			holder.tv_time=convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (mData != null) {

			HTagUtils.d("mData.iconUrl --》 "+mData.iconUrl);
			// Clearing the tag makes any still-pending load for the row's previous user fail its
			// check.
			if (TextUtils.isEmpty(mData.iconUrl)) {
				holder.ci_pic.setTag(R.id.ci_pic, null);
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.account_icon);
				holder.iv_account_icon.setImageBitmap(bitmap);
				holder.iv_account_icon.setVisibility(View.VISIBLE);
				holder.ci_pic.setVisibility(View.GONE);
			} else {
				final Holder rowHolder = holder;
				// The tag records the URL this row currently wants, so a late image for a user the
				// recycled row has left is dropped.
				holder.ci_pic.setTag(R.id.ci_pic, mData.iconUrl);
				Glide.with(context).load("http://images.example/sportimg/user" + mData.iconUrl).into(new SimpleTarget<GlideDrawable>() {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
						HTagUtils.D("Glide 图片下载完成！");
						// For example, if a row bound to user A is rebound to user B before A's
						// image arrives, the tag holds B's URL and A's image is dropped.
						if (mData.iconUrl.equals(rowHolder.ci_pic.getTag(R.id.ci_pic))) {
							rowHolder.ci_pic.setImageDrawable(resource);
							rowHolder.ci_pic.setVisibility(View.VISIBLE);
							rowHolder.iv_account_icon.setVisibility(View.GONE);
						}
					}
				});
			}

			// These are set on every bind, so a recycled row never keeps the previous user's text.
			holder.tv_ranking.setText(mData.rank);
			holder.tv_name.setText(mData.userName);
			holder.tv_step.setText(mData.sportsStep);
			holder.tv_time.setText(mData.timeStr);
		}

		return convertView;
	}

	/**
	 * Caches the row's views, looked up once when the row is inflated.
	 */
	static class Holder {

		CircularImage ci_pic;
		ImageView iv_account_icon;
		TextView tv_ranking;
		TextView tv_name;
		TextView tv_step;
		TextView tv_time;
	}
}
