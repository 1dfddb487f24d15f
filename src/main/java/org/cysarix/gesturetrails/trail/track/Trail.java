/*
 * Contract every trail follows: feed pointer events through addEvent, then read the stored points
 * and the most recent point.
 */
package org.cysarix.gesturetrails.trail.track;

import android.view.MotionEvent;

import java.util.List;

public interface Trail {

	public List<TrailPoint> getPoints();

	public TrailPoint getLastPoint();

	public void addEvent(MotionEvent event, int pointerIndex);
}
