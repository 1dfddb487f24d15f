package com.prilanor.privirel.model;

/**
 * What a pointer started on, or that it is showing a long-press popup.
 */
public enum KeyboardTouchState {
    StateBeginOnNormal,
    StateBeginOnDelete,
    StateBeginOnSpace,
    StateBeginOnOneTwoThree,
    /**
     * The only value that does not name where a pointer started.
     */
    StateShowingLongPress
}
