/*
 * Sends a multipart/form-data POST over HttpURLConnection and returns the response body as text.
 * formPost opens a chunked connection, writes the text fields, then each file part and the closing
 * boundary, and finally reads the whole response. File bytes are streamed in blocks, and progress
 * goes to the PostListener stored for the current call together with its task id. Because both are
 * kept in fields, one instance should serve one post at a time. Checked exceptions are rethrown
 * unchecked through sneakyThrow.
 */
package com.lordanor.wkb.project.upload;

import com.lordanor.wkb.project.listener.PostListener;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class FormPostUtil {

    private PostListener postListener;

    private String taskId;

    private HttpURLConnection getConnection(URL url, String boundary) throws IOException {
        HttpURLConnection conn = null;

        conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // Chunked streaming sends the body in 1 MB chunks instead of buffering it all to compute a
        // Content-Length, so large files need not fit in memory.
        conn.setChunkedStreamingMode(1024 * 1024);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
        // The boundary given here must match the one used for every part delimiter written later.
        conn.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);
        return conn;
    }

    private String getContentType(String filepath) {
        // Upper-casing makes the extension match case-insensitive: cover.gnp becomes COVER.GNP and
        // maps to image/png. Unknown or missing extensions fall back to application/octet-stream.
        String extName = filepath.toUpperCase();
        String contentType = "application/octet-stream";
        if (extName.endsWith(".MP4")) {
            contentType = "video/mp4";
        } else if (extName.endsWith(".ZIP")) {
            contentType = "application/zip";
        } else if (extName.endsWith(".PNG")) {
            contentType = "image/png";
        } else if (extName.endsWith(".GNP")) {
            contentType = "image/png";
        }
        return contentType;
    }

    private StringBuffer getText(Map<String, String> textParams, String boundary) {
        StringBuffer sbText = new StringBuffer();
        Iterator<Entry<String, String>> textIterator = textParams.entrySet().iterator();
        // i counts parts actually written, not entries, so skipped null values never cause a
        // leading CRLF.
        int i = 0;
        while (textIterator.hasNext()) {
            Entry<String, String> entry = textIterator.next();
            String inputName = entry.getKey();
            String inputValue = entry.getValue();
            if (inputValue == null) {
                continue;
            }
            // The first part starts right at its delimiter, and later parts are preceded by CRLF
            // to end the previous value. For a=1, b=2 the text is --B, CRLF, the a header, a blank
            // line, 1, then CRLF --B and the b part. Entries follow the map's iteration order, and
            // no trailing CRLF is written because the next writer starts with its own.
            if (i == 0) {
                sbText.append("--").append(boundary).append("\r\n");
                sbText.append("Content-Disposition: form-data; name=\""
                        + inputName + "\"\r\n\r\n");
                sbText.append(inputValue);
            } else {
                sbText.append("\r\n").append("--").append(boundary).append("\r\n");
                sbText.append("Content-Disposition: form-data; name=\""
                        + inputName + "\"\r\n\r\n");
                sbText.append(inputValue);
            }

            i++;
        }
        return sbText;
    }

    private void writeFiles(Map<String, String> fileparams, OutputStream output, String boundary) {
        try {
            for (Entry<String, String> entry : fileparams.entrySet()) {
                String inputName = entry.getKey();
                String inputValue = entry.getValue();
                if (inputValue == null) {
                    continue;
                }
                File file = new File(inputValue);
                String filename = file.getName();
                // The content type comes from the file name, while the part name is the map key.
                String contentType = getContentType(file.getName());
                StringBuffer sb = new StringBuffer();
                sb.append("\r\n").append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\""
                        + inputName + "\"; filename=\"" + filename + "\"\r\n");
                sb.append("Content-Type: " + contentType + "\r\n\r\n");

                output.write(sb.toString().getBytes());
                DataInputStream in = new DataInputStream(new FileInputStream(
                        file));

                // Progress is reported against the file's length at this point. currentCount is
                // the running total over blocks of up to 1024 bytes, so a 2500-byte file reports
                // 1024, 2048 and then 2500.
                long totalWriteCount = file.length();
                int bytes = 0;
                int currentCount = 0;
                int bufferSize = 1024;
                byte[] bufferOfData = new byte[bufferSize];
                try {
                    while ((bytes = in.read(bufferOfData)) != -1) {
                        output.write(bufferOfData, 0, bytes);
                        currentCount += bytes;
                        if (postListener != null) {
                            postListener.onWriteData(taskId, totalWriteCount, currentCount);
                        }
                    }
                } finally {
                    // Closes the file even if writing to the connection fails.
                    in.close();
                }
            }
            String sbText = getText(new HashMap<String, String>(), boundary).toString();
            output.write(sbText.getBytes());
            // The closing delimiter, the boundary followed by two hyphens, ends the multipart body
            // after the last file.
            String endBoundary = "\r\n--" + boundary + "--\r\n";
            output.write(endBoundary.getBytes());
            output.flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void writeText(Map<String, String> textParams, OutputStream output, String boundary) {

        String sbText = getText(textParams, boundary).toString();

        try {
            output.write(sbText.getBytes());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The fields set here are read by writeFiles during this call. Text parts go first, then file
     * parts; when there are no files, the closing delimiter is written directly so the body is
     * still terminated. The parameters are declared as HashMap because ServiceAysnTask looks this
     * method up by the runtime classes of its arguments.
     */
    public String formPost(String taskId, String urlStr, HashMap<String, String> textParams, HashMap<String, String> fileparams, PostListener postListener) {

        this.taskId = taskId;
        this.postListener = postListener;
        HttpURLConnection conn = null;
        // The same fixed boundary is used for every request.
        String boundary = "9431149156168";
        try {
            URL url = new URL(urlStr);
            conn = getConnection(url, boundary);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            if (textParams != null) {
                writeText(textParams, outputStream, boundary);
            }

            if (fileparams != null) {
                writeFiles(fileparams, outputStream, boundary);
            } else {
                outputStream.write(("\r\n--" + boundary + "--\r\n").getBytes());
            }

            // Closing the output stream finishes the request body before the response is read.
            outputStream.close();

            StringBuffer b = new StringBuffer();
            // getInputStream throws for HTTP statuses of 400 and above, so such replies reach the
            // caller as an exception rather than as response text.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line is followed by \n, so the result ends with a newline unless the body
                // is empty.
                b.append(line).append("\n");
            }
            String result = b.toString();
            in.close();
            return result;
        } catch (Exception e) {
            throw sneakyThrow(e);
        } finally {
            if (conn != null) {
                // The connection is released whether the post succeeded or threw.
                conn.disconnect();
            }
        }


    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes the cast to T a no-op at run time; the RuntimeException return type only
        // lets callers write throw sneakyThrow(t).
        throw (T) t;
    }

}
