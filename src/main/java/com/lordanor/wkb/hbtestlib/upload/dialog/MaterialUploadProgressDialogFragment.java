/*
 * Dialog that shows a numbered progress bar, a tip line and a retry icon. Views are looked up and
 * the retry click is wired in onViewCreated, so reset, setProgress, setTips, showError and
 * showProgress must only be called after the view exists. Retry first switches the dialog back to
 * progress mode and then calls the owner's listener. Dismissal is passed on to the owner's dismiss
 * listener after the fragment's own handling.
 */
package com.lordanor.wkb.hbtestlib.upload.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils;

public class MaterialUploadProgressDialogFragment extends DialogFragment {

    private NumberProgressBar pbProgress;
    private AppCompatTextView tv_tips;
    private DialogInterface.OnDismissListener onDismissListener;
    private ImageView iv_retry;
    private View.OnClickListener onReTryClickListener;

    private void findView(@NonNull View view) {
        pbProgress = (NumberProgressBar) view.findViewById(R.id.pbProgress);
        tv_tips = (AppCompatTextView) view.findViewById(R.id.tv_tips);
        iv_retry = (ImageView) view.findViewById(R.id.iv_retry);
    }

    public static MaterialUploadProgressDialogFragment newInstance() {
        return new MaterialUploadProgressDialogFragment();
    }

    private void setListeners() {
        iv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                if (onReTryClickListener != null) {
                    onReTryClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment_warp_content);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root params are not applied; the width is set
        // in onStart instead.
        return inflater.inflate(R.layout.base_material_upload_progress, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window width is the screen width less the px50 dimension on each side, and the height
        // wraps its content. This is done in onStart because the dialog window exists by then.
        int margin = (int) getResources().getDimension(R.dimen.px50);
        getDialog().getWindow()
                .setLayout(ScreenUtils.getScreenWidth(getContext()) - margin * 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setListeners();
    }

    public void reset() {
        // Resets to a 0 to 100 scale, which matches the whole-number percent that setProgress
        // passes.
        pbProgress.setMax(100);
        pbProgress.setProgress(0);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.onDismissListener = dismissListener;
    }

    public void setOnReTryClickListener(View.OnClickListener onClickListener) {
        this.onReTryClickListener = onClickListener;
    }

    public void setProgress(int progress) {
        pbProgress.setProgress(progress);
    }

    public void setProgress(long progress, long total, float percent, long speed) {
        // Turns a 0 to 1 fraction into a whole percent. Example: 0.4567 × 10000 rounds to 4567,
        // which divided by 100 is 45.67 and is cast to 45.
        int intPercent = (int) (Math.round(percent * 10000) * 1.0f / 100);
        setProgress(intPercent);
    }

    public void setTips(String tips) {
        tv_tips.setText(tips);
    }

    public void showError() {
        // Error mode recolours the reached part of the bar and shows the retry icon; showProgress
        // undoes both.
        pbProgress.setReachedBarColor(ContextCompat.getColor(getContext(), R.color.progress_error));
        tv_tips.setText("上传失败");
        iv_retry.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        pbProgress.setReachedBarColor(ContextCompat.getColor(getContext(), R.color.app_main_color));
        tv_tips.setText("上传中");
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when it
        // reappears.
        iv_retry.setVisibility(View.INVISIBLE);
    }

}
