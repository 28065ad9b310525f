/*
 * One folding step: combines an item with the current accumulator into the next value.
 */
package com.cyvotor.framework.utils.function;

public interface Reducer<T, A, R> {
    R reduce(T item, A accumulator);
}
