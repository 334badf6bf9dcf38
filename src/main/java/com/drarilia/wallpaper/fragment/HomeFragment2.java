/*
 * Home screen that shows the categories as a tab bar above a ViewPager, with one ClassifyFragment
 * per category. initView sets up the tab bar and calls getCategory. refreshCategory then fills the
 * tab titles, links tab taps and page changes through currentPosition, and installs a new pager
 * adapter. Each page is built from its category's title, id and any images already attached.
 */
package com.drarilia.wallpaper.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.utils.PhoneUtil;
import com.drarilia.wallpaper.view.TabBarScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment2 extends BaseHomeFragment {
    TabBarScrollView subWidget;
    ViewPager viewPager;
    private List<String> tabs = new ArrayList<String>();
    private SubPageFragmentAdapter subPageFragmentAdapter;
    /**
     * Used by tab clicks, page changes and the first selection, so the tab bar and the pager agree
     * on one index.
     */
    private int currentPosition;
    /**
     * Set in initView so that the first onPageSelected after the view is built moves the tab bar
     * without animation.
     */
    private boolean isInitView = false;

    @Override
    protected int initLayout() {
        return R.layout.fragment_home2;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        subWidget = view.findViewById(R.id.tabbar);
        viewPager = view.findViewById(R.id.view_pager);
        initSearch(view);
        subWidget.setTabBoxView(null, PhoneUtil.dip2px(40), PhoneUtil.getDisplayWidth(getActivity()));
        subWidget.setContainArrow(true);
        isInitView = true;
        getCategory();
    }

    @Override
    protected void initData(Context mContext) {
        super.initData(mContext);
    }

    @Override
    protected void refreshCategory() {
        super.refreshCategory();
        // Cleared first, so a second refreshCategory (the view made again) keeps one title per
        // category.
        tabs.clear();
        for (int i = 0; i < classifyModelList.size(); i++) {
            tabs.add(classifyModelList.get(i).title);
        }
        subWidget.init(getActivity(), tabs, 4, new TabBarScrollView.ClickSubNavListener() {

            @Override
            public void initTextView(TextView textView) {
                // Tags hold the tab index, and views without a tag are left unstyled.
                if (null != textView && textView.getTag() != null) {
                    textView.setTextSize(16);
                    int index = (Integer) textView.getTag();
                    ColorStateList colorStateList = getResources().getColorStateList(R.color.text_color);
                    textView.setTextColor(colorStateList);

                    // The selected tab is fully opaque, 22sp and bold; every other tab is half
                    // transparent, 16sp and normal.
                    if (index == currentPosition) {
                        textView.setAlpha(1f);
                        textView.setTextSize(22);
                        textView.setTypeface(null, Typeface.BOLD);
                    } else {
                        textView.setAlpha(0.5f);
                        textView.setTextSize(16);
                        textView.setTypeface(null, Typeface.NORMAL);
                    }
                }

            }

            @Override
            public void onClickSubNav(View view, int position, TextView textView) {
                // Set before the page changes, so onPageSelected and initTextView read the same
                // index.
                currentPosition = position;
                viewPager.setCurrentItem(position, true);

            }
        });
        subWidget.selectCurrentTab(currentPosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;


                // Only the first selection after initView skips the animation, and the flag is
                // then cleared for later swipes.
                if (isInitView) {
                    subWidget.selectCurrentTabNoAnimation(currentPosition);
                    isInitView = false;
                } else {
                    subWidget.selectCurrentTab(currentPosition);
                }

            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Keeping as many pages alive as there are tabs means each category's grid and scroll
        // position survive a tab switch.
        viewPager.setOffscreenPageLimit(tabs.size());
        subPageFragmentAdapter = new SubPageFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(subPageFragmentAdapter);
        // Restores the last selected tab when the adapter is replaced.
        viewPager.setCurrentItem(currentPosition);


    }

    public class SubPageFragmentAdapter extends FragmentPagerAdapter {
        public SubPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager calls this only for a page it does not hold. A category id is always set, so
         * if no images are attached the ClassifyFragment starts from an empty list and gets its
         * images from the server through refresh and scrolling.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new ClassifyFragment();
            bundle.putSerializable("data", (Serializable) classifyModelList.get(position).images);
            bundle.putString("name", classifyModelList.get(position).title);
            bundle.putString("category_id", classifyModelList.get(position).id + "");

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Counted from tabs, which refreshCategory filled from classifyModelList, so positions
            // match getItem's lookups.
            return tabs.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }


}
