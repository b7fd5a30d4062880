/*
 * Adds a horizontal ProgressBar as a child of the WebView, pinned to the top with AbsoluteLayout
 * params, and drives it from its own WebChromeClient. showWaiting and hideWaiting switch the bar
 * into and out of an indeterminate state by hand. The client is set in the constructor, so
 * replacing it through setWebChromeClient drops both the progress updates and the file-chooser
 * forwarding.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top edge that follows page loading. A page's file
 * input is handed to the FileChooseListener, if one is set.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private FileChooseListener fileChooseListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Converts 3 dp to pixels. For example, a density of 2 gives 6 px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView extends AbsoluteLayout, so these params place the bar at (0, 0) across the full
        // width.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Clears any indeterminate state left by showWaiting so the real progress shows.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and reappears for the next load.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooseListener != null) {
                    // Returning true means the listener owns filePathCallback and must call
                    // onReceiveValue on it, with null if the user cancels. Returning false leaves
                    // the default handling to apply.
                    return fileChooseListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * The WebView itself, for its settings, clients and navigation.
     */
    public WebView core() {
        return this;
    }

    public void showWaiting() {
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideWaiting() {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
    }

    public void setFileChooseListener(FileChooseListener listener) {
        fileChooseListener = listener;
    }

    public interface FileChooseListener {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }
}
