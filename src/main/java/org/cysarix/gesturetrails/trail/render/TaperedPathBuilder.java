/*
 * Builds the filled outline of a stroke segment from a circle at each end and the band between
 * them. A single Path and two RectF bounds are reused, so the Path returned by buildConnector is
 * overwritten on the next call and must be drawn before then.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Path;
import android.graphics.RectF;

final class TaperedPathBuilder {
	private final RectF mEndBounds = new RectF();
	private final Path mPath = new Path();
	private final RectF mStartBounds = new RectF();

	/**
	 * Builds a path joining a circle around the start point and a circle
	 * around the end point along their outer tangents.
	 */
	public Path buildConnector(float startX, float startY, float startRadius,
			float endX, float endY, float endRadius) {
		mPath.rewind();
		final double dx = endX - startX;
		final double dy = endY - startY;
		final double hypotenuse = Math.hypot(dx, dy);

		// Coincident points give an empty path.
		if (Double.compare(0d, hypotenuse) == 0) {
			return mPath;
		}

		final double angle = Math.atan2(dy, dx);
		// thetaPrime tilts the tangents when the radii differ; if the radius difference exceeds
		// the distance, asin returns NaN.
		final double thetaPrime = Math.asin((endRadius - startRadius)
				/ hypotenuse);
		final double upperTangentAngle = angle - (Math.PI / 2 + thetaPrime);
		final double lowerTangentAngle = angle + (Math.PI / 2 + thetaPrime);

		final double upperNormalAngle = upperTangentAngle;
		final double lowerNormalAngle = upperNormalAngle;

		final float startUpperX = startX
				+ startRadius * (float) Math.cos(upperTangentAngle);
		final float startUpperY = startY
				+ startRadius * (float) Math.sin(upperTangentAngle);

		final float startLowerX = startX
				+ startRadius * (float) Math.cos(lowerTangentAngle);
		final float startLowerY = startY
				+ startRadius * (float) Math.sin(lowerTangentAngle);

		final float endUpperX = endX
				+ endRadius * (float) Math.cos(upperTangentAngle);
		final float endUpperY = endY
				+ endRadius * (float) Math.sin(upperTangentAngle);

		final float endLowerX = endX
				+ endRadius * (float) Math.cos(lowerTangentAngle);
		final float endLowerY = endY
				+ endRadius * (float) Math.sin(lowerTangentAngle);

		final float upperNormalDegrees = (float) (upperNormalAngle * (180 / Math.PI));
		final float upperSweepAngle = (float) (thetaPrime * 2 * (180 / Math.PI));

		final float lowerNormalDegrees = (float) (lowerNormalAngle * (180 / Math.PI));

		mStartBounds.set(startX, startY, startX, startY);
		mStartBounds.inset(-startRadius, -startRadius);

		mEndBounds.set(endX, endY, endX, endY);
		mEndBounds.inset(-endRadius, -endRadius);

		// For start (0,0) radius 10 and end (100,0) radius 10, both tangent angles are ±90
		// degrees. The arcs start at -90 degrees and cover the back of the start circle and the
		// front of the end circle, and the polygon fills the band between y=-10 and y=10.
		mPath.moveTo(startX, startY);
		mPath.arcTo(mStartBounds, upperNormalDegrees,
				-180 + upperSweepAngle);

		mPath.moveTo(endX, endY);
		mPath.arcTo(mEndBounds, lowerNormalDegrees, 180 + upperSweepAngle);

		// The polygon runs through both centers and the four tangent points, so together with the
		// arcs it covers the whole band.
		mPath.moveTo(startUpperX, startUpperY);
		mPath.lineTo(startX, startY);
		mPath.lineTo(startLowerX, startLowerY);
		mPath.lineTo(endLowerX, endLowerY);
		mPath.lineTo(endX, endY);
		mPath.lineTo(endUpperX, endUpperY);
		mPath.close();

		return mPath;
	}

}
