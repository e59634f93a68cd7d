/*
 * Places children in rows from left to right. onMeasure and onLayout run the same walk, so layout
 * puts children where the measured height expects. A child joins the current row unless it would
 * pass the right edge of a row that already holds something. In that case it starts a new row
 * below the tallest child of the previous row.
 */
package com.b5d.android.widgets.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the filter colour circles left to right, wrapping to a new row when one is full.
 */
public class FilterCircleViewGroup extends ViewGroup {

    public FilterCircleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Measures each child with an AT_MOST spec at the group's width, so no child is wider
            // than a row; the height spec is passed on unchanged.
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
            // The x > 0 check puts a child wider than the row alone on its own row instead of
            // wrapping forever. At width 100 with three 40-wide children, the first two sit at x 0
            // and 40. The third would end at 120, so it wraps to x 0 on the next row.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is always the spec's size; the height is the total of the rows, limited by
        // resolveSize to what the spec allows.
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Must break rows at the same points as onMeasure; it uses the width actually given, which
        // matches the measured width when the parent honours it.
        int width = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
