/*
 * Bundles up to four evaluators in fixed slots 0 to 3 and evaluates them together, returning an
 * Object[4] whose unset slots stay null.
 */
package org.cysarix.gesturetrails.trail.evaluator;

public class CompositeEvaluator implements Evaluator {

	private Evaluator evaluators[];
	private boolean evaluatorSet[];
	public CompositeEvaluator() {
		evaluators = new Evaluator[4];
		evaluatorSet = new boolean[] {false, false, false, false};
	}
	
	public void setEvaluator(Evaluator evaluator, int slot) {
		evaluators[slot] = evaluator;
		evaluatorSet[slot] = true;
	}
	
	/**
	 * True once setEvaluator has touched the slot, even if it stored null.
	 */
	public boolean isSet(int slot) {
		return evaluatorSet[slot];
	}

	public Object evaluate(float f) {
		Object result[] = new Object[4];
		for(int i = 0; i < evaluators.length; i++) {
			if(evaluators[i] != null) {
				result[i] = evaluators[i].evaluate(f);
			}
		}
		
		return result;
	}
}
