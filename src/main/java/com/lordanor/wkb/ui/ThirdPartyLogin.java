/*
 * Lets a user who arrives from a third-party sign-in either register a new account or bind the
 * sign-in to an existing one. initView sizes the window as a dialog and plays an entry animation,
 * then init reads openid, type, name, icon and gender from the intent extras and shows the name
 * and icon. onClick switches from the tab row to the register panel or the bind panel, or submits
 * regRequest or bindRequest. Each request validates its input and posts JSON to the server. When
 * the reply's code is 1, either handler saves the returned login, persists it and finishes. The
 * back key plays an exit animation and then returns result 1020.
 */
package com.lordanor.wkb.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.ImageLoader;
import com.lordanor.wkb.util.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.dialog.AnimationLoader;
import app.math.StringUtils;
import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONObject;

public class ThirdPartyLogin extends BaseActivity {

    private final String TAG = ThirdPartyLogin.class.getSimpleName();
    @Bind(R.id.username)
    AutoCompleteTextView username;
    @Bind(R.id.schname)
    AutoCompleteTextView schname;
    @Bind(R.id.usertitle)
    AutoCompleteTextView usertitle;
    @Bind(R.id.password)
    EditText pwdTxt;

    @Bind(R.id.ll_tab_btn)
    LinearLayout ll_tab_btn;
    @Bind(R.id.ll_third_party_reg)
    LinearLayout ll_third_party_reg;
    @Bind(R.id.ll_third_party_bind)
    LinearLayout ll_third_party_bind;

    @Bind(R.id.iv_third_party_usericon)
    ImageView iv_third_party_usericon;
    @Bind(R.id.tv_third_party_username)
    TextView tv_third_party_username;

    /**
     * Filled from the intent extras in init. openid and type go with both register and bind
     * requests; usericon and gender go only with register.
     */
    private String openid;
    private String type;
    private String thirdusername;
    private String usericon;
    private String gender;
    /**
     * Set by the register buttons just before regRequest reads it; bindRequest never sends it.
     */
    private String utype = "";

    /**
     * Values sent as usertype in the register request: 50 for students, 60 for teachers.
     */
    private static final String UTYPE_STUDENT = "50";
    private static final String UTYPE_TEACHER = "60";


    /**
     * Loaded in initView; onKeyDown also uses mModalOutAnim, so the back-key handling relies on
     * initView having run.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.act_thirdpartylogin;
    }

    @Override
    public void initView() {
        // 得到屏幕的宽度和高度
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // Raw display size in pixels, used as the base for the window size below.
        int baseWidth = wm.getDefaultDisplay().getWidth();
        int baseHeight = wm.getDefaultDisplay().getHeight();

        // 对话框的宽度和高度
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        double size = ScreenUtils2.getScreenInches(this);

        // Example: an 8-inch 1920x1200 display gets a 1152x1080 window (0.6 x 1920, 0.9 x 1200). A
        // 5-inch display gets the whole screen, aligned left.
        if (size > 6) {
            windowParams.width = (int) (baseWidth * 0.6);
            windowParams.height = (int) (baseHeight * 0.9);
        } else {
            windowParams.width = baseWidth;
            windowParams.height = baseHeight;
            this.getWindow().setGravity(Gravity.LEFT);
        }
        // The changes to windowParams only take effect on the window once they are set back here.
        this.getWindow().setAttributes(windowParams);

        // 加载自定义动画
        mModalInAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_in);
        mModalOutAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_out);

        // 显示动画
        mBaseView.startAnimation(mModalInAnim);
        int height = windowParams.height;
        int width = windowParams.width;
        // mBaseView gets the same size as the window, so the content fills the dialog frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mBaseView.setLayoutParams(layoutParams);//UI的位置也要动态设定

        // init comes last because it writes into bound views that must already exist and be sized.
        init();
    }

    public void init() {
        // getExtras returns null when the intent has no extras, so this screen must be started
        // with them. A key that is missing just leaves its field null.
        Bundle bundle = getIntent().getExtras();
        openid = bundle.getString("openid");
        type = bundle.getString("type");
        thirdusername = bundle.getString("username");
        usericon = bundle.getString("usericon");
        gender = bundle.getString("gender");

        tv_third_party_username.setText(thirdusername);
        // The icon is loaded only when a URL was passed; otherwise the ImageView keeps what the
        // layout gives it.
        if (!StringUtils.isEmpty(usericon)) {
            ImageLoader.loadImage(mBaseView.getContext(), iv_third_party_usericon, usericon);
        }
    }

    @OnClick({R.id.btn_tab_reg, R.id.btn_tab_bind, R.id.btn_reg_1, R.id.btn_bind, R.id.btn_reg_2,
            R.id.tv_hint_toreg, R.id.tv_hint_tobind})
    public void onClick(View v) {

        // Register and bind each have two entry points, a tab button and a hint text, which share
        // one case. Afterward the tab row is hidden and only the chosen form is shown.
        switch (v.getId()) {
            case R.id.btn_tab_reg:  // 跳到注册页面
            case R.id.tv_hint_toreg:
                ll_tab_btn.setVisibility(View.GONE);
                ll_third_party_reg.setVisibility(View.VISIBLE);
                ll_third_party_bind.setVisibility(View.GONE);
                break;
            case R.id.btn_tab_bind:  // 跳到绑定页面
            case R.id.tv_hint_tobind:
                ll_tab_btn.setVisibility(View.GONE);
                ll_third_party_reg.setVisibility(View.GONE);
                ll_third_party_bind.setVisibility(View.VISIBLE);
                break;
            // Teacher and student registration differ only in utype, which must be set before
            // regRequest reads it.
            case R.id.btn_reg_1:  // 注册老师
                utype = UTYPE_TEACHER;
                regRequest();
                break;
            case R.id.btn_reg_2:  // 注册学生
                utype = UTYPE_STUDENT;
                regRequest();
                break;
            case R.id.btn_bind:
                bindRequest();
                break;
            default:
                break;
        }

    }

    /**
     * Checks name and school. If the network is up, it sends a register request built from the
     * extras, the typed fields and utype, and the reply goes to thirdpartyregHandler.
     */
    private void regRequest() {
        String tempUsername = username.getText().toString().trim();
        String tempSchname = schname.getText().toString().trim();

        if (TextUtils.isEmpty(tempUsername) || TextUtils.isEmpty(tempSchname)) {
            // Validation and network errors are reported through hideWaitDialog, the same call the
            // handlers use to report results.
            hideWaitDialog("姓名和学校/单位不能为空");
            return;
        }

        if (NetworkUtils.isNetworkConnected(this.getBaseContext())) {
            showWaitDialog("正在提交...");
            RequestParams params = new RequestParams();
            params.put("openid", openid);
            params.put("type", type);
            params.put("username", tempUsername);
            params.put("schname", tempSchname);
            params.put("useravatar", usericon);
            params.put("sex", gender);
            params.put("usertype", utype);     // 教师-60 学生-50
            // regtype is a fixed 80, the same value bindRequest sends as from.
            params.put("regtype", "80");
            // setUseJsonStreamer makes the request body JSON instead of form-encoded parameters.
            params.setUseJsonStreamer(true);
            RequestSender.thirdPartRegister(params, thirdpartyregHandler);
        } else {
            hideWaitDialog("网络连接已断开");
        }
    }

