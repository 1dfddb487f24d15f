/*
 * Shared timing and parameter logic for trail painters: drawTrail paints the trail with elapsed 0,
 * and drawTrailAt paints it fading after startTime. Both go through drawSegments, which skips
 * expired points and hands the first visible index to a subclass's drawFrom. Subclasses turn each
 * point's age into a parameter, evaluate paramSource with it, and call the resolve methods. Those
 * methods prefer an evaluated slot over the fixed value stored by the setters. The paint is
 * created by each concrete subclass constructor.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.cysarix.gesturetrails.trail.evaluator.CompositeEvaluator;
import org.cysarix.gesturetrails.trail.track.TrailPoint;

public abstract class BaseTrailPainter implements TrailPainter {

	protected CompositeEvaluator paramSource;
	protected Paint paint;
	/**
	 * Milliseconds a point stays visible in the live trail, and also the divisor that turns a
	 * point's age into an evaluator parameter.
	 */
	protected int duration;
	
	private float rotation;
	private float width;
	private int color;
	private int alpha;
	
	/**
	 * Length in milliseconds of the fade after startTime; it stays 0 until setLifetime is called.
	 */
	private int lifetime = 0;

	@Override
	public boolean drawTrail(List<TrailPoint> path, TrailPoint penPosition, Canvas canvas) {
		// Paths of two or fewer points draw nothing but still report true.
		if (path.size() <= 2) {
			return true;
		}
		return drawSegments(path, 0, penPosition, canvas);
	}

	@Override
	public void setParamSource(CompositeEvaluator paramSource) {
		this.paramSource = paramSource;
	}
	
	protected CompositeEvaluator getParamSource() {
		return paramSource;
	}

	@Override
	public boolean drawTrailAt(List<TrailPoint> path, TrailPoint penPosition, long startTime, Canvas canvas) {
		if (path.size() > 2) {
			long elapsed = System.currentTimeMillis() - startTime;
			// Once the fade is over, the caller gets false and nothing is drawn.
			if (elapsed > getLifetime()) {
				return false;
			}
			drawSegments(path, elapsed, penPosition, canvas);
			return true;
		}
		return false;
	}
	
	/**
	 * Finds the first point that is still visible and draws the trail from there.
	 * 
	 * @return false if a fading trail has no visible points left
	 */
	private boolean drawSegments(List<TrailPoint> path, long elapsed, TrailPoint penPosition, Canvas canvas) {
		final long now = System.currentTimeMillis();
		
		int fromIndex = 0;
		// With elapsed 0, points older than duration are skipped: with duration 1000, a point 1200
		// ms old is skipped and one 800 ms old starts the trail.
		if (elapsed == 0) {
			for (; fromIndex < path.size(); fromIndex++) {
				if (now - path.get(fromIndex).getTime() < duration) {
					break;
				}
			}
		} else {
			// A point survives while its remaining share of duration, scaled to lifetime, is above
			// elapsed. With duration 1000, lifetime 500 and elapsed 200, a point 900 ms old gives
			// 1-700/1000 = 0.3, or 150 ms, and is skipped, while one 500 ms old gives 0.7, or 350
			// ms, and starts the trail.
			for (; fromIndex < path.size(); fromIndex++) {
				final float param = 1 - (now - path.get(fromIndex).getTime() - elapsed) / (float) duration;
				final long segTime = (int) (param * getLifetime());
				if (segTime > elapsed) {
					break;
				}
			}
		}
		
		// With elapsed 0, drawFrom is always called, even when no point is visible, so fromIndex
		// can equal path.size().
		if (fromIndex == path.size() && elapsed > 0) {
			return false;
		}
		
		drawFrom(path, penPosition, fromIndex, elapsed, now, canvas);
		return true;
	}
	
	abstract void drawFrom(List<TrailPoint> path, TrailPoint penPosition, int fromIndex, long elapsed, long now, Canvas canvas);

	@Override
	public void setWidth(float width) {
		this.width = width;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = (int) alpha;
	}
	
	@Override
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	@Override
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	@Override
	public void setLifetime(int duration) {
		this.lifetime = duration;
	}
	
	public int getLifetime() {
		return lifetime;
	}
	
	// Evaluated parameter slots: 0 width, 1 rotation, 2 color, 3 alpha
	protected float resolveWidth(Object[] params) {
		// When paramSource is null, params may be null too, so the check must come before
		// indexing; a slot holding another type fails the cast.
		return (paramSource != null && paramSource.isSet(0))
				? (Float) params[0]
				: width;
	}
	
	protected float resolveRotation(Object[] params) {
		return (paramSource != null && paramSource.isSet(1))
				? (Float) params[1]
				: rotation;
	}
	
	protected int resolveColor(Object[] params) {
		return (paramSource != null && paramSource.isSet(2))
				? (Integer) params[2]
				: this.color;
	}
	
	protected int resolveAlpha(Object[] params, float elapsed) {
		// The fade grows linearly with elapsed: lifetime 500 and elapsed 250 give 127, so alpha
		// 255 becomes 128, and results are clamped at 0. With lifetime 0 and elapsed 0 the
		// division is NaN, which casts to 0.
		int asValue = (int) (elapsed / getLifetime() * 255);
		if (paramSource != null && paramSource.isSet(3)) {
			int newAlpha = (int) ((Float) (params[3])).floatValue();
			return (newAlpha - asValue > 0) ? (newAlpha - asValue) : 0;
		} else {
			return (this.alpha - asValue > 0) ? (this.alpha - asValue) : 0;

		}
	}
	
	protected Paint getPaint() {
		return paint;
	}
}
