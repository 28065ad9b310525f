/*
 * Drives the calculator screen through its on-screen keys in Robolectric and checks the input
 * field, the result view, the stored history, state restored after recreation and key vibration.
 * setUp resets the app, empties HistoryDao and hosts a fresh CalculatorFragment, and open() caches
 * that fragment's input, result and keyboard views for the tests. HistoryDao and MathEvaluator are
 * singletons shared by every test. Each test therefore starts from an empty history, and tearDown
 * puts the output format back to DECIMAL.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvotor.calculator.database.HistoryDao;
import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.CalHistoryEntry;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.settings.OutputFormat;
import com.cyvotor.calculator.ui.adapter.HistoryAdapter;
import com.cyvotor.calculator.ui.fragment.CalculatorFragment;
import com.cyvotor.calculator.ui.widget.CalculatorEditText;
import com.cyvotor.calculator.ui.widget.InputTextView;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;
import com.cyvotor.calculator.work.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalculatorFragmentTest {
    /**
     * Replaced on every open(), so the view fields always belong to the most recent activity.
     */
    private ActivityController<AppCompatActivity> controller;
    private CalculatorEditText input;
    private InputTextView result;
    private KeyboardLinearView keyboard;

    @Before
    public void setUp() {
        TestApp.reset();
        // The history is cleared before the fragment opens, so the list the fragment reads starts
        // empty.
        HistoryDao.getInstance().clearAll();
        open(null);
    }

    @After
    public void tearDown() {
        // Some tests switch the shared evaluator to FRACTION, and without this reset that format
        // would carry over into later tests.
        MathEvaluator.getInstance().getDefaultMode().setFormat(OutputFormat.DECIMAL);
    }

    private void open(Bundle saved) {
        // A null bundle gives a fresh screen and a saved one restores the previous instance. The
        // views are looked up again because the old activity is gone.
        controller = FragmentHost.open(CalculatorFragment.newInstance(), saved);
        AppCompatActivity activity = controller.get();
        input = activity.findViewById(R.id.et_input);
        result = activity.findViewById(R.id.tv_result);
        keyboard = activity.findViewById(R.id.calculator_keyboard);
    }

    private void type(String... keys) {
        // Labels are looked up in the basic layout, so scientific keys need Keypad.type with
        // scientificLayout instead.
        Keypad.type(keyboard, KeyLayouts.basicLayout(), keys);
    }

    @Test
    public void keysInsertByTheFieldsRules() {
        // The second "." is refused and "×" takes the place of "+", so six presses leave "1.5×".
        type("1", ".", "5", ".", "+", "×");
        assertEquals("1.5×", input.getText().toString());
        // BACK removes the trailing operator, and -/+ then negates the number.
        type("BACK", "-/+");
        assertEquals("-1.5", input.getText().toString());
        // A long press on BACK clears the whole field.
        Keypad.key(keyboard, KeyLayouts.basicLayout(), "BACK").performLongClick();
        assertEquals("", input.getText().toString());

        // "expand" switches to the scientific layout. One BACK after "sin(" deletes the whole
        // function token, and the same holds for a longer token such as "asinh(" set directly.
        type("expand");
        Keypad.type(keyboard, KeyLayouts.scientificLayout(), "sin(", "BACK");
        assertEquals("", input.getText().toString());
        input.setText("asinh(");
        Keypad.type(keyboard, KeyLayouts.scientificLayout(), "BACK");
        assertEquals("", input.getText().toString());

        // Each π is one character, so 70 presses fill the field exactly. The 71st is refused with
        // the length toast, and the text stays at 70.
        for (int i = 0; i < 70; i++) {
            Keypad.type(keyboard, KeyLayouts.scientificLayout(), "π");
        }
        Keypad.type(keyboard, KeyLayouts.scientificLayout(), "π");
        assertEquals(70, input.getText().length());
        assertEquals("At most 70 characters", ShadowToast.getTextOfLatestToast());
        Keypad.type(keyboard, KeyLayouts.scientificLayout(), "collapse");
        // After "collapse" the basic layout's digit keys are shown again.
        assertEquals("7", ((TextView) Keypad.key(keyboard, KeyLayouts.basicLayout(), "7")).getText().toString());
    }

    @Test
    public void equalsShowsTheErrorStateWhileTheEvaluatorRaises() {
        // For 2+3 the evaluator raises, so the result view shows the error text in the error
        // colour and nothing is saved to the history.
        type("2", "+", "3", "=");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_error), result.getText().toString());
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.color_FD6725), result.getCurrentTextColor());
        assertTrue(HistoryDao.getInstance().queryAll().isEmpty());
    }

    @Test
    public void equalsShowsAReturnedResultKeepsItAsAnsAndInTheHistory() {
        // FRACTION is set before typing, so the expected text comes from the same evaluator's
        // formatResult rather than from a literal.
        MathEvaluator.getInstance().getDefaultMode().setFormat(OutputFormat.FRACTION);
        type("1", "2", "×", "3", "=");
        MathEvaluator evaluator = MathEvaluator.getInstance();
        assertEquals(evaluator.formatResult("36").toString(), result.getText().toString());
        // 12×3 = 36 is kept as the answer, wrapped in parentheses, which is what "ans" inserts
        // into later input.
        assertEquals("(36)", evaluator.getAnswerInParens());
        CalHistoryEntry entry = HistoryDao.getInstance().queryAll().get(0);
        assertEquals("12×3", entry.getInputExpr());
        assertEquals("36", entry.getResult());

        // Clear empties the input and ans brings back 36, so 36+1 = 37 is saved as the second
        // history row.
        type("Clear", "ans", "+", "1", "=");
        assertEquals("37", HistoryDao.getInstance().queryAll().get(1).getResult());
    }

    @Test
    public void historyIsGroupedByDayDeletedClearedAndReadAgain() {
        // 24 × 3600 × 1000 = 86,400,000 ms. The three rows fall two days ago, now, and one
        // millisecond after now.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        HistoryDao.getInstance().insert(new CalHistoryEntry("1+1", "2", now - 2 * day));
        HistoryDao.getInstance().insert(new CalHistoryEntry("2+2", "4", now));
        HistoryDao.getInstance().insert(new CalHistoryEntry("3+3", "6", now + 1));
        // The rows are written straight to the DAO, so the screen is recreated to load them.
        controller.pause().stop().destroy();
        open(null);

        RecyclerView list = controller.get().findViewById(R.id.rv_history);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Positions run newest first. Position 1 (today) carries header id 0, and position 2 (two
        // days ago) carries header id 1.
        assertEquals(0, adapter.headers.getItemId(1));
        assertEquals(1, adapter.headers.getItemId(2));
        assertEquals("3+3", adapter.getEntry(0).getInputExpr());

        // Measuring and laying out make the list create row views; without this, getChildAt(0) has
        // no row to press.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // A long press on the first row deletes "3+3" from both the DAO and the adapter.
        list.getChildAt(0).performLongClick();
        assertEquals(2, HistoryDao.getInstance().queryAll().size());
        assertEquals("2+2", adapter.getEntry(0).getInputExpr());

        // Clear history empties the adapter and the stored rows together.
        controller.get().findViewById(R.id.tv_clear_history).performClick();
        assertEquals(0, adapter.getItemCount());
        assertTrue(HistoryDao.getInstance().queryAll().isEmpty());
    }

    @Test
    public void theExpressionOutlivesRecreationAndKeysVibrate() {
        type("1", "2", "3", "4", "5");
        Bundle saved = new Bundle();
        // The bundle is filled before the activity is destroyed and then handed to open(), which
        // restores "12345".
        controller.saveInstanceState(saved);
        controller.pause().stop().destroy();
        open(saved);
        assertEquals("12345", input.getText().toString());

        // With vibration enabled, a single key press vibrates for 200 ms.
        AppPrefs.setVibrateEnabled(true);
        type("1");
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(200L, vibrator.getMilliseconds());
    }
}
