/*
 * Runs the launch menu: a grid of mode tiles plus a header that shows the signed-in user, the VIP
 * state, an unread-messages dot and a count of lessons not yet uploaded. onViewCreated reads the
 * type and checkedIndex arguments, finds the views, fills the header, and posts the tile layout to
 * run once mainLayout can be measured. fragmentType sets what a tile tap does: 0 starts the chosen
 * screen through launchMenuItem, and any other value goes through handleMenuItemClick, which can
 * switch modes in place and asks for confirmation before resetting a board that has actions. Tile
 * taps, the lesson library and settings first pass a storage-permission check, and clicks that are
 * reported go to the host through the Handler given to setHandler. Results from sign-in, the VIP
 * screen and the board come back through onActivityResult.
 */
package com.lordanor.wkb.launch.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.AdsActivity;
import com.lordanor.wkb.ad.ui.DredgeVipActivity;
import com.lordanor.wkb.ad.ui.InviteFriendActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.digitaltablet.BoardManager;
import com.lordanor.wkb.digitaltablet.TabletList;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.hbtestlib.HBTestLib;
import com.lordanor.wkb.interf.UploadNoticeListener;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.library.Library2;
import com.lordanor.wkb.portrait.Whiteboard;
import com.lordanor.wkb.portrait.WhiteboardController;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.setting.Settings;
import com.lordanor.wkb.ui.AboutUs;
import com.lordanor.wkb.ui.Help;
import com.lordanor.wkb.importer.FullscreenManager;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.CircleImageView;
import com.lordanor.wkb.view.ImageIcon;
import com.ixrito.wkbcamera.CameraStart;
import com.zhy.view.flowlayout.FlowLayout;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import app.dialog.CustomAlertDialog;
import app.config.RequestSender;
import app.math.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.export.Wkb;

/**
 * Also acts as the UploadNoticeListener whose showUploadNotice puts the count badge on the
 * lesson-library icon.
 */
public class MenuFragment extends Fragment implements UploadNoticeListener {

    /**
     * Type 0 uses the outer icon set and direct launches; any other value uses the inner set and
     * in-place mode switching. Type 1 also shows the pad text. Set in readArguments.
     */
    private int fragmentType = 0;
    /**
     * Index of the tile to select once the tiles exist; -1 selects none.
     */
    private int checkedIndex = 0;

    /**
     * One entry per tile, in the same order as mainLayout's children, so one position indexes
     * both. Stays null until the posted layout runs.
     */
    private List<MenuItem2> menuItems;
    private FlowLayout mainLayout;
    private FlowLayout optionsLayout;
    private View hanweiTitle;
    private AppCompatTextView padHw97Text;
    private ImageIcon microLessonIcon, messagesIcon;
    /**
     * Supplied by the host through setHandler; while it is null, every report is dropped.
     */
    private Handler handler;
    private AppCompatTextView vipButton;

    private CircleImageView avatarImage, vipAvatar;
    private ImageView exitButton;
    private ImageView vipIcon;
    private TextView nameText, vipHint;

    /**
     * Packs both values into the message Bundle under the two keys the receiver reads, then posts
     * the message 200 ms later, after the current click handler has returned. With no handler set,
     * nothing is sent.
     */
    private void sendHandlerMessage(int msgType, int actionType) {
        if (handler == null) return;
        Message m = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("wkb.core.handler.msgType", msgType);
        b.putInt("wkb.core.handler.actionType", actionType);
        m.setData(b);
        handler.sendMessageDelayed(m, 200);
    }

