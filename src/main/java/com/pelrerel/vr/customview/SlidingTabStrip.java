/*
 * Draws the selection bar of the tab strip. setScrollPosition records the selected tab and how far
 * the pager has scrolled toward the next one, and onDraw blends the bar's edges between those two
 * tabs. The bar color comes from the colorizer when one is set, otherwise from indicatorColors.
 * Each setter invalidates so the bar is redrawn.
 */
package com.pelrerel.vr.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout. It draws the selection indicator under the selected
 * tab, sliding it towards the next tab while the pager scrolls.
 */
class SlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int indicatorPadding;
    private int selectedPosition;
    private float selectionOffset;
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private int[] indicatorColors = {0xFF33B5E5};

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout does not call onDraw unless this flag is cleared, so without it no bar
        // would appear.
        setWillNotDraw(false);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    void setTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customTabColorizer = tabColorizer;
        invalidate();
    }

    void setIndicatorColors(int... colors) {
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setIndicatorPadding(int padding) {
        indicatorPadding = padding;
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        if (customTabColorizer != null) {
            return customTabColorizer.getIndicatorColor(position);
        }
        // Cycles through the colors by tab index; with two colors, tab 3 gets colors[1].
        return indicatorColors[position % indicatorColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before the tabs are added or when the recorded position has no tab.
        if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        int color = indicatorColor(selectedPosition);
        // With offset 0.25, the current tab's left edge at 0 and the next tab's at 200, the bar's
        // left edge is 50.
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        indicatorPaint.setColor(color);
        // The bar fills the bottom 3dp of the strip, inset by indicatorPadding on each side.
        canvas.drawRect(left + indicatorPadding, getHeight() - indicatorHeight,
                right - indicatorPadding, getHeight(), indicatorPaint);
    }
}
