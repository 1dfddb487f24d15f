package com.prilanor.privirel.view;

import com.prilanor.privirel.input.Candidate;

/**
 * Callback invoked when a candidate has been selected.
 */
interface OnItemSelectedListener {
    /**
     * @param selectedCandidate the selected candidate
     */
    void onItemSelected(Candidate selectedCandidate);
}
