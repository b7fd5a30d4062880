package com.lordanor.wkb.interf;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.utils.DialogHelp;

/**
 * Common abstract base for the classroom-teaching fragments: they take data as a JSON string,
 * refresh on demand and share a wait dialog.
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog waitDialog;

    public abstract void setData(String data);

    public abstract void refresh();

    public void showWait() {
        if (waitDialog == null) {
            waitDialog = DialogHelp.getWaitDialog(getActivity(), null);
        }
        waitDialog.show();
    }

    public void hideWait() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Closes the wait dialog and shows the message, if any, as a toast.
     */
    public void hideWait(String message) {
        hideWait();
        if (!TextUtils.isEmpty(message)) {
            BaseApplication.showToast(message);
        }
    }
}
