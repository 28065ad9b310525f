/*
 * Holds a keyed group of history entries with a timestamp. Two groups are equal, and hash alike,
 * by key alone.
 */
package com.cyvotor.calculator.model;

import android.text.TextUtils;

import java.util.List;

public class HistoryGroup {
    public final String key;
    public final List<CalHistoryEntry> entries;
    public final long timestamp;

    public HistoryGroup(String key, List<CalHistoryEntry> entries, long timestamp) {
        this.key = key;
        this.entries = entries;
        this.timestamp = timestamp;
    }

    @Override
    public int hashCode() {
        // Entries and timestamp take no part in equality, so groups sharing one key collapse to
        // one in a hash set.
        return key.hashCode();

    }

    @Override
    public boolean equals(Object o) {
        if(o!=null){
            if(o instanceof HistoryGroup){
                HistoryGroup item= (HistoryGroup) o;
                return TextUtils.equals(key,item.key);
            }else{
                return false;
            }

        }
        return false;
    }
}
