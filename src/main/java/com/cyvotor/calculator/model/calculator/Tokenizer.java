/*
 * tokenize scans the text left to right and splits it into tokens: known symbols, numbers,
 * capitalized names and single characters. toSymja then maps each token on its own. For example,
 * "sin(30°)" becomes "sin(", "30", "°", ")", which maps to "Sin(", "30", "*Degree", ")". Likewise
 * "50%" becomes "50" then "/100".
 */
package com.cyvotor.calculator.model.calculator;

import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.format.NumberSeparators;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the calculator's display text into tokens and gives each token its Symja form.
 */
public class Tokenizer {
    /**
     * Display symbols with their Symja form, longest first where one begins another. "ans" has no
     * fixed form: it becomes the stored answer.
     */
    private static final String[][] SYMBOLS = {
            {"³√(", "CubeRoot("}, {"√(", "Sqrt("}, {"log10(", "Log10("}, {"log2(", "Log2("}, {"ln(", "Log("},
            {"asin(", "ArcSin("}, {"acos(", "ArcCos("}, {"atan(", "ArcTan("},
            {"sin(", "Sin("}, {"cos(", "Cos("}, {"tan(", "Tan("}, {"exp(", "Exp("}, {"abs(", "Abs("},
            {"ans", null}, {"π", "Pi"}, {"e", "E"}, {"×", "*"}, {"÷", "/"}, {"−", "-"}, {"°", "*Degree"}, {"%", "/100"},
    };

    public List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            // Symbols are tried first at each position. No symbol starts with an uppercase letter,
            // so capitalized names always reach their own branch below.
            String symbol = symbolAt(text, i);
            if (symbol != null) {
                tokens.add(symbol);
                i += symbol.length();
            } else if (isDigit(text.charAt(i))) {
                int start = i;
                // A number is digits and its decimal point: a ',' between list items stays a token.
                while (i < text.length() && isDigit(text.charAt(i))) {
                    i++;
                }
                tokens.add(text.substring(start, i));
            } else if (Character.isUpperCase(text.charAt(i))) {
                // A Symja name such as Solve or Simplify stays one token.
                int start = i;
                while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
                    i++;
                }
                tokens.add(text.substring(start, i));
            } else {
                // Any other character, such as '+', '(' or an unlisted lowercase letter, becomes
                // its own one-character token.
                tokens.add(String.valueOf(text.charAt(i)));
                i++;
            }
        }
        return tokens;
    }

    /**
     * The Symja form of one token: symbols are mapped, numbers take '.' as the decimal point, "ans"
     * becomes the stored answer.
     */
    public String toSymja(String token) {
        // The token must be non-empty. Tokens from tokenize always are.
        if (isDigit(token.charAt(0))) {
            return token.replace(NumberSeparators.decimalSeparator, '.');
        }
        // "ans" is checked before the table because its entry has no fixed form.
        if (token.equals("ans")) {
            return MathEvaluator.getInstance().getAnswerInParens();
        }
        for (String[] symbol : SYMBOLS) {
            if (symbol[0].equals(token)) {
                return symbol[1];
            }
        }
        // Tokens not in the table, such as names, operators and brackets, pass through unchanged.
        return token;
    }

    private static String symbolAt(String text, int index) {
        for (String[] symbol : SYMBOLS) {
            // The first match in table order wins. So "³√(" is found before "√(", "asin(" before
            // "sin(", and "exp(" before "e".
            if (text.startsWith(symbol[0], index)) {
                return symbol[0];
            }
        }
        return null;
    }

    private static boolean isDigit(char c) {
        return Character.isDigit(c) || c == NumberSeparators.decimalSeparator;
    }
}
