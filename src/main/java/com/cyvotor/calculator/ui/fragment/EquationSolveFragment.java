/*
 * Lets the user enter up to three equations in stacked editors, type into them with an on-screen
 * solver keyboard, and send them to the result screen. Key presses arrive in onKeySelected and go
 * to whichever editor in the container has focus. The add button appends the next of three editors
 * that are kept across removals, and BACK on an empty editor removes it. The count of editors, the
 * focus lookup and the collected expressions all come from reading the container's children. The
 * solving flag blocks repeat launches until onResume clears it.
 */
package com.cyvotor.calculator.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.model.EquationExprItem;
import com.cyvotor.calculator.model.ExprItem;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.ui.activity.CalculatorResultActivity;
import com.cyvotor.calculator.ui.widget.EquationEditText;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;
import com.cyvotor.calculator.util.ToastUtils;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.framework.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EquationSolveFragment extends BaseFragment implements View.OnFocusChangeListener,
    EquationEditText.OnAddClickListener, KeyboardLinearView.OnKeyListener {

  private LinearLayout container;
  private View bracketView;

  /**
   * A removed editor stays referenced here, so onAddClicked can put the same instance back into
   * the container.
   */
  EquationEditText firstEditText;
  EquationEditText secondEditText;
  EquationEditText thirdEditText;

  /**
   * Set when the result screen is started, so further Solve presses do nothing; cleared in
   * onResume when the user comes back.
   */
  private boolean solving;

  private List<EquationEditText> editTexts = new ArrayList<>();

  public static EquationSolveFragment newInstance() {
    Bundle bundle = new Bundle();
    EquationSolveFragment fragment = new EquationSolveFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_equation;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState, Bundle argument) {
    bracketView = view.findViewById(R.id.iv_brac);
    KeyboardLinearView linearView = view.findViewById(R.id.equation_keyboard);
    container = view.findViewById(R.id.equation_container);
    KeyboardLinearView.KeyboardAdapter adapter =
        new KeyboardLinearView.KeyboardAdapter(KeyLayouts.solverLayout(), getContext());
    adapter.setListener(this);
    linearView.setAdapter(adapter);

    // Only the first editor comes from the layout. The second and third are built in code below
    // and stay out of the container until onAddClicked adds them.
    firstEditText = view.findViewById(R.id.input_edt1);
    firstEditText.setExampleType(1);
    firstEditText.setOnFocusChangeListener(this);
    firstEditText.setOnAddClickListener(this);
    firstEditText.requestFocus();

    secondEditText = new EquationEditText(getContext());
    secondEditText.setExampleType(2);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // A 12dp top margin spaces the stacked editors. Each editor gets its own LayoutParams
    // instance.
    params.topMargin = DensityUtil.dp2px(getContext(), 12.0F);
    secondEditText.setLayoutParams(params);
    secondEditText.setOnFocusChangeListener(this);
    secondEditText.setOnAddClickListener(this);

    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.topMargin = DensityUtil.dp2px(getContext(), 12.0F);
    thirdEditText = new EquationEditText(getContext());
    thirdEditText.setExampleType(3);
    thirdEditText.setLayoutParams(params);
    thirdEditText.setOnFocusChangeListener(this);
    thirdEditText.setOnAddClickListener(this);
  }

  /**
   * Returns the container children in display order. The cast assumes every child is an
   * EquationEditText.
   */
  private List<EquationEditText> getEditTexts() {
    List<EquationEditText> list = new ArrayList<>();
    for (int i = 0; i < container.getChildCount(); i++) {
      list.add((EquationEditText) container.getChildAt(i));
    }
    return list;
  }

  /**
   * Falls back to the first child when no editor reports focus, so key input always has a target
   * while the container has children.
   */
  private EquationEditText getFocusedEditText() {
    for (int i = 0; i < container.getChildCount(); i++) {
      EquationEditText editText = (EquationEditText) container.getChildAt(i);
      if (editText.isEditTextFocused()) {
        return editText;
      }
    }
    return (EquationEditText) container.getChildAt(0);
  }

  /**
   * Scans the same way as getFocusedEditText and uses the same fallback of 0, so the index and the
   * editor always refer to the same child.
   */
  private int getFocusedIndex() {
    for (int i = 0; i < container.getChildCount(); i++) {
      EquationEditText editText = (EquationEditText) container.getChildAt(i);
      if (editText.isEditTextFocused()) {
        return i;
      }
    }
    return 0;
  }

  private int getEditTextCount() {
    return container.getChildCount();
  }

  /**
   * Takes the removed editor's old index. Removing index 0 or 1 focuses the new child 0. Removing
   * index 2 focuses child 1. For example, with three editors, clearing and removing the third
   * moves focus to the second.
   */
  private void focusEditTextAt(int index) {
    switch (index) {
      case 0:
      case 1:
        container.getChildAt(0).requestFocus();
        ((EquationEditText) container.getChildAt(0)).setIconVisible(true);
        break;
      default:
        container.getChildAt(1).requestFocus();
        ((EquationEditText) container.getChildAt(1)).setIconVisible(true);
        break;
    }
  }

  @Override public void onResume() {
    super.onResume();
    solving = false;
  }

  private void solve() {
    if (solving) {
      return;
    }

    List<String> expressions = getExpressions();
    EquationExprItem exprItem = buildExprItem(expressions);
    ArrayList<ExprItem> itemArrayList = new ArrayList<>();

    // When the combined expression is empty, a hint toast is shown and solving stays false, so the
    // user can try again.
    if (!TextUtils.isEmpty(exprItem.getExpression())) {
      solving = true;
      itemArrayList.add(exprItem);
      CalculatorResultActivity.start(getContext(), itemArrayList, "from_equation");
      // Logs how many non-blank equations were submitted.
      StatsQueue.getInstance()
          .enqueueWithParam("equation", "equation_solve_click",
              String.valueOf(expressions.size()), false);
    } else {
      ToastUtils.show(getString(R.string.hint_equation_empty));
    }
  }

  private EquationExprItem buildExprItem(List<String> expressions) {
    EquationExprItem equationExprItem = new EquationExprItem();
    for (int i = 0; i < expressions.size(); i++) {
      equationExprItem.addEquation(expressions.get(i));
    }
    return equationExprItem;
  }

  private List<String> getExpressions() {
    List<String> expressions = new ArrayList<>(3);
    for (int i = 0; i < container.getChildCount(); i++) {
      EquationEditText editText = (EquationEditText) container.getChildAt(i);
      // Blank editors are skipped, so the list can be shorter than the number of editors.
      String text = editText.getCleanText().trim();
      if (!TextUtils.isEmpty(text)) {
        // Normalize input to the form "lhs=rhs", defaulting the right side to 0
        if (text.endsWith("=")) {
          text += "0";
        }
        if (!text.contains("=")) {
          text += "=0";
        }
        expressions.add(text);
      }
    }
    return expressions;
  }

  @Override public void onKeySelected(View view, CalcKey key) {
    String text = key.getText();
    switch (text) {
      case "Solve":
        solve();
        break;
      case "BACK":
        EquationEditText editText = getFocusedEditText();
        // The index is read before any removal, because the children shift once an editor is
        // removed.
        int focusIndex = getFocusedIndex();
        // An empty editor is removed only while more than one remains, so the last editor is never
        // removed. A non-empty editor is backspaced instead.
        if (getEditTextCount() > 1 && TextUtils.isEmpty(editText.getText())) {
          container.removeView(editText);
          updateIconVisibility();
          focusEditTextAt(focusIndex);
        } else {
          getFocusedEditText().backspace();
        }
        break;
      default:
        getFocusedEditText().insertText(key.getText());
        break;

    }
  }

  /**
   * A long press on BACK clears the focused editor but never removes it. Returning true consumes
   * the event, and other keys return false.
   */
  @Override public boolean onKeyLongSelected(View view, CalcKey key) {
    if ("BACK".equals(key.getText())) {
      getFocusedEditText().clear();
      return true;
    }
    return false;
  }

  /**
   * With three editors, no more can be added, so the add icon is disabled on all of them. The
   * bracket is shown only when two or more editors are present.
   */
  private void updateIconVisibility() {
    int count = getEditTextCount();
    List<EquationEditText> editTexts = getEditTexts();
    if (count >= 3) {
      for (EquationEditText editText : editTexts) {
        editText.setCanShowIcon(false);
      }
    } else {
      for (EquationEditText editText : editTexts) {
        editText.setCanShowIcon(true);
      }
    }

    bracketView.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
  }

  /**
   * Adds the first missing editor, checking in the order first, second, third. A re-added editor
   * goes to the end of the container, not back to its old position.
   */
  @Override public void onAddClicked(View v) {
    if (getEditTextCount() >= 3) {
      return;
    }

    List<EquationEditText> editTexts = getEditTexts();
    EquationEditText newEditText = null;
    if (!editTexts.contains(firstEditText)) {
      container.addView(firstEditText);
      newEditText = firstEditText;
    } else if (!editTexts.contains(secondEditText)) {
      container.addView(secondEditText);
      newEditText = secondEditText;
    } else if (!editTexts.contains(thirdEditText)) {
      container.addView(thirdEditText);
      newEditText = thirdEditText;
    }

    updateIconVisibility();

    if (newEditText != null) {
      newEditText.requestFocus();
      newEditText.setIconVisible(true);
    }
  }

  /**
   * The icon follows focus, so it shows on the focused editor and is hidden on the others, subject
   * to setCanShowIcon.
   */
  @Override public void onFocusChange(View v, boolean hasFocus) {
    ((EquationEditText) v).setIconVisible(hasFocus);
  }
}
