/*
 * Provides the organisation-account login screen: a school code, an account and a password, plus a
 * privacy-agreement checkbox. initView sizes the window, sets up the title bar, refills the fields
 * from the saved LoginUserBean, may hide the account entry, and creates privacyAgreed as true.
 * Tapping login runs doLogin, which checks each field and the agreement in turn and stops at the
 * first failure with a toast. For school code "dw" it logs in at once; for any other code it first
 * fetches a school id. LoginManager reports back through loginHandler, and a status of "1"
 * finishes the screen. close ends the screen with result 0 from the title bar, 1 from the account
 * entry and -1 after a successful login.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.request.IdFetcher;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.TitleBar;

import app.config.ServerConfig;
import app.math.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 机构帐号登陆
 *
 */
public class OrganLogin extends BaseActivity {
    @Bind(R.id.tb) TitleBar tb;
    @Bind(R.id.et_schcode) EditText mSchcode;
    @Bind(R.id.et_account) EditText mUserTitle; //用户名
    @Bind(R.id.et_passward) EditText mPassword; //密码
    @Bind(R.id.agree_wkb_privacy_policy_image) ImageView agree;
    /**
     * Created as true in initView, flipped by privacy and read by doLogin. It stays null until
     * initView runs.
     */
    private AtomicBoolean privacyAgreed;

    /**
     * 通过启动Intent的登录模式判断，是否隐藏输入帐号的入口
     */
    private void hideAccountEntry(){
        // Mode 3 is the default when the launch intent has no LOGIN_MODE extra. Only mode 2
        // changes anything: it hides the entry that closes with result 1.
        int loginMode = 3;
        Intent baseIntent=getIntent();
        if(baseIntent!=null){
            loginMode = baseIntent.getIntExtra("LOGIN_MODE",loginMode);
        }

        if(loginMode== 2){
            findViewById(R.id.tv_account).setVisibility(View.GONE);
        }
    }

