/*
 * Draws the trail as a chain of tapered connectors between consecutive visible points, with the
 * last one ending at the pen position. Width is evaluated at both ends of each segment, and color
 * and alpha come from its start.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

import org.cysarix.gesturetrails.trail.track.TrailPoint;

public class PathTrailPainter extends BaseTrailPainter {

	private TaperedPathBuilder pathBuilder;
	
	public PathTrailPainter() {
		this.pathBuilder = new TaperedPathBuilder();
		
		this.paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// SRC mode replaces the pixels under each connector instead of blending them, so
		// overlapping connectors do not stack their alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	
	@Override
	protected void drawFrom(List<TrailPoint> path, TrailPoint penPosition, int fromIndex,
			long elapsed, long now, Canvas canvas) {
		for (int i = fromIndex; i < path.size(); i++) {
			final TrailPoint startPoint = path.get(i);
			final TrailPoint endPoint = (i == path.size() - 1) ? penPosition : path.get(i + 1);
			
			// This is the same age-based parameter as the other painters use, computed for both
			// ends so the connector can taper.
			final float param0 = (now - startPoint.getTime() - elapsed) / (float) duration + ((elapsed > 0) ? elapsed / (float)getLifetime() : 0);
			final float param1 = (now - endPoint.getTime() - elapsed) / (float) duration + ((elapsed > 0) ? elapsed / (float) getLifetime() : 0);
			
			final Object[] params0 = getParamSource() == null ? null : (Object[]) (getParamSource().evaluate(param0));
			final Object[] params1 = getParamSource() == null ? null : (Object[]) (getParamSource().evaluate(param1));
			
			final float startWidth = resolveWidth(params0);
			final float endWidth = resolveWidth(params1);
			final int color = resolveColor(params0);
			final int alpha = resolveAlpha(params0, elapsed);
			
			// Widths are passed as radii, so the band is twice the resolved width across.
			final Path connector = pathBuilder.buildConnector(startPoint.getX(), startPoint.getY(), startWidth,
					endPoint.getX(), endPoint.getY(), endWidth);
			
			paint.setColor(color);
			paint.setAlpha(alpha);
			canvas.drawPath(connector, paint);
		}
	}

}
