/*
 * Resamples movement into points exactly spacing apart along straight lines, interpolating both
 * position and time. lastPoint moves only when points are stored, so small moves pile up against
 * the last stored point instead of being lost.
 */
package org.cysarix.gesturetrails.trail.track;

import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

public class SpacedTrail extends BaseTrail {
	private float spacing;
	private TrailPoint lastPoint = null;
	private LinkedList<TrailPoint> points;

	public SpacedTrail(float spacing) {
		this.spacing = spacing;
		points = new LinkedList<TrailPoint>();
	}

	@Override
	public List<TrailPoint> getPoints() {
		return points;
	}

	@Override
	public void addEvent(MotionEvent event, int pointerIndex) {
		TrailPoint thisPoint = createPoint(event, pointerIndex);
		if (points.size() == 0) {
			points.add(thisPoint);
			lastPoint = thisPoint;
		} else {

			float x1 = thisPoint.getX();
			float y1 = thisPoint.getY();
			long t1 = thisPoint.getTime();

			float x0 = lastPoint.getX();
			float y0 = lastPoint.getY();
			long t0 = lastPoint.getTime();

			double dist = Math.hypot(x1 - x0, y1 - y0);
			if (dist > spacing) {

				// Spacing 10 from (0,0) to (25,0) gives steps of 2.5, storing (10,0) and (20,0);
				// the leftover 5 is measured again from (20,0) on the next event.
				double steps = dist / spacing;
				TrailPoint point = null;
				float changeX = x1 - x0;
				float changeY = y1 - y0;
				long changeT = t1 - t0;
				for (int i = 1; i <= steps; i++) {
					double portion = i / steps;

					point = new TrailPoint((float) (x0 + changeX * portion),
							(float) (y0 + changeY * portion), t0
									+ (int) (portion * changeT));
					points.add(point);
				}

				lastPoint = point;

			}
		}
	}

	@Override
	public TrailPoint getLastPoint() {
		return lastPoint;
	}
}