    /**
     * Only a JSON body with code 1 counts as success. Any other code reports 90006 with the raw
     * body, an unparsable body or a missing code reports 90007, and a transport failure reports
     * 90008.
     */
    private AsyncHttpResponseHandler thirdpartyregHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response;
            // A null body calls nothing, so the wait dialog gets no message.
            if (null != responseBody) {
                response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 1) {
                        // saveLoginInfo builds the user from the reply; OtherLogin then persists
                        // it before the screen closes.
                        LoginUserBean loginUserBean = AuthUtils.saveLoginInfo(json);
                        OtherLogin(loginUserBean);
                        // finish is called before hideWaitDialog, so the message comes as the
                        // activity is closing.
                        ThirdPartyLogin.this.finish();
                        hideWaitDialog("已登陆");
                    } else {
                        hideWaitDialog("90006:" + response);
                    }
                } catch (Exception e) {
                    hideWaitDialog("90007:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // If the error has no message, the text reads 90008:null.
            hideWaitDialog("90008:" + error.getMessage());
        }

    };

    /**
     * Syncs the session of the user just saved.
     */
    private void OtherLogin(LoginUserBean loginUserBean) {
        // Only the persist step happens here; AuthUtils.saveLoginInfo in the caller has already
        // built the bean.
        LoginManager.persistLoginUser(loginUserBean);
    }

    /**
     * Same flow as regRequest, but it links the openid to an existing account given its account
     * name and password. The reply goes to thirdpartybindHandler.
     */
    private void bindRequest() {
        String tempUsertitle = usertitle.getText().toString().trim();
        String tempPwd = pwdTxt.getText().toString().trim();

        if (TextUtils.isEmpty(tempUsertitle) || TextUtils.isEmpty(tempPwd)) {
            hideWaitDialog("账号和密码不能为空");
            return;
        }

        if (NetworkUtils.isNetworkConnected(this.getBaseContext())) {
            showWaitDialog("正在提交...");
            RequestParams params = new RequestParams();
            params.put("openid", openid);
            params.put("type", type);
            params.put("usertitle", tempUsertitle);
            // The password is trimmed like the other fields, so leading or trailing spaces typed
            // in it are not sent.
            params.put("password", tempPwd);
            params.put("from", "80");
            params.setUseJsonStreamer(true);
            RequestSender.thirdPartBind(params, thirdpartybindHandler);
        } else {
            hideWaitDialog("网络连接已断开");
        }
    }

    /**
     * Works like the register handler but with its own codes: 90009 for a code other than 1, 90010
     * for a parse error, 90011 for a transport failure.
     */
    private AsyncHttpResponseHandler thirdpartybindHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response;
            if (null != responseBody) {
                response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 1) {
                        LoginUserBean loginUserBean = AuthUtils.saveLoginInfo(json);
                        OtherLogin(loginUserBean);
                        ThirdPartyLogin.this.finish();
                        hideWaitDialog("已登陆");
                    } else {
                        hideWaitDialog("90009:" + response);
                    }
                } catch (Exception e) {
                    hideWaitDialog("90010:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog("90011:" + error.getMessage());
        }

    };


    /**
     * Returns result code 1020 with extra result=3 to the caller, then closes.
     */
    public void cancel() {
        Intent intent = new Intent();
        intent.putExtra("result", 3);
        setResult(1020, intent);
        finish();
    }

    /**
     * Back is consumed so the activity doesn't close at once; the exit animation runs first and
     * cancel follows it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // setAnimationListener replaces any listener left from an earlier back press.
            mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBaseView.setVisibility(View.GONE);

                    // cancel is posted instead of called directly, so it runs after this animation
                    // callback has returned.
                    mBaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            cancel();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mBaseView.startAnimation(mModalOutAnim);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
