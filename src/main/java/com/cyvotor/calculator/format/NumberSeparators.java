/*
 * Holds the decimal, grouping and space separator characters as public static fields and builds
 * regex character classes from them. The static initializer calls initSeparators when the class is
 * first used, so the patterns are set before any reader sees them. Calling initSeparators again
 * resets every field to the same values.
 */
package com.cyvotor.calculator.format;

import java.util.regex.Pattern;

public class NumberSeparators {

    // Sets the separator characters and builds the separator patterns.
    public static void initSeparators() {
        NumberSeparators.decimalSeparator = '.';
        NumberSeparators.spaceOne = ' ';
        NumberSeparators.spaceTwo = ' ';
        NumberSeparators.spaceThree = ' ';
        NumberSeparators.spaceFour = ' ';
        NumberSeparators.groupingSeparator = ',';

        // @formatter:off
	String separators = "" + Pattern.quote(String.valueOf(NumberSeparators.decimalSeparator)) +
			Pattern.quote(String.valueOf(NumberSeparators.spaceOne)) + 
			Pattern.quote(String.valueOf(NumberSeparators.spaceTwo)) +
			Pattern.quote(String.valueOf(NumberSeparators.spaceFour)) +
			Pattern.quote(String.valueOf(NumberSeparators.spaceThree))
			;
	// Quoting keeps '.' a literal character instead of the any-character wildcard. The negated
	// class below matches every character not in this set.
	NumberSeparators.separatorPattern = "[" + separators + "]";
	NumberSeparators.nonSeparatorPattern = "[^" + separators + "]";
	// @formatter:on
    }

    public static char groupingSeparator;
    // Character class matching the decimal separator and the space characters.
    public static String separatorPattern;
    public static String nonSeparatorPattern;
    public static char decimalSeparator;
    public static char spaceOne;
    public static char spaceTwo;
    public static char spaceThree;
    public static char spaceFour;

    static {
        initSeparators();
    }

}
