package com.cyvotor.calculator.format;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.cyvotor.calculator.settings.CalSettings;
import com.cyvotor.calculator.settings.OutputFormat;
import com.cyvotor.calculator.model.ExprItem;
import com.cyvotor.calculator.model.calculator.Tokenizer;
import com.cyvotor.calculator.ui.widget.ScaledSpan;
import com.cyvotor.calculator.util.ExprUtils;
import com.cyvotor.calculator.work.AppPrefs;

import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.eval.TeXUtilities;
import org.matheclipse.core.expression.F;
import org.matheclipse.core.form.tex.TeXParser;
import org.matheclipse.core.interfaces.IExpr;

/**
 * Singleton wrapper over Symja's {@link ExprEvaluator}.
 *
 * <p>Owns the evaluation engine and the formatting helpers.
 */
public class MathEvaluator {

    // ------------------------------------------------------------------ //
    // Singleton
    // ------------------------------------------------------------------ //

    private static volatile MathEvaluator instance;

    public static MathEvaluator getInstance() {
        if (instance == null) {
            synchronized (MathEvaluator.class) {
                if (instance == null) {
                    instance = new MathEvaluator();
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ //
    // Core engine
    // ------------------------------------------------------------------ //

    private final ExprEvaluator evaluator;
    private final TeXUtilities  texUtilities;
    private final Tokenizer     tokenizer;

    // Whether evaluated results should be converted to a numeric value
    private boolean numericMode = true;

    // Default mode used when none is passed in
    private final CalSettings defaultMode = new CalSettings();

    // Maximum fraction digits in numeric output
    private final int fractionDigits = 12;

    private MathEvaluator() {
        evaluator   = new ExprEvaluator();
        texUtilities = new TeXUtilities(evaluator.getEvalEngine(), true);
        tokenizer   = new Tokenizer();

        // Build DecimalFormat once, reuse on every call
        StringBuilder format = new StringBuilder("0.0");   // leading zero + one trailing-zero placeholder
        for (int i = 1; i < fractionDigits; i++) {
            format.append("#");
        }
        decimalFormat = new DecimalFormat(format.toString(), new DecimalFormatSymbols(Locale.US));

        // Load startup scripts
        for (String script : StartupScripts.getStartupScripts()) {
            evaluator.eval(script);
        }

        // TeX parser (used for formatting)
        texParser = new TeXParser();
    }

    public void warmUp() {
        texParser.parse("1");
        // Trivial evaluation to initialize the engine ahead of the first real one.
        evaluator.eval("1+1");
    }

    // ------------------------------------------------------------------ //
    // Evaluation
    // ------------------------------------------------------------------ //

    /**
     * The single private evaluation engine — used by all public entry points.
     *
     * @param input raw user input
     * @param mode  format settings
     * @return the evaluated expression
     */
    private IExpr evaluateInMode(String input, CalSettings mode) {
        String normalized = ExprUtils.normalize(input, tokenizer);
        IExpr  answer;

        if (mode.getFormat() == OutputFormat.DECIMAL) {
            answer = evaluator.eval("" + normalized + ")");
        } else {
            answer = evaluator.eval(normalized);
        }

        return this.numericMode ? toNumeric(answer) : answer;
    }

    public IExpr evaluate(String input) {
        return evaluate(input, defaultMode);
    }

    /**
     * Evaluates a raw user expression and returns the result.
     *
     * @param input raw input
     * @param mode  format settings
     * @return the evaluated result
     */
    public IExpr evaluate(String input, CalSettings mode) {
        return evaluateInMode(input, mode);
    }

    // ------------------------------------------------------------------ //
    // Numeric conversion
    // ------------------------------------------------------------------ //

    // Reused DecimalFormat, built once in the constructor.
    private DecimalFormat decimalFormat;

    /**
     * Converts an expression to a double, formatted to the specified decimal places.
     * Returns {@code expr} unchanged if conversion is not possible.
     */
    private IExpr toNumeric(IExpr expr) {
        IExpr result = null;
        try {
            if (!expr.toString().contains("")) {
                double value   = expr.evalDouble();
                String formatted = decimalFormat.format(value);
                result = F.num(formatted);
            }
        } catch (Exception e) { /* fall through below */ }
        return result != null ? result : expr;
    }

    private IExpr parseToExpr(String raw) {
        IExpr result = null;
        try {
            if (!raw.contains("")) {
                double value   = Double.valueOf(raw);
                String formatted = decimalFormat.format(value);
                result = F.num(formatted);
            }
        } catch (Exception e) { /* fall through below */ }
        if (result == null) result = F.fromString(raw);
        return result;
    }

    // ------------------------------------------------------------------ //
    // State / convenience
    // ------------------------------------------------------------------ //

    /** Stores {@code expr} as a variable of the engine; failures are ignored. */
    public void defineVariable(IExpr expr) {
        try {
            evaluator.defineVariable("", expr);
        } catch (Exception e) { }
    }

    public CalSettings getDefaultMode() {
        return defaultMode;
    }

    /**
     * Returns the stored variable wrapped in parentheses if it is a number,
     * otherwise an empty string.
     */
    public String getAnswerInParens() {
        try {
            IExpr result = evaluator.getVariable("");
            if (result.isNumber()) {
                return "(" + result.toString() + ")";
            }
        } catch (Exception e) { }
        return "";
    }

    /**
     * Like {@link #evaluate(String, CalSettings)} but returns {@code null}
     * when the result still contains "solve" or is an empty list.
     */
    public IExpr evaluateChecked(String input, CalSettings mode) {
        if (mode.getFormat() == OutputFormat.DECIMAL) {
            input = "" + input + "";
        }
        IExpr result = evaluate(input, mode);

        if (result.toString().toLowerCase().contains("solve")) return null;
        if (result.toString().equalsIgnoreCase("{}")) return null;

        return result;
    }

    /**
     * Rebuilds a result containing rules as a {@code "{{var->value,...}}"}
     * string expression, with each value reformatted. Returns the input
     * unchanged when it is null, contains no "->" or contains "/".
     *
     * @param expr the raw result
     * @return the input unchanged if no conversion is needed, or a new rule-list
     * expression
     */
    public IExpr toRuleList(IExpr expr) {
        if (expr == null || !expr.toString().contains("->") || expr.toString().contains("/")) return expr;

        List<String> results = new ArrayList<String>();
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(expr.toString());
        while (matcher.find()) {
            results.add(matcher.group());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{{");
        for (String str : results) {
            String[] split = str.split("->");
            // @formatter:off
	    if (split.length > 1) {
		builder.append(split[0]);
		builder.append("->");
		builder.append(cleanInput(parseToExpr(split[1]).toString()));
		builder.append(",");
	    }
	    // @formatter:on
        }
        //remove last comma
        if (builder.length() > 2) {
            builder.deleteCharAt(builder.length() - 1);
        }

        builder.append("}}");
        expr = F.stringx(builder.toString());
        return expr;
    }

    public Map<ExprItem, IExpr> evaluateAll(List<ExprItem> items) {
        return evaluateAll(items, defaultMode);
    }

    /**
     * Evaluates a list of items and returns a map of successful results.
     * Expressions starting with "Solve" go through {@link #evaluateChecked};
     * null results are skipped.
     */
    public Map<ExprItem, IExpr> evaluateAll(List<ExprItem> items, CalSettings mode) {
        Map<ExprItem, IExpr> map = new LinkedHashMap<ExprItem, IExpr>();
        for (ExprItem item : items) {
            String  expression = item.getExpression();
            IExpr   result;

            if (item.getExpression().startsWith("Solve")) {
                result = evaluateChecked(expression, mode);
            } else {
                result = evaluate(expression, mode);
            }

            if (result != null) {
                map.put(item, result);
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ //
    // Formatting / display
    // ------------------------------------------------------------------ //

    /**
     * Formats a result string for display, prefixed with "="; a second part,
     * if present, is shown at half size.
     */
    public CharSequence formatResult(String result) {
        result = result.toLowerCase().replaceAll("\\*", "");
        String part2 = null;
        if (result.contains("")) {
            String[] split = result.split("");
            result = split[0];
            part2  = split[1];
        }
        if (result.contains(".")) {
            String[] decimalStripLogic = result.split("\\.");
            if (decimalStripLogic.length > 1 && "0".equals(decimalStripLogic[1])) {
                result = decimalStripLogic[0];
            }
        }
        if (AppPrefs.isThousandSeparatorEnabled()) {
            result = addGrouping(result);
        }
        if (TextUtils.isEmpty(part2)) {
            return "=" + result;
        }
        SpannableString spannable = new SpannableString("=" + result + "" + part2);
        spannable.setSpan(
                new ScaledSpan(.5f),
                spannable.length() - part2.length(),
                spannable.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    /**
     * Strips a leading "=" and a ".0" fraction from a result string.
     */
    public String cleanInput(String result) {
        if (TextUtils.isEmpty(result)) return "";
        if (result.startsWith("=")) result = result.substring(1);
        if (result.contains(".")) {
            String[] decimalStripLogic = result.split("\\.");
            if (decimalStripLogic.length > 1 && "0".equals(decimalStripLogic[1])) {
                result = decimalStripLogic[0];
            }
        }
        return result;
    }

    /**
     * Like {@link #formatResult(String)} but without the leading "=".
     */
    public CharSequence formatForDisplay(String result) {
        CharSequence string = formatResult(result);
        if (TextUtils.isEmpty(string)) return "";
        return string.charAt(0) == '=' ? string.subSequence(1, string.length()) : string;
    }

    /**
     * Formats a plain result string into comma-grouped thousands.
     * Handles optional fractional part without requiring a full re-parse.
     */
    public String addGrouping(String result) {
        if (result == null) return null;
        String fractionPart = "";
        String originalResult = result;
        int decimalIndex = result.indexOf(".");
        if (decimalIndex > 0) {
            fractionPart   = result.substring(decimalIndex);
            originalResult = result.substring(0, decimalIndex);
        }
        StringBuilder builder = new StringBuilder();
        String groupingResult = groupDigits(originalResult);
        builder.append(groupingResult).append(fractionPart);
        return builder.toString();
    }

    private String groupDigits(String unformatted) {
        if (unformatted.indexOf(".") != -1) return unformatted;  // leave strings with a decimal point unchanged
        // keep a leading minus sign out of the digit groups
        String sign = "";
        if (unformatted.startsWith("-")) {
            sign = "-";
            unformatted = unformatted.substring(1);
        }
        int index = unformatted.length();
        ArrayList<String> groups = new ArrayList<String>();
        while (index > 3) {
            int startAt = index - 3;
            groups.add(unformatted.substring(startAt, index));
            index = startAt;
        }
        groups.add(unformatted.substring(0, index));

        StringBuilder builder = new StringBuilder();
        for (int r = groups.size() - 1; r >= 0; r--) {
            builder.append(groups.get(r));
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return sign + builder.toString();
    }

    // ------------------------------------------------------------------ //
    // TeX formatting
    // ------------------------------------------------------------------ //

    private TeXParser texParser;

    /**
     * Converts a TeX string into a Symja expression string using
     * {@link TeXParser}. Falls back to the sanitized or raw string on error.
     */
    public String formatExpression(String input) {
        String formatted;
        try {
            formatted = ExprUtils.sanitize(input);
        } catch (Exception e) {
            return input;  // sanitize can throw on bad input
        }
        String parsed;
        try {
            parsed = texParser.parse(formatted).toString();
            if ("$Aborted".equals(parsed)) {
                return formatted;   // fall back to the sanitized string
            }
        } catch (Exception e) {
            return formatted;
        }
        return parsed;
    }

    /** Converts a Symja expression string to a LaTeX string. */
    public static String toTeX(String plainText) {
        StringWriter stringWriter = new StringWriter();
        MathEvaluator.getInstance().texUtilities.toTeX(plainText, stringWriter, false);
        return stringWriter.toString();
    }
}
