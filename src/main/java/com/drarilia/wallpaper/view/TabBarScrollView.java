/*
 * Builds a horizontal strip of equal-width tab TextViews inside a scrolling view. Callers call
 * setTabBoxView, and setContainArrow if wanted, before init, because init sizes the tabs from the
 * height and width stored there and reads the arrow flag. Selection, whether by a tap or by either
 * select method, marks one child selected. It then passes every child to the listener's
 * initTextView for styling and scrolls the chosen tab toward the centre. The select methods need
 * init to have run first, since tabBox and listener are set only there.
 */
package com.drarilia.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Scrolling bar of tab TextViews, each tagged with its Integer index. A tap calls onClickSubNav and
 * selects the tab; each selection restyles every tab through initTextView and scrolls the
 * selected one to the middle.
 */
public class TabBarScrollView extends HorizontalScrollView {
    //标签容器
    private LinearLayout tabBox;
    private ClickSubNavListener listener;
    private int tabHeight, boxWidth, tabWidth;
    //是否在末尾显示箭头
    private boolean containArrow;

    public TabBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    //box 为标签栏外框(可为空), height 为标签高度, width 为可见宽度
    public void setTabBoxView(View box, int height, int width) {
        if (box != null) {
            // The box must already have layout params. Only their height is changed, and the new
            // height shows when the box is next laid out.
            box.getLayoutParams().height = height;
        }
        tabHeight = height;
        boxWidth = width;
    }

    public void setContainArrow(boolean containArrow) {
        this.containArrow = containArrow;
    }

    public void init(Context context, List<String> tabs, int visibleCount, ClickSubNavListener listener) {
        this.listener = listener;
        removeAllViews();
        tabBox = new LinearLayout(context);
        addView(tabBox);
        // With integer division, a boxWidth of 1080 and a visibleCount of 4 give tabs 270 wide;
        // any remainder pixels are unused. A visibleCount of 0 throws ArithmeticException.
        tabWidth = boxWidth / visibleCount;
        for (int i = 0; i < tabs.size(); i++) {
            final TextView textView = new TextView(context);
            textView.setText(tabs.get(i));
            textView.setGravity(Gravity.CENTER);
            // The click handler reads the index from this tag rather than from the loop variable.
            textView.setTag(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // The listener hears of the tap before selection changes, so during
                    // onClickSubNav the previously selected tab is still marked.
                    TabBarScrollView.this.listener.onClickSubNav(v, position, textView);
                    selectCurrentTab(position);
                }
            });
            tabBox.addView(textView, new LinearLayout.LayoutParams(tabWidth, tabHeight));
        }
        if (containArrow) {
            // Untagged, so initTextView leaves it as it is.
            TextView arrow = new TextView(context);
            arrow.setText("›");
            arrow.setGravity(Gravity.CENTER);
            tabBox.addView(arrow, new LinearLayout.LayoutParams(tabHeight, tabHeight));
        }
    }

    public void selectCurrentTab(int position) {
        select(position);
        // With tabWidth 270, boxWidth 1080 and position 3, the scroll is 810 - 405 = 405, so the
        // tab spans 405 to 675 of the visible 0 to 1080, which is centred. The negative values
        // that early tabs produce are clamped to 0 by the scroll view.
        smoothScrollTo(position * tabWidth - (boxWidth - tabWidth) / 2, 0);
    }

    public void selectCurrentTabNoAnimation(int position) {
        select(position);
        // Same target as above, reached in one jump. This suits setting the starting tab before
        // the bar is seen.
        scrollTo(position * tabWidth - (boxWidth - tabWidth) / 2, 0);
    }

    private void select(int position) {
        for (int i = 0; i < tabBox.getChildCount(); i++) {
            // When the arrow is present it is a TextView too, so the cast holds for every child.
            // The arrow also goes through setSelected and initTextView.
            TextView textView = (TextView) tabBox.getChildAt(i);
            textView.setSelected(i == position);
            listener.initTextView(textView);
        }
    }

    public interface ClickSubNavListener {
        void initTextView(TextView textView);

        void onClickSubNav(View view, int position, TextView textView);
    }
}
