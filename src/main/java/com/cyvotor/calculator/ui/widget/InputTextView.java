/*
 * A text view that picks the largest text size between the minTextSize and maxTextSize attributes
 * at which its text fits inside the padding. Each onMeasure records the available width and
 * height, and each setText measures again with a private paint, stepping sizes up from the
 * minimum. It can also show an error message in a fixed color, with getIsError telling whether
 * that message is shown.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.util.ExprUtils;

public class InputTextView extends AppCompatTextView {
  private float maxTextSize;
  private float minTextSize;
  private float stepSize;

  private boolean isError = false;

  /**
   * Used only to measure candidate sizes, so the view's own paint is untouched during the search.
   */
  private final Paint paint = new TextPaint();

  /**
   * -1 until the first measure; until then measureFittingSize keeps the current size.
   */
  private int availableWidth = -1;
  private int availableHeight = -1;

  public InputTextView(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public InputTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public boolean getIsError() {
    return isError;
  }

  public void showError() {
    isError = true;
    setText(R.string.txt_error);
    setTextColor(ContextCompat.getColor(getContext(), R.color.color_FD6725));
  }

  public void setTextWithColor(CharSequence messageText, int colorId) {
    isError = false;

    setText(messageText);
    setTextColor(colorId);
  }
  private void initAttributes(Context context, AttributeSet attrs) {
    // Without attributes all sizes stay 0, so measureFittingSize keeps the current text size.
    if (attrs == null)
      return;

    final TypedArray typedArray = context.obtainStyledAttributes(
        attrs, R.styleable.InputTextView, 0, 0);

    maxTextSize = typedArray.getDimension(R.styleable.InputTextView_maxTextSize, getTextSize());
    minTextSize = typedArray.getDimension(R.styleable.InputTextView_minTextSize, getTextSize());
    // The default step splits the range in three. Example: with max 48 px and min 24 px the step
    // is 8, so 32, 40 and 48 are tried.
    stepSize = typedArray.getDimension(R.styleable.InputTextView_stepSize, (maxTextSize - minTextSize) / 3.0f);

    typedArray.recycle();

    setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

    // Reserves one line at full size plus a fifth, e.g. 57 px plus padding for a maximum of 48 px.
    setMinimumHeight(((int) (maxTextSize * 1.2)) + getPaddingBottom() + getPaddingTop());
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    super.setText(text, type);
    fitTextSize();
  }

  protected void fitTextSize() {
    float startingTextSize = getTextSize();
    float newTextSize = measureFittingSize(getText().toString());

    // Skips setTextSize when the size is already right.
    if (startingTextSize != newTextSize)
      setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
  }

  @Override
  public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);
  }

  /**
   * Finds the largest text size that the given text will fit within the bounds of this view.
   */
  public float measureFittingSize(String text) {
    if (availableWidth < 0 || maxTextSize <= minTextSize)
      return getTextSize();

    int superscriptCount = ExprUtils.countChar(text, '^');
    // Starts at the minimum, which is returned even if the text does not fit there.
    float newTextSize = minTextSize;
    float nextTextSize;

    // Keeps the last size that fit and stops at the first that overflows. Example: "2^3^4" at 40
    // px needs 40 + 2×20 = 80 px of height.
    while (newTextSize < maxTextSize) {
      nextTextSize = Math.min(newTextSize + stepSize, maxTextSize);
      paint.setTextSize(nextTextSize);

      // Each superscript adds half a line to the needed height
      if (paint.measureText(text) > availableWidth
          || superscriptCount * nextTextSize / 2.0f + nextTextSize > availableHeight)
        break;

      newTextSize = nextTextSize;
    }

    return newTextSize;
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);

    availableWidth = View.MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
    availableHeight = View.MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom();

    setTextSize(TypedValue.COMPLEX_UNIT_PX, measureFittingSize(getText().toString()));
  }
}
