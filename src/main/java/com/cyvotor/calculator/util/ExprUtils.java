/*
 * String helpers that work between display text, Symja input and recognised TeX. normalize walks
 * the tokenizer's tokens and joins their Symja forms, adding '*' between two operands. The TeX
 * helpers sort a line into equation, inequation or expression, and strip alignment and spacing
 * marks.
 */
package com.cyvotor.calculator.util;

import com.cyvotor.calculator.model.calculator.Tokenizer;

import java.util.List;

public class ExprUtils {
    /**
     * Display text to Symja syntax, with '*' put in where a multiplication is only implied, as in
     * 2π, 3(4) or (1)(2).
     */
    public static String normalize(String text, Tokenizer tokenizer) {
        StringBuilder builder = new StringBuilder();
        List<String> tokens = tokenizer.tokenize(text);
        String previous = null;
        for (String token : tokens) {
            String symja = tokenizer.toSymja(token);
            // Uses the previous Symja form, not its display text. If tokens map to themselves, "3"
            // then "(" gives "3*(", while "Solve" then "(" stays a call.
            if (previous != null && endsOperand(previous) && startsOperand(symja) && !isCall(previous, symja)) {
                builder.append('*');
            }
            builder.append(symja);
            previous = symja;
        }
        return builder.toString();
    }

    /**
     * A Symja name such as Solve before its opening parenthesis.
     */
    private static boolean isCall(String previous, String symja) {
        // Only a name of two or more characters that starts upper-case counts, so "x(" still
        // becomes "x*(".
        return symja.equals("(") && previous.length() > 1 && Character.isUpperCase(previous.charAt(0));
    }

    private static boolean endsOperand(String symja) {
        // An empty token maps to a space, which neither ends nor starts an operand.
        char last = symja.isEmpty() ? ' ' : symja.charAt(symja.length() - 1);
        return Character.isLetterOrDigit(last) || last == ')' || last == '!' || last == '.';
    }

    private static boolean startsOperand(String symja) {
        char first = symja.isEmpty() ? ' ' : symja.charAt(0);
        return Character.isLetterOrDigit(first) || first == '(';
    }

    public static int countChar(String text, char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each sign is tested as a plain substring anywhere in the line.
     */
    private static final String[] INEQUALITIES = {"<", ">", "\\le", "\\ge", "\\neq", "\\lt", "\\gt"};

    private static boolean hasInequality(String tex) {
        for (String sign : INEQUALITIES) {
            if (tex.contains(sign)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One recognised TeX line with a single "=" and no inequality sign.
     */
    public static boolean isEquation(String tex) {
        return countChar(tex, '=') == 1 && !hasInequality(tex);
    }

    public static boolean isInequation(String tex) {
        // True on any inequality sign, even when the line also has '='.
        return hasInequality(tex);
    }

    /**
     * Any other line with a number in it; layout words such as "array" or "l" are none.
     */
    public static boolean isExpression(String tex) {
        return !isEquation(tex) && !isInequation(tex) && tex.matches(".*[0-9].*");
    }

    /**
     * The line without TeX alignment marks, or "" when nothing is left.
     */
    public static String toExpression(String tex) {
        // Removes the column marks '&' and the two-backslash TeX row breaks; for example, x&=1\\
        // becomes x=1.
        return tex.replace("&", "").replace("\\\\", "").trim();
    }

    /**
     * Cleans recognised TeX for the TeX parser: sizing commands and spaces go, operators become
     * plain TeX ones.
     */
    public static String sanitize(String tex) {
        // \left( becomes (, and \cdot, \times and \div become *, * and /; all spaces are removed
        // after that.
        return tex.replace("\\left", "").replace("\\right", "")
                .replace("\\cdot", "*").replace("\\times", "*").replace("\\div", "/")
                .replace("\\,", "").replace("\\;", "").replace("\\!", "").replace(" ", "").trim();
    }
}
