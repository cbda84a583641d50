/*
 * Stores channel entries in two tables of looltv.db: looltv_table for the ordinary list and
 * looltv_lock_table for entries that also carry a lock password. Every public method opens a fresh
 * connection through open(), does one insert, query or delete keyed on the name column, then
 * closes its cursor and database before returning. ChannelInfo fields map to the same columns in
 * writes and in queryAll.
 */
package com.norletia.looltv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norletia.looltv.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public final class LoolTvDao
{
    private LoolTvDbHelper helper;
    private SQLiteDatabase database = null;
    private Context context;

    public LoolTvDao(Context context)
    {
        this.context = context;
    }

    private void open()
    {
        helper = new LoolTvDbHelper(context);
        database = helper.getWritableDatabase();
    }

    public final long insert(ChannelInfo info)
    {
        open();
        ContentValues values = new ContentValues();
        // The logo goes to the imageUrl column. queryAll reads the fields back from the same
        // columns.
        values.put("name", info.name);
        values.put("imageUrl", info.logo);
        values.put("mode", info.mode);
        values.put("type", info.type);
        long rowId = database.insert("looltv_table", null, values);
        database.close();
        return rowId;
    }

    public final List queryAll()
    {
        // queryAll returns null, not an empty list, when the table has no rows, so callers must
        // check for it.
        List list = null;
        open();
        Cursor cursor = database.query("looltv_table", LoolTvColumns.fullColumns, null, null, null, null, null);
        // moveToFirst builds the first entry and the loop adds the rest, so a table with three
        // rows yields a list of three in query order.
        if (cursor.moveToFirst())
        {
            list = new ArrayList();
            ChannelInfo first = new ChannelInfo();
            first.name = cursor.getString(cursor.getColumnIndex("name"));
            first.logo = cursor.getString(cursor.getColumnIndex("imageUrl"));
            first.mode = cursor.getString(cursor.getColumnIndex("mode"));
            first.type = cursor.getString(cursor.getColumnIndex("type"));
            list.add(first);

            while (cursor.moveToNext())
            {
                ChannelInfo info = new ChannelInfo();
                info.name = cursor.getString(cursor.getColumnIndex("name"));
                info.logo = cursor.getString(cursor.getColumnIndex("imageUrl"));
                info.mode = cursor.getString(cursor.getColumnIndex("mode"));
                info.type = cursor.getString(cursor.getColumnIndex("type"));
                list.add(info);
            }
        }
        cursor.close();
        database.close();
        return list;
    }

    public final boolean existsByName(String name)
    {
        open();
        Cursor cursor = database.query("looltv_table", LoolTvColumns.nameColumns, "name =?", new String[] { name }, null, null, null);
        // A match on any row makes moveToFirst true. Several rows with the same name still yield
        // just true.
        boolean found = cursor.moveToFirst();
        cursor.close();
        database.close();
        return found;
    }

    /**
     * Works like insert, but the row goes to looltv_lock_table together with the lockPassword
     * field.
     */
    public final long insertLocked(ChannelInfo info)
    {
        open();
        ContentValues values = new ContentValues();
        values.put("name", info.name);
        values.put("imageUrl", info.logo);
        values.put("mode", info.mode);
        values.put("lockpwd", info.lockPassword);
        values.put("type", info.type);
        long rowId = database.insert("looltv_lock_table", null, values);
        database.close();
        return rowId;
    }

    public final boolean existsLocked(String name)
    {
        open();
        Cursor cursor = database.query("looltv_lock_table", LoolTvColumns.nameColumns, "name =?", new String[] { name }, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        database.close();
        return found;
    }

    /**
     * Deletes only from looltv_table. Locked entries with the same name stay until
     * deleteLockedByName is called.
     */
    public final int deleteByName(String name)
    {
        open();
        int count = database.delete("looltv_table", "name =?", new String[] { name });
        database.close();
        return count;
    }

    public final int deleteLockedByName(String name)
    {
        open();
        int count = database.delete("looltv_lock_table", "name =?", new String[] { name });
        database.close();
        return count;
    }
}
