/*
 * Each load call starts its own thread. The thread fetches the URL with HttpURLConnection and
 * decodes a mutable bitmap. It posts the result, or null on any exception, to the callback through
 * a Handler on the main looper, so the callback runs on the UI thread.
 */
package app.editbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image on a worker thread and hands it to the callback on the main thread, or
 * null when it cannot be fetched or decoded.
 */
public class BitmapLoader2 {

    public interface Callback {
        void onComplete(Bitmap bitmap);
    }

    private final Callback callback;

    public BitmapLoader2(Callback callback) {
        this.callback = callback;
    }

    public void load(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows up to 15 s to connect and 30 s between reads before an exception ends
                    // the fetch with null.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    try {
                        InputStream in = conn.getInputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can capture it.
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Called once per load, whether or not the fetch worked.
                        callback.onComplete(result);
                    }
                });
            }
        }).start();
    }
}
