/*
 * A horizontally scrolling row of tabs, one per ViewPager page, held in a SlidingTabStrip child.
 * setViewPager() clears the strip, installs InternalViewPagerListener on the pager and builds a
 * text or icon tab for each page. The layout flags are read only while tabs are built, so they
 * must be set before setViewPager(). As the pager moves, the listener slides the strip's
 * indicator, scrolls this view to keep the current tab visible, restyles text tabs and forwards
 * every event to the listener from setOnPageChangeListener(). Tab clicks map back to a page index,
 * which the pager then selects.
 */
package com.pelrerel.vr.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelrerel.vr.R;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {
    private final int selectedTextColor = this.getResources().getColor(R.color.tab_text_selected);
    private final int unselectedTextColor = this.getResources().getColor(R.color.tab_text_unselected);
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private SparseArray<String> tabContentDescriptions = new SparseArray<>();
    /**
     * Holds text tabs only, in build order. Icon tabs are not added, so an index here matches the
     * strip index only when every tab is a text tab.
     */
    private ArrayList<View> tabViews = new ArrayList<>();
    /**
     * Pixels left of the current tab when scrolling to it: 10 dp, which is 20 px at density 2.
     */
    private int titleOffset;
    private boolean distributeEvenly;
    private boolean tabACenterAlign;
    private boolean typeTextIconMulti;
    private boolean weight;
    private boolean typeAText;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    private void setTextAutoSize(JellyBeanSpanFixTextView textView) {
    }

    private void populateTabStrip() {
        // The pager's adapter must be a SlidingTabNavigationAdapter, which supplies titles and
        // icon resources; any other adapter makes this cast throw ClassCastException.
        SlidingTabNavigationAdapter adapter = (SlidingTabNavigationAdapter)this.viewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();
        this.tabViews.clear();

        for(int position = 0; position < adapter.getCount(); ++position) {
            // A resource id of 0 or less counts as no icon.
            boolean hasIcon = adapter.getTabIconRes(position) > 0;
            View tabView;
            // && binds tighter than ||, so typeAText mode makes every tab a text tab, and
            // typeTextIconMulti mode makes text tabs only for pages without an icon; all other
            // pages get icon tabs.
            if(this.typeAText || this.typeTextIconMulti && !hasIcon) {
                JellyBeanSpanFixTextView textView = this.createTextTabView(this.getContext(), adapter.getCount(), position);
                tabView = textView;
                if(JellyBeanSpanFixTextView.class.isInstance(tabView)) {
                    this.tabViews.add(tabView);
                } else {
                    textView = null;
                }

                if(textView != null) {
                    textView.setText(adapter.getPageTitle(position));
                    if(this.viewPager.getCurrentItem() == position) {
                        textView.setSelected(true);
                    }
                }
            } else {
                ImageView iconView = this.createDefaultTabView(this.getContext());
                tabView = iconView;
                if(!ImageView.class.isInstance(tabView)) {
                    iconView = null;
                }

                iconView.setImageDrawable(this.getResources().getDrawable(adapter.getTabIconRes(position)));
                if(this.viewPager.getCurrentItem() == position) {
                    iconView.setSelected(true);
                }
            }

            tabView.setOnClickListener(tabClickListener);
            // A description is looked up by page position; pages without one keep the default.
            String contentDescription = this.tabContentDescriptions.get(position, null);
            if(contentDescription != null) {
                tabView.setContentDescription(contentDescription);
            }

            // Tabs are appended in page order, so a strip child's index equals its page position,
            // which TabClickListener and the pager listener rely on.
            this.tabStrip.addView(tabView);
            if(position == this.viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }

    }

    private void scrollToTabOffset(int tabIndex, int positionOffset) {
        int tabCount = this.tabStrip.getChildCount();
        // An out-of-range index or an empty strip leaves the scroll position unchanged.
        if(tabCount != 0 && tabIndex >= 0 && tabIndex < tabCount) {
            View selectedChild = this.tabStrip.getChildAt(tabIndex);
            if(selectedChild != null) {
                int targetScrollX = selectedChild.getLeft() + positionOffset;
                // The first tab, when not mid-swipe, scrolls flush to 0. Every other position
                // stops titleOffset short, leaving that many pixels of what precedes it visible: a
                // tab at left 300 with titleOffset 20 scrolls the view to 280.
                if(tabIndex > 0 || positionOffset > 0) {
                    targetScrollX -= this.titleOffset;
                }

                this.scrollTo(targetScrollX, 0);
            }
        }

    }

    protected ImageView createDefaultTabView(Context context) {
        ImageView imageView = new ImageView(context);
        // 16 dp halved, so 8 dp of top padding.
        int topPadding = (int)(16.0F * this.getResources().getDisplayMetrics().density) / 2;
        imageView.setPadding(0, topPadding, 0, 0);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Each icon tab is at least an equal share of the screen width, less twice the left
        // padding: 1080 px across four pages with no padding gives 270 px. This needs viewPager
        // and its adapter to be set.
        imageView.setMinimumWidth((this.getResources().getDisplayMetrics().widthPixels - this.getPaddingLeft() * 2) / this.viewPager.getAdapter().getCount());
        return imageView;
    }

    protected JellyBeanSpanFixTextView createTextTabView(Context context, int tabCount, int position) {
        JellyBeanSpanFixTextView textView = new JellyBeanSpanFixTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weighted mode stretches text tabs to share the strip equally, unless tabs are
        // center-aligned.
        if(!this.tabACenterAlign && this.weight) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0F;
        }

        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        TypedValue outValue = new TypedValue();
        this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);
        textView.setSingleLine(true);
        int padding = (int)(16.0F * this.getResources().getDisplayMetrics().density);
        // Unweighted tabs are capped at 120 dp plus both side paddings: 304 px at density 2.
        if(!this.weight) {
            textView.setMaxWidth(padding * 2 + (int)(120.0F * this.getResources().getDisplayMetrics().density));
        }

        // In typeAText mode the outer ends get double padding: on the left of the first tab and on
        // the right of the last. With a single tab only the first-tab rule applies.
        if(this.typeAText && position == 0) {
            textView.setPadding(padding + padding, padding, padding, padding);
        } else if(this.typeAText && tabCount - 1 <= position) {
            textView.setPadding(padding, padding, padding + padding, padding);
        } else {
            textView.setPadding(padding, padding, padding, padding);
        }

        // These styles follow the pager's current page. onPageSelected() restyles every text tab
        // when the page changes.
        if(position != this.viewPager.getCurrentItem()) {
            textView.setTextColor(this.unselectedTextColor);
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            textView.setTextColor(this.selectedTextColor);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        this.setTextAutoSize(textView);

        return textView;
    }

    public void setTabTitle(int index, String title) {
        // The index counts text tabs only, as held in tabViews; out-of-range indices are ignored.
        if(this.tabViews != null && this.tabViews.size() > index && this.tabViews.get(index) != null) {
            ((TextView)this.tabViews.get(index)).setText(title);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.viewPager != null) {
            // Brings the current tab into view once attached.
            this.scrollToTabOffset(this.viewPager.getCurrentItem(), 0);
        }

    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabStrip.setTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        this.tabStrip.setIndicatorColors(colors);
    }

    public void setTabACenterAlign(boolean tabACenterAlign) {
        this.tabACenterAlign = tabACenterAlign;
    }

    public void setTypeAText(boolean typeAText) {
        this.typeAText = typeAText;
    }

    public void setTypeTextIconMulti(boolean typeTextIconMulti) {
        this.typeTextIconMulti = typeTextIconMulti;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again does not duplicate them; passing null
        // just empties the strip.
        this.tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if(viewPager != null) {
            // Setting another listener on the pager this way afterwards would replace this one and
            // stop the strip updating. Outside code instead registers through this class's
            // setOnPageChangeListener() and receives forwarded events.
            viewPager.setOnPageChangeListener(new SlidingTabLayout.InternalViewPagerListener());
            this.populateTabStrip();
        }

    }

    public void setWeight(boolean weight) {
        this.weight = weight;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the view width when the tabs are narrower, so
        // centered or weighted tabs spread across it.
        this.setFillViewport(true);
        this.titleOffset = (int)(10.0F * this.getResources().getDisplayMetrics().density);
        this.tabStrip = new SlidingTabStrip(context);
        this.tabStrip.setIndicatorPadding((int)(0.0F * this.getResources().getDisplayMetrics().density) / 2);
        this.tabStrip.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.tabStrip.setLayoutParams(layoutParams);
        this.addView(this.tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Supplies the indicator color for each tab position; setCustomTabColorizer() passes it to the
     * strip.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private class TabClickListener implements OnClickListener {
        private TabClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Finds the clicked tab's page by identity among the strip children. setCurrentItem()
            // then drives the pager listener, which restyles the tabs.
            for(int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                if(view == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        private InternalViewPagerListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected() can tell whether a scroll is in progress.
            this.scrollState = state;
            if(SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = SlidingTabLayout.this.tabStrip.getChildCount();
            // Events for positions with no tab are dropped, including the forwarded callback.
            if(tabStripChildCount != 0 && position >= 0 && position < tabStripChildCount) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, positionOffset);
                View selectedTitle = SlidingTabLayout.this.tabStrip.getChildAt(position);
                // positionOffset is the 0..1 fraction toward the next page, and scrolling by that
                // share of the tab's width keeps the view in step: a 200 px tab at 0.25 adds 50
                // px.
                int extraOffset = selectedTitle != null?(int)((float)selectedTitle.getWidth() * positionOffset):0;
                SlidingTabLayout.this.scrollToTabOffset(position, extraOffset);
                if(SlidingTabLayout.this.pageChangeListener != null) {
                    SlidingTabLayout.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

            }
        }

        @Override
        public void onPageSelected(int position) {
            int i;
            // Restyles every text tab; icon tabs only lose their selected state here.
            for(i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                View child = SlidingTabLayout.this.tabStrip.getChildAt(i);
                child.setSelected(false);
                if(JellyBeanSpanFixTextView.class.isInstance(child)) {
                    JellyBeanSpanFixTextView textView = (JellyBeanSpanFixTextView)child;
                    if(i == position) {
                        textView.setTextColor(SlidingTabLayout.this.selectedTextColor);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        textView.setTextColor(SlidingTabLayout.this.unselectedTextColor);
                        textView.setTypeface(Typeface.DEFAULT);
                    }

                    SlidingTabLayout.this.setTextAutoSize(textView);
                }
            }

            // The strip must have a tab for every page the pager can select.
            SlidingTabLayout.this.tabStrip.getChildAt(position).setSelected(true);
            // While dragging or settling, onPageScrolled already keeps the strip in step.
            if(this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, 0.0F);
                SlidingTabLayout.this.scrollToTabOffset(position, 0);
            }

            // Leaves only the tab at position selected.
            for(i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                SlidingTabLayout.this.tabStrip.getChildAt(i).setSelected(position == i);
            }

            // The outside listener hears of the selection after the tabs have been restyled.
            if(SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
            }

        }
    }
}
