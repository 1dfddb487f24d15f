/*
 * Sets a shader on another painter's paint at construction and delegates drawing to it.
 * drawTrailAt uses this painter's own lifetime, while the source uses its own lifetime for
 * parameters.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Canvas;
import android.graphics.Shader;

import java.util.List;

import org.cysarix.gesturetrails.trail.track.TrailPoint;

public class ShaderTrailPainter extends BaseTrailPainter {

	private BaseTrailPainter source;

	public ShaderTrailPainter(BaseTrailPainter source, Shader shader) {
		this.source = source;
		source.getPaint().setShader(shader);
		setDuration(source.duration);
	}

	@Override
	protected void drawFrom(List<TrailPoint> path, TrailPoint penPosition,
			int fromIndex, long elapsed, long now, Canvas canvas) {
		source.drawFrom(path, penPosition, fromIndex, elapsed, now, canvas);
	}
	
}
