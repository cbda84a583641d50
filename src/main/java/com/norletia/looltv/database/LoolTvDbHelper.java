/*
 * Defines looltv.db with two tables of the same shape, except that looltv_lock_table adds a
 * lockpwd column. Both tables are created together and dropped together.
 */
package com.norletia.looltv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LoolTvDbHelper extends SQLiteOpenHelper
{
    public LoolTvDbHelper(Context context)
    {
        // At version 2, opening a database created at an older version makes SQLiteOpenHelper call
        // onUpgrade.
        super(context, "looltv.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS looltv_table (id integer primary key autoincrement, name varchar(50),imageUrl varchar(100),mode varchar(10),type  varchar(4));");
        database.execSQL("CREATE TABLE IF NOT EXISTS looltv_lock_table (id integer primary key autoincrement, name varchar(50),imageUrl varchar(100),mode varchar(10),lockpwd varchar(10),type  varchar(4));");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Both tables are dropped and rebuilt, so stored channels and locked entries are lost on
        // upgrade.
        database.execSQL("DROP TABLE IF EXISTS  looltv_table");
        database.execSQL("DROP TABLE IF EXISTS  looltv_lock_table");
        onCreate(database);
    }
}
