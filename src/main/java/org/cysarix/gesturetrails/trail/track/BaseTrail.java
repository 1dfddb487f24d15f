/*
 * Turns one pointer of a MotionEvent into a TrailPoint stamped with the current wall-clock time,
 * not the event's own time.
 */
package org.cysarix.gesturetrails.trail.track;

import android.view.MotionEvent;

public abstract class BaseTrail implements Trail {
	protected TrailPoint createPoint(MotionEvent motionEvent, int index) {
		return new TrailPoint(motionEvent.getX(index), motionEvent.getY(index),
				System.currentTimeMillis());
	}
}
