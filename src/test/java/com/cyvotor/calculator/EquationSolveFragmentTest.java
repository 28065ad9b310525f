/*
 * Tests the equation solver screen: equations typed on the solver keypad into one to three
 * EquationEditText fields, the Solve expression built from them, and the CalculatorResultActivity
 * it starts. The result screen's input and results are compared with what MathEvaluator itself
 * produces. Each test hosts a new EquationSolveFragment. The evaluator is a shared singleton, so
 * tearDown restores the DECIMAL format that some tests change.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.ExprItem;
import com.cyvotor.calculator.model.TextDetectionResult;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.settings.OutputFormat;
import com.cyvotor.calculator.ui.activity.CalculatorResultActivity;
import com.cyvotor.calculator.ui.fragment.EquationSolveFragment;
import com.cyvotor.calculator.ui.widget.EquationEditText;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;
import com.cyvotor.calculator.ui.widget.MathFormulaView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EquationSolveFragmentTest {
    private Application app;
    private AppCompatActivity activity;
    private KeyboardLinearView keyboard;
    private LinearLayout container;
    /**
     * The solver key layout, fetched once per test and used for every key press.
     */
    private CalcKey[][] solver;

    @Before
    public void setUp() {
        app = TestApp.reset();
        solver = KeyLayouts.solverLayout();
        activity = FragmentHost.open(EquationSolveFragment.newInstance(), null).get();
        keyboard = activity.findViewById(R.id.equation_keyboard);
        container = activity.findViewById(R.id.equation_container);
    }

    @After
    public void tearDown() {
        MathEvaluator.getInstance().getDefaultMode().setFormat(OutputFormat.DECIMAL);
    }

    private void type(String... keys) {
        Keypad.type(keyboard, solver, keys);
    }

    private EquationEditText field(int index) {
        // Fields are the container's children in order, so index 0 is the first equation.
        return (EquationEditText) container.getChildAt(index);
    }

    private void addField() {
        // The add icon sits on the last field, so each call appends a field after it.
        field(container.getChildCount() - 1).findViewById(R.id.ic_add).performClick();
    }

    /**
     * Opens the result screen that Solve started and waits for its results.
     */
    private CalculatorResultActivity solvedScreen() throws InterruptedException {
        // Takes the started intent off the queue, so each call sees the next screen that Solve
        // opened.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CalculatorResultActivity.class.getName(), started.getComponent().getClassName());
        CalculatorResultActivity screen = Robolectric.buildActivity(CalculatorResultActivity.class, started).setup().get();
        MathFormulaView results = screen.findViewById(R.id.math_view);
        // Polls up to 300 × 20 ms = 6 s while the result still reads "solving". The main looper is
        // idled each time so that posted results get applied.
        for (int i = 0; i < 300 && results.getText().equals(screen.getString(R.string.txt_solving)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    private static String text(CalculatorResultActivity screen, int id) {
        return ((MathFormulaView) screen.findViewById(id)).getText();
    }

    @Test
    public void solveOpensTheResultScreenWithTheEquationAndTheEvaluatorsOutcome() throws Exception {
        type("3", "x", "+", "1", "=", "1", "0", "Solve");
        CalculatorResultActivity screen = solvedScreen();
        // The input view must contain the TeX of "3x+1=10", and in DECIMAL format the result view
        // shows the no-solution text.
        assertTrue(text(screen, R.id.math_view_input), text(screen, R.id.math_view_input).contains(MathEvaluator.toTeX("3x+1=10")));
        assertEquals(screen.getString(R.string.txt_no_solution), text(screen, R.id.math_view));

        // onResume is called directly on the hosted fragment before solving again.
        activity.getSupportFragmentManager().getFragments().get(0).onResume();
        MathEvaluator.getInstance().getDefaultMode().setFormat(OutputFormat.FRACTION);
        // In FRACTION format, the expected text comes from running the same Solve expression
        // through the evaluator and rendering its rule list as TeX.
        type("Solve");
        assertEquals("$$" + MathEvaluator.toTeX(MathEvaluator.getInstance().toRuleList(
                MathEvaluator.getInstance().evaluateChecked("Solve({3x+1==10},{x})",
                        MathEvaluator.getInstance().getDefaultMode())).toString()) + "$$",
                text(solvedScreen(), R.id.math_view));
    }

    @Test
    public void twoEquationsGoTogetherWithBothUnknownsAndAtMostThreeFields() throws Exception {
        MathEvaluator.getInstance().getDefaultMode().setFormat(OutputFormat.FRACTION);
        type("x", "+", "y", "=", "4");
        addField();
        assertEquals(2, container.getChildCount());
        // A second field brings up the brace that groups the equations.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_brac).getVisibility());
        type("x", "-", "y", "=", "1", "Solve");

        // peek leaves the intent queued, so solvedScreen can still take it.
        Intent started = shadowOf(app).peekNextStartedActivity();
        ArrayList<ExprItem> items = started.getParcelableArrayListExtra("expr_items");
        // Both equations go into one set, with "=" written as "==", and both unknowns are listed.
        assertEquals("Solve({x+y==4,x-y==1},{x,y})", items.get(0).getExpression());
        CalculatorResultActivity screen = solvedScreen();
        String input = text(screen, R.id.math_view_input);
        assertTrue(input, input.startsWith("$$" + MathEvaluator.toTeX("x+y=4") + "$$$$" + MathEvaluator.toTeX("x-y=1")));
        // Adding x+y=4 and x−y=1 gives 2x=5, so x=5/2 and y=3/2, shown as fractions.
        assertEquals("$$\\{\\{x\\to \\frac{5}{2},y\\to \\frac{3}{2}\\}\\}$$", text(screen, R.id.math_view));

        // Two more adds still leave three fields, so a fourth is never created.
        addField();
        addField();
        assertEquals(3, container.getChildCount());
    }

    @Test
    public void aReadEquationWithAFunctionIsSolvedForItsUnknown() {
        TextDetectionResult read = new TextDetectionResult();
        // A recognised \sqrt{x}=3 becomes sqrt(x)==3, solved for its one unknown x.
        read.latex = "\\sqrt{x}=3";
        assertEquals("Solve({sqrt(x)==3},{x})", read.toExprItems().get(0).getExpression());
    }

    @Test
    public void solveWithEmptyFieldsOnlyHints() {
        // With both fields empty, Solve only shows the hint toast and starts nothing.
        addField();
        type("Solve");
        assertEquals(app.getString(R.string.hint_equation_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backDeletesRemovesAnEmptyFieldAndLongPressClears() {
        type("1", "2");
        // BACK deletes one character, so "12" becomes "1".
        type("BACK");
        assertEquals("1", field(0).getText());
        addField();
        // On an empty second field, BACK removes the field itself.
        type("BACK");
        assertEquals(1, container.getChildCount());
        type("3", "4");
        // A long press on BACK clears the whole first field.
        Keypad.key(keyboard, solver, "BACK").performLongClick();
        assertEquals("", field(0).getText());
    }
}
