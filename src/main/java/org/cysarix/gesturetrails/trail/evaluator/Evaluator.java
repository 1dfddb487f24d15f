/*
 * Common contract: turn a progress value f into a value whose type each implementation chooses.
 */
package org.cysarix.gesturetrails.trail.evaluator;

public interface Evaluator {

	public Object evaluate(float f);
}
