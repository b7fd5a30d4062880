/*
 * Builds a slide-out menu with a login header, a list of items that open other screens, and a
 * footer with app name and version, sizing all three in code for two screen classes. onCreateView
 * inflates and wires the sections, then fills the header from the stored login user. The host
 * calls setHandler so the menu can ask it to close, and calls onOpenMenu on each opening to
 * refresh the screen-share item and header. Screens started for a result come back through
 * onActivityResult, which may reload user info and redraw the header.
 */
package com.lordanor.wkb.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.interf.UploadNoticeView;
import com.lordanor.wkb.presenter.ScreenSharePresenter;
import com.lordanor.wkb.ui.ClassroomTeaching;
import com.lordanor.wkb.ui.Help;
import com.lordanor.wkb.ui.Library;
import com.lordanor.wkb.ui.LiveList;
import com.lordanor.wkb.ui.Login;
import com.lordanor.wkb.ui.MoreSettingsActivity;
import com.lordanor.wkb.ui.ScreenShare;
import com.lordanor.wkb.ui.ValueAdded;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.MenuItemView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.calritix.alertdialog.AlertDialog;
import app.config.ServerConfig;

/**
 * 侧滑菜单栏
 */
public class LeftMenuFragment extends Fragment implements UploadNoticeView {
    private final String TAG = "LeftMenuFragment";
    /**
     * Sent as the message type, together with ACTION_MENU_CLOSE as the action, in the bundle that
     * updateUI posts to the host's handler.
     */
    public static final int MSG_TYPE = 50121001;
    public static final int ACTION_MENU_CLOSE = 1001;


    /**
     * Root of the inflated layout; every section and item lookup goes through it, so it must be
     * set by onCreateView before any other method runs.
     */
    private View mBaseView;
    private TextView appName, mUserName, mWkcount, mBalance;
    private CircleImageView mAvatar, vipLogo;
    /**
     * Exactly one of these two header blocks is visible at a time: checkLoginState shows
     * mLoginHeader for a logged-in user and mLogoutHeader otherwise.
     */
    private LinearLayout mLogoutHeader, mLoginHeader;
    /**
     * Kept apart from the other items because its click action changes with the screen-share
     * state; checkScreenshareStatus sets its title and listener each time the menu opens.
     */
    private MenuItemView mScreenshareItem;

    /* 用于通知主界面关闭菜单 */
    private Handler mMsgHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mBaseView = inflater.inflate(R.layout.fragment_menu, container, false);
        /* 防止点击穿透 */
        mBaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Header and footer must be set up before checkLoginState, because it writes to
        // mLoginHeader, mUserName, vipLogo and appName, which these calls look up.
        initMenuHeader();
        initMenuBody();
        initMenuFooter();
        // Fills the header once at creation; onOpenMenu repeats this so a login or logout made
        // elsewhere shows up the next time the menu opens.
        checkLoginState(false);

