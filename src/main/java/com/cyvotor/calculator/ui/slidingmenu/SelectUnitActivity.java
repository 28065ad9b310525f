/*
 * Builds one flat row list from unit groups, where each group adds its title row and then its unit
 * rows, and shows it in a RecyclerView with two row types. The groups come either from the
 * intent's EXTRA_UNITS list, wrapped in a single group titled with EXTRA_TITLE, or from every
 * group UnitDataManager holds. Tapping a unit row is the only way out with data: the chosen
 * CalcBaseModel goes back to the caller in the result intent and the screen closes.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.activity.BaseActivity;
import com.cyvotor.calculator.work.manager.UnitDataManager;
import com.cyvotor.calculator.work.model.CalcBaseModel;
import com.cyvotor.calculator.work.model.UnitGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit picker: every group's title followed by its units; a tap returns the unit as
 * "key_select_unit". With EXTRA_UNITS it lists the units it is given instead (the currencies).
 */
public class SelectUnitActivity extends BaseActivity {
    public static final String EXTRA_UNITS = "units";
    public static final String EXTRA_TITLE = "title";

    /**
     * UnitGroup rows are titles, CalcBaseModel rows units.
     */
    private final List<Object> rows = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_unit;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        setupToolbar(getString(R.string.txt_select_unit));
        // Missing extras and a missing EXTRA_UNITS list both fall back to the full group list
        // below.
        ArrayList<CalcBaseModel> given = intentExtras == null ? null : intentExtras.getParcelableArrayList(EXTRA_UNITS);
        if (given != null) {
            UnitGroup<CalcBaseModel> group = new UnitGroup<>();
            // The title is null when the caller sends units without EXTRA_TITLE.
            group.title = intentExtras.getString(EXTRA_TITLE);
            group.units = given;
            addGroup(group);
        } else {
            for (UnitGroup<CalcBaseModel> group : UnitDataManager.getInstance().getUnitGroups()) {
                addGroup(group);
            }
        }
        RecyclerView list = findViewById(R.id.rv_units);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Type 0 is a title and 1 is a unit; for example, groups Length{m, km} give rows
                // [Length, m, km] with types [0, 1, 1].
                return rows.get(position) instanceof UnitGroup ? 0 : 1;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return viewType == 0 ? new TitleViewHolder(inflater.inflate(R.layout.item_unit_title, parent, false))
                        : new UnitViewHolder(inflater.inflate(R.layout.item_unit, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Object row = rows.get(position);
                if (holder instanceof TitleViewHolder) {
                    ((TitleViewHolder) holder).bind((UnitGroup) row);
                } else {
                    ((UnitViewHolder) holder).bind((CalcBaseModel) row);
                    // Set on every bind because holders are reused for other positions; the lambda
                    // keeps the row of this bind.
                    holder.itemView.setOnClickListener(v -> pick((CalcBaseModel) row));
                }
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }

    /**
     * The order of the adds is what places each title directly above its own units.
     */
    private void addGroup(UnitGroup<CalcBaseModel> group) {
        rows.add(group);
        rows.addAll(group.units);
    }

    private void pick(CalcBaseModel unit) {
        // CalcBaseModel is Parcelable, so the unit itself travels in the intent under this key.
        setResult(RESULT_OK, new Intent().putExtra("key_select_unit", unit));
        finish();
    }
}
