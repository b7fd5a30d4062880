/*
 * Base dialog fragment that takes its content view from a subclass and binds its annotated fields
 * with ButterKnife in onCreateView. It also removes the title bar and applies the dialog
 * background there. Each onResume stops outside taps from closing the dialog and sizes the window:
 * content height, and screen width minus a margin that depends on screen size. Bindings are
 * released in onDestroy.
 */
package com.lordanor.wkb.live.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;

public abstract class BaseLiveTestDialogFragment extends DialogFragment {

    /**
     * Called once per onCreateView, before ButterKnife.bind, so the returned view must contain
     * every id that the subclass binds.
     */
    protected abstract View getInflateView(LayoutInflater inflater);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化背景
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_fragment_background);
        View view = getInflateView(inflater);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCanceledOnTouchOutside(false);
        //初始化宽高
        double inches = ScreenUtils2.getScreenInches(getActivity());
        // Worked values: screens of 7 inches or less get width = screen width − dpToPx(150);
        // larger screens get screen width − dpToPx(350).
        int margin = 150;
        if (inches > 7) {
            margin = 350;
        }
        getDialog().getWindow().setLayout(ScreenUtils2.getScreenWidth(BaseApplication.context()) - ScreenUtils2.dpToPx(margin), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
