/*
 * Contract for painters: setters configure width, color, alpha, rotation, timing and an optional
 * parameter source. drawTrail then paints a live trail, and drawTrailAt paints it relative to a
 * given time; each reports a boolean result.
 */
package org.cysarix.gesturetrails.trail.render;

import android.graphics.Canvas;

import java.util.List;

import org.cysarix.gesturetrails.trail.evaluator.CompositeEvaluator;
import org.cysarix.gesturetrails.trail.track.TrailPoint;

public interface TrailPainter {
	public void setRotation(float rotation);
	public void setParamSource(CompositeEvaluator paramSource);
	public void setWidth(float width);
	public void setColor(int color);
	public void setDuration(int duration);
	public void setLifetime(int duration);
	public void setAlpha(float alpha);
	
	public boolean drawTrail(List<TrailPoint> path, TrailPoint penPosition, Canvas canvas);
	public boolean drawTrailAt(List<TrailPoint> path, TrailPoint penPosition, long drawTime, Canvas canvas);
}
