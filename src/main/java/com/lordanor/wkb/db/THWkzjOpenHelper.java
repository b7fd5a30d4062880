/*
 * Brings the schema behind DaoMasterWkzj.OpenHelper up to date. Only an old version of 17 or 18
 * triggers work: the CREATEFLAG text column is added to TeachUserClazz unless the table definition
 * already mentions that name.
 */
package com.lordanor.wkb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordanor.wkb.db.dao.DaoMasterWkzj;

public class THWkzjOpenHelper extends DaoMasterWkzj.OpenHelper {

    public THWkzjOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Does a text search of the table's CREATE statement in sqlite_master. A thrown exception is
     * printed and counts as "not found".
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private void upgrade_17_to_19(SQLiteDatabase db) {
        if (!checkColumnExists(db, "TeachUserClazz", "CREATEFLAG")) {
            db.execSQL("ALTER TABLE 'TeachUserClazz' ADD 'CREATEFLAG' TEXT DEFAULT '';");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every other old version, including 19 and above, leaves the schema unchanged.
        switch (oldVersion) {
            case 17:
            case 18:
                upgrade_17_to_19(db);
                break;
            default:
                break;
        }
    }
}
