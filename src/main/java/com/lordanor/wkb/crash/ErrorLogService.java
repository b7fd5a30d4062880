/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection: one part per text field, one
 * octet-stream part per file streamed from disk, then a closing boundary. The whole reply is then
 * read back as UTF-8. formPost declares HashMap parameters because ReflectiveTask finds the method
 * by the runtime classes of its arguments.
 */
package com.lordanor.wkb.crash;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a crash report: a multipart form with text fields and files. ReflectiveTask creates this
 * class through its no-arg constructor, so that constructor has to stay public.
 */
public class ErrorLogService {

    /**
     * Posts the fields and the files (form name to file path) and returns the server's reply.
     */
    public String formPost(String url, HashMap<String, String> fields, HashMap<String, String> files) throws IOException {
        // A random UUID boundary keeps the separator from matching text inside the parts.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = null;
        // Set only after the body is fully written. On failure, the finally block closes the
        // stream and disconnects; on success, the connection stays open so the reply can be read.
        boolean sent = false;
        try {
            out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.writeBytes("--" + boundary + "\r\n");
                // writeBytes keeps only the low byte of each char, so names written here must be
                // ASCII. Values are encoded as UTF-8 and written with write.
                out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                out.write(field.getValue().getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"\r\n");
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                // A missing file throws FileNotFoundException here, which leaves sent false and
                // ends the request.
                InputStream in = new FileInputStream(f);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.writeBytes("\r\n");
            }
            out.writeBytes("--" + boundary + "--\r\n");
            out.close();
            sent = true;
        } finally {
            if (!sent) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                connection.disconnect();
            }
        }

        // For an HTTP error status, getInputStream throws IOException, which goes to the caller.
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(in, reply);
            return reply.toString("UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
