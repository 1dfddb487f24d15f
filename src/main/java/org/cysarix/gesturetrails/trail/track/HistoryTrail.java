/*
 * Keeps SimpleTrail-style distance gating, but when a sample is accepted after the first, it also
 * stores the positions the event batched since its previous delivery, ahead of the current one.
 * Historical points are not distance-checked. Their times are spread evenly from lastPoint's time
 * toward the new point's.
 */
package org.cysarix.gesturetrails.trail.track;

import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import org.cysarix.gesturetrails.trail.SetupWizard;

public class HistoryTrail extends BaseTrail {
	protected double distanceAccumulated;
	protected float lastX, lastY;
	protected LinkedList<TrailPoint> points;
	protected TrailPoint lastPoint;
	
	public HistoryTrail() {
		distanceAccumulated = 0;
		lastX = lastY = -1;
		points = new LinkedList<TrailPoint>();
	}
	
	@Override
	public List<TrailPoint> getPoints() {
		return points;
	}

	@Override
	public void addEvent(MotionEvent event, int pointerIndex) {		
		TrailPoint p = createPoint(event, pointerIndex);
		
		float x = event.getX(pointerIndex);
		float y = event.getY(pointerIndex);
		
		if (shouldSample(x, y)){
			if(lastPoint != null && points.size() > 0) {
				long timeDiff = p.getTime() - lastPoint.getTime();
				for(int h = 0; h < event.getHistorySize(); h++) {
					// With 4 historical entries and a 40 ms gap, h = 0 to 3 gives offsets of 0,
					// 10, 20 and 30 ms.
					float historyProgress = ((float)h)/event.getHistorySize();

					float hx = event.getHistoricalX(pointerIndex, h);
					float hy = event.getHistoricalY(pointerIndex, h);
					TrailPoint historical = new TrailPoint(hx, hy, lastPoint.getTime() + (int)(historyProgress*timeDiff));
					points.addLast(historical);
				}	
			}
			points.addLast(p);

		}
		lastPoint = p;
		lastX = lastPoint.getX();
		lastY = lastPoint.getY();
	}
	
	protected boolean shouldSample(double x, double y) {
		float sampleDelta = 6 * SetupWizard.density;
		// Accumulation is skipped only while lastX equals lastY and is negative, which covers the
		// starting -1 pair. The path length then adds up across rejected events until it exceeds 6
		// times SetupWizard.density.
		if(lastX != lastY || lastX >= 0) {
			distanceAccumulated += Math.hypot(x-lastX, y-lastY);
			if(distanceAccumulated > sampleDelta) {
				distanceAccumulated = 0;
			} else {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public TrailPoint getLastPoint() {
		return lastPoint;
	}
}
