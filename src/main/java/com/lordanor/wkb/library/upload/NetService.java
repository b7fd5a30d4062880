/*
 * Sends a multipart/form-data POST built by hand and returns the response body as text. Text
 * fields are written first, then each file as its own part, then the closing boundary. While a
 * file is copied, the given dialog's max and progress are set in whole mebibytes. Failures are
 * printed to standard error and rethrown, and the finally block disconnects any connection that
 * was opened.
 */
package com.lordanor.wkb.library.upload;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetService {
    public static String formPost(String postUrl, HashMap<String, String> paramsMap, HashMap<String, String> fileMap,
                                  LoadDialog dialog)
            throws IOException {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(postUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Streams the body in 1 MiB chunks rather than buffering the whole body to learn its
            // length, so large video files need not fit in memory.
            conn.setChunkedStreamingMode(1048576); // number by byte,
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                    + "9431149156168");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            if (paramsMap != null) {
                StringBuffer strBuf = new StringBuffer();
                Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();

                int index = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null)
                        continue;

                    // The first part written starts directly with its boundary, and each later
                    // part first writes a CRLF that ends the previous value. Entries with null
                    // values are skipped without advancing index, so a skipped first entry leaves
                    // no stray CRLF.
                    if (index == 0) {
                        strBuf.append("--").append("9431149156168").append("\r\n");
                        strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
                    } else {
                        strBuf.append("\r\n");
                        strBuf.append("--").append("9431149156168").append("\r\n");
                        strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
                    }

                    strBuf.append(inputValue);
                    index++;
                }

                out.write(strBuf.toString().getBytes());
            }

            if (fileMap != null) {
                Iterator<Map.Entry<String, String>> iter = fileMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null)
                        continue;
                    File file = new File(inputValue);
                    String filename = file.getName();
                    // Every file part is labelled video/mp4, whatever the file actually holds.
                    String contentType = "video/mp4";

                    out.write(new StringBuffer().append("\r\n")
                            .append("--").append("9431149156168")
                            .append("\r\n")
                            .append("Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\"" + filename
                                    + "\"\r\n")
                            .append("Content-Type: " + contentType + "\r\n\r\n").toString().getBytes());

                    DataInputStream in = new DataInputStream(new FileInputStream(file));

                    // Sizes are truncated to whole MiB: a 2.5 MiB file gives a max of 2, and a
                    // file under 1 MiB gives 0. The dialog must be non-null whenever fileMap has a
                    // non-null value.
                    long size = file.length() / 1024 / 1024;
                    int total = 0 * 1024 * 1024;
                    int length = 0;
                    int progress = 0;
                    byte[] bytes = new byte[1024];
                    try {
                        dialog.setMax((int) size);
                        while ((length = in.read(bytes)) != -1) {
                            out.write(bytes, 0, length);
                            // Each read is counted as a full 1024 bytes, whatever length it
                            // returned, so progress is an estimate; after 3072 reads total is
                            // 3145728 and progress is 3.
                            total += 1024;
                            progress = total / 1024 / 1024;
                            dialog.setProgress(progress);
                        }
                    } finally {
                        in.close();
                    }
                }
                out.write(new StringBuffer().toString().getBytes());
            }

            // The closing delimiter is the boundary followed by --, and it marks the end of the
            // multipart body.
            out.write(new StringBuilder().append("\r\n").append("--")
                    .append("9431149156168").append("--\r\n")
                    .toString().getBytes());
            out.flush();
            out.close();

            // readLine strips CR, LF or CRLF endings, and each line is re-joined with a trailing
            // \n, so the returned text uses \n line ends only.
            StringBuffer strBuf = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }

            String res = strBuf.toString();
            reader.close();

            return res;
        } catch (Exception e) {
            System.err.println("Send post request exception: " + e);
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }
}
