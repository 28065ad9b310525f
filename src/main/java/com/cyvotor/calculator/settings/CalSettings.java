/*
 * Calculator options for input and result: number base, angle unit and output format, defaulting
 * to decimal, radian and decimal. The setters for base and angle unit return the object, so calls
 * can chain.
 */
package com.cyvotor.calculator.settings;

/**
 * 计算器设置类
 */
public class CalSettings implements Cloneable {
    private AngleUnit angleUnit = AngleUnit.RADIAN;
    private NumberBase base = NumberBase.DECIMAL;

    private AngleUnit resultAngleUnit = AngleUnit.RADIAN;
    private NumberBase resultBase = NumberBase.DECIMAL;
    private OutputFormat format = OutputFormat.DECIMAL;

    public CalSettings() {

    }

    /**
     * Copies the input and result bases and angle units from source through the setters.
     */
    public CalSettings(CalSettings source) {
        setBase(source.base);
        setResultBase(source.resultBase);

        setAngleUnit(source.angleUnit);
        setResultAngleUnit(source.resultAngleUnit);
    }

    public CalSettings setBase(NumberBase base) {
        this.base = base;
        // CalSettings.this is this object, so calls chain, as in setBase(...).setAngleUnit(...).
        return CalSettings.this;
    }

    public CalSettings setResultBase(NumberBase base) {
        resultBase = base;
        return CalSettings.this;
    }

    public CalSettings setAngleUnit(AngleUnit angleUnit) {
        this.angleUnit = angleUnit;
        return CalSettings.this;
    }

    public CalSettings setResultAngleUnit(AngleUnit unit) {
        resultAngleUnit = unit;
        return CalSettings.this;
    }

    public OutputFormat getFormat() {
        return format;
    }

    public void setFormat(OutputFormat format) {
        this.format = format;
    }
}
