/*
 * An expression input field that can refuse keystrokes which would make an invalid expression. The
 * checks cover a second decimal separator in one number, a leading operator other than minus, a
 * run of operators, a degree sign after an operator, and a doubled minus. insertText enforces the
 * length limit and then rebuilds the text around the cursor. deleteChar removes whole function
 * names such as a trailing function prefix in one step. toggleSign adds or strips a leading minus.
 * Every setText moves the cursor to the end, so each edit sets the cursor again afterwards.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvotor.calculator.R;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.format.NumberSeparators;
import com.cyvotor.calculator.util.CalcChars;
import com.cyvotor.calculator.util.EditTextUtils;
import com.cyvotor.calculator.util.ToastUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.util.Arrays;
import java.util.List;

public class CalculatorEditText extends ResizingEditText {
  private Context context;

  /**
   * Set while the text is being replaced by an insertion
   */
  private boolean ignoreTextChange = false;

  /**
   * If set the edit text performs syntax checks to avoid the creation of syntactically invalid expressions
   */
  private boolean checkSyntax = true;

  /**
   * Upper bound on total length, checked by exceedsLimit before an insertion or sign toggle; 70
   * unless setMaxLength changes it.
   */
  private int maxLength = 70;

  /**
   * Types 1 to 3 pick the sample equation shown in the hint; any other value keeps the type 1
   * sample.
   */
  public void setExampleType(int type) {
    String exampleString = "3x + 1 = 10";
    switch (type) {
      case 1:
        exampleString = "3x + 1 = 10";
        break;
      case 2:
        exampleString = "5y + 2 = 22";
        break;
      case 3:
        exampleString = "2z + 2 = 12";
        break;
      default:
        break;
    }

    setHint(String.format(context.getString(R.string.hint_equation_example), exampleString));
  }

  /**
   * Turns the checks in insertText on or off; with false, insertText just inserts at the cursor.
   */
  public void setCheckSyntax(boolean isDateMode) {
    checkSyntax = isDateMode;
  }

  /**
   * Counts the current text plus the addition and ignores any selected text that would be
   * replaced. Example: with 69 characters and maxLength 70, adding "sin(" gives 73, so it is
   * refused.
   */
  public boolean exceedsLimit(String text) {
    return getText().length() + text.length() > maxLength;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(int maxLength) {
    Logger.debug("jdoe", "########setMaxLength="+maxLength);
    this.maxLength = maxLength;
  }

  public CalculatorEditText(Context context) {
    super(context);
    init(context, null);
  }

  public CalculatorEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * Strings that deleteChar removes whole when the text before the cursor ends with one of them;
   * the first matching entry in list order wins. They are read from resources through the app
   * context when the class loads, so that context must exist before this class is first used.
   */
  private static List<String> functionPrefixes = Arrays.asList(
      AppContext.getContext().getString(R.string.fun_arcsin) + "(",
      AppContext.getContext().getString(R.string.fun_arccos) + "(",
      AppContext.getContext().getString(R.string.fun_arctan) + "(",

      AppContext.getContext().getString(R.string.arcsin) + "(",
      AppContext.getContext().getString(R.string.arccos) + "(",
      AppContext.getContext().getString(R.string.arctan) + "(",

      AppContext.getContext().getString(R.string.fun_sin) + "(",
      AppContext.getContext().getString(R.string.fun_cos) + "(",
      AppContext.getContext().getString(R.string.fun_tan) + "(",

      AppContext.getContext().getString(R.string.sin) + "(",
      AppContext.getContext().getString(R.string.cos) + "(",
      AppContext.getContext().getString(R.string.tan) + "(",

      AppContext.getContext().getString(R.string.fun_arccsc) + "(",
      AppContext.getContext().getString(R.string.fun_arcsec) + "(",
      AppContext.getContext().getString(R.string.fun_arccot) + "(",

      AppContext.getContext().getString(R.string.fun_csc) + "(",
      AppContext.getContext().getString(R.string.fun_sec) + "(",
      AppContext.getContext().getString(R.string.fun_cot) + "(",

      AppContext.getContext().getString(R.string.fun_log) + "(",
      AppContext.getContext().getString(R.string.mod) + "(",
      AppContext.getContext().getString(R.string.fun_ln) + "(",
      AppContext.getContext().getString(R.string.op_cbrt) + "(",
      AppContext.getContext().getString(R.string.arcsinh) + "(",
      AppContext.getContext().getString(R.string.arccosh) + "(",
      AppContext.getContext().getString(R.string.arctanh) + "(",
      AppContext.getContext().getString(R.string.tanh) + "(",
      AppContext.getContext().getString(R.string.cosh) + "(",
      AppContext.getContext().getString(R.string.sinh) + "(",

      AppContext.getContext().getString(R.string.log2) + "(",
      AppContext.getContext().getString(R.string.log10) + "(",
      AppContext.getContext().getString(R.string.abs) + "(",
      AppContext.getContext().getString(R.string.sgn) + "(",
      AppContext.getContext().getString(R.string.floor) + "(",
      AppContext.getContext().getString(R.string.ceil) + "(",
      AppContext.getContext().getString(R.string.arctanh) + "(",
      AppContext.getContext().getString(R.string.sum) + "(",
      AppContext.getContext().getString(R.string.diff) + "(",
      AppContext.getContext().getString(R.string.avg) + "(",
      AppContext.getContext().getString(R.string.vari) + "(",
      AppContext.getContext().getString(R.string.stdi) + "(",
      AppContext.getContext().getString(R.string.mini) + "(",
      AppContext.getContext().getString(R.string.maxi) + "(",

      AppContext.getContext().getString(R.string.min) + "(",
      AppContext.getContext().getString(R.string.max) + "(",
      AppContext.getContext().getString(R.string.std) + "(",
      AppContext.getContext().getString(R.string.mean) + "(",

      AppContext.getContext().getString(R.string.sqrt_sym) + "(",
      AppContext.getContext().getString(R.string.log2) + "(",
      AppContext.getContext().getString(R.string.log10) + "(",
      AppContext.getContext().getString(R.string.cot) + "(",

      AppContext.getContext().getString(R.string.exp) + "(",
      AppContext.getContext().getString(R.string.sign) + "(",
      AppContext.getContext().getString(R.string.gcd_up) + "(",
      AppContext.getContext().getString(R.string.log2) + "(",


      AppContext.getContext().getString(R.string.ln) + "(",
      AppContext.getContext().getString(R.string.ln) + "(",

      AppContext.getContext().getString(R.string.log2) + "(",
      AppContext.getContext().getString(R.string.op_cbrt) + "(",
      AppContext.getContext().getString(R.string.max) + "(",
      AppContext.getContext().getString(R.string.min) + "(",
      AppContext.getContext().getString(R.string.mod) + "(",
      AppContext.getContext().getString(R.string.sign) + "(",
      AppContext.getContext().getString(R.string.ans),
      AppContext.getContext().getString(R.string.eq)


  );

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    EditTextUtils.setupInput(this);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // A null text is ignored and the current content stays.
    if (text == null)
      return;

    super.setText(text, type);
    if (super.getText() != null) {
      // Every text change puts the cursor at the end; callers needing another position set it
      // again afterwards.
      setSelection(super.getText().length());
    }
  }

  @Override
  public String getCleanText() {
    // Returns the text exactly as shown, with nothing stripped.
    return getText().toString();
  }

  @Override
  public void insertText(String text) {
    // Checked first, so a refused insertion shows the limit toast and leaves the text unchanged in
    // both modes.
    if (exceedsLimit(text)) {
      ToastUtils.show(getContext().getString(R.string.txt_enter_limit_hint, maxLength));
      return;
    }

    if (checkSyntax) {
      String editable = getText().toString();
      int cursorPosition = getSelectionStart();
      int cursorPosiEnd = getSelectionEnd();

      // The text is split around the selection, so a selected range is dropped when the result is
      // written back.
      String leftStr = editable.substring(0, cursorPosition);
      String rightStr = editable.substring(cursorPosiEnd);

      if (text.length() == 1) {
        char newChar = text.charAt(0);

        // A number may contain only one decimal separator
        if (newChar == NumberSeparators.decimalSeparator) {
          // Scans left through the current number and stops at the first non-number character.
          // Example: with "3.1|4" the separator is found and the new one is refused, while
          // "3.1+2|" stops at the plus and allows it.
          for (int i = cursorPosition - 1; i >= 0; i--) {
            if (!CalcChars.isNumberChar(getText().charAt(i))) {
              break;
            }
            if (getText().charAt(i) == NumberSeparators.decimalSeparator) {
              return;
            }
          }
          for (int i = cursorPosition; i < getText().length(); i++) {
            if (!CalcChars.isNumberChar(getText().charAt(i))) {
              break;
            }
            if (getText().charAt(i) == NumberSeparators.decimalSeparator) {
              return;
            }
          }
        }

        char previousToLeft = 0;
        if (cursorPosition > 0) {
          previousToLeft = getText().charAt(cursorPosition - 1);
        }

        // Only minus may be written as an operator at the beginning
        if (cursorPosition == 0 &&
                CalcChars.isOperator(newChar) && newChar != '-') {
          return;
        }

        // A new operator replaces the operators directly before it
        if (CalcChars.isOperator(newChar) && newChar != '-') {
          // Walks back over each operator before the cursor, shortening leftStr and moving
          // cursorPosition so the new operator takes their place. Example: "5+|" with '*' becomes
          // "5*". If the operators reach the start of the text the insertion is refused, so "+|"
          // cannot become "*".
          while (CalcChars.isOperator(previousToLeft)) {
            if (cursorPosition == 1) {
              return;
            } else {
              cursorPosition--;
              if (cursorPosition > 0) {
                previousToLeft = getText().charAt(cursorPosition - 1);
              } else {
                previousToLeft = 0;
              }

              leftStr = leftStr.substring(0, cursorPosition);
            }
          }
        }

        // Degree sign cannot follow an operator
        if (newChar == '°' &&
                CalcChars.isOperator(previousToLeft)) {
          return;
        }

        // We can't write minus if the previous character is a minus
        // A minus after a plus replaces the operators before it
        if (newChar == '-') {
          // Example: "5-|" refuses a second minus, while "5*|" accepts it and gives "5*-".
          if (previousToLeft == '-') {
            return;
          }
          // After a plus, the plus and any operators before it are removed. Example: "5+|" with
          // '-' becomes "5-", while "+|" refuses the minus.
          if (previousToLeft == '+') {
            while (CalcChars.isOperator(previousToLeft)) {
              if (cursorPosition == 1) {
                return;
              } else {
                cursorPosition--;
                if (cursorPosition > 0) {
                  previousToLeft = getText().charAt(cursorPosition - 1);
                } else {
                  previousToLeft = 0;
                }

                leftStr = leftStr.substring(0, cursorPosition);
              }
            }
          }
        }
      }
      // Insert the new character
      ignoreTextChange = true;
      // setText moves the cursor to the end, so the selection is set again at cursorPosition plus
      // the inserted length; cursorPosition already accounts for any operators removed above.
      setText(leftStr + text + rightStr);

      // Place the cursor after the inserted text
      setSelection(cursorPosition + text.length());
      ignoreTextChange = false;
    } else {
      // getSelectionStart can be -1 with no selection, so it is clamped to 0. The text goes in
      // without replacing a selected range and without any syntax check.
      int cursorPosition = Math.max(0, getSelectionStart());
      getText().insert(cursorPosition, text);
    }
  }

  public void clear() {
    setText("");
  }

  public void toggleSign() {
    String editable = getText().toString();

    String newText;

    // Either strip the leading minus or prepend one
    if (editable.startsWith("-")) {
      // Only a minus at the very start of the whole expression counts, so "-12" becomes "12" and
      // "5-3" becomes "-5-3".
      newText = editable.substring(1);
    } else {
      // The limit is checked only when a character is added.
      if (exceedsLimit("-")) {
        return;
      }
      newText = "-" + editable;
    }

    setText(newText);

    setSelection(newText.length());
  }

  public void deleteChar() {
    String editable = getText().toString();
    int selection = getSelectionStart();
    // Only the selection start is used, so with a range selected the character before its start is
    // deleted and the range stays.
    String leftStr = editable.substring(0, selection);
    String rightStr = editable.substring(selection, editable.length());

    // A matching entry is removed whole and the cursor moves back by its length; no
    // single-character delete follows.
    for (String prefix : functionPrefixes) {
      if (leftStr.endsWith(prefix)) {
        int prefixLength = prefix.length();

        String newString = leftStr.substring(0, leftStr.length() - prefixLength);

        newString += rightStr;

        setText(newString);

        selection -= prefixLength;

        setSelection(selection);

        return;
      }

    }

    // With the cursor at the start, nothing is deleted.
    if (selection != 0) {

      // Delete the char before the cursor
      setText(leftStr.substring(0, leftStr.length() - 1) + rightStr);

      // If the stored text ends up two characters shorter than before, the cursor moves back two,
      // otherwise one. Example: "12|3" becomes "13" with the cursor at 1.
      if (getText().length() == editable.length() - 2) {
        selection -= 2;
      } else {
        selection -= 1;
      }

      setSelection(selection);
    }

  }

}
