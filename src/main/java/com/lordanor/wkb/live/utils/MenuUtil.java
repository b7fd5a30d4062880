/*
 * Builds, caches and positions the whiteboard toolbar's popup menus, and writes each choice
 * straight into the Wkb engine's static state (action type, pen width and colour, cursor, page,
 * background). Most show methods follow one pattern: the first call inflates the layout into a
 * cached PopupWindow field, binds its listeners, then calls itself again. That second pass takes
 * the cached branch, which computes a window position from the handler view and syncs the popup's
 * views with the engine. Popups send a show signal to the registered PageNavListener when they
 * open, and the default dismiss listeners send the matching hide signal. Menu items that leave the
 * board pause the live session first, open a dialog, picker or activity for a result, and resume
 * through the caller's operation listener. reset() drops every cached window so the next show
 * rebuilds it.
 */
package com.lordanor.wkb.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.interf.UploadNoticeListener;
import com.lordanor.wkb.live.view.LiveTopToolbar;
import com.lordanor.wkb.live.view.countdown.LiveFloatingCountDown;
import com.lordanor.wkb.offline.view.timer.FloatingTimer;
import com.lordanor.wkb.pdfexport.PdfExporter;
import com.lordanor.wkb.project.Project;
import com.lordanor.wkb.project.ProjectUtils;
import com.lordanor.wkb.resources.AudioList;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.thumbnail.Thumb;
import com.lordanor.wkb.ui.CameraPreviewActivity;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.ui6.edit.ProjectManager;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.VipDialogs;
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

import app.crop.CropHelper;
import app.crop.CropParams2;
import app.dialog.CustomAlertDialog;
import app.math.StringUtils;
import app.payment.PaymentCodes;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

public class MenuUtil {
    /**
     * Each cached popup field stays null until its show method first runs. That run binds the
     * listeners and captures the arguments of that call. Later calls reuse the window, so the
     * handler, dismiss listener and context captured on the first build stay in effect until
     * reset() clears the field.
     */
    private PopupWindow brushSettingsWindow;
    private PopupWindow eraserSettingsWindow;
    private PopupWindow shapeSettingsWindow;
    private PopupWindow selectionSettingsWindow;
    /**
     * Unlike the other popup fields, this one is overwritten on every showColors call. The colour
     * click handlers dismiss whatever window the field holds at click time, which is the most
     * recently built one.
     */
    private PopupWindow colorsSettingsWindow;
    private PopupWindow cursorSettingsWindow;
    private PopupWindow moreMenuWindow;
    private PopupWindow projectMenuWindow;
    private PopupWindow pageSettingsWindow;
    private PopupWindow bgSettingsWindow;
    /**
     * Seek bar of the page popup. It is assigned once, when the page window is first built, and
     * kept so that the move, delete and reopen paths can refresh its range and position after the
     * page set changes.
     */
    private SeekBar pageSeekBar;

    /**
     * Flat list filled by the shape popup build. It alternates a tab title TextView with that
     * tab's content ViewGroup: even positions hold titles, and the odd position right after each
     * title holds its layout. The tab handlers cast by this layout, so entries must always be
     * added in title-then-layout pairs.
     */
    private List<View> viewGroups;
    /**
     * Overwritten with the flag passed to every showMoreMenu call, including calls that reuse the
     * cached window.
     */
    private boolean isRecording;
    /**
     * Receives a show signal through onPrevious when a popup opens, and a hide signal through
     * onNext from the default dismiss listeners. While it is null, nobody is notified.
     */
    private PageNavListener coverListener;
    private PopupWindow moreToolsWindow;


    /**
     * Private, so the only instance is the one held by MenuUtilsHolder and returned by
     * getInstance.
     */
    private MenuUtil() {
    }

    /**
     * The JVM initializes the nested holder class the first time this runs, which creates the
     * single instance lazily without any locking here.
     */
    public static final MenuUtil getInstance() {
        return MenuUtilsHolder.INSTANCE;
    }

