/*
 * Dialog base with no title bar and a custom background drawable. It stays open on outside
 * touches. In onResume its width is set to the screen width minus a margin of 150 dp, or 350 dp on
 * screens larger than 7 inches diagonally; the height wraps the content.
 */
package com.lordanor.wkb.offline.dialog;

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

public class BaseImmTestDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Android accepts window feature requests only before content is added, which is why this
        // is done here rather than in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_fragment_background);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCanceledOnTouchOutside(false); // 按外部不要取消
        int widthDp = 150;
        if (ScreenUtils2.getScreenInches(getActivity()) > 7) {
            widthDp = 350;
        }
        // For example, on a 1280 px wide screen where 150 dp is 300 px, the dialog is 980 px wide.
        getDialog().getWindow().setLayout(ScreenUtils2.getScreenWidth(BaseApplication.context()) - ScreenUtils2.dpToPx(widthDp),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
