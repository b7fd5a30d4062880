/*
 * Hosts a full-size WebView that loads a bundled detail page and sends element data into it by
 * calling the page's JavaScript update function. showDetail stores the JSON it gets, and refresh
 * reloads the page and then replays that stored JSON after a delay, so the page shows the same
 * data again after a reload.
 */
package net.calritix.widgets.periodic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class PeriodicDetailView extends LinearLayout {
    private WebView mDetailView;
    private String perodicJson;

    public PeriodicDetailView(Context context) {
        this(context, null);
    }

    public PeriodicDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetailView = new WebView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // A color of 0 is fully transparent, so whatever is behind this view shows through the
        // page.
        mDetailView.setBackgroundColor(0);
        addView(mDetailView, layoutParams);
        //初始化WebView
        WebSettings webSettings = mDetailView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //允许多媒体操作
        webSettings.setPluginState(WebSettings.PluginState.ON);
        refresh();
    }

    public void refresh() {
        mDetailView.loadUrl("file:///android_asset/periodic/detail.html");
        // Sends data 1000 ms after the load starts, without waiting for a load callback; before
        // any showDetail call the stored JSON is null and showDetail ignores it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showDetail(perodicJson);
            }
        }, 1000);
    }

    public void showDetail(String perodicJson) {
        if (perodicJson == null) {
            return;
        }
        this.perodicJson = perodicJson;
        // escape for use inside a single-quoted JavaScript string literal
        String escapedJson = this.perodicJson.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled first so the backslashes added later for quotes and line breaks
        // are not doubled again; for example it's becomes it\'s inside update('...').
        mDetailView.loadUrl("javascript:update('" + escapedJson + "')");
    }
}
