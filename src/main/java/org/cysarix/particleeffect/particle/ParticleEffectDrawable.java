/*
 * Draws a background bitmap stretched to the bounds, then animates particle emitters described by
 * a text effect file on top of it. The constructor calls loadEffect. It splits the file into
 * blocks separated by blank lines, reads each block's "- Title -" sections into key/value maps,
 * builds an Emitter from them and starts it. Each draw measures the uptime since the previous
 * frame (capped), advances every emitter through update, paints each emitter's particles around
 * the centre of the bounds, and schedules nextFrame 16 ms ahead. Emitters hold Value ranges,
 * per-run random lows and spreads, and their live Particles; move recomputes each particle's
 * position, size, rotation, alpha and tint from its age.
 */
package org.cysarix.particleeffect.particle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A background bitmap with an animated particle effect on top, drawn with Canvas only.
 * <p>
 * The effect file is in the libGDX particle editor format (".p"): emitters separated by blank
 * lines, each a name line followed by "- Section -" headers with "key: value" lines and, last,
 * the image file names. Simulated per emitter: delay, duration, count, emission, life, x/y
 * offset, spawn shape/width/height, scale, velocity, angle, rotation, wind, gravity, tint,
 * transparency and the continuous, aligned and additive options. The effect's origin is the
 * centre of the bounds, in libGDX coordinates (y grows upwards, sizes in pixels). The animation
 * runs while the drawable has a callback, and restarts once a non-continuous effect has ended.
 */
public class ParticleEffectDrawable extends Drawable {
    private static final String TAG = "ParticleEffectDrawable";
    /**
     * Milliseconds between scheduled frames, about 62 frames per second.
     */
    private static final long FRAME_DELAY = 16;
    /**
     * Longest step simulated in one frame, so a pause does not make the particles jump.
     */
    private static final float MAX_STEP = 100f;
    /**
     * Upper limit on live particles per emitter, and the default maximum when an emitter has no
     * Count section.
     */
    private static final int MAX_PARTICLES = 500;

    private final Bitmap background;
    /**
     * The screen densityDpi, or DENSITY_NONE when no Resources were given; it decides whether the
     * intrinsic size is scaled.
     */
    private final int targetDensity;
    private final List<Emitter> emitters = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Paints, the rectangle and the ADD mode are reused on every frame; drawEmitter switches
     * particlePaint's xfermode and colour filter for each emitter and particle.
     */
    private final Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF particleRect = new RectF();
    private final PorterDuffXfermode additiveMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
    /**
     * Drawable alpha from 0 to 255, applied to the background and multiplied into every particle's
     * alpha.
     */
    private int alpha = 255;
    /**
     * Uptime of the previous draw; 0 means no frame has been drawn, so the first frame simulates 0
     * ms.
     */
    private long lastFrameTime;

    /**
     * Only invalidates; the draw that follows advances the simulation and schedules the next run,
     * so frames continue for as long as draw keeps being called.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * @param res          resources whose density scales the background, as for a BitmapDrawable
     * @param background   the keyboard background; may be null
     * @param effectPath   the ".p" file, a path on storage or, if assetsBased, in the assets
     * @param imagesDir    folder of the particle images, ending with a separator
     * @param assetsBased  whether effectPath and imagesDir are asset paths
     * @param context      used to open assets
     */
    public ParticleEffectDrawable(Resources res, Bitmap background, String effectPath, String imagesDir,
                                  boolean assetsBased, Context context) {
        this.background = background;
        this.targetDensity = res != null ? res.getDisplayMetrics().densityDpi : Bitmap.DENSITY_NONE;
        // A null imagesDir becomes "", so images are then looked up by their bare file name.
        loadEffect(effectPath, imagesDir == null ? "" : imagesDir, assetsBased, context);
    }

