/*
 * Wraps one plain expression to be simplified. The decode flag selects how the stored text is
 * used. When it is set, getRawExprs shows the text unchanged and getExpression formats it through
 * MathEvaluator. When it is clear, getRawExprs converts the text with toTeX and getExpression uses
 * it as stored.
 */
package com.cyvotor.calculator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvotor.calculator.format.MathEvaluator;

import java.util.ArrayList;

/**
 * 普通表达式 要求化简
 */
public class ExpressExprItem implements ExprItem {
    protected String expression;
    protected boolean decode;

    public ExpressExprItem(String expression, boolean decode) {
        this.expression = expression;
        this.decode = decode;
    }

    @Override
    public ArrayList<String> getRawExprs() {
        ArrayList<String> expressList = new ArrayList<>();
        if (expression != null) {
            expressList.add(decode ? expression : MathEvaluator.toTeX(expression));
        }
        return expressList;
    }

    @Override
    public String getExpression() {
        String exp = decode ? MathEvaluator.getInstance().formatExpression(expression) : expression;
        // Braces become parentheses, and a trailing = removes every =, so 2+3= gives 2+3.
        exp = exp.replaceAll("\\{", "(");
        exp = exp.replaceAll("\\}", ")");
        if (exp.endsWith("=")) {
            exp = exp.replaceAll("=", "");
        }
        return exp;
    }

    @Override
    public ArrayList<String> getEquations() {
        // A one-element list holding the stored text, which may be null.
        ArrayList<String> equations = new ArrayList<>();
        equations.add(expression);
        return equations;
    }

    /**
     * Parcel支持
     */
    protected ExpressExprItem(Parcel in) {
        expression = in.readString();
        decode = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expression);
        dest.writeByte((byte) (decode ? 1 : 0));
    }

    public static final Parcelable.Creator<ExpressExprItem> CREATOR = new Parcelable.Creator<ExpressExprItem>() {
        @Override
        public ExpressExprItem createFromParcel(Parcel in) {
            return new ExpressExprItem(in);
        }

        @Override
        public ExpressExprItem[] newArray(int size) {
            return new ExpressExprItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