    /**
     * 填入上次登录的学校码、帐号和密码
     */
    private void fillLoginFields(){
        // Copies the school code, account and password from the saved login user into the three
        // inputs, so a returning user can tap login right away.
        LoginUserBean loginUser = BaseApplication.getLoginUserBean();
        mSchcode.setText(loginUser.getSchcode());
        mUserTitle.setText(loginUser.getVvUsertitle());
        mPassword.setText(loginUser.getVvPassword());
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(){
        tb.setTitle(getString(R.string.account_use_organ_account_login));
        tb.setLeftText(getString(R.string.close));
        tb.showLeftText();
        // The title bar's close text ends the screen with result 0, the same code Activity uses
        // for RESULT_CANCELED.
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(0);
            }
        });
    }

    /**
     * 大于7寸的设备固定窗口大小
     */
    private void initLayout()
    {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        FrameLayout.LayoutParams frame;
        // Screens over 7 get a fixed 500 x 470 dp window, and the root view takes the same pixel
        // size. Smaller screens fill the parent.
        if(AppContext.getScreenSize() > 7){
            params.width =  ScreenUtils2.dpToPx(500f);
            params.height = ScreenUtils2.dpToPx(470f);
            getWindow().setAttributes(params);

            frame= new FrameLayout.LayoutParams(params.width,params.height);
        }else{
            frame= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // mBaseView comes from BaseActivity and is the root whose size the window now matches.
        mBaseView.setLayoutParams(frame);

        LinearLayout body = (LinearLayout) mBaseView.findViewById(R.id.body);
        // The form body is always 430 dp wide and centred horizontally. Only on screens over 7
        // does it also get a 40 dp top margin inside the fixed window.
        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(430f)
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.gravity = Gravity.CENTER_HORIZONTAL;
        if(AppContext.getScreenSize() > 7) {
            bodyParams.topMargin = (int)ScreenUtils2.dipToPx(40);
        }
        body.setLayoutParams(bodyParams);
    }

    /**
     * 校验输入并登录机构帐号
     */
    private void doLogin() {
        // Checks run in a fixed order: school code, then account, then password, then agreement.
        // Each is trimmed first, so input made only of spaces counts as empty. The first failure
        // picks the toast text. Only a full pass returns early, which keeps the toast at the end
        // from running with errStringId still 0.
        String schcode;
        int errStringId = 0;
        if (TextUtils.isEmpty(schcode = mSchcode.getText().toString().trim()))
        {
            errStringId = R.string.account_please_input_schcode;
        }else{
            String account;
            if (TextUtils.isEmpty(account = mUserTitle.getText().toString().trim())){
                errStringId = R.string.account_please_input_account;
            }else{
                String password;
                if (TextUtils.isEmpty(password = mPassword.getText().toString().trim()))
                {
                    errStringId = R.string.account_please_input_passward;
                }else{
                    if(privacyAgreed.get()){
                       // 学校码为 dw 时直接登录，否则先获取学校 id
                       if(!"dw".equals(schcode)){
                           // The school id arrives asynchronously. Before logging in, it is set as
                           // the server school code, written into the saved login user as schid,
                           // and login mode 3 is recorded.
                           IdFetcher idFetcher=new IdFetcher(schcode, new IdFetcher.Listener() {
                               @Override
                               public void onId(String id) {
                                   ServerConfig.setSchoolCode(id);
                                   LoginUserBean user = BaseApplication.getLoginUserBean();
                                   user.setSchid(id);
                                   BaseApplication.saveLoginUserInfo(user);
                                   DeviceUtils.setLoginMode(3);
                                   LoginManager.login(schcode, account, password, loginHandler,false);
                               }

                               @Override
                               public void onError(String msg) {
                                   // A toast appears only when msg is null. A non-null message
                                   // gives no feedback on this screen.
                                   if (msg == null) BaseApplication.showToastShort(getString(R.string.network_error));
                               }
                           });
                           idFetcher.execute();
                       }else{
                           // The "dw" code skips the id lookup and logs in under mode 2 with the
                           // school code as typed.
                           DeviceUtils.setLoginMode(2);
                           LoginManager.login(schcode, account, password, loginHandler,false);
                       }
                        // Both branches hand the result to loginHandler asynchronously, so this
                        // method returns before the login finishes.
                        return;
                    }else{
                        errStringId = R.string.please_read_policy;
                    }
                }
            }
        }
        BaseApplication.showToast(getString(errStringId));
    }

    @OnClick({R.id.bt_login, R.id.tv_account})
    public void click(View view){
        switch (view.getId()){
            case R.id.bt_login:
                doLogin();
                break;
            case R.id.tv_account:
                close(1);
                break;
        }
    }

    /**
     * setResult with an empty Intent comes before finish. -1 matches RESULT_OK, 0 matches
     * RESULT_CANCELED and 1 matches RESULT_FIRST_USER.
     */
    protected void close(int result){
        setResult(result, new Intent());
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_organ_login;
    }

    @Override
    public void initView() {
        super.initView();
        // The order matters only in that the views bound by super.initView must exist before
        // layout, title bar and fields are touched. privacyAgreed is created last, so no click can
        // read it before this method ends.
        initLayout();
        initTitleBar();
        fillLoginFields();
        hideAccountEntry();
        privacyAgreed = new AtomicBoolean(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Built when the activity is constructed, so it already exists by the time doLogin passes it
     * to LoginManager. It reads LOGIN_STATUS and LOGIN_MESSAGE from the message bundle.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            String statusCode = data.getString("LOGIN_STATUS");
            String loginMessage = data.getString("LOGIN_MESSAGE");
            // A message without a status is ignored.
            if (StringUtils.isEmpty(statusCode)) {
                return false;
            }
            // "1" closes the screen with -1, and "9" shows the server's message. Any other status
            // changes nothing. Returning false still lets the Handler run its own handleMessage.
            switch (statusCode) {
                case "1":
                    close(-1);
                    break;
                case "9":
                    BaseApplication.showToastShort(loginMessage);
                    break;
            }
            return false;
        }
    });

    @OnClick({R.id.agree_wkb_privacy_policy, R.id.agree_wkb_privacy_policy_image, R.id.wkb_privacy_policy})
    public void privacy(View view){
        // The image and the agreement text toggle the flag and the check icon together. The policy
        // link always sets them to agreed.
        switch (view.getId()){
            case R.id.wkb_privacy_policy:
                // The policy page is opened with startActivity rather than for a result, so its
                // 9001 result does not come back to this activity. Agreement is marked here as
                // soon as the page opens.
                startActivity(new Intent(this, PrivacyPolicy.class));
                privacyAgreed.set(true);
                agree.setImageResource(R.drawable.ssdk_oks_classic_check_checked);
                break;
            case R.id.agree_wkb_privacy_policy:
            case R.id.agree_wkb_privacy_policy_image:
                if(privacyAgreed.get()){
                    privacyAgreed.set(false);
                    agree.setImageResource(R.drawable.ssdk_oks_classic_check_default);
                }else{
                    privacyAgreed.set(true);
                    agree.setImageResource(R.drawable.ssdk_oks_classic_check_checked);
                }
                break;
        }
    }
}
