/*
 * Finds words by prefix in a local SQLite dictionary file kept in a cache folder on external
 * storage. getDictSource returns the file's path if it exists; otherwise it starts a download to
 * that path and returns null, leaving completion to the callback. search opens the same file
 * through DbUtil, runs a LIKE query, maps each row to a Word by reflection, and closes the cursor
 * and the database before returning.
 */
package net.calritix.widgets.dict.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.support.annotation.NonNull;

import app.math.HttpDownloader;
import app.math.Md5Utils;
import app.config.ServerConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calritix.widgets.DbUtil;
import net.calritix.widgets.dict.model.Word;

public class DictUtil {
    private static final String cachePath = Environment.getExternalStorageDirectory()
            + File.separator + "examplevendor" + File.separator + "" + File.separator + "cache" + File.separator;
    private static final String dbName = "Oxford_English-Chinese_Dictionary";
    private static final String dbSuffix = "";
    private static final String dbUrl =   "/resources/%s.db3?";

    /**
     * With keyWord "app" and limit 20, this yields: select * from Words where word like 'app%'
     * limit 0,20.
     */
    private static final String sqlTemplate = "select * from Words where word like '%s%%' limit 0,%d";

    /**
     * The file on disk is named by Md5Utils.md5 of dbName, while the download URL uses dbName
     * itself.
     */
    private static final String dbFileName = Md5Utils.md5(dbName) + dbSuffix;
    private DbUtil dbUtil;
    private int limit = 20;

    public DictUtil(Context context) {
        dbUtil = new DbUtil(context);
        dbUtil.setPath(cachePath);
    }

    /**
     * Copies each column into the Word field of the same name, reading every value as a string;
     * setAccessible also lets it reach non-public fields.
     */
    private Word getWords(Cursor cursor, String[] columns) throws IllegalAccessException, NoSuchFieldException {
        Word model = new Word();
        for (int i=0; i<columns.length; i++) {
            String value = cursor.getString(cursor.getColumnIndex(columns[i]));
            Field field = model.getClass().getDeclaredField(columns[i]);
            field.setAccessible(true);
            field.set(model, value);
        }
        return model;
    }

    public String getDictSource(HttpDownloader.DownloadCallback callback) {
        String dbPath = cachePath + dbFileName;
        File dbFile = new File(dbPath);
        if (dbFile.exists()) return dbPath;
        // A random number follows the '?' in dbUrl, so each download request uses a different URL.
        String url = ServerConfig.getWebBaseUrl() + String.format(dbUrl, dbName) + Math.random();
        HttpDownloader downloader = new HttpDownloader();
        downloader.setListener(callback);
        downloader.downloadFile(url, dbPath);
        return null;
    }

    /*
    * 模糊查询
    * */
    public List<Word> search(@NonNull String keyWord) throws IllegalAccessException, NoSuchFieldException {
        dbUtil.open(dbFileName);
        String[] columns = Word.getFields();
        // 转义单引号, 防止SQL注入
        String sql = String.format(Locale.CHINA, sqlTemplate, keyWord.replace("'", "''"), limit);
        Cursor cursor = dbUtil.query(sql, new String[0]);
        List<Word> words = new ArrayList<>();
        // The do-while reads the current row before moving, so it relies on query returning a
        // cursor already placed on its first row.
        if (cursor.getCount() > 0) {
            do {
                words.add(getWords(cursor, columns));
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbUtil.close();
        return words;
    }

    /**
     * Applies to later searches only; 0 makes each query return no rows.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
