/*
 * Builds a new list of scripts, each evaluated once by MathEvaluator's constructor.
 */
package com.cyvotor.calculator.format;

import java.util.ArrayList;

public class StartupScripts {
    public static ArrayList<String> getStartupScripts(){
        ArrayList<String> scripts = new ArrayList<String>();
        scripts.add("");
        return scripts;
    }
}
