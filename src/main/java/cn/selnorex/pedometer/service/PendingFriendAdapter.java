/*
 * Fills each row of a pending-friend list with a stranger's icon, name and two buttons that share
 * one click listener given by the caller. Rows are recycled through a Holder kept in the view's
 * tag. Icons load asynchronously, so each image view carries the URL it currently wants under the
 * R.id.ci_pic tag key, and a late download for a row now showing someone else is dropped. The list
 * is held by reference, so the caller's changes to it show once the adapter is notified.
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
import android.widget.Button;
import android.widget.TextView;

import apps.utils.HTagUtils;

import cn.selnorex.pedometer.UI.CircularImage;
import cn.selnorex.pedometer.model.StrangerData;
import cn.l11.selnorex.pedometer.activity.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

@Instrumented
public class PendingFriendAdapter extends BaseAdapter {
	private static final String TAG = "PendingFriendAdapter";
	private View.OnClickListener handlerFriendClick;
	/**
	 * This one field is reused by every getView call and points at whichever row was bound last.
	 */
	private Holder holder = null;
	private List<StrangerData> mStrangerDataList;
	private Context context;
	private LayoutInflater inflater;
	
	public PendingFriendAdapter(Context context, List<StrangerData> mStrangerDataList, View.OnClickListener handlerFriendClick) {
		super();
		this.context = context;
		this.mStrangerDataList = mStrangerDataList;
		this.handlerFriendClick = handlerFriendClick;
		
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mStrangerDataList != null ? mStrangerDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the list is indexed directly.
		return mStrangerDataList != null && mStrangerDataList.size() > 0 ? mStrangerDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StrangerData mData = (StrangerData) getItem(position);
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_pending_friend, null);
			holder = new Holder();
			holder.ci_pic = convertView.findViewById(R.id.ci_pic);
			holder.tv_name = convertView.findViewById(R.id.tv_name);
			holder.btn_agree = convertView.findViewById(R.id.btn_accept);
			holder.btn_disagree = convertView.findViewById(R.id.btn_refuse);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The default icon is decoded on every bind. This resets a recycled view so it never keeps
		// the previous stranger's image.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.account_icon);
		holder.ci_pic.setImageBitmap(bitmap);
		// a row without an icon wants no image, whatever its earlier user's load brings
		holder.ci_pic.setTag(R.id.ci_pic, null);
		
		if(mData != null){
			if(!TextUtils.isEmpty(mData.iconUrl)) {
				HTagUtils.d("适配器中拿到的icon --> " + mData.iconUrl);
				holder.ci_pic.setTag(R.id.ci_pic, mData.iconUrl);
				
				// the holder of this row, not the one of whatever row was bound last
				final Holder itemHolder = holder;
				Glide.with(context).load(mData.iconUrl).placeholder(R.drawable.account_icon).error(R.drawable.account_icon).into(new SimpleTarget<GlideDrawable>() {
					@Override
					public void onResourceReady(
							GlideDrawable resource,
							GlideAnimation<? super GlideDrawable> glideAnimation) {
						
						HTagUtils.d("当前图片下载完毕 --> " + mData.iconUrl);
						
						// The callback compares the tag with the URL it was started for. If the
						// row has since been bound to another stranger or to no icon, the image is
						// discarded.
						String url = (String) itemHolder.ci_pic.getTag(R.id.ci_pic);
						
						if(!TextUtils.isEmpty(url) && url.equals(mData.iconUrl)) {
							itemHolder.ci_pic.setImageDrawable(resource);
						}
					}

				});
			}

			holder.tv_name.setText(mData.userName);
			
			// Both buttons carry the same StrangerData and share one listener. The listener tells
			// the stranger from the tag and the action from which button was clicked.
			holder.btn_agree.setTag(mData);
			holder.btn_agree.setOnClickListener(handlerFriendClick);
			
			holder.btn_disagree.setTag(mData);
			holder.btn_disagree.setOnClickListener(handlerFriendClick);
		}

		return convertView;
	}

	static class Holder {
		CircularImage ci_pic;
		TextView tv_name;
		Button btn_agree;
		Button btn_disagree;
	}

}
