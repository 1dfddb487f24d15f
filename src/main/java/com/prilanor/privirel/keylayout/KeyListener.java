/*
 * Callback for key events: committed text, or a key's code and label with its position.
 */
package com.prilanor.privirel.keylayout;

import com.prilanor.privirel.model.Point;

public interface KeyListener {
    void onTextInput(String text);
    void onKeyInput(String keyCode,String label,Point position);
}
