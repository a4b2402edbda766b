/*
 * Serves a fixed list of ImageViews as pager pages, one page per entry, each view being its own
 * page key. When a page is created, any non-empty view_url tag value is loaded into that view with
 * Glide.
 */
package cn.selnorex.pedometer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.l11.selnorex.pedometer.activity.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class DicmAdapter extends PagerAdapter {

    private Context context;
    private List<ImageView> views;

    public DicmAdapter(List<ImageView> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the list's own view as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (views.size() > 0) {
            View view = views.get(position);
            // Detaching first keeps addView from failing when this view is still a child of the
            // container from an earlier call.
            container.removeView(view);
            container.addView(view);
            // With a null or empty tag, Glide is skipped and the view keeps whatever it already
            // shows.
            if (view.getTag(R.id.view_url)!=null&&!TextUtils.isEmpty(view.getTag(R.id.view_url).toString())) {
                Glide.with(context)
                        .load(view.getTag(R.id.view_url))
                        .into((ImageView) view);
                view.setTag(R.id.view_url, view.getTag(R.id.view_url).toString());
            }
            return views.get(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
