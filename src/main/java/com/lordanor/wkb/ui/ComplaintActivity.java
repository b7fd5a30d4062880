/*
 * Shows a complaint form with name, content and contact fields and sends it through
 * RequestSender.submitComplaint. On submit, the fields are checked in a fixed order, and the
 * logged-in user's id and name are attached, or empty strings for a guest. The JSON reply is read
 * for success and message fields. On success the form is cleared, the button disabled and the
 * activity finished three seconds later; a rejected request, an unreadable reply or a network
 * failure only shows a toast and leaves the form for another try.
 */
package com.lordanor.wkb.ui;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.view.TitleBar;

import app.math.StringUtils;
import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends BaseActivity {
    private EditText etUname;
    private EditText etContent;
    private EditText etContacts;
    private Button btSubmit;

    /**
     * The left title text acts as the back button and just finishes the activity.
     */
    private void initTbar() {
        TitleBar tbar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        tbar.setTitle(getString(R.string.complaint));
        tbar.setLeftText(getString(R.string.back));
        tbar.showLeftText();
        tbar.setLeftTextOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_complaint;
    }

    @Override
    public void initView() {

        // The title bar is set up first; the form fields are then looked up on the content view.
        initTbar();

        etUname = (EditText) findViewById(R.id.et_uname);
        etContent = (EditText) findViewById(R.id.et_content);
        etContacts = (EditText) findViewById(R.id.et_contacts);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String uname = etUname.getText().toString();
                        String content = etContent.getText().toString();
                        String contacts = etContacts.getText().toString();

                        // Only the first empty field is reported, checked in the order content,
                        // contact name, contact details. Values are sent exactly as read from the
                        // fields.
                        if (StringUtils.isEmpty(content)) {
                            BaseApplication.showToast("投诉举报内容不能为空");
                        } else if (StringUtils.isEmpty(uname)) {
                            BaseApplication.showToast("联系人不能为空");
                        } else if (StringUtils.isEmpty(contacts)) {
                            BaseApplication.showToast("联系方式不能为空");
                        } else {
                            LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
                            String reportUserId = "";
                            String reportUsername = "";
                            // Guests can still submit; their reporter id and name go as empty
                            // strings. getUserid() is turned into a string by concatenation.
                            if (loginUserBean.isLogin()) {
                                reportUserId = loginUserBean.getUserid() + "";
                                reportUsername = loginUserBean.getUsername();
                            }
                            RequestSender.submitComplaint(uname, content, contacts, reportUserId, reportUsername,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // Only a 200 status is handled here; any other status
                                            // reaching onSuccess shows nothing.
                                            if (statusCode == 200) {
                                                String result = new String(responseBody);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    // getBoolean and getString throw JSONException when
                                                    // a key is missing or not convertible, which leads
                                                    // to the generic failure toast below.
                                                    boolean success = jsonObject.getBoolean("success");
                                                    String message = jsonObject.getString("message");
                                                    if (success) {
                                                        etUname.setText("");
                                                        etContent.setText("");
                                                        etContacts.setText("");
                                                        // Disabling the button blocks a second submission
                                                        // during the 3000 ms wait before the posted runnable
                                                        // finishes the activity.
                                                        btSubmit.setEnabled(false);
                                                        BaseApplication.showToast("您的投诉举报已提交成功！"
                                                                + "将会对信息进行核实，请耐心等待，期间请勿重复提交！");
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                finish();
                                                            }
                                                        }, 3000);
                                                    } else {
                                                        BaseApplication.showToast("操作失败：" + message);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    BaseApplication.showToast("操作失败，请稍后重试");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            BaseApplication.showToast("提交失败，请检查网络后重试");
                                        }
                                    });
                        }
                    }
                });
    }
}
