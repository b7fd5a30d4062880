/*
 * Shows a tips text built from HTML and, after the user's data is refreshed, the VIP end date.
 * initView finds the views, sets up the close button, then starts the refresh behind a wait
 * dialog. The code in the handler's message decides whether the date is shown or a failure message
 * is given. Closing puts 2020 both in the result code and in a "result" extra before finishing.
 */
package com.lordanor.wkb.ad.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.view.TitleBar;

import app.math.DateUtils;

public class DredgeSucceedActivity extends BaseActivity {

    private TextView tipsText;
    private TitleBar titleBar;
    private TextView endTimeText;
    private String endTime;

    private void queryUserInfo() {
        showWaitDialog();
        // Code 1 hides the wait dialog and shows the end date; codes 9 and 101 hide it with the
        // query-failed message; any other code leaves the dialog shown. Returning false lets the
        // Handler's own handleMessage run as well.
        LoginManager.refreshUserData(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int code = message.getData().getInt("code");
                switch (code) {
                    case 1:
                        hideWaitDialog("");
                        showVipEndTime();
                        break;
                    case 9:
                    case 101:
                        hideWaitDialog(getString(R.string.userinfo_query_failed));
                        break;
                }
                return false;
            }
        }));
    }

    private void showVipEndTime() {
        // A null bean, or an empty end time, leaves the end date text as it was.
        LoginUserBean bean = LoginManager.refreshVipInfo();
        if (bean == null) return;
        String endTime = bean.getEndtime();
        if (!TextUtils.isEmpty(endTime)) {
            // The formatted date is kept in the field and inserted into the vip_valid_day format
            // string.
            this.endTime = DateUtils.formatDate(endTime);
            endTimeText.setText(String.format(getString(R.string.vip_valid_day), this.endTime));
        }
    }

    private void close() {
        Intent intent = new Intent();
        intent.putExtra("result", 2020);
        setResult(2020, intent);
        finish();
    }

    private void findView() {
        // These two views are looked up in mBaseView, while endTimeText is found through the
        // activity in initView.
        titleBar = mBaseView.findViewById(R.id.tbar);
        tipsText = mBaseView.findViewById(R.id.tv_tips_one);
        Spanned text = Html.fromHtml(getString(R.string.vip_html_tips));
        tipsText.setText(text);
    }

    private void initTbar() {
        titleBar.setLeftText(getString(R.string.close));
        titleBar.showLeftText();
        titleBar.setLeftColor(Color.parseColor("#333333"));
        titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dredge_succeed;
    }

    @Override
    public void initView() {
        super.initView();
        // Bound before queryUserInfo starts, so showVipEndTime has the view when the handler calls
        // it.
        endTimeText = findViewById(R.id.tv_vip_endtime);
        findView();
        initTbar();
        queryUserInfo();
    }
}
