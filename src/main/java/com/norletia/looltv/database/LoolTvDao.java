package com.norletia.looltv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norletia.looltv.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for looltv_table and looltv_lock_table. Every method opens its own database and
 * closes it before returning, so no connection is held between calls.
 */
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
        // ChannelInfo fields map to columns by position: title to name, sign to imageUrl,
        // timestamp to mode, memberId to type. queryAll reads them back the same way.
        values.put("name", info.title);
        values.put("imageUrl", info.sign);
        values.put("mode", info.timestamp);
        values.put("type", info.memberId);
        long rowId = database.insert("looltv_table", null, values);
        database.close();
        return rowId;
    }

    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null.
     */
    public final List queryAll()
    {
        List list = null;
        open();
        Cursor cursor = database.query("looltv_table", LoolTvColumns.fullColumns, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
            list = new ArrayList();
            // The first row is read on its own because moveToFirst has already positioned the
            // cursor on it. The loop then handles rows two onward.
            ChannelInfo first = new ChannelInfo();
            first.title = cursor.getString(cursor.getColumnIndex("name"));
            first.sign = cursor.getString(cursor.getColumnIndex("imageUrl"));
            first.timestamp = cursor.getString(cursor.getColumnIndex("mode"));
            first.memberId = cursor.getString(cursor.getColumnIndex("type"));
            list.add(first);

            while (cursor.moveToNext())
            {
                ChannelInfo info = new ChannelInfo();
                info.title = cursor.getString(cursor.getColumnIndex("name"));
                info.sign = cursor.getString(cursor.getColumnIndex("imageUrl"));
                info.timestamp = cursor.getString(cursor.getColumnIndex("mode"));
                info.memberId = cursor.getString(cursor.getColumnIndex("type"));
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
        // True if at least one row has exactly this name. Only id and name are fetched.
        Cursor cursor = database.query("looltv_table", LoolTvColumns.nameColumns, "name =?", new String[] { name }, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        database.close();
        return found;
    }

    public final long insertLocked(ChannelInfo info)
    {
        open();
        ContentValues values = new ContentValues();
        values.put("name", info.title);
        values.put("imageUrl", info.sign);
        values.put("mode", info.timestamp);
        // lockpwd is filled from info.nonce. The other columns use the same field mapping as
        // insert.
        values.put("lockpwd", info.nonce);
        values.put("type", info.memberId);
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

    public final int deleteByName(String name)
    {
        open();
        // Deletes all rows with this name and returns how many, or 0 if none matched.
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
