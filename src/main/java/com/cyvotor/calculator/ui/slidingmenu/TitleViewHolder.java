/*
 * Holds the title TextView of a RecyclerView header row, looked up once in the constructor, and
 * bind() puts the given UnitGroup's title into it.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.model.UnitGroup;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
    }

    public void bind(UnitGroup group){
        this.titleView.setText(group.title);
    }
}
