/*
 * Full-screen activity that pages through a fixed set of drawable images with a ViewPager, keeps
 * an IndicatorView in step with the pager, and closes when the back button is tapped. The inner
 * adapter builds one ImageView per drawable up front, and the same views are added to and removed
 * from the pager.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.util.ArrayList;
import java.util.List;

public class AppProblemsActivity extends BaseActivity {
    @BindView(R.id.content_vp)
    ViewPager contentVp;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.indicatorView)
    IndicatorView indicatorView;
    /**
     * Each id becomes one page, in this order, and both the adapter and the indicator take their
     * page count from this array's length.
     */
    private int[] imageArray = {R.drawable.img_app_problems_item1, R.drawable.img_app_problems_item2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_app_problems);
        // This must come after setContentView, because the bound fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(imageArray);
        contentVp.setAdapter(myViewPagerAdapter);
        // The indicator is given the same count that the adapter reports as getCount.
        indicatorView.setSize(imageArray.length);
        indicatorView.bindViewPager(contentVp);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews = new ArrayList<>();

        /**
         * Creates every page view eagerly and sets the drawable as the view's background so it
         * fills the page. Views are kept in the list and reused, never recreated, as the pager
         * adds and removes them.
         */
        public MyViewPagerAdapter(int[] imageArray) {
            for (int id : imageArray) {
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(id);
                mListViews.add(imageView);
            }


        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

    }
}
