/*
 * Opens one SQLite file from a directory on external storage, copying it from the assets folder
 * data/ the first time if it is missing. open must succeed before query, fetchData or close are
 * used, since they all work on the database it stores. The helper's onCreate and onUpgrade are
 * empty, so the schema comes entirely from the copied file.
 */
package net.calritix.widgets;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DbUtil {
    private Context mContext;
    private SQLiteDatabase mSQLiteDatabase;
    private DatabaseHelper mDatabaseHelper;
    private String dbpath;
    private String mDbName;

    public DbUtil(Context ctx) {
        mContext = ctx;
        dbpath = Environment.getExternalStorageDirectory() + File.separator + "lordanor"
                + File.separator + "wkb" + File.separator + "db" + File.separator;
    }

    public void setPath(String path) {
        // Must end with a separator, because checkDb and open append the file name directly.
        dbpath = path;
    }

    private boolean checkDb() {
        String dbFileName = dbpath + mDbName;
        File dbfile = new File(dbFileName);
        // An existing file is used as it is, even if it differs from the asset.
        if (dbfile.exists()) {
            return true;
        } else {
            InputStream pis = null;
            OutputStream pos = null;
            try {
                pis = mContext.getAssets().open("data/" + mDbName);//打开assets的源文件
                pos = new FileOutputStream(dbFileName);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = pis.read(buffer)) > 0) {
                    pos.write(buffer, 0, length);
                }
                pis.close();
                pos.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (pis != null) {
                        pis.close();
                    }
                    if (pos != null) {
                        pos.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A failed copy removes the partial file, so the next open retries the copy
                // instead of opening a truncated database.
                dbfile.delete();
                return false;
            }
            return true;
        }
    }

    public boolean open(String dbName) {
        mDbName = dbName;
        if (!checkDb()) {
            return false;
        }
        // Passes the full path as the helper's name, with version 1, so it opens the copied file
        // directly.
        mDatabaseHelper = new DatabaseHelper(mContext, dbpath + mDbName);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        return true;
    }

    public void close() {
        mSQLiteDatabase.close();
        mDatabaseHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, 1);
        }

        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public Cursor query(String sql, String[] selectionArgs) {
        Cursor c = mSQLiteDatabase.rawQuery(sql, selectionArgs);
        if (c != null) {
            // Positions the cursor on the first row; for an empty result moveToFirst returns
            // false, so callers should check getCount before reading.
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchData(String table, String[] columns, String selection) {
        // The selection takes no arguments, so any values must already be written into the string.
        Cursor c = mSQLiteDatabase.query(table, columns, selection, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
}
