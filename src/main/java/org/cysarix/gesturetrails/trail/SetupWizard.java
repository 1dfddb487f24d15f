/*
 * Builds a TrailManager from a TrailConfig that is read from a stream or taken from defaults.
 * build picks a painter from the configured drawer and gives it either fixed values or a
 * CompositeEvaluator of ranged values. It can wrap that painter with a background shader and then
 * with start and end caps, and installs it, with the sampler choice, on the manager made in the
 * constructor. setBasePath must come before build whenever a bitmap, background or cap image is
 * loaded.
 */
package org.cysarix.gesturetrails.trail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cysarix.gesturetrails.trail.render.BaseTrailPainter;
import org.cysarix.gesturetrails.trail.render.BitmapTrailPainter;
import org.cysarix.gesturetrails.trail.render.CapTrailPainter;
import org.cysarix.gesturetrails.trail.render.CircleTrailPainter;
import org.cysarix.gesturetrails.trail.render.PathTrailPainter;
import org.cysarix.gesturetrails.trail.render.ShaderTrailPainter;
import org.cysarix.gesturetrails.trail.render.SquareTrailPainter;
import org.cysarix.gesturetrails.trail.render.TrailPainter;
import org.cysarix.gesturetrails.trail.evaluator.ColorKeyframeEvaluator;
import org.cysarix.gesturetrails.trail.evaluator.CompositeEvaluator;
import org.cysarix.gesturetrails.trail.evaluator.FloatEvaluator;

public class SetupWizard {
    private TrailConfig config;
    private TrailManager manager;
    /**
     * Static and overwritten by every construction, so the last wizard's density is the one all
     * code sees.
     */
    public static float density;

    public SetupWizard(InputStream config, float density, int moveSlop) {
        if (config == null) {
            this.config = new TrailConfig(density);
        } else {
            this.config = new TrailConfig(config, density);
        }
        SetupWizard.density = density;
        // The manager is created here, so repeated build calls reconfigure the same instance.
        this.manager = new TrailManager(moveSlop);
    }

    public SetupWizard setBasePath(String path, boolean assetsBased) {
        this.config.setBasePath(path, assetsBased);
        return this;
    }

    public TrailManager build(Context context) throws IOException {
        TrailPainter drawer;
        if (this.config.drawer == Drawer.ROUND_LINE) {
            drawer = new PathTrailPainter();
        } else if (this.config.drawer == Drawer.SIMPLE_CIRCLE) {
            drawer = new CircleTrailPainter();
        } else if (this.config.drawer == Drawer.BITMAP) {
            drawer = new BitmapTrailPainter(loadBitmap(context, this.config.bitmapName));
        } else {
            drawer = new SquareTrailPainter();
        }
        if (this.config.fadeEnabled) {
            drawer.setLifetime(this.config.fadeDuration);
        } else {
            drawer.setLifetime(0);
        }
        // Each ranged setting goes into its own evaluator slot (3 alpha, 0 width, 2 color, 1
        // size). A setting without a range is pushed to the painter as one fixed value instead,
        // and the same evaluator is attached either way.
        CompositeEvaluator eval = new CompositeEvaluator();
        if (this.config.alphaRangeEnabled) {
            eval.setEvaluator(new FloatEvaluator(this.config.alphaStart, this.config.alphaEnd), 3);
        } else {
            drawer.setAlpha(this.config.alphaValue);
        }
        if (this.config.widthRangeEnabled) {
            eval.setEvaluator(new FloatEvaluator(this.config.startWidth, this.config.endWidth), 0);
        } else {
            drawer.setWidth(this.config.width);
        }
        if (this.config.multiColor) {
            eval.setEvaluator(new ColorKeyframeEvaluator(this.config.colors, this.config.colorPositions), 2);
        } else {
            drawer.setColor(this.config.color);
        }
        if (this.config.dynamicSizeEnabled) {
            eval.setEvaluator(new FloatEvaluator(this.config.minSize, this.config.maxSize), 1);
        } else {
            drawer.setRotation(this.config.fixedSize);
        }
        drawer.setParamSource(eval);
        drawer.setDuration(this.config.duration);
        // Wrapping order matters: when both are on, the cap painter wraps the shader painter, and
        // each cast requires the painter built so far to be a BaseTrailPainter.
        if (this.config.backgroundEnabled) {
            drawer = new ShaderTrailPainter((BaseTrailPainter) drawer, new BitmapShader(loadBitmap(context, this.config.backgroundName), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        if (this.config.decorationEnabled) {
            drawer = new CapTrailPainter((BaseTrailPainter) drawer, loadBitmap(context, this.config.startCapName), this.config.startCapSize, loadBitmap(context, this.config.endCapName), this.config.endCapSize);
        }
        this.manager.setSampler(this.config.sampler, this.config.sampleDistance);
        this.manager.setDrawer(drawer);
        return this.manager;
    }

    /**
     * Joins basePath, the platform separator and name. It then decodes from the app's assets when
     * assetsBased is set, closing the asset stream afterwards, or from the file system otherwise.
     */
    Bitmap loadBitmap(Context context, String name) throws IOException {
        if (this.config.assetsBased) {
            try (InputStream in = context.getAssets().open(String.valueOf(this.config.basePath) + File.separator + name)) {
                return BitmapFactory.decodeStream(in);
            }
        }
        return BitmapFactory.decodeFile(String.valueOf(this.config.basePath) + File.separator + name);
    }

    public enum Drawer {
        BITMAP,
        ROUND_LINE,
        SIMPLE_CIRCLE,
        SIMPLE_RECT
    }

    public enum Sampler {
        EQUAL_DISTANCE,
        HERMITE,
        TOUCH_DOTS,
        SMOOTH_TOUCH_DOTS
    }
}
