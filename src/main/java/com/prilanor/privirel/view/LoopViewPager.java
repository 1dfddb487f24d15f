/*
 * Wraps any adapter in an InfinitePagerAdapter so paging wraps around, and can advance pages on a
 * timer. Callers use real page indices: setCurrentItem turns them into virtual positions, and
 * getCurrentItem turns them back. An internal listener, installed through the superclass at
 * construction, jumps from the two boundary virtual pages to their real counterparts once
 * scrolling settles, and passes real positions to the listener stored by setOnPageChangeListener.
 * setAdapter must come before setCurrentItem, since that method uses loopAdapter directly.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class LoopViewPager extends ViewPager {


    InfinitePagerAdapter loopAdapter;
    ViewPager.OnPageChangeListener pageChangeListener;

    boolean autoScrolling;
    long interval;
    private boolean boundaryCaching = false;
    /**
     * Also stored, so a later setAdapter applies the same loop flag to its new wrapper.
     */
    public void setBoundaryCaching(boolean boundaryCaching) {
        this.boundaryCaching = boundaryCaching;
        if(loopAdapter != null) {
            loopAdapter.setLoopEnabled(boundaryCaching);
        }
    }

    public LoopViewPager(Context context) {
        super(context);
        initInternalListener();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternalListener();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each call wraps the new adapter in a fresh InfinitePagerAdapter.
        loopAdapter = new InfinitePagerAdapter(adapter);
        loopAdapter.setLoopEnabled(boundaryCaching);
        super.setAdapter(loopAdapter);
        setCurrentItem(0, false);
        // Added beside the internal listener, so a listener set before setAdapter is kept.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws the parent on every scroll frame while pages move.
                if(getParent() != null) {
                    ((View)getParent()).invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A pager not yet in a layout has no parent to take touches from.
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LoopViewPager.this.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's own adapter, not the wrapper; null before setAdapter.
        return loopAdapter != null ? loopAdapter.getDelegate() : loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.getRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(loopAdapter.toVirtualPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Scrolls smoothly only when the target differs from the current real page.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any down or move pauses auto-scroll; up or cancel restarts it at 3000 ms whatever
        // interval was used before.
        boolean result = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopAutoScroll();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAutoScroll(3000);
                break;
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //// Circular scrolling logic

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only stored here; the superclass keeps the internal listener, which forwards to this
        // one.
        this.pageChangeListener = listener;
    }

    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {

        // Starting at -1 prevents a boundary jump on the first callback.
        private float lastOffset = -1f;
        private float lastSelected = -1f;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = position;

            if (loopAdapter != null) {
                realPosition = loopAdapter.getRealPosition(position);

                // Two offsets of 0 in a row at the first or last virtual page mean the pager has
                // settled on a boundary copy, so it jumps to the real page without animation.
                if (positionOffset == 0.0f && lastOffset == 0f && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }

            lastOffset = positionOffset;

            if (pageChangeListener != null) {
                // On the last real page, a scroll toward the next page is reported as page 0 once
                // past halfway, otherwise as the last page with no offset. Example: 4 pages, real
                // 3 at offset 0.7 gives (0, 0, 0).
                if (realPosition != loopAdapter.getRealCount() - 1) {
                    pageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > .5) {
                        pageChangeListener.onPageScrolled(0, 0, 0);
                    } else {
                        pageChangeListener.onPageScrolled(realPosition, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            final int realPosition = loopAdapter.getRealPosition(position);
            // Drops a repeated selection of the same real page, such as the one a boundary jump
            // causes.
            if (lastSelected != realPosition) {
                lastSelected = realPosition;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition= loopAdapter.getRealPosition(position);

                // Same boundary jump, triggered when scrolling goes idle.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    private void initInternalListener() {
        super.setOnPageChangeListener(internalPageListener);
    }

    /**
     * Start auto scrolling with interval time.
     *
     * @param interval
     */
    public LoopViewPager startAutoScroll(long interval) {
        // Restarting clears any pending tick, so only one task is queued at a time; the method
        // returns this so calls can be chained.
        if (autoScrolling) {
            stopAutoScroll();
        }
        started = true;
        this.interval = interval;
        autoScrolling = true;
        handler.postDelayed(autoScrollTask, interval);
        return this;
    }

    private boolean started;

    /**
     * Stop auto scrolling
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pager taken off the screen stops its self-rescheduling task.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Runs its tasks on the looper of the thread that created the pager.
     */
    Handler handler = new Handler();

    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Moves one real page forward with a smooth scroll and reposts itself every interval
            // while autoScrolling stays true.
            if (autoScrolling) {
                int toPosition = getCurrentItem() + 1;
                setCurrentItem(toPosition);
                handler.postDelayed(autoScrollTask, interval);
            }
        }
    };
}
