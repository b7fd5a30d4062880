/*
 * Takes the offered update from the launching intent, fills in the version, size and notes views,
 * and then waits for the user: cancel closes the screen and OK runs download. download gives
 * HttpDownloader the URL and a target path. Its completion callback either re-enables OK with a
 * failure toast, or passes the file to install, which opens the system package installer and
 * closes this screen. url and versionName are read in initView and must be set before download
 * runs, because both go into the request and the file name.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;

import java.io.File;

import app.math.HttpDownloader;

/**
 * 版本更新: shows the offered version (extras "url", "size", "desc", "versionName" from
 * UpdateChecker/AboutUs), downloads the package into the download folder and hands it to the
 * system installer.
 */
public class Update extends BaseActivity {

    private String url;
    private String versionName;
    private TextView mOk;
    private ProgressBar mProgress;

    @Override
    protected int getLayoutId() {
        return R.layout.act_update;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        versionName = intent.getStringExtra("versionName");
        // A missing "size" extra gives 0, which Formatter shows as a zero size instead of failing.
        int size = intent.getIntExtra("size", 0);

        ((TextView) findViewById(R.id.update_version)).setText(getString(R.string.find_ner_version) + ":" + versionName);
        ((TextView) findViewById(R.id.update_size)).setText(getString(R.string.update_size, Formatter.formatFileSize(this, size)));
        ((TextView) findViewById(R.id.update_desc)).setText(intent.getStringExtra("desc"));
        mProgress = (ProgressBar) findViewById(R.id.update_progress);
        mOk = (TextView) findViewById(R.id.update_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void download() {
        // Disabling OK first keeps a second tap from starting another download into the same file
        // while this one runs; only the failure branch turns it back on.
        mOk.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        // The file name carries the version, so versionName "2.3" gives downloadDir +
        // "wkb_2.3.apk", and a file for another version is not written over.
        final String path = AppConfig.downloadDir + "wkb_" + versionName + ".apk";
        HttpDownloader downloader = new HttpDownloader();
        downloader.setListener(new HttpDownloader.DownloadCallback() {
            @Override
            public void onComplete(String result) {
                mProgress.setVisibility(View.GONE);
                // Success means the downloader reported exactly the path it was given; any other
                // result, null included, counts as a failure.
                if (!path.equals(result)) {
                    mOk.setEnabled(true);
                    BaseApplication.showToast(getString(R.string.download_fail));
                    return;
                }
                install(new File(path));
            }
        });
        downloader.downloadFile(url, path);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The screen closes once the installer has been asked to open; a failed download instead
        // keeps it open with OK enabled again.
        finish();
    }
}
