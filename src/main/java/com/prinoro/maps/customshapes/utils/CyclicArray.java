/*
 * An ArrayList whose index helpers wrap positions around its ends.
 */
package com.prinoro.maps.customshapes.utils;

import java.util.ArrayList;

public class CyclicArray<T> extends ArrayList<T> {
    /**
     * With size 5, index 7 maps to 2 and index -1 maps to 4.
     */
    public int getCyclicIndex(int index) {
        int newIndex = index;

        if (newIndex < 0) {
            newIndex = size() + index;
        } else {
            newIndex = index % size();
        }
        return newIndex;
    }

    public T getCyclicItem(int index) {
        return get(getCyclicIndex(index));
    }
}
