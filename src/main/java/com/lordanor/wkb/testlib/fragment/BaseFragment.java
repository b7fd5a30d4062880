/*
 * Gates a screen-recording flow behind login and reports how it ends to a listener. toRecording
 * stores the TestInfo and either launches Recording directly or first launches AccountInput.
 * onActivityResult routes both results by request code: it starts Recording after a successful
 * login and forwards the returned guid when recording ends. Subclasses share isRecording and
 * eventListener with this flow.
 */
package com.lordanor.wkb.testlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.testlib.Recording;
import com.lordanor.wkb.testlib.TestInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseFragment extends Fragment {
    /**
     * Request code for the Recording activity; the login screen uses 1033, and onActivityResult
     * tells the two results apart by these values.
     */
    private static final int REQUEST_CODE = 19527;
    protected EventListener eventListener;
    protected TestInfo testInfo;
    protected AtomicBoolean isRecording = new AtomicBoolean(false);

    /**
     * Copies the fields of testInfo into extras, so toRecording must have stored a TestInfo before
     * this runs.
     */
    private void startRecording() {
        Intent intent = new Intent(getActivity(), Recording.class);
        intent.putExtra("imagepath", testInfo.getImgpath());
        intent.putExtra("tlid", testInfo.getTlid());
        intent.putExtra("money", testInfo.getMoney());
        intent.putExtra("vipday", testInfo.getVipday());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Bundle bundle = data != null ? data.getExtras() : null;
            switch (requestCode) {
                case REQUEST_CODE:
                    // Cleared whether or not a guid came back, so a new recording can be requested
                    // after this one ends.
                    isRecording.set(false);
                    String guid = bundle.getString("guid");
                    if (!TextUtils.isEmpty(guid)) {
                        eventListener.endRecording(guid);
                    }
                    break;
                case 1033:
                    int result = bundle.getInt("result");
                    // Only a result extra of 1 continues into recording; any other value ends the
                    // flow here.
                    if (result == 1) {
                        startRecording();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    protected void toRecording(TestInfo testInfo) {
        this.testInfo = testInfo;
        if (BaseApplication.getLoginUserBean().isLogin()) {
            startRecording();
        } else {
            Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
            intent.putExtra("LOGIN_MODE", 1);
            startActivityForResult(intent, 1033);
        }
    }

    public interface EventListener {
        void hideBack(String state);

        void endRecording(String guid);
    }
}
