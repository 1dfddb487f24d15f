/*
 * Smooths a trail of points. When there are more than three points, update first thins them by
 * dropping any point within 35 units of the last kept point. It then runs two passes of corner
 * cutting, and each pass replaces every segment with points at its quarter and three-quarter
 * marks. The instance buffer is reused across calls to hold each intermediate polyline, and
 * outPoints holds the final pass.
 */
package com.prilanor.privirel.effect;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class PointSmoother implements TrailUpdater {
    private Array<Vector2> buffer = new Array<Vector2>(Vector2.class);

    public PointSmoother() {
    }

    @Override
    public void update(Array<Vector2> inPoints, Array<Vector2> outPoints) {
        outPoints.clear();

        // Two or fewer points are copied unchanged, and outPoints must be a different array from
        // inPoints because it is cleared first.
        if (inPoints.size <= 2) {
            outPoints.addAll(inPoints);

            return;
        }

        Array<Vector2> points;

        if (inPoints.size > 3) {
            points = buffer;

            simplify(inPoints, 35 * 35, points);
        } else {
            points = inPoints;
        }

        int counter = 2;

        // Runs twice, and each pass turns n points into 2n, so 4 points become 8 and then 16.
        do {
            subdivide(points, outPoints);
            // Be careful of modification.
            buffer.clear();
            // Copying out is needed because subdivide clears outPoints before reading its input.
            buffer.addAll(outPoints);
            points = buffer;
        } while (--counter > 0);
    }

    public static void subdivide(Array<Vector2> inPoints, Array<Vector2> outPoints) {
        outPoints.clear();
        outPoints.ensureCapacity(inPoints.size * 2);
        outPoints.add(inPoints.get(0));

        for (int i = 0; i < inPoints.size - 1; ++i) {
            Vector2 p0 = inPoints.get(i);
            Vector2 p1 = inPoints.get(i + 1);
            // For p0=(0,0) and p1=(8,0) this gives q=(2,0) and r=(6,0), while the first and last
            // input points are kept as endpoints.
            Vector2 q = new Vector2(0.75f * p0.x + 0.25f * p1.x, 0.75f * p0.y + 0.25f
                    * p1.y);
            Vector2 r = new Vector2(0.25f * p0.x + 0.75f * p1.x, 0.25f * p0.y + 0.75f
                    * p1.y);
            outPoints.add(q);
            outPoints.add(r);
        }

        outPoints.add(inPoints.get(inPoints.size - 1));
    }

    public static void simplify(Array<Vector2> inPoints, float maxDistanceSquared,
                                Array<Vector2> outPoints) {
        int numPoints = inPoints.size;
        Vector2 last = new Vector2();
        Vector2 p1 = inPoints.get(0);
        outPoints.clear();
        outPoints.add(p1);

        for (int i = 1; i < numPoints; ++i) {
            last = inPoints.get(i);

            if (distanceSquared(last, p1) > maxDistanceSquared) {
                outPoints.add(last);
                p1 = last;
            }
        }

        // Adds the final input point when it was dropped, so the trail still ends where the input
        // ends.
        if (!p1.equals(last)) {
            outPoints.add(last);
        }
    }

    public static float distanceSquared(Vector2 p1, Vector2 p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;

        return dx * dx + dy * dy;
    }
}