        return mBaseView;
    }

    /**
     * Without a handler, updateUI does nothing, so items that start a screen and ask to close the
     * menu leave it open.
     */
    public void setHandler(Handler handler) {
        mMsgHandler = handler;
    }

    /**
     * Two size classes are built in code. A value above 7 from ScreenUtils2.getScreenInches selects the
     * larger set, for example a 260 wide header instead of 210. Body and footer use the same
     * threshold and widths, so the three sections line up.
     */
    private void initMenuHeader() {
        // LEFTMENU_HEADER
        LinearLayout headerView = (LinearLayout) mBaseView.findViewById(R.id.leftmenu_header);
        // The logged-out block holds an icon and a text that both open the login screen with
        // request code 1020, which onActivityResult handles.
        mLogoutHeader = (LinearLayout) headerView.findViewById(R.id.leftmenu_header_logout);
        CircleImageView headerIcon = (CircleImageView) headerView.findViewById(R.id.leftmenu_header_icon);
        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.context(), Login.class);
                startActivityForResult(intent, 1020);
            }
        });
        TextView headerText = (TextView) headerView.findViewById(R.id.leftmenu_header_text);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.context(), Login.class);
                startActivityForResult(intent, 1020);
            }
        });
        mLoginHeader = (LinearLayout) headerView.findViewById(R.id.leftmenu_header_login);
        mAvatar = (CircleImageView) headerView.findViewById(R.id.leftmenu_header_avatar);
        vipLogo = (CircleImageView) headerView.findViewById(R.id.leftmenu_header_avatar_vip);
        mUserName = (TextView) headerView.findViewById(R.id.leftmenu_header_name);
        final ImageView exit = (ImageView) headerView.findViewById(R.id.leftmenu_header_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes as soon as logout is started, without waiting for it. The
                // header is redrawn only when AuthUtils posts to the handler passed in.
                new AlertDialog(LeftMenuFragment.this.getActivity()).setTitle("退出当前账号?").addCancel().addBtn("退出", new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        AuthUtils.logout(new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                checkLoginState(false);
                                // Returning false lets the Handler go on to its own handleMessage,
                                // which does nothing for a plain Handler, so only the header
                                // refresh runs.
                                return false;
                            }
                        }));
                        alertDialog.close();
                    }
                }).show();
            }
        });
        TextView headerText2 = (TextView) headerView.findViewById(R.id.leftmenu_header_text2);
        TextView headerText3 = (TextView) headerView.findViewById(R.id.leftmenu_header_text3);
        mWkcount = (TextView) headerView.findViewById(R.id.leftmenu_header_wkcount);
        mBalance = (TextView) headerView.findViewById(R.id.leftmenu_header_balance);
        TextView line = (TextView) headerView.findViewById(R.id.leftmenu_header_line);

        // Only this branch leaves headerText at its layout size; the smaller branch sets it to
        // 18sp.
        if (ScreenUtils2.getScreenInches(getActivity()) > 7) {
            LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(260), LinearLayout.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(headerLayout);
            headerView.setPadding(ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(30), ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(5));
            LinearLayout.LayoutParams headerLayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerLayout2.bottomMargin = ScreenUtils2.dpToPx(6);
            mLogoutHeader.setLayoutParams(headerLayout2);
            LinearLayout.LayoutParams headerImageLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(48), ScreenUtils2.dpToPx(48));
            headerIcon.setLayoutParams(headerImageLayout);
            FrameLayout.LayoutParams headerImageLayout1 = new FrameLayout.LayoutParams(ScreenUtils2.dpToPx(48), ScreenUtils2.dpToPx(48));
            mAvatar.setLayoutParams(headerImageLayout1);
            FrameLayout.LayoutParams headerImageLayout2 = new FrameLayout.LayoutParams(ScreenUtils2.dpToPx(22), ScreenUtils2.dpToPx(22));
            headerImageLayout2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            vipLogo.setLayoutParams(headerImageLayout2);
            mUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            RelativeLayout.LayoutParams exitImageLayout = new RelativeLayout.LayoutParams(ScreenUtils2.dpToPx(18), ScreenUtils2.dpToPx(18));
            exitImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            exitImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            exit.setLayoutParams(exitImageLayout);
            headerText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            headerText2.setPadding(0, ScreenUtils2.dpToPx(12), 0, 0);
            headerText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            headerText3.setPadding(0, ScreenUtils2.dpToPx(12), 0, 0);
            mWkcount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, ScreenUtils2.dpToPx(24));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.topMargin = ScreenUtils2.dpToPx(36);
            line.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(210), LinearLayout.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(headerLayout);
            headerView.setPadding(ScreenUtils2.dpToPx(15), ScreenUtils2.dpToPx(15), ScreenUtils2.dpToPx(15), ScreenUtils2.dpToPx(5));
            LinearLayout.LayoutParams headerLayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerLayout2.bottomMargin = ScreenUtils2.dpToPx(6);
            mLogoutHeader.setLayoutParams(headerLayout2);
            LinearLayout.LayoutParams headerImageLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(38), ScreenUtils2.dpToPx(38));
            headerIcon.setLayoutParams(headerImageLayout);
            FrameLayout.LayoutParams headerImageLayout1 = new FrameLayout.LayoutParams(ScreenUtils2.dpToPx(38), ScreenUtils2.dpToPx(38));
            mAvatar.setLayoutParams(headerImageLayout1);
            FrameLayout.LayoutParams headerImageLayout2 = new FrameLayout.LayoutParams(ScreenUtils2.dpToPx(18), ScreenUtils2.dpToPx(18));
            headerImageLayout2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            vipLogo.setLayoutParams(headerImageLayout2);
            mUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            RelativeLayout.LayoutParams exitImageLayout = new RelativeLayout.LayoutParams(ScreenUtils2.dpToPx(18), ScreenUtils2.dpToPx(18));
            exitImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            exitImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            exit.setLayoutParams(exitImageLayout);
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            headerText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            headerText2.setPadding(0, ScreenUtils2.dpToPx(8), 0, 0);
            headerText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            headerText3.setPadding(0, ScreenUtils2.dpToPx(8), 0, 0);
            mWkcount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, ScreenUtils2.dpToPx(22));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.topMargin = ScreenUtils2.dpToPx(20);
            line.setLayoutParams(layoutParams);
        }
    }

    private void initMenuBody() {
        // LEFTMENU_BODY
        LinearLayout bodyView = (LinearLayout) mBaseView.findViewById(R.id.leftmenu_body);
        // Uses the same 7-inch threshold as the header and footer, so the body gets the same width
        // as they do, 260 or 210 dp. Weight 1 lets it take the space left between them.
        if (ScreenUtils2.getScreenInches(getActivity()) > 7) {
            LinearLayout.LayoutParams bodyLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(260), LinearLayout.LayoutParams.WRAP_CONTENT);
            bodyLayout.weight = 1;
            bodyView.setLayoutParams(bodyLayout);
            bodyView.setPadding(ScreenUtils2.dpToPx(35), ScreenUtils2.dpToPx(6), ScreenUtils2.dpToPx(0), ScreenUtils2.dpToPx(10));
        } else {
            LinearLayout.LayoutParams bodyLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(210), LinearLayout.LayoutParams.WRAP_CONTENT);
            bodyLayout.weight = 1;
            bodyView.setLayoutParams(bodyLayout);
            bodyView.setPadding(ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(4), ScreenUtils2.dpToPx(0), ScreenUtils2.dpToPx(10));
        }
        LinearLayout itemWrapper = (LinearLayout) mBaseView.findViewById(R.id.leftmenu_wrapper);
        // Every child of the wrapper is cast to MenuItemView, so the layout must hold only
        // MenuItemView children there; any other view type throws ClassCastException here.
        for (int i = 0; i < itemWrapper.getChildCount(); i++) {
            MenuItemView menuItemView = (MenuItemView) itemWrapper.getChildAt(i);
            // The screen-share item gets no shared listener here; checkScreenshareStatus binds its
            // listener when the menu is opened.
            if (menuItemView.getId() == R.id.leftmenu_screenshare) {
                mScreenshareItem = menuItemView;
            } else {
                menuItemView.setOnClickListener(onMenuClickListener);
            }
        }
    }

    private void initMenuFooter() {
        // LEFTMENU_FOOTER
        LinearLayout footerView = (LinearLayout) mBaseView.findViewById(R.id.leftmenu_footer);
        ImageView logo = (ImageView) footerView.findViewById(R.id.leftmenu_footer_icon);
        appName = (TextView) footerView.findViewById(R.id.leftmenu_footer_name);
        TextView version = (TextView) footerView.findViewById(R.id.leftmenu_footer_version);
        // getAppVersion(false) supplies the footer version text; the flag is passed through as is.
        version.setText(AppContext.getInstance().getAppVersion(false));
        if (ScreenUtils2.getScreenInches(getActivity()) > 7) {
            LinearLayout.LayoutParams footerLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(260), LinearLayout.LayoutParams.WRAP_CONTENT);
            footerLayout.gravity = Gravity.BOTTOM;
            footerView.setLayoutParams(footerLayout);
            footerView.setGravity(Gravity.CENTER_HORIZONTAL);
            footerView.setPadding(ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(10), ScreenUtils2.dpToPx(35), ScreenUtils2.dpToPx(15));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(36), ScreenUtils2.dpToPx(36));
            layoutParams.rightMargin = ScreenUtils2.dpToPx(10);
            logo.setLayoutParams(layoutParams);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            LinearLayout.LayoutParams footerLayout = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(210), LinearLayout.LayoutParams.WRAP_CONTENT);
            footerLayout.gravity = Gravity.BOTTOM;
            footerView.setLayoutParams(footerLayout);
            footerView.setGravity(Gravity.CENTER_HORIZONTAL);
            footerView.setPadding(ScreenUtils2.dpToPx(0), ScreenUtils2.dpToPx(0), ScreenUtils2.dpToPx(11), ScreenUtils2.dpToPx(5));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(27), ScreenUtils2.dpToPx(27));
            layoutParams.rightMargin = ScreenUtils2.dpToPx(10);
            logo.setLayoutParams(layoutParams);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    @Override
    public void showUploadNotice(int count) {
        // A count of 1 or more shows the red dot on the library item, and 0 or a negative count
        // hides it.
        showRedPoint(count > 0);
    }

    public void showRedPoint(boolean show) {
        MenuItemView libMenu = (MenuItemView) mBaseView.findViewById(R.id.leftmenu_library);
        libMenu.showRedPoint(show);
    }

    /**
     * Expects onCreateView to have run, since both calls use views found there, including
     * mScreenshareItem from initMenuBody.
     */
    public void onOpenMenu() {
        checkScreenshareStatus();
        checkLoginState(false);
    }

    public void onCloseMenu() {
    }


    private void checkScreenshareStatus() {
        // A stored value of 1 means sharing is active, and the item then offers to disconnect. Any
        // other value, including the default 0 when nothing is stored, gives the start action.
        if (AppContext.get("STATUS_SHARESCREEN", 0) == 1) {
            mScreenshareItem.setTitle("断开投屏");
            mScreenshareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenSharePresenter presenter = (ScreenSharePresenter) AppContext.getInstance().getPresenter("com.lordanor.wkb.presenter.ScreenSharePresenter");
                    if (presenter != null) {
                        presenter.disconnect(true);
                    }
                    // The flag is cleared even when no presenter is registered, so the item goes
                    // back to its start state either way.
                    AppContext.set("STATUS_SHARESCREEN", 0);

                    // Calling itself again rebinds the item to the start title and listener at
                    // once, without waiting for the menu to reopen.
                    checkScreenshareStatus();
                }
            });
        } else {
            mScreenshareItem.setTitle("投屏教学");
            mScreenshareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The screen-share and live screens are only opened on API level 21 or newer;
                    // older devices get a toast instead.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Intent intent = new Intent(AppContext.context(), ScreenShare.class);
                        startActivityForResult(intent, 1013);

                        // Asks the host to close the menu after starting the screen, using the
                        // same message type and action as the other items that start a screen.
                        updateUI(MSG_TYPE, ACTION_MENU_CLOSE);
                    } else {
                        AppContext.showToast(getString(R.string.level_21));
                    }
                }
            });
        }
    }

    /**
     * 图标点击监听
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case opens one screen. Those started with startActivityForResult use request
            // codes that onActivityResult matches: 2020 for the value-added screen and 1013 for
            // screen sharing.
            switch (v.getId()) {
                case R.id.leftmenu_library:
                    Intent intent = new Intent(AppContext.context(), Library.class);
                    startActivity(intent);
                    break;
                case R.id.leftmenu_screenshare:
                    if (Build.VERSION.SDK_INT >= 21) {
                        Intent screenShareIntent = new Intent(AppContext.context(), ScreenShare.class);
                        startActivityForResult(screenShareIntent, 1013);

                        updateUI(MSG_TYPE, ACTION_MENU_CLOSE);
                    } else {
                        AppContext.showToast(getString(R.string.level_21));
                    }
                    break;
                case R.id.leftmenu_live:
                    if (Build.VERSION.SDK_INT >= 21) {
                        Intent liveListIntent = new Intent(AppContext.context(), LiveList.class);
                        // Started through the activity and not the fragment, so its result goes to
                        // the host activity's onActivityResult; this fragment has no 1019 case.
                        getActivity().startActivityForResult(liveListIntent, 1019);

                        updateUI(MSG_TYPE, ACTION_MENU_CLOSE);
                    } else {
                        AppContext.showToast(getString(R.string.level_21));
                    }
                    break;
                case R.id.leftmenu_classteaching:
                    Intent classroomIntent = new Intent(AppContext.context(), ClassroomTeaching.class);
                    startActivity(classroomIntent);
                    break;
                case R.id.leftmenu_settings:
                    Intent settingsIntent = new Intent(AppContext.context(), MoreSettingsActivity.class);
                    startActivity(settingsIntent);
                    break;
                case R.id.leftmenu_help:
                    Intent helpIntent = new Intent(AppContext.context(), Help.class);
                    startActivity(helpIntent);
                    break;
                case R.id.leftmenu_vip:
                    Intent valueAddedIntent = new Intent(AppContext.context(), ValueAdded.class);
                    startActivityForResult(valueAddedIntent, 2020);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // data is null when the started activity finishes without a result intent, and bundle
            // is then null. A NullPointerException from reading it, like a missing "result" string
            // in the 1013 case, is caught below and only logged.
            Bundle bundle = data != null ? data.getExtras() : null;
            switch (requestCode) {
                case 1013:
                    String result = bundle.getString("result");
                    switch (result) {
                        case "1":
                            break;
                        default:
                            break;
                    }
                    break;
                case 1020:
                    // A login result of 1 fetches fresh user info, and the header is redrawn only
                    // after that fetch posts back. Any other value leaves the header as it is
                    // until the next menu opening.
                    int loginstate = bundle.getInt("result");
                    switch (loginstate) {
                        case 1:
                            AuthUtils.getUserInfo(new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    checkLoginState(true);
                                    return false;
                                }
                            }));
                            break;
                    }
                    break;
                case 1021:
                    int lstat = bundle.getInt("result");
                    switch (lstat) {
                        case 1:
                            // A 1021 result of 1 opens the value-added screen with a plain
                            // startActivity, so its return does not trigger the 2020 reload.
                            Intent intent = new Intent(AppContext.context(), ValueAdded.class);
                            startActivity(intent);
                            break;
                    }
                    break;
                // Coming back from the value-added screen always reloads the user info, whatever
                // the result, because membership may have changed there. This does not read the
                // bundle, so it also runs when data is null.
                case 2020:
                    AuthUtils.getUserInfo(new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            checkLoginState(true);
                            return false;
                        }
                    }));
                    break;
            }
        } catch (Exception re) {
            // Any failure while reading the result is printed and dropped, so the header is not
            // refreshed for that result.
            re.printStackTrace();
        }
    }

    /* 校验登陆状态 */
    private void checkLoginState(boolean afterLogin) {
        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
        // getLoginUserBean must return a non-null bean here, because it is read without a null
        // check.
        if (loginUserBean.isLogin()) {
            mLoginHeader.setVisibility(View.VISIBLE);
            mLogoutHeader.setVisibility(View.GONE);

            String username = loginUserBean.getUsername();
            // Names longer than six characters are cut to their first six; for example, "abcdefgh"
            // becomes "abcdef". Shorter names are shown in full.
            if (username.length() > 6) {
                username = username.substring(0, 6);
            }
            mUserName.setText(username);
            // The avatar URL is the web base URL plus a path carrying the numeric user id, so the
            // picture is loaded again each time the header is refreshed.
            Glide.with(getActivity()).load(ServerConfig.getWebBaseUrl() + String.format("/avatarshow.php?uid=%s&size=big", String.valueOf(loginUserBean.getUserid()))).into(mAvatar);
            mBalance.setText(String.valueOf(loginUserBean.getBalance()));
            mWkcount.setText(String.valueOf(loginUserBean.getVideonum()));

        } else {
            mLoginHeader.setVisibility(View.GONE);
            mLogoutHeader.setVisibility(View.VISIBLE);
        }

        // The member label and badge are chosen independently of login state, so they are set even
        // when the logged-out header is showing.
        if (AuthUtils.userOtherInfo() > 0) {
            appName.setText("示例•课堂宝(会员版)");
            vipLogo.setVisibility(View.VISIBLE);
        } else {
            appName.setText("示例•课堂宝(免费版)");
            vipLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Packs the message type and action into the message bundle under fixed keys, which the host's
     * handler reads. Each call posts one new message.
     */
    private void updateUI(int msgType, int actionType) {
        if (mMsgHandler != null) {
            Message msg = mMsgHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("wkb.core.handler.msgType", msgType);
            data.putInt("wkb.core.handler.actionType", actionType);
            msg.setData(data);
            mMsgHandler.sendMessage(msg);
        }
    }

    @Override
    public int classHashCode() {
        // Hashes the fixed class name string, so every instance returns the same value, and that
        // value does not change when the class is renamed or moved.
        return "com.lordanor.wkb.fragment.LeftMenuFragment".hashCode();
    }
}
