/*
 * Common interface for parcelable expression kinds: source text, solver command string and
 * equation list.
 */
package com.cyvotor.calculator.model;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 表达式独立表达接口
 */
public interface ExprItem extends Parcelable {
    ArrayList<String> getRawExprs();    //源表达式
    String getExpression();             //待求解的表达式
    ArrayList<String> getEquations();   //所有方程
}
