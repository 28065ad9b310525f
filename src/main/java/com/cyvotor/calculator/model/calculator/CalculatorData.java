/*
 * A single mutable buffer that callers edit in place.
 */
package com.cyvotor.calculator.model.calculator;

/**
 * The converter's current output, as shown.
 */
public class CalculatorData {
    public StringBuilder output = new StringBuilder();
}
