/*
 * Pages through a fixed set of drawable resources, one per page, each centered inside its own
 * ImageView. All views are built in the constructor and kept in a list indexed like imageIds, so
 * the pager gets the same view instance for a position every time that position comes back.
 */
package com.sj.baselibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * describe：添加图片适配器
 */
public class ImageAdapter extends PagerAdapter {

    private List<ImageView> views;
    private int[] imageIds;

    public ImageAdapter(Context context, int[] imageIds) {
        this.imageIds = imageIds;
        views = new ArrayList<>();
        for (int i = 0; i < imageIds.length; i++) {
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            views.add(img);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Comparing by identity works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same instance that instantiateItem added. The view stays in the list to be
        // reused.
        container.removeView(views.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView view = views.get(position);
        view.setImageResource(imageIds[position]);
        container.addView(view);
        return view;
    }

}
