/*
 * Writes and deletes rows of looltvlist_table in the database that ListDbHelper creates. Each
 * public method opens the database through open(), runs one insert or delete, and closes it before
 * returning. No connection is held between calls.
 */
package com.norletia.looltv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caldeza.tools.TextCodec;
import com.norletia.looltv.FilmLinkInfo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class ListDao
{
    private ListDbHelper helper;
    private SQLiteDatabase database = null;
    private Context context;

    public ListDao(Context context)
    {
        this.context = context;
    }

    private void open()
    {
        helper = new ListDbHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Removes every row whose name equals the argument and returns how many were removed, which is
     * 0 when none match.
     */
    public final int deleteByName(String name)
    {
        open();
        int count = database.delete("looltvlist_table", "name =?", new String[] { name });
        database.close();
        return count;
    }

    public final long insert(String name, FilmLinkInfo info)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        open();
        ContentValues values = new ContentValues();
        values.put("name", name);
        // url, filmid and server are stored through TextCodec.encode. If encoding throws, the
        // exception reaches the caller before insert runs, so no row is written.
        values.put("url", TextCodec.encode(info.url));
        values.put("mode", info.mode);
        values.put("type", info.type);
        values.put("filmid", TextCodec.encode(info.filmId));
        values.put("server", TextCodec.encode(info.server));
        values.put("linkid", info.linkId);
        values.put("format", info.format);
        // Returns the new row id, or -1 when SQLiteDatabase.insert reports a failed insert.
        long rowId = database.insert("looltvlist_table", null, values);
        database.close();
        return rowId;
    }
}
