/*
 * Stamps one tinted, rotated and scaled copy of a bitmap at each visible trail point, taking
 * rotation, width, color and alpha per point from the base class's resolve methods.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

import org.cysarix.gesturetrails.trail.track.TrailPoint;

public class BitmapTrailPainter extends BaseTrailPainter {

	private Bitmap bitmap;
	private Matrix matrix;
	
	public BitmapTrailPainter(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.matrix = new Matrix();
		
		this.paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	}
	
	@Override
	void drawFrom(List<TrailPoint> path, TrailPoint penPosition, int fromIndex,
			long elapsed, long now, Canvas canvas) {
		// A missing or recycled bitmap draws nothing.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		
		for (int i = fromIndex; i < path.size(); i++) {
			final TrailPoint currentPoint = path.get(i);
			
			// The parameter is the point's age before the fade divided by duration, plus the
			// fraction of lifetime already faded; age 700, elapsed 200, duration 1000 and lifetime
			// 500 give 0.5 + 0.4 = 0.9.
			float param = (now - currentPoint.getTime() - elapsed) / (float) duration;
			if (elapsed > 0) {
				param += elapsed / (float) getLifetime();
			}
			final Object[] params = getParamSource() == null ? null : (Object[]) getParamSource().evaluate(param);
			final float rotation = resolveRotation(params);
			final float alpha = resolveAlpha(params, elapsed);
			final float width = resolveWidth(params);
			final int color = resolveColor(params);
			
			paint.setColorFilter(createColorFilter(color, (int) alpha));
			// The scale maps the bitmap width onto the resolved width, so width 32 on a 64-pixel
			// bitmap gives 0.5. The steps then center the bitmap on the origin, rotate it, scale
			// it and move it to the point.
			final float scale = width / bitmap.getWidth();
			matrix.reset();
			matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
			matrix.postRotate(rotation);
			matrix.postScale(scale, scale);
			matrix.postTranslate(currentPoint.getX(), currentPoint.getY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	private ColorFilter createColorFilter(int color, int alpha) {
		return new ColorMatrixColorFilter(createColorMatrix(color, alpha));
	}
	
	/**
	 * Multiplies each source channel by the matching channel of color, and source alpha by
	 * alpha/255, ignoring color's own alpha byte. Color 0xFF8000 with alpha 128 keeps red, halves
	 * green and alpha, and drops blue.
	 */
	private float[] createColorMatrix(int color, int alpha) {
        float a = (float) alpha/0xff;
        float r = ((color & 0xff0000) >>> 16) / (float) 0xff;
        float g = ((color & 0xff00) >>> 8) / (float) 0xff;
        float b = ((color & 0xff) / (float) 0xff);
        return new float[] {
        		r  , 0f, 0f, 0f, 0,
        		0f , g , 0f, 0f, 0,
        		0f , 0f, b , 0f, 0,
        		0f , 0f, 0f, a , 0
        	};
	}

}
