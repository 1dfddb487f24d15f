/*
 * Holds one cubic segment between two entries of a point list. setPoints picks the list and an
 * index window [firstIndex, lastIndex). computeTangents then fixes the endpoints and tangents from
 * up to four neighbouring indices, and evaluate samples the segment any number of times. Results
 * come back through public fields, so the caller reads resultX and resultY before the next
 * evaluate.
 */
package org.cysarix.gesturetrails.trail.track;

import java.util.List;

public final class SplineCurve {
	/**
	 * Endpoint coordinates are truncated to whole pixels, so the curve runs between integer
	 * positions.
	 */
	public int startX;
	public int startY;
	public int endX;
	public int endY;

	public float tangentStartX;
	public float tangentStartY;
	public float tangentEndX;
	public float tangentEndY;
	public float resultX;
	public float resultY;

	List<TrailPoint> points;
	private int firstIndex, lastIndex;

	public void setPoints(List<TrailPoint> points, int firstIndex, int lastIndex) {
		this.points = points;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public void computeTangents(int prevIndex, int startIndex, int endIndex,
			int nextIndex) {
		startX = (int) points.get(startIndex).getX();
		startY = (int) points.get(startIndex).getY();
		endX = (int) points.get(endIndex).getX();
		endY = (int) points.get(endIndex).getY();
		int dx01 = endX - startX;
		int dy01 = endY - startY;

		// With both neighbours present, the tangents are half the chords from prev to end and from
		// start to next, as in a Catmull-Rom spline.
		if (prevIndex >= firstIndex) {
			float dpx = endX - points.get(prevIndex).getX();
			float dpy = endY - points.get(prevIndex).getY();
			tangentStartX = dpx / 2.0f;
			tangentStartY = dpy / 2.0f;
		} else {
			if (nextIndex < lastIndex) {
				// No previous point: reflect the next point's tangent across the segment
				float dpx = points.get(nextIndex).getX() - startX;
				float dpy = points.get(nextIndex).getY() - startY;
				tangentStartX = dpx / 2.0f;
				tangentStartY = dpy / 2.0f;
				float dotProduct = tangentStartX * dx01 + tangentStartY * dy01;
				float crossProduct = tangentStartY * dx01 - tangentStartX
						* dy01;
				float dist2 = dx01 * dx01 + dy01 * dy01;
				float dot = dotProduct / dist2 / 2.0f;
				float cross = crossProduct / dist2 / 2.0f;
				// Half the along-segment component is kept and half the across component is
				// flipped, so the result equals half of the tangent mirrored across the segment
				// line.
				tangentStartX = dot * dx01 + cross * dy01;
				tangentStartY = dot * dy01 - cross * dx01;

			} else {
				// With neither neighbour, the tangent is the chord itself.
				tangentStartX = dx01;
				tangentStartY = dy01;
			}
		}

		if (nextIndex < lastIndex) {
			float dnx = points.get(nextIndex).getX() - startX;
			float dny = points.get(nextIndex).getY() - startY;
			tangentEndX = dnx / 2.0f;
			tangentEndY = dny / 2.0f;
		} else {
			if (prevIndex >= firstIndex) {
				// No next point: reflect the previous point's tangent across the segment
				float dpx = endX - points.get(prevIndex).getX();
				float dpy = endY - points.get(prevIndex).getY();
				tangentEndX = dpx / 2.0f;
				tangentEndY = dpy / 2.0f;
				float dotProduct = tangentEndX * dx01 + tangentEndY * dy01;
				float crossProduct = tangentEndY * dx01 - tangentEndX * dy01;
				float dist2 = dx01 * dx01 + dy01 * dy01;
				float dot = dotProduct / dist2 / 2.0f;
				float cross = crossProduct / dist2 / 2.0f;
				tangentEndX = dot * dx01 + cross * dy01;
				tangentEndY = dot * dy01 - cross * dx01;
			} else {
				tangentEndX = dx01;
				tangentEndY = dy01;
			}
		}
	}

	// Cubic Hermite interpolation between start and end using the computed tangents
	public void evaluate(float t) {

		float tInverse = 1f - t;
		float timesTwo = t * 2f;

		// p0x times (1-t)^2 expands to (1+2t)(1-t)^2 start + t(1-t)^2 tangentStart, and p1x times
		// t^2 expands to (3-2t)t^2 end - (1-t)t^2 tangentEnd; t = 0 yields start and t = 1 yields
		// end.
		float p0x = startX * (1f + timesTwo) + tangentStartX * t;
		float p1x = (3f - timesTwo) * endX - tangentEndX * tInverse;
		float m1 = p0x * (tInverse * tInverse) + p1x * (t * t);

		float p0y = startY * (1f + timesTwo) + tangentStartY * t;
		float p1y = (3f - timesTwo) * endY - tangentEndY * tInverse;
		float m2 = p0y * (tInverse * tInverse) + p1y * (t * t);

		resultX = m1;
		resultY = m2;
	}
}
