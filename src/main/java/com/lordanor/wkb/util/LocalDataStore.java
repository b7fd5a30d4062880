/*
 * Keeps a small string-to-string map as one encrypted line in a file under the app's database
 * directory. get2 and put each first make sure the file exists. loadMap then reads the first line,
 * decrypts it with DesCipher and splits it into key/value pairs. put adds or replaces one entry,
 * re-encodes the whole map with encodeMap, encrypts it and overwrites the file. Nothing is cached
 * between calls, so every read and write goes back to disk.
 */
package com.lordanor.wkb.util;

import com.lordanor.wkb.AppConfig;

import app.math.DesCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 本地存储对象
 */
public class LocalDataStore {

    /**
     * Set once in the constructor; every instance reads and writes the same file.
     */
    private final String filePath;

    public LocalDataStore() {
        this.filePath = AppConfig.dbDir + "sys.db";
    }

    private void ensureFileExists() throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            // A freshly created empty file makes readRawLine return null, which loadMap treats as
            // an empty map.
            file.createNewFile();
        }
    }

    /**
     * Writes "key:value;" for each entry, so {a=1, b=2} gives "a:1;b:2;" in HashMap iteration
     * order. Keys and values must not contain ':' or ';', because loadMap splits on those
     * characters.
     */
    private String encodeMap(Map<String, String> mapData) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mapData.entrySet()) {
            builder.append(entry.getKey());
            builder.append(":");
            builder.append(entry.getValue());
            builder.append(";");
        }
        return builder.toString();
    }

    private Map<String, String> loadMap() throws
            IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        String value = readRawLine();
        Map<String, String> objectMap = new HashMap<>();
        if (value == null) {
            return objectMap;
        }
        value = DesCipher.desDecrypt("taergbkw", "taergbkw", value);
        // String.split drops trailing empty strings, so "a:1;b:2;" yields exactly two pieces.
        String kvStrings[] = value.split(";");

        if (kvStrings.length > 0) {
            for (String kvString : kvStrings) {
                String kv[] = kvString.split(":");
                objectMap.put(kv[0], kv[1]);
            }
        }

        return objectMap;
    }

    private String readRawLine() throws IOException {

        BufferedReader bufferedReader = new BufferedReader(
                new FileReader(filePath));

        // Only the first line is read; put writes the ciphertext with no line break, so the whole
        // store fits on that one line.
        String value = bufferedReader.readLine();
        bufferedReader.close();
        return value;
    }

    public String get2(String key) throws
            IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        ensureFileExists();
        Map<String, String> objectMap = loadMap();
        String value = objectMap.get(key);

        if(value == null) {
            // A missing key yields the string "10", never null.
            value = "10";
        }
        return value;
    }

    public void put(String key, String value) throws
            IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        ensureFileExists();
        // The existing map is loaded first so other keys are kept, because the writer below
        // truncates the file.
        Map<String, String> allMap = loadMap();
        allMap.put(key, value);
        // append=false truncates the file when it is opened.
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePath, false));

        value = encodeMap(allMap);
        value = DesCipher.desEncrypt("taergbkw", "taergbkw", value);
        bufferedWriter.write(value, 0, value.length());
        bufferedWriter.flush();
        bufferedWriter.close();
    }

}
