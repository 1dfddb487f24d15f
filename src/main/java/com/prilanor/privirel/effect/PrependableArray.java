/*
 * Unordered libGDX Array that never grows: addFirst shifts items right and writes index 0, and
 * once size reaches capacity the last item falls off.
 */
package com.prilanor.privirel.effect;

import com.badlogic.gdx.utils.Array;
import com.prilanor.privirel.FkLog;

public class PrependableArray<T> extends Array<T> {
    public PrependableArray(int capacity, Class<T> type) {
        super(false, capacity, type);
    }

    public void addFirst(T value) {
        T[] items = this.items;
        size = Math.min(size + 1, items.length);
        try {
            System.arraycopy(items, 0, items, 1, size - 1);
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
        items[0] = value;
    }
}
