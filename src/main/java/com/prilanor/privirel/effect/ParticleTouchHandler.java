/*
 * Turns touch input on a libGDX surface into particle effects. A tap with the first pointer takes
 * a pooled effect, keeps one random emitter, places it under the finger and hands it to the
 * renderer, which is the listener cast to SwipeEffectRenderer. Dragging moves the shared swipe
 * effect and grows a point trail, and lifting lets both effects finish and clears the trail. Y is
 * flipped against the screen height because libGDX touch coordinates start at the top. After each
 * trail change, updateTrail passes the trail and trailBuffer to the PointSmoother. All key events
 * are consumed.
 */
package com.prilanor.privirel.effect;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.EffectsManager;
import com.prilanor.privirel.utils.WordUtils;

import java.util.Random;

public class ParticleTouchHandler extends InputAdapter {

	/**
	 * The last point accepted into the trail; isMoveSignificant measures against it.
	 */
	private Vector2 lastPoint = new Vector2();
	private TrailUpdater trailUpdater = new PointSmoother();
	private PooledEffect activeEffect;
	private ParticleEffectPool effectPool;
	private ParticleEffect effect;
	/**
	 * Newest point first, with room for TRAIL_LENGTH points.
	 */
	private PrependableArray<Vector2> trail;
	private Array<Vector2> trailBuffer;
	private ApplicationListener listener;

	public ParticleTouchHandler(ParticleEffect effect,ParticleEffectPool effectPool,ApplicationListener listener) {
		this.listener = listener;
		this.effect = effect;
		this.effectPool = effectPool;
		// Must be set before applyTint, which reads it.
		emitters = new Array<ParticleEmitter>(effect.getEmitters());
		applyTint();
		trail = new PrependableArray<Vector2>(TRAIL_LENGTH, Vector2.class);
		trailBuffer = new Array<Vector2>(true, 10, Vector2.class);
		updateTrail();
	}

	public void updateTrail() {
		try {
			// Any failure in the updater is logged at debug level and ignored, so touch handling
			// goes on.
			trailUpdater.update(trail, trailBuffer);
		} catch (Exception e) {
			FkLog.debug(e.getLocalizedMessage());
		}
	}
	
	int lastX,lastY;
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		lastX = screenX;
		lastY = screenY;
		// Only the first finger starts an effect; other pointers return false so the event can
		// reach other processors.
		if (pointer != 0) {
			return false;
		}
		
		// Emptying the pool's free objects first makes obtain create a new effect instead of
		// reusing one.
		effectPool.clear();
		try {
			activeEffect = effectPool.obtain();
			if (null != activeEffect) {
				activeEffect.setPosition(screenX, Gdx.graphics.getHeight() - screenY);
				((SwipeEffectRenderer)listener).getPooledEffects().add(activeEffect);
				// Trims the effect to one emitter before start, so only that emitter plays.
				keepTapEmitter();
				activeEffect.start();
			}
		} catch (Exception e) {
			FkLog.error(e.getLocalizedMessage());
		}
		
