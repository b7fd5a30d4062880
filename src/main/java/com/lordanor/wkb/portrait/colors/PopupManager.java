/*
 * Builds, caches and positions the drawing toolbar's popup windows through one shared instance,
 * and turns taps inside them into calls on the Wkb engine, AppContext settings and activity
 * launches. Most show methods follow one pattern: the first call inflates a layout, wraps it in a
 * focusable PopupWindow with a transparent background, stores it in a field and wires listeners,
 * then calls itself again so that the cached branch places the window beside the tapped toolbar
 * icon and refreshes checked states from Wkb. Opening and closing are reported to the
 * PageNavListener given to setCallback: notifyShown calls onPrevious and notifyDismissed calls
 * onNext, paired through each popup's dismiss listener. Listeners keep the arguments of the call
 * that built their popup, so later calls reuse that context and target until resetPopups clears
 * the cache.
 */
package com.lordanor.wkb.portrait.colors;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.VipDialogs;
import com.lordanor.wkb.offline.ui.QuestLibrary;
import com.lordanor.wkb.project.Project;
import com.lordanor.wkb.project.ProjectUtils;
import com.lordanor.wkb.resources.AudioList;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.ui.CameraPreviewActivity;
import com.lordanor.wkb.ui.WebCut;
import com.lordanor.wkb.ui.dict.DictActivity;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.ui6.edit.ProjectManager;
import com.lordanor.wkb.pdfexport.PdfExporter;
import com.lordanor.wkb.view.BackgroundImageIcon;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.ItemView;
import com.lordanor.wkb.view.ItemViewVertical;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import app.dialog.CustomAlertDialog;
import app.crop.CropParams2;
import app.math.StringUtils;
import app.payment.PaymentCodes;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * 弹窗管理器
 */
public class PopupManager {
    private PopupWindow selectionPopup; //笔画选择弹窗
    private PopupWindow brushPopup; //笔刷弹窗
    private PopupWindow shapePopup; //图形弹窗
    private PopupWindow eraserPopup; //橡皮弹窗
    private PopupWindow colorPopup; //颜色弹窗
    private PopupWindow cursorPopup; //光标弹窗
    private PopupWindow morePopup; //更多弹窗
    private PopupWindow projectMenuPopup; //工程弹窗
    private PopupWindow backgroundPopup; // 背景弹窗
    private PopupWindow toolsPopup; // 工具
    private PageNavListener callback; //弹窗显示和关闭时回调
    /**
     * Alternating pairs of tab label (even index) and tab content group (odd index) for the shape
     * popup. It is null until showShapePopup builds that popup, and both selectTab and bindTabs
     * rely on this pairing.
     */
    private List<View> tabViews;
    /**
     * Written on every showMorePopup call and read by the PPT row's listener only when it is
     * tapped. The listener is created once, so it always sees the latest flag, not the flag from
     * when it was built.
     */
    private boolean restricted;

    /**
     * Private so that getInstance is the only way to obtain the manager, which keeps all popup
     * caches and the callback in one place.
     */
    private PopupManager() {
    }

    /**
     * Uses the holder idiom: INSTANCE is created when SingletonHolder is first loaded, which
     * happens on the first getInstance call, and JVM class initialisation guarantees that exactly
     * one instance is built even under concurrent first calls.
     */
    public final static PopupManager getInstance() {
        return PopupManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PopupManager INSTANCE = new PopupManager();
    }

    /**
     * Shows the content of tab pair pos and hides the others, styles the tab labels, and re-checks
     * every icon whose value equals Wkb's current action type. For example, pos 1 makes the second
     * label dark grey and bold, shows its content group and sets the switch title to "网格".
     */
    private void selectTab(int pos, TextView switchTitle) {
        for (int i = 0; i < tabViews.size() / 2; i++) {
            TextView tab = (TextView) tabViews.get(2 * i);
            ViewGroup tabContent = (ViewGroup) tabViews.get(2 * i + 1);
            if (pos == i) {
                tab.setTextColor(Color.DKGRAY);
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabContent.setVisibility(View.VISIBLE);
            } else {
                tab.setTextColor(Color.GRAY);
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabContent.setVisibility(View.INVISIBLE);
            }

            // Runs for the content of every tab, including hidden ones, so the icon matching the
            // current action stays checked whichever tab the user switches to. Every child of a
            // content group must be an ImageIcon, or the cast throws.
            int count = tabContent.getChildCount();
            for (int j = 0; j < count; j++) {
                ImageIcon child = (ImageIcon) tabContent.getChildAt(j);
                if (child.getValue() == Wkb.getCurActionType())
                    child.setChecked(true);
                else child.setChecked(false);
            }

            // The title follows pos, not the loop index. If pos is outside 0 to 2, the title keeps
            // its old text and every content group ends up invisible.
            if (pos == 0) {
                switchTitle.setText("填充");
            } else if (pos == 1) {
                switchTitle.setText("网格");
            } else if (pos == 2) {
                switchTitle.setText("");
            }
        }
    }

    /**
     * Unlike the other popups, this one is built fresh on every call and never reused: it has a
     * fixed 146dp square size, its icons are rebound each time, and the icon matching the current
     * pen color is checked before it is shown.
     */
    public void showColorPopup(final View target) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View colorlayout = inflater.inflate(R.layout.wb_popup_colors, null);