    /**
     * Sets decor view flags that hide the navigation bar and go fullscreen. From API 19 on,
     * IMMERSIVE_STICKY is added, so bars revealed by an edge swipe hide again by themselves. Below
     * 19 that flag does not exist, and a touch brings the navigation bar back until this is called
     * again.
     */
    public void hideBottomUIMenu(Activity activity) {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Registered upload listeners, keyed by their classHashCode and created on the first
     * registration. Registering another listener with the same key replaces the earlier one, so
     * each key notifies at most one listener.
     */
    private SparseArray<UploadNoticeListener> uploadNoticeViewArray;

    public void addUploadNoticeView(UploadNoticeListener uploadNoticeListener) {
        if (uploadNoticeViewArray == null)
            uploadNoticeViewArray = new SparseArray<>();
        uploadNoticeViewArray.put(uploadNoticeListener.classHashCode(), uploadNoticeListener);
    }

    /**
     * Walks the array by index and looks each value up by its key, pushing the same count to every
     * registered listener. Before the first registration the array is null and nothing happens.
     */
    private void showUploadNotice(int uploadingCount) {
        if (uploadNoticeViewArray == null)
            return;
        for (int i = 0; i < uploadNoticeViewArray.size(); i++) {
            UploadNoticeListener uploadNoticeListener = uploadNoticeViewArray.get(uploadNoticeViewArray.keyAt(i));
            if (uploadNoticeListener != null)
                uploadNoticeListener.showUploadNotice(uploadingCount);
        }
    }

    /**
     * Counts the beans from a query with type "10" that DeviceUtils does not report as uploaded,
     * then broadcasts that count. For example, four beans of which one reports uploaded give a
     * count of 3. An empty query result broadcasts 0.
     */
    public void showUploadNotice() {
        int uploadingCount = 0;
        List<WeikeBean> mWeikeBeans = WeikeBeanDaoHelper.getInstance().queryByType("10");
        for (WeikeBean bean : mWeikeBeans) {
            if (!DeviceUtils.isUploadedOnPlatform(bean.isUploaded())) {
                uploadingCount += 1;
            }
        }
        showUploadNotice(uploadingCount);
    }

    /**
     * 功能菜单点击事件
     */
    public void showBrushSettings(ImageIcon paintHandler) {
        // Default variant: gravity 0 is not BOTTOM, so the popup goes beside the handler, and its
        // dismissal sends the hide signal through onNext.
        showBrushSettings(paintHandler, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * Shows the brush popup beside paintHandler, or centred under it when gravity is BOTTOM. The
     * cached branch runs on every show, including the first, and re-syncs the checked brush, pen
     * width, delay wheel and stylus button with the engine each time.
     */
    public void showBrushSettings(ImageIcon paintHandler, int gravity, PopupWindow.OnDismissListener onDismissListener) {
        if (brushSettingsWindow != null) {
            // The show signal is sent on every display. The matching hide signal comes from the
            // dismiss listener attached on the first build.
            notifyShowCover();

            //偏移获取
            int xoff = 1;
            int x, y;

            int loc[] = new int[2];
            paintHandler.getLocationInWindow(loc);
            // Side placement puts the left edge 1dp past the handler's right edge and the top 12dp
            // above the handler's top. Bottom placement centres on the handler: with loc[0] = 200,
            // a handler width of 80 and a popup width of 300, x = 200 + 40 - 150 = 90 before the
            // 1dp nudge, and y sits 1dp under the handler's bottom.
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + paintHandler.getWidth() + (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] - ScreenUtils2.dpToPx(12);
            } else {
                // This measured width comes from measure(0, 0) on the content during the first
                // build. Without that call it would read 0, and the popup would start at the
                // handler's centre instead of being centred on it.
                int popupWidth = brushSettingsWindow.getContentView().getMeasuredWidth();

                x = loc[0] + paintHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] + paintHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(xoff);
            }

            //矫正画笔选择状态
            brushSettingsWindow.showAtLocation(paintHandler, Gravity.NO_GRAVITY, x,
                    y);

            View view = brushSettingsWindow.getContentView();
            ViewGroup group = view
                    .findViewById(R.id.tbar_paint_brushs);
            int child_count = group.getChildCount();
            // Checks only the brush icon whose value equals the engine's current action type, so a
            // tool chosen elsewhere is shown correctly here. When no value matches, every icon is
            // unchecked.
            for (int i = 0; i < child_count; ++i) {
                ImageIcon tempImageIcon = (ImageIcon) group
                        .getChildAt(i);
                if (tempImageIcon.getValue() == Wkb
                        .getCurActionType()) {
                    tempImageIcon.setChecked(true);
                } else {
                    tempImageIcon.setChecked(false);
                }
            }

            //矫正画笔宽度状态
            SeekBar sb_paintWidth = view
                    .findViewById(R.id.tbar_paint_width);
            // Progress is the pen width minus one, the inverse of the listener's progress + 1. A
            // width of 3.0 sets progress 2, and the cast truncates fractional widths.
            sb_paintWidth.setProgress((int) Wkb.getPenWidth() - 1);

            //矫正页面延时状态
            LoopView loopView = view.findViewById(R.id.tbar_paint_timeout);
            final float textSize = 14;
            loopView.setTextSize(textSize);
            loopView.setCenterTextColor(BaseApplication
                    .resources().getColor(R.color.theme2_grey));
            // The wheel items are the keys of DELAY_MILLIS and are rebuilt on each show. The
            // current row is found by turning the stored timeout into its label through
            // DELAY_LABELS and looking that label up among the keys; indexOf yields -1 when the
            // label is absent.
            List<String> items = new ArrayList<>(PaymentCodes.DELAY_MILLIS.keySet());
            loopView.setItems(items);
            loopView.setNotLoop();
            loopView.setItemsVisibleCount(3);
            loopView.setCurrentPosition(items.indexOf(PaymentCodes.DELAY_LABELS.get(Wkb.getTempActionTiomeout())));

            //是否开启手写笔功能
            if (AppContext.isSupportStylus()) {
                ImageIcon stylusHandler = view.findViewById(R.id.tbar_paint_stylusmode);
                stylusEventBind(stylusHandler);
            }
            // Ends the cached path. The code below runs only when no brush window exists yet.
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication
                .context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view becomes the PopupWindow's content rather than
        // part of an existing hierarchy.
        View popupWindow = inflater.inflate(R.layout.theme1_popup_brush, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        brushSettingsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // measure(0, 0) passes unspecified specs, so the content reports its natural size. The
        // bottom-gravity centring needs this size before the window has ever been laid out.
        popupWindow.measure(0, 0);

        // 获取popupWindow焦点
        brushSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        brushSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        brushSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        // The listener given on this first build stays attached. Listeners passed on later calls
        // are not applied while the window is cached.
        brushSettingsWindow
                .setOnDismissListener(onDismissListener);

        ViewGroup paintBrushs = popupWindow
                .findViewById(R.id.tbar_paint_brushs);
        // Clicks are bound before the recursive show below, so the very first display is already
        // interactive.
        brushEventBind(paintBrushs, brushSettingsWindow,
                paintHandler);

        SeekBar paintWidthBar = popupWindow
                .findViewById(R.id.tbar_paint_width);
        // The same shared listener is attached to the shape popup's width bar, so both bars write
        // the one engine pen width.
        paintWidthBar.setOnSeekBarChangeListener(paintWidthBarListener);

        LoopView loopView = popupWindow.findViewById(R.id.tbar_paint_timeout);
        // Writes the timeout as soon as a row is selected, converting the label with
        // PaymentCodes.delaySeconds. There is no separate confirm step.
        loopView.setListener((OnItemSelectedListener) item -> {
            Wkb.setTempActionTiomeout(PaymentCodes.delaySeconds(item.string));
        });

        // The field was assigned above, so this recursion takes the cached branch exactly once.
        // That branch positions the window and syncs its views.
        showBrushSettings(paintHandler, gravity, onDismissListener);
    }

    /**
     * Width is applied only when the drag ends, so intermediate positions never reach the engine.
     * Progress 0 maps to width 1, so this bar never sets a width below 1.
     */
    private SeekBar.OnSeekBarChangeListener paintWidthBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar view) {
            Wkb.setPenWidth(view.getProgress() + 1);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /**
     * 功能菜单点击事件绑定
     *
     * @param shapeBrushs
     * @param popupWindow
     * @param paintHandler
     */
    private void brushEventBind(ViewGroup shapeBrushs,
                                final PopupWindow popupWindow, final ImageIcon paintHandler) {

        // Every child must be an ImageIcon or the cast fails. Clicking an icon whose value is 0
        // does nothing and leaves the popup open. Any other value becomes the engine action type
        // and is copied onto the toolbar handler together with the icon's background, and then the
        // popup closes.
        int child_count = shapeBrushs.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            ImageIcon ibtn_brush = (ImageIcon) shapeBrushs
                    .getChildAt(i);
            ibtn_brush.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageIcon imageIcon = (ImageIcon) view;
                    int action = imageIcon.getValue();
                    if (action == 0)
                        return;

                    Wkb.setCurActionType(action);
                    paintHandler.setValue(action);

                    Drawable background = imageIcon.getBackgroundId();
                    paintHandler.setBackgroundId(background);

                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Same as the three-argument binding, but a pick also stores index as the shape tab index. The
     * next opening of the shape popup therefore selects the tab of the last picked tool. Tab
     * clicks on their own never change this stored index.
     */
    private void brushEventBind(ViewGroup shapeBrushs,
                                final PopupWindow popupWindow, final ImageIcon paintHandler, final int index) {

        int child_count = shapeBrushs.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            ImageIcon ibtn_brush = (ImageIcon) shapeBrushs
                    .getChildAt(i);
            ibtn_brush.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageIcon imageIcon = (ImageIcon) view;
                    int action = imageIcon.getValue();
                    if (action == 0)
                        return;

                    AppContext.setShapeTabIndex(index);
                    Wkb.setCurActionType(action);
                    paintHandler.setValue(action);

                    Drawable background = imageIcon.getBackgroundId();
                    paintHandler.setBackgroundId(background);

                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the show and hide notifications.
     */
    public void setCoverListener(PageNavListener coverListener) {
        this.coverListener = coverListener;
    }

    private void notifyShowCover() {
        if (coverListener != null)
            coverListener.onPrevious();
    }

    /**
     * Both cover helpers do nothing when no listener is set.
     */
    private void notifyHideCover() {
        if (coverListener != null)
            coverListener.onNext();
    }

    /**
     * 橡皮擦类菜单点击事件
     *
     * @param eraserHandler
     */
    public void showEraserSettings(final Activity context, ImageIcon eraserHandler) {
        // Default variant: side placement, and a hide signal on dismissal.
        showEraserSettings(context, eraserHandler, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * Like the brush popup, but the cached branch only positions the window, because the eraser
     * popup holds nothing but two clear actions. The Activity passed on the first build is the one
     * the clear dialogs are later created with.
     */
    public void showEraserSettings(final Activity context, final ImageIcon eraserHandler, int gravity, PopupWindow.OnDismissListener onDismissListener) {

        if (eraserSettingsWindow != null) {
            notifyShowCover();

            int xoff = 1;
            int x, y;

            int loc[] = new int[2];
            eraserHandler.getLocationInWindow(loc);
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + eraserHandler.getWidth()
                        + (int) ScreenUtils2.dipToPx(xoff);
                // Side placement puts the top 9dp above the handler's top. Bottom placement
                // centres under the handler exactly as the brush popup does.
                y = loc[1] - ScreenUtils2.dpToPx(9);
            } else {
                int popupWidth = eraserSettingsWindow
                        .getContentView().getMeasuredWidth();

                x = loc[0] + eraserHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] + eraserHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(xoff);
            }
            eraserSettingsWindow.showAtLocation(eraserHandler, Gravity.NO_GRAVITY, x, y);

            return;
        }

        LayoutInflater inflater = (LayoutInflater) BaseApplication
                .context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupWindow = inflater.inflate(R.layout.live_popup_eraser, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        eraserSettingsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.measure(0, 0);

        // 获取popupWindow焦点
        eraserSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        eraserSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        eraserSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        eraserSettingsWindow
                .setOnDismissListener(onDismissListener);

        // The popup is dismissed first, so its dismiss listener fires before the confirm dialog
        // opens. The dialog then sends its own show signal for as long as it stays open.
        TextView btn_clear_all = popupWindow.findViewById(R.id.eraser_clear_all);
        btn_clear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserSettingsWindow.dismiss();
                clearCurPageAll(context);
            }
        });

        TextView btn_clear_lines = popupWindow.findViewById(R.id.eraser_clear_lines);
        btn_clear_lines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserSettingsWindow.dismiss();
                clearCurPageLines(context);
            }
        });

        showEraserSettings(context, eraserHandler, gravity, onDismissListener);
    }

