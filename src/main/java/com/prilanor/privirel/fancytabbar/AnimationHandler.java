/*
 * Runs the tab bar's indicator animation as a message loop. Message 0 interpolates the indicator
 * offset between the bar's fromX and toX by the time elapsed since the start, then reposts itself
 * after 15 ms. Once 500 ms have passed, it sends message 1 instead. Message 1 drops any pending
 * frames, clears the animating flag and snaps the indicator to the selected item's offset.
 */
package com.prilanor.privirel.fancytabbar;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AnimationHandler extends Handler
{
    /**
     * Held weakly, so queued messages do not keep the view alive; once the view has been
     * collected, messages are ignored.
     */
    private final WeakReference<FancyTabBar> tabBarRef;

    AnimationHandler(FancyTabBar tabBar)
    {
        this.tabBarRef = new WeakReference<>(tabBar);
    }

    @Override
    public void handleMessage(Message msg)
    {
        FancyTabBar tabBar = tabBarRef.get();
        if (tabBar != null)
        {
            if (msg.what == 0)
            {
                long dur = System.currentTimeMillis() - tabBar.getAnimationStartTime();
                if (dur >= 500)
                {
                    sendEmptyMessage(1);
                } else
                {
                    // Example: 250 ms elapsed gives the interpolation of 0.5; with a linear curve,
                    // fromX 0 and toX 200 put the indicator at 100.
                    float percent = FancyTabBar.interpolator.getInterpolation(dur / (float) 500);
                    tabBar.setIndicatorTransX((int) (tabBar.getFromX() + percent * (tabBar.getToX() - tabBar.getFromX())));
                    sendEmptyMessageDelayed(0, 15);
                    tabBar.setIsAnimating(true);
                    tabBar.postInvalidate();
                }
            } else if (msg.what == 1)
            {
                removeMessages(0);
                tabBar.setIsAnimating(false);
                tabBar.setIndicatorTransX(tabBar.getSelectedItem() * tabBar.getItemWidth());
                tabBar.postInvalidate();
            }
        }

    }
}
