/*
 * Brings the database schema behind DaoMasterVVSchool.OpenHelper up to date when the stored
 * version is older than the current one. onUpgrade picks a starting step from the old version and
 * falls through to each later step. Every step adds a column only after checkColumnExists reports
 * it missing, so a step whose column already exists does nothing.
 */
package com.lordanor.wkb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordanor.wkb.db.dao.DaoMasterVVSchool;

public class THVVOpenHelper extends DaoMasterVVSchool.OpenHelper {

    public THVVOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Looks for the table's row in sqlite_master and asks whether its stored CREATE statement
     * contains the column name anywhere as text. Any exception is printed and the method returns
     * false, so the caller then tries the ALTER. The finally block closes the cursor on every
     * path.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Wrapping the name in % lets LIKE match it at any position in the table definition.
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

    private void upgrade_20_to_21(SQLiteDatabase db) {
        if (!checkColumnExists(db, "LessonPlan", "BOOKLET")) {
            db.execSQL("ALTER TABLE 'LessonPlan' ADD 'BOOKLET' TEXT DEFAULT '';");
        }
        if (!checkColumnExists(db, "LessonPlan", "VERSION")) {
            db.execSQL("ALTER TABLE 'LessonPlan' ADD 'VERSION' TEXT DEFAULT '';");
        }
    }

    private void upgrade_21_to_22(SQLiteDatabase db) {
        if (!checkColumnExists(db, "LessonPlan", "GUID")) {
            db.execSQL("ALTER TABLE 'LessonPlan' ADD 'GUID' TEXT DEFAULT '';");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so every later migration step runs as well
        switch (oldVersion) {
            // An old version of 17 or 18 starts here and runs all three steps. Versions 19 and 20
            // skip the first step, 21 runs only the last, and any other old version changes
            // nothing.
            case 17:
            case 18:
                upgrade_17_to_19(db);
            case 19:
            case 20:
                upgrade_20_to_21(db);
            case 21:
                upgrade_21_to_22(db);
                break;
            default:
                break;
        }
    }
}
