/*
 * Tracks one pointer's gesture. Each event is fed to a Trail that collects points, and a distance
 * test decides whether the pointer has moved past the slop. drawFrame hands the points to a
 * TrailPainter. After finish, the trail either fades out from its end time or, if it never moved,
 * reports that it can be discarded.
 */
package org.cysarix.gesturetrails.trail;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.cysarix.gesturetrails.trail.render.TrailPainter;
import org.cysarix.gesturetrails.trail.track.Trail;

final class PointerTrail {
    private Trail sampler;
    private TrailPainter drawer;
    private boolean ended = false;
    /**
     * Wall-clock milliseconds at finish, passed to the painter as the start of the fade.
     */
    private long endTime = 0;
    private boolean moved;
    private float startX;
    private float startY;
    private int slop;

    PointerTrail(Trail sampler, TrailPainter drawer, int slop) {
        this.sampler = sampler;
        this.drawer = drawer;
        this.slop = slop;
    }

    /**
     * Action 0 is DOWN and 2 is MOVE; any other action but UP, CANCEL and POINTER_UP (1, 3, 6)
     * clears the moved flag, so a finished trail keeps it for its fade.
     */
    synchronized void handleEvent(MotionEvent event, int pointerIndex) {
        this.sampler.addEvent(event, pointerIndex);
        if (event.getActionMasked() == 0) {
            this.startX = event.getX(pointerIndex);
            this.startY = event.getY(pointerIndex);
            this.moved = false;
        } else if (event.getActionMasked() == 2) {
            if (!this.moved) {
                float dx = event.getX(pointerIndex) - this.startX;
                float dy = event.getY(pointerIndex) - this.startY;
                // Distance is measured from the recorded start point. With a slop of 8, a move to
                // (3, 4) gives 5 and the trail stays still, while (6, 8) gives 10 and sets the
                // flag, which then stays set.
                if (Math.hypot(dx, dy) > this.slop) {
                    this.moved = true;
                    return;
                }
                return;
            }
            return;
        } else if (event.getActionMasked() != 1 && event.getActionMasked() != 3 && event.getActionMasked() != 6) {
            this.moved = false;
            return;
        }
    }

    void finish() {
        this.ended = true;
        this.endTime = System.currentTimeMillis();
    }

    // Returns false once the trail is finished and can be discarded.
    boolean drawFrame(Canvas canvas) {
        // A finished trail that moved lets the painter decide when the fade is over. One that
        // never moved is dropped at once, and a live unmoved trail draws nothing but is kept.
        if (this.ended && this.moved) {
            return this.drawer.drawTrailAt(this.sampler.getPoints(), this.sampler.getLastPoint(), this.endTime, canvas);
        } else if (this.ended) {
            return false;
        } else {
            if (!this.moved) {
                return true;
            }
            return this.drawer.drawTrail(this.sampler.getPoints(), this.sampler.getLastPoint(), canvas);
        }
    }
}
