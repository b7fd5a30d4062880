/*
 * Builds and shows the whiteboard's toolbar popups (brush, eraser, shape, selection, colour,
 * cursor, background, profile, page, project and "more" menus), launches picker and capture
 * activities, and wraps ShareSDK sharing. Most popups are static PopupWindows: the first call
 * inflates the layout, wires listeners and then calls itself again so the reuse branch positions
 * and shows the window. Choices made in a popup are written straight into the static Wkb API, and
 * re-shows read Wkb back to refresh checked icons and seek bars. The project and "more" menus are
 * instance fields, so they are built once for each MenuUtils object. Upload badges are pushed to
 * registered UploadNoticeView objects after counting rows from WeikeBeanDaoHelper.
 */
package com.lordanor.wkb.utils;

import com.lordanor.wkb.util.ScreenUtils2;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.interf.UploadNoticeView;
import com.lordanor.wkb.ui.Audio;
import com.lordanor.wkb.ui.Project;
import com.lordanor.wkb.ui.Resource;
import com.lordanor.wkb.ui.Thumb;
import com.lordanor.wkb.ui.WebCut;
import com.lordanor.wkb.view.BackgroundImageIcon;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ColorIconSquare;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.ItemView;
import com.lordanor.wkb.view.ItemViewVertical;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

import net.calritix.alertdialog.AlertDialog;
import app.math.StringUtils;
import net.ixrono.utils.common.Constants;

import app.crop.CropHelper;
import app.crop.CropParams2;

import wkb.core2.export.Wkb;

/**
 * Static members hold state shared by every caller, while projectMenuWindow and moreMenuWindow
 * belong to one MenuUtils instance, so showProjectMenu and showMoreMenu must be called on the same
 * object for the window to be reused.
 */
public class MenuUtils {

    /**
     * Receivers of the pending-upload count, keyed by each view's classHashCode(); created lazily
     * on the first registration and null until then.
     */
    private static SparseArray<UploadNoticeView> uploadNoticeViewArray;

    /**
     * Registers a view to receive the count whenever showUploadNotice() runs.
     */
    public static void addUploadNoticeView(UploadNoticeView uploadNoticeView) {
        if (uploadNoticeViewArray == null) {
            uploadNoticeViewArray = new SparseArray<>();
        }
        // put() replaces any view already stored under the same classHashCode, so one receiver is
        // kept for each key.
        uploadNoticeViewArray.put(uploadNoticeView.classHashCode(), uploadNoticeView);
    }

    /**
     * Counts the WeikeBean rows still to upload and pushes that number to every registered view.
     */
    public static void showUploadNotice() {
        int needUpload = 0;
        List<WeikeBean> weikeList = WeikeBeanDaoHelper.getInstance().getAllData();
        for (WeikeBean weikeBean : weikeList) {
            // A row counts unless isUploaded is non-empty and differs from "0"; for example, rows
            // with values "0", "1" and "0" give needUpload = 2.
            if (!StringUtils.isEmpty(weikeBean.isUploaded()) && !weikeBean.isUploaded().equals("0"))
                continue;
            needUpload++;
        }

        showUploadNotice(needUpload);
    }

    /**
     * Delivers the count to each registered view; when nothing was ever registered the array is
     * null and this does nothing.
     */
    private static void showUploadNotice(int count) {
        if (uploadNoticeViewArray != null) {
            for (int i = 0; i < uploadNoticeViewArray.size(); i++) {
                // SparseArray is walked by position, and keyAt(i) converts the position back to a
                // key for get(); null entries are skipped.
                UploadNoticeView uploadNoticeView = uploadNoticeViewArray.get(uploadNoticeViewArray.keyAt(i));
                if (uploadNoticeView != null) {
                    uploadNoticeView.showUploadNotice(count);
                }
            }
        }
    }

    /**
     * Popups cached across all calls. Each one is created on its first show and reused afterwards,
     * so views and listeners bound at creation stay in place for the rest of the process.
     */
    private static PopupWindow brushSettingsWindow, eraserSettingsWindow, shapeSettingsWindow, selectionSettingsWindow, colorsSettingsWindow, cursorSettingsWindow,
            profileSettingsWindow;
    private static PopupWindow bgSettingsWindow;

    /**
     * Per-instance popups, built lazily by showProjectMenu and showMoreMenu.
     */
    private PopupWindow projectMenuWindow;
    private PopupWindow moreMenuWindow;

