/*
 * Each call starts its own thread, so several fetches may run at once and all report to whichever
 * listener is set when they finish. Both paths share copy, which streams the response into an
 * OutputStream, and report, which posts the outcome to the main looper.
 */
package app.math;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one url on a worker thread and reports on the main thread: the saved path (downloadFile)
 * or the body text (fetchText), and "404" when the fetch fails.
 */
public class HttpDownloader {

    public interface DownloadCallback {
        void onComplete(String result);
    }

    public interface OnCompleteListener extends DownloadCallback {
    }

    private DownloadCallback listener;

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public void downloadFile(final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(path);
                // The body goes to path.part and is renamed only after a full copy, so path never
                // holds a half-written file.
                File part = new File(path + ".part");
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(part);
                    try {
                        copy(url, out);
                    } finally {
                        out.close();
                    }
                    if (!part.renameTo(target)) {
                        throw new java.io.IOException("rename failed: " + path);
                    }
                    report(path);
                } catch (Exception e) {
                    // Any failure, whether a non-2xx status, a timeout or a failed rename, deletes
                    // the partial file and reports "404".
                    part.delete();
                    report("404");
                }
            }
        }).start();
    }

    public void fetchText(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(url, out);
                    // The whole body is held in memory and decoded as UTF-8.
                    report(out.toString("UTF-8"));
                } catch (Exception e) {
                    report("404");
                }
            }
        }).start();
    }

    private static void copy(String url, OutputStream out) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Waits up to 15 s to connect and 30 s between reads before failing.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Any status outside 200..299, such as 304 or 500, counts as a failure.
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
        } finally {
            conn.disconnect();
        }
    }

    private void report(final String result) {
        // The listener is read when the result is ready; with none set the result is dropped.
        final DownloadCallback callback = listener;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }
}