    /**
     * 清除当前页面
     *
     * @param context
     */
    private void clearCurPageAll(Context context) {
        // The cover stays up while the dialog is open, and is hidden when the dialog closes
        // either way.
        notifyShowCover();

        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context()
                .getString(R.string.page_clear_all));
        dialog.addCancel();
        dialog.addBtn(1, BaseApplication.context().getString(
                R.string.page_clear),
                new CustomAlertDialog.ButtonClickListener() {

                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        // Confirming clears through the engine and then sets the action type to
                        // 100002, whatever tool was active before. Cancel leaves the page
                        // untouched, and either way the dialog's dismiss listener sends the hide
                        // signal.
                        Wkb.clearCurPage();
                        Wkb.setCurActionType(100002);

                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyHideCover();
            }
        });
        dialog.show();
    }

    /**
     * 清除当前页面所有笔迹
     *
     * @param context
     */
    private void clearCurPageLines(Context context) {
        // Same show, confirm and hide sequence as clearCurPageAll; only the confirm action differs
        // and calls the engine's line clear.
        notifyShowCover();

        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context()
                .getString(R.string.page_clear_all));
        dialog.addCancel();
        dialog.addBtn(1, BaseApplication.context().getString(
                R.string.page_clear),
                new CustomAlertDialog.ButtonClickListener() {

                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        Wkb.clearCurPageLines();
                        Wkb.setCurActionType(100002);

                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyHideCover();
            }
        });
        dialog.show();
    }

    /**
     * 形状类菜单点击事件
     *
     * @param shapeHandler
     */
    public void showShapeSettings(ImageIcon shapeHandler) {
        // Default variant: side placement, and a hide signal on dismissal.
        showShapeSettings(shapeHandler, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * The shape popup has three tabs. The first build wires the icons of all three tabs, the width
     * bar and the fill switch. The cached branch restores the stored tab, rechecks the icon that
     * matches the action type, and syncs the width and fill from the engine.
     */
    public void showShapeSettings(final ImageIcon shapeHandler, int gravity, PopupWindow.OnDismissListener onDismissListener) {

        if (shapeSettingsWindow != null) {
            notifyShowCover();

            //偏移获取
            int xoff = 1;
            int x, y;

            int loc[] = new int[2];
            shapeHandler.getLocationInWindow(loc);
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + shapeHandler.getWidth() + (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] - ScreenUtils2.dpToPx(9);
            } else {
                int popupWidth = shapeSettingsWindow.getContentView().getMeasuredWidth();

                x = loc[0] + shapeHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] + shapeHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(xoff);
            }

            //矫正图形选择状态
            shapeSettingsWindow.showAtLocation(shapeHandler, Gravity.NO_GRAVITY, x, y);

            View view = shapeSettingsWindow.getContentView();
            TextView showText = view.findViewById(R.id.switchtitle);
            //矫正页卡切换状态
            showShapeSelectedStyle(AppContext.getShapeTabIndex(), showText);

            //矫正画笔宽度状态
            SeekBar sb_paintWidth = view
                    .findViewById(R.id.tbar_shape_width);
            sb_paintWidth.setProgress((int) Wkb.getPenWidth() - 1);

            //矫正形状是否填充状态
            SwitchButton sboFill = view.findViewById(R.id.tbar_shape_fill);
            // Mirrors the engine's fill flag every time the popup is shown, so a change made
            // elsewhere is reflected here.
            sboFill.setChecked(Wkb.getShapeFill());
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication
                .context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.theme1_popup_shape, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        shapeSettingsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.measure(0, 0);

        // 获取popupWindow焦点
        shapeSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        shapeSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        shapeSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        shapeSettingsWindow
                .setOnDismissListener(onDismissListener);

        // Rebuilt on each shape window build, so it always describes the most recently built
        // window. For each tab, the title must be added before its layout.
        viewGroups = new ArrayList<View>();
        TextView shapesTitle = popupWindow.findViewById(R.id.tbar_tab_shapes);
        ViewGroup shapesLayout = popupWindow.findViewById(R.id.tbar_shape_shapes);
        viewGroups.add(shapesTitle);
        viewGroups.add(shapesLayout);

        TextView funcimagesTitle = popupWindow.findViewById(R.id.tbar_tab_funcimages);
        ViewGroup funcimagesLayout = popupWindow.findViewById(R.id.tbar_shape_funcimages);
        viewGroups.add(funcimagesTitle);
        viewGroups.add(funcimagesLayout);

        TextView funcphysicalTitle = popupWindow.findViewById(R.id.tbar_tab_funcphysical);
        ViewGroup funcphysicalLayout = popupWindow.findViewById(R.id.tbar_shape_funcphysical);
        viewGroups.add(funcphysicalTitle);
        viewGroups.add(funcphysicalLayout);

        TextView showText = popupWindow.findViewById(R.id.switchtitle);
        // Tab clicks only change which layout is visible and which title is highlighted. They do
        // not touch the engine.
        bindShapeTabEvents(showText);

        // The index argument is the tab number that is stored on a pick. It must match the
        // numbering showShapeSelectedStyle uses to restore the tab.
        brushEventBind(shapesLayout, shapeSettingsWindow, shapeHandler, 0);
        brushEventBind(funcimagesLayout, shapeSettingsWindow, shapeHandler, 1);
        brushEventBind(funcphysicalLayout, shapeSettingsWindow, shapeHandler, 2);

        SeekBar sb_paintWidth = popupWindow
                .findViewById(R.id.tbar_shape_width);
        sb_paintWidth.setOnSeekBarChangeListener(paintWidthBarListener);

        SwitchButton sboFill = popupWindow.findViewById(R.id.tbar_shape_fill);
        // Fill is written to the engine on every toggle, with no confirm step.
        sboFill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Wkb.setShapeFill(isChecked);
            }
        });

        showShapeSettings(shapeHandler, gravity, onDismissListener);
    }

    /**
     * Binds each title at even list positions 0, 2 and 4. A click greys and un-bolds every title
     * and hides every layout, then highlights the clicked title and shows the layout right after
     * it. Hidden layouts use INVISIBLE, so they keep their space and the popup does not change
     * size between tabs.
     */
    private void bindShapeTabEvents(final TextView showText) {
        for (int i = 0; i < viewGroups.size(); i += 2) {
            final int index = i;
            viewGroups.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    for (int k = 0; k < viewGroups.size(); k += 2) {
                        ((TextView) viewGroups.get(k)).setTextColor(Color.GRAY);
                        ((TextView) viewGroups.get(k)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        viewGroups.get(k + 1).setVisibility(View.INVISIBLE);
                    }
                    ((TextView) viewGroups.get(index)).setTextColor(Color.DKGRAY);
                    ((TextView) viewGroups.get(index)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    viewGroups.get(index + 1).setVisibility(View.VISIBLE);

                    // index here is a list position, so the label is chosen by the values 0, 2 and
                    // 4.
                    if (index == 0)
                        showText.setText("填充");
                    else if (index == 2)
                        showText.setText("网格");
                    else if (index == 4)
                        showText.setText("");
                }
            });
        }
    }

    /**
     * Maps tab number k to list positions k * 2 and k * 2 + 1; with three tabs, k runs from 0 to
     * 2. Icons are rechecked against the action type in every tab, not only the selected one, so
     * switching tabs shows the current tool as checked. A selectIndex outside 0 to 2 leaves every
     * tab hidden.
     */
    private void showShapeSelectedStyle(int selectIndex, TextView showText) {
        for (int k = 0; k < viewGroups.size() / 2; k += 1) {
            TextView title = ((TextView) viewGroups.get(k * 2));
            ViewGroup shapes = ((ViewGroup) viewGroups.get(k * 2 + 1));

            if (selectIndex == k) {
                title.setTextColor(Color.DKGRAY);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                shapes.setVisibility(View.VISIBLE);
            } else {
                title.setTextColor(Color.GRAY);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                shapes.setVisibility(View.INVISIBLE);
            }

            int childCount = shapes.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                ImageIcon tempImageIcon = (ImageIcon) shapes.getChildAt(i);
                if (tempImageIcon.getValue() == Wkb.getCurActionType()) {
                    tempImageIcon.setChecked(true);
                } else {
                    tempImageIcon.setChecked(false);
                }
            }

            // The label depends only on selectIndex, so setting it on each pass of the loop leaves
            // the same text.
            if (selectIndex == 0)
                showText.setText("填充");
            else if (selectIndex == 1)
                showText.setText("网格");
            else if (selectIndex == 2)
                showText.setText("");
        }
    }

    /**
     * 选择类菜单点击事件
     *
     * @param selectionHandler
     */
    public void showSelectionSettings(final ImageIcon selectionHandler) {
        // Default variant: side placement, and a hide signal on dismissal.
        showSelectionSettings(selectionHandler, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * Selection popup. Icons are bound once on the first build, and the cached branch rechecks the
     * icon whose value matches the engine's action type on each show.
     */
    public void showSelectionSettings(final ImageIcon selectionHandler, int gravity, PopupWindow.OnDismissListener onDismissListener) {

        if (selectionSettingsWindow != null) {
            notifyShowCover();

            //偏移获取
            int xoff = 1;
            int x, y;

            int loc[] = new int[2];
            selectionHandler.getLocationInWindow(loc);
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + selectionHandler.getWidth() + (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] - ScreenUtils2.dpToPx(9);
            } else {
                int popupWidth = selectionSettingsWindow.getContentView().getMeasuredWidth();

                x = loc[0] + selectionHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] + selectionHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(xoff);
            }

            //矫正选择类型状态
            selectionSettingsWindow.showAtLocation(selectionHandler, Gravity.NO_GRAVITY, x,
                    y);

            View view = selectionSettingsWindow.getContentView();
            ViewGroup selection_btns = view
                    .findViewById(R.id.tbar_selection_btns);
            int child_count = selection_btns.getChildCount();
            for (int i = 0; i < child_count; ++i) {
                ImageIcon tempImageIcon = (ImageIcon) selection_btns
                        .getChildAt(i);
                if (tempImageIcon.getValue() == Wkb
                        .getCurActionType()) {
                    tempImageIcon.setChecked(true);
                } else {
                    tempImageIcon.setChecked(false);
                }
            }
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication
                .context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.theme1_popup_selection, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        selectionSettingsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.measure(0, 0);

        // 获取popupWindow焦点
        selectionSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        selectionSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        selectionSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        selectionSettingsWindow
                .setOnDismissListener(onDismissListener);

        ViewGroup selection_btns = popupWindow
                .findViewById(R.id.tbar_selection_btns);
        selectionEventBind(selection_btns, selectionHandler);

        showSelectionSettings(selectionHandler, gravity, onDismissListener);
    }

    /**
     * 功能菜单点击事件绑定
     *
     * @param shapeBrushs
     * @param selectionHandler
     */
    private void selectionEventBind(ViewGroup shapeBrushs,
                                    final ImageIcon selectionHandler) {

        // Unlike brushEventBind, there is no check for value 0: every icon's value becomes the
        // action type and the handler's value. The handler dismisses through the field, so it
        // closes the cached selection window.
        int child_count = shapeBrushs.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            ImageIcon ibtn_brush = (ImageIcon) shapeBrushs
                    .getChildAt(i);
            ibtn_brush.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageIcon imageIcon = (ImageIcon) view;
                    int action = imageIcon.getValue();
                    Wkb.setCurActionType(action);
                    selectionHandler.setValue(action);

                    Drawable background = imageIcon.getBackgroundId();
                    selectionHandler.setBackgroundId(background);

                    selectionSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * 颜色菜单点击事件
     *
     * @param colorsHandler
     */
    public void showColors(View colorsHandler) {
        // Default variant: the grid is placed by fixed offsets from the handler, and its dismissal
        // sends the hide signal.
        showColors(colorsHandler, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * Builds a fresh 146dp square window on every call instead of reusing one. Colours are bound
     * with auto-hide true, so colorsHandler must be a ColorIcon whose tag is a String holding an
     * integer. The icon that matches the current pen colour is checked before the window is
     * measured and placed.
     */
    public void showColors(View colorsHandler, int gravity, PopupWindow.OnDismissListener onDismissListener) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication
                .context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.wb_popup_colors, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        colorsSettingsWindow = new PopupWindow(popupWindow,
                ScreenUtils2.dpToPx(146), ScreenUtils2.dpToPx(146));

        // 获取popupWindow焦点
        colorsSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        colorsSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        colorsSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        colorsSettingsWindow
                .setOnDismissListener(onDismissListener);
        // The show signal is sent after the dismiss listener is attached and before the window
        // appears.
        notifyShowCover();

        ViewGroup ft_colors = popupWindow
                .findViewById(R.id.tbar_ft_colors);
        colorsEventBind(ft_colors, colorsHandler, true);

        //矫正当前颜色
        ViewGroup winGroup = colorsSettingsWindow
                .getContentView().findViewById(R.id.tbar_ft_colors);
        int child_count = winGroup.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            ColorIcon tempImageIcon = (ColorIcon) winGroup
                    .getChildAt(i);
            if (tempImageIcon.getValue() == Wkb.getPenColor()) {
                tempImageIcon.setChecked(true);
            } else {
                tempImageIcon.setChecked(false);
            }
        }

        // Measured just before the width is read for bottom placement, because this window is new
        // on every call.
        colorsSettingsWindow.getContentView().measure(0, 0);
        //偏移获取
        int xoff = 1;
        int x, y;

        int loc[] = new int[2];
        colorsHandler.getLocationInWindow(loc);
        // Non-BOTTOM placement uses fixed offsets, x = loc[0] - 62dp and y = loc[1] + 32dp, and
        // ignores both the popup's and the handler's size.
        if (gravity != Gravity.BOTTOM) {
            x = loc[0] - ScreenUtils2.dpToPx(62);
            y = loc[1] + ScreenUtils2.dpToPx(32);
        } else {
            int popupWidth = colorsSettingsWindow.getContentView().getMeasuredWidth();

            x = loc[0] + colorsHandler.getWidth() / 2 - popupWidth / 2;
            x += (int) ScreenUtils2.dipToPx(xoff);
            y = loc[1] + colorsHandler.getHeight()
                    + (int) ScreenUtils2.dipToPx(xoff);
        }
        colorsSettingsWindow.showAtLocation(colorsHandler, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Variant sized by its content. It always sends the hide signal on dismissal and ignores any
     * caller listener. onTop is also passed as the auto-hide flag: when onTop is false, the chosen
     * colour is stored at the engine's current colour index rather than the handler's tag slot,
     * and the handler need not be a ColorIcon.
     */
    public void showColors(View colorsHandler, boolean onTop) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication
                .context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.theme5_popup_colors, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        colorsSettingsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获取popupWindow焦点
        colorsSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        colorsSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        colorsSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        colorsSettingsWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        notifyHideCover();
                    }
                });
        notifyShowCover();

        ViewGroup ft_colors = popupWindow
                .findViewById(R.id.tbar_ft_colors);
        colorsEventBind(ft_colors, colorsHandler, onTop);

        //矫正当前颜色
        ViewGroup winGroup = colorsSettingsWindow
                .getContentView().findViewById(R.id.tbar_ft_colors);
        int child_count = winGroup.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            ColorIcon tempImageIcon = (ColorIcon) winGroup
                    .getChildAt(i);
            if (tempImageIcon.getValue() == Wkb.getPenColor()) {
                tempImageIcon.setChecked(true);
            } else {
                tempImageIcon.setChecked(false);
            }
        }

        colorsSettingsWindow.getContentView().measure(0, 0);
        //偏移获取
        int x, y;

        int loc[] = new int[2];
        colorsHandler.getLocationInWindow(loc);
        // x is the handler's centre minus 46dp in both cases. With onTop false the popup sits
        // above, its bottom edge 6dp over the handler's top, using the height from the measure
        // call just above. With onTop true it starts 8dp under the handler's bottom.
        if (!onTop) {
            x = loc[0] + colorsHandler.getWidth() / 2 - ScreenUtils2.dpToPx(46);
            y = loc[1] - colorsSettingsWindow.getContentView().getMeasuredHeight()
                    - ScreenUtils2.dpToPx(6);
        } else {
            x = loc[0] + colorsHandler.getWidth() / 2 - ScreenUtils2.dpToPx(46);
            y = loc[1] + colorsHandler.getHeight() + ScreenUtils2.dpToPx(8);
        }
        colorsSettingsWindow.showAtLocation(colorsHandler, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 颜色事件绑定
     *
     * @param ft_colors
     */
    private void colorsEventBind(final ViewGroup ft_colors,
                                 final View colorsHandler, final boolean isAutoHide) {

        // Every child must be a ColorIcon. Each one gets fresh GridLayout params of 20dp by 20dp
        // with margins of 10 on each side; setMargins takes pixels, not dp.
        int child_count = ft_colors.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            final ColorIcon colorIcon = (ColorIcon) ft_colors
                    .getChildAt(i);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(10, 10, 10, 10);//4个参数按顺序分别是左上右下
            params.width = ScreenUtils2.dpToPx(20);
            params.height = ScreenUtils2.dpToPx(20);

            colorIcon.setLayoutParams(params);
            colorIcon
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // A click first sets the pen colour and checks the icon. With
                            // auto-hide, the colour is also stored in the slot parsed from the
                            // handler's String tag, and the handler swatch is repainted. Otherwise
                            // it is stored at the engine's current colour index. A tag that is not
                            // a String fails the cast, and a non-numeric one makes parseInt throw.
                            Wkb.setPenColor(colorIcon
                                    .getValue());
                            colorIcon.setChecked(true);

                            if (isAutoHide) {
                                Wkb.setPenColor(Integer.parseInt((String) colorsHandler.getTag()), colorIcon.getValue());
                                ((ColorIcon) colorsHandler).setColor(colorIcon.getValue());
                            } else {
                                Wkb.setPenColor(Wkb.getPenColorIndex(), colorIcon.getValue());
                            }
                            // Closes through the field, which holds the most recently built colour
                            // window.
                            colorsSettingsWindow.dismiss();
                        }
                    });
        }
    }

    public void showCursorType(final ImageIcon cusorHandler, final View.OnClickListener onSpotLightClickListener, final boolean isHorizontal) {
        // Default variant: side placement, and a hide signal on dismissal.
        showCursorType(cusorHandler, onSpotLightClickListener, isHorizontal, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * Cursor popup. The cursor icons and the move-up switch are bound on the first build, and the
     * cached branch re-syncs the switch from the engine on each show. The spotlight listener
     * captured on that first build is the one used afterwards.
     */
    public void showCursorType(final ImageIcon cursorHandler, final View.OnClickListener onSpotLightClickListener, final boolean isHorizontal, int gravity, PopupWindow.OnDismissListener onDismissListener) {
        if (cursorSettingsWindow != null) {
            notifyShowCover();

            //偏移获取
            int xoff = 1;
            int x, y;

            int loc[] = new int[2];
            cursorHandler.getLocationInWindow(loc);
            // When isHorizontal is false, gravity is ignored. The popup sits above the handler,
            // left-aligned 1dp in, with its bottom edge 6dp above the handler's top, using the
            // height measured during the build. Otherwise it uses the side or bottom placement of
            // the other menus.
            if (!isHorizontal) {
                x = loc[0] + (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] - cursorSettingsWindow.getContentView().getMeasuredHeight();
                y -= ScreenUtils2.dpToPx(6);
            } else if (gravity != Gravity.BOTTOM) {
                x = loc[0] + cursorHandler.getWidth() + (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] - ScreenUtils2.dpToPx(9);
            } else {
                int popupWidth = cursorSettingsWindow.getContentView().getMeasuredWidth();

                x = loc[0] + cursorHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] + cursorHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(xoff);
            }

            //矫正光标类型状态
            cursorSettingsWindow.showAtLocation(cursorHandler, Gravity.NO_GRAVITY, x,
                    y);

            View view = cursorSettingsWindow.getContentView();
            SwitchButton switchButton = view.findViewById(R.id.tbar_cursor_moveup);
            switchButton.setChecked(Wkb.getCursorMoveup());
            return;
        }

        LayoutInflater inflater = (LayoutInflater) BaseApplication
                .context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.theme1_popup_cursor, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        cursorSettingsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.measure(0, 0);

        // 获取popupWindow焦点
        cursorSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        cursorSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        cursorSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        cursorSettingsWindow
                .setOnDismissListener(onDismissListener);

        ViewGroup cursorLayout = popupWindow
                .findViewById(R.id.tbar_cursors_layout);
        int count = cursorLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            final ImageIcon imageIcon = (ImageIcon) cursorLayout
                    .getChildAt(i);
            imageIcon
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            int cursorType = imageIcon
                                    .getValue();

                            // Value 7 goes to the spotlight listener when one was given. Without
                            // one, 7 is passed to setCursorType like any other value. The popup
                            // closes in both cases.
                            if (cursorType == 7 && onSpotLightClickListener != null) {
                                onSpotLightClickListener.onClick(view);
                            } else {
                                Wkb.setCursorType(cursorType);
                            }

                            cursorSettingsWindow.dismiss();
                        }
                    });
        }

        SwitchButton switchButton = popupWindow.findViewById(R.id.tbar_cursor_moveup);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Written to the engine on every toggle, with no confirm step.
                Wkb.setCursorMoveup(isChecked);
            }
        });

        cursorSettingsWindow.getContentView().measure(0, 0);
        showCursorType(cursorHandler, onSpotLightClickListener, isHorizontal, gravity, onDismissListener);
    }

    /**
     * 页面类菜单点击事件
     *
     * @param pageHandler
     */
    public void showPageSettings(Context context, LinearLayout pageHandler) {
        // Page popup. It always sends the hide signal on dismissal. The cached branch refreshes
        // the seek bar each time, because pages may have been added or removed while the popup was
        // closed.
        if (pageSettingsWindow != null) {
            notifyShowCover();

            int loc[] = new int[2];
            pageHandler.getLocationInWindow(loc);

            // Always centred under the handler, with y = handler bottom + 1.2dp. This popup takes
            // no gravity argument.
            int x = loc[0] + pageHandler.getWidth() / 2 - pageSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = loc[1] + pageHandler.getHeight()
                    + ScreenUtils2.dpToPx(1.2f);

            pageSettingsWindow.showAtLocation(pageHandler, Gravity.NO_GRAVITY, x, y);

            // Max is the page count minus one because progress is the page index: with 5 pages,
            // max is 4 and the index runs 0 to 4. Max is set before progress because a SeekBar
            // clamps progress to its current max.
            pageSeekBar.setMax(Wkb.getTotalPages() - 1);
            pageSeekBar.setProgress(Wkb.getPageIndex());
            return;
        }

        // Only the first call uses context for inflation. Later calls ignore it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.theme5_popup_page, null);

        pageSettingsWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageSettingsWindow.getContentView().measure(0, 0);

        pageSettingsWindow.setFocusable(true);

        ColorDrawable cd = new ColorDrawable(0x0);
        pageSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        pageSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        pageSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        ((ItemView) popupWindow.findViewById(R.id.page_move_forward)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each page action refreshes the bar afterwards because the count or index has
                // changed. The field is assigned before the window is first shown, so it exists by
                // the time any click arrives.
                Wkb.moveForward();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });

        ((ItemView) popupWindow.findViewById(R.id.page_move_backwards)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wkb.moveBackward();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });

        ((ItemView) popupWindow.findViewById(R.id.page_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wkb.deleteCurPage();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });

        // Assigned after the button listeners that read it are created, but before any of them can
        // run.
        pageSeekBar = popupWindow.findViewById(R.id.page_change);
        pageSeekBar.setMax(Wkb.getTotalPages() - 1);
        pageSeekBar.setProgress(Wkb.getPageIndex());
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps the refresh paths' setProgress calls from turning
                // pages. Dragging turns pages live, and releasing turns once more to the final
                // progress.
                if (fromUser)
                    Wkb.trun2Page(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Wkb.trun2Page(seekBar.getProgress());
            }
        });

        showPageSettings(context, pageHandler);
    }

    /**
     * Opens the thumbnail activity with request code 1018. The extra keys must match what Thumb
     * reads, and selectWidth and selectHeight travel under "left" and "top".
     */
    public void showThumb(final Activity context, final String path, final int curIndex, final long updateTime, final int selectWidth, final int selectHeight) {
        Intent intent = new Intent(context, Thumb.class);
        intent.putExtra("path", path);
        intent.putExtra("page", curIndex);
        intent.putExtra("udapteTime", updateTime);
        intent.putExtra("left", selectWidth);
        intent.putExtra("top", selectHeight);
        context.startActivityForResult(intent, 1018);
    }

    /**
     * Project menu. Unlike the other menus, it sends no show signal itself and relies on the
     * caller's dismiss listener. The cached branch rebinds the import item on every show, so that
     * click uses this call's context, ratio mode and listener. The save, save-as, PDF and new
     * items keep the values captured on the first build.
     */
    public void showProjectMenu(final Activity context, final View projectHandler, final int gravity, final int ratioMode, final PopupWindow.OnDismissListener onDismissListener, final LiveTopToolbar.onLiveOperationListener onLiveOperationListener) {
        if (projectMenuWindow != null) {
            ItemView projectImport = projectMenuWindow.getContentView().findViewById(R.id.project_import);
            projectImport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    projectMenuWindow.dismiss();

                    // Pauses before leaving for the project list. That activity is started with
                    // request code 7001 and receives the ratio mode; nothing here resumes
                    // afterwards.
                    if (onLiveOperationListener != null) {
                        onLiveOperationListener.onPause(false);
                    }

                    Intent intent = new Intent(context, Project.class);
                    intent.putExtra("ratiomode", ratioMode);
                    context.startActivityForResult(intent, 7001);
                }
            });

            //偏移获取
            int xoff = 1;
            int x, y;

            int loc[] = new int[2];
            projectHandler.getLocationInWindow(loc);
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + projectHandler.getWidth() + (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] - ScreenUtils2.dpToPx(12);
            } else {
                int popupWidth = projectMenuWindow.getContentView().getMeasuredWidth();

                x = loc[0] + projectHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] + projectHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(xoff);
            }

            projectMenuWindow.showAtLocation(projectHandler, Gravity.NO_GRAVITY, x,
                    y);

            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupWindow = inflater.inflate(R.layout.theme5_live_popup_project_menu, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        projectMenuWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        projectMenuWindow.getContentView().measure(0, 0);

        // 获取popupWindow焦点
        projectMenuWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        projectMenuWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        projectMenuWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        projectMenuWindow
                .setOnDismissListener(onDismissListener);

        ItemView projectImport = popupWindow.findViewById(R.id.project_save);
        projectImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();

                // A non-empty GUID means the project is already saved under an identity, so it is
                // saved in place without pausing. Otherwise the flow falls back to save-as,
                // exactly like the save-as item.
                String guid = Wkb.getGUID();
                if (!StringUtils.isEmpty(guid)) {
                    ProjectUtils.save(context, guid);
                } else {
                    if (onLiveOperationListener != null) {
                        onLiveOperationListener.onPause(false);
                    }

                    String errorString = ProjectUtils.saveAs(context, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (onLiveOperationListener != null) {
                                onLiveOperationListener.onResume();
                            }
                        }
                    });

                    // A non-empty return is treated as an error: it is shown through onToast and
                    // the session is resumed here as well, rather than relying on the dialog's
                    // dismiss listener. Without an operation listener the error is not shown.
                    if (!TextUtils.isEmpty(errorString)) {
                        if (onLiveOperationListener != null) {
                            onLiveOperationListener.onToast(errorString);
                            onLiveOperationListener.onResume();
                        }
                    }
                }
            }
        });

        ItemView projectSaveAs = popupWindow.findViewById(R.id.project_save_as);
        projectSaveAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                String errorString = ProjectUtils.saveAs(context, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onLiveOperationListener != null) {
                            onLiveOperationListener.onResume();
                        }
                    }
                });

                // Same error handling as the save item: a non-empty string is toasted and the
                // session is resumed at once.
                if (!TextUtils.isEmpty(errorString)) {
                    if (onLiveOperationListener != null) {
                        onLiveOperationListener.onToast(errorString);
                        onLiveOperationListener.onResume();
                    }
                }
            }
        });

        ItemView exportPdf = popupWindow.findViewById(R.id.project_save_as_pdf);
        exportPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PDF export requires a logged-in user. Otherwise the login screen opens and the
                // menu closes without pausing.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    projectMenuWindow.dismiss();

                    if (onLiveOperationListener != null) {
                        onLiveOperationListener.onPause(false);
                    }

                    // The context must be an AppCompatActivity, or this cast throws. Resume
                    // happens on the export dialog's dismissal, or at once if an error string
                    // comes back.
                    String errorString = PdfExporter.showExportDialog(((AppCompatActivity) context), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (onLiveOperationListener != null) {
                                onLiveOperationListener.onResume();
                            }
                        }
                    });

                    if (!TextUtils.isEmpty(errorString)) {
                        if (onLiveOperationListener != null) {
                            onLiveOperationListener.onToast(errorString);
                            onLiveOperationListener.onResume();
                        }
                    }
                } else {
                    Intent loginIntent = new Intent(BaseApplication.context(), AccountInput.class);
                    context.startActivity(loginIntent);

                    projectMenuWindow.dismiss();
                }
            }
        });

        ItemView exportNew = popupWindow.findViewById(R.id.project_new);
        exportNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                Dialog dlg = new CustomAlertDialog(context)
                        .setTitle(
                                BaseApplication.resources().getString(
                                        R.string.main_reset_title))
                        .setDesc(context.getString(R.string.new_project_and_rest_current))
                        .addCancel()
                        .addBtn(
                                BaseApplication.resources().getString(
                                        R.string.main_reset_ok),
                                new CustomAlertDialog.ButtonClickListener() {
                                    @Override
                                    public void onClick(CustomAlertDialog dialog) {
                                        dialog.close();
                                        ProjectManager.getInstance().reset();
                                    }
                                });
                // Resume runs on any dismissal, cancel included. reset runs only from the confirm
                // button.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onLiveOperationListener != null) {
                            onLiveOperationListener.onResume();
                        }
                    }
                });
                dlg.show();
            }
        });

        showProjectMenu(context, projectHandler, gravity, ratioMode, onDismissListener, onLiveOperationListener);
    }

    /**
     * More menu. Each item closes the menu and usually pauses the session before opening a picker,
     * activity, dialog or another popup. The menu is built on the first call, and items keep the
     * handler, gravity and listeners from that call.
     */
    public void showMoreMenu(final Activity context, final ImageIcon moreHandler, final CropParams2 cropParams, final boolean isRecording, final int gravity, final PopupWindow.OnDismissListener onDismissListener, final LiveTopToolbar.onLiveOperationListener onLiveOperationListener) {
        this.isRecording = isRecording;

        if (moreMenuWindow != null) {
            notifyShowCover();

            //偏移获取
            int x, y;

            int loc[] = new int[2];
            moreHandler.getLocationInWindow(loc);
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + moreHandler.getWidth() + (int) ScreenUtils2.dipToPx(1);
                // Side placement puts the top 200dp above the handler's bottom edge. Bottom
                // placement centres under the handler with a 1dp gap.
                y = loc[1] - (int) ScreenUtils2.dipToPx(200) + moreHandler.getHeight();
            } else {
                int popupWidth = moreMenuWindow.getContentView().getMeasuredWidth();

                x = loc[0] + moreHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(1);
                y = loc[1] + moreHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(1);
            }

            moreMenuWindow.showAtLocation(moreHandler, Gravity.NO_GRAVITY, x, y);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupWindow = inflater.inflate(R.layout.theme5_live_popup_more, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        moreMenuWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获取popupWindow焦点
        moreMenuWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        moreMenuWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        moreMenuWindow.setAnimationStyle(R.style.popwindow_anim_style);

        moreMenuWindow.setOnDismissListener(onDismissListener);

        ItemViewVertical importPhoto = popupWindow.findViewById(R.id.more_photos_from_liberary);
        importPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                // Opens the single-image gallery picker, which returns with request code 126. No
                // resume happens here.
                importPhotos(context);
            }
        });

        ItemViewVertical graffiti = popupWindow.findViewById(R.id.more_photos_showcamera);
        graffiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is fired and the menu is dismissed at once, without
                // waiting for the answer. The camera only opens in the granted callback, and this
                // item does not pause the session.
                PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        try {
                            if (AppContext.getCameraExt() == 1) {
                                // Camera mode 1 selects the stream renderer, which also takes the
                                // screen rotation. Any other mode uses the GL surface renderer.
                                // Exceptions are shown as a toast instead of propagating.
                                Wkb.showCamera("STREAMRENDER", false, AppContext.getBeautyOpen(), 1, NetworkUtils.getScreenRotation(context));
                            } else {
                                Wkb.showCamera("GLSURFACEVIEWRENDER", false, AppContext.getBeautyOpen(), 1);
                            }
                        } catch (Exception ex) {
                            BaseApplication.showToastShort(ex.getMessage());
                        }
                    }
                }, PermissionHelper.cameraPermissions);
                moreMenuWindow.dismiss();
            }
        });

        ItemViewVertical camera = popupWindow.findViewById(R.id.more_photos_from_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();

                // When the engine's camera view is visible and not using the front camera, only a
                // toast is shown and nothing is paused. Otherwise the session is paused with that
                // visibility flag, the engine preview is paused when it is showing, and capture
                // opens with canswap set to false in that case.
                boolean isFromMacCamera = Wkb.cameraVisible();
                if (isFromMacCamera && !Wkb.isFrontCamera()) {
                    BaseApplication.showToast(AppContext.getStringById(R.string.back_camer_is_inuse));
                    return;
                }

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(isFromMacCamera);
                }
                if (isFromMacCamera) {
                    Wkb.pausePreview();
                }

                getInstance().takePicture(context, !isFromMacCamera);
            }
        });

        ItemViewVertical chooseBg = popupWindow.findViewById(R.id.more_background);
        chooseBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                // Opens the background popup anchored to the more handler, with the same gravity
                // and dismiss listener. If the background window has not been built yet, these are
                // the arguments it keeps.
                showBackgroundSettings(context, moreHandler, gravity, onDismissListener);
            }
        });

        ItemViewVertical importPpt = popupWindow.findViewById(R.id.more_import_ppt);
        importPpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                Intent intent = new Intent(context, PPTList.class);
                // The PPT list returns with request code 1010, and the audio list below with 1011.
                context.startActivityForResult(intent, 1010);
            }
        });

        ItemViewVertical importAudio = popupWindow.findViewById(R.id.more_import_audio);
        importAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                Intent intent = new Intent(context, AudioList.class);
                context.startActivityForResult(intent, 1011);
            }
        });

        ItemViewVertical importVideo = popupWindow.findViewById(R.id.more_import_video);
        importVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                importVideo(context);
            }
        });

        ItemViewVertical countDown = popupWindow.findViewById(R.id.more_countdown);
        countDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();

                if (onLiveOperationListener != null) {
                    onLiveOperationListener.onPause(false);
                }

                // The timer dialog resumes the session from each of its buttons.
                toTimer(context, onLiveOperationListener);
            }
        });

        ItemViewVertical tools = popupWindow.findViewById(R.id.more_tools);
        tools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();

                // Switches to the tools popup without pausing the session.
                showMoreTools(context, moreHandler, gravity);
            }
        });

        moreMenuWindow.getContentView().measure(0, 0);
        // The window is measured just above, so the recursive call can read its width for bottom
        // placement.
        showMoreMenu(context, moreHandler, cropParams, isRecording, gravity, onDismissListener, onLiveOperationListener);
    }

    /**
     * Sets the button image from the stored stylus mode. When the app supports a stylus, it shows
     * the button and binds a toggle; otherwise it hides the button with GONE.
     */
    private void stylusEventBind(ImageIcon stylusHandler) {
        if (AppContext.isStylusMode()) {
            stylusHandler.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_on));
        } else {
            stylusHandler.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_off));
        }

        if (AppContext.isSupportStylus()) {
            stylusHandler.setVisibility(View.VISIBLE);

            stylusHandler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext.isStylusMode()) {
                        AppContext.setStylusMode(false);
                        // The AppContext flag and the engine mode are flipped together so the
                        // stored preference and the engine agree. Multi-touch while writing is
                        // turned back on when leaving stylus mode and turned off when entering it.
                        Wkb.stylusMode(false);

                        Wkb.setMultiTouchWhenWriting(true);
                        stylusHandler.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_off));
                    } else {
                        AppContext.setStylusMode(true);
                        Wkb.stylusMode(true);

                        // 手写模式下禁用非手写笔的多点触摸
                        Wkb.setMultiTouchWhenWriting(false);
                        stylusHandler.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_on));
                    }
                }
            });
        } else {
            stylusHandler.setVisibility(View.GONE);
        }
    }

    private void toTimer(final Activity activity, final LiveTopToolbar.onLiveOperationListener onLiveOperationListener) {
        // All three buttons close the dialog and resume the session. No dismiss listener is set,
        // so resume comes only from these buttons.
        Dialog dlg = new CustomAlertDialog(activity)
                .addBtn(2, activity.getString(R.string.count_down), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        startCountDown(activity);

                        dialog.close();
                        if (onLiveOperationListener != null) {
                            onLiveOperationListener.onResume();
                        }
                    }
                }).addBtn(2, activity.getString(R.string.timer), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        startTimer(activity);

                        dialog.close();
                        if (onLiveOperationListener != null) {
                            onLiveOperationListener.onResume();
                        }
                    }
                }).addBtn(3, activity.getString(R.string.cancel), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                        if (onLiveOperationListener != null) {
                            onLiveOperationListener.onResume();
                        }
                    }
                });
        dlg.show();
    }

    private void startCountDown(Activity activity) {
        // Needs a FrameLayout with id wkbwrapper in the activity's decor view; without one,
        // nothing is shown. Each call adds another overlay view and centres it.
        FrameLayout wrapperLayout = activity.getWindow().getDecorView().findViewById(R.id.wkbwrapper);
        if (wrapperLayout == null)
            return;

        LiveFloatingCountDown countDown = new LiveFloatingCountDown(activity);
        wrapperLayout.addView(countDown);
        countDown.showViewInCenter(0);

        countDown.setOnElementClickLister(new LiveFloatingCountDown.OnElementClickLister() {
            @Override
            public void onClose() {
            }
        });
    }

    private void startTimer(Activity activity) {
        // Same lookup and early return as startCountDown. Each call adds a new floating timer to
        // the wrapper.
        FrameLayout wrapperLayout = activity.getWindow().getDecorView().findViewById(R.id.wkbwrapper);
        if (wrapperLayout == null)
            return;

        FloatingTimer timer = new FloatingTimer(activity);
        wrapperLayout.addView(timer);
        timer.showViewInCenter(0);

        timer.setOnElementClickListener(new FloatingTimer.OnElementClickListener() {
            @Override
            public void onClose() {
            }
        });
    }

    private void checkUserInfo(Activity activity) {
        // A VIP level of 0 only shows the VIP dialog. Any other level opens the video picker and
        // then dismisses the more menu, which must already have been built.
        if (LoginManager.getVipLevel() == 0) {
            VipDialogs.showVipDialog(activity);
        } else {
            importVideo(activity);

            moreMenuWindow.dismiss();
        }
    }

    /**
     * 功能菜单点击事件
     *
     * @param importHandler
     */
    public void showMoreTools(Activity activity, ImageIcon importHandler, int gravity) {
        // Tools popup, anchored to the more handler. It always sends the hide signal on dismissal,
        // and it uses the same side or bottom placement as the more menu.
        if (moreToolsWindow != null) {
            notifyShowCover();

            //偏移获取
            int x, y;

            int loc[] = new int[2];
            importHandler.getLocationInWindow(loc);
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + importHandler.getWidth() + (int) ScreenUtils2.dipToPx(1);
                y = loc[1] - (int) ScreenUtils2.dipToPx(200) + importHandler.getHeight();
            } else {
                int popupWidth = moreToolsWindow.getContentView().getMeasuredWidth();

                x = loc[0] + importHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(1);
                y = loc[1] + importHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(1);
            }

            moreToolsWindow.showAtLocation(importHandler, Gravity.NO_GRAVITY, x, y);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.theme5_popup_tools, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        moreToolsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获取popupWindow焦点
        moreToolsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        moreToolsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        moreToolsWindow.setAnimationStyle(R.style.popwindow_anim_style);

        moreToolsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        ((ItemViewVertical) popupWindow.findViewById(R.id.more_periodic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tool item imports one widget by name, sets the action type to 400002 and
                // closes the popup, without pausing or resuming anything.
                Wkb.importWidget("widget-periodic");
                Wkb.setCurActionType(400002);
                moreToolsWindow.dismiss();
            }
        });

        ((ItemViewVertical) popupWindow.findViewById(R.id.more_planet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-planet");
                Wkb.setCurActionType(400002);
                moreToolsWindow.dismiss();
            }
        });

        ((ItemViewVertical) popupWindow.findViewById(R.id.more_anthology)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-anthology");
                Wkb.setCurActionType(400002);
                moreToolsWindow.dismiss();
            }
        });

        ((ItemViewVertical) popupWindow.findViewById(R.id.more_pinyin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-pinyin");
                Wkb.setCurActionType(400002);
                moreToolsWindow.dismiss();
            }
        });

        ((ItemViewVertical) popupWindow.findViewById(R.id.more_phonetic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-phonetic");
                Wkb.setCurActionType(400002);
                moreToolsWindow.dismiss();
            }
        });

        showMoreTools(activity, importHandler, gravity);
    }

    public void takePicture(final Activity activity) {
        // Default capture keeps camera swapping allowed.
        takePicture(activity, true);
    }

    public void takePicture(final Activity activity, boolean canswap) {
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        intent.putExtra("canswap", canswap);
        // The capture activity returns with request code 125 and receives the canswap flag.
        activity.startActivityForResult(intent, 125);
    }

    public void takePicture(final Activity activity, final CropParams2 mCropParam) {
        // URIs are initialized before the flags are set and before CropHelper builds the capture
        // intent from these params. The result comes back with request code 128.
        mCropParam.initUris();

        mCropParam.useCropIntent = true;
        mCropParam.compress = false;
        mCropParam.asPng = false;

        Intent takeIntent = CropHelper
                .createCaptureIntent(mCropParam);

        activity.startActivityForResult(takeIntent, 128);
    }

    public void importPhotos(Activity context) {
        // Single-image gallery picker with compression and no crop, camera entry or preview. The
        // result arrives with request code 126.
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

    public void importVideo(Activity context) {
        // Same picker setup for one video without compression. The result arrives with request
        // code 1014.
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
    }

    /**
     * 背景设置
     */
    public void showBackgroundSettings(Context context, ImageIcon bgHandler) {
        // Default variant: side placement, and a hide signal on dismissal.
        showBackgroundSettings(context, bgHandler, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * Background popup with image choices, a row of solid colours, and one action icon at position
     * 4 of the colour row. The cached branch only positions the window.
     */
    public void showBackgroundSettings(Context context, ImageIcon bgHandler, int gravity, PopupWindow.OnDismissListener onDismissListener) {
        if (bgSettingsWindow != null) {
            notifyShowCover();

            //偏移获取
            int xoff = 1;
            int x, y;

            int loc[] = new int[2];
            bgHandler.getLocationInWindow(loc);
            if (gravity != Gravity.BOTTOM) {
                x = loc[0] + bgHandler.getWidth()
                        + (int) ScreenUtils2.dipToPx(xoff);
                // Side placement puts the top 50dp above the handler's top. Bottom placement
                // centres under the handler with a 1dp gap.
                y = loc[1] - ScreenUtils2.dpToPx(50);
            } else {
                int popupWidth = bgSettingsWindow
                        .getContentView().getMeasuredWidth();

                x = loc[0] + bgHandler.getWidth() / 2 - popupWidth / 2;
                x += (int) ScreenUtils2.dipToPx(xoff);
                y = loc[1] + bgHandler.getHeight()
                        + (int) ScreenUtils2.dipToPx(xoff);
            }

            bgSettingsWindow.showAtLocation(bgHandler, Gravity.NO_GRAVITY, x, y);

            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.theme1_popup_background, null);


        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        bgSettingsWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获取popupWindow焦点
        bgSettingsWindow.setFocusable(true);

        // 设置popupWindow背景
        ColorDrawable cd = new ColorDrawable(0x0);
        bgSettingsWindow.setBackgroundDrawable(cd);

        // 设置popupWindow显示和消失动画
        bgSettingsWindow
                .setAnimationStyle(R.style.popwindow_anim_style);

        bgSettingsWindow
                .setOnDismissListener(onDismissListener);

        ViewGroup background_images = popupWindow
                .findViewById(R.id.tbar_bg_image);

        // Every image child must be a BackgroundImageIcon. A click sends its resource id to the
        // engine and closes the popup.
        int child_count = background_images.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            BackgroundImageIcon wibtn_bg_img = (BackgroundImageIcon) background_images
                    .getChildAt(i);
            wibtn_bg_img
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            int resid = ((BackgroundImageIcon) view)
                                    .getResid();
                            Wkb.setBackgroundRes(resid);
                            bgSettingsWindow.dismiss();
                        }
                    });
        }

        ViewGroup backgroud_colors = popupWindow
                .findViewById(R.id.tbar_bg_color);

        child_count = backgroud_colors.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            // Child 4 of the colour row is an ImageIcon handled separately below. Every other
            // child must be a TextView whose background is a ColorDrawable, because the click
            // reads its colour from that drawable.
            if (i == 4)
                continue;

            TextView clo_img = (TextView) backgroud_colors
                    .getChildAt(i);
            clo_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int color = ((ColorDrawable) ((TextView) view)
                            .getBackground()).getColor();
                    Wkb.setBackgroundColor(color);
                    bgSettingsWindow.dismiss();
                }
            });
        }

        // Child 4 sets the action type to its own value and leaves the popup open.
        final ImageIcon wibtn_color_img = (ImageIcon) backgroud_colors
                .getChildAt(4);
        wibtn_color_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Wkb.setCurActionType(wibtn_color_img.getValue());
            }
        });

        bgSettingsWindow.getContentView().measure(0, 0);
        showBackgroundSettings(context, bgHandler, gravity, onDismissListener);
    }

    /**
     * Nulls every cached popup so the next show rebuilds it with that call's arguments. It does
     * not dismiss windows that are showing, and it leaves the cover listener, the upload
     * listeners, viewGroups and pageSeekBar as they are until the matching builds replace them.
     */
    public void reset() {
        brushSettingsWindow = null;
        eraserSettingsWindow = null;
        shapeSettingsWindow = null;
        selectionSettingsWindow = null;
        colorsSettingsWindow = null;
        cursorSettingsWindow = null;
        moreMenuWindow = null;
        moreToolsWindow = null;
        projectMenuWindow = null;
        bgSettingsWindow = null;
        pageSettingsWindow = null;
    }

    /**
     * Holding the instance in a nested class defers its creation until getInstance first touches
     * the holder.
     */
    private static class MenuUtilsHolder {
        private static final MenuUtil INSTANCE = new MenuUtil();
    }
}
