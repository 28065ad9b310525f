/*
 * Draws the spanned characters at scale times the surrounding paint's size, measuring them with
 * the same scaled copy so the width layout reserves matches what is drawn.
 */
package com.cyvotor.calculator.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class ScaledSpan extends ReplacementSpan {
    private float scale;

    public ScaledSpan(float scale) {
        super();
        this.scale = scale;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence charText = text.subSequence(start, end);
        TextPaint textPaint = createScaledPaint(paint);
        // Font metrics are not changed here, so line height comes from the rest of the line.
        return (int) textPaint.measureText(charText.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence charText = text.subSequence(start, end);
        TextPaint textpaint = createScaledPaint(paint);
        Paint.FontMetricsInt fm = textpaint.getFontMetricsInt();
        // The baseline becomes top + bottom - y - ascent - descent; e.g. top 0, bottom 100, y 80,
        // ascent -28, descent 7 gives 41.
        int transY = y - (fm.descent + y + y + fm.ascent - bottom - top);
        canvas.drawText(charText.toString(), x, transY, textpaint);
    }

    private TextPaint createScaledPaint(Paint paint) {
        // Working on a copy leaves the caller's paint size untouched.
        TextPaint textPaint = new TextPaint(paint);
        float scaledSize = paint.getTextSize() * scale;
        textPaint.setTextSize(scaledSize);
        return textPaint;
    }
}
