/*
 * Pages through image paths with one full-size ImageView per page. Each image loads from
 * config.BASE_IMG_URL plus the path, through a BitmapUtils that uses the image cache directory,
 * disk caching and a fallback image on failure.
 */
package com.pelnevex.kdzj4android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;

/**
 * 大图浏览适配器：每页一张图，地址为 BASE_IMG_URL + 相对路径
 */
public class LargerImageAdapter extends PagerAdapter {

    private Context context;
    private String[] urls;
    private BitmapUtils bitmapUtils;
    private KdzjConfig config;

    public LargerImageAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
        this.config = KdzjConfig.getInstance();
        bitmapUtils = new BitmapUtils(context, config.getImgCacheDir());
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_loadfail_list_item);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so pages are matched to views by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Plain concatenation, so no separator is added between the base and the relative path.
        bitmapUtils.display(imageView, config.BASE_IMG_URL + urls[position]);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
