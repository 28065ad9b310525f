/*
 * Holds the outcome of a formula recognition request and turns its LaTeX into expression items.
 * toExprItems strips spaces, then either splits an array environment into brace groups or handles
 * the whole text as one piece. ExprUtils classifies each piece as an equation, an inequation or a
 * plain expression. All equations join one EquationExprItem, which is added after the other items,
 * while each inequation or expression gets its own item.
 */
package com.cyvotor.calculator.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvotor.calculator.util.ExprUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextDetectionResult implements Parcelable {
	public String error;
	public String latex;
	/**
	 * Set from latex_confidence in the reply; it is NaN when that field is missing.
	 */
	public double latexConfidence;
	public boolean success;  // 是否成功识别（成功调用api且解析出了latex）
	public int errorCode = -1;  // 错误码：0 无网络，1 服务器请求失败，2 未解析出latex


	public TextDetectionResult() {

	}

	/**
	 * Reads fields in writeToParcel's order; a change on one side must be matched on the other.
	 */
	protected TextDetectionResult(Parcel in) {
		error = in.readString();
		latex = in.readString();
		latexConfidence = in.readDouble();
		success = in.readByte() != 0;
		errorCode = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(error);
		dest.writeString(latex);
		dest.writeDouble(latexConfidence);
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeInt(errorCode);
	}

	@Override
	public String toString() {
		return "TextDetectionResult{" +
				"error='" + error + '\'' +
				", latex='" + latex + '\'' +
				", latex_confidence=" + latexConfidence +
				", isSuccess=" + success +
				'}';
	}

	public static final Creator<TextDetectionResult> CREATOR = new Creator<TextDetectionResult>() {
		@Override
		public TextDetectionResult createFromParcel(Parcel in) {
			return new TextDetectionResult(in);
		}

		@Override
		public TextDetectionResult[] newArray(int size) {
			return new TextDetectionResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public ArrayList<ExprItem> toExprItems() {
		ArrayList<ExprItem> exprItems = new ArrayList<>();
		EquationExprItem equationExprItem = new EquationExprItem();
		equationExprItem.setApproximate(false);
		// A null latex is replaced in the field itself, so later reads see the replacement too.
		if (latex == null) {
			latex = "";
		}
		String raw = latex.replaceAll(" ", "");
		if (raw.contains("{array}")) {
			// Each match runs from a { to the next }, and the braces are then cut off, so {x+y=2}
			// yields x+y=2.
			Pattern pattern = Pattern.compile("\\{([^}])*\\}");
			Matcher matcher = pattern.matcher(raw);
			while (matcher.find()) {
				String exprStr = matcher.group();
				exprStr = exprStr.substring(1, exprStr.length() - 1);
				// Checks run in the order equation, inequation, expression, so the first test that
				// holds decides the kind. Pieces that match none are dropped.
				if (ExprUtils.isEquation(exprStr)) {
					exprStr = ExprUtils.toExpression(exprStr);
					if (!TextUtils.isEmpty(exprStr)) {
						equationExprItem.addRawExpr(exprStr);
					}
				} else if (ExprUtils.isInequation(exprStr)) {
					exprStr = ExprUtils.toExpression(exprStr);
					if (!TextUtils.isEmpty(exprStr)) {
						exprItems.add(new InequationExprItem(exprStr, true));
					}
				} else if (ExprUtils.isExpression(exprStr)) {
					exprStr = ExprUtils.toExpression(exprStr);
					if (!TextUtils.isEmpty(exprStr)) {
						exprItems.add(new ExpressExprItem(exprStr, true));
					}
				}
			}
		} else if (ExprUtils.isEquation(raw)) {
			String expression = ExprUtils.toExpression(raw);
			if (!TextUtils.isEmpty(expression)) {
				equationExprItem.addRawExpr(expression);
			}
		} else if (ExprUtils.isInequation(raw)) {
			String expression = ExprUtils.toExpression(raw);
			if (!TextUtils.isEmpty(expression)) {
				exprItems.add(new InequationExprItem(expression, true));
			}
		} else if (ExprUtils.isExpression(raw)) {
			String expression = ExprUtils.toExpression(raw);
			if (!TextUtils.isEmpty(expression)) {
				exprItems.add(new ExpressExprItem(expression, true));
			}
		}
		// getExpression is empty only when no equation was added, so the equation item is appended
		// last, and only if it holds at least one equation.
		if (!TextUtils.isEmpty(equationExprItem.getExpression())) {
			exprItems.add(equationExprItem);
		}
		return exprItems;
	}
}
