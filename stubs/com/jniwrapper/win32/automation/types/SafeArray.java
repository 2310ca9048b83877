// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.win32.com.ComException;

/** Values over the bounds of each dimension, held in one flat array. */
public class SafeArray {
    private final int[] bounds;
    private final Object[] elements;

    public SafeArray(SafeArrayBound[] dimensions, Class<?> elementType) {
        bounds = new int[dimensions.length];
        int size = 1;
        for (int d = 0; d < bounds.length; d++) size *= bounds[d] = dimensions[d].getCount();
        elements = new Object[size];
    }

    public int getLength() { return elements.length; }

    public Object get(int... indices) { return elements[offset(indices)]; }

    public void set(int[] indices, Object value) { elements[offset(indices)] = value; }

    private int offset(int[] indices) {
        int offset = 0;
        for (int d = 0; d < bounds.length; d++) {
            if (indices[d] < 0 || indices[d] >= bounds[d]) throw new ComException("SafeArray index out of bounds");
            offset = offset * bounds[d] + indices[d];
        }
        return offset;
    }
}
