/*
 * A progress bar and a percent label inflated from view_lessonplan_unzip; reset clears both, and
 * update sets the bar and the label to the same value.
 */
package com.lordanor.wkb.lessonplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

public class UnzipProgressView extends LinearLayout {
    private RoundCornerProgressBar progressView;
    private TextView percentView;
    /**
     * Label format: the load_more_text string followed by the number and a literal percent sign,
     * so update(42) shows that text then "42 %".
     */
    final String tips = BaseApplication.resources().getString(R.string.load_more_text) + "%1$d %%";

    public UnzipProgressView(Context context) {
        this(context, null);
    }

    public UnzipProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_lessonplan_unzip, this, true);
        progressView = (RoundCornerProgressBar) findViewById(R.id.progress);
        percentView = (TextView) findViewById(R.id.percent);
    }

    public void reset() {
        progressView.setProgress(0);
        percentView.setText("");
    }

    public void update(int progress) {
        progressView.setProgress(progress);
        percentView.setText(String.format(tips, progress));
    }
}
