/*
 * Base for painters that stamp a shape at each visible point. drawFrom positions and rotates the
 * canvas for each point, and a subclass draws the shape centered on the origin.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

import org.cysarix.gesturetrails.trail.track.TrailPoint;

public abstract class ShapeTrailPainter extends BaseTrailPainter {

	public ShapeTrailPainter() {			
		this.paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	}

	@Override
	protected void drawFrom(List<TrailPoint> path, TrailPoint penPosition, int fromIndex, long elapsed, long now, Canvas canvas) {
		for (int i = fromIndex; i < path.size(); i++) {
			final TrailPoint currentPoint = path.get(i);
			
			// Age-based parameter: age 700, elapsed 200, duration 1000 and lifetime 500 give 0.5 +
			// 0.4 = 0.9.
			final float param = (float) (now - currentPoint.getTime() - elapsed) / (float) duration
					+ ((elapsed > 0) ? (float) elapsed / (float) getLifetime() : 0); 
			final Object[] params = getParamSource() == null ? null : (Object[]) getParamSource().evaluate(param);
			final float rotation = resolveRotation(params);
			final float alpha = resolveAlpha(params, elapsed);
			final float width = resolveWidth(params);
			final int color = resolveColor(params);

			paint.setColor(color);
			paint.setAlpha((int) alpha);
			// Save and restore stop each point's translate and rotate from carrying over to the
			// next point.
			canvas.save();
			canvas.translate(currentPoint.getX(), currentPoint.getY());
			canvas.rotate(rotation);
			drawShape(width, canvas, paint);
			canvas.restore();
		}
	}
	
	protected abstract void drawShape(float size, Canvas canvas, Paint paint);

}
