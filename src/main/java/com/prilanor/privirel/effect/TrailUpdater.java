/*
 * A single callback that takes a touch trail and its companion buffer array.
 */
package com.prilanor.privirel.effect;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public interface TrailUpdater {
	void update(Array<Vector2> trail, Array<Vector2> trailBuffer);

}
