/*
 * Plain field holder; the rate is kept as a string and is not parsed here.
 */
package com.cyvotor.calculator.work.model;

/**
 * One currency of the server's exchange rates: units of it per one base unit.
 */
public class ExChangeRateModel {
    public String rate;
    public String abbr;
    public String name;
}