		Vector2 point = new Vector2(screenX, Gdx.graphics.getHeight() - screenY);
		if (null != trail) {
			trail.clear();
			// The trail restarts at the touch point, so the first drag sees a size of 1.
			trail.addFirst(point);
		}
		lastPoint = point;
		updateTrail();

		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		try {
			if (null != effect) {
				effect.allowCompletion();
			}
			if (null != activeEffect) {
				activeEffect.allowCompletion();
			}
		} catch (Exception e) {
			FkLog.error(e.getLocalizedMessage());
		}
		if (null != trail) {
			trail.clear();
		}
		updateTrail();
		// Returns false so the release is not consumed.
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer == 0) {
			try {
				if (null != activeEffect) {
					// Dragging lets the tap effect finish, so it fades while the swipe effect
					// takes over.
					activeEffect.allowCompletion();
				}
				if (null != effect) {
					// Starts the swipe effect while the trail still holds only the touch-down
					// point.
					if (null != trail && trail.size == 1) {
						effect.start();
					}
					effect.setPosition(screenX, Gdx.graphics.getHeight() - screenY);
				}
			} catch (Exception e) {
				FkLog.error(e.getLocalizedMessage());
			}

			Vector2 point = new Vector2(screenX, Gdx.graphics.getHeight() - screenY);
			
			if (isMoveSignificant(point)) {
				if (null != trail) {
					trail.addFirst(point);
				}
				lastPoint = point;
				updateTrail();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return true;
	}

	private static final int TRAIL_LENGTH = 10;
	private static final float MAX_PLACEMENT_DISTANCE = 100, MIN_PLACEMENT_DISTANCE = 20;
	private Array<ParticleEmitter> emitters;

	public void applyTint() {
		if (null != emitters && emitters.size > 0) {
			ParticleEmitter emitter = emitters.get(0);
			if (null != emitter) {
				String color = WordUtils.toHexColor(Constant.SWIPE_COLOR);
				if (null != color && color.length() > 2) {
					// move the leading two hex digits to the end before parsing
					String rgb = color.substring(2) + color.substring(0, 2);
					Color cc = Color.valueOf(rgb);
					// Two RGB triples form the tint gradient: white first, then the swipe color.
					emitter.getTint().setColors(new float[] { 1f, 1f, 1f, cc.r, cc.g, cc.b });
				}
			}
		}
	}

	/**
	 * Any move of 100 or more is kept. Below 100, a move is dropped once the trail has two or more
	 * points, or when it is under 20. From (0,0) to (30,40) the distance is 50: it is kept right
	 * after touchDown and dropped later.
	 */
	private boolean isMoveSignificant(Vector2 point) {
		float dx = point.x - lastPoint.x;
		float dy = point.y - lastPoint.y;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		
		if (distance < MAX_PLACEMENT_DISTANCE) {
			if (trail.size > 1 || distance < MIN_PLACEMENT_DISTANCE) {
				return false;
			}
		}
		return true;
	}
	
	private void keepTapEmitter () {
		if (null != activeEffect && null != activeEffect.getEmitters() && activeEffect.getEmitters().size > 0) {
			int randomIndex = 0;
			if (activeEffect.getEmitters().size > 1) {
				// Picks one emitter at random when there are several.
				randomIndex = new Random().nextInt(activeEffect.getEmitters().size);//通过用户手气设置的随机
			}
			ParticleEmitter targetEmitter = activeEffect.getEmitters().get(randomIndex);
			//特定tap fx Color
			if (null != targetEmitter) {
				// Only emitters named "fallingstar" or "circle" are recolored, with one triple for
				// a single solid tint taken from the current tap color.
				if ("fallingstar".equals(targetEmitter.getName())||"circle".equals(targetEmitter.getName())) {
					String color = WordUtils.toHexColor(EffectsManager.INSTANCE.getCurrentTapFxColor() );
					if (color.length() > 2) {
						Color cc = Color.valueOf(color.substring(2) + color.substring(0, 2));
						targetEmitter.getTint().setColors(new float[] { cc.r, cc.g, cc.b });
					}
				}
				// Removes the other emitters from this pooled effect, so only the chosen one is
				// drawn.
				activeEffect.getEmitters().clear();
				activeEffect.getEmitters().add(targetEmitter);
			}
		}
	}

	/**
	 * Ends both effects and clears the trail the same way touchUp does, without needing a touch
	 * event.
	 */
	public void release() {
		try {
			if (null != effect) {
				effect.allowCompletion();
			}
			if (null != activeEffect) {
				activeEffect.allowCompletion();
			}
		} catch (Exception e) {
			FkLog.error(e.getLocalizedMessage());
		}
		if (null != trail) {
			trail.clear();
		}
		updateTrail();
	}
	
}
