/*
 * Draws another painter's trail, then adds a head bitmap at the newest point and a tail bitmap at
 * the oldest visible point, each turned to follow the path. Lifetime comes from the wrapped
 * painter. Duration is copied from it once at construction and decides which points drawSegments
 * treats as visible.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

import org.cysarix.gesturetrails.trail.track.TrailPoint;

public class CapTrailPainter extends BaseTrailPainter {

	private BaseTrailPainter wrapped;
	private Bitmap head;
	private Bitmap tail;
	private float headSize;
	private float tailSize;
	private Matrix matrix;
	
	public CapTrailPainter(BaseTrailPainter wrapped, Bitmap head, float headSize, Bitmap tail, float tailSize) {
		this.wrapped = wrapped;
		this.head = head;
		this.tail = tail;
		this.headSize = headSize;
		this.tailSize = tailSize;
		this.matrix = new Matrix();
		this.paint = new Paint();
		setDuration(wrapped.duration);
	}
	
	@Override
	protected void drawFrom(List<TrailPoint> path, TrailPoint penPosition, int fromIndex,
			long elapsed, long now, Canvas canvas) {
		wrapped.drawFrom(path, penPosition, fromIndex, elapsed, now, canvas);
		// Caps need at least two visible points to find a direction, and both bitmaps must be
		// present.
		if (path.size() - fromIndex < 2 || this.head == null || this.tail == null) {
			return;
		}
		
		TrailPoint lastPoint = path.get(path.size() - 1);
		TrailPoint lastPredPoint = path.get(path.size() - 2);
		// Adding 90 degrees turns the bitmap's up axis onto the last segment's direction.
		// Anchoring at bottom center makes the head extend forward from the last point.
		float angle = 90 + (float) Math.toDegrees(Math.atan2(lastPoint.getY() - lastPredPoint.getY(), lastPoint.getX() - lastPredPoint.getX()));
		float scale = headSize / head.getWidth();
		matrix.reset();
		matrix.postTranslate(-head.getWidth() / 2, -head.getHeight());
		matrix.postRotate(angle);
		matrix.postScale(scale, scale);
		matrix.postTranslate(lastPoint.getX(), lastPoint.getY());
		int alpha;
		// The caps fade linearly over lifetime, so elapsed 100 of 400 gives 191; a zero lifetime
		// keeps them opaque.
		if (getLifetime() == 0) {
			alpha = 255;
		} else {
			float ratio = (float) elapsed / (float) getLifetime();
			alpha = (int) (255 * (1 - ratio));
		}
		if (alpha <= 0) alpha = 0;
		paint.setAlpha(alpha);
 		canvas.drawBitmap(head, matrix, paint);
		
		TrailPoint firstPoint = path.get(fromIndex);
		TrailPoint firstSucPoint = path.get(fromIndex + 1);
		// The tail is anchored at top center, so the same +90 rotation makes it extend backward
		// from the first visible point, opposite the first segment's direction.
		float tailAngle = (float) Math.toDegrees(Math.atan2(firstSucPoint.getY() - firstPoint.getY(), firstSucPoint.getX() - firstPoint.getX())) + 90;
		float tailScale = tailSize / tail.getWidth();
		matrix.reset();
		matrix.postTranslate(-tail.getWidth() / 2, 0);
		matrix.postRotate(tailAngle);
		matrix.postScale(tailScale, tailScale);
		matrix.postTranslate(firstPoint.getX(), firstPoint.getY());
		paint.setAlpha(alpha);
 		canvas.drawBitmap(tail, matrix, paint);
	}

	@Override
	public int getLifetime() {
		return wrapped.getLifetime();
	}

}
