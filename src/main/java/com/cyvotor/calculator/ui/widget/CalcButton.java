/*
 * A keypad button that fades instead of only changing state. Enabling or selecting it animates
 * alpha to full, disabling animates it to 0.2 and deselecting to 0.3. Both setters animate the
 * same alpha, so whichever runs last sets the visible opacity.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button for buttonpad
 */
public class CalcButton extends AppCompatButton {

  public CalcButton(Context context) {
    super(context);
  }

  public CalcButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CalcButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (enabled) {
      animate().alpha(1f).start();
    } else {
      animate().alpha(0.2f).start();
    }

    super.setEnabled(enabled);
  }

  @Override
  public void setSelected(boolean isSelected) {
      super.setSelected(isSelected);

      if (isSelected) {
          animate().alpha(1f).start();
      } else {
          animate().alpha(0.3f).start();
      }
  }
}
