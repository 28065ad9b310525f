/*
 * Folds the list in order, passing each item and the running value to the reducer. An empty list
 * returns initial unchanged.
 */
package com.cyvotor.framework.utils.function;

import java.util.List;

public class ListReducer {
    public static <T, R> R reduce(List<T> list, R initial, Reducer<T, R, R> reducer) {
        R accumulator = initial;
        for (T item : list) {
            accumulator = reducer.reduce(item, accumulator);
        }
        return accumulator;
    }
}
