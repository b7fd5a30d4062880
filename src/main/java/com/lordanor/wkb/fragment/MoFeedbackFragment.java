/*
 * Shows the complaint layout, checks that content, name and contact are filled in, and sends them
 * through RequestSender.submitComplaint with the signed-in user's id and name. The JSON reply
 * decides the toast. On success only the content field is cleared, so the name and contact stay
 * for another submission. A transport failure shows the network-error string.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.loopj.android.http.AsyncHttpResponseHandler;

import app.config.RequestSender;
import app.math.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 反馈: the feedback tab of MoreSettingsActivity. Sends the same form as ComplaintActivity,
 * with the signed-in user as reporter.
 */
public class MoFeedbackFragment extends Fragment {
    private EditText etUname;
    private EditText etContent;
    private EditText etContacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_complaint, container, false);
        // The settings screen has its own title bar.
        view.findViewById(R.id.tbar).setVisibility(View.GONE);
        etUname = (EditText) view.findViewById(R.id.et_uname);
        etContent = (EditText) view.findViewById(R.id.et_content);
        etContacts = (EditText) view.findViewById(R.id.et_contacts);
        view.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        // The fields are not trimmed, so input made only of spaces passes the emptiness check.
        String content = etContent.getText().toString();
        String uname = etUname.getText().toString();
        String contacts = etContacts.getText().toString();
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(uname) || StringUtils.isEmpty(contacts)) {
            BaseApplication.showToast("反馈内容、联系人和联系方式不能为空");
            return;
        }
        LoginUserBean user = BaseApplication.getLoginUserBean();
        // Appending "" turns the user id into a String. When nobody is signed in, both the id and
        // the name go out as empty strings.
        String userId = user.isLogin() ? user.getUserid() + "" : "";
        String username = user.isLogin() ? user.getUsername() : "";
        RequestSender.submitComplaint(uname, content, contacts, userId, username, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is parsed as JSON and must have a boolean "success". A missing key
                    // or a body that is not JSON throws, and the catch below handles it.
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getBoolean("success")) {
                        etContent.setText("");
                        BaseApplication.showToast("反馈已提交");
                    } else {
                        // The server's "message" is shown after the failure prefix; if that key is
                        // missing, getString throws and the generic toast shows instead.
                        BaseApplication.showToast("操作失败：" + json.getString("message"));
                    }
                } catch (Exception e) {
                    // Any exception in handling the reply, including malformed JSON, ends in the
                    // generic retry toast; the form keeps its content.
                    e.printStackTrace();
                    BaseApplication.showToast("操作失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status code and body are ignored; every transport failure shows the same
                // network-error text.
                BaseApplication.showToast(BaseApplication.context().getString(R.string.network_error));
            }
        });
    }
}
