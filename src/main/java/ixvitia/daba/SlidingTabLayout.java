/*
 * Tabs are built once, in setViewPager, from the adapter's titles; later changes to the adapter
 * need another setViewPager call. Movement flows one way: the pager notifies InternalPageListener,
 * which updates TabStrip's selected position and offset, scrolls the row to keep the tab centred
 * and then forwards the event. TabStrip draws nothing until a colorizer is set through one of the
 * two colour setters.
 */
package ixvitia.daba;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager: one TextView per page showing the adapter's page title. A tap
 * selects the page, and a coloured line under the tabs follows the pager while it scrolls.
 * setViewPager installs the strip's own page listener, so other listeners go through
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * The only child of the scroll view; it holds one TextView per page.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Receives every pager event after the strip has handled it. It is read at each event, so it
     * may be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so evenly distributed tabs share the whole view.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Must be called before setViewPager to take effect.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Replaces any colours given to setSelectedIndicatorColors.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * The indicator takes these colours in turn by position; no dividers are drawn.
     */
    public void setSelectedIndicatorColors(final int... colors) {
        tabStrip.colorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Cycles through the colours: with two colours, position 3 gets colors[1]. At
                // least one colour is required, since % 0 throws.
                return colors[position % colors.length];
            }

            @Override
            public int getDividerColor(int position) {
                // 0 is fully transparent, so the divider rectangles are still drawn but cannot be
                // seen.
                return 0;
            }
        };
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs, so the strip can be pointed at another pager.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Each call adds a new listener; one added by an earlier call stays on its pager.
            viewPager.addOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager needs its adapter before this runs; the tabs match getCount() at this moment.
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // Copied into a final local so the click listener keeps this tab's index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams params;
            if (distributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share: three tabs in 900 px get
                // 300 px each.
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            tabStrip.addView(tab, params);
        }
        // Places the indicator under the current page at once, without waiting for a scroll.
        tabStrip.onPageChanged(viewPager.getCurrentItem(), 0);
    }

    /**
     * Scrolls so the tab under the indicator is centred.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Example: tab left 200, width 100 and offset 0.5 give x = 250; in a 400 px view this
            // is scrollTo(250 + 50 - 200) = 100. HorizontalScrollView clamps targets beyond either
            // end.
            int x = tab.getLeft() + (int) (offset * tab.getWidth());
            scrollTo(x + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, as TabStrip does for the indicator height.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which is SCROLL_STATE_IDLE, so a selection before any drag is treated as a
         * jump.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the two visible; positionOffset is how far, from 0 to
            // 1, the view has moved towards the next page.
            tabStrip.onPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a drag, already tracked by onPageScrolled, from a
            // jump.
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A page set without scrolling (a tab tap or setCurrentItem) moves the indicator here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageChanged(position, 0);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Holds the tabs and draws the indicator under the selected one and the dividers between
     * tabs.
     */
    private static class TabStrip extends LinearLayout {
        TabColorizer colorizer;
        private int selectedPosition;
        /**
         * From 0 to 1: how far the indicator has slid towards the next tab.
         */
        private float selectionOffset;
        private final Paint paint = new Paint();
        private final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this flag is cleared, so without it the indicator
            // would never appear.
            setWillNotDraw(false);
            // 3 dp rounded, e.g. 8 px at density 2.5 (7.5 + 0.5).
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        }

        void onPageChanged(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            // colorizer is null until a colour setter runs, so a strip without one draws only its
            // tabs.
            if (count == 0 || colorizer == null) {
                return;
            }
            int height = getHeight();
            // Clamped so a position past the last tab uses the last tab.
            View selected = getChildAt(Math.min(selectedPosition, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            // While scrolling, the indicator slides towards the next tab.
            if (selectionOffset > 0 && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Linear blend: offset 0.25 from a tab spanning 0..100 towards one spanning
                // 100..300 gives left 25 and right 150.
                left = selectionOffset * next.getLeft() + (1 - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1 - selectionOffset) * right;
            }
            // The colour belongs to the selected position for the whole slide and changes only
            // once the position advances.
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);

            // Dividers cover the middle half of the height, e.g. 12 to 36 px in a 48 px strip.
            // Each is 1 px wide at a tab's right edge, and the last tab gets none.
            int inset = height / 4;
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                canvas.drawRect(child.getRight(), inset, child.getRight() + 1, height - inset, paint);
            }
        }
    }
}