        colorPopup = new PopupWindow(colorlayout, ScreenUtils2.dpToPx(146.0F), ScreenUtils2.dpToPx(146.0F));
        colorPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        colorPopup.setBackgroundDrawable(dw);
        colorPopup.setAnimationStyle(R.style.popwindow_anim_style);
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        // Reported as shown before the content is bound. The dismiss listener set just above
        // supplies the matching dismissed report.
        notifyShown();

        final ViewGroup paintColors = (ViewGroup) colorlayout.findViewById(R.id.tbar_ft_colors);
        bindColorIcons(paintColors, target);

        // 高亮当前使用的颜色
        ViewGroup layout = (ViewGroup) colorPopup.getContentView().findViewById(R.id.tbar_ft_colors);
        // A swatch is checked only when its integer value equals Wkb.getPenColor() exactly. If no
        // swatch matches, none is checked.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ColorIcon childColor = (ColorIcon) layout.getChildAt(i);
            if (childColor.getValue() == Wkb.getPenColor()) {
                childColor.setChecked(true);
            } else {
                childColor.setChecked(false);
            }
        }

        // The offsets are fixed dp amounts and are not taken from the measured size. For example,
        // a target at window position (300, 40) on a density-2 screen puts the popup at (300 -
        // 124, 40 + 58) = (176, 98).
        colorPopup.getContentView().measure(0, 0);
        int[] location = new int[2];
        target.getLocationInWindow(location);
        int offsetX = location[0] - ScreenUtils2.dpToPx(62.0F);
        int offsetY = location[1] + ScreenUtils2.dpToPx(29.0F);
        colorPopup.showAtLocation(target, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    /**
     * Gives each swatch in the grid a fixed size, and makes a tap apply the swatch's color both as
     * the current pen color and as the color of the toolbar slot named by the target's tag.
     */
    private void bindColorIcons(final ViewGroup paintColors, final View target) {
        int count = paintColors.getChildCount();
        for (int i = 0; i < count; i++) {
            final ColorIcon icon = (ColorIcon) paintColors.getChildAt(i);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // The margins are raw pixels, while the width and height are converted from 20dp, so
            // the gap between swatches varies with screen density.
            params.setMargins(10, 10, 10, 10);
            params.width = ScreenUtils2.dpToPx(20.0F);
            params.height = ScreenUtils2.dpToPx(20.0F);
            icon.setLayoutParams(params);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets the global pen color first, then the color stored for the slot whose
                    // index is the target's tag. The tag must be a String holding an integer or
                    // parsing throws, and the target must be a ColorIcon so that it can show the
                    // new color.
                    Wkb.setPenColor(icon.getValue());
                    icon.setChecked(true);

                    Wkb.setPenColor(Integer.parseInt((String) target.getTag()), icon.getValue());
                    ((ColorIcon) target).setColor(icon.getValue());
                    // Dismisses through the field, which holds the popup from the latest
                    // showColorPopup call. That runs its dismiss listener, which reports the
                    // close.
                    colorPopup.dismiss();
                }
            });
        }
    }

    /**
     * Shows the insert menu (text, images, camera, background, PPT, audio, video, widgets, tools).
     * On a cached popup the call only updates the row visibility and the position; the context,
     * target and crop params captured at build time stay in use.
     */
    public void showMorePopup(final Activity context, final ImageIcon targetView, final CropParams2 params, boolean restrictedFlag) {
        this.restricted = restrictedFlag;
        if (morePopup != null) {
            notifyShown();

            ItemViewVertical questLibrary = (ItemViewVertical) morePopup.getContentView().findViewById(R.id.more_question);
            ItemViewVertical lessonPlan = (ItemViewVertical) morePopup.getContentView().findViewById(R.id.more_lessonplan);
            // Decided again on every show: the lesson-plan row appears only when DeviceUtils says
            // this is the lesson-plan version. Otherwise prepareLessonPlan is invoked and the row
            // is removed from layout.
            if (DeviceUtils.isLessonPlanVersion()) {
                lessonPlan.setVisibility(View.VISIBLE);
            } else {
                DeviceUtils.prepareLessonPlan();
                lessonPlan.setVisibility(View.GONE);
            }
            // The question-library row is hidden each time the popup is shown, whatever the login
            // state.
            questLibrary.setVisibility(View.GONE);

            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            // Places the popup 38dp to the right of the target's left edge and 48dp above its top.
            // A target at (0, 500) on a density-2 screen gives (76, 404).
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(48.0F);
            morePopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);
            return;
        }
        // First call only: everything bound below closes over this call's context, targetView and
        // params. Different arguments on later calls have no effect until resetPopups clears
        // morePopup.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_more, null);

        morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        morePopup.setBackgroundDrawable(dw);
        morePopup.setAnimationStyle(R.style.popwindow_anim_style);
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        ItemViewVertical importText = (ItemViewVertical) contentView.findViewById(R.id.more_import_text);
        importText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches Wkb's current action type so that the next touch on the board carries
                // out the text import action, then closes the menu.
                Wkb.setCurActionType(300003);
                morePopup.dismiss();
            }
        });
        ItemViewVertical importPhoto = (ItemViewVertical) contentView.findViewById(R.id.more_photos_from_liberary);
        importPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery result comes back to the activity's onActivityResult with request
                // code 126.
                openImagePicker(context);
                morePopup.dismiss();
            }
        });

        ItemViewVertical importPhotoInternet = (ItemViewVertical) contentView.findViewById(R.id.more_photos_from_internet);
        importPhotoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mutates the shared CropParams2 in place before launching WebCut. The path of its
                // input URI is passed as the "output" extra, and the result returns with request
                // code 130.
                params.initUris();
                params.useCropIntent = true;
                params.compress = false;
                params.asPng = false;
                Intent intent = new Intent(context, WebCut.class);
                intent.putExtra("output", params.inputUri.getPath());
                context.startActivityForResult(intent, 130);
                morePopup.dismiss();
            }
        });

        ItemViewVertical showCamera = (ItemViewVertical) contentView.findViewById(R.id.more_photos_showcamera);
        showCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is dismissed right after the permission request is made, not after it
                // is granted. The granted callback runs later and opens the camera on the board.
                PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        try {
                            // When camera extension mode is 1, the stream renderer is used and the
                            // current screen rotation is passed. Otherwise the GL surface renderer
                            // is used without rotation. Any exception is shown as a short toast of
                            // its message.
                            if (AppContext.getCameraExt() == 1) {
                                Wkb.showCamera("STREAMRENDER", true,
                                        AppContext.getBeautyOpen(), AppContext.getCameraRate(),
                                        NetworkUtils.getScreenRotation(context));
                            } else {
                                Wkb.showCamera("GLSURFACEVIEWRENDER", true,
                                        AppContext.getBeautyOpen(), AppContext.getCameraRate());
                            }
                        } catch (Exception e) {
                            BaseApplication.showToastShort(e.getMessage());
                        }
                    }
                }, PermissionHelper.PERMISSION_CAMERA);
                morePopup.dismiss();
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_background)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chains to the background popup, anchored to the same toolbar icon and therefore
                // drawn at the same offsets.
                morePopup.dismiss();
                showBackgroundPopup(context, targetView);
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_import_ppt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When restricted, the tap returns early without dismissing, so the menu stays
                // open and nothing is launched.
                if (restricted) return;

                Intent intent = new Intent(context, PPTList.class);
                // The PPT list answers to the activity with request code 1010.
                context.startActivityForResult(intent, 1010);
                morePopup.dismiss();
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_import_audio)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AudioList.class);
                // The audio list answers with request code 1011. The menu closes whether or not a
                // file is picked.
                context.startActivityForResult(intent, 1011);
                morePopup.dismiss();
            }
        });

        final ItemViewVertical importVideo = (ItemViewVertical) contentView.findViewById(R.id.more_import_video);
        // Marked as a VIP row. A logged-in user goes to pickVideo, which closes the menu only when
        // the VIP level is non-zero, so a logged-in non-VIP user sees the VIP dialog over the
        // still-open menu. A logged-out user is sent to the login screen and the menu closes.
        importVideo.isVip(true);
        importVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    pickVideo(context);
                } else {
                    Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                    context.startActivity(intent);
                    morePopup.dismiss();
                }
            }
        });

        ItemViewVertical questLibrary = (ItemViewVertical) contentView.findViewById(R.id.more_question);
        questLibrary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // Either way an activity is started and the menu closes: the question library when
                // logged in, otherwise the login screen.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    intent = new Intent(context, QuestLibrary.class);
                } else {
                    intent = new Intent(BaseApplication.context(), AccountInput.class);
                }
                context.startActivity(intent);
                morePopup.dismiss();
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_anthology)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the named widget into the engine, then sets the action type that every
                // widget row here and in the tools popup uses after an import.
                Wkb.importWidget("widget-anthology");
                Wkb.setCurActionType(400002);
                morePopup.dismiss();
            }
        });

        // 音标
        ((ItemViewVertical) contentView.findViewById(R.id.more_phonetic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-phonetic");
                Wkb.setCurActionType(400002);
                morePopup.dismiss();
            }
        });

        // 工具框
        ((ItemViewVertical) contentView.findViewById(R.id.more_tools)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                // Closes this menu and opens the tools popup with the activity captured at build
                // time.
                showToolsPopup(context, targetView);
            }
        });

        // The field is already set, so this call takes the cached branch, which reports the show
        // and places the window. The recursion goes only one level deep.
        showMorePopup(context, targetView, params, restricted);
    }

    /**
     * Shows background choices: image tiles set a background resource, plain swatches set a
     * background color, and the fifth color child switches to a custom-color action. It is cached
     * like the other popups.
     */
    public void showBackgroundPopup(final Context context, ImageIcon targetView) {
        if (backgroundPopup != null) {
            notifyShown();
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(48.0F);
            backgroundPopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_background, null);

        backgroundPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backgroundPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        backgroundPopup.setBackgroundDrawable(dw);
        backgroundPopup.setAnimationStyle(R.style.popwindow_anim_style);
        backgroundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        // 点击对应的图片，设置背景
        ViewGroup bgImages = (ViewGroup) contentView.findViewById(R.id.tbar_bg_image);
        // Each image tile passes its own resource id to Wkb.setBackgroundRes and closes the popup.
        int count = bgImages.getChildCount();
        for (int i = 0; i < count; i++) {
            BackgroundImageIcon icon = (BackgroundImageIcon) bgImages.getChildAt(i);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Wkb.setBackgroundRes(((BackgroundImageIcon) v).getResid());
                    backgroundPopup.dismiss();
                }
            });
        }

        ViewGroup bgColors = (ViewGroup) contentView.findViewById(R.id.tbar_bg_color);
        // Every color child except index 4 must be a TextView whose background is a ColorDrawable.
        // The color is read from that drawable at tap time, so a tile with any other background
        // makes the cast throw.
        count = bgColors.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != 4) {
                TextView childAt = (TextView) bgColors.getChildAt(i);
                childAt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = ((ColorDrawable) ((TextView) v).getBackground()).getColor();
                        Wkb.setBackgroundColor(color);
                        backgroundPopup.dismiss();
                    }
                });
            }
        }

        // custom color
        final ImageIcon customIcon = (ImageIcon) bgColors.getChildAt(4);
        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.setCurActionType(customIcon.getValue());
            }
        });

        // Second, cached-branch call, which reports the show and positions the popup.
        showBackgroundPopup(context, targetView);
    }

    /**
     * Shows brush styles, the pen width bar, the stroke-timeout wheel and, where supported, the
     * stylus toggle. Every show re-reads the action type, width, timeout and stylus mode from the
     * engine, so the controls reflect changes made elsewhere.
     */
    public void showBrushPopup(final ImageIcon targetView) {
        if (brushPopup != null) {
            notifyShown();
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(12.0F);
            brushPopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);

            View contentView = brushPopup.getContentView();
            // 高亮当前使用的笔刷
            ViewGroup paintBrushs = (ViewGroup) contentView.findViewById(R.id.tbar_paint_brushs);
            // Checks only the brush whose value equals the current action type. If another tool is
            // active, no brush is checked.
            int count = paintBrushs.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageIcon child = (ImageIcon) paintBrushs.getChildAt(i);
                if (child.getValue() == Wkb.getCurActionType()) {
                    child.setChecked(true);
                } else child.setChecked(false);
            }

            SeekBar penWidth = (SeekBar) contentView.findViewById(R.id.tbar_paint_width);
            // The bar is zero-based while the pen width starts at 1, and the float width is
            // truncated: width 5.0 gives progress 4, and width 5.7 also gives 4. The programmatic
            // change reaches only the empty onProgressChanged, so nothing is written back to Wkb.
            penWidth.setProgress((int) Wkb.getPenWidth() - 1);
            LoopView timeoutView = (LoopView) contentView.findViewById(R.id.tbar_paint_timeout);
            timeoutView.setTextSize(14.0F);
            timeoutView.setCenterTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
            // The wheel items are rebuilt on every show from the keys of DELAY_MILLIS. The current
            // position is found by turning Wkb's timeout into its label through DELAY_LABELS and
            // locating that label among those keys.
            ArrayList<String> items = new ArrayList<>(PaymentCodes.DELAY_MILLIS.keySet());
            timeoutView.setItems(items);
            timeoutView.setNotLoop();
            timeoutView.setItemsVisibleCount(3);
            timeoutView.setCurrentPosition(items.indexOf(PaymentCodes.DELAY_LABELS.get(Wkb.getTempActionTiomeout())));

            // The stylus icon's state and click listener are set again on every show, replacing
            // the previous listener.
            if(AppContext.isSupportStylus()) {
                ImageIcon stylusMode = (ImageIcon) contentView.findViewById(R.id.tbar_paint_stylusmode);
                bindStylusToggle(stylusMode);
            }
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View brushlayout = inflater.inflate(R.layout.wb_popup_brush, null);

        brushPopup = new PopupWindow(brushlayout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brushPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        brushPopup.setBackgroundDrawable(dw);
        brushPopup.setAnimationStyle(R.style.popwindow_anim_style);
        brushPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        // Passes the newly built popup so that each brush listener dismisses this exact window.
        final ViewGroup paintBrushs = (ViewGroup) brushlayout.findViewById(R.id.tbar_paint_brushs);
        bindBrushIcons(paintBrushs, brushPopup, targetView);

        SeekBar penWidth = (SeekBar) brushlayout.findViewById(R.id.tbar_paint_width);
        // The shape popup's width bar uses the same listener, so both bars edit the one pen width
        // held by Wkb.
        penWidth.setOnSeekBarChangeListener(penWidthListener);

        LoopView timeoutView = (LoopView) brushlayout.findViewById(R.id.tbar_paint_timeout);
        // The chosen label is converted back into seconds with PaymentCodes.delaySeconds and
        // stored as the engine's temporary action timeout.
        timeoutView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(LoopView.IndexString loopItem) {
                Wkb.setTempActionTiomeout(PaymentCodes.delaySeconds(loopItem.string));
            }
        });
        // Recursive call that shows the popup and runs the state refresh above for the first time.
        showBrushPopup(targetView);
    }

    /**
     * Writes the width only when the thumb is released, so dragging does not change the pen until
     * the finger lifts. The width is progress + 1, so progress 0 gives width 1 and progress 9
     * gives width 10.
     */
    private SeekBar.OnSeekBarChangeListener penWidthListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int width = seekBar.getProgress() + 1;
            Wkb.setPenWidth(width);
        }
    };

    /**
     * Makes each tab label clickable. index is the label's list position (0, 2 or 4), and its
     * content group sits at index + 1. A click changes only what is visible and does not store the
     * tab; only choosing a shape records it, so reopening shows the tab of the last chosen shape.
     */
    private void bindTabs(final TextView switchTitle) {
        // 切换属性标签
        for (int i = 0; i < tabViews.size(); i += 2) {
            final int index = i;
            TextView tab = (TextView) tabViews.get(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < tabViews.size(); j += 2) {
                        TextView tab = (TextView) tabViews.get(j);
                        tab.setTextColor(Color.GRAY);
                        tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tabViews.get(j + 1).setVisibility(View.INVISIBLE);
                    }

                    ((TextView) tabViews.get(index)).setTextColor(Color.DKGRAY);
                    ((TextView) tabViews.get(index)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tabViews.get(index + 1).setVisibility(View.VISIBLE);

                    // List positions 0, 2 and 4 give the same titles that selectTab gives for pair
                    // numbers 0, 1 and 2.
                    if (index == 0) {
                        switchTitle.setText("填充");
                    } else if (index == 2) {
                        switchTitle.setText("网格");
                    } else if (index == 4) {
                        switchTitle.setText("");
                    }
                }
            });
        }
    }

    /**
     * Shows cursor shapes and the move-up switch. The move-up state is read back from Wkb on every
     * show, while the click listener argument is bound only when the popup is first built.
     */
    public void showCursorPopup(ImageIcon targetView, final View.OnClickListener clickListener) {
        if (cursorPopup != null) {
            notifyShown();
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(12.0F);
            cursorPopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);

            View contentView = cursorPopup.getContentView();
            SwitchButton moveup = (SwitchButton) contentView.findViewById(R.id.tbar_cursor_moveup);
            moveup.setChecked(Wkb.getCursorMoveup());
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_cursor, null);

        cursorPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cursorPopup.setFocusable(true);
        final ColorDrawable dw = new ColorDrawable(0);
        cursorPopup.setBackgroundDrawable(dw);
        cursorPopup.setAnimationStyle(R.style.popwindow_anim_style);
        cursorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        // 绑定点击事件
        ViewGroup cursorList = (ViewGroup) contentView.findViewById(R.id.tbar_cursors_layout);
        // Each cursor icon applies its value through Wkb.setCursorType and closes the popup.
        int cursorCount = cursorList.getChildCount();
        for (int i = 0; i < cursorCount; i++) {
            final ImageIcon cursorIcon = (ImageIcon) cursorList.getChildAt(i);
            cursorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int curValue = cursorIcon.getValue();
                    // Value 7 with a non-null listener is handed to that listener instead of the
                    // engine. The listener is the one passed when the popup was built. With a null
                    // listener, 7 goes to setCursorType like any other value.
                    if (7 == curValue && clickListener != null) {
                        clickListener.onClick(view);
                    } else {
                        Wkb.setCursorType(curValue);
                    }
                    cursorPopup.dismiss();
                }
            });
        }

        // 初始化光标上移下移的开关
        SwitchButton moveup = (SwitchButton) contentView.findViewById(R.id.tbar_cursor_moveup);
        // Writes the switch state straight to the engine whenever it changes, whether by the user
        // or by the setChecked refresh in the cached branch.
        moveup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Wkb.setCursorMoveup(b);
            }
        });

        // Measures the content before the first show, then lets the recursive call take the cached
        // branch to place and refresh it.
        cursorPopup.getContentView().measure(0, 0);
        showCursorPopup(targetView, clickListener);
    }

    /**
     * Shows the widget tools (periodic table, planets, pinyin) and the dictionary. The captured
     * Activity is used to start DictActivity.
     */
    public void showToolsPopup(final Activity context, ImageIcon targetView) {
        if (toolsPopup != null) {
            notifyShown();
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(48.0F);
            toolsPopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.theme5_popup_tools, null);

        toolsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolsPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        toolsPopup.setBackgroundDrawable(dw);
        toolsPopup.setAnimationStyle(R.style.popwindow_anim_style);
        toolsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_periodic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each widget row imports its widget by name and sets the same post-import action
                // type as the widget rows in the more menu.
                Wkb.importWidget("widget-periodic");
                Wkb.setCurActionType(400002);
                toolsPopup.dismiss();
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_planet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-planet");
                Wkb.setCurActionType(400002);
                toolsPopup.dismiss();
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_pinyin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-pinyin");
                Wkb.setCurActionType(400002);
                toolsPopup.dismiss();
            }
        });

        ((ItemViewVertical) contentView.findViewById(R.id.more_dict)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dictionary screen without a request code and closes the tools popup.
                Intent intent = new Intent(context, DictActivity.class);
                context.startActivity(intent);
                toolsPopup.dismiss();
            }
        });

        showToolsPopup(context, targetView);
    }

    /**
     * Shows shape choices in three tabs together with the width bar and the fill switch. Every
     * show restores the tab stored in AppContext and re-reads the width and fill from Wkb.
     */
    public void showShapePopup(final ImageIcon targetView) {
        if (shapePopup != null) {
            notifyShown();

            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(12.0F);

            shapePopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);

            View contentView = shapePopup.getContentView();
            TextView switchTitle = (TextView) contentView.findViewById(R.id.switchtitle);
            // Opens the tab of the last chosen shape and checks the icon matching the current
            // action type across all tabs.
            selectTab(AppContext.getShapeTabIndex(), switchTitle);
            SeekBar penWidth = (SeekBar) contentView.findViewById(R.id.tbar_shape_width);
            // Uses the same width-to-progress mapping as the brush popup: progress = width - 1,
            // truncated.
            penWidth.setProgress((int) Wkb.getPenWidth() - 1);

            SwitchButton shapeFill = (SwitchButton) contentView.findViewById(R.id.tbar_shape_fill);
            shapeFill.setChecked(Wkb.getShapeFill());
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_shape, null);

        shapePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shapePopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        shapePopup.setBackgroundDrawable(dw);
        shapePopup.setAnimationStyle(R.style.popwindow_anim_style);
        shapePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        // The add order defines the pairs that selectTab and bindTabs use: shapes, function
        // images, then physics. tabViews is rebuilt only when this popup is rebuilt.
        tabViews = new ArrayList<>();
        TextView tbar_tab_shapes = (TextView) contentView.findViewById(R.id.tbar_tab_shapes);
        ViewGroup tbar_shapes = (ViewGroup) contentView.findViewById(R.id.tbar_shape_shapes);
        tabViews.add(tbar_tab_shapes);
        tabViews.add(tbar_shapes);

        TextView tbar_tab_funcimages = (TextView) contentView.findViewById(R.id.tbar_tab_funcimages);
        ViewGroup tbar_funcimages = (ViewGroup) contentView.findViewById(R.id.tbar_shape_funcimages);
        tabViews.add(tbar_tab_funcimages);
        tabViews.add(tbar_funcimages);

        TextView tbar_tab_funcphysical = (TextView) contentView.findViewById(R.id.tbar_tab_funcphysical);
        ViewGroup tbar_funcphysical = (ViewGroup) contentView.findViewById(R.id.tbar_shape_funcphysical);
        tabViews.add(tbar_tab_funcphysical);
        tabViews.add(tbar_funcphysical);

        TextView switchTitle = (TextView) contentView.findViewById(R.id.switchtitle);
        bindTabs(switchTitle);
        // The third argument is the tab number that a tap stores, so the next opening returns to
        // the tab holding the chosen shape.
        bindShapeIcons(tbar_shapes, shapePopup, targetView, 0);
        bindShapeIcons(tbar_funcimages, shapePopup, targetView, 1);
        bindShapeIcons(tbar_funcphysical, shapePopup, targetView, 2);

        SeekBar penWidth = (SeekBar) contentView.findViewById(R.id.tbar_shape_width);
        penWidth.setOnSeekBarChangeListener(penWidthListener);

        SwitchButton shapeFill = (SwitchButton) contentView.findViewById(R.id.tbar_shape_fill);
        shapeFill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Wkb.setShapeFill(b);
            }
        });

        // The cached-branch call selects the tab, fills the controls and shows the popup.
        showShapePopup(targetView);
    }

    /**
     * Turns a tap on a brush icon into the new action type, and copies the icon's value and
     * drawable onto the toolbar button so that it shows the active brush. Icons with value 0 are
     * ignored and the popup stays open.
     */
    private void bindBrushIcons(ViewGroup paintBrushs, final PopupWindow brushPopup, final ImageIcon targetView) {
        // 切换画笔样式
        int count = paintBrushs.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageIcon brushIcon = (ImageIcon) paintBrushs.getChildAt(i);
            brushIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon icon = (ImageIcon) v;
                    int value = icon.getValue();
                    if (value == 0) return;
                    Wkb.setCurActionType(value);
                    targetView.setValue(value);
                    Drawable backgroundId = icon.getBackgroundId();
                    targetView.setBackgroundId(backgroundId);
                    brushPopup.dismiss();
                }
            });
        }
    }

    /**
     * Works like bindBrushIcons, but first saves the tab number in AppContext. Value-0 icons are
     * ignored, so they neither switch tabs nor close the popup.
     */
    private void bindShapeIcons(ViewGroup group, final PopupWindow popup, final ImageIcon targetView, final int index) {
        // 切换图形
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageIcon icon = (ImageIcon) group.getChildAt(i);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon icon = (ImageIcon) v;
                    int value = icon.getValue();
                    if (value == 0) return;
                    AppContext.setShapeTabIndex(index);

                    Wkb.setCurActionType(value);
                    targetView.setValue(value);
                    Drawable backgroundId = icon.getBackgroundId();
                    targetView.setBackgroundId(backgroundId);
                    popup.dismiss();
                }
            });
        }
    }

    /**
     * Shows the two clearing buttons, placed 6dp above the target's top. Each button closes the
     * popup and asks for confirmation in a dialog.
     */
    public void showEraserPopup(final Activity context, ImageIcon targetView) {
        if (eraserPopup != null) {
            notifyShown();
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(6.0F);
            eraserPopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_eraser, null);

        eraserPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        eraserPopup.setFocusable(true);
        final ColorDrawable dw = new ColorDrawable(0);
        eraserPopup.setBackgroundDrawable(dw);
        eraserPopup.setAnimationStyle(R.style.popwindow_anim_style);
        eraserPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        // 清空页面
        TextView clearButton = (TextView) contentView.findViewById(R.id.eraser_clear_all);
        // The popup's own dismiss listener reports its close, and the dialog then reports a show
        // and a dismiss of its own, so each open is matched by a close.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserPopup.dismiss();
                showClearAllDialog(context);
            }
        });

        // 清除所有笔迹
        TextView clearLinesButton = (TextView) contentView.findViewById(R.id.eraser_clear_lines);
        clearLinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserPopup.dismiss();
                showClearLinesDialog(context);
            }
        });

        showEraserPopup(context, targetView);
    }

    /**
     * The project menu sends no show or dismiss notification: its dismiss listener is empty and
     * neither branch calls notifyShown.
     */
    public void showProjectMenu(final AppCompatActivity context, final ImageIcon targetView) {
        if (projectMenuPopup != null) {
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            // Centres the popup horizontally under the target and places it 1dp below the target's
            // bottom. A target at x 100 and 40 wide with a 200-wide popup gives 100 + 20 - 100 =
            // 20.
            int offsetX = location[0] + targetView.getWidth() / 2 - projectMenuPopup.getContentView().getMeasuredWidth() / 2;
            int offsetY = location[1] + targetView.getHeight() + ScreenUtils2.dpToPx(1.0F);
            projectMenuPopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.theme5_portrait_popup_project_menu, null);

        projectMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measured once, at build time, so that the centring above has a width. Later shows reuse
        // that measurement.
        projectMenuPopup.getContentView().measure(0, 0);
        projectMenuPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        projectMenuPopup.setBackgroundDrawable(dw);
        projectMenuPopup.setAnimationStyle(R.style.popwindow_anim_style);
        projectMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        ItemView projectSave = (ItemView) contentView.findViewById(R.id.project_save);
        projectSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuPopup.dismiss();
                // A non-empty GUID means the project already has a name, and it is saved under
                // that name. Otherwise saving falls back to the save-as flow.
                String pname = Wkb.getGUID();
                if (!StringUtils.isEmpty(pname)) {
                    ProjectUtils.save(context, pname);
                } else {
                    ProjectUtils.saveAs(context);
                }
            }
        });

        ItemView projectSaveAs = (ItemView) contentView.findViewById(R.id.project_save_as);
        projectSaveAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuPopup.dismiss();
                ProjectUtils.saveAs(context);
            }
        });

        ItemView projectOpen = (ItemView) contentView.findViewById(R.id.project_import);
        projectOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuPopup.dismiss();
                Intent intent = new Intent(context, Project.class);
                // The project list answers with request code 7001.
                context.startActivityForResult(intent, 7001);
            }
        });

        ItemView projectExportPdf = (ItemView) contentView.findViewById(R.id.project_save_as_pdf);
        projectExportPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to login and the menu closes. A logged-in user with VIP
                // level 0 gets the VIP dialog and the menu stays open. Any other logged-in user
                // exports to PDF and the menu closes.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    if (LoginManager.getVipLevel() == 0) {
                        VipDialogs.showVipDialog(context);
                        return;
                    }
                    PdfExporter.exportProject(context);
                } else {
                    Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                    context.startActivity(intent);
                }
                projectMenuPopup.dismiss();
            }
        });

        // 新建工程
        ItemView projectNew = (ItemView) contentView.findViewById(R.id.project_new);
        projectNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectMenuPopup.dismiss();
                // Closes the menu first, then asks for confirmation. Only the confirm button
                // resets the project, and the cancel button leaves it untouched.
                new CustomAlertDialog(context)
                        .setTitle(BaseApplication.resources().getString(R.string.main_reset_title))
                        .setDesc(context.getString(R.string.new_project_and_rest_current))
                        .addCancel()
                        .addBtn(BaseApplication.resources().getString(R.string.main_reset_ok),
                                new CustomAlertDialog.ButtonClickListener() {
                                    @Override
                                    public void onClick(CustomAlertDialog dialog) {
                                        dialog.close();
                                        ProjectManager.getInstance().reset();
                                    }
                                }).show();
            }
        });

        showProjectMenu(context, targetView);
    }

    /**
     * Shows the selection tools. On reuse it re-checks the icon matching the current action type
     * and places the popup like the brush popup.
     */
    public void showSelectionPopup(ImageIcon targetView) {
        if (selectionPopup != null) {
            notifyShown();
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int offsetX = location[0] + ScreenUtils2.dpToPx(38.0F);
            int offsetY = location[1] - ScreenUtils2.dpToPx(12.0F);
            selectionPopup.showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);

            ViewGroup selections = (ViewGroup) selectionPopup.getContentView().findViewById(R.id.tbar_selection_btns);
            int childCount = selections.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageIcon child = (ImageIcon) selections.getChildAt(i);

                if (child.getValue() == Wkb.getCurActionType()) {
                    child.setChecked(true);
                } else child.setChecked(false);
            }
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_selection, null);

        selectionPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectionPopup.setFocusable(true);
        final ColorDrawable dw = new ColorDrawable(0);
        selectionPopup.setBackgroundDrawable(dw);
        selectionPopup.setAnimationStyle(R.style.popwindow_anim_style);
        selectionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismissed();
            }
        });

        ViewGroup selections = (ViewGroup) contentView.findViewById(R.id.tbar_selection_btns);
        // Binds the tools against this call's target icon, which stays in use for later shows
        // until resetPopups.
        bindSelectionIcons(selections, targetView);

        showSelectionPopup(targetView);
    }

    /**
     * Opens a single-image gallery picker with no camera, cropping or preview, and with
     * compression enabled. The chosen image returns to the activity with request code 126.
     */
    public void openImagePicker(Activity context) {
        // 打开图片选择器
        PictureSelectionModel builder = PictureSelector.create(context).openGallery(PictureMimeType.ofImage());
        builder.theme(R.style.picture_white_style);
        builder.maxSelectNum(1);
        builder.minSelectNum(1);
        builder.selectionMode(1);
        builder.previewImage(false);
        builder.previewVideo(false);
        builder.enablePreviewAudio(false);
        builder.isCamera(false);
        builder.enableCrop(false);
        builder.compress(true);
        builder.minimumCompressSize(2048);
        builder.glideOverride(160, 160);
        builder.previewEggs(false);
        builder.forResult(126);
    }

    /**
     * Requires a non-zero VIP level. Otherwise only the VIP dialog is shown. A VIP user gets a
     * single-video picker without compression, whose result returns with request code 1014.
     */
    private void pickVideo(Activity context) {
        if (LoginManager.getVipLevel() == 0) {
            VipDialogs.showVipDialog(context);
        } else {
            // 打开视频选择器
            PictureSelectionModel builder = PictureSelector.create(context).openGallery(PictureMimeType.ofVideo());
            builder.theme(R.style.picture_white_style);
            builder.maxSelectNum(1);
            builder.minSelectNum(1);
            builder.selectionMode(1);
            builder.previewImage(false);
            builder.previewVideo(false);
            builder.enablePreviewAudio(false);
            builder.isCamera(false);
            builder.enableCrop(false);
            builder.compress(false);
            builder.glideOverride(160, 160);
            builder.previewEggs(false);
            builder.forResult(1014);
            // morePopup is non-null here, because pickVideo is only reached from the more menu's
            // video row.
            morePopup.dismiss();
        }
    }

    /**
     * Unlike the brush and shape binders there is no value-0 guard, so every icon sets the action
     * type, updates the toolbar button and closes the popup.
     */
    private void bindSelectionIcons(ViewGroup selections, final ImageIcon targetView) {
        int count = selections.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageIcon icon = (ImageIcon) selections.getChildAt(i);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon target = (ImageIcon) v;
                    int value = target.getValue();
                    Wkb.setCurActionType(value);
                    targetView.setValue(value);
                    Drawable backgroundId = target.getBackgroundId();
                    targetView.setBackgroundId(backgroundId);
                    selectionPopup.dismiss();
                }
            });
        }
    }

    /**
     * Opens a confirmation dialog that clears the whole current page. It reports a show at once,
     * and its dismiss listener reports the close.
     */
    private void showClearAllDialog(Context context) {
        notifyShown();
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context().getString(R.string.page_clear_all));
        dialog.addCancel();
        dialog.addBtn(1,
                BaseApplication.context().getString(R.string.page_clear),
                new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog card) {
                        // Clears the page, sets the engine's action type, then dismisses, which
                        // runs the dismiss listener.
                        Wkb.clearCurPage();
                        Wkb.setCurActionType(100002);
                        dialog.dismiss();
                    }
                });
        // However the dialog closes, this pairs with the notifyShown at the start of the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyDismissed();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog and title as showClearAllDialog, but confirming removes only the page's strokes
     * through clearCurPageLines.
     */
    private void showClearLinesDialog(Context context) {
        notifyShown();
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context().getString(R.string.page_clear_all));
        dialog.addCancel();
        dialog.addBtn(1,
                BaseApplication.context().getString(R.string.page_clear),
                new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog card) {
                        Wkb.clearCurPageLines();
                        Wkb.setCurActionType(100002);
                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyDismissed();
            }
        });
        dialog.show();
    }

    /**
     * Syncs the stylus icon with the mode stored in AppContext, then binds a toggle. Turning
     * stylus mode on disables multi-touch while writing, and turning it off enables multi-touch
     * again, so the two engine settings always stay opposite.
     */
    private void bindStylusToggle(final ImageIcon stylusMode) {
        if (AppContext.isStylusMode()) {
            stylusMode.setBackgroundId(BaseApplication.resources()
                    .getDrawable(R.drawable.stylus_on));
        } else {
            stylusMode.setBackgroundId(BaseApplication.resources()
                    .getDrawable(R.drawable.stylus_off));
        }

        if(AppContext.isSupportStylus()) {
            stylusMode.setVisibility(View.VISIBLE);
            stylusMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppContext.isStylusMode()) {
                        AppContext.setStylusMode(false);
                        Wkb.stylusMode(false);
                        Wkb.setMultiTouchWhenWriting(true);
                        stylusMode.setBackgroundId(BaseApplication.resources()
                                .getDrawable(R.drawable.stylus_off));
                    } else {
                        AppContext.setStylusMode(true);
                        Wkb.stylusMode(true);
                        Wkb.setMultiTouchWhenWriting(false);
                        stylusMode.setBackgroundId(BaseApplication.resources()
                                .getDrawable(R.drawable.stylus_on));
                    }
                }
            });
        } else {
            stylusMode.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the camera preview screen, which answers with request code 125.
     */
    public void openCameraPreview(Activity context) {
        Intent intent = new Intent(context, CameraPreviewActivity.class);
        context.startActivityForResult(intent, 125);
    }

    /**
     * One listener serves every popup, since the manager is a singleton. Setting null turns the
     * notifications into no-ops, because both notify methods check for null.
     */
    public void setCallback(PageNavListener callback) {
        this.callback = callback;
    }

    /**
     * Called from each popup's dismiss listener and from the clear dialogs. It forwards to onNext.
     */
    private void notifyDismissed() {
        if (callback != null) {
            callback.onNext();
        }
    }

    /**
     * Called before a popup or clear dialog appears. It forwards to onPrevious.
     */
    private void notifyShown() {
        if (callback != null) {
            callback.onPrevious();
        }
    }

    /**
     * Drops all ten cached popups without dismissing any that are showing. The next show call
     * rebuilds its popup and binds new listeners to the new arguments. tabViews, callback and
     * restricted are left as they are.
     */
    public void resetPopups() {
        brushPopup = null;
        eraserPopup = null;
        shapePopup = null;
        selectionPopup = null;
        colorPopup = null;
        cursorPopup = null;
        morePopup = null;
        projectMenuPopup = null;
        backgroundPopup = null;
        toolsPopup = null;
    }
}
