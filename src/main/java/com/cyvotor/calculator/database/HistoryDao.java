/*
 * Reads and writes calculation history rows in tb_history through one shared Database helper.
 * getInstance lazily builds a single instance with double-checked locking. insert, deleteById and
 * clearAll open the writable database, and queryAll opens the readable one. Rows are matched by
 * their time value, which serves as the entry's id.
 */
package com.cyvotor.calculator.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.CalHistoryEntry;

import java.util.ArrayList;

public class HistoryDao {
    private Database database;
    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile HistoryDao instance;

    public HistoryDao() {
        database = new Database(AppContext.getContext());
    }

    public static HistoryDao getInstance() {
        if (instance == null) {
            // Locks on MathEvaluator's class object. The second null check stops two threads that
            // both saw null from each building an instance.
            synchronized (MathEvaluator.class) {
                if (instance == null) {
                    instance = new HistoryDao();
                }
            }
        }
        return instance;

    }

    public long insert(CalHistoryEntry item) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("time", item.getTime());
        cv.put("inputExpr", item.getInputExpr());
        cv.put("result", item.getResult());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, such as a second entry
        // with the same time, which the primary key rejects.
        return db.insert("tb_history", null, cv);
    }

    public long clearAll() {
        SQLiteDatabase db = database.getWritableDatabase();
        long count = db.delete("tb_history", null, null);
        return count;
    }

    /**
     * The id is the entry's time value. Returns the number of rows removed, 0 when none match, or
     * -1 if the delete threw.
     */
    public long deleteById(long id) {
        SQLiteDatabase db = database.getWritableDatabase();
        long result = -1;
        try {
            result = db.delete("tb_history", "time=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rows come back in no set order. A row that fails to convert is skipped, and a failure
     * outside the row loop returns whatever was collected so far, possibly an empty list.
     */
    public ArrayList<CalHistoryEntry> queryAll() {
        ArrayList<CalHistoryEntry> os = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM tb_history", null);
        try {
            if (cr.moveToFirst()) {
                do {
                    try {
                        long time = cr.getLong(cr.getColumnIndex("time"));
                        String inputExpr = cr.getString(cr.getColumnIndex("inputExpr"));
                        String result = cr.getString(cr.getColumnIndex("result"));
                        CalHistoryEntry item = new CalHistoryEntry(inputExpr, result, time);
                        os.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 指向下一行
                } while (cr.moveToNext());
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }
}
