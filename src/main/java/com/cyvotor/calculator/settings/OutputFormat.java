/*
 * Result display choices: decimal number or fraction.
 */
package com.cyvotor.calculator.settings;

/**
 *  计算结果输出格式
 */
public enum  OutputFormat {

    DECIMAL, FRACTION

}
