/*
 * Shape painter that draws each point as a square, centered on the origin, whose side equals the
 * resolved width.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class SquareTrailPainter extends ShapeTrailPainter {

	@Override
	protected void drawShape(float size, Canvas canvas, Paint paint) {
		canvas.drawRect(new RectF(-size / 2, -size / 2, size / 2, size / 2), paint);
	}

}
