/*
 * Shows an account-and-password form and sends it to AuthUtils.login. The reply comes back as a
 * Message on loginHandler, which works on the thread that created the fragment. On success the
 * host Login activity closes with result code 1020 and the extra result=1; otherwise the wait
 * dialog closes showing the returned message. The fragment must sit in a Login activity, because
 * doLogin and the handler both cast getActivity() to Login.
 */
package com.lordanor.wkb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.ui.Login;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.view.TitleBar;

import app.math.StringUtils;

/***
 *         登录界面: page 0 of ui.Login. A successful login closes Login with result 1 (code 1020).
 */
public class LoginFragment extends Fragment {
    private EditText mUserTitle;
    private EditText mPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_organ_login, container, false);
        // The account login form, without the school code and the policy rows.
        for (int id : new int[]{R.id.et_schcode, R.id.agree_wkb_privacy_policy, R.id.agree_wkb_privacy_policy_image,
                R.id.tv_account, R.id.wkb_privacy_policy}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        ((TitleBar) view.findViewById(R.id.tb)).setTitle(getString(R.string.login));
        mUserTitle = (EditText) view.findViewById(R.id.et_account);
        mPwd = (EditText) view.findViewById(R.id.et_passward);
        view.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        return view;
    }

    private void doLogin() {
        // The account is trimmed but the password is not, so spaces in a password are kept.
        String title = mUserTitle.getText().toString().trim();
        String pwd = mPwd.getText().toString();
        // Empty input returns without any message and without opening the wait dialog.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(pwd)) {
            return;
        }
        // The network check comes before showWaitDialog, so going offline never leaves the dialog
        // open waiting for a reply.
        if (!NetworkUtils.isNetworkConnected(AppContext.context())) {
            AppContext.showToast(R.string.network_error);
            return;
        }
        ((Login) getActivity()).showWaitDialog();
        AuthUtils.login(title, pwd, loginHandler, true);
    }

    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity. getActivity() then
            // returns null and the message is dropped.
            Login login = (Login) getActivity();
            if (login == null) {
                return false;
            }
            Bundle b = msg.getData();
            // Only the status string "1" counts as success; any other value, or none, takes the
            // failure path.
            if ("1".equals(b.getString(AuthUtils.LOGIN_STATUS))) {
                login.hideWaitDialog(getString(R.string.login_success));
                Intent intent = new Intent();
                intent.putExtra("result", 1);
                login.setResult(1020, intent);
                login.finish();
            } else {
                login.hideWaitDialog(b.getString(AuthUtils.LOGIN_MESSAGE));
            }
            return false;
        }
    });

    /**
     * Must be called after onCreateView, because both fields are null until the layout is
     * inflated.
     */
    public void setDefaultValue(String title, String pwd) {
        mUserTitle.setText(title);
        mPwd.setText(pwd);
    }
}