    /**
     * 判断存储权限
     *
     * @param permissionTip 提示的文字
     */
    private boolean checkStoragePermission(String permissionTip) {
        // WRITE_EXTERNAL_STORAGE alone is not enough on Android 11 (R) and later: without
        // all-files access the result is forced to denied, even when the write permission is
        // granted.
        int checkPermission = getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            checkPermission = PackageManager.PERMISSION_DENIED;
        }
        // Below Android 6 (M) a denied result still returns true. From M on, the dialog requests
        // all three permissions and the method returns false, so the caller drops this tap and the
        // user has to tap again after granting.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                PermissionHelper.requestPermissionsWithDialog(getActivity(), permissionTip, null, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Positions 0 to 4 share one tip; any other position gets an empty string.
     */
    private String getPermissionTip(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return "存储权限 <br/>初始化白板时需要读取预设参数";
            default:
                return "";
        }
    }

    /**
     * Used when fragmentType is 0. The host activity's IMPORT_TYPE and IMPORT_URI extras go only
     * to the record and share-screen launches, and only when IMPORT_TYPE is present; IMPORT_URI is
     * then passed even if it is null.
     */
    private void launchMenuItem(int position) {
        Intent hostIntent = getActivity().getIntent();
        String importType = hostIntent.getStringExtra("IMPORT_TYPE");
        String importUri = hostIntent.getStringExtra("IMPORT_URI");

        Intent intent = new Intent(getActivity(), Theme6Main.class);
        switch (position) {
            case 0:
                AppContext.setScreenModel(1);
                intent.putExtra("launchmodel", "record");
                if (importType != null){
                    intent.putExtra("IMPORT_TYPE", importType);
                    intent.putExtra("IMPORT_URI", importUri);
                }
                break;
            case 2:
                AppContext.setScreenModel(1);
                intent.putExtra("launchmodel", "sharescreen");
                if (importType != null){
                    intent.putExtra("IMPORT_TYPE", importType);
                    intent.putExtra("IMPORT_URI", importUri);
                }
                break;
            // Position 1 replaces the prepared intent with one for Whiteboard and starts it here,
            // so the shared startActivity at the end is skipped.
            case 1:
                //白板
                AppContext.setScreenModel(2);
                intent = new Intent(getActivity(), Whiteboard.class);
                startActivity(intent);
                return;
            // Position 3 opens sign-in with request 1020 when the user is logged out, and
            // onActivityResult handles a successful sign-in; otherwise it opens HBTestLib.
            // Positions above 3 do nothing.
            case 3:
                FileNameUtil.enabled = false;
                if (!BaseApplication.getLoginUserBean().isLogin()) {
                    Intent loginIntent = new Intent(BaseApplication.context(), AccountInput.class);
                    startActivityForResult(loginIntent, 1020);
                } else {
                    Intent testLibIntent = new Intent(BaseApplication.context(), HBTestLib.class);
                    startActivity(testLibIntent);
                }
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Used when fragmentType is not 0. Each case either starts another screen or switches the
     * current one in place, and reportMenuClick runs only on paths that reach the end of a case.
     */
    private void handleMenuItemClick(final int position) {
        switch (position) {
            case 0:
                // In portrait, record mode needs a new screen. When Wkb.getTotalActionSize() is
                // above zero, the user confirms first, since startRecordMode calls Wkb.reset().
                if (DeviceUtils.isPortrait()) {
                    if (Wkb.getTotalActionSize() > 0) {
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity())
                                .setTitle(getString(R.string.change_portrait))
                                .addCancel()
                                .addBtn(getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                                    @Override
                                    public void onClick(CustomAlertDialog alertDialog) {
                                        alertDialog.dismiss();
                                        startRecordMode();
                                    }
                                });
                        customAlertDialog.show();
                    } else {
                        startRecordMode();
                    }
                    return;
                }
                // In landscape the tile is marked selected. A share-screen launch mode that is not
                // sharing is switched to RECORD with no report; any other state is only reported.
                selectMenuItem(position);
                if (FullscreenManager.getInstance().getLaunchMode() == FullscreenManager.LaunchMode.SHARESCREEN
                        && !ScreenShareManager.getInstance().isSharing()) {
                    FullscreenManager.getInstance().setLaunchMode(FullscreenManager.LaunchMode.RECORD);
                    return;
                }
                reportMenuClick();
                return;

            case 2:
                // Portrait starts share-screen directly, without the action-count confirmation. In
                // landscape, only a RECORD mode with the recorder idle is switched to SHARESCREEN
                // and marked selected; a running recording leaves the mode as it is and is only
                // reported.
                if (DeviceUtils.isPortrait()) {
                    startShareScreenMode();
                    return;
                } else {
                    if (FullscreenManager.getInstance().getLaunchMode() == FullscreenManager.LaunchMode.RECORD
                            && !ScreenRecorder.getInstance().isRunning()) {
                        selectMenuItem(position);
                        FullscreenManager.getInstance().setLaunchMode(FullscreenManager.LaunchMode.SHARESCREEN);
                        return;
                    }
                }
                reportMenuClick();
                return;

            case 1:
                // In portrait the tile is only selected and reported. Landscape asks for
                // confirmation before startWhiteboardMode when the board holds actions.
                if (DeviceUtils.isPortrait()) {
                    selectMenuItem(position);
                } else {
                    // 切换到白板模式
                    if (Wkb.getTotalActionSize() > 0) {
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity())
                                .setTitle(getString(R.string.change_portrait))
                                .addCancel()
                                .addBtn(getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                                    @Override
                                    public void onClick(CustomAlertDialog alertDialog) {
                                        alertDialog.dismiss();
                                        startWhiteboardMode();
                                    }
                                });
                        customAlertDialog.show();
                    } else {
                        startWhiteboardMode();
                    }
                    return;
                }
                reportMenuClick();
                return;
            case 3:
                // Same sign-in-or-HBTestLib choice as in launchMenuItem, but both paths are
                // reported.
                FileNameUtil.enabled = false;
                if (!BaseApplication.getLoginUserBean().isLogin()) {
                    Intent loginIntent = new Intent(BaseApplication.context(), AccountInput.class);
                    startActivityForResult(loginIntent, 1020);
                } else {
                    Intent testLibIntent = new Intent(BaseApplication.context(), HBTestLib.class);
                    startActivity(testLibIntent);
                }
                reportMenuClick();
                return;
            default:
                break;
        }
    }

    /**
     * Has to run before anything that reads these fields: setupLayoutListeners needs mainLayout
     * and optionsLayout, and refreshLoginState needs vipButton.
     */
    private void findView(View v) {
        vipButton = (AppCompatTextView) v.findViewById(R.id.vip);
        mainLayout = (FlowLayout) v.findViewById(R.id.main);
        hanweiTitle = v.findViewById(R.id.hanwei_title);
        padHw97Text = (AppCompatTextView) v.findViewById(R.id.pad_hw97);
        messagesIcon = (ImageIcon) v.findViewById(R.id.tbar_messages);
        optionsLayout = (FlowLayout) v.findViewById(R.id.options);
        microLessonIcon = (ImageIcon) v.findViewById(R.id.micro_lesson_icon);

        ImageIcon cameraIcon = (ImageIcon) v.findViewById(R.id.tbar_wkbcamera);
    }

    @Override
    public int classHashCode() {
        return 0;
    }

    /**
     * 刷新菜单显示
     */
    private void refreshMenuState() {
        // For an organ edition or organ account, tile 3 gets its disabled icon and stops taking
        // clicks. In every other case all tiles get their normal icons back and become clickable.
        if (DeviceUtils.isOrganEdition() || DeviceUtils.isOrganAccount()) {
            disableMenuItem(3);
        } else {
            resetMenuIcons();
        }
    }

    /**
     * Type 0 shows only the title, type 1 only the pad text, and any other type shows neither.
     * INVISIBLE keeps their space in the layout.
     */
    private void updateHanweiVisibility() {
        if (fragmentType == 0) {
            hanweiTitle.setVisibility(View.VISIBLE);
        } else {
            hanweiTitle.setVisibility(View.INVISIBLE);
        }
        if (fragmentType == 1) {
            padHw97Text.setVisibility(View.VISIBLE);
        } else {
            padHw97Text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes to header views assigned in initHeader and to vipButton from findView, so it must run
     * after both. Names longer than six characters are cut: "abcdefgh" shows as "abcdef".
     */
    private void refreshLoginState() {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        if (loginUserBean.isLogin()) {
            exitButton.setVisibility(View.VISIBLE);
            String userName = loginUserBean.getUsername();
            String replace = userName.length() > 6 ? userName.substring(0, 6) : userName;
            nameText.setText(replace);
            //加载用户头像
            Glide.with(BaseApplication.context()).load(loginUserBean.getUseravatar()).into(avatarImage);
            // A failure in updateVipInfo is logged and swallowed, so the VIP button visibility
            // below is still updated.
            try {
                updateVipInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            exitButton.setVisibility(View.GONE);
            vipHint.setText(R.string.login_to_use);
            nameText.setText(getString(R.string.login));
        }
        updateVipButtonVisibility();
    }

    /**
     * Asks the server for the invite status and sets vipIcon from the data field. Exactly "1"
     * shows the icon and links it to the invite screen, or to sign-in when logged out; any other
     * or empty value hides it and removes the listener. A missing data field throws JSONException,
     * which is logged and leaves the icon as it was.
     */
    private void loadVipStatus() {
        ResponseHandler responseHandler = new ResponseHandler()
                .setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onResult(String response) {

                    }

                    @Override
                    public void onResult(JSONObject response) {
                        try {
                            String ams = response.getString("data");
                            if (vipIcon == null) return;

                            if (!TextUtils.isEmpty(ams)) {
                                if ("1".equals(ams)) {
                                    vipIcon.setVisibility(View.VISIBLE);
                                    vipIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (BaseApplication.getLoginUserBean().isLogin()) {
                                                Intent intent = new Intent(BaseApplication.context(), InviteFriendActivity.class);
                                                intent.putExtra("type", 0);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                                                startActivityForResult(intent, 1020);
                                            }

                                        }
                                    });
                                } else {
                                    vipIcon.setVisibility(View.INVISIBLE);
                                    vipIcon.setOnClickListener(null);
                                }
                            } else {
                                vipIcon.setVisibility(View.INVISIBLE);
                                vipIcon.setOnClickListener(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        RequestSender.queryInviteStatus(responseHandler);
    }

    /**
     * Every reported click sends the same message type and action pair, so the host cannot tell
     * which control was used.
     */
    private void reportMenuClick() {
        sendHandlerMessage(50121001, 1001);
    }

    /**
     * Builds one MenuItem2 per entry of launch_menu_outer. The other three arrays are read at the
     * same index, and a missing entry gives resource id 0. All four TypedArrays are recycled after
     * copying.
     */
    private List<MenuItem2> buildMenuItems() {
        List<MenuItem2> menuItemList = new ArrayList<>();

        Resources resources = BaseApplication.context().getResources();
        TypedArray innerArray = resources.obtainTypedArray(R.array.launch_menu_inner);
        TypedArray outerArray = resources.obtainTypedArray(R.array.launch_menu_outer);
        TypedArray checkedArray = resources.obtainTypedArray(R.array.launch_menu_checked);
        TypedArray disableArray = resources.obtainTypedArray(R.array.launch_menu_disable);

        for (int i = 0; i < outerArray.length(); i++) {
            MenuItem2 item = new MenuItem2();
            item.setInnerIconRes(innerArray.getResourceId(i, 0));
            item.setOuterIconRes(outerArray.getResourceId(i, 0));
            item.setCheckedIconRes(checkedArray.getResourceId(i, 0));
            item.setDisabledIconRes(disableArray.getResourceId(i, 0));
            menuItemList.add(item);
        }
        innerArray.recycle();
        outerArray.recycle();
        checkedArray.recycle();
        disableArray.recycle();
        return menuItemList;
    }

    /**
     * getArguments() must not be null, which newInstance ensures; a fragment created without
     * arguments throws here. Missing keys default to 0, which means type 0 with tile 0 selected.
     */
    private void readArguments() {
        Bundle args = getArguments();
        fragmentType = args.getInt("type", 0);
        checkedIndex = args.getInt("checkedIndex", 0);
    }

    private void setupLayoutListeners() {
        // Posted rather than run inline because measured sizes are zero before the first layout
        // pass, and layoutMenuItems divides by mainLayout's measured width.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutMenuItems();
                // Select only after the tiles exist. refreshMenuState first applies the
                // organ-edition state to the new views.
                refreshMenuState();

                if (checkedIndex != -1)
                    selectMenuItem(checkedIndex);
            }
        });

        optionsLayout.post(new Runnable() {
            @Override
            public void run() {
                // If the options row is taller than its first child plus 10 px, its children have
                // wrapped onto more than one line, and the right alignment below is skipped.
                if (optionsLayout.getMeasuredHeight() > (optionsLayout.getChildAt(0).getMeasuredHeight() + 10)) {
                    return;
                }
                // Otherwise the last child is pushed to the right edge by giving it the leftover
                // width as left margin, minus 5 px. Example: a 600 px row, a second-to-last child
                // ending at 400 and a 60 px last child give 600 - 400 - 60 - 5 = 135, so the last
                // child ends at 595. This needs at least two children.
                View stroke = optionsLayout.getChildAt(optionsLayout.getChildCount() - 1);
                View self = optionsLayout.getChildAt(optionsLayout.getChildCount() - 2);
                ViewGroup.MarginLayoutParams strokeParams = (ViewGroup.MarginLayoutParams) stroke.getLayoutParams();
                strokeParams.leftMargin = optionsLayout.getMeasuredWidth() - self.getRight() - stroke.getMeasuredWidth() - 5;
                stroke.setLayoutParams(strokeParams);
            }
        });
    }

    /**
     * Stores type and checkedIndex as arguments, so readArguments can read them again when the
     * system recreates the fragment.
     */
    public static MenuFragment newInstance(final int type, final int checkedIndex) {
        MenuFragment menuFragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("checkedIndex", checkedIndex);
        menuFragment.setArguments(args);
        return menuFragment;
    }

    /**
     * Same test as checkStoragePermission but never prompts, so lifecycle refreshes can skip the
     * upload work without showing a dialog.
     */
    private boolean isStoragePermissionGranted() {
        int writePermission = getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            writePermission = PackageManager.PERMISSION_DENIED;
        }
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Places up to four square tiles per row, fewer when mainLayout is narrower than four minimum
     * widths. If dpToPx(20) is 40 and dpToPx(80) is 160, a 1000 px width gives 1000 / 160 = 6,
     * capped to 4 columns, and a tile size of (1000 - 40 * 3) / 4 = 220. A width below one minimum
     * gives 0, which also falls back to 4.
     */
    private void layoutMenuItems() {
        menuItems = buildMenuItems();
        int col = 4;
        int measuredWidth = mainLayout.getMeasuredWidth();
        int spacing = ScreenUtils2.dpToPx(20.0F);
        int minWidth = ScreenUtils2.dpToPx(80.0F);
        int maxLineCount = measuredWidth / minWidth;
        KLog.d("MenuFragment", "maxLineCount=" + maxLineCount + "measuredWidth=" + measuredWidth + "minWidth=" + minWidth);

        if (maxLineCount > col || maxLineCount == 0) {
            maxLineCount = col;
        }
        col = maxLineCount;
        int width = (measuredWidth - spacing * (col - 1)) / col;

        // Rows round up: 6 tiles in 4 columns make 2 rows, and the method returns at the first
        // index past the list.
        int row = menuItems.size() / col;
        if (menuItems.size() % col > 0) {
            row = menuItems.size() / col + 1;
        }

        // Adds views without removing any, so it expects an empty mainLayout; it runs once, from
        // the posted runnable.
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                int index = i * col + j;
                if (index >= menuItems.size()) {
                    // 已经没有菜单需要显示了
                    return;
                }
                ImageView view = new ImageView(getActivity());
                MenuItem2 menuItem = menuItems.get(index);
                // Type 0 uses the outer icon set and any other type the inner set, matching
                // resetMenuIcons.
                view.setImageResource(fragmentType == 0 ? menuItem.getOuterIconRes() : menuItem.getInnerIconRes());

                final int position = index;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A denied permission ends the tap here; granting it in the dialog does
                        // not repeat the action.
                        if (checkStoragePermission(getPermissionTip(position))) {
                            if (fragmentType == 0) {
                                launchMenuItem(position);
                            } else {
                                handleMenuItemClick(position);
                            }
                        }
                    }
                });
                // Each tile has half the spacing on each side, except the outer side of the first
                // and last columns, so a full row fills the width: 4 * 220 + 3 * 40 = 1000. With 4
                // columns, index 4 gives (4 + 1) % 4 == 1 and drops its left margin, and index 3
                // gives 0 and drops its right margin.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, width);
                lp.leftMargin = spacing / 2;
                lp.rightMargin = spacing / 2;

                if ((index + 1) % col == 1) {
                    lp.leftMargin = 0;
                }
                if ((index + 1) % col == 0) {
                    lp.rightMargin = 0;
                }
                mainLayout.addView(view, lp);
            }
        }
    }

    /**
     * The dot is hidden as soon as the messages screen is started, without waiting for the server.
     */
    private void bindMessagesClick() {
        messagesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击重置未读状态并启动消息
                Intent intent = new Intent(getActivity(), AdsActivity.class);
                getActivity().startActivity(intent);
                setMessagesNotice(View.INVISIBLE);
            }
        });
    }

    /**
     * Handles the seven bound ids; tiles have their own listeners. needReport is cleared when
     * storage permission is denied and on the tablet path, and the camera path returns before any
     * report.
     */
    @OnClick({R.id.micro_lesson,R.id.vip, R.id.about_us, R.id.help, R.id.settings, R.id.pad_hw97,R.id.tbar_wkbcamera})
    public void click(View v) {
        boolean needReport = true;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.micro_lesson:
                if (checkStoragePermission("存储权限  <br/>微课管理功能需要读取已保存的微课视频")){
                    intent = new Intent(BaseApplication.context(), Library2.class);
                }else {
                    needReport = false;
                }
                break;
            case R.id.settings:
                if (checkStoragePermission("存储权限 <br/>设置功能需要保存设置内容")){
                    intent = new Intent(BaseApplication.context(), Settings.class);
                }else {
                    needReport = false;
                }
                break;
            case R.id.help:
                intent = new Intent(BaseApplication.context(),Help.class);
                break;
            case R.id.about_us:
                intent = new Intent(BaseApplication.context(),AboutUs.class);
                break;
            case R.id.pad_hw97:
                // TabletList opens only after TABLET_PERMISSIONS are granted, with request 1012;
                // that result reaches BoardManager in onActivityResult.
                PermissionHelper.requestPermissions(getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        Intent intent = new Intent(BaseApplication.context(), TabletList.class);
                        startActivityForResult(intent,1012);
                    }
                }, PermissionHelper.TABLET_PERMISSIONS);
                needReport = false;
                break;
            case R.id.tbar_wkbcamera:
                openCamera();
                return;

            // The VIP screen uses request 2020, whose result reloads the user in onActivityResult.
            case R.id.vip://点击升级VIP
                startActivityForResult(new Intent(BaseApplication.context(), DredgeVipActivity.class),2020);
                break;
            default:
                return;
        }
        // intent stays null on the tablet and VIP paths, which start their screens themselves.
        if (intent != null) {
            startActivity(intent);
        }
        if (needReport) {
            reportMenuClick();
        }
    }

    /**
     * 拍摄微课相关步骤
     */
    private void openCamera() {
        Intent intent = new Intent(getActivity(), CameraStart.class);
        startActivity(intent);
    }

    /**
     * 录屏模式
     */
    private void startRecordMode() {
        // handleMenuItemClick asks for confirmation before calling this when
        // Wkb.getTotalActionSize() is above zero.
        Wkb.reset();
        FileNameUtil.enabled = false;
        AppContext.setScreenModel(1);
        Intent intent = new Intent(BaseApplication.context(), Theme6Main.class);
        intent.putExtra("launchmodel", "record");
        startActivity(intent);
        WhiteboardController.getInstance().closeDrawer();
    }

    /**
     * 共享模式
     */
    private void startShareScreenMode() {
        // Same steps as startRecordMode with the share-screen launch model; its portrait caller
        // does not ask for confirmation first.
        Wkb.reset();
        FileNameUtil.enabled = false;
        AppContext.setScreenModel(1);
        Intent intent = new Intent(BaseApplication.context(), Theme6Main.class);
        intent.putExtra("launchmodel", "sharescreen");
        startActivity(intent);
        WhiteboardController.getInstance().closeDrawer();
    }

    /**
     * 切换到白板模式
     */
    private void startWhiteboardMode() {
        Wkb.reset();
        FileNameUtil.enabled = false;
        // Screen model 2 matches the whiteboard case in launchMenuItem.
        AppContext.setScreenModel(2);
        startActivity(new Intent(BaseApplication.context(), Whiteboard.class));
        // Closes the fullscreen screen's menu drawer after starting Whiteboard.
        FullscreenManager.getInstance().closeDrawer();
    }

    private void updateVipButtonVisibility() {
        // GONE, so the hidden button takes no space in the header.
        vipButton.setVisibility(DeviceUtils.isOrganEdition() || DeviceUtils.isOrganAccount() ? View.GONE : View.VISIBLE);
    }

    /**
     * The server query runs only in the online edition and only while logged in. Exactly "1" in
     * data shows the messages dot; anything else hides it. The local count of lessons not yet
     * uploaded is refreshed in every case.
     */
    public void refreshUploadNotice() {
        if (DeviceUtils.isOnlineEdition()) {
            if (BaseApplication.getLoginUserBean().isLogin()) {
                ResponseHandler responseHandler = new ResponseHandler()
                        .setResultListener(new ResponseHandler.ResultListener() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onResult(String response) {

                            }

                            @Override
                            public void onResult(JSONObject response) {
                                if (messagesIcon == null) return;
                                try {
                                    String ams = response.getString("data");
                                    if (!TextUtils.isEmpty(ams)) {
                                        if ("1".equals(ams)) {
                                            setMessagesNotice(View.VISIBLE);
                                        } else {
                                            setMessagesNotice(View.INVISIBLE);
                                        }
                                    } else {
                                        setMessagesNotice(View.INVISIBLE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                RequestSender.queryUnreadMessages(AppContext.getToken(), responseHandler);
            }
        }
        refreshUploadCount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void refreshUploadCount() {
        // Counts records of type "10" that DeviceUtils.isUploadedOnPlatform reports as not
        // uploaded: three records with one uploaded give 2. A null result gives 0.
        List<WeikeBean> records = WeikeBeanDaoHelper.getInstance().queryByType("10");
        int unUploadCount = 0;
        if (records != null) {
            for (WeikeBean item : records) {
                if (!DeviceUtils.isUploadedOnPlatform(item.isUploaded())) {
                    unUploadCount++;
                }
            }
        }
        showUploadNotice(unUploadCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ButterKnife.unbind passes the fragment to its view binder, whose unbind does nothing.
        ButterKnife.unbind(this);
    }

    public void refreshUser() {
        reloadLoginUser();
    }

    public void reloadLoginUser() {
        // The Handler takes the calling thread's Looper, so this must be called on a thread that
        // has one; refreshLoginState runs there when LoginManager delivers a message.
        LoginManager.refreshUserData(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                refreshLoginState();
                return false;
            }
        }));
    }

    public void updateVipInfo() {
        LoginUserBean loginUserBean;
        // A null result from refreshVipInfo leaves the header as it was.
        loginUserBean = LoginManager.refreshVipInfo();
        if (loginUserBean == null) return;
        int vip = loginUserBean.getVip();
        int errortype = loginUserBean.getErrortype();
        String endime = loginUserBean.getEndtime();
        // vip 0 shows the default badge and a grey hint; errortype 1 picks the device-limit
        // message, and any other errortype picks the generic one.
        if (vip == 0) {
            vipAvatar.setImageResource(R.drawable.vipheader_def);
            vipHint.setTextColor(Color.parseColor("#999999"));
            if (errortype == 1) {
                vipHint.setText(R.string.exceed_device);   //超过绑定设备数量
            } else {
                vipHint.setText(R.string.fault_vip);
            }
        } else {
            // An active VIP with no end time returns early and keeps the previous hint and badge.
            if (TextUtils.isEmpty(endime)) {
                return;
            }
            String vTime = DateUtils.formatDate(endime);
            int i = DateUtils.compareWithNow(endime);

            if (DeviceUtils.isOrganEdition() || DeviceUtils.isOrganAccount()) {
                vipHint.setText(getString(R.string.organ_user));
            } else {
                vipHint.setText(String.format(getString(R.string.vip_expire_time), vTime));
            }
            // The compareWithNow result picks the style. 1 gives the VIP badge with a grey hint,
            // and 3 gives the VIP badge with an orange-red hint. Anything else sets the generic
            // message and the default badge, replacing the organ or expiry text set above.
            if (i == 1) {
                vipAvatar.setImageResource(R.drawable.vipheader);
                vipHint.setTextColor(Color.parseColor("#999999"));
            } else if (i == 3) {
                vipAvatar.setImageResource(R.drawable.vipheader);
                vipHint.setTextColor(Color.parseColor("#f46246"));
            } else {
                vipHint.setText(R.string.fault_vip);
                vipAvatar.setImageResource(R.drawable.vipheader_def);
                vipHint.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BoardManager sees every result first, before the extras are read. A null data throws at
        // getExtras and is caught, so none of the cases run for it, including 2020. Request 1020
        // refreshes the user only when the result extra is 1. Request 1021 with result 1 opens the
        // VIP screen as 2020. Request 2020 reloads the user for any non-null data.
        try {
            BoardManager.getInstance().onActivityResult(requestCode, resultCode, data);
            Bundle b = data.getExtras();
            switch (requestCode) {
                case 1013:
                    String res = b.getString("result");
                    if (res.hashCode() == 49) {
                        res.equals("1");
                    }
                    break;

                case 1020:
                    if (b.getInt("result") == 1) {
                        LoginManager.refreshUserData(new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                refreshLoginState();
                                return false;
                            }
                        }));
                    }
                    break;
                case 1021:
                    if (b.getInt("result") == 1) {
                        Intent intent = new Intent(BaseApplication.context(), DredgeVipActivity.class);
                        startActivityForResult(intent, 2020);
                    }
                    break;
                case 2020:
                    reloadLoginUser();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_launch, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the organ-edition tile state again on every resume. Before the posted layout has
        // added tiles, both branches find no children and change nothing.
        refreshMenuState();
        // Without storage permission the upload count is not refreshed, and this check never
        // prompts.
        if (isStoragePermissionGranted()){
            refreshUploadCount();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding first attaches the seven bound ids to click.
        ButterKnife.bind(this, view);

        // readArguments must come before updateHanweiVisibility and setupLayoutListeners, which
        // read fragmentType and checkedIndex. findView and initHeader must come before
        // refreshLoginState, which writes to their views.
        readArguments();
        findView(view);

        bindMessagesClick();
        updateHanweiVisibility();
        initHeader(view);
        setupLayoutListeners();

        refreshLoginState();
        if (isStoragePermissionGranted()){
            refreshUploadNotice();
        }
    }

    /**
     * Wires the header. Tapping the avatar reloads the user when logged in, or opens sign-in as
     * request 1020. The VIP icon is hidden outside the online edition and otherwise set by
     * loadVipStatus. The header sizes are then fixed in code.
     */
    private void initHeader(View v) {
        LinearLayout mHeader = (LinearLayout) v.findViewById(R.id.leftmenu_header);
        vipIcon = (ImageView) v.findViewById(R.id.menu_vip);
        v.findViewById(R.id.leftmenu_header_avatar_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    reloadLoginUser();
                } else {
                    Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                    startActivityForResult(intent, 1020);
                }
            }
        });

        if (!DeviceUtils.isOnlineEdition()) {
            vipIcon.setVisibility(View.INVISIBLE);
        } else {
            loadVipStatus();
        }
        avatarImage = (CircleImageView) mHeader.findViewById(R.id.leftmenu_header_avatar);
        vipAvatar = (CircleImageView) mHeader.findViewById(R.id.leftmenu_header_avatar_vip);
        nameText = (TextView) mHeader.findViewById(R.id.leftmenu_header_name);
        exitButton = (ImageView) mHeader.findViewById(R.id.leftmenu_header_exit);
        vipHint = (TextView) mHeader.findViewById(R.id.tv_vip_hint);

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseApplication.getLoginUserBean().isLogin()) {
                    Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                    startActivityForResult(intent, 1020);
                }
            }
        });
        // Logging out asks for confirmation first. When LoginManager reports back, the header is
        // refreshed and LessonUtil closes all lessons. The dialog closes as soon as logout is
        // requested, without waiting for it to finish.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomAlertDialog(getActivity())
                        .setTitle(getString(R.string.exit_current_warn))
                        .addCancel()
                        .addBtn(getString(R.string.exit), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog alertDialog) {
                                LoginManager.logout(new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        refreshLoginState();
                                        LessonUtil.getInstance().closeAll();
                                        return false;
                                    }
                                }));
                                alertDialog.close();
                            }
                        })
                        .show();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(lp);
        mHeader.setPadding(0, (int) ScreenUtils2.dipToPx(13), 0, 0);

        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(32), (int) ScreenUtils2.dipToPx(32));
        avatarImage.setLayoutParams(avatarParams);

        // The badge shares the avatar's FrameLayout, so bottom-right gravity places it over the
        // avatar's corner.
        FrameLayout.LayoutParams vipAvatarParams = new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(12), (int) ScreenUtils2.dipToPx(12));
        vipAvatarParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        vipAvatar.setLayoutParams(vipAvatarParams);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        vipHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
    }

    @Override
    public void showUploadNotice(int notice) {
        // A null icon skips the badge; otherwise the count and an 8 dp badge size go to ImageIcon.
        if (microLessonIcon == null) return;
        microLessonIcon.showUploadNotice(notice, new RelativeLayout.LayoutParams(ScreenUtils2.dpToPx(8), ScreenUtils2.dpToPx(8)));
    }

    /**
     * An index at or past the tile count does nothing, which covers calls made before the tiles
     * exist. The tile gets its disabled icon and stops being clickable, so taps no longer reach
     * its listener; resetMenuIcons or selectMenuItem undo this.
     */
    public void disableMenuItem(int index) {
        if (mainLayout == null) return;
        int childCount = mainLayout.getChildCount();
        if (index >= childCount) return;
        for (int i = 0; i < childCount; i++) {
            if (i == index) {
                ImageView childAt = (ImageView) mainLayout.getChildAt(i);
                TypedArray icons = getActivity().getResources().obtainTypedArray(R.array.launch_menu_disable);
                childAt.setImageResource(icons.getResourceId(index, 0));
                icons.recycle();
                childAt.setClickable(false);
            }
        }
    }

    /**
     * Until this is called, reportMenuClick sends nothing.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setHanweiConnected(boolean connected) {
        // Does nothing before findView has assigned the pad text; otherwise swaps its left
        // drawable between the connected and plain icons.
        if (null == padHw97Text) return;
        int resId = connected ? R.drawable.icon_hw97_connected : R.drawable.icon_hw97;
        padHw97Text.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Gives every tile its normal icon for the fragment type and makes it clickable again, which
     * undoes disableMenuItem and any checked icon. The MenuItem2 checked flags stay as they are.
     */
    public void resetMenuIcons() {
        if (mainLayout == null) return;
        int childCount = mainLayout.getChildCount();
        TypedArray icons = getActivity().getResources()
                .obtainTypedArray(fragmentType != 0 ? R.array.launch_menu_inner : R.array.launch_menu_outer);
        for (int i = 0; i < childCount; i++) {
            ImageView childAt = (ImageView) mainLayout.getChildAt(i);
            childAt.setImageResource(icons.getResourceId(i, 0));
            childAt.setClickable(true);
        }
        icons.recycle();
    }

    /**
     * Any visibility other than VISIBLE, including GONE, maps to a count of 0.
     */
    public void setMessagesNotice(int visibility) {
        if (messagesIcon != null)
            messagesIcon.showUploadNotice(visibility == View.VISIBLE ? 1 : 0);
    }

    /**
     * The checked flag is set before the view checks, so menuItems records the selection even
     * while the tiles are not yet added. The chosen tile gets its checked icon. Only tiles whose
     * flag was set go back to their inner icon, whatever the fragment type. A negative position
     * throws in get; setupLayoutListeners skips -1.
     */
    public void selectMenuItem(int position) {
        if (menuItems == null || position >= menuItems.size()) return;
        MenuItem2 menuItem = menuItems.get(position);
        menuItem.setChecked(true);
        if (mainLayout == null) return;
        int childCount = mainLayout.getChildCount();
        if (position >= childCount) return;
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) mainLayout.getChildAt(i);
            if (i == position) {
                TypedArray icons = BaseApplication.context().getResources()
                        .obtainTypedArray(R.array.launch_menu_checked);
                imageView.setImageResource(icons.getResourceId(position, 0));
                icons.recycle();
            } else {
                MenuItem2 item2 = menuItems.get(i);
                if (item2.isChecked()) {
                    item2.setChecked(false);
                    TypedArray icons = BaseApplication.context().getResources()
                            .obtainTypedArray(R.array.launch_menu_inner);
                    imageView.setImageResource(icons.getResourceId(i, 0));
                    icons.recycle();
                }
            }
            // Every tile is made clickable again, which would re-enable a disabled tile 3, so the
            // organ check below disables it again.
            imageView.setClickable(true);
        }
        if (DeviceUtils.isOrganEdition() || DeviceUtils.isOrganAccount()) {
            disableMenuItem(3);
        }
    }

    /**
     * The checked and disabled icons are applied by reading their arrays again in selectMenuItem
     * and disableMenuItem; an item keeps the inner and outer ids and whether it is checked.
     */
    static class MenuItem2 {
        private int innerIconRes;
        private int outerIconRes;
        private boolean checked;

        public int getInnerIconRes() {
            return innerIconRes;
        }

        public void setCheckedIconRes(int checkedIconRes) {
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getOuterIconRes() {
            return outerIconRes;
        }

        public void setDisabledIconRes(int disabledIconRes) {
        }

        public boolean isChecked() {
            return checked;
        }

        public void setInnerIconRes(int innerIconRes) {
            this.innerIconRes = innerIconRes;
        }

        public void setOuterIconRes(int outerIconRes) {
            this.outerIconRes = outerIconRes;
        }
    }
}
