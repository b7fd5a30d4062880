/*
 * Shows a non-cancelable progress dialog while one file is uploaded through OssUploader.
 * startUpload shows the dialog, then creates and runs the uploader on a single background thread,
 * with the dialog as its listener. Because OssUploader posts to the main looper, progress updates
 * the bar and text on the main thread. Success or error is passed to the UploadCallback, after
 * which the dialog dismisses itself.
 */
package com.lordanor.wkb.upload;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.lordanor.wkb.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadDialog extends Dialog implements OssUploader.UploadListener2 {

    private UploadCallback callback;
    private RoundCornerProgressBar progressBar;
    private TextView progressText;

    public UploadDialog(Context context, final UploadCallback callback) {
        super(context, R.style.alert_dialog);
        // Back presses and outside touches cannot close it, so it closes only through onSuccess or
        // onError.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.callback = callback;
    }

    public void startUpload(final UploadParams params) {
        // show() runs onCreate first, so progressBar and progressText exist before the first
        // progress message.
        show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OssUploader uploader = new OssUploader(params);
                uploader.setListener(UploadDialog.this);
                // Example: prefix "rec/" and recordId "42" give "rec/42.mp4"; a null field appears
                // as "null".
                String objectKey = params.prefix + params.recordId + ".mp4";
                uploader.upload(objectKey, params.filePath);
            }
        });
        // shutdown still lets the queued upload run, and the thread ends when it finishes.
        executor.shutdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload);
        progressBar = (RoundCornerProgressBar) findViewById(R.id.upload_progress);
        progressBar.setMax(100);
        progressText = (TextView) findViewById(R.id.upload_progress_desc);
        progressText.setText("0 %");
    }

    @Override
    public void onError(String err) {
        // callback is used without a null check, so the constructor must receive a non-null one.
        callback.onError(err);
        dismiss();
    }

    @Override
    public void onProgress(long currentSize, long total) {
        // Float division avoids integer truncation: 512 of 2048 gives 25. A total of 0 gives NaN,
        // cast to 0, or Infinity, cast to Integer.MAX_VALUE.
        int percent = (int) ((float) currentSize / (float) total * 100);
        progressBar.setProgress(percent);
        progressText.setText(percent + " %");
    }

    @Override
    public void onSuccess(String path) {
        callback.onSuccess(path);
        dismiss();
    }

    public interface UploadCallback {
        void onSuccess(String path);

        void onError(String err);
    }
}
