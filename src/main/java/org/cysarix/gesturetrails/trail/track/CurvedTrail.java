/*
 * Smooths a sampled trail by keeping SimpleTrail's distance gating. Each time a point is accepted
 * and at least two are stored, it fits a cubic segment through SplineCurve and inserts evaluated
 * points into the shared list. smoothedCount carries the start index of the next segment between
 * calls. Inserted points get times spread between the previous event and the new one.
 */
package org.cysarix.gesturetrails.trail.track;

import android.view.MotionEvent;

public class CurvedTrail extends SimpleTrail {

	private int smoothedCount = 0;
	private SplineCurve spline;
	public CurvedTrail() {
		spline = new SplineCurve();
	}

	@Override
	public void addEvent(MotionEvent event, int pointerIndex) {
		TrailPoint p = createPoint(event, pointerIndex);
		float x = event.getX(pointerIndex);
		float y = event.getY(pointerIndex);
		
		if (this.shouldSample(x, y)){
			points.addLast(p);

			if (points.size() >= 2) {

				final int firstIndex = 0;
				final int lastIndex = points.size();
				spline.setPoints(points,firstIndex,lastIndex);
				int startIndex = smoothedCount;

				// On the first segment startIndex is 0, so prevIndex is -1, below firstIndex, and
				// nextIndex equals lastIndex; both tangents then fall back to the chord.
				int prevIndex = startIndex-1;
				int endIndex = startIndex+1;
				int nextIndex = startIndex+2;
				  spline.computeTangents(prevIndex,startIndex,endIndex,nextIndex);

				  final double tangentAngle = Math.atan2(spline.tangentStartY,spline.tangentStartX);
				          
				// Maximum turn per inserted step, 15 degrees in the radians that atan2 gives.
				double maxAngle = Math.toRadians(15.0);
				          
				final  double tangentEndAngle =  Math.atan2(spline.tangentEndY,spline.tangentEndX);
				
				// The step count is the larger of the turn in 15-degree steps and the chord length
				// in 10-pixel steps. A 35 px segment turning 20 degrees gives max(2, 4) = 4, so
				// three points are inserted at t = 0.25, 0.5 and 0.75.
				final int nAlong = Math.max(
						(int)Math.ceil(
							Math.abs(
								normalizeAngle(tangentEndAngle, tangentAngle) / (maxAngle)
							)
						),
						(int)Math.ceil(
								Math.hypot(spline.startX - spline.endX ,spline.startY - spline.endY)/10.0
						)
				);

				long startTime = lastPoint.getTime();
				long endTime = p.getTime();
				long timeDiff = endTime - startTime;
				
				// Insert interpolated points between the segment's start and end points
				for (int step=1;step<nAlong;step++){
					float alongT = (float)step/(float)nAlong;

					spline.evaluate(alongT);
					
					float mouseX = spline.resultX;
					float mouseY = spline.resultY;
					
					long time = (int) (alongT * timeDiff) + startTime; 
					
					TrailPoint newPoint = new TrailPoint(mouseX, mouseY, time);
					points.add(startIndex+step , newPoint);
				}
				
				// The next call's segment starts two from the end and ends at the point just
				// accepted, while the following accepted point supplies its end tangent.
				smoothedCount = points.size() - 2;
			}

		}
		lastPoint = p;
		lastX = lastPoint.getX();
		lastY = lastPoint.getY();
	}
	  /**
	   * Wraps alpha - c into [-pi, pi]: 170 and -170 degrees give -20 degrees, not 340.
	   */
	  private static double normalizeAngle(double alpha,  double c) { 
        double theta = alpha - c;
        while (theta > Math.PI) theta -= Math.PI * 2;
        while (theta < -Math.PI) theta += Math.PI * 2;
        return theta;
    }
}
