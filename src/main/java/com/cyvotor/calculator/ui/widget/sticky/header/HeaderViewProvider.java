/*
 * Contract for obtaining the header view to draw for an adapter position.
 */
package com.cyvotor.calculator.ui.widget.sticky.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderViewProvider {

    View getHeaderView(RecyclerView recyclerView, int position);
}
