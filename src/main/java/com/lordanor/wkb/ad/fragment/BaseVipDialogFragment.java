/*
 * Base dialog fragment that drops the title bar and sets a background drawable on the window. It
 * keeps the dialog open on outside touches and sizes it to the screen width minus 50dp, with
 * height wrapping the content.
 */
package com.lordanor.wkb.ad.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;

public class BaseVipDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_fragment_background);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //点击布局外不取消
        getDialog().setCanceledOnTouchOutside(false);
        //设置屏幕宽度
        int width = ScreenUtils2.getScreenWidth(BaseApplication.context());
        // Width is set in onResume, once the window is shown; if dpToPx(50.0F) gives 150 on a
        // 1080px-wide screen, the dialog is 930px wide.
        getDialog().getWindow().setLayout(width - ScreenUtils2.dpToPx(50.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
