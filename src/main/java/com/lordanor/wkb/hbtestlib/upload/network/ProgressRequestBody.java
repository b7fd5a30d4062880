/*
 * Passes content type and length through to a wrapped body. In writeTo it sends the wrapped body's
 * bytes through a counting sink that, on each write, reports total size, bytes so far, fraction
 * and speed to the listener. The listener is looked up on every write, so it may be set or cleared
 * while an upload is running.
 */
package com.lordanor.wkb.hbtestlib.upload.network;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and tells its listener how much of it has been written.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private Listener listener;

    public ProgressRequestBody(RequestBody body) {
        this.body = body;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // contentLength may be -1 when the wrapped body does not know its size; progress is then
        // always reported as 0.
        final long total = contentLength();
        final long start = SystemClock.elapsedRealtime();
        // The wrapped body writes into this buffer, which hands chunks to the forwarding sink,
        // where they are counted on their way to the real sink.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    // elapsed is at least 1 ms to avoid dividing by zero. Example: 500000 bytes
                    // after 250 ms gives 500000 * 1000 / 250 = 2000000 bytes per second.
                    long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                    float progress = total > 0 ? written * 1f / total : 0f;
                    // bytes per second
                    listener.onRequestProgress(total, written, progress, written * 1000 / elapsed);
                }
            }
        });
        body.writeTo(counting);
        // Without this flush the last buffered bytes would not reach the sink, and would not be
        // counted, before writeTo returns.
        counting.flush();
    }

    public interface Listener {
        /**
         * Called from inside write, on whatever thread writes the request, so UI work in an
         * implementation must be posted to the main thread.
         */
        void onRequestProgress(long totalSize, long uploadedSize, float progress, long speed);
    }
}
