/*
 * An immutable value: all three fields are set once in the constructor and are only read back
 * through getters.
 */
package com.cyvotor.calculator.model;

/**
 * One calculation of the history: the expression, its result and the time, which is also its id.
 */
public class CalHistoryEntry {
    private final String inputExpr;
    private final String result;
    private final long time;

    public CalHistoryEntry(String inputExpr, String result, long time) {
        this.inputExpr = inputExpr;
        this.result = result;
        this.time = time;
    }

    public String getInputExpr() {
        return inputExpr;
    }

    public String getResult() {
        return result;
    }

    public long getTime() {
        return time;
    }
}
