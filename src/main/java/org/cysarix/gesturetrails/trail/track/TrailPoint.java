/*
 * Immutable position plus millisecond timestamp; the package-private constructor limits creation
 * to classes in this package.
 */
package org.cysarix.gesturetrails.trail.track;

public final class TrailPoint {
	private float x,y;
	private long time;
	
	TrailPoint(float x, float y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}
	
	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	
	public long getTime() {
		return time;
	}
}
