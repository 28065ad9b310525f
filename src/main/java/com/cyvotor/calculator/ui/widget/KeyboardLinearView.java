/*
 * Builds a calculator keypad as a vertical stack of horizontal rows from a rectangular grid of
 * CalcKey entries. setAdapter clears the view and asks the nested adapter to create one view per
 * cell. It separates rows and columns with 1-pixel grey dividers and keeps the created key views
 * so single keys can later be enabled or disabled. Taps and long presses on a key go through the
 * adapter, which may vibrate and then passes the key and its view to the OnKeyListener. setAdapter
 * must run before setKeyEnabled.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.work.AppPrefs;

public class KeyboardLinearView extends LinearLayout {
    private KeyboardAdapter adapter;
    /**
     * Key views indexed [row][col]. Divider views are not stored, so these indices match the
     * CalcKey grid.
     */
    private View[][] keyViews;

    /**
     * Rebuilds everything from scratch, so calling it again discards the previous keys. For a 4x5
     * grid the view ends up with 8 children (a top divider, 4 rows and 3 dividers between rows).
     * Each row has 9 children (5 keys and 4 dividers between them). There is no divider after the
     * last row or the last column.
     */
    public void setAdapter(final KeyboardAdapter adapter) {
        this.adapter = adapter;
        this.removeAllViews();
        keyViews = new View[adapter.getRowCount()][adapter.getColumnCount()];
        addView(createHorizontalDivider());
        for (int row = 0; row < adapter.getRowCount(); row++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(HORIZONTAL);

            // Zero height with weight 1 makes every row take an equal share of the height left
            // after the 1-pixel dividers.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1f;
            linearLayout.setLayoutParams(layoutParams);

            for (int col = 0; col < adapter.getColumnCount(); col++) {
                View key = adapter.createKey(row, col);
                keyViews[row][col] = key;
                linearLayout.addView(key);
                if (col < adapter.getColumnCount() - 1) {
                    linearLayout.addView(createVerticalDivider());
                }
            }

            addView(linearLayout);

            if (row < adapter.getRowCount() - 1) {
                addView(createHorizontalDivider());
            }
        }

        requestLayout();
    }

    /**
     * Valid only after setAdapter. row and col index the same grid as the adapter's keys.
     */
    public void setKeyEnabled(int row, int col, boolean enabled) {
        keyViews[row][col].setEnabled(enabled);
    }

    public KeyboardLinearView(Context context) {
        super(context);
        setUp(context);
    }

    public KeyboardLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public KeyboardLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    private void setUp(Context context) {
        setOrientation(VERTICAL);
    }

    private View createHorizontalDivider() {
        View horizontalDivider = new View(getContext());
        horizontalDivider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        horizontalDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_CBCBCB));

        return horizontalDivider;
    }

    private View createVerticalDivider() {
        View verticalDivider = new View(getContext());
        verticalDivider.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
        verticalDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_CBCBCB));

        return verticalDivider;
    }

    /**
     * Turns each CalcKey into a text view or an image view and handles clicks on it. The grid must
     * have at least one row, because the column count is read from row 0.
     */
    public static class KeyboardAdapter {
        private Context context;
        private CalcKey[][] buttons;
        private OnKeyListener listener;

        public void setListener(OnKeyListener listener) {
            this.listener = listener;
        }

        public KeyboardAdapter(CalcKey[][] keys, Context context) {
            this.buttons = keys;
            this.context = context;
        }

        /**
         * Called once per cell by setAdapter. The click listeners capture this cell's CalcKey, so
         * each callback receives it without looking it up by position.
         */
        View createKey(int row, int col) {
            CalcKey keyInfo = buttons[row][col];
            View key;
            // kind 0 is a text key, anything else shows a drawable
            if (keyInfo.getKind() == 0) {
                key = createTextKey(keyInfo);
            } else {
                key = createImageKey(keyInfo);
            }

            key.setOnClickListener(view -> onKeyClick(keyInfo, view));
            key.setOnLongClickListener(view -> onKeyLongClick(keyInfo, view));
            return key;
        }

        /**
         * Vibrates for 200 ms when the app preference allows it, before notifying the listener.
         * With no listener set, only the vibration happens.
         */
        private void onKeyClick(CalcKey key, View view) {
            if (AppPrefs.isVibrateEnabled()) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
            }
            if (listener != null) {
                listener.onKeySelected(view, key);
            }
        }

        /**
         * The return value tells Android whether the long press was consumed. When no listener is
         * set it returns false, which leaves the press unhandled.
         */
        private boolean onKeyLongClick(CalcKey key, View view) {
            if (listener != null) {
                return listener.onKeyLongSelected(view, key);
            }
            return false;
        }

        /**
         * Uses the first row's length for every row, so all rows of the grid must be at least that
         * long.
         */
        public int getColumnCount() {
            return buttons[0].length;
        }

        public int getRowCount() {
            return buttons.length;
        }

        /**
         * Width 0 with weight 1 gives every key in a row an equal share of the row width. The
         * label is a string resource, shown centred at 20 sp.
         */
        private View createTextKey(CalcKey key) {
            TextView textKey = new TextView(context);
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1f;
            textKey.setLayoutParams(layoutParams);
            textKey.setText(key.getLabelRes());
            textKey.setBackgroundResource(key.getBackground());
            textKey.setTextColor(key.getTint());
            textKey.setGravity(Gravity.CENTER);
            textKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            return textKey;
        }

        /**
         * Here getLabelRes is used as a drawable resource rather than as a string.
         */
        private View createImageKey(CalcKey key) {
            ImageButton imageKey = new ImageButton(context);
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1f;
            imageKey.setLayoutParams(layoutParams);
            imageKey.setImageDrawable(ContextCompat.getDrawable(context, key.getLabelRes()));
            imageKey.setBackgroundResource(key.getBackground());

            return imageKey;
        }
    }

    /**
     * Both callbacks have empty defaults, so an implementation can override only the one it needs.
     * The default long-press callback returns false.
     */
    public interface OnKeyListener {
        default void onKeySelected(View view, CalcKey key) {
        }

        default boolean onKeyLongSelected(View view, CalcKey key) {
            return false;
        }
    }
}
