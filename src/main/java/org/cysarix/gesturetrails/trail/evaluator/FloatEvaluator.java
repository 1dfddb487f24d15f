/*
 * Linearly interpolates between two floats and returns the result boxed; start 10, end 20 and f
 * 0.25 give 12.5.
 */
package org.cysarix.gesturetrails.trail.evaluator;

public class FloatEvaluator implements Evaluator {

	float startValue, endValue;
	public FloatEvaluator(float start, float end) {		
		startValue = start;
		endValue = end;
	}
	
	public Object evaluate(float f) {
		return startValue + ((endValue-startValue) * f);
	}
	
}
