/*
 * Plain holder that pairs a conversion group's key and title with its list of units.
 */
package com.cyvotor.calculator.work.model;

import java.util.List;

/**
 * A conversion group (length, weight, ...) and its units.
 */
public class UnitGroup<T> {
    public String key;
    public String title;
    public List<T> units;
}
