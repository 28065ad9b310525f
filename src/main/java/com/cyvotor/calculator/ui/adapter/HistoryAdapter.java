/*
 * Keeps the calculation history as one list sorted newest first, plus a list of day groups built
 * from it, and binds each entry's expression and formatted result. setEntries rebuilds both lists
 * together. The headers adapter maps a position to its entry's group: the group's index in groups
 * serves as the header id, and its key is the header text. Long presses are passed on with the
 * holder's current adapter position.
 */
package com.cyvotor.calculator.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.CalHistoryEntry;
import com.cyvotor.calculator.model.HistoryGroup;
import com.cyvotor.calculator.ui.widget.sticky.StickyAdapter;
import com.cyvotor.calculator.util.DateFormatter;
import com.cyvotor.calculator.work.callback.ItemLongClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calculation history, newest first, grouped by day; the day of each group is its sticky
 * header. A long press on an entry reports its position.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.EntryHolder> {
    /**
     * RecyclerView positions index this list, and every entry in it belongs to exactly one group.
     */
    private final List<CalHistoryEntry> entries = new ArrayList<>();
    private final List<HistoryGroup> groups = new ArrayList<>();
    private ItemLongClickListener longClickListener;

    /**
     * Entries of the same group get the same id, namely the group's index in groups.
     */
    public final StickyAdapter<RecyclerView.ViewHolder> headers = new StickyAdapter<RecyclerView.ViewHolder>() {
        @Override
        public long getItemId(int position) {
            // groupOf searches linearly through each group's entries, so every lookup can walk the
            // whole history.
            return groups.indexOf(groupOf(entries.get(position)));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_header, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(groupOf(entries.get(position)).key);
        }
    };

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setEntries(List<CalHistoryEntry> all) {
        List<CalHistoryEntry> sorted = new ArrayList<>(all);
        // Sorts newest first; Collections.sort is stable, so entries with equal times keep their
        // input order.
        Collections.sort(sorted, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        // LinkedHashMap keeps days in order of first appearance, so the day of the newest entry
        // comes first.
        Map<String, List<CalHistoryEntry>> byDay = new LinkedHashMap<>();
        for (CalHistoryEntry entry : sorted) {
            String day = DateFormatter.formatDate(entry.getTime());
            if (!byDay.containsKey(day)) {
                byDay.put(day, new ArrayList<>());
            }
            byDay.get(day).add(entry);
        }
        groups.clear();
        for (Map.Entry<String, List<CalHistoryEntry>> day : byDay.entrySet()) {
            // The third value is the time of the group's first, and so newest, entry: entries at
            // 18:00 and 09:00 of one day give a group stamped 18:00.
            groups.add(new HistoryGroup(day.getKey(), day.getValue(), day.getValue().get(0).getTime()));
        }
        // The flat list is replaced only after groups is rebuilt, and a single notify covers both.
        entries.clear();
        entries.addAll(sorted);
        notifyDataSetChanged();
    }

    public CalHistoryEntry getEntry(int position) {
        return entries.get(position);
    }

    /**
     * Returns null when the entry is in no group.
     */
    private HistoryGroup groupOf(CalHistoryEntry entry) {
        for (HistoryGroup group : groups) {
            if (group.entries.contains(entry)) {
                return group;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
        CalHistoryEntry entry = entries.get(position);
        holder.expression.setText(entry.getInputExpr());
        try {
            holder.result.setText(MathEvaluator.getInstance().formatResult(entry.getResult()));
        } catch (RuntimeException e) {
            // A result that formatResult can't take (one character, as its literals stand) shows as
            // it is.
            holder.result.setText("=" + entry.getResult());
        }
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                // getAdapterPosition is read at press time rather than using the bound position,
                // so the position stays right after items move without a rebind; it can be
                // NO_POSITION while a change is pending.
                longClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public static class EntryHolder extends RecyclerView.ViewHolder {
        final TextView expression;
        final TextView result;

        EntryHolder(View itemView) {
            super(itemView);
            expression = itemView.findViewById(R.id.tv_history_expr);
            result = itemView.findViewById(R.id.tv_history_result);
        }
    }
}
