/*
 * Wraps another PagerAdapter with one extra page at each end so a ViewPager can scroll in a loop.
 * Virtual position p maps to real position (p - 1) mod n, which makes page 0 a copy of the last
 * real page and page n + 1 a copy of the first. With looping on, pages destroyed at virtual
 * positions 1 and n are cached rather than destroyed, and instantiateItem returns them at the same
 * position. Any data change flushes that cache and forces every page to be rebuilt. Other calls
 * pass straight to the delegate.
 */
package com.prilanor.privirel.view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class InfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter delegate;
    private boolean loopEnabled;
    /**
     * Cached pages keyed by virtual position, each holding the real position it must later be
     * destroyed with.
     */
    private SparseArray<PagerItem> destroyedItems = new SparseArray<PagerItem>();

    InfinitePagerAdapter(PagerAdapter delegate) {
        this.delegate = delegate;
        // ViewPager 25 watches only this wrapper (setViewPagerObserver), so the delegate's
        // changes are passed on here.
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    @Override
    public void notifyDataSetChanged() {
        // Pages kept for reuse are handed back to the delegate before the cache is dropped.
        for (int i = 0; i < destroyedItems.size(); i++) {
            PagerItem item = destroyedItems.valueAt(i);
            delegate.destroyItem(item.container, item.position, item.object);
        }
        destroyedItems = new SparseArray<PagerItem>();
        super.notifyDataSetChanged();
    }

    /**
     * Virtual positions move with the count, so every page is rebuilt after a change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Observers are added to both adapters, so they hear changes reported by either.
        delegate.registerDataSetObserver(observer);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results are shifted up: with n = 3,
     * virtual 0 gives -1 + 3 = 2, 1 gives 0 and 4 gives 0. An empty delegate maps every position
     * to 0.
     */
    int getRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }

        return realPosition;
    }

    /**
     * Inverse of getRealPosition for real positions 0 to n - 1.
     */
    public int toVirtualPosition(int position) {
        return position + 1;
    }

    private int getFirstPosition() {
        return 1;
    }

    /**
     * With n real pages, the real pages sit at virtual 1 to n; for n = 0 this gives 0.
     */
    private int getLastPosition() {
        return getFirstPosition() + getRealCount() - 1;
    }

    @Override
    public int getCount() {
        // Always two more than the delegate, even when the delegate is empty.
        return delegate.getCount() + 2;
    }

    public int getRealCount() {
        return delegate.getCount();
    }

    public PagerAdapter getDelegate() {
        return delegate;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = position;
        // Fragment pager delegates receive the virtual position unchanged.
        if(!(delegate instanceof FragmentPagerAdapter) && !(delegate instanceof FragmentStatePagerAdapter)){
            realPosition = getRealPosition(position);
        }

        // A cached page is reused only for the exact virtual position it was cached at.
        if (loopEnabled) {
            PagerItem item = destroyedItems.get(position);
            if (item != null) {
                destroyedItems.remove(position);
                return item.object;
            }
        }
        return delegate.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int firstPosition = getFirstPosition();
        int lastPosition = getLastPosition();

        int realPosition = position;
        if(!(delegate instanceof FragmentPagerAdapter) && !(delegate instanceof FragmentStatePagerAdapter)){
            realPosition = getRealPosition(position);
        }

        // Keep items destroyed at the bounds so they can be reused when looping
        if (loopEnabled && (position == firstPosition || position == lastPosition)) {
            // Stored with its real position so notifyDataSetChanged can later destroy it in the
            // delegate.
            destroyedItems.put(position, new PagerItem(container, realPosition, object));
        } else {
            delegate.destroyItem(container, realPosition, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        delegate.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        delegate.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The delegate receives the virtual position here, not the real one.
        delegate.setPrimaryItem(container, position, object);
    }
}
