/*
 * Shape painter that draws each point as a filled circle whose diameter is the resolved width.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleTrailPainter extends ShapeTrailPainter {

	@Override
	protected void drawShape(float size, Canvas canvas, Paint paint) {
		canvas.drawCircle(0, 0, size / 2, paint);
	}

}
