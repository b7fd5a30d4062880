/*
 * Builds the account page in code, without a layout file. The logged-in or logged-out content is
 * chosen once per onCreateView, from BaseApplication's login bean. The logged-in page shows the
 * account and nickname, a divider, and a two-step deregistration. Tapping "注销账号" hides that text
 * and reveals a warning and a confirm text. Tapping confirm calls disable(), which clears the
 * saved login flag and sends the deregister request with the user's token. If the request fails,
 * the flag is restored.
 */
package com.lordanor.wkb.setting.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;

import app.config.RequestSender;

import org.apache.http.Header;

/**
 * @ description 账号首页界面
 */
public class MoAccountFragment extends Fragment {
    public static final String TAG = "MoAccountFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so a null container throws here.
        return createView(container.getContext());
    }

    /**
     * Overloaded with createView(LinearLayout). This version builds the root layout, and the other
     * one adds the logged-out message.
     */
    private LinearLayout createView(Context container) {
        LinearLayout parent = new LinearLayout(container);

        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        parent.setLayoutParams(parentParams);

        parent.setOrientation(LinearLayout.VERTICAL);

        // setPadding takes pixels, so this is 24 px on every side whatever the screen density.
        parent.setPadding(24, 24, 24, 24);

        // The login state is read only here, so the page keeps showing this state until the view
        // is created again.
        if (BaseApplication.getLoginUserBean().isLogin()) {

            createLoginView(parent);
        }else {
            // This calls the LinearLayout overload, not this method again, because parent's static
            // type is LinearLayout.
            createView(parent);
        }

        return parent;
    }

    private void createView(LinearLayout parent) {
        TextView textView = new TextView(parent.getContext());
        textView.setText("还没有登陆.");
        textView.setTextSize(14);
        textView.setTextColor(Color.LTGRAY);
        textView.setGravity(Gravity.CENTER);
        // The message box has a fixed size of 200 by 80 pixels.
        parent.addView(textView, new LinearLayout.LayoutParams(200, 80));
    }


    private void createLoginView(LinearLayout linearLayout) {

        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();

        TextView accountTitle = new TextView(linearLayout.getContext());
        accountTitle.setTextSize(12);
        accountTitle.setTextColor(Color.DKGRAY);
        accountTitle.setText("账号: " + loginUserBean.getUsertitle());
        // The account and nickname rows share this params object: full width, 80 px high, with a
        // 10 px bottom margin.
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,80);
        accountParams.bottomMargin = 10;
        linearLayout.addView(accountTitle, accountParams);


        TextView nickname = new TextView(linearLayout.getContext());
        nickname.setTextSize(12);
        nickname.setTextColor(Color.DKGRAY);
        nickname.setText("昵称: " + loginUserBean.getUsername());
        linearLayout.addView(nickname, accountParams);

        // A 1 px high TextView with a light gray background serves as a divider line.
        TextView line = new TextView(linearLayout.getContext());
        line.setBackgroundColor(Color.LTGRAY);
        linearLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));


        TextView tips = new TextView(linearLayout.getContext());
        tips.setText("注销账号后将无法使用此账号登录示例平台以及示例应用，请慎重操作！");
        tips.setTextSize(12);
        tips.setTextColor(Color.RED);
        tips.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(480, 80);
        tipsParams.bottomMargin = 10;
        linearLayout.addView(tips,tipsParams);
        // The warning and confirm views start hidden. Only a click on the "注销账号" text reveals
        // them.
        tips.setVisibility(View.GONE);

        TextView confirm = new TextView(linearLayout.getContext());
        confirm.setText("确认注销账号");
        confirm.setTextSize(12);
        confirm.setTextColor(Color.GRAY);
        confirm.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The confirm and "注销账号" views share this params object: 200 by 80 px, with a 24 px bottom
        // margin.
        LinearLayout.LayoutParams confrimParams = new LinearLayout.LayoutParams(200, 80);
        confrimParams.bottomMargin = 24;
        linearLayout.addView(confirm, confrimParams);
        confirm.setVisibility(View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside this anonymous class, disable() resolves to the fragment's method, not to
                // the TextView variable of the same name.
                disable();
            }
        });

        TextView disable = new TextView(linearLayout.getContext());
        disable.setText("注销账号");
        disable.setTextSize(12);
        disable.setTextColor(Color.GRAY);
        disable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearLayout.addView(disable, confrimParams);

        disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing here shows the "注销账号" text again, so the reveal stays in place until the
                // view is rebuilt.
                disable.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.VISIBLE);
            }
        });

    }

    private void disable() {

        final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // Once a confirm tap has cleared the flag, later taps stop here with "未登录" instead of
        // sending another request.
        if (!loginUserBean.isLogin()) {
            BaseApplication.showToast("未登录");
            return;
        }
        // The local login flag is cleared and saved before the request is sent, so a repeated tap
        // is ignored. A failed request restores the login flag and shows a toast.
        loginUserBean.setLogin(false);
        BaseApplication.saveLoginUserInfo(loginUserBean);
        RequestSender.deregister(loginUserBean.getToken(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loginUserBean.setLogin(true);
                BaseApplication.saveLoginUserInfo(loginUserBean);
                BaseApplication.showToast("注销失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // On success only a toast is shown. The login flag stays false as already saved,
                // and the page is not rebuilt.
                BaseApplication.showToast("已注销");
            }
        });
    }
}
