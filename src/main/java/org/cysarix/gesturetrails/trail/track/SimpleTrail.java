/*
 * Stores touch positions only after the finger has travelled a set path length since the last
 * stored one. Every event, stored or not, still updates lastPoint, lastX and lastY, which
 * CurvedTrail also reads.
 */
package org.cysarix.gesturetrails.trail.track;

import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import org.cysarix.gesturetrails.trail.SetupWizard;

public class SimpleTrail extends BaseTrail {
	protected double distanceAccumulated;
	protected float lastX, lastY;
	protected LinkedList<TrailPoint> points;
	protected TrailPoint lastPoint;
	
	public SimpleTrail() {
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
			points.addLast(p);
		}
		lastPoint = p;
		lastX = lastPoint.getX();
		lastY = lastPoint.getY();
	}
	
	protected boolean shouldSample(double x, double y) {
		float sampleDelta = 6 * SetupWizard.density;
		// If SetupWizard.density is 2, the threshold is 12: moves of 5, 5 and 5 accumulate to 15,
		// so only the third is stored and the total resets.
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
