/*
 * Binds a list of user records to rows showing each user's avatar, name, account id and
 * friend-request state. Avatars load asynchronously through Glide into a plain target. The row's
 * CircularImage is tagged with the requested URL, so a load that finishes after the row was
 * rebound to another user is dropped. The ddStatus value sets the button and label text, the
 * button background and whether the caller's add-friend listener is attached. That listener gets
 * the row's record from the clicked view's tag.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class StrangerAdapter extends BaseAdapter {
    private static final String TAG = "StrangerAdapter";
    private Context context;
    private List<StrangerData> mStrangerDataList;
    private LayoutInflater inflater;
    /**
     * Reassigned on every bind, so the image callback captures its own copy instead of reading
     * this field.
     */
    private Holder holder = null;
    /**
     * Compared with each record's accountId. A match hides the add-friend label on that row.
     */
    private String accountId;
    private View.OnClickListener addFriendClick;

    public StrangerAdapter(Context context, String accountId, List<StrangerData> listStranger,View.OnClickListener addFriendClick) {
        this.context = context;
        this.accountId = accountId;
        this.mStrangerDataList = listStranger;
        this.addFriendClick=addFriendClick;
        inflater = LayoutInflater.from(context);
    }
    public void setIVAddedView(){
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStrangerDataList != null ? mStrangerDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mStrangerDataList != null && mStrangerDataList.size() > 0) {
            return mStrangerDataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows have no distinct ids.
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StrangerData mData = (StrangerData) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_stranger, null);
            holder = new Holder();

            holder.ci_pic = convertView.findViewById(R.id.ci_pic);
            holder.iv_account_icon = convertView.findViewById(R.id.iv_account_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_mail = convertView.findViewById(R.id.tv_mail);
            holder.btn_addFriend = convertView.findViewById(R.id.btn_addFriend);
            holder.tv_addFriend = convertView.findViewById(R.id.tv_addFriend);
            holder.iv_added = convertView.findViewById(R.id.iv_added);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();//复用view
        }
        // Resets the row to the default icon before any load starts, so a recycled row does not
        // show the previous user's avatar while the new one downloads.
        holder.ci_pic.setVisibility(View.GONE);
        holder.iv_account_icon.setVisibility(View.VISIBLE);

        if (mData != null){
            if (!TextUtils.isEmpty(mData.iconUrl)){
                HTagUtils.D("获取到的图片复制是 -->  " + mData.iconUrl );
                // This URL tag records which image the row currently wants, and the load callback
                // checks against it.
                holder.ci_pic.setTag(R.id.ci_pic,mData.iconUrl);
                // 回调时使用本行的holder，而不是最后绑定的holder
                final Holder rowHolder = holder;
                //加载头像图片
                Glide.with(context).load(mData.iconUrl)
                        .placeholder(R.drawable.account_icon)//设置占位图
                        .error(R.drawable.account_icon)//设置错误图
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {//请求完成回调
                                HTagUtils.D("Glide 图片下载完成！");

                                // If the row has since been rebound to another URL or to none, the
                                // tag no longer matches and the image is ignored. For example, a
                                // row rebound to user B while A's avatar was loading drops A's
                                // image.
                                String pic_key = (String) rowHolder.ci_pic.getTag(R.id.ci_pic);

                                if (!TextUtils.isEmpty(pic_key)){
                                    if (pic_key.equals(mData.iconUrl)){

                                        // Only this callback swaps in the circular avatar, so the
                                        // default icon set before the load stays visible until a
                                        // matching image arrives.
                                        rowHolder.ci_pic.setVisibility(View.VISIBLE);
                                        rowHolder.iv_account_icon.setVisibility(View.GONE);
                                        rowHolder.ci_pic.setImageDrawable(resource);
                                    }
                                }
                            }
                        });
            }else{
                // Clearing the tag makes any load still pending for the row's previous user fail
                // the URL check.
                holder.ci_pic.setTag(R.id.ci_pic, null);
                holder.ci_pic.setVisibility(View.GONE);
                holder.iv_account_icon.setVisibility(View.VISIBLE);
            }

            holder.tv_name.setText(mData.userName);
            holder.tv_mail.setText(mData.accountId);
            // accountId is dereferenced here, so it must be non-null. INVISIBLE rather than GONE
            // keeps the row's layout unchanged for the user's own row.
            if (accountId.equals(mData.accountId)) {
                holder.tv_addFriend.setVisibility(View.INVISIBLE);
            }else {
                holder.tv_addFriend.setVisibility(View.VISIBLE);
            }

            holder.btn_addFriend.setTag(mData);
            // Cleared first so that only rows with status 0 carry the add-friend listener.
            // Otherwise a row recycled from a status 0 user would keep it.
            holder.btn_addFriend.setOnClickListener(null);
            // Status 2 shows the added style, 0 the add action, and any other value the pending
            // label.
            if (mData.ddStatus == 2) {
                holder.btn_addFriend.setBackgroundResource(R.drawable.btn_add_friend_success);
                holder.btn_addFriend.setText(R.string.added_friend);
            }else if (mData.ddStatus == 0){
                holder.btn_addFriend.setBackgroundResource(R.drawable.btn_add_friend_bg);
                holder.btn_addFriend.setText(R.string.add_friend);
                holder.btn_addFriend.setOnClickListener(addFriendClick);
            } else {
                holder.btn_addFriend.setBackgroundResource(R.drawable.btn_add_friend_bg);
                holder.btn_addFriend.setText(R.string.Pending);
            }

            holder.tv_addFriend.setTag(mData);
            // Cleared for the same reason as the button: only status 0 re-attaches the listener
            // below.
            holder.tv_addFriend.setOnClickListener(null);

            if (mData.ddStatus == 2) {
                holder.iv_added.setVisibility(View.VISIBLE);
                holder.tv_addFriend.setText(R.string.added_friend);
                // The text colour is set in every branch, so a recycled label never keeps green
                // from an added friend's row.
                holder.tv_addFriend.setTextColor(Color.GREEN);
            }else if (mData.ddStatus == 0){
                holder.iv_added.setVisibility(View.INVISIBLE);
                holder.tv_addFriend.setText(R.string.add_friend);
                holder.tv_addFriend.setOnClickListener(addFriendClick);
                holder.tv_addFriend.setTextColor(Color.WHITE);
            } else {
                holder.iv_added.setVisibility(View.INVISIBLE);
                holder.tv_addFriend.setText(R.string.Pending);
                holder.tv_addFriend.setTextColor(Color.WHITE);
            }

        }

        return convertView;
    }

    /**
     * Holds a row's child views. One instance is created per inflated row and kept in that row's
     * tag.
     */
    static class Holder {
        CircularImage ci_pic;
        ImageView iv_account_icon;

        TextView tv_name,tv_mail;
        Button btn_addFriend;

        TextView tv_addFriend;
        ImageView iv_added;
    }
}