    @Override
    public int getIntrinsicWidth() {
        if (background == null) {
            // -1 tells the caller there is no intrinsic size, so the drawable takes whatever
            // bounds it is given.
            return -1;
        }
        // getScaledWidth converts from the bitmap's density to the screen's; for example, a 480 px
        // wide bitmap marked 240 dpi reports 960 on a 480 dpi screen.
        return targetDensity == Bitmap.DENSITY_NONE ? background.getWidth() : background.getScaledWidth(targetDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        if (background == null) {
            return -1;
        }
        return targetDensity == Bitmap.DENSITY_NONE ? background.getHeight() : background.getScaledHeight(targetDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null && !background.isRecycled()) {
            backgroundPaint.setAlpha(alpha);
            // A null source rectangle draws the whole bitmap stretched to the bounds, so its
            // aspect ratio follows the bounds.
            canvas.drawBitmap(background, null, bounds, backgroundPaint);
        }
        if (emitters.isEmpty()) {
            // With no emitters nothing is scheduled, so a drawable that only has a background is
            // not redrawn repeatedly.
            return;
        }
        long now = SystemClock.uptimeMillis();
        // For example, a previous frame at 1000 and now 1016 gives 16 ms; a 2000 ms gap after a
        // pause is cut to 100.
        float step = lastFrameTime == 0 ? 0 : Math.min(MAX_STEP, now - lastFrameTime);
        lastFrameTime = now;
        // Runs before drawing so the frame shows the particles' new positions.
        update(step);

        canvas.save();
        // Clipping keeps particles that drift outside the bounds from painting over neighbouring
        // content.
        canvas.clipRect(bounds);
        for (Emitter emitter : emitters) {
            drawEmitter(canvas, emitter, bounds.exactCenterX(), bounds.exactCenterY());
        }
        canvas.restore();

        // Removing the pending frame first leaves a single scheduled callback, even when other
        // invalidations cause extra draws.
        unscheduleSelf(nextFrame);
        scheduleSelf(nextFrame, now + FRAME_DELAY);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter reaches the background only; particles get their own tint filter per particle
        // in drawEmitter.
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void update(float delta) {
        // When every emitter has completed, all of them restart together, which loops a
        // non-continuous effect; a continuous emitter never completes, so it keeps finished
        // emitters from restarting.
        boolean running = false;
        for (Emitter emitter : emitters) {
            emitter.update(delta, random);
            running |= !emitter.isComplete();
        }
        if (!running) {
            for (Emitter emitter : emitters) {
                emitter.start(random);
            }
        }
    }

    private void drawEmitter(Canvas canvas, Emitter emitter, float originX, float originY) {
        // Additive emitters blend with ADD; null restores normal blending for the next emitter,
        // because the paint is shared.
        particlePaint.setXfermode(emitter.additive ? additiveMode : null);
        for (Particle p : emitter.particles) {
            // Interpolated transparency can leave 0..1, so it is clamped; for example, drawable
            // alpha 200 and particle alpha 0.5 give 100.
            int particleAlpha = Math.round(alpha * clamp01(p.alpha));
            if (particleAlpha <= 0 || p.width <= 0 || p.height <= 0) {
                continue;
            }
            float cx = originX + p.x;
            // The y axis is flipped: a positive p.y places the particle above the centre on
            // screen.
            float cy = originY - p.y;
            particlePaint.setAlpha(particleAlpha);
            canvas.save();
            // libGDX turns counter-clockwise in a y-up world; Canvas turns clockwise.
            canvas.rotate(-p.rotation, cx, cy);
            particleRect.set(cx - p.width / 2, cy - p.height / 2, cx + p.width / 2, cy + p.height / 2);
            if (emitter.image != null) {
                // MULTIPLY by the tint: a white tint keeps the image's colours, and other tints
                // darken each channel.
                particlePaint.setColorFilter(new PorterDuffColorFilter(p.color, PorterDuff.Mode.MULTIPLY));
                canvas.drawBitmap(emitter.image, null, particleRect, particlePaint);
            } else {
                particlePaint.setColorFilter(null);
                particlePaint.setColor(p.color);
                // setColor also replaces the paint's alpha with the opaque tint's, so the particle
                // alpha is set again after it.
                particlePaint.setAlpha(particleAlpha);
                canvas.drawOval(particleRect, particlePaint);
            }
            canvas.restore();
        }
    }

    private void loadEffect(String effectPath, String imagesDir, boolean assetsBased, Context context) {
        // A null path leaves emitters empty; a read failure below does the same, so only the
        // background is drawn.
        if (effectPath == null) {
            return;
        }
        List<String> lines = new ArrayList<>();
        InputStream in = null;
        try {
            in = assetsBased ? context.getAssets().open(effectPath) : new FileInputStream(effectPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming makes whitespace-only lines count as blank separators and lets indented
                // headers match below.
                lines.add(line.trim());
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read particle effect " + effectPath + ": " + e);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // already read
                }
            }
        }

        int index = 0;
        while (index < lines.size()) {
            // Skips the blank lines between emitter blocks.
            while (index < lines.size() && lines.get(index).isEmpty()) {
                index++;
            }
            if (index >= lines.size()) {
                break;
            }
            // the emitter's name line
            index++;
            Map<String, Map<String, String>> sections = new HashMap<>();
            List<String> images = new ArrayList<>();
            Map<String, String> section = null;
            boolean inImages = false;
            // A block ends at the next blank line or at the end of the file.
            while (index < lines.size() && !lines.get(index).isEmpty()) {
                String line = lines.get(index++);
                // For example, "- Spawn Shape -" gives the title "Spawn Shape".
                if (line.startsWith("- ") && line.endsWith(" -")) {
                    String title = line.substring(2, line.length() - 2).trim();
                    // After an "Image Path" header, every further line of the block is taken as an
                    // image name rather than as a key/value pair.
                    inImages = title.startsWith("Image Path");
                    section = new HashMap<>();
                    sections.put(title, section);
                } else if (inImages) {
                    images.add(line);
                } else if (section != null) {
                    int colon = line.indexOf(':');
                    // A line without a colon, or one starting with one, is skipped; "lowMin: 1.5"
                    // is stored as "lowMin" mapped to "1.5".
                    if (colon > 0) {
                        section.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            Emitter emitter = new Emitter(sections);
            if (!images.isEmpty()) {
                // Only the first image of the block is loaded; with none, particles are drawn as
                // ovals.
                emitter.image = loadImage(imagesDir, images.get(0), assetsBased, context);
            }
            // Starting here rolls the delay and duration before the first frame.
            emitter.start(random);
            emitters.add(emitter);
        }
    }

    /**
     * Only the file name of the image path is used, looked up in imagesDir, as libGDX does.
     */
    private static Bitmap loadImage(String imagesDir, String imagePath, boolean assetsBased, Context context) {
        // For example, "C:\\images\\star.png" and "particles/star.png" both become "star.png".
        String fileName = new File(imagePath.replace('\\', '/')).getName();
        InputStream in = null;
        try {
            in = assetsBased ? context.getAssets().open(imagesDir + fileName) : new FileInputStream(imagesDir + fileName);
            // decodeStream returns null for data it cannot decode, which also makes the emitter
            // draw ovals.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "particle image " + fileName + " missing, drawing dots: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // already read
                }
            }
        }
    }

    private static float clamp01(float value) {
        return value < 0 ? 0 : (value > 1 ? 1 : value);
    }

    /**
     * One numeric property of an emitter: a low range and, for scaled values, a high range with a
     * timeline of scaling factors between them.
     */
    private static class Value {
        /**
         * Range and scaling defaults describe a value that stays 0 with a constant factor of 1.
         */
        boolean active;
        float lowMin, lowMax, highMin, highMax;
        boolean relative;
        float[] scaling = {1f};
        float[] timeline = {0f};

        /**
         * A missing section is inactive; a section without an "active" line is always active.
         */
        static Value read(Map<String, String> section) {
            Value value = new Value();
            if (section == null) {
                return value;
            }
            // Any "active" other than the text "false", including none, keeps the value active.
            value.active = !"false".equals(section.get("active"));
            // Missing bounds fall back along the chain; a section with only "lowMin: 5" gets 5 for
            // all four.
            value.lowMin = number(section.get("lowMin"), 0);
            value.lowMax = number(section.get("lowMax"), value.lowMin);
            value.highMin = number(section.get("highMin"), value.lowMin);
            value.highMax = number(section.get("highMax"), value.highMin);
            value.relative = "true".equals(section.get("relative"));
            value.scaling = array(section, "scaling", value.scaling);
            value.timeline = array(section, "timeline", value.timeline);
            return value;
        }

        float newLow(Random random) {
            // A uniform pick in [lowMin, lowMax].
            return lowMin + (lowMax - lowMin) * random.nextFloat();
        }

        float newHigh(Random random) {
            return highMin + (highMax - highMin) * random.nextFloat();
        }

        /**
         * The scaling factor at percent (0..1), linear between the timeline points.
         */
        float getScale(float percent) {
            // When scaling and timeline differ in length, points beyond the shorter array are
            // ignored.
            int count = Math.min(scaling.length, timeline.length);
            for (int i = 1; i < count; i++) {
                // With timeline {0, 0.5, 1}, scaling {0, 1, 0.2} and percent 0.75, i is 2 and t is
                // 0.5, giving 1 + (0.2 - 1) * 0.5 = 0.6; a percent at or past the last point
                // returns the last factor.
                if (timeline[i] > percent) {
                    float startTime = timeline[i - 1];
                    float span = timeline[i] - startTime;
                    // Two equal timeline points give a zero span, and the earlier factor is used.
                    float t = span <= 0 ? 0 : (percent - startTime) / span;
                    return scaling[i - 1] + (scaling[i] - scaling[i - 1]) * t;
                }
            }
            return scaling[count - 1];
        }
    }

    private static float number(String text, float fallback) {
        // Missing or unparseable text gives the fallback instead of an exception.
        if (text == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Reads "<prefix>Count" followed by "<prefix>0", "<prefix>1", ...
     */
    private static float[] array(Map<String, String> section, String prefix, float[] fallback) {
        // "scalingCount: 3" reads scaling0 to scaling2, and a missing entry becomes 0; a missing
        // or non-positive count keeps the fallback array.
        int count = (int) number(section.get(prefix + "Count"), 0);
        if (count <= 0) {
            return fallback;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = number(section.get(prefix + i), 0);
        }
        return values;
    }

    /**
     * Position is in pixels relative to the effect's origin, with y pointing up; life values are
     * in milliseconds; each *Diff is the spread that the matching Value's timeline factor
     * multiplies.
     */
    private static class Particle {
        float x, y;
        float life, currentLife;
        float velocity, velocityDiff;
        float angle, angleDiff;
        float rotation, rotationStart, rotationDiff;
        float scaleX, scaleXDiff, scaleY, scaleYDiff;
        float wind, windDiff;
        float gravity, gravityDiff;
        float transparency, transparencyDiff;
        float width, height, alpha;
        int color;
    }

    private static class Emitter {
        final Value delay, duration, emission, life, xOffset, yOffset, spawnWidth, spawnHeight;
        final Value scaleX, scaleY, velocity, angle, rotation, wind, gravity, transparency;
        final boolean separateY, continuous, aligned, additive;
        final int minCount, maxCount;
        final String shape;
        final boolean edges;
        final float[] tintColors, tintTimeline;
        Bitmap image;
        final List<Particle> particles = new ArrayList<>();

        /**
         * Timers are in milliseconds; the accumulator holds elapsed time not yet spent on emitting
         * particles.
         */
        float delayTime, delayTimer, durationTime, durationTimer, accumulator;
        /**
         * Rolled again by each restart, so every emission run of a continuous emitter can differ.
         */
        float emissionLow, emissionDiff, lifeLow, lifeDiff;
        float spawnWidthLow, spawnWidthDiff, spawnHeightLow, spawnHeightDiff;
        boolean emitting;

        Emitter(Map<String, Map<String, String>> sections) {
            delay = Value.read(sections.get("Delay"));
            duration = Value.read(sections.get("Duration"));
            emission = Value.read(sections.get("Emission"));
            life = Value.read(sections.get("Life"));
            xOffset = Value.read(sections.get("X Offset"));
            yOffset = Value.read(sections.get("Y Offset"));
            spawnWidth = Value.read(sections.get("Spawn Width"));
            spawnHeight = Value.read(sections.get("Spawn Height"));
            // Older files have one "Scale", newer ones "X Scale" and an optional "Y Scale".
            Map<String, String> xScale = sections.get("X Scale");
            scaleX = Value.read(xScale != null ? xScale : sections.get("Scale"));
            scaleY = Value.read(sections.get("Y Scale"));
            // An active Y Scale section gives each particle its own height range; otherwise height
            // is derived from width in move.
            separateY = scaleY.active;
            velocity = Value.read(sections.get("Velocity"));
            angle = Value.read(sections.get("Angle"));
            rotation = Value.read(sections.get("Rotation"));
            wind = Value.read(sections.get("Wind"));
            gravity = Value.read(sections.get("Gravity"));
            transparency = Value.read(sections.get("Transparency"));
            // Value.read makes a missing section inactive, and a section marked "active: false" is
            // inactive too; both become a constant opacity of 1.
            if (!transparency.active) {
                // no Transparency section: fully opaque
                transparency.active = true;
                transparency.lowMin = transparency.lowMax = transparency.highMin = transparency.highMax = 1f;
            }

            Map<String, String> count = sections.get("Count");
            minCount = count == null ? 0 : (int) number(count.get("min"), 0);
            // Count max defaults to MAX_PARTICLES and is capped by it, so "max: 800" gives 500.
            maxCount = Math.min(MAX_PARTICLES, count == null ? MAX_PARTICLES : (int) number(count.get("max"), MAX_PARTICLES));

            Map<String, String> spawnShape = sections.get("Spawn Shape");
            // A missing shape key becomes the text "null", which matches no shape in spawn and
            // behaves like a point.
            shape = spawnShape == null ? "point" : String.valueOf(spawnShape.get("shape"));
            edges = spawnShape != null && "true".equals(spawnShape.get("edges"));

            Map<String, String> tint = sections.get("Tint");
            // Without a Tint section, particles are tinted plain white, which leaves image colours
            // unchanged.
            tintColors = tint == null ? new float[] {1f, 1f, 1f} : array(tint, "colors", new float[] {1f, 1f, 1f});
            tintTimeline = tint == null ? new float[] {0f} : array(tint, "timeline", new float[] {0f});

            Map<String, String> options = sections.get("Options");
            continuous = options != null && "true".equals(options.get("continuous"));
            aligned = options != null && "true".equals(options.get("aligned"));
            // Additive is the default; only an explicit "additive: false" turns it off.
            additive = options == null || !"false".equals(options.get("additive"));
        }

        void start(Random random) {
            // Drops all live particles, so a restart from update begins with an empty emitter.
            particles.clear();
            delayTime = delay.active ? delay.newLow(random) : 0;
            delayTimer = 0;
            restart(random);
        }

        private void restart(Random random) {
            // At least 1 ms, so the percent computed in update never divides by zero.
            durationTime = Math.max(1f, duration.newLow(random));
            durationTimer = 0;
            accumulator = 0;
            emitting = true;
            emissionLow = emission.newLow(random);
            // The emission rate is in particles per second.
            emissionDiff = diff(emission, emissionLow, random);
            lifeLow = life.newLow(random);
            lifeDiff = diff(life, lifeLow, random);
            spawnWidthLow = spawnWidth.newLow(random);
            spawnWidthDiff = diff(spawnWidth, spawnWidthLow, random);
            spawnHeightLow = spawnHeight.newLow(random);
            spawnHeightDiff = diff(spawnHeight, spawnHeightLow, random);
        }

        /**
         * The spread from low to high; a relative value's high range is already the spread.
         */
        private static float diff(Value value, float low, Random random) {
            float high = value.newHigh(random);
            // With low 10 and high 30, a non-relative value moves from 10 to 30 along its
            // timeline; a relative one moves from 10 to 40.
            return value.relative ? high : high - low;
        }

        boolean isComplete() {
            // Complete means emission has stopped and the last particle has died.
            return !emitting && particles.isEmpty();
        }

        void update(float delta, Random random) {
            if (delayTimer < delayTime) {
                // While the delay runs nothing spawns, but live particles still age and move
                // below.
                delayTimer += delta;
            } else if (emitting) {
                durationTimer += delta;
                // Fraction of the emission run elapsed, capped at 1, used to read every timeline
                // value at spawn time.
                float percent = Math.min(1f, durationTimer / durationTime);
                int limit = Math.min(maxCount, MAX_PARTICLES);
                // Tops up to minCount at once, without waiting for the emission rate.
                while (particles.size() < Math.min(minCount, limit)) {
                    spawn(percent, random);
                }
                float rate = emissionLow + emissionDiff * emission.getScale(percent);
                if (rate > 0) {
                    accumulator += delta;
                    // At 50 per second the interval is 20 ms; 8 ms left over plus a 16 ms frame
                    // makes 24, so one particle spawns and 4 ms carries over.
                    float interval = 1000f / rate;
                    while (accumulator >= interval) {
                        accumulator -= interval;
                        // Time is spent even when the limit blocks a spawn, so no burst builds up
                        // while the emitter is full.
                        if (particles.size() < limit) {
                            spawn(percent, random);
                        }
                    }
                }
                if (durationTimer >= durationTime) {
                    // A continuous emitter rolls a new run and keeps its particles; otherwise
                    // emission stops and the live particles finish their lives.
                    if (continuous) {
                        restart(random);
                    } else {
                        emitting = false;
                    }
                }
            }
            Iterator<Particle> iterator = particles.iterator();
            while (iterator.hasNext()) {
                Particle p = iterator.next();
                p.currentLife -= delta;
                if (p.currentLife <= 0) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    iterator.remove();
                } else {
                    move(p, delta);
                }
            }
        }

        private void spawn(float percent, Random random) {
            Particle p = new Particle();
            // At least 1 ms, so the age fraction in move never divides by zero.
            p.life = Math.max(1f, lifeLow + lifeDiff * life.getScale(percent));
            p.currentLife = p.life;
            if (velocity.active) {
                p.velocity = velocity.newLow(random);
                p.velocityDiff = diff(velocity, p.velocity, random);
            }
            // Angle and transparency are rolled whether or not their sections are active; missing
            // sections give 0.
            p.angle = angle.newLow(random);
            p.angleDiff = diff(angle, p.angle, random);
            if (rotation.active) {
                p.rotationStart = rotation.newLow(random);
                p.rotationDiff = diff(rotation, p.rotationStart, random);
            }
            p.scaleX = scaleX.newLow(random);
            p.scaleXDiff = diff(scaleX, p.scaleX, random);
            if (separateY) {
                p.scaleY = scaleY.newLow(random);
                p.scaleYDiff = diff(scaleY, p.scaleY, random);
            }
            if (wind.active) {
                p.wind = wind.newLow(random);
                p.windDiff = diff(wind, p.wind, random);
            }
            if (gravity.active) {
                p.gravity = gravity.newLow(random);
                p.gravityDiff = diff(gravity, p.gravity, random);
            }
            p.transparency = transparency.newLow(random);
            p.transparencyDiff = diff(transparency, p.transparency, random);

            float x = xOffset.active ? xOffset.newLow(random) : 0;
            float y = yOffset.active ? yOffset.newLow(random) : 0;
            float width = spawnWidthLow + spawnWidthDiff * spawnWidth.getScale(percent);
            float height = spawnHeightLow + spawnHeightDiff * spawnHeight.getScale(percent);
            // Line: a point along the segment from the offset to (width, height); width 60, height
            // 30 and a random 0.5 add (30, 15). A zero width gives a vertical line.
            if ("line".equals(shape)) {
                if (width != 0) {
                    float lineX = width * random.nextFloat();
                    x += lineX;
                    y += lineX * (height / width);
                } else {
                    y += height * random.nextFloat();
                }
            } else if ("square".equals(shape)) {
                // Square: a uniform point in a rectangle centred on the offset.
                x += width * random.nextFloat() - width / 2;
                y += height * random.nextFloat() - height / 2;
            } else if ("ellipse".equals(shape)) {
                double theta = random.nextFloat() * 2 * Math.PI;
                // The square root spreads points evenly over the ellipse's area; with edges, they
                // lie on its outline.
                double radius = edges ? 1 : Math.sqrt(random.nextFloat());
                x += (float) (Math.cos(theta) * radius * width / 2);
                y += (float) (Math.sin(theta) * radius * height / 2);
            }
            p.x = x;
            p.y = y;
            // A zero-length step fills in size, rotation, alpha and tint at age 0 without moving
            // the particle.
            move(p, 0);
            particles.add(p);
        }

        /**
         * Applies the values at the particle's age and moves it by delta milliseconds.
         */
        private void move(Particle p, float delta) {
            // The age fraction runs from 0 at birth towards 1 at death.
            float percent = 1f - p.currentLife / p.life;
            // Speeds, wind and gravity are in pixels per second, while delta is in milliseconds.
            float seconds = delta / 1000f;
            float direction = p.angle + p.angleDiff * angle.getScale(percent);
            float rotationNow = rotation.active ? p.rotationStart + p.rotationDiff * rotation.getScale(percent) : 0;
            if (velocity.active) {
                float speed = p.velocity + p.velocityDiff * velocity.getScale(percent);
                double radians = Math.toRadians(direction);
                // For example, 100 px/s at 90 degrees over 16 ms adds 1.6 to y, which moves the
                // particle up on screen.
                p.x += (float) (Math.cos(radians) * speed * seconds);
                p.y += (float) (Math.sin(radians) * speed * seconds);
                if (aligned) {
                    // Aligned particles turn to face their direction of travel.
                    rotationNow += direction;
                }
            }
            if (wind.active) {
                p.x += (p.wind + p.windDiff * wind.getScale(percent)) * seconds;
            }
            if (gravity.active) {
                // Gravity acts on y, so a negative value pulls particles down the screen.
                p.y += (p.gravity + p.gravityDiff * gravity.getScale(percent)) * seconds;
            }
            p.rotation = rotationNow;

            float width;
            if (scaleX.active) {
                width = p.scaleX + p.scaleXDiff * scaleX.getScale(percent);
            } else {
                // no Scale section: the image's own size, or an 8 px dot
                width = image != null ? image.getWidth() : 8f;
            }
            float height;
            if (separateY) {
                height = p.scaleY + p.scaleYDiff * scaleY.getScale(percent);
            } else if (image != null && image.getWidth() > 0) {
                // Keeps the image's aspect ratio; a 32 x 16 image with width 10 gets height 5.
                height = width * image.getHeight() / image.getWidth();
            } else {
                height = width;
            }
            p.width = width;
            p.height = height;
            p.alpha = p.transparency + p.transparencyDiff * transparency.getScale(percent);
            p.color = tintAt(percent);
        }

        /**
         * The tint at percent: RGB triples on the tint timeline, linear between them.
         */
        private int tintAt(float percent) {
            // Counts the timeline entries that have a complete RGB triple; a missing triple limits
            // the count.
            int points = Math.min(tintTimeline.length, tintColors.length / 3);
            if (points <= 0) {
                return Color.WHITE;
            }
            int index = points - 1;
            float t = 0;
            for (int i = 1; i < points; i++) {
                // Finds the segment containing percent; past the last point, index and next both
                // point to the last colour.
                if (tintTimeline[i] > percent) {
                    index = i - 1;
                    float span = tintTimeline[i] - tintTimeline[i - 1];
                    t = span <= 0 ? 0 : (percent - tintTimeline[i - 1]) / span;
                    break;
                }
            }
            int next = Math.min(index + 1, points - 1);
            float r = tintColors[index * 3] + (tintColors[next * 3] - tintColors[index * 3]) * t;
            float g = tintColors[index * 3 + 1] + (tintColors[next * 3 + 1] - tintColors[index * 3 + 1]) * t;
            float b = tintColors[index * 3 + 2] + (tintColors[next * 3 + 2] - tintColors[index * 3 + 2]) * t;
            // Channels are clamped to 0..1 and scaled to 0..255, giving an opaque colour.
            return Color.rgb(Math.round(clamp01(r) * 255), Math.round(clamp01(g) * 255), Math.round(clamp01(b) * 255));
        }
    }
}
