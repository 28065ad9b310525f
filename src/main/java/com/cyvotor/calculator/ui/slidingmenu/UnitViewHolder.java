/*
 * Holds the name TextView of a unit row in a RecyclerView and fills it from a CalcBaseModel in
 * bind().
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.model.CalcBaseModel;

public class UnitViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;

    public UnitViewHolder(View itemView) {
        super(itemView);
        this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    public void bind(CalcBaseModel unit){
        // A unit whose symbol is empty or equals "X" shows its name alone; otherwise the symbol
        // follows in brackets, e.g. name "Meter" and unit "m" give "Meter (m)".
        if(TextUtils.isEmpty(unit.unit) || TextUtils.equals(unit.unit, "X")){
            nameView.setText(unit.name);
            return;
        }
        nameView.setText(unit.name + " (" + unit.unit + ")");
    }
}
