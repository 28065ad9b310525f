/*
 * Single-method function type that maps an argument of type A to a result of type R.
 */
package com.cyvotor.framework.utils.function;

public interface Callback<A, R> {
    R apply(A a);
}
