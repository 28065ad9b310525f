/*
 * Treats the stored text as an inequality and wraps it in a Simplify command. Decoding, source
 * text and parcel layout come from ExpressExprItem.
 */
package com.cyvotor.calculator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvotor.calculator.format.MathEvaluator;

/**
 * 不等式表达式类
 */
public class InequationExprItem extends ExpressExprItem {

    public InequationExprItem(String expression, boolean decode) {
        super(expression, decode);
    }

    /**
     * 不等式表达式化简命令 Simplify(xxx)
     */
    @Override
    public String getExpression() {
        // Unlike the parent, = signs are kept. With decode false, {x}<=1 gives Simplify((x)<=1).
        String exprStr = decode ? MathEvaluator.getInstance().formatExpression(expression) : expression;
        exprStr = exprStr.replaceAll("\\{", "(");
        exprStr = exprStr.replaceAll("\\}", ")");
        String expr = "Simplify(" + exprStr + ")";
        return expr;
    }


    protected InequationExprItem(Parcel in) {
        super(in);
    }

    /**
     * A Creator of its own lets a Parcel restore this subclass rather than a plain
     * ExpressExprItem.
     */
    public static final Parcelable.Creator<InequationExprItem> CREATOR = new Parcelable.Creator<InequationExprItem>() {
        @Override
        public InequationExprItem createFromParcel(Parcel in) {
            return new InequationExprItem(in);
        }

        @Override
        public InequationExprItem[] newArray(int size) {
            return new InequationExprItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same layout as the parent's, which the inherited Parcel constructor reads.
        dest.writeString(expression);
        dest.writeByte((byte) (decode ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
