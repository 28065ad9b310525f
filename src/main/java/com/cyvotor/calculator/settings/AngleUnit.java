/*
 * The angle units a calculation can use: radians or degrees.
 */
package com.cyvotor.calculator.settings;

public enum AngleUnit {

    RADIAN, DEGREE


}
