/*
 * Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel), whose served 3.4.0 needs the
 * old android.support classes. A layout of two children: the first fills it, the second is a
 * panel that shows its top strip at the bottom and slides up over the first.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {
    /** Height of the panel's strip that shows while it is collapsed, in dp. */
    private static final int PANEL_HEIGHT_DP = 68;

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int panelHeight;
    private final int touchSlop;
    private PanelState state = PanelState.COLLAPSED;
    /** 0 when collapsed, 1 when expanded; the panel's top moves between the two. */
    private float slideOffset;
    private float downY;
    private float downOffset;
    private boolean downOnStrip;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The strip height is fixed at 68 dp; XML attributes such as umanoPanelHeight are not
        // read, while the library takes its sizes from them.
        panelHeight = Math.round(PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Moves the panel straight to the given state (DRAGGING is only reached by a finger). */
    public void setPanelState(PanelState newState) {
        // Null and DRAGGING are silently ignored here; the library throws IllegalArgumentException
        // for them.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        if (newState != PanelState.HIDDEN) {
            // The panel jumps to its place with a single onPanelSlide call, whereas the library
            // animates the slide and reports each step.
            slide(newState == PanelState.COLLAPSED ? 0f : 1f);
        }
        changeState(newState);
    }

    private void slide(float offset) {
        slideOffset = offset;
        requestLayout();
        if (getChildCount() > 1) {
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelSlide(getChildAt(1), offset);
            }
        }
    }

    private void changeState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        requestLayout();
        if (previous != newState && getChildCount() > 1) {
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelStateChanged(getChildAt(1), previous, newState);
            }
        }
    }

    private int slideRange() {
        return getChildCount() > 1 ? Math.max(getChildAt(1).getMeasuredHeight() - panelHeight, 0) : 0;
    }

    private int panelTop() {
        int bottom = getMeasuredHeight() - getPaddingBottom();
        return state == PanelState.HIDDEN ? bottom : bottom - panelHeight - Math.round(slideOffset * slideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childWidth = lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), 0, lp.width);
            int childHeight;
            if (i == 0) {
                int mainHeight = state == PanelState.HIDDEN ? innerHeight : innerHeight - panelHeight;
                childHeight = MeasureSpec.makeMeasureSpec(Math.max(mainHeight, 0), MeasureSpec.EXACTLY);
            } else {
                childHeight = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY), 0, lp.height);
            }
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int top = panelTop();
            panel.layout(getPaddingLeft(), top, getPaddingLeft() + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    /** A vertical drag that starts on the panel's top strip moves the panel; elsewhere touches go to the children. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            start(ev);
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downOnStrip && Math.abs(ev.getY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                return downOnStrip;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && downOnStrip && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && slideRange() > 0) {
                    changeState(PanelState.DRAGGING);
                    slide(Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / slideRange())));
                }
                return downOnStrip;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPanelState(slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                } else if (downOnStrip) {
                    // A tap on the strip opens a collapsed panel and closes an open one.
                    setPanelState(state == PanelState.COLLAPSED ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                dragging = false;
                downOnStrip = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setPanelState(slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                dragging = false;
                downOnStrip = false;
                return true;
            default:
                return downOnStrip;
        }
    }

    private void start(MotionEvent ev) {
        int top = panelTop();
        downY = ev.getY();
        downOffset = slideOffset;
        downOnStrip = getChildCount() > 1 && state != PanelState.HIDDEN && downY >= top && downY < top + panelHeight;
        dragging = false;
    }
}
