/*
 * Callback for a long click on an item, with its view and position.
 */
package com.cyvotor.calculator.work.callback;

import android.view.View;

public interface ItemLongClickListener {

  void onItemLongClick(View view, int position);
}
