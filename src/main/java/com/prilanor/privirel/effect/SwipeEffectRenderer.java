/*
 * Draws touch-driven particle effects in a libGDX scene. create loads the bundled swipe effect,
 * and reloadEffects then builds a pool from the theme's tap effect or the bundled one and installs
 * a ParticleTouchHandler as input processor. The handler is given this renderer, whose
 * pooledEffects list getPooledEffects exposes. While the swipe preference is on, each render frame
 * draws the bundled effect and every pooled effect, freeing pooled effects as they complete. If
 * loading fails, create returns before the shape renderer, batch and camera exist, which is why
 * dispose and resize test for null.
 */
package com.prilanor.privirel.effect;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.controller.ThemePaths;

import java.io.File;

public class SwipeEffectRenderer implements ApplicationListener {
    private OrthographicCamera camera;
    private ShapeRenderer shapeRenderer;
    private ParticleEffect particleEffect;
    private ParticleEffect themeEffect;
    private SpriteBatch batch;
    private ParticleTouchHandler inputHandler;
    /**
     * Effects currently playing, drawn each frame and returned to their pool once complete.
     */
    private Array<PooledEffect> pooledEffects = new Array();
    private Context context;

    public SwipeEffectRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void create() {
        particleEffect = new ParticleEffect();
        try {
            // reloadEffects runs inside this try, so a failure in either call skips the rest of
            // create.
            particleEffect.load(Gdx.files.internal("data/" + Constant.SWIPE_EFFECT_DIR + "/swipe.p"), Gdx.files.internal("data/" + Constant.SWIPE_EFFECT_DIR));
            reloadEffects();
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
            return;
        }

        try {
            // Lets emitters finish their current cycle instead of looping.
            particleEffect.allowCompletion();
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
        shapeRenderer = new ShapeRenderer();
        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        // The camera spans the screen in pixels with y pointing up.
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void resize(int width, int height) {
        if (camera != null) {
            camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }


    @Override
    public void render() {
        try {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            camera.update();

            batch.setProjectionMatrix(camera.combined);
            // Read every frame, so toggling it applies at once; while it is off, effects are
            // neither drawn nor advanced, and pooled ones stay in the list.
            if (SharedPreferenceManager.INSTANCE.getSwipeEffectEnable()) {
                float deltaTime = Gdx.graphics.getDeltaTime();
                batch.begin();
                particleEffect.draw(batch, deltaTime);
                // Draw pooled particleEffects
                drawPooledEffects(deltaTime);
                batch.end();
            }

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } catch (Exception e) {
            FkLog.warn(e.getLocalizedMessage());
        }
    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        if (batch != null) {
            batch.dispose();
        }

        if (particleEffect != null) {
            particleEffect.dispose();
        }

        if (themeEffect != null) {
            themeEffect.dispose();
        }

        if (shapeRenderer != null) {
            shapeRenderer.dispose();
        }

        if (pooledEffects != null) {
            freePooledEffects();
        }
    }

    private void freePooledEffects() {
        for (PooledEffect pe : pooledEffects) {
            // Disposed rather than freed, since the renderer itself is being disposed.
            pe.dispose();
        }

        pooledEffects.clear();
    }

    private void drawPooledEffects(float deltaTime) {
        if (pooledEffects != null && pooledEffects.size > 0) {
            try {
                // Walks backward so that removeIndex, which shifts later items down, never skips
                // an unvisited effect.
                for (int i = pooledEffects.size - 1; i >= 0; i--) {
                    PooledEffect effect = pooledEffects.get(i);
                    effect.draw(batch, deltaTime);
                    if (effect.isComplete()) {
                        // free returns the effect to the pool it came from.
                        effect.free();
                        pooledEffects.removeIndex(i);
                    }
                }
            } catch (Exception e) {
                FkLog.warn(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Recreates the list if it is null, so callers always get a usable array.
     */
    public Array<PooledEffect> getPooledEffects() {
        if (pooledEffects == null) {
            pooledEffects = new Array();
        }

        return pooledEffects;
    }

    public void resetInput() {
        if (inputHandler != null) {
            inputHandler.release();
        }
    }

    /**
     * Rebuilds the pool from the theme's tap effect if that directory exists and it loads,
     * otherwise from the bundled effect. The input handler still uses the bundled effect for the trail.
     */
    public void reloadEffects() {
        // Nothing happens until the bundled effect exists, since it is both the fallback and the
        // trail effect.
        if (particleEffect != null) {
            if (pooledEffects == null) {
                pooledEffects = new Array();
            } else {
                // Active effects are dropped from the list, not freed, and their old pool is
                // replaced below.
                pooledEffects.clear();
            }
            // A theme effect loaded before owns its textures, so it is disposed before it is replaced.
            if (themeEffect != null) {
                themeEffect.dispose();
                themeEffect = null;
            }
            ParticleEffect pe = new ParticleEffect();
            try {
                File swipeEffectDir = new File(ThemePaths.getTapFxDir());
                if (!swipeEffectDir.exists()) {
                    // With no theme directory, the pool is built on the bundled effect.
                    pe = particleEffect;
                } else {
                    // The theme effect file is named after ThemePaths.themeName, and its images
                    // are loaded from the same directory.
                    pe.load(Gdx.files.absolute(ThemePaths.getTapFxDir() + File.separator + ThemePaths.themeName + ".p"),
                            Gdx.files.absolute(ThemePaths.getTapFxDir()));
                    themeEffect = pe;
                }
            } catch (Exception e) {
                FkLog.error("e: " + e.getLocalizedMessage());
                // A missing or broken theme effect falls back to the bundled one.
                pe = particleEffect;
            }
            // The pool starts with room for 20 and keeps at most 20 freed effects for reuse.
            final ParticleEffectPool pool = new ParticleEffectPool(pe, 20, 20);
            inputHandler = new ParticleTouchHandler(particleEffect, pool, this);
            // Replaces any earlier input processor, so only the newest handler receives touches.
            Gdx.input.setInputProcessor(inputHandler);
        }
    }
}
