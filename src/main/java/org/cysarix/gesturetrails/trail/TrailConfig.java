/*
 * Holds every setting for a trail and fills it either from built-in defaults or from a text
 * description. The stream constructor first applies the defaults, then reads the text strictly in
 * a fixed order, one value per line, skipping a header line before each group. Some groups read
 * extra lines only when their flag is true. Lengths are multiplied by density and have 0.5 added,
 * and SetupWizard.build reads the fields directly.
 */
package org.cysarix.gesturetrails.trail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TrailConfig {
    public int color;
    public float[] colorPositions;
    public boolean alphaRangeEnabled;
    public float alphaStart;
    public float alphaEnd;
    public float alphaValue;
    public float sampleDistance;
    float fixedSize;
    float maxSize;
    float minSize;
    boolean dynamicSizeEnabled;
    boolean backgroundEnabled;
    String backgroundName;
    boolean assetsBased;
    String basePath;
    SetupWizard.Drawer drawer;
    boolean fadeEnabled;
    int fadeDuration;
    boolean decorationEnabled;
    float startCapSize;
    String startCapName;
    float endCapSize;
    String endCapName;
    int duration;
    float density;
    public boolean multiColor;
    public int[] colors;
    boolean widthRangeEnabled;
    float endWidth;
    float startWidth;
    float width;
    SetupWizard.Sampler sampler;
    String bitmapName = null;

    /**
     * Defaults are a 750 ms duration, alpha fading from 255 to 0, a single white (-1) color, width
     * shrinking from 6 dp to 0, the round-line painter, the smoothed touch-dot sampler and a 1000
     * ms fade.
     */
    public TrailConfig(float density) {
        this.backgroundName = null;
        this.basePath = null;
        this.assetsBased = false;
        this.fadeEnabled = false;
        this.density = density;
        this.duration = 750;
        this.alphaRangeEnabled = true;
        this.alphaStart = 255.0f;
        this.alphaEnd = 0.0f;
        this.multiColor = false;
        this.color = -1;
        this.widthRangeEnabled = true;
        this.startWidth = 6.0f;
        // Scaled to pixels plus 0.5, so at density 2.0 this gives 12.5.
        this.startWidth = (this.startWidth * density) + 0.5f;
        this.endWidth = 0.0f;
        this.dynamicSizeEnabled = false;
        this.fixedSize = 0.0f;
        this.decorationEnabled = false;
        this.backgroundEnabled = false;
        this.drawer = SetupWizard.Drawer.ROUND_LINE;
        this.sampler = SetupWizard.Sampler.SMOOTH_TOUCH_DOTS;
        this.fadeEnabled = true;
        this.fadeDuration = 1000;
    }

    // Reads a line-based "key: value" description; header lines between sections are skipped.
    public TrailConfig(InputStream resource, float density) {
        // Any failure, such as a missing line (readLine returning null), a line without a value or
        // a malformed number, is caught below. Fields parsed up to that point keep their values
        // and the rest keep the defaults.
        this(density);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(resource))) {
            // Two header lines precede the duration.
            r.readLine();
            r.readLine();
            this.duration = parseRadix(readValue(r), 10);
            r.readLine();
            this.alphaRangeEnabled = parseBool(readValue(r));
            if (this.alphaRangeEnabled) {
                this.alphaStart = parseFloatValue(readValue(r));
                this.alphaEnd = parseFloatValue(readValue(r));
            } else {
                this.alphaValue = parseFloatValue(readValue(r));
            }
            r.readLine();
            this.multiColor = parseBool(readValue(r));
            if (this.multiColor) {
                int count = parseRadix(readValue(r), 10);
                this.colorPositions = new float[count];
                this.colors = new int[count];
                for (int i = 0; i < count; i++) {
                    this.colorPositions[i] = parseFloatValue(readValue(r));
                }
                for (int i = 0; i < count; i++) {
                    // Colors are hex without a prefix; full-alpha ARGB such as FFFF0000 is read
                    // through a long.
                    this.colors[i] = parseRadix(readValue(r), 16);
                }
            } else {
                this.color = parseRadix(readValue(r), 16);
            }
            r.readLine();
            this.widthRangeEnabled = parseBool(readValue(r));
            if (this.widthRangeEnabled) {
                // A negative width clamps to 0: -3 at density 1.0 gives -2.5 and then 0.
                this.startWidth = Math.max((parseFloatValue(readValue(r)) * density) + 0.5f, 0.0f);
                this.endWidth = Math.max((parseFloatValue(readValue(r)) * density) + 0.5f, 0.0f);
            } else {
                this.width = Math.max((parseFloatValue(readValue(r)) * density) + 0.5f, 0.0f);
            }
            r.readLine();
            this.dynamicSizeEnabled = parseBool(readValue(r));
            if (this.dynamicSizeEnabled) {
                this.minSize = parseFloatValue(readValue(r));
                this.maxSize = parseFloatValue(readValue(r));
            } else {
                this.fixedSize = parseFloatValue(readValue(r));
            }
            r.readLine();
            // An unrecognised sampler name leaves the default, and only the equal-distance choice
            // reads a spacing line after it.
            String value = readValue(r).toUpperCase();
            if (value.equals("TOUCH_DOT")) {
                this.sampler = SetupWizard.Sampler.TOUCH_DOTS;
            } else if (value.equals("EQUAL_DISTANCE")) {
                this.sampler = SetupWizard.Sampler.EQUAL_DISTANCE;
                this.sampleDistance = Math.max((parseFloatValue(readValue(r)) * density) + 0.5f, 0.0f);
            } else if (value.equals("SMOOTH_TOUCH_DOT")) {
                this.sampler = SetupWizard.Sampler.SMOOTH_TOUCH_DOTS;
            }
            r.readLine();
            // An unknown painter name keeps the default, and only BITMAP reads an image name from
            // the next line.
            String drawerName = readValue(r).toUpperCase();
            if (drawerName.equals("RECT")) {
                this.drawer = SetupWizard.Drawer.SIMPLE_RECT;
            } else if (drawerName.equals("CIRCLE")) {
                this.drawer = SetupWizard.Drawer.SIMPLE_CIRCLE;
            } else if (drawerName.equals("ROUND_LINE")) {
                this.drawer = SetupWizard.Drawer.ROUND_LINE;
            } else if (drawerName.equals("BITMAP")) {
                this.drawer = SetupWizard.Drawer.BITMAP;
                this.bitmapName = readValue(r);
            }
            r.readLine();
            this.decorationEnabled = parseBool(readValue(r));
            // When this is off, no cap lines are read, so the next header must follow directly.
            if (this.decorationEnabled) {
                this.startCapName = readValue(r);
                this.startCapSize = Math.max((parseFloatValue(readValue(r)) * density) + 0.5f, 0.0f);
                this.endCapName = readValue(r);
                this.endCapSize = Math.max((parseFloatValue(readValue(r)) * density) + 0.5f, 0.0f);
            }
            r.readLine();
            this.backgroundEnabled = parseBool(readValue(r));
            if (this.backgroundEnabled) {
                this.backgroundName = readValue(r);
            }
            r.readLine();
            // fadeEnabled is not read from the text, so it keeps the constructor's true.
            this.fadeDuration = parseRadix(readValue(r), 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readValue(BufferedReader r) throws IOException {
        return extractValue(r.readLine());
    }

    /**
     * Takes everything after the first colon, trimmed, so "duration: 750" gives "750". A line with
     * no colon yields the whole trimmed line, since indexOf returns -1.
     */
    private String extractValue(String source) {
        int i = source.indexOf(":") + 1;
        return source.substring(i).trim();
    }

    /**
     * The cast keeps the low 32 bits, so FFFF0000 becomes a negative int with its alpha bits
     * intact.
     */
    private int parseRadix(String number, int radix) {
        return (int) Long.parseLong(number, radix);
    }

    /**
     * Anything other than a case-insensitive "true" is false, so a misspelt flag turns its group
     * off.
     */
    private boolean parseBool(String val) {
        return Boolean.parseBoolean(val);
    }

    private float parseFloatValue(String value) {
        return Float.parseFloat(value);
    }

    /**
     * Called through SetupWizard.setBasePath; the path is used only when images are loaded.
     */
    void setBasePath(String basePath, boolean assetsBased) {
        this.basePath = basePath;
        this.assetsBased = assetsBased;
    }
}
