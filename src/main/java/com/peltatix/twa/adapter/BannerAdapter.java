/*
 * Supplies a ViewPager with banner pages. Each page is a new ImageView that Glide loads from the
 * image host plus the entry's banner_img path. The view is added to the container and removed
 * again when the pager destroys that page.
 */
package com.peltatix.twa.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.peltatix.twa.utils.Url;

/**
 * 首页轮播图，每页是一张服务器上的图片
 */
public class BannerAdapter extends PagerAdapter {
    private final JSONArray bannerList;

    public BannerAdapter(JSONArray bannerList) {
        // The array reference is stored as given, so later changes to it need notifyDataSetChanged
        // before the pager shows them.
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The ImageView returned by instantiateItem is itself the key for its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load(Url.IMAGE_HOST + bannerList.getJSONObject(position).getString("banner_img")).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
