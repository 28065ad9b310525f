/*
 * Callback for a tap on a list item, given the item and its position.
 */
package com.cyvotor.calculator.ui.click;

/**
 * item点击事件
 */

public interface OnItemClickListener<T> {
    void onItemClick(final T item, final int position);
}
