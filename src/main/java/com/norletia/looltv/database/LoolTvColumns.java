/*
 * Column lists used as query projections for looltv_table and looltv_lock_table.
 */
package com.norletia.looltv.database;

public final class LoolTvColumns
{
    public static final String[] fullColumns = {"id", "name", "imageUrl", "mode", "type"};
    public static final String[] nameColumns = {"id", "name"};
}
