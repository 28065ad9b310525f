/*
 * Collects one or more equations into a single solve command. addRawExpr keeps the text as given,
 * formats it through MathEvaluator and passes the result to addEquation. addEquation stores a
 * lowercased, de-duplicated copy and tallies its single-letter variables. getExpression then
 * builds a Solve call listing every equation in == form and the most used variables, at most one
 * variable per equation. The three lists and the flag travel through a Parcel in a fixed order.
 */
package com.cyvotor.calculator.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvotor.calculator.format.MathEvaluator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 方程表达式 要求求解
 */
public class EquationExprItem implements ExprItem {
    /**
     * One entry per distinct letter, with how often it has appeared over all added equations. The
     * list is reordered by count each time the variable list is built.
     */
    private ArrayList<VariableItem> variables = new ArrayList<>();
    private ArrayList<String> equations = new ArrayList<>();
    private ArrayList<String> rawExprs = new ArrayList<>();

    private boolean approximate;

    public EquationExprItem() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side alone misreads
     * the Parcel.
     */
    protected EquationExprItem(Parcel in) {
        variables = in.createTypedArrayList(VariableItem.CREATOR);
        equations = in.createStringArrayList();
        rawExprs = in.createStringArrayList();
        approximate = in.readByte() != 0;
    }

    public void setApproximate(boolean approximate) {
        this.approximate = approximate;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(variables);
        dest.writeStringList(equations);
        dest.writeStringList(rawExprs);
        dest.writeByte((byte) (approximate ? 1 : 0));
    }

    /**
     * Every single letter from a to z counts; names of two letters or more, such as sqrt or pi,
     * do not. "x+2*x=y" gives x:2 and y:1.
     */
    private void countVariables(String equation) {
        equation = equation.replaceAll("[a-z]{2,}", " ");
        for (int i = 0; i < equation.length(); i++) {
            char ch = equation.charAt(i);
            if (ch >= 'a' && ch <= 'z') {
                VariableItem item = new VariableItem(ch);
                int idx = variables.indexOf(item);
                if (idx == -1) {
                    variables.add(item);
                } else {
                    item = variables.get(idx);
                }
                item.count++;
            }
        }
    }


    public void addEquation(String equation) {
        equation = equation.toLowerCase();
        if (!equations.contains(equation)) {
            equations.add(equation);
        }
        // Counting runs even when the equation was already stored, so adding it twice doubles its
        // letters' counts.
        countVariables(equation);
    }

    public void addRawExpr(String expr) {
        String formatted = MathEvaluator.getInstance().formatExpression(expr);
        rawExprs.add(expr);
        addEquation(formatted);
    }

    /**
     * 获取源表达式
     */
    @Override
    public ArrayList<String> getRawExprs() {
        return copyRawExprs();
    }

    private ArrayList<String> copyRawExprs() {
        return new ArrayList<>(rawExprs);
    }

    /**
     * Trace for x+y=2 and x-y: the equations become x+y==2 and x-y==0, x and y both reach count 2,
     * and the result is Solve({x+y==2,x-y==0},{x,y}). Returns an empty string when no equation was
     * added.
     */
    public String buildSolveString(boolean approximate) {
        if (equations.isEmpty()) {
            return "";
        }
        StringBuilder expr = new StringBuilder();
        expr.append("Solve(");
        expr.append("{");
        for (int i = 0; i < equations.size(); ++i) {
            String equation = normalizeEquation(equations.get(i), false);
            if (TextUtils.isEmpty(equation)) {
                continue;
            }
            if (i != equations.size() - 1) {
                expr.append(equation).append(",");
            } else {
                expr.append(equation);
            }
        }
        expr.append("}");
        expr.append(",");
        expr.append("{");
        expr.append(buildVariableList());
        expr.append("}");
        expr.append(")");
        return expr.toString();
    }

    /**
     * 获取方程表达式
     */
    @Override
    public String getExpression() {
        return buildSolveString(approximate);
    }

    @Override
    public ArrayList<String> getEquations() {
        // Returns the stored list itself, unlike getRawExprs, so changes the caller makes reach
        // this item.
        return equations;
    }

    /**
     * Text with no = becomes an equation with zero, so x+1 gives x+1==0. A single =, as in x=1,
     * becomes x==1, and any === is reduced to ==. The isRawExpr branch only formats through
     * MathEvaluator.
     */
    private String normalizeEquation(String equation, boolean isRawExpr) {
        if (isRawExpr) {
            equation = MathEvaluator.getInstance().formatExpression(equation);
        } else {
            if (!equation.contains("=")) {
                equation = equation + "==0";
            }
            if (!equation.contains("==")) {
                equation = equation.replace("=", "==");
            }
            while (equation.contains("===")) {
                equation = equation.replace("===", "==");
            }
        }
        return equation;
    }

    /**
     * Sorts variables by falling count, with ties keeping their earlier order since
     * Collections.sort is stable. It then takes at most as many as there are equations, skips zero
     * counts and drops the trailing comma, so three letters with two equations give the top two.
     */
    private String buildVariableList() {
        StringBuilder varlist = new StringBuilder();
        Collections.sort(variables, EquationExprItem::compareByCount);
        for (int i = 0, count = 0; i < variables.size() && count < equations.size(); ++i, ++count) {
            VariableItem item = variables.get(i);
            if (item.count > 0) {
                varlist.append(item.symbol).append(",");
            }
        }
        if (!TextUtils.isEmpty(varlist)) {
            varlist.delete(varlist.length() - 1, varlist.length());
        }
        return varlist.toString();
    }

    /**
     * The reversed arguments give descending order by count.
     */
    private static int compareByCount(VariableItem o1, VariableItem o2) {
        return Integer.compare(o2.count, o1.count);
    }

    public static final Parcelable.Creator<EquationExprItem> CREATOR = new Parcelable.Creator<EquationExprItem>() {
        @Override
        public EquationExprItem createFromParcel(Parcel in) {
            return new EquationExprItem(in);
        }

        @Override
        public EquationExprItem[] newArray(int size) {
            return new EquationExprItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
