/*
 * Defines the schema of looltv.db's sibling looltvlist.db: one table at schema version 1 whose
 * rows hold a name plus the link fields that ListDao writes.
 */
package com.norletia.looltv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ListDbHelper extends SQLiteOpenHelper
{
    public static final String[] allColumns = {"id", "url", "mode", "type", "filmid", "server", "linkid", "format"};
    public static final String[] nameColumns = {"id", "name"};

    public ListDbHelper(Context context)
    {
        super(context, "looltvlist.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE IF NOT EXISTS looltvlist_table (id integer primary key autoincrement, name varchar(50),url varchar(300),mode varchar(10),type  varchar(4),filmid varchar(100),server varchar(100),linkid varchar(100),format  varchar(20));");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // On a version change the table is dropped and rebuilt from onCreate, so stored rows are
        // lost rather than migrated.
        database.execSQL("DROP TABLE IF EXISTS  looltvlist_table");
        onCreate(database);
    }
}
