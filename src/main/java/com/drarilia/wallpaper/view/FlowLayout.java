/*
 * Wraps children into rows like words in a paragraph. onMeasure measures every child, then runs
 * place without positioning to get the total height. onLayout runs the same place pass with
 * positioning. The rows measured and the rows laid out therefore match whenever the two widths are
 * equal. Children must carry MarginLayoutParams, which the generate and check overrides supply.
 */
package com.drarilia.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right with their margins, starting a new line when the next child
 * would pass the right edge.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The width spec's size is used whatever its mode. Under UNSPECIFIED it can be 0, and then
        // every child after the first starts a new line.
        int height = place(MeasureSpec.getSize(widthMeasureSpec), false);
        // resolveSize keeps the computed height under AT_MOST, capped at the spec's size, and
        // takes the spec's size under EXACTLY.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is the width the parent finally gave, which is what the child positions follow.
        place(r - l, true);
    }

    //按行排列子视图, 返回总高度
    private int place(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With width 300, no padding and children 120 wide (margins included): the first child
            // sits at x 0, the second at 120, and the third would end at 360 > 300, so it moves to
            // x 0 one line down. The x > left padding test keeps a child wider than the whole line
            // on the line it starts, so it never wraps onto an empty line.
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The bottom of the last line plus the bottom padding. With no children this is just the
        // top and bottom padding.
        return y + lineHeight + getPaddingBottom();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes the parent convert them through
        // generateLayoutParams(LayoutParams), so the cast in place always holds.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