    /**
     * Shared by the brush, eraser and shape width bars, so moving any of them changes the same Wkb
     * pen width.
     */
    private static SeekBar.OnSeekBarChangeListener paintWidthBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applied only when the drag ends, not on every step; progress is zero-based, so
            // progress 0 gives width 1 and progress 4 gives width 5.
            Wkb.setPenWidth(seekBar.getProgress() + 1);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Hides the navigation and status bars for the activity's window.
     */
    public static void hideBottomUIMenu(Activity activity) {
        if (Build.VERSION.SDK_INT < 19) {
            // lower api
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            //for new api versions.
            if (Build.VERSION.SDK_INT >= 19) {
                View decorView = activity.getWindow().getDecorView();
                // From API 19 IMMERSIVE_STICKY is added, so bars revealed by a swipe hide
                // themselves again instead of clearing the flags.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Builds the brush popup on the first call and reuses it afterwards. Because the window is
     * static, later calls show the same views, and the click listeners are bound again to the
     * brushHandler and colorsHandler of each call. The context is used only for that first inflation.
     */
    public static void showBrushSettings(final Context context, final ImageIcon brushHandler, final ColorIconSquare colorsHandler) {
        // Reuse branch: the window already exists, so it is only positioned, shown and refreshed
        // from the current Wkb state.
        if (brushSettingsWindow != null) {
            int[] location = new int[2];
            brushHandler.getLocationInWindow(location);
            // Places the popup just right of the icon and slightly above its top edge; for an icon
            // at x=40, y=300 that is 48 px wide, left = 88 + dpToPx(1) and top = 300 - dpToPx(12).
            int left = location[0] + brushHandler.getWidth() + ScreenUtils2.dpToPx(1);
            int top = location[1] - ScreenUtils2.dpToPx(12);
            brushSettingsWindow.showAtLocation(brushHandler, Gravity.NO_GRAVITY, left, top);

            View v = brushSettingsWindow.getContentView();

            ViewGroup vg = (ViewGroup) v.findViewById(R.id.tbar_paint_brushs);
            // Listeners are bound again on every show, so clicks update the brushHandler and
            // colorsHandler of this call rather than those of the first call.
            brushEventBind(vg, brushSettingsWindow, brushHandler, colorsHandler);
            int count = vg.getChildCount();
            // Marks only the icon whose value equals Wkb's current action type; every other icon
            // is unchecked.
            for (int i = 0; i < count; i++) {
                ImageIcon imageIcon = (ImageIcon) vg.getChildAt(i);
                if (imageIcon.getValue() == Wkb.getCurActionType()) {
                    imageIcon.setChecked(true);
                } else {
                    imageIcon.setChecked(false);
                }
            }

            SeekBar sbar = (SeekBar) v.findViewById(R.id.tbar_paint_width);
            // Inverse of the listener's +1: a pen width of 5 puts the bar at progress 4.
            sbar.setProgress((int) Wkb.getPenWidth() - 1);

            LoopView loopView = (LoopView) v.findViewById(R.id.tbar_paint_timeout);
            loopView.setTextSize(16f);
            // The timeout choices are the keys of Constants.tempActionTimeout, listed in the map's
            // iteration order; indexOf returns -1 when the current timeout is not one of those
            // keys.
            List<String> list = new ArrayList<>(Constants.tempActionTimeout.keySet());
            loopView.setItems(list);
            loopView.setNotLoop();
            loopView.setItemsVisibleCount(3);
            loopView.setCurrentPosition(list.indexOf(Wkb.getTempActionTiomeout()));
        } else {
            // First-call branch: inflate with the given context and wire the listeners that never
            // change, then show through the reuse branch.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View paintSettings = inflater.inflate(R.layout.theme1_popup_brush, null);

            brushSettingsWindow = new PopupWindow(paintSettings,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A focusable popup with a background drawable set can be dismissed by an outside
            // touch or the back key; the drawable is fully transparent, so the layout's own look
            // is kept.
            brushSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            brushSettingsWindow.setBackgroundDrawable(dw);

            brushSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);

            brushSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

            SeekBar penWidthBar = (SeekBar) paintSettings.findViewById(R.id.tbar_paint_width);
            // The width bar reports through the shared listener, so it writes Wkb's pen width.
            penWidthBar.setOnSeekBarChangeListener(paintWidthBarListener);

            LoopView loopView = (LoopView) paintSettings.findViewById(R.id.tbar_paint_timeout);
            // Writes the chosen label string back as the temporary action timeout, the same string
            // that the reuse branch looks up with indexOf.
            loopView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(LoopView.IndexString indexString) {
                    Wkb.setTempActionTiomeout(indexString.string);
                }
            });

            // Recursive call: brushSettingsWindow is now non-null, so it takes the reuse branch,
            // which positions and shows the window and binds the icon clicks.
            showBrushSettings(context, brushHandler, colorsHandler);
        }
    }

    /**
     * Binds each child icon to switch Wkb's action type, copy the icon's value and drawable to the
     * toolbar handler, close the popup and refresh the colour square; used by both the brush and
     * shape popups.
     */
    private static void brushEventBind(ViewGroup viewGroup, final PopupWindow popupWindow, final ImageIcon iconHandler, final ColorIconSquare colorsHandle) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageIcon imageIcon = (ImageIcon) viewGroup.getChildAt(i);
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageIcon imageIcon = (ImageIcon) view;
                    int pathType = imageIcon.getValue();
                    // An icon whose value is 0 ignores the click and leaves the popup open.
                    if (pathType != 0) {
                        Wkb.setCurActionType(pathType);
                        iconHandler.setValue(pathType);
                        Drawable drawable = imageIcon.getBackgroundId();
                        iconHandler.setBackgroundId(drawable);
                        popupWindow.dismiss();
                        // Called after the type change so the toolbar square shows the pen colour
                        // that Wkb reports at that moment.
                        MenuUtils.updateTbarColors(colorsHandle);
                    }
                }
            });
        }
    }

    /**
     * Paints the toolbar colour square with Wkb's current pen colour.
     */
    public static void updateTbarColors(ColorIconSquare colorsHandle) {
        colorsHandle.setBackgroundColor(Wkb.getPenColor());
    }

    /**
     * Eraser popup; apart from placement and the width bar it keeps the listeners bound on its
     * first call.
     */
    public static void showEraserSettings(final Context context, final ImageIcon eraserHandler) {
        if (eraserSettingsWindow != null) {
            int[] location = new int[2];
            eraserHandler.getLocationInWindow(location);
            int left = location[0] + eraserHandler.getWidth() + ScreenUtils2.dpToPx(1);
            int top = location[1] - ScreenUtils2.dpToPx(12);
            eraserSettingsWindow.showAtLocation(eraserHandler, Gravity.NO_GRAVITY, left, top);

            SeekBar sbar = (SeekBar) eraserSettingsWindow.getContentView().findViewById(R.id.tbar_eraser_width);
            // The eraser bar shows the shared pen width, using the same zero-based offset as the
            // brush bar.
            sbar.setProgress((int) Wkb.getPenWidth() - 1);

        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View eraserSettings = inflater.inflate(R.layout.theme1_popup_eraser, null);

            eraserSettingsWindow = new PopupWindow(eraserSettings,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            eraserSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            eraserSettingsWindow.setBackgroundDrawable(dw);

            eraserSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);

            eraserSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

            SeekBar eraserWidthBar = (SeekBar) eraserSettings.findViewById(R.id.tbar_eraser_width);
            // Same listener as the brush bar, so changing the eraser width also changes the brush
            // width.
            eraserWidthBar.setOnSeekBarChangeListener(paintWidthBarListener);

            TextView brush = (TextView) eraserSettings.findViewById(R.id.tbar_eraser_brush);
            // The tbar_eraser_brush view clears the whole current page through Wkb and then closes
            // the popup.
            brush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Wkb.clearCurPage();
                    eraserSettingsWindow.dismiss();
                }
            });

            showEraserSettings(context, eraserHandler);
        }
    }

    /**
     * Shape popup: same layout pattern as the brush popup, plus a fill switch.
     */
    public static void showShapeSettings(final Context context, final ImageIcon shapeHandler, final ColorIconSquare colorsHandler) {
        if (shapeSettingsWindow != null) {
            int[] location = new int[2];
            shapeHandler.getLocationInWindow(location);
            int left = location[0] + shapeHandler.getWidth() + ScreenUtils2.dpToPx(1);
            int top = location[1] - ScreenUtils2.dpToPx(12);
            shapeSettingsWindow.showAtLocation(shapeHandler, Gravity.NO_GRAVITY, left, top);

            View v = shapeSettingsWindow.getContentView();

            ViewGroup vg = (ViewGroup) v.findViewById(R.id.tbar_shape_shapes);
            // Shape icons reuse the brush binding, so choosing a shape changes Wkb's action type
            // and the shape toolbar icon in the same way.
            brushEventBind(vg, shapeSettingsWindow, shapeHandler, colorsHandler);
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageIcon imageIcon = (ImageIcon) vg.getChildAt(i);
                if (imageIcon.getValue() == Wkb.getCurActionType()) {
                    imageIcon.setChecked(true);
                } else {
                    imageIcon.setChecked(false);
                }
            }

            SeekBar sbar = (SeekBar) v.findViewById(R.id.tbar_shape_width);
            sbar.setProgress((int) Wkb.getPenWidth() - 1);

            SwitchButton sbtn = (SwitchButton) v.findViewById(R.id.tbar_shape_fill);
            // Syncs the switch with Wkb's fill flag each time the popup is shown.
            sbtn.setChecked(Wkb.getShapeFill());
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View shapeSettings = inflater.inflate(R.layout.theme1_popup_shape, null);

            shapeSettingsWindow = new PopupWindow(shapeSettings,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            shapeSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            shapeSettingsWindow.setBackgroundDrawable(dw);

            shapeSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);

            shapeSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            SeekBar shapeWidthBar = (SeekBar) shapeSettings.findViewById(R.id.tbar_shape_width);
            shapeWidthBar.setOnSeekBarChangeListener(paintWidthBarListener);

            SwitchButton switchButton = (SwitchButton) shapeSettings.findViewById(R.id.tbar_shape_fill);
            // Every toggle writes the new fill state straight to Wkb.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Wkb.setShapeFill(isChecked);
                }
            });

            showShapeSettings(context, shapeHandler, colorsHandler);
        }

    }

    /**
     * Selection-mode popup, refreshed from the current action type on each show.
     */
    public static void showSelectionSettings(final Context context, final ImageIcon selectionHandler) {
        if (selectionSettingsWindow != null) {
            int[] location = new int[2];
            selectionHandler.getLocationInWindow(location);
            int left = location[0] + selectionHandler.getWidth() + ScreenUtils2.dpToPx(1);
            int top = location[1] - ScreenUtils2.dpToPx(12);
            selectionSettingsWindow.showAtLocation(selectionHandler, Gravity.NO_GRAVITY, left, top);

            ViewGroup vg = (ViewGroup) selectionSettingsWindow.getContentView().findViewById(R.id.tbar_selection_btns);
            // Bound again on each show, so the handler of this call receives the chosen icon.
            selectionEventBind(vg, selectionHandler);
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageIcon imageIcon = (ImageIcon) vg.getChildAt(i);
                if (imageIcon.getValue() == Wkb.getCurActionType()) {
                    imageIcon.setChecked(true);
                } else {
                    imageIcon.setChecked(false);
                }
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View selectionSettings = inflater.inflate(R.layout.theme1_popup_selection, null);

            selectionSettingsWindow = new PopupWindow(selectionSettings,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            selectionSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            selectionSettingsWindow.setBackgroundDrawable(dw);

            selectionSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);

            selectionSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

            showSelectionSettings(context, selectionHandler);
        }
    }

    /**
     * Unlike brushEventBind there is no zero-value check: every icon sets the action type, updates
     * the handler and closes the static selection window.
     */
    private static void selectionEventBind(ViewGroup viewGroup, final ImageIcon selectionHandler) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageIcon imageIcon = (ImageIcon) viewGroup.getChildAt(i);
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageIcon imageIcon = (ImageIcon) view;
                    int selectType = imageIcon.getValue();
                    Wkb.setCurActionType(selectType);
                    selectionHandler.setValue(selectType);
                    Drawable drawable = imageIcon.getBackgroundId();
                    selectionHandler.setBackgroundId(drawable);
                    selectionSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * Colour popup; it sits 18 dp above the icon's top, higher than the 12 dp used by the tool
     * popups.
     */
    public static void showColors(final Context context, final ColorIconSquare colorHandler) {
        if (colorsSettingsWindow != null) {
            int[] location = new int[2];
            colorHandler.getLocationInWindow(location);
            int left = location[0] + colorHandler.getWidth() + ScreenUtils2.dpToPx(1);
            int top = location[1] - ScreenUtils2.dpToPx(18);
            colorsSettingsWindow.showAtLocation(colorHandler, Gravity.NO_GRAVITY, left, top);

            ViewGroup vg = (ViewGroup) colorsSettingsWindow.getContentView().findViewById(R.id.tbar_ft_colors);
            // Rebinding also resizes each swatch (see colorsEventBind), so sizes and listeners are
            // set again on every show.
            colorsEventBind(vg, colorHandler);
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                ColorIcon colorIcon = (ColorIcon) vg.getChildAt(i);
                // Checks the swatch whose integer colour equals Wkb's pen colour exactly; a pen
                // colour that matches no swatch leaves all of them unchecked.
                if (colorIcon.getValue() == Wkb.getPenColor()) {
                    colorIcon.setChecked(true);
                } else {
                    colorIcon.setChecked(false);
                }
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View colorsSettings = inflater.inflate(R.layout.theme1_popup_colors, null);

            colorsSettingsWindow = new PopupWindow(colorsSettings,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            colorsSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            colorsSettingsWindow.setBackgroundDrawable(dw);

            colorsSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);

            colorsSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

            showColors(context, colorHandler);
        }
    }

    /**
     * Sizes every swatch as a square matching the height of the main_menu drawable and binds it to
     * set the pen colour.
     */
    private static void colorsEventBind(ViewGroup viewGroup, final ColorIconSquare colorHandler) {
        int count = viewGroup.getChildCount();

        // The bitmap is decoded only to read its height; if that height is 64 px, each swatch
        // becomes 64×64 px with 10 px margins.
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.resources(), R.drawable.main_menu);
        int height = bitmap.getHeight();
        // Recycled straight after reading the height, so the pixel memory is freed before the loop
        // runs.
        bitmap.recycle();

        for (int i = 0; i < count; i++) {
            final ColorIcon colorIcon = (ColorIcon) viewGroup.getChildAt(i);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Margins are raw pixels, not dp, so the gap between swatches looks different at
            // different screen densities.
            layoutParams.setMargins(10, 10, 10, 10);
            layoutParams.width = height;
            layoutParams.height = height;
            colorIcon.setLayoutParams(layoutParams);

            colorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the pen colour, ticks this swatch and tints the toolbar square; other
                    // swatches are unticked only when the next showColors runs its check loop.
                    Wkb.setPenColor(colorIcon.getValue());
                    colorIcon.setChecked(true);
                    colorHandler.setBackgroundColor(colorIcon.getValue());
                    colorsSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * Cursor popup; the reuse branch only repositions it and refreshes no checked state.
     */
    public static void showCursorType(final Context context, final ImageIcon cursorHandler) {
        if (cursorSettingsWindow != null) {
            int[] location = new int[2];
            cursorHandler.getLocationInWindow(location);

            int left = location[0] + cursorHandler.getWidth() + ScreenUtils2.dpToPx(1);
            int top = location[1] - ScreenUtils2.dpToPx(12);
            cursorSettingsWindow.showAtLocation(cursorHandler, Gravity.NO_GRAVITY, left, top);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cursorView = inflater.inflate(R.layout.theme1_popup_cursor, null);

            cursorSettingsWindow = new PopupWindow(cursorView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            cursorSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            cursorSettingsWindow.setBackgroundDrawable(dw);

            cursorSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);


            cursorSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

            //绑定按钮事件
            ViewGroup cursors = (ViewGroup) cursorView.findViewById(R.id.tbar_cursors_layout);
            // Bound once when the popup is built, so these clicks always update the cursorHandler
            // passed on the first call.
            int count = cursors.getChildCount();
            for (int i = 0; i < count; i++) {
                final ImageIcon imageIcon = (ImageIcon) cursors.getChildAt(i);
                imageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the icon's value to Wkb as the cursor type and copies the icon's
                        // drawable onto the toolbar handle.
                        Wkb.setCursorType(imageIcon.getValue());
                        cursorHandler.setBackgroundId(imageIcon.getBackgroundId());
                        cursorSettingsWindow.dismiss();
                    }
                });
            }

            showCursorType(context, cursorHandler);
        }
    }

    /**
     * Builds the per-instance "more" menu for adding text, pictures, camera, background, slides,
     * audio and video. Listeners keep the context, handler and CropParams2 of the first call on
     * this instance.
     */
    public void showMoreMenu(final Activity context, final ImageIcon moreHandler, final CropParams2 mCropParams) {
        if (moreMenuWindow != null) {
            int[] location = new int[2];
            moreHandler.getLocationInWindow(location);
            int left = location[0] + moreHandler.getWidth() + ScreenUtils2.dpToPx(1);
            // Shifts the popup up by 200 dp and down by the icon's height, so it rises from the
            // icon's bottom edge; for y=600 and a 48 px icon, top = 648 - dpToPx(200).
            int top = location[1] - ScreenUtils2.dpToPx(200) + moreHandler.getHeight();
            moreMenuWindow.showAtLocation(moreHandler, Gravity.NO_GRAVITY, left, top);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View photosSelection = inflater.inflate(R.layout.theme1_popup_more, null);

            moreMenuWindow = new PopupWindow(photosSelection,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            moreMenuWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            moreMenuWindow.setBackgroundDrawable(dw);

            moreMenuWindow.setAnimationStyle(R.style.popwindow_anim_style);

            moreMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

            //添加文本
            ItemViewVertical mit = (ItemViewVertical) photosSelection.findViewById(R.id.more_import_text);
            mit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches Wkb to action type 300003; no activity is started here.
                    Wkb.setCurActionType(300003);
                    moreMenuWindow.dismiss();
                }
            });

            //从相册导入
            ItemViewVertical mpfl = (ItemViewVertical) photosSelection.findViewById(R.id.more_photos_from_liberary);
            mpfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importPhotos(context);
                    moreMenuWindow.dismiss();
                }
            });

            //拍照
            ItemViewVertical mpfc = (ItemViewVertical) photosSelection.findViewById(R.id.more_photos_from_camera);
            mpfc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives the crop parameters fresh URIs and sets cropping on, compression off
                    // and PNG off before the capture intent is built from them.
                    mCropParams.initUris();
                    mCropParams.useCropIntent = true;
                    mCropParams.compress = false;
                    mCropParams.asPng = false;
                    Intent intent = CropHelper.createCaptureIntent(mCropParams);
                    // The result arrives in the activity's onActivityResult with request code 128,
                    // which the activity must handle.
                    context.startActivityForResult(intent, 128);
                    moreMenuWindow.dismiss();
                }
            });

            //从网络获取
            ItemViewVertical mpfi = (ItemViewVertical) photosSelection.findViewById(R.id.more_photos_from_internet);
            mpfi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCropParams.initUris();
                    mCropParams.useCropIntent = true;
                    mCropParams.compress = false;
                    mCropParams.asPng = false;
                    // Opens WebCut with the crop input URI's path as EXTRA_OUTPUT; the result
                    // comes back with request code 130.
                    Intent intent = new Intent(context, WebCut.class);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropParams.inputUri.getPath());
                    context.startActivityForResult(intent, 130);
                    moreMenuWindow.dismiss();
                }
            });

            //显示摄像头
            ItemViewVertical mps = (ItemViewVertical) photosSelection.findViewById(R.id.more_photos_showcamera);
            mps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from starting the camera is reported as a short toast of
                        // its message, and the menu is still dismissed afterwards.
                        Wkb.showCamera("GLSURFACEVIEWRENDER", false, AppContext.getBeautyOpen(), AppContext.getCameraRate());
                    } catch (Exception e) {
                        AppContext.showToastShort(e.getMessage());
                    }
                    moreMenuWindow.dismiss();
                }
            });

            //背景选择
            ItemViewVertical mb = (ItemViewVertical) photosSelection.findViewById(R.id.more_background);
            mb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the static background popup anchored to the "more" icon, then closes
                    // this menu.
                    showBackgroundSettings(context, moreHandler);
                    moreMenuWindow.dismiss();
                }
            });

            //导入PPT
            ItemViewVertical mip = (ItemViewVertical) photosSelection.findViewById(R.id.more_import_ppt);
            mip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resource activity for results with request code 1010; the audio item below
                    // uses Audio with request code 1011.
                    Intent intent = new Intent(context, Resource.class);
                    context.startActivityForResult(intent, 1010);
                    moreMenuWindow.dismiss();
                }
            });

            //导入音频
            ItemViewVertical mia = (ItemViewVertical) photosSelection.findViewById(R.id.more_import_audio);
            mia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Audio.class);
                    context.startActivityForResult(intent, 1011);
                    moreMenuWindow.dismiss();
                }
            });

            //导入视频
            ItemViewVertical miv = (ItemViewVertical) photosSelection.findViewById(R.id.more_import_video);
            // Marks the video entry as a VIP item.
            miv.isVip(true);
            miv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When AuthUtils.userOtherInfo() returns 0 the payment dialog opens instead of
                    // the picker, and the menu stays open.
                    if (AuthUtils.userOtherInfo() == 0) {
                        DialogHelp.toPay(context);
                    } else {
                        // Single-video gallery picker with preview, camera, crop and compression
                        // off; the selection returns with request code 1014.
                        PictureSelector.create(context)
                                .openGallery(PictureMimeType.ofVideo())
                                .theme(R.style.picture_white_style)
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(false)
                                .previewVideo(false)
                                .enablePreviewAudio(false) // 是否可播放音频
                                .isCamera(false)
                                .enableCrop(false)
                                .compress(false)
                                .glideOverride(160, 160)
                                .previewEggs(false)
                                .forResult(1014);
                        // Dismissal happens only on the picker path.
                        moreMenuWindow.dismiss();
                    }
                }
            });

            showMoreMenu(context, moreHandler, mCropParams);
        }
    }

    /**
     * Per-instance project menu for save, save-as, import and new project, centred above the
     * handler icon.
     */
    public void showProjectMenu(final Activity context, final ImageIcon projectHandler) {
        if (projectMenuWindow != null) {
            int[] location = new int[2];
            projectHandler.getLocationInWindow(location);

            // Centres the popup on the icon: for an icon at x=100, 60 px wide, and a popup
            // measured at 200 px, left = 100 + 30 - 100 = 30.
            int left = location[0] + projectHandler.getWidth() / 2 - projectMenuWindow.getContentView().getMeasuredWidth() / 2;
            int top = location[1] + projectHandler.getHeight() / 2 - ScreenUtils2.dpToPx(15) - projectMenuWindow.getContentView().getMeasuredHeight();
            projectMenuWindow.showAtLocation(projectHandler, Gravity.NO_GRAVITY, left, top);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View projectMenu = inflater.inflate(R.layout.theme1_popup_project_menu, null);

            projectMenuWindow = new PopupWindow(projectMenu,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // measure(0, 0) measures with UNSPECIFIED specs, so getMeasuredWidth/Height hold the
            // popup's natural size before it is shown; the centring math needs them.
            projectMenuWindow.getContentView().measure(0, 0);
            projectMenuWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            projectMenuWindow.setBackgroundDrawable(dw);
            projectMenuWindow.setAnimationStyle(R.style.popwindow_anim_style);

            projectMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            //保存事件按钮绑定
            ItemView ps = (ItemView) projectMenu.findViewById(R.id.project_save);
            ps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes first, then the save runs.
                    projectMenuWindow.dismiss();
                    long projectId = Wkb.getProjectId();
                    // A project id of 0 means the current work has never been saved, so the user
                    // is asked for a title; otherwise the existing project is overwritten.
                    if (projectId != 0) {
                        projectSave(context, projectId);
                    } else {
                        projectSaveAs(context);
                    }
                }
            });

            ItemView psa = (ItemView) projectMenu.findViewById(R.id.project_save_as);
            psa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    projectMenuWindow.dismiss();
                    projectSaveAs(context);
                }
            });

            ItemView pi = (ItemView) projectMenu.findViewById(R.id.project_import);
            pi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    projectMenuWindow.dismiss();
                    Intent intent = new Intent(context, Project.class);
                    context.startActivityForResult(intent, 7001);
                }
            });

            ItemView pn = (ItemView) projectMenu.findViewById(R.id.project_new);
            pn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    projectMenuWindow.dismiss();

                    // Asks for confirmation first; only the confirm button closes the dialog and
                    // resets Wkb, which discards the current project.
                    new AlertDialog(context)
                            .setTitle(AppContext.resources().getString(R.string.main_reset_title))
                            .setDesc("新建一个项目, 当前项目将被重置")
                            .addCancel()
                            .addBtn(AppContext.resources().getString(R.string.main_reset_ok), new AlertDialog.BtnOnClickListener() {
                                @Override
                                public void onClick(AlertDialog alertDialog) {
                                    alertDialog.close();
                                    Wkb.reset();
                                }
                            })
                            .show();
                }
            });

            showProjectMenu(context, projectHandler);
        }
    }


    /**
     * Saves over the stored project with id pid, falling back to save-as when that row no longer
     * exists.
     */
    private void projectSave(Context context, long pid) {
        // Nothing is saved when Wkb has recorded no actions; the user sees a "no action" toast.
        if (Wkb.getTotalActionSize() == 0) {
            AppContext.showToast(R.string.project_noaction);
            return;
        }

        ProjectBean projectBean = ProjectBeanDaoHelper.getInstance().getDataById(pid);
        // No database row for this id, so the save-as path collects a new title.
        if (projectBean == null) {
            projectSaveAs(context);
        } else {
            wkb.core2.export.ProjectBean projectBean1 = new wkb.core2.export.ProjectBean();
            try {
                // Copies the stored row into the engine's bean so the save keeps the existing
                // project's fields. An exception from the copy or the save is printed and shown
                // as a save error toast.
                BeanUtils.copy(projectBean, projectBean1);
                if (Wkb.saveProject(projectBean1)) {
                    AppContext.showToast(AppContext.resources().getString(R.string.project_save_ok));
                } else {
                    AppContext.showToast(AppContext.resources().getString(R.string.project_save_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppContext.showToast(AppContext.resources().getString(R.string.project_save_error));
            }
        }
    }

    /**
     * Prompts for a title, saves through Wkb, then stores a matching row in the local database and
     * points Wkb at that row's id and title.
     */
    private void projectSaveAs(final Context context) {
        if (Wkb.getTotalActionSize() == 0) {
            AppContext.showToast(R.string.project_noaction);
            return;
        }

        // The dialog has one input field (title prompt and 36 passed to addInput), a cancel button
        // and a save button.
        new AlertDialog(context).addInput(AppContext.resources().getString(R.string.project_dialog_title), 36)
                .addCancel(new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        alertDialog.close();
                        // Cancel closes the dialog and also dismisses the project menu, which the
                        // calling item has normally already closed.
                        projectMenuWindow.dismiss();
                    }
                })
                .addBtn(AppContext.resources().getString(R.string.project_dialog_save), new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        projectMenuWindow.dismiss();

                        String title = alertDialog.getText();
                        // With an empty title the dialog stays open, because close() runs only
                        // inside this branch.
                        if (!StringUtils.isEmpty(title)) {
                            wkb.core2.export.ProjectBean projectBean = new wkb.core2.export.ProjectBean();
                            projectBean.setTitle(title);

                            alertDialog.close();
                            // The dialog closes before the save, so a failed save reports only
                            // through the toast.
                            if (Wkb.saveProject(projectBean)) {
                                com.lordanor.wkb.db.bean.ProjectBean projectBean1 = new com.lordanor.wkb.db.bean.ProjectBean();
                                try {
                                    // Copies the saved Wkb bean into a database bean; an exception
                                    // from the copy, insert or lookup shows the save-error toast
                                    // even though Wkb has already saved.
                                    BeanUtils.copy(projectBean, projectBean1);
                                    ProjectBeanDaoHelper.getInstance().addData(projectBean1);

                                    //更新项目id
                                    com.lordanor.wkb.db.bean.ProjectBean savedProject = ProjectBeanDaoHelper.getInstance().queryByGuid(projectBean1.getGuid());
                                    // The row is looked up again by GUID to get its database id,
                                    // which later plain saves use through Wkb.getProjectId(); if
                                    // it is not found, Wkb's id and name stay unchanged.
                                    if (savedProject != null) {
                                        Wkb.setProjectId(savedProject.getId());
                                        Wkb.setProjectName(savedProject.getTitle());
                                    }

                                    AppContext.showToast(AppContext.resources().getString(R.string.project_save_ok));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppContext.showToast(AppContext.resources().getString(R.string.project_save_error));
                                }
                            } else {
                                AppContext.showToast(AppContext.resources().getString(R.string.project_save_error));
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Background popup offering images, colour swatches and a colour-picker tool; the handle is
     * used only to position the popup.
     */
    public static void showBackgroundSettings(final Context context, final ImageIcon handle) {
        if (bgSettingsWindow != null) {
            int[] location = new int[2];
            handle.getLocationInWindow(location);
            int left = location[0] + handle.getWidth() + ScreenUtils2.dpToPx(1);
            // Sits 60 dp above the anchor's top, so it stays roughly level with the tall "more"
            // menu that can open it.
            int top = location[1] - ScreenUtils2.dpToPx(60);
            bgSettingsWindow.showAtLocation(handle, Gravity.NO_GRAVITY, left, top);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View bgSettings = inflater.inflate(R.layout.theme1_popup_background, null);

            bgSettingsWindow = new PopupWindow(bgSettings,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            bgSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            bgSettingsWindow.setBackgroundDrawable(dw);

            bgSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);

            bgSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

            //绑定背景图片事件点击事件
            ViewGroup bgSettingsImages = (ViewGroup) bgSettings.findViewById(R.id.tbar_bg_image);
            int bgimgCount = bgSettingsImages.getChildCount();
            // Every child of tbar_bg_image must be a BackgroundImageIcon; a click sends its
            // resource id to Wkb as the background and closes the popup.
            for (int i = 0; i < bgimgCount; i++) {
                BackgroundImageIcon imageIcon = (BackgroundImageIcon) bgSettingsImages.getChildAt(i);
                imageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BackgroundImageIcon imageIcon = (BackgroundImageIcon) view;
                        int resid = imageIcon.getResid();
                        Wkb.setBackgroundRes(resid);
                        bgSettingsWindow.dismiss();
                    }
                });
            }

            //绑定背景颜色点击事件
            ViewGroup bgSettingsColors = (ViewGroup) bgSettings.findViewById(R.id.tbar_bg_color);
            int bgcolorCount = bgSettingsColors.getChildCount();
            for (int i = 0; i < bgcolorCount; i++) {
                // Child 4 is skipped here because it is the colour picker, bound separately below;
                // every other child must be a TextView.
                if (i != 4) {
                    TextView textView = (TextView) bgSettingsColors.getChildAt(i);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            TextView textView = (TextView) view;
                            // The swatch colour is read from the view's background, which must
                            // therefore be a ColorDrawable or the cast throws.
                            ColorDrawable colorDrawable = (ColorDrawable) textView.getBackground();

                            Wkb.setBackgroundColor(colorDrawable.getColor());
                            bgSettingsWindow.dismiss();
                        }
                    });
                }
            }

            //第5个子视图为取色器
            final ImageIcon colorPicker = (ImageIcon) bgSettingsColors.getChildAt(4);
            // The picker only switches Wkb to the picker's action type and leaves the popup open.
            colorPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Wkb.setCurActionType(colorPicker.getValue());
                }
            });

            showBackgroundSettings(context, handle);
        }
    }

    /**
     * Profile popup centred horizontally below the avatar; logout reports through the handler of
     * the first call.
     */
    public static void showProfileSettings(final Context context, final ImageView icon, final Handler handler) {
        if (profileSettingsWindow != null) {
            int[] location = new int[2];
            icon.getLocationInWindow(location);

            int left = location[0] + icon.getWidth() / 2 - profileSettingsWindow.getContentView().getMeasuredWidth() / 2;
            // The popup's top is placed one icon width below the icon's top, which equals its
            // bottom edge when the icon is square.
            int top = location[1] + icon.getWidth();
            profileSettingsWindow.showAtLocation(icon, Gravity.NO_GRAVITY, left, top);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View profiles = inflater.inflate(R.layout.theme1_popup_profile, null);

            profileSettingsWindow = new PopupWindow(profiles,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            profileSettingsWindow.getContentView().measure(0, 0);
            profileSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            profileSettingsWindow.setBackgroundDrawable(dw);

            profileSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);

            profileSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            //退出登录
            TextView logout = (TextView) profiles.findViewById(R.id.profile_logout);
            // Closes the popup before logging out, passing the handler to AuthUtils.logout.
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileSettingsWindow.dismiss();
                    AuthUtils.logout(handler);
                }
            });

            showProfileSettings(context, icon, handler);
        }
    }

    /**
     * Page popup state; pageSettingsContext records which context built the window, because this
     * popup, unlike the others, is rebuilt when the context changes.
     */
    private static PopupWindow pageSettingsWindow;
    private static SeekBar pageSeekBar;
    private static Context pageSettingsContext;

    public static void showPageSettings(final Context context, LinearLayout handle) {
        // Reused only when it was built with this same context object; any other context, such as
        // a new activity, takes the rebuild branch.
        if (pageSettingsWindow != null && pageSettingsContext == context) {
            int[] location = new int[2];
            handle.getLocationInWindow(location);

            int left = location[0] + handle.getWidth() / 2 - pageSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int top = location[1] + handle.getHeight() / 2 - ScreenUtils2.dpToPx(15) - pageSettingsWindow.getContentView().getMeasuredHeight();
            pageSettingsWindow.showAtLocation(handle, Gravity.NO_GRAVITY, left, top);
            // The page bar is zero-based: with 3 pages the max is 2 and page index 1 is the middle
            // position.
            pageSeekBar.setMax(Wkb.getTotalPages() - 1);
            pageSeekBar.setProgress(Wkb.getPageIndex());
        } else {
            // A window left over from another context is closed before being replaced, so it does
            // not stay on screen.
            if (pageSettingsWindow != null && pageSettingsWindow.isShowing()) {
                pageSettingsWindow.dismiss();
            }
            // Recorded before the recursive call so the reuse check passes on it.
            pageSettingsContext = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pageSettings = inflater.inflate(R.layout.theme1_popup_page, null);

            pageSettingsWindow = new PopupWindow(pageSettings,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            pageSettingsWindow.getContentView().measure(0, 0);
            pageSettingsWindow.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            pageSettingsWindow.setBackgroundDrawable(dw);
            pageSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
            pageSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            //前一页事件按钮绑定
            ItemView pmf = (ItemView) pageSettings.findViewById(R.id.page_move_forward);
            // Each page button changes the page through Wkb and then resyncs the bar's range and
            // position; the bar is read at click time, so assigning it after these listeners is
            // fine.
            pmf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Wkb.moveForward();
                    pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                    pageSeekBar.setProgress(Wkb.getPageIndex());
                }
            });
            //后一页事件按钮绑定
            ItemView pmb = (ItemView) pageSettings.findViewById(R.id.page_move_backwards);
            pmb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Wkb.moveBackward();
                    pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                    pageSeekBar.setProgress(Wkb.getPageIndex());
                }
            });
            //删除页
            ItemView pd = (ItemView) pageSettings.findViewById(R.id.page_delete);
            pd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Wkb.deleteCurPage();
                    pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                    pageSeekBar.setProgress(Wkb.getPageIndex());
                }
            });

            //页码选择区
            pageSeekBar = (SeekBar) pageSettings.findViewById(R.id.page_change);
            // Initial range and position come from Wkb before the change listener is attached.
            pageSeekBar.setMax(Wkb.getTotalPages() - 1);
            pageSeekBar.setProgress(Wkb.getPageIndex());
            // Page turning follows the bar position.
            pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for programmatic setProgress as well as drags, since fromUser is not
                    // checked, so the resyncs after button clicks also call trun2Page with the new
                    // index.
                    Wkb.trun2Page(progress);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Repeats the final position once the drag ends.
                    Wkb.trun2Page(seekBar.getProgress());
                }
            });

            showPageSettings(context, handle);
        }
    }

    /**
     * Opens the Thumb activity; the extra keys, including the spelling "udapteTime", must match
     * what Thumb reads, and the result returns with request code 1018.
     */
    public static void showThumb(final Activity activity, String path, int page, long udapteTime, int left) {
        Intent intent = new Intent(activity, Thumb.class);
        intent.putExtra("path", path);
        intent.putExtra("page", page);
        intent.putExtra("udapteTime", udapteTime);
        intent.putExtra("left", left);
        activity.startActivityForResult(intent, 1018);
    }

    /**
     * Single-image gallery picker with preview, camera, crop and compression off; the result
     * returns with request code 126, and the "more" menu's album item calls this.
     */
    public static void importPhotos(final Activity activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(false)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .enableCrop(false)
                .compress(false)
                .glideOverride(160, 160)
                .previewEggs(false)
                .forResult(126);
    }

    /**
     * Opens ShareSDK's one-key share sheet for an uploaded lesson, building the title link and
     * page link from resId.
     */
    public static void showShare(final Context context, final String resId, String title, String imgUrl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题的网络链接
        oks.setTitleUrl("http://www.lesson-share.example/shared/videos/detailvideo/" + resId);
        // 分享文本
        oks.setText("我上传了一个课程到示例课堂教育云平台，大家来看看吧！");
        //网络图片的url
        oks.setImageUrl(imgUrl);
        // 链接
        oks.setUrl("http://www.lesson-share.example/shared/videos/detailvideo/" + resId);
        // 评论
        oks.setComment("老师你好！");
        // 网站名称
        oks.setSite(AppContext.resources().getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://www.lesson-share.example");
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Live-stream variant: the title link is built from liveId, but the page link is the site's
     * root address.
     */
    public static void showShareLive(final Context context, final String liveId, String title, String imgUrl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题的网络链接
        oks.setTitleUrl("http://www.lesson-share.example/shared/livestream/detail/" + liveId);
        // 分享文本
        oks.setText("我在示例课堂直播教学，大家来看看吧！");
        //网络图片的url
        oks.setImageUrl(imgUrl);
        // 链接
        oks.setUrl("http://www.lesson-share.example");
        // 评论
        oks.setComment("老师你好！");
        // 网站名称
        oks.setSite(AppContext.resources().getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://www.lesson-share.example");
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Shares a caller-given url as both the title link and the page link, with a fixed logo image.
     */
    public static void showShareUrl(final Context context, String title, String url) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题的网络链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText("我上传了一个课程到示例课堂教育云平台，大家来看看吧！");
        //网络图片的url
        oks.setImageUrl("http://lesson-share.example/static/shared/images/logo.png");
        // 链接
        oks.setUrl(url);
        // 评论
        oks.setComment("老师你好！");
        // 网站名称
        oks.setSite(AppContext.resources().getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://www.lesson-share.example");
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Shares an app download link: text is used as both the title link and the page link,
     * alongside fixed title and comment strings.
     */
    public static void showShareText(final Context context, String text) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle("下载示例·互动教学");
        // 标题的网络链接
        oks.setTitleUrl(text);
        // 分享文本
        oks.setText("点击下载示例·互动教学");
        //网络图片的url
        oks.setImageUrl("http://lesson-share.example/static/shared/images/logo.png");
        // 链接
        oks.setUrl(text);
        // 评论
        oks.setComment("下载示例·互动教学");
        // 网站名称
        oks.setSite(AppContext.resources().getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://www.lesson-share.example");
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Shares straight to QQ as a web page with no share sheet; titleUrl serves as both the title
     * link and the page URL.
     */
    public static void shareToQQ(final Context context, String imageUrl, String titleUrl, String title, String text) {
        Platform.ShareParams shareParams = new Platform.ShareParams();

        shareParams.setTitle(title);// 标题
        shareParams.setTitleUrl(titleUrl); // 标题的超链接
        shareParams.setText(text);
        shareParams.setUrl(titleUrl);
        shareParams.setImageUrl(imageUrl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(shareParams);
    }

    /**
     * Same web-page share as shareToQQ, sent to the WeChat friends platform.
     */
    public static void shareToWechat(final Context context, String imageUrl, String titleUrl, String title, String text) {
        Platform.ShareParams shareParams = new Platform.ShareParams();

        shareParams.setTitle(title);// 标题
        shareParams.setTitleUrl(titleUrl); // 标题的超链接
        shareParams.setText(text);
        shareParams.setUrl(titleUrl);
        shareParams.setImageUrl(imageUrl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.share(shareParams);
    }

    /**
     * Same web-page share as shareToQQ, sent to QZone.
     */
    public static void shareToQzone(final Context context, String imageUrl, String titleUrl, String title, String text) {
        Platform.ShareParams shareParams = new Platform.ShareParams();

        shareParams.setTitle(title);// 标题
        shareParams.setTitleUrl(titleUrl); // 标题的超链接
        shareParams.setText(text);
        shareParams.setUrl(titleUrl);
        shareParams.setImageUrl(imageUrl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        Platform weixin = ShareSDK.getPlatform(QZone.NAME);
        weixin.share(shareParams);
    }

    /**
     * Same web-page share as shareToQQ, sent to WeChat Moments.
     */
    public static void shareToWechatMoment(final Context context, String imageUrl, String titleUrl, String title, String text) {
        Platform.ShareParams shareParams = new Platform.ShareParams();

        shareParams.setTitle(title);// 标题
        shareParams.setTitleUrl(titleUrl); // 标题的超链接
        shareParams.setText(text);
        shareParams.setUrl(titleUrl);
        shareParams.setImageUrl(imageUrl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
        weixin.share(shareParams);
    }
}
