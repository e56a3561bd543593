package com.pelrerel.vr.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that lays its items out in a grid of as many columns of at least 160dp as its
 * width holds. It sets up its own GridLayoutManager.
 */
public class AutoFitGridRecyclerView extends RecyclerView {
    private final GridLayoutManager autoFitLayoutManager;
    private final int columnWidth;

    public AutoFitGridRecyclerView(Context context) {
        this(context, null);
    }

    public AutoFitGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columnWidth = (int) (160 * getResources().getDisplayMetrics().density);
        autoFitLayoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(autoFitLayoutManager);
    }

    public GridLayoutManager getAutoFitLayoutManager() {
        return autoFitLayoutManager;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        autoFitLayoutManager.setSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
    }
}
