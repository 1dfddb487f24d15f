/*
 * Maps progress f to an ARGB color by picking the keyframe pair around f and blending each 8-bit
 * channel linearly. colors[i] is the color at fractions[i], so the arrays need matching lengths of
 * at least two and ascending fractions.
 */
package org.cysarix.gesturetrails.trail.evaluator;

public class ColorKeyframeEvaluator implements Evaluator {
	int[] colors;
	float[] fractions;
	public ColorKeyframeEvaluator(int[] colors, float[] fractions) {
		this.colors = colors;
		this.fractions = fractions;
	}
	
	
	
	public Object evaluate(float f) {
		int i = 0;
		// Stops at the last pair when no pair brackets f, so f outside the range falls to the
		// final pair.
		while(i < fractions.length-2 && !(f >= fractions[i] && f < fractions[i+1])) {
			i++;
		}
		
		// Example: fractions {0, 0.5, 1} with f = 0.75 stop at i = 1, giving local progress (0.75
		// - 0.5) / 0.5 = 0.5.
		return interpolateColor(colors[i], colors[i+1], (f-fractions[i]) / (fractions[i+1] - fractions[i]));
	}
	
	private int interpolateColor(int color1, int color2, float f) {
		int a1 = (color1 >>> 24) & 0xFF;
		int r1 = (color1 >>> 16) & 0xFF;
		int g1 = (color1 >>> 8) & 0xFF;
		int b1 = (color1) & 0xFF;

		int a2 = (color2 >>> 24) & 0xFF;
		int r2 = (color2 >>> 16) & 0xFF;
		int g2 = (color2 >>> 8) & 0xFF;
		int b2 = (color2) & 0xFF;
		
		// The (int) cast truncates toward zero, so alpha 0 to 255 at 0.5 gives 127.
		return 0
			| ((a1 + (int) ((a2 - a1) * f)) << 24)
			| ((r1 + (int) ((r2 - r1) * f)) << 16)	
			| ((g1 + (int) ((g2 - g1) * f)) << 8)	
			| ((b1 + (int) ((b2 - b1) * f)));
	}

}
