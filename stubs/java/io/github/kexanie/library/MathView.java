/*
 * Stand-in for the MathView library (io.github.kexanie.library.MathView), which no registry
 * serves: a WebView, as the library is, with the members the app calls. It is a renderer, so it
 * stays plain: it shows the TeX it is given as text, without typesetting it.
 */
package io.github.kexanie.library;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Keeps the last TeX string and loads it HTML-escaped inside a pre block, so formulas appear as
 * raw source instead of being typeset.
 */
public class MathView extends WebView {
    private String text = "";

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String tex) {
        text = tex;
        loadDataWithBaseURL(null, "<html><body><pre>" + Html.escapeHtml(tex) + "</pre></body></html>",
                "text/html", "utf-8", null);
    }

    public String getText() {
        return text;
    }

    /**
     * There is one engine here: the plain text.
     */
    public void setEngine(int engine) {
    }
}
