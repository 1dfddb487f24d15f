package com.prilanor.privirel.fancytabbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.privirel.fancytabbar.interpolator.DefaultTabInterpolator;
import com.prilanor.privirel.fancytabbar.interpolator.TabInterpolator;
import com.prilanor.privirel.fancytabbar.listener.TabItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar which draws the drawables of a {@link TabAdapter} side by side
 * and animates an indicator drawable to the selected item.
 * <p>
 * If you want to set the initial selected item rather then item 0，
 * you can call the {@link #setPrimaryItemIndex(int)} function.
 */
public class FancyTabBar extends View
{
    /**
     * Static and shared: every tab bar's init replaces it, and setInterpolator on one instance
     * changes the animation of all of them.
     */
    static TabInterpolator interpolator = null;
    private static final int[] PRESSED_STATE = { android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE = new int[] {};
    //Fields for tab customization
    private TabAdapter adapter;
    private TabItemSelectedListener selectedListener;

    private int intrinsicWidth;
    private int intrinsicHeight;

    private Rect itemBounds;

    private int itemWidth;
    private int displayedItem = 0;//Currently switched item for displaying
    private int selectedItem = 0;//Currently selected item
    /**
     * The cached indices record which items were last drawn into cacheBitmap, so only items whose
     * state changed are repainted.
     */
    private int cachedSelectedItem = 0;//Cached selected item,used for drawing cache
    private int cachedDisplayedItem = 0;
    private int indicatorTransX = 0; //Moving offset for Indicator

    private Bitmap cacheBitmap;

    private Paint paint;

//Flags for Animation
    private int fromX = 0;
    private int toX = 0;
    private long animationStartTime;
    private boolean isAnimating     = false;
    private boolean needsRebuild    = false;

    AnimationHandler animationHandler = new AnimationHandler(this);

    public FancyTabBar(Context context)
    {
        super(context);
        init();
    }

    public FancyTabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FancyTabBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        //initialize the paint with bitmap filtering and dithering
        paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        interpolator = new DefaultTabInterpolator();
    }

    /**
     * Set the adapter for this FancyTabBar
     * <p>
     * Notice that this will invoke postInvalidate() if the view is shown
     *
     * @param adapter FancyTabBar adapter
     */
    public void setAdapter(TabAdapter adapter)
    {
        this.adapter = adapter;
        // Item size is taken from item 0 only; all items are assumed to share its intrinsic size.
        if (this.adapter != null && adapter.getCount() > 0)
        {
            intrinsicWidth = (this.adapter.getItem(0).getIntrinsicWidth());
            intrinsicHeight = this.adapter.getItem(0).getIntrinsicHeight();
        }

        // The cache is rebuilt on the next draw rather than here, since the view height may not be
        // known yet.
        needsRebuild = true;
        if (isShown())
        {
            postInvalidate();
        }
    }

    public void setSelectedItem(int index)
    {
        selectedItem = index;
        displayedItem = selectedItem;
        // Before the first layout itemWidth is 0, so the indicator sits at 0 until rebuildCache
        // sets it from selectedItem.
        indicatorTransX = selectedItem * itemWidth;
        postInvalidate();
    }

    /**
     * Add a TabItemSelectedListener listener
     *
     * @param listener listener to be added
     */
    public void setTabItemSelectedListener(TabItemSelectedListener listener)
    {
        selectedListener = listener;
    }

    /**
     * Set the interpolator for animation
     *
     * @param interpolator interpolator for indicator animation
     */
    public void setInterpolator(TabInterpolator interpolator)
    {
        if (interpolator != null)
        {
            this.interpolator = interpolator;
        }
    }

    /**
     * Set primary select item index.Notice that this index is started from 0
     *
     * @param index primary item index
     */
    public void setPrimaryItemIndex(int index)
    {
        // Index 0 is ignored because it is already the initial value.
        if (index > 0)
        {
            selectedItem = index;
            displayedItem = index;
            cachedDisplayedItem = index;
            cachedSelectedItem = index;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Touches outside the view are rejected, and the event is not consumed.
                if (x <= 0 || y <= 0 || y > getHeight() || x > getWidth())
                {
                    return false;
                }

                //Update items displaying states for each touch
                if (itemWidth != 0)
                {
                    int newItem = itemIndexAt(x, y);
                    // While the finger moves, only displayedItem follows it; the selection itself
                    // changes on release.
                    if (newItem != selectedItem && newItem != displayedItem)
                    {
                        if (newItem < 0)
                        {
                            displayedItem = selectedItem;
                            invalidate();
                        } else
                        {
                            displayedItem = newItem;
                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                if (itemWidth != 0)
                {
                    displayedItem = itemIndexAt(upX, upY);
                    if (displayedItem != selectedItem)
                    {
                        // A release past the last item (-1) is not passed on.
                        if (selectedListener != null && displayedItem >= 0)
                        {
                            selectedListener.onPanelChanged(displayedItem);
                        }

                        //Remove invalid item
                        if (displayedItem < 0)
                        {
                            displayedItem = selectedItem;
                            invalidate();
                        } else
                        {
                            startIndicatorAnimation(selectedItem, displayedItem);
                            selectedItem = displayedItem;
                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                displayedItem = selectedItem;
                invalidate();
            // Cancel falls through to the default break.
            default:
                break;
        }
        return true;
    }

    private void startIndicatorAnimation(int from, int to)
    {
        if (!isAnimating)
        {
            // A fresh animation starts from the old item's slot; one that interrupts a running
            // animation starts from the indicator's current offset, so it does not jump.
            fromX = from * itemWidth;
        } else
        {
            fromX = indicatorTransX;
        }

        toX = to * itemWidth;
        animationStartTime = System.currentTimeMillis();
        // Clearing pending frames keeps only one animation loop running.
        animationHandler.removeMessages(0);
        animationHandler.sendEmptyMessage(0);
    }

    /**
     * Make this FancyTabBar animate to select item at position
     *
     * @param position item position
     */
    public void animateToItem(int position)
    {
        if (selectedItem != position)
        {
            fromX = indicatorTransX;
            toX = position * itemWidth;
            animationStartTime = System.currentTimeMillis();

            selectedItem = position;
            displayedItem = position;
            animationHandler.removeMessages(0);
            animationHandler.sendEmptyMessage(0);
        }
    }

    private void updateItemStates()
    {
        //update items' states
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Both the selected item and the item under the finger show the pressed state.
            int[] state = i == displayedItem || i == selectedItem ?
                    PRESSED_STATE : EMPTY_STATE;
            adapter.getItem(i).setState(state);
        }
    }

    private int itemIndexAt(int x, int y)
    {
        // Returns -1 past the last item, or with no adapter. Example: itemWidth 100 with 3 items and
        // no left padding, x=350 gives 3, which maps to -1. Callers must make sure itemWidth is not 0.
        return adapter == null || (x - getPaddingLeft()) / itemWidth >= adapter.getCount() ? -1 : (x - getPaddingLeft()) / itemWidth;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Without an adapter there is nothing to draw.
        if (adapter == null)
        {
            return;
        }
        // This must run before the null check, since it is what creates cacheBitmap on the first
        // draw.
        redrawChangedItems();
        if (cacheBitmap == null || paint == null || canvas == null)
        {
            return;
        }

        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        canvas.save();
        canvas.translate(indicatorTransX + getPaddingLeft(),
                getPaddingTop());

        // The indicator shares itemBounds with the items and is moved by the canvas translation,
        // so it is drawn on top of the cached bitmap.
        adapter.getIndicator().setBounds(itemBounds);
        adapter.getIndicator().draw(canvas);
        canvas.restore();
    }

    private void redrawChangedItems()
    {
        //If cache bitmap is not build yet ,we must build it
        if (cacheBitmap == null || needsRebuild)
        {
            updateItemStates();
            rebuildCache();
            needsRebuild = false;
        }

        List<Integer> changedItems = new ArrayList<>(4);
        boolean needsRedraw;
        // Selection changes take precedence; a display change in the same frame is redrawn on a
        // later pass.
        if (cachedSelectedItem != selectedItem)
        {
            needsRedraw = true;
            changedItems.add(cachedSelectedItem);
            changedItems.add(selectedItem);
            cachedSelectedItem = selectedItem;
        } else if (cachedDisplayedItem != displayedItem)
        {
            needsRedraw = true;
            changedItems.add(cachedDisplayedItem);
            changedItems.add(displayedItem);
            cachedDisplayedItem = displayedItem;
        } else
        {
            needsRedraw = false;
        }

        if (needsRedraw)
        {
            updateItemStates();
            try{
                //redraw changed items
                Canvas cacheCanvas = new Canvas(cacheBitmap);
                cacheCanvas.translate(getPaddingLeft(), getPaddingTop());

                for (Integer index : changedItems)
                {
                    cacheCanvas.save();
                    cacheCanvas.translate(index * itemWidth, 0);
                    cacheCanvas.clipRect(itemBounds);
                    Log.d("items","erased item : " + index);
                    // CLEAR mode erases the clipped slot to transparency whatever the colour
                    // argument is, so the state drawable is not painted over stale pixels.
                    cacheCanvas.drawColor(0x00ff0000, PorterDuff.Mode.CLEAR);
                    adapter.getItem(index).draw(cacheCanvas);
                    cacheCanvas.restore();
                }
            }
            catch(Exception e){
                Log.e("FancyTabBar",""+e.getLocalizedMessage());
            }

        }
    }

    //Rebuilds the cache bitmap; invoked when the cache is missing or the adapter changed
    private void rebuildCache()
    {
        // Example: height 120 with 10 padding top and bottom gives viewHeight 100; a 50x40
        // drawable then gives itemWidth 125.
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        //Set the width of item, keeping the drawable's aspect ratio
        itemWidth = (int) ((float) viewHeight / intrinsicHeight * intrinsicWidth);
        itemBounds = new Rect(0, 0, itemWidth, viewHeight);
        indicatorTransX = selectedItem * itemWidth;

        if (cacheBitmap != null && !cacheBitmap.isRecycled())
        {
            cacheBitmap.recycle();
        }
        try
        {
            // The width is the item count times itemWidth; zero items or zero height fail here, so
            // the error is logged and cacheBitmap is set to null, which makes onDraw skip drawing.
            cacheBitmap = Bitmap.createBitmap(itemBounds.width() * adapter.getCount(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e)
        {
            Log.e("FancyTabBar", e.getLocalizedMessage());
            cacheBitmap = null;
            return;
        }
        Canvas canvas = new Canvas(cacheBitmap);
        adapter.getItem(selectedItem).setState(PRESSED_STATE);

        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.save();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            Drawable drawable = adapter.getItem(i);
            // Each item is drawn at the same bounds, and the canvas is shifted by one itemWidth
            // between items.
            drawable.setBounds(itemBounds);
            drawable.draw(canvas);
            canvas.translate(itemWidth, 0);
        }

        canvas.restore();
    }

    public void setIsAnimating(boolean isAnimating)
    {
        this.isAnimating = isAnimating;
    }

    public void setIndicatorTransX(int indicatorTransX)
    {
        this.indicatorTransX = indicatorTransX;
    }

    public int getSelectedItem()
    {
        return selectedItem;
    }


    public int getFromX()
    {
        return fromX;
    }

    public int getToX()
    {
        return toX;
    }

    public long getAnimationStartTime()
    {
        return animationStartTime;
    }

    public int getItemWidth()
    {
        return itemWidth;
    }

}
