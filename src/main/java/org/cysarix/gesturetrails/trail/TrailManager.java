/*
 * Keeps one PointerTrail per active pointer id and drives their animation. onTouchEvent creates a
 * trail when a pointer goes down, forwards moves to each tracked pointer and marks trails finished
 * on up or cancel. It holds a lock on the trail map that draw also takes. A Handler callback
 * repeats every 30 ms while any trail is left and tells the listener to redraw. draw paints each
 * trail and drops those whose drawFrame returned false, which in time empties the map and ends the
 * callback chain.
 */
package org.cysarix.gesturetrails.trail;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cysarix.gesturetrails.trail.render.TrailPainter;
import org.cysarix.gesturetrails.trail.track.BaseTrail;
import org.cysarix.gesturetrails.trail.track.CurvedTrail;
import org.cysarix.gesturetrails.trail.track.HistoryTrail;
import org.cysarix.gesturetrails.trail.track.SimpleTrail;
import org.cysarix.gesturetrails.trail.track.SpacedTrail;
import org.cysarix.gesturetrails.trail.track.Trail;

public class TrailManager implements Runnable {
    private TrailPainter drawer;
    private SetupWizard.Sampler sampler;
    private float sampleDistance;
    private final int frameDelay = 30;
    /**
     * Created with the no-argument constructor, so callbacks run on the looper of the thread that
     * built the manager.
     */
    private final Handler handler = new Handler();
    /**
     * True while a callback is pending. run clears it when the map is empty, so the next touch or
     * start posts again.
     */
    private boolean scheduled = false;
    private final Map<Integer, PointerTrail> trails = new HashMap<>();
    private TrailListener listener;
    private int moveSlop;

    TrailManager(int moveSlop) {
        this.moveSlop = moveSlop;
    }

    public void setSampler(SetupWizard.Sampler sampler, float sampleDistance) {
        this.sampler = sampler;
        this.sampleDistance = sampleDistance;
    }

    public void setDrawer(TrailPainter drawer) {
        this.drawer = drawer;
    }

    public void onTouchEvent(MotionEvent event) {
        synchronized (this.trails) {
            // Action 2 (MOVE) concerns every pointer and is handled after this block; any other
            // action names a single pointer by its action index.
            if (event.getActionMasked() != 2) {
                // Find the id of the pointer this action refers to.
                int id = -1;
                int index = 0;
                while (true) {
                    if (index >= event.getPointerCount()) {
                        break;
                    }
                    int curId = event.getPointerId(index);
                    int curIndex = event.findPointerIndex(curId);
                    if (curIndex == event.getActionIndex()) {
                        id = curId;
                        break;
                    }
                    index++;
                }
                if (id >= 0) {
                    switch (event.getActionMasked()) {
                        case 0:
                        case 5:
                            // Actions 0 and 5 (DOWN, POINTER_DOWN) replace any earlier trail for
                            // the same id with a fresh sampler and the current painter.
                            this.trails.put(id, new PointerTrail(createSampler(), this.drawer, this.moveSlop));
                            if (!this.scheduled) {
                                this.handler.postDelayed(this, this.frameDelay);
                                this.scheduled = true;
                                return;
                            }
                            return;
                        // UP, CANCEL and POINTER_UP only finish the trail; it stays in the map
                        // until draw drops it.
                        case 1:
                        case 3:
                        case 6:
                            PointerTrail trail = this.trails.get(id);
                            if (trail != null) {
                                trail.finish();
                                return;
                            }
                            return;
                        case 2:
                        case 4:
                        default:
                            return;
                    }
                }
                return;
            }
            // Each pointer's index is looked up again from its id before it is passed to its
            // trail.
            for (int i = 0; i < event.getPointerCount(); i++) {
                int id = event.getPointerId(i);
                PointerTrail trail = this.trails.get(id);
                if (trail != null) {
                    trail.handleEvent(event, event.findPointerIndex(id));
                }
            }
        }
    }

    public void draw(Canvas canvas) {
        synchronized (this.trails) {
            // Removals are collected and applied after the loop, because removing during keySet
            // iteration would throw ConcurrentModificationException.
            List<Integer> toRemove = new ArrayList<>();
            for (Integer trailId : this.trails.keySet()) {
                PointerTrail trail = this.trails.get(trailId);
                if (!trail.drawFrame(canvas)) {
                    toRemove.add(trailId);
                }
            }
            for (Integer trailId : toRemove) {
                this.trails.remove(trailId);
            }
        }
    }

    public boolean isEmpty() {
        return this.trails.size() == 0;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (isEmpty()) {
            this.scheduled = false;
            return;
        }
        if (this.listener != null) {
            this.listener.onTrailFrame();
        }
        this.handler.postDelayed(this, this.frameDelay);
    }

    /**
     * Posts a callback only when none is pending, so a touch and start share one chain.
     */
    public void start(TrailListener listener) {
        this.listener = listener;
        if (!this.scheduled) {
            this.handler.postDelayed(this, this.frameDelay);
            this.scheduled = true;
        }
    }

    /**
     * Each pointer gets its own sampler instance, so point histories never mix. When no sampler
     * was set, null is returned.
     */
    private Trail createSampler() {
        BaseTrail trail = null;
        if (this.sampler == SetupWizard.Sampler.HERMITE) {
            trail = new CurvedTrail();
        } else if (this.sampler == SetupWizard.Sampler.EQUAL_DISTANCE) {
            trail = new SpacedTrail(this.sampleDistance);
        } else if (this.sampler == SetupWizard.Sampler.TOUCH_DOTS) {
            trail = new SimpleTrail();
        } else if (this.sampler == SetupWizard.Sampler.SMOOTH_TOUCH_DOTS) {
            trail = new HistoryTrail();
        }
        return trail;
    }
}
