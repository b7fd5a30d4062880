/*
 * Opens the HBRecording activity for an HBTestInfo, and sends the user through the AccountInput
 * login screen first when no one is logged in. toRecording stores the test info and either starts
 * recording at once or launches login with request code 1033. A login result of 1 then starts
 * recording with is_library true and isLocal false. When HBRecording returns, isRecording is
 * cleared and a non-empty guid is passed to the EventListener's endRecording.
 */
package com.lordanor.wkb.hbtestlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.hbtestlib.HBRecording;
import com.lordanor.wkb.hbtestlib.model.HBTestInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class HBBaseFragment extends Fragment {
    private static final int REQUEST_CODE = 19527;
    protected HBTestInfo testInfo;
    protected EventListener eventListener;

    /**
     * Within this class it is only reset to false, when HBRecording returns; subclasses can read
     * or set it.
     */
    protected AtomicBoolean isRecording = new AtomicBoolean(false);

    /**
     * isLocal picks the local image path over the image URL. The test fields travel as intent
     * extras, and the result comes back to onActivityResult under REQUEST_CODE.
     */
    private void startRecording(boolean is_library, boolean isLocal, long time) {
        Intent intent = new Intent(getActivity(), HBRecording.class);
        intent.putExtra("imagepath", isLocal ? testInfo.getImgpath() : testInfo.getImgUrl());
        intent.putExtra("tlid", testInfo.getTlid());
        intent.putExtra("money", testInfo.getMoney());
        intent.putExtra("vipday", testInfo.getVipday());
        intent.putExtra("is_library", is_library);
        intent.putExtra("isLocal", isLocal);
        intent.putExtra("time", time);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null when the launched activity returns no result. The exception from
        // reading a null bundle, or from an unset eventListener, is caught and printed here.
        try {
            Bundle bundle = data != null ? data.getExtras() : null;
            switch (requestCode) {
                case 1033:
                    // After login, time is read from the login result with a default of 0, not
                    // kept from the earlier toRecording call.
                    int result = bundle.getInt("result", 0);
                    long time = bundle.getLong("time", 0);
                    if (result == 1) {
                        startRecording(true, false, time);
                    }
                    break;
                case REQUEST_CODE:
                    isRecording.set(false);
                    String guid = bundle.getString("guid");
                    if (!TextUtils.isEmpty(guid)) {
                        eventListener.endRecording(guid);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * testInfo is stored before either branch, so it is already set when startRecording runs after
     * a later login result.
     */
    protected void toRecording(HBTestInfo info, boolean is_library, boolean isLocal, long time) {
        this.testInfo = info;
        if (BaseApplication.getLoginUserBean().isLogin()) {
            startRecording(is_library, isLocal, time);
        } else {
            //调用登录，回调1033
            Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
            intent.putExtra("LOGIN_MODE", 1);
            intent.putExtra("time", time);
            startActivityForResult(intent, 1033);
        }
    }

    public interface EventListener {
        void endRecording(String guid);

        void hideBack(String guid);
    }
}
