/*
 * Callback that receives the new integer rating from a rating widget.
 */
package com.cyvotor.calculator.ui.widget.ratingbar;

public interface OnRatingListener {
  void onRatingChanged(int rating);
}
