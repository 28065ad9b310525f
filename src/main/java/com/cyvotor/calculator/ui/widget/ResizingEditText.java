/*
 * An edit field that uses the largest text size between a minimum and a maximum at which its text
 * fits the padded width and height taken in onMeasure. Every setText and every edit refits the
 * size, and setTextSize tells one registered listener the old size whenever the pixel size really
 * changes. Each '^' in the text counts as a raised level needing half a line of extra height.
 * insertText adds a string at the cursor and moves the cursor past it.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.util.ExprUtils;

public class ResizingEditText extends AppCompatEditText {
    private final Paint measurePaint = new TextPaint();
    private float maxTextSize;

    private float minTextSize;

    private float stepSize;

    private TextSizeListener textSizeListener;

    /**
     * Stays -1 until the first onMeasure; while it is negative computeFitTextSize keeps the
     * current size.
     */
    private int availableWidth = -1;
    private int availableHeight = -1;

    public ResizingEditText(final Context context) {
        super(context);
        init(context, null);
    }

    public ResizingEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // Without attributes maxTextSize and minTextSize stay 0, so fitting never changes the
        // size.
        if (attrs != null) {
            final TypedArray a =
                    context.obtainStyledAttributes(
                            attrs, R.styleable.ResizingEditText, 0, 0);
            maxTextSize = a.getDimension(R.styleable.ResizingEditText_maxTextSize, getTextSize());
            minTextSize = a.getDimension(R.styleable.ResizingEditText_minTextSize, getTextSize());
            // The default step splits the range into three, e.g. 20 to 50 px steps by 10.
            stepSize = a.getDimension(R.styleable.ResizingEditText_stepSize, (maxTextSize - minTextSize) / 3);
            a.recycle();

            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            // Leaves room for 1.2 times the largest size plus vertical padding.
            setMinimumHeight((int) (1.2 * maxTextSize) + getPaddingBottom() + getPaddingTop());
        }
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        updateTextSize();
    }

    protected void updateTextSize() {
        final float previousTextSize = getTextSize();
        final float textSize = computeFitTextSize(getText().toString());
        if (previousTextSize != textSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        final float previousTextSize = getTextSize();
        super.setTextSize(unit, size);
        // Compared after super, in pixels, so the listener hears only of a real change whatever
        // unit was passed.
        if (textSizeListener != null && getTextSize() != previousTextSize) {
            textSizeListener.onTextSizeChanged(this, previousTextSize);
        }
    }

    public void setOnTextSizeChangeListener(final TextSizeListener listener) {
        this.textSizeListener = listener;
    }

    public float computeFitTextSize(final String text) {
        if (availableWidth < 0 || maxTextSize <= minTextSize) {
            return getTextSize();
        }

        final int nSupLevel = ExprUtils.countChar(text, '^');

        // 逐步增大字号，返回最后一个能放下文本的字号
        float testTextSize = minTextSize;
        // Trace with min 20, max 50, step 10, width 300: sizes 30, 40 and 50 are tried in turn; if
        // 40 measures wider than 300, 30 is returned. minTextSize comes back even when it does not
        // fit.
        while (testTextSize < maxTextSize) {
            final float nextTextSize = Math.min(testTextSize + stepSize, maxTextSize);
            measurePaint.setTextSize(nextTextSize);
            // Needed height is one size plus half a size per '^': "2^3^4" at 40 px needs 2 * 20 +
            // 40 = 80.
            if (measurePaint.measureText(text) > availableWidth
                    || nSupLevel * nextTextSize / 2 + nextTextSize > availableHeight) {
                break;
            }
            testTextSize = nextTextSize;
        }
        return testTextSize;
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taken straight from the measure specs minus padding, so they bound the content area the
        // parent offers.
        availableWidth =
                MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        availableHeight =
                MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, computeFitTextSize(getText().toString()));
    }

    public String getCleanText() {
        return getText().toString();
    }

    public void insertText(String insertText) {
        String text = getText().toString();
        // Inserts at the selection start; a selected range is kept rather than replaced, and the
        // cursor lands just after the inserted string.
        int newSelStart = getSelectionStart();

        setText(text.substring(0, newSelStart) + insertText + text.substring(newSelStart, text.length()));
        setSelection(newSelStart + insertText.length());
    }

    @Override
    protected void onTextChanged(final CharSequence text,
                                 final int start,
                                 final int lengthBefore,
                                 final int lengthAfter) {
        // Refits on every edit, including typing that does not pass through setText.
        updateTextSize();
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * Receives the view and its size in pixels before the change; the new size can be read from
     * the view.
     */
    public interface TextSizeListener {
        void onTextSizeChanged(TextView textView, float oldSize);
    }
}
