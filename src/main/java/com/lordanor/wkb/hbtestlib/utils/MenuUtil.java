/*
 * Builds and shows the whiteboard toolbar popups for background, brush, shape, eraser, selection,
 * cursor, colors, more, project and page. Each tap in them becomes a call on the Wkb engine, an
 * AppContext setting or a started activity. Most show methods build their PopupWindow once and
 * cache it in a field, then call themselves so the cached branch positions it and refreshes its
 * checked states from Wkb. Listeners bound at build time keep the context and anchor of that first
 * call until reset clears the fields. Opening a popup calls notifyShowCover and dismissing it
 * calls notifyHideCover, both through the shared coverListener.
 */
package com.lordanor.wkb.hbtestlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.project.Project;
import com.lordanor.wkb.project.ProjectUtils;
import com.lordanor.wkb.resources.AudioList;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.thumbnail.Thumb;
import com.lordanor.wkb.ui.CameraPreviewActivity;
import com.lordanor.wkb.ui.WebCut;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.ui6.edit.ProjectManager;
import com.lordanor.wkb.util.LoginManager;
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

import app.math.StringUtils;
import app.payment.PaymentCodes;
import app.dialog.CustomAlertDialog;
import app.crop.CropHelper;
import app.crop.CropParams2;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * One shared instance holds every popup window, so cached views, the recording flag and the cover
 * listener persist across toolbar taps for the life of the process.
 */
public class MenuUtil {
    /**
     * Each window field is null until its show method first runs. Once non-null, the layout is
     * inflated and its listeners are bound, and the show method only repositions and refreshes it.
     * reset sets all of them back to null.
     */
    private PopupWindow brushSettingsWindow;
    private PopupWindow eraserSettingsWindow;
    private PopupWindow shapeSettingsWindow;
    private PopupWindow selectionSettingsWindow;
    private PopupWindow colorsSettingsWindow;
    private PopupWindow cursorSettingsWindow;
    /**
     * Also dismissed from checkUserInfo, which reads this field directly and so needs the more
     * menu to have been built.
     */
    private PopupWindow moreMenuWindow;
    private PopupWindow projectMenuWindow;
    private PopupWindow bgSettingsWindow;
    private PopupWindow pageSettingsWindow;
    /**
     * Receives the cover signals: onPrevious means show and onNext means hide in this class. It
     * may be null, in which case both notify methods do nothing.
     */
    private PageNavListener coverListener;
    /**
     * Copied on every showMoreMenu call so the PPT import listener, which is bound only once,
     * reads the latest value instead of the one captured when the menu was built.
     */
    private boolean isRecording;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MenuUtil() {
    }

    /**
     * Holder idiom: INSTANCE is created when the JVM initializes this nested class, which happens
     * on the first getInstance call.
     */
    private static class MenuUtilsHolder {

        private static final MenuUtil INSTANCE = new MenuUtil();
    }

    public static final MenuUtil getInstance() {
        return MenuUtilsHolder.INSTANCE;
    }

    /**
     * Shape popup tabs stored in pairs. Index 2k holds the tab title TextView and 2k+1 holds its
     * button group, for k = 0 shapes, 1 function images and 2 physical simulation. The list is
     * filled when the shape popup is built and is read by showShapeSelectedStyle and
     * bindShapeTabEvents.
     */
    private List<View> viewGroups;

    /**
     * Drops every cached popup so the next show call inflates fresh views and binds listeners with
     * the new context and anchors. Windows that are already showing are not dismissed.
     * coverListener, viewGroups, isRecording and pageSeekBar are left as they are, so pageSeekBar
     * still refers to the old page popup's bar until showPageSettings builds a new one.
     */
    public void reset() {
        brushSettingsWindow = null;
        eraserSettingsWindow = null;
        shapeSettingsWindow = null;
        selectionSettingsWindow = null;
        colorsSettingsWindow = null;
        cursorSettingsWindow = null;
        moreMenuWindow = null;
        projectMenuWindow = null;
        bgSettingsWindow = null;
        pageSettingsWindow = null;
    }

    /**
     * Read at every show and dismiss, so a later call replaces the listener for all windows,
     * including those already built.
     */
    public void setCoverListener(PageNavListener coverListener) {
        this.coverListener = coverListener;
    }

    /**
     * 显示背景设置弹窗
     */
    public void showBackgroundSettings(final Context context, final ImageIcon ivBg) {
        // Cached branch: x = anchor left + dpToPx(38) and y = anchor top - dpToPx(48). The offsets
        // do not depend on the popup's size, so no measure call is needed for this window.
        if (bgSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            ivBg.getLocationInWindow(location);
            int x = location[0] + ScreenUtils2.dpToPx(66 - 28);
            int y = location[1] - ScreenUtils2.dpToPx(44 + 4);
            bgSettingsWindow.showAtLocation(ivBg, Gravity.NO_GRAVITY, x, y);
            return;
        }
        // Build branch inflates through the passed context, while the brush, shape, eraser,
        // selection, cursor and colors popups inflate through BaseApplication.context().
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_background, null);
        bgSettingsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus a non-null transparent background lets the window take touches and be
        // closed by an outside tap or back. Closing fires the dismiss listener, which hides the
        // cover.
        bgSettingsWindow.setFocusable(true);
        bgSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bgSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        bgSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
        // Every child of the image row must be a BackgroundImageIcon. A tap sets the board
        // background to that icon's resource id and closes the popup.
        ViewGroup bgImages = (ViewGroup) contentView.findViewById(R.id.tbar_bg_image);
        int childCount = bgImages.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final BackgroundImageIcon icon = (BackgroundImageIcon) bgImages.getChildAt(i);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Wkb.setBackgroundRes(icon.getResid());
                    bgSettingsWindow.dismiss();
                }
            });
        }
        // Color swatches apply their color as the board background and then close the popup.
        ViewGroup bgColors = (ViewGroup) contentView.findViewById(R.id.tbar_bg_color);
        int childCount2 = bgColors.getChildCount();
        for (int i = 0; i < childCount2; ++i) {
            // Index 4 is skipped because that child is an ImageIcon bound separately below. Every
            // other child must be a TextView whose background is a ColorDrawable, since the click
            // reads the color back from that drawable.
            if (i != 4)
                ((TextView) bgColors.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = ((ColorDrawable) ((TextView) v).getBackground()).getColor();
                        Wkb.setBackgroundColor(color);
                        bgSettingsWindow.dismiss();
                    }
                });
        }
        // Child 4 sets the action type to the icon's value and, unlike the swatches, leaves the
        // popup open.
        final ImageIcon backgroundColor = (ImageIcon) bgColors.getChildAt(4);
        backgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = backgroundColor.getValue();
                Wkb.setCurActionType(type);
            }
        });
        // Now that the field is set, this call takes the cached branch and shows the window, so
        // the recursion happens once.
        showBackgroundSettings(context, ivBg);
    }

    /**
     * 显示画刷设置弹窗
     *
     * @param ivBrush PopupWindow 位置参考元素
     */
    public void showBrushSettings(final ImageIcon ivBrush) {
        // Cached branch centers the popup 4dp below the anchor: x = left + anchorWidth/2 -
        // popupWidth/2. With left 200, anchor width 60 and measured popup width 300, x = 200 + 30
        // - 150 = 80. The measured width comes from the measure call in the build branch.
        if (brushSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            ivBrush.getLocationInWindow(location);
            int x = location[0] + ivBrush.getWidth() / 2 - brushSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + ivBrush.getHeight() + ScreenUtils2.dpToPx(4);
            brushSettingsWindow.showAtLocation(ivBrush, Gravity.NO_GRAVITY, x, y);

            // After the window is shown, the controls are refreshed from the engine so they match
            // changes made elsewhere since the last opening.
            View contentView = brushSettingsWindow.getContentView();
            // 画刷选择按钮分组
            final ViewGroup brushGroup = (ViewGroup) contentView.findViewById(R.id.tbar_paint_brushs);
            int childCount = brushGroup.getChildCount();
            // Checks only the brush whose value equals the current action type. If none match, all
            // end up unchecked.
            for (int i = 0; i < childCount; ++i) {
                ImageIcon child = (ImageIcon) brushGroup.getChildAt(i);
                if (child.getValue() == Wkb.getCurActionType()) {
                    child.setChecked(true);
                } else {
                    child.setChecked(false);
                }
            }
            SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.tbar_paint_width);
            // The bar position is pen width minus one because the width listener adds one back, so
            // width 5.0 gives progress 4. The int cast truncates, so width 5.7 also shows as 4.
            seekBar.setProgress((int) Wkb.getPenWidth() - 1);
            LoopView switchtime = (LoopView) contentView.findViewById(R.id.tbar_paint_timeout);
            // The wheel's text size, color, items and visible count are reapplied on every opening
            // rather than once at build time.
            switchtime.setTextSize(14f);
            switchtime.setCenterTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
            // Items are the key labels of PaymentCodes.DELAY_MILLIS, in that map's iteration
            // order.
            List<String> items = new ArrayList<String>(PaymentCodes.DELAY_MILLIS.keySet());
            switchtime.setItems(items);
            switchtime.setNotLoop();
            switchtime.setItemsVisibleCount(3);
            // Converts the engine's current timeout to its label through DELAY_LABELS and finds
            // that label's position among the items. If the label is absent, indexOf gives -1 and
            // that value is what setCurrentPosition receives.
            switchtime.setCurrentPosition(items.indexOf(PaymentCodes.DELAY_LABELS.get(Wkb.getTempActionTiomeout())));

            // The stylus button is set up only on devices that support a stylus. Its click
            // listener is attached again on each opening.
            if (AppContext.isSupportStylus()) {
                ImageIcon stylusMode = (ImageIcon) contentView.findViewById(R.id.tbar_paint_stylusmode);
                stylusEventBind(stylusMode);
            }
            return;
        }
        // Build branch. Measuring with UNSPECIFIED right after creation gives the content a
        // measured width, which the cached branch needs for centering. Without it getMeasuredWidth
        // returns 0 and the popup would start at the anchor's center.
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.testlib_popup_brush, null);
        brushSettingsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brushSettingsWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        brushSettingsWindow.setFocusable(true);
        brushSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        brushSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        brushSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
        ViewGroup brushGroup = (ViewGroup) contentView.findViewById(R.id.tbar_paint_brushs);
        // Plain brush binding: a tap changes the action type without touching the stored shape tab
        // index.
        brushEventBind(brushGroup, brushSettingsWindow, ivBrush);

        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.tbar_paint_width);
        // This listener is shared with the shape popup's width bar, so both bars edit the same
        // engine pen width.
        seekBar.setOnSeekBarChangeListener(paintWidthBarListener);
        LoopView switchtime = (LoopView) contentView.findViewById(R.id.tbar_paint_timeout);
        // Converts the chosen label to seconds through PaymentCodes.delaySeconds and stores it as
        // the temporary action timeout.
        switchtime.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(LoopView.IndexString item) {
                Wkb.setTempActionTiomeout(PaymentCodes.delaySeconds(item.string));
            }
        });
        showBrushSettings(ivBrush);
    }

    /**
     * Width is applied only when the finger lifts, so positions passed during a drag are not sent.
     * Progress p becomes width p + 1, so progress 0 gives width 1.
     */
    private SeekBar.OnSeekBarChangeListener paintWidthBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Wkb.setPenWidth(1 + (float) seekBar.getProgress());
        }
    };

    /**
     * Default colors popup: uses the NO_GRAVITY placement and hides the cover on dismiss.
     */
    public void showColors(View v) {
        showColors(v, Gravity.NO_GRAVITY, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * Unlike the other popups, a new 146dp x 146dp window is inflated and bound on every call and
     * replaces colorsSettingsWindow. The caller's listener is the only dismiss handler, so the
     * cover stays up unless that listener hides it. v must be a ColorIcon carrying a String tag
     * that holds an integer, because a swatch tap reads both.
     */
    public void showColors(final View v, int gravity, PopupWindow.OnDismissListener listener) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_colors, null);
        colorsSettingsWindow = new PopupWindow(contentView, ScreenUtils2.dpToPx(146), ScreenUtils2.dpToPx(146));
        colorsSettingsWindow.setFocusable(true);
        colorsSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        colorsSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        colorsSettingsWindow.setOnDismissListener(listener);
        // The cover is shown before the window. v must already be laid out for getLocationInWindow
        // to give a usable position.
        notifyShowCover();

        // Binding also resets each swatch's grid layout params, so the content is measured only
        // after this step, further down.
        ViewGroup group = (ViewGroup) contentView.findViewById(R.id.tbar_ft_colors);
        colorsEventBind(group, v);

        // Finds the same group through the window's content view and checks the swatch whose value
        // equals the current pen color.
        group = (ViewGroup) colorsSettingsWindow.getContentView().findViewById(R.id.tbar_ft_colors);
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            ColorIcon child = (ColorIcon) group.getChildAt(i);
            if (child.getValue() == Wkb.getPenColor()) {
                child.setChecked(true);
            } else {
                child.setChecked(false);
            }
        }
        colorsSettingsWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        // 显示 PopupWindow 并定位
        int x, y;
        int[] location = new int[2];

        v.getLocationInWindow(location);
        // BOTTOM centers the popup under v, shifted 1dp right and 1dp below v. With v at x 500, v
        // width 40 and popup width 300: xpos = 150 - 20 = 130, so x = 500 - 130 + 1dp. Any other
        // gravity places it 62dp left of v's left edge and 32dp below v's top.
        switch (gravity) {

            case Gravity.BOTTOM:
                int xpos = colorsSettingsWindow.getContentView().getMeasuredWidth() / 2 - v.getWidth() / 2;
                x = location[0] - xpos + (int) ScreenUtils2.dipToPx(1);
                y = location[1] + v.getHeight() + (int) ScreenUtils2.dipToPx(1);
                break;
            case Gravity.NO_GRAVITY:
            default:
                x = location[0] - ScreenUtils2.dpToPx(15 + 47);
                y = location[1] + ScreenUtils2.dpToPx(32);
                break;
        }
        colorsSettingsWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Cached branch sits 38dp right of the anchor and 12dp above its top, then checks the mode
     * button whose value matches the current action type.
     */
    public void showSelectionSettings(final ImageIcon ivSelection) {
        if (selectionSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            ivSelection.getLocationInWindow(location);
            int x = location[0] + ScreenUtils2.dpToPx(66 - 28);
            int y = location[1] - ScreenUtils2.dpToPx(12);
            selectionSettingsWindow.showAtLocation(ivSelection, Gravity.NO_GRAVITY, x, y);
            ViewGroup group = (ViewGroup) selectionSettingsWindow.getContentView().findViewById(R.id.tbar_selection_btns);
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                ImageIcon child = (ImageIcon) group.getChildAt(i);
                if (child.getValue() == Wkb.getCurActionType()) {
                    child.setChecked(true);
                } else {
                    child.setChecked(false);
                }
            }
            return;
        }
        // No measure call is made here because the placement does not use the popup's size.
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_selection, null);
        selectionSettingsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectionSettingsWindow.setFocusable(true);
        selectionSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectionSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        selectionSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        ViewGroup group = (ViewGroup) contentView.findViewById(R.id.tbar_selection_btns);
        // Selection buttons change the action type and swap the anchor's icon for the one picked.
        selectionEventBind(group, ivSelection);

        showSelectionSettings(ivSelection);
    }

    /**
     * The click handlers keep the onSpotLightClickListener from the call that built the window. If
     * that listener was null, every cursor button, including value 7, goes to Wkb.setCursorType.
     * The cached branch positions the popup like the selection popup and reads the move-up flag
     * back from Wkb.
     */
    public void showCursorType(final ImageIcon ivCursor, final View.OnClickListener onSpotLightClickListener) {
        if (cursorSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            ivCursor.getLocationInWindow(location);
            int x = location[0] + ScreenUtils2.dpToPx(66 - 28);
            int y = location[1] - ScreenUtils2.dpToPx(12);
            cursorSettingsWindow.showAtLocation(ivCursor, Gravity.NO_GRAVITY, x, y);
            SwitchButton switchButton = (SwitchButton) cursorSettingsWindow.getContentView().findViewById(R.id.tbar_cursor_moveup);
            switchButton.setChecked(Wkb.getCursorMoveup());
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_cursor, null);
        cursorSettingsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cursorSettingsWindow.setFocusable(true);
        cursorSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cursorSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        cursorSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
        ViewGroup group = (ViewGroup) contentView.findViewById(R.id.tbar_cursors_layout);
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            // Every cursor icon closes the popup after a tap. Value 7 goes to
            // onSpotLightClickListener when one was given, instead of becoming the cursor type.
            final ImageIcon imageIcon = (ImageIcon) group.getChildAt(i);
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = imageIcon.getValue();
                    // 聚光灯
                    if (7 == type && onSpotLightClickListener != null) {
                        onSpotLightClickListener.onClick(v);
                    } else {
                        Wkb.setCursorType(type);
                    }
                    cursorSettingsWindow.dismiss();
                }
            });
        }
        // Toggling writes the move-up flag straight to the engine and leaves the popup open.
        SwitchButton switchButton = (SwitchButton) contentView.findViewById(R.id.tbar_cursor_moveup);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Wkb.setCursorMoveup(isChecked);
            }
        });
        // Measured here, but the cached branch places this popup at a fixed offset and does not
        // read the width.
        cursorSettingsWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showCursorType(ivCursor, onSpotLightClickListener);
    }

    /**
     * Cached branch centers the popup 4dp below the anchor like the brush popup. It then restores
     * the last recorded tab, the width bar and the fill switch from current state.
     */
    public void showShapeSettings(final ImageIcon ivShapeSettings) {
        if (shapeSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            ivShapeSettings.getLocationInWindow(location);
            int x = location[0] + ivShapeSettings.getWidth() / 2 - shapeSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + ivShapeSettings.getHeight() + ScreenUtils2.dpToPx(4);
            shapeSettingsWindow.showAtLocation(ivShapeSettings, Gravity.NO_GRAVITY, x, y);
            View contentView = shapeSettingsWindow.getContentView();

            TextView switchtitle = (TextView) contentView.findViewById(R.id.switchtitle);
            // The tab comes from AppContext.getShapeTabIndex, which only the indexed
            // brushEventBind updates. A tab opened by tapping its title without picking a shape is
            // not remembered.
            showShapeSelectedStyle(AppContext.getShapeTabIndex(), switchtitle);
            SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.tbar_shape_width);
            // Same width mapping as the brush bar: pen width 3 gives progress 2.
            seekBar.setProgress((int) Wkb.getPenWidth() - 1);
            SwitchButton switchFill = (SwitchButton) contentView.findViewById(R.id.tbar_shape_fill);
            switchFill.setChecked(Wkb.getShapeFill());
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.testlib_popup_shape, null);
        shapeSettingsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shapeSettingsWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        shapeSettingsWindow.setFocusable(true);
        shapeSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shapeSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        shapeSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
        // viewGroups is rebuilt for this window. The order of the adds below fixes tab numbers 0,
        // 1 and 2, which showShapeSelectedStyle, bindShapeTabEvents and the stored shape tab index
        // all rely on.
        viewGroups = new ArrayList<>();
        // 图形分组
        TextView tab_shapes = (TextView) contentView.findViewById(R.id.tbar_tab_shapes);
        ViewGroup shapesGroup = (ViewGroup) contentView.findViewById(R.id.tbar_shape_shapes);
        viewGroups.add(tab_shapes);
        viewGroups.add(shapesGroup);

        // 函数图像分组
        TextView tab_funcimages = (TextView) contentView.findViewById(R.id.tbar_tab_funcimages);
        ViewGroup funcimagesGroup = (ViewGroup) contentView.findViewById(R.id.tbar_shape_funcimages);
        viewGroups.add(tab_funcimages);
        viewGroups.add(funcimagesGroup);

        // 物理模拟分组
        TextView tab_funcphysical = (TextView) contentView.findViewById(R.id.tbar_tab_funcphysical);
        ViewGroup funcphysicalGroup = (ViewGroup) contentView.findViewById(R.id.tbar_shape_funcphysical);
        viewGroups.add(tab_funcphysical);
        viewGroups.add(funcphysicalGroup);
        // Tab clicks are bound only after all three pairs are in viewGroups, because
        // bindShapeTabEvents reads the list size once.
        bindShapeTabEvents((TextView) contentView.findViewById(R.id.switchtitle));


        // The last argument is the tab number stored when a button in that group is picked, and it
        // matches the pair order in viewGroups.
        brushEventBind(shapesGroup, shapeSettingsWindow, ivShapeSettings, 0);
        brushEventBind(funcimagesGroup, shapeSettingsWindow, ivShapeSettings, 1);
        brushEventBind(funcphysicalGroup, shapeSettingsWindow, ivShapeSettings, 2);

        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.tbar_shape_width);
        seekBar.setOnSeekBarChangeListener(paintWidthBarListener);
        SwitchButton switchFill = (SwitchButton) contentView.findViewById(R.id.tbar_shape_fill);
        // The fill state goes to Wkb at once, and the cached branch reads it back on the next
        // opening.
        switchFill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Wkb.setShapeFill(isChecked);
            }
        });
        showShapeSettings(ivShapeSettings);

    }

    /**
     * Cached branch centers the popup 4dp below the anchor. The eraser popup has no controls to
     * refresh.
     */
    public void showEraserSettings(final Activity context, final ImageIcon ivEraser) {
        if (eraserSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            ivEraser.getLocationInWindow(location);
            int x = location[0] + ivEraser.getWidth() / 2 - eraserSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + ivEraser.getHeight() + ScreenUtils2.dpToPx(4);
            eraserSettingsWindow.showAtLocation(ivEraser, Gravity.NO_GRAVITY, x, y);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.testlib_popup_eraser, null);
        eraserSettingsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        eraserSettingsWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        eraserSettingsWindow.setFocusable(true);
        eraserSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        eraserSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        eraserSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        // 清除当前所选页图元
        TextView eraserClearAll = (TextView) contentView.findViewById(R.id.eraser_clear_all);
        // Dismisses first, which fires notifyHideCover, and clearCurPageAll then shows the cover
        // again for its confirm dialog, so each cover show stays paired with a hide.
        eraserClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserSettingsWindow.dismiss();
                clearCurPageAll(context);
            }
        });

        // 清除当前所选页手写内容
        TextView eraserClearLines = (TextView) contentView.findViewById(R.id.eraser_clear_lines);
        // Same order as clear all, but the confirmed action clears only handwriting lines.
        eraserClearLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserSettingsWindow.dismiss();
                clearCurPageLines(context);
            }
        });

        showEraserSettings(context, ivEraser);
    }

    /**
     * 显示更多设置弹窗
     *
     * @param ivMore 位置参考元素
     */
    public void showMoreMenu(final Activity context, final ImageIcon ivMore, final CropParams2 mCropParams, boolean isRecording) {
        // Stored before the cached check so the already-bound PPT listener sees the current
        // recording state.
        this.isRecording = isRecording;
        // Cached branch uses the background popup's offsets: 38dp right of the anchor and 48dp
        // above its top.
        if (moreMenuWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            ivMore.getLocationInWindow(location);
            int x = location[0] + ScreenUtils2.dpToPx(66 - 28);
            int y = location[1] - ScreenUtils2.dpToPx(44 + 4);
            moreMenuWindow.showAtLocation(ivMore, Gravity.NO_GRAVITY, x, y);
            return;
        }
        // The listeners below capture context, ivMore and mCropParams from this build call. Later
        // calls with other values only reposition the window.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wb_popup_more, null);
        moreMenuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuWindow.setFocusable(true);
        moreMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreMenuWindow.setAnimationStyle(R.style.popwindow_anim_style);
        moreMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
        ItemViewVertical ivWord = (ItemViewVertical) contentView.findViewById(R.id.more_import_text);
        // Sets the action type to 300003 and closes the menu.
        ivWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.setCurActionType(300003);
                moreMenuWindow.dismiss();
            }
        });


        // 从系统相册选取图片
        ItemViewVertical mIvPhotosWithGallery = (ItemViewVertical) contentView.findViewById(R.id.more_photos_from_liberary);
        // Opens the single-image gallery picker. The result comes back to context under request
        // code 126.
        mIvPhotosWithGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importPhotos(context);
                moreMenuWindow.dismiss();
            }
        });

        // 从网络捕获选取图片
        ItemViewVertical ivViewWebCap = (ItemViewVertical) contentView.findViewById(R.id.more_photos_from_internet);
        ivViewWebCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the crop params for a crop without compression and without PNG, then
                // passes the input Uri's path to WebCut. The result returns under request code
                // 130.
                mCropParams.initUris();
                mCropParams.useCropIntent = true;
                mCropParams.compress = false;
                mCropParams.asPng = false;
                Intent intent = new Intent(context, WebCut.class);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropParams.inputUri.getPath());
                context.startActivityForResult(intent, 130);
                moreMenuWindow.dismiss();
            }
        });

        ItemViewVertical ivPhotosCamera = (ItemViewVertical) contentView.findViewById(R.id.more_photos_showcamera);
        ivPhotosCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is shown only once the camera permissions are granted, and any
                // exception from Wkb.showCamera appears as a short toast. The menu is dismissed at
                // once, without waiting for the permission answer.
                PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        try {
                            Wkb.showCamera("GLSURFACEVIEWRENDER", false, AppContext.getBeautyOpen(), AppContext.getCameraRate());
                        } catch (Exception e) {
                            BaseApplication.showToastShort(e.getMessage());
                        }
                    }
                }, PermissionHelper.CAMERA_PERMISSIONS);

                moreMenuWindow.dismiss();
            }
        });

        ItemViewVertical ivBackground = (ItemViewVertical) contentView.findViewById(R.id.more_background);
        // Closes this menu and opens the background popup anchored to the same ivMore button, so
        // both popups use offsets from that anchor.
        ivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuWindow.dismiss();
                showBackgroundSettings(context, ivMore);
            }
        });

        ItemViewVertical ivImportPPT = (ItemViewVertical) contentView.findViewById(R.id.more_import_ppt);
        ivImportPPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, the tap is ignored and the menu stays open.
                if (MenuUtil.this.isRecording)
                    return;
                Intent intent = new Intent(context, PPTList.class);
                context.startActivityForResult(intent, 1010);
                moreMenuWindow.dismiss();
            }
        });

        ItemViewVertical ivImportAudio = (ItemViewVertical) contentView.findViewById(R.id.more_import_audio);
        ivImportAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the audio list with request code 1011 and closes the menu.
                Intent intent = new Intent(context, AudioList.class);
                context.startActivityForResult(intent, 1011);
                moreMenuWindow.dismiss();
            }
        });

        ItemViewVertical ivImportVideo = (ItemViewVertical) contentView.findViewById(R.id.more_import_video);
        // Marks the video item with the VIP flag before its click handler is set.
        ivImportVideo.isVip(true);
        ivImportVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go to checkUserInfo, which closes the menu only when it opens
                // the video picker. Users who are not logged in are sent to AccountInput and the
                // menu closes.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    checkUserInfo(context);
                } else {
                    Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                    context.startActivity(intent);
                    moreMenuWindow.dismiss();
                }
            }
        });

        // Single call into the cached branch to show the menu.
        showMoreMenu(context, ivMore, mCropParams, isRecording);
    }


    /**
     * 显示项目弹窗
     */
    public void showProjectMenu(final Activity context, final ImageIcon ivProject) {
        // Cached branch centers the popup 1dp below the anchor. This popup never calls
        // notifyShowCover and its dismiss listener is empty, so it leaves the cover state
        // unchanged.
        if (projectMenuWindow != null) {
            int[] location = new int[2];
            ivProject.getLocationInWindow(location);
            int x = location[0] + ivProject.getWidth() / 2 - projectMenuWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + ivProject.getHeight() + ScreenUtils2.dpToPx(1);
            projectMenuWindow.showAtLocation(ivProject, Gravity.NO_GRAVITY, x, y);
            return;
        }

        // Inflated through the passed activity and measured right away, because the cached branch
        // centers the popup with the measured width.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.theme5_popup_project_menu, null);
        projectMenuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        projectMenuWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        projectMenuWindow.setFocusable(true);
        projectMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        projectMenuWindow.setAnimationStyle(R.style.popwindow_anim_style);
        projectMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 保存
        ItemView ivProjectSave = (ItemView) contentView.findViewById(R.id.project_save);
        // Saves in place under the engine's GUID. When StringUtils.isEmpty reports the GUID empty,
        // it falls back to save-as.
        ivProjectSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();
                String guid = Wkb.getGUID();
                if (StringUtils.isEmpty(guid)) {
                    ProjectUtils.saveAs(context);
                } else {
                    ProjectUtils.save(context, guid);
                }
            }
        });

        // 另存为....
        ItemView ivProjectSaveAs = (ItemView) contentView.findViewById(R.id.project_save_as);
        // Always asks for a new target through ProjectUtils.saveAs.
        ivProjectSaveAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();
                ProjectUtils.saveAs(context);
            }
        });

        // 导入
        ItemView ivProjectImport = (ItemView) contentView.findViewById(R.id.project_import);
        // Closes the menu, then opens the project list with request code 7001.
        ivProjectImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();
                Intent intent = new Intent(context, Project.class);
                context.startActivityForResult(intent, 7001);
            }
        });

        // 新建
        ItemView ivProjectNew = (ItemView) contentView.findViewById(R.id.project_new);
        ivProjectNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();
                // Starting a new project resets the current one through ProjectManager.reset, but
                // only after the user confirms.
                new CustomAlertDialog(context).setTitle(BaseApplication.resources().getString(R.string.main_reset_title))
                        .setDesc(context.getString(R.string.new_project_and_rest_current))
                        .addCancel()
                        .addBtn(BaseApplication.resources().getString(R.string.main_reset_ok), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                ProjectManager.getInstance().reset();
                            }
                        }).show();
            }
        });
        // Now that the field is set, this call takes the cached branch and shows the menu.
        showProjectMenu(context, ivProject);
    }


    /**
     * 页面设置弹窗
     */
    public void showPageSettings(final Context context, final LinearLayout llPage) {
        // Cached branch centers the popup 1.2dp below the anchor layout, then resyncs the page
        // bar. With 10 pages the max becomes 9 and the progress becomes the current page index;
        // with one page the max is 0.
        if (pageSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            llPage.getLocationInWindow(location);
            int x = location[0] + llPage.getWidth() / 2 - pageSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + llPage.getHeight() + ScreenUtils2.dpToPx(1.2f);
            pageSettingsWindow.showAtLocation(llPage, Gravity.NO_GRAVITY, x, y);

            // 更新页数滚动条
            pageSeekBar.setMax(Wkb.getTotalPages() - 1);
            pageSeekBar.setProgress(Wkb.getPageIndex());
            return;
        }
        // pageSeekBar is assigned only in this build branch, so the cached branch and the button
        // listeners depend on the window having been built once.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.theme5_popup_page, null);
        pageSettingsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageSettingsWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pageSettingsWindow.setFocusable(true);
        pageSettingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        pageSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        // 前移
        ItemView ivPageFront = (ItemView) contentView.findViewById(R.id.page_move_forward);
        // Each page action is followed by a resync of the bar, because moving or deleting can
        // change both the page count and the current index.
        ivPageFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.moveForward();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });

        // 后移
        ItemView ivPageBack = (ItemView) contentView.findViewById(R.id.page_move_backwards);
        ivPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.moveBackward();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });

        // 删除
        ItemView ivPageDelete = (ItemView) contentView.findViewById(R.id.page_delete);
        // After a delete that lowers the page count, the max shrinks with it: going from 5 pages
        // to 4 moves the max from 4 to 3.
        ivPageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.deleteCurPage();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });

        // 页数滚动条
        pageSeekBar = (SeekBar) contentView.findViewById(R.id.page_change);
        pageSeekBar.setMax(Wkb.getTotalPages() - 1);
        pageSeekBar.setProgress(Wkb.getPageIndex());
        // Only user drags turn pages while the bar moves; the setProgress calls in this class pass
        // fromUser false and turn nothing. On release, the final position is sent again.
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Wkb.trun2Page(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Wkb.trun2Page(seekBar.getProgress());
            }
        });
        showPageSettings(context, llPage);
    }

    /**
     * The page popup's bar, shared by its build branch, its cached branch and its button
     * listeners. It is null until showPageSettings first builds the popup.
     */
    private SeekBar pageSeekBar;

    //绑定颜色选择弹窗按钮点击事件
    private void colorsEventBind(ViewGroup group, final View v) {
        // Every child must be a ColorIcon. Each one gets new GridLayout params of 20dp x 20dp with
        // 10px margins, replacing the params from the layout file.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final ColorIcon child = (ColorIcon) group.getChildAt(i);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.setMargins(10, 10, 10, 10);
            layoutParams.width = ScreenUtils2.dpToPx(20);
            layoutParams.height = ScreenUtils2.dpToPx(20);
            child.setLayoutParams(layoutParams);

            // A tap sets the pen color and checks the swatch. It then records the color for the
            // slot given by v's integer tag and repaints v before closing. A missing or
            // non-numeric tag makes Integer.parseInt throw.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wkb.setPenColor(child.getValue());
                    // Other swatches are not unchecked here. The window is discarded on dismiss,
                    // and the next showColors call builds a fresh one.
                    child.setChecked(true);
                    Wkb.setPenColor(Integer.parseInt((String) v.getTag()), child.getValue());
                    ((ColorIcon) v).setColor(child.getValue());
                    colorsSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * 函数图像/几何实体、物理模拟菜单点击绑定事件
     *
     * @param index 组索引
     */
    private void brushEventBind(ViewGroup group, final PopupWindow brushSettingsWindow, final ImageIcon ivBrush, final int index) {
        // Every child must be an ImageIcon, and a value of 0 marks a button that does nothing.
        // Otherwise the tab index is stored, the action type is set, and the anchor takes the
        // picked value and drawable before the popup closes. The window parameter shadows the
        // field of the same name, so the passed popup is the one dismissed.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final ImageIcon child = (ImageIcon) group.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon icon = (ImageIcon) v;
                    int type = icon.getValue();
                    if (type == 0) {
                        return;
                    }
                    AppContext.setShapeTabIndex(index);
                    Wkb.setCurActionType(type);
                    ivBrush.setValue(type);
                    Drawable drawable = icon.getBackgroundId();
                    ivBrush.setBackgroundId(drawable);
                    brushSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * 绑定画笔弹窗按钮点击事件
     */
    private void brushEventBind(ViewGroup group, final PopupWindow brushSettingsWindow, final ImageIcon ivBrush) {
        // Same as the indexed version, minus the shape tab index. Value 0 is still ignored, and
        // the passed window parameter shadows the field.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final ImageIcon child = (ImageIcon) group.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon icon = (ImageIcon) v;
                    int type = icon.getValue();
                    if (type == 0) {
                        return;
                    }
                    Wkb.setCurActionType(type);
                    ivBrush.setValue(type);
                    Drawable drawable = icon.getBackgroundId();
                    ivBrush.setBackgroundId(drawable);
                    brushSettingsWindow.dismiss();
                }
            });
        }
    }


    /**
     * 绑定选择操作类型点击事件
     *
     * @param ivSelection 切换按钮
     */
    private void selectionEventBind(ViewGroup group, final ImageIcon ivSelection) {
        // There is no value-0 check here: every button sets its value as the action type. The
        // popup closed is the selectionSettingsWindow field.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final ImageIcon child = (ImageIcon) group.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon icon = (ImageIcon) v;
                    int type = icon.getValue();
                    Wkb.setCurActionType(type);
                    ivSelection.setValue(type);
                    Drawable drawable = icon.getBackgroundId();
                    ivSelection.setBackgroundId(drawable);
                    selectionSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * @param selected    当前选择页
     * @param switchtitle 要改变的标题 View
     */
    private void showShapeSelectedStyle(int selected, TextView switchtitle) {
        // viewGroups holds pairs, so three pairs give mSize 3. The selected tab gets dark gray
        // bold text and a visible group. Each other tab gets gray normal text and an INVISIBLE
        // group, which keeps its layout space.
        int mSize = viewGroups.size() / 2;
        for (int i = 0; i < mSize; ++i) {
            TextView textView = (TextView) viewGroups.get(i * 2);
            ViewGroup group = (ViewGroup) viewGroups.get(i * 2 + 1);
            if (selected == i) {
                textView.setTextColor(Color.DKGRAY);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                group.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(Color.GRAY);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                group.setVisibility(View.INVISIBLE);
            }

            // 同步按钮选中状态
            int childCount = group.getChildCount();
            for (int j = 0; j < childCount; ++j) {
                ImageIcon child = (ImageIcon) group.getChildAt(j);
                if (child.getValue() == Wkb.getCurActionType()) {
                    child.setChecked(true);
                } else {
                    child.setChecked(false);
                }
            }

            // 修改标题名称
            switch (selected) {
                case 0:
                    switchtitle.setText("填充");
                    break;
                case 1:
                    switchtitle.setText("网格");
                    break;
                case 2:
                    switchtitle.setText("");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绑定选择页点击事件
     *
     * @param switchtitle 要改变的标题 View
     */
    private void bindShapeTabEvents(final TextView switchtitle) {
        // Listeners go on the tab TextViews at even indices only. index is the list position 0, 2
        // or 4, so its group sits at index + 1 and index / 2 gives the tab number 0, 1 or 2.
        int mSize = viewGroups.size();
        for (int i = 0; i < mSize; i = i + 2) {
            final int index = i;
            viewGroups.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every tab to the unselected style first, then styles the tapped one,
                    // so exactly one group is visible afterwards. Button checked states and
                    // AppContext's shape tab index are not updated here.
                    for (int j = 0; j < viewGroups.size(); j = j + 2) {
                        ((TextView) viewGroups.get(j)).setTextColor(Color.GRAY);
                        ((TextView) viewGroups.get(j)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        viewGroups.get(j + 1).setVisibility(View.INVISIBLE);
                    }
                    ((TextView) viewGroups.get(index)).setTextColor(Color.DKGRAY);
                    ((TextView) viewGroups.get(index)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    viewGroups.get(index + 1).setVisibility(View.VISIBLE);

                    // index 是列表下标，每页占两项
                    switch (index / 2) {
                        case 0:
                            switchtitle.setText("填充");
                            break;
                        case 1:
                            switchtitle.setText("网格");
                            break;
                        case 2:
                            switchtitle.setText("");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    /**
     * 手写笔设置
     *
     * @param stylusMode
     */
    private void stylusEventBind(final ImageIcon stylusMode) {
        // The icon shows the saved stylus mode before any click listener is attached.
        if (AppContext.isStylusMode()) {
            stylusMode.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_on));
        } else {
            stylusMode.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_off));
        }

        if (AppContext.isSupportStylus()) {
            stylusMode.setVisibility(View.VISIBLE);
            stylusMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips stylus mode in AppContext and in the engine together. Multi-touch
                    // while writing is on exactly when stylus mode is off.
                    if (AppContext.isStylusMode()) {
                        AppContext.setStylusMode(false);
                        Wkb.stylusMode(false);
                        Wkb.setMultiTouchWhenWriting(true);
                        stylusMode.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_off));
                    } else {
                        AppContext.setStylusMode(true);
                        Wkb.stylusMode(true);
                        Wkb.setMultiTouchWhenWriting(false);
                        stylusMode.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_on));
                    }
                }
            });
        } else {
            // Hidden when the device lacks stylus support. The brush popup calls this only when
            // support is present.
            stylusMode.setVisibility(View.GONE);
        }
    }


    /**
     * 打开缩略图页面
     */
    public void showThumb(Activity activity, String bgImagePath, int page, long updateTime, int left, int top) {
        // Starts Thumb with request code 1018. The extra keys, including the spelling
        // "udapteTime", are the names the receiving activity has to read.
        Intent intent = new Intent(activity, Thumb.class);
        intent.putExtra("path", bgImagePath);
        intent.putExtra("page", page);
        intent.putExtra("udapteTime", updateTime);
        intent.putExtra("left", left);
        intent.putExtra("top", top);
        activity.startActivityForResult(intent, 1018);
    }

    /**
     * 调用拍照并返回结果
     */
    public void takePicture(final Activity context, final CropParams2 option) {
        // Resets the crop params' Uris and flags before building the capture intent. The result
        // returns under request code 128.
        option.initUris();
        option.useCropIntent = true;
        option.compress = false;
        option.asPng = false;
        Intent intent = CropHelper.createCaptureIntent(option);
        context.startActivityForResult(intent, 128);
    }

    /**
     * 打开相机
     *
     * @param activity
     */
    public void takePicture(Activity activity) {
        // Launches the in-app camera preview with request code 125, separate from the
        // capture-intent path above.
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        activity.startActivityForResult(intent, 125);
    }


    /**
     * 导入图片
     *
     * @param activity
     */
    public void importPhotos(Activity activity) {
        // Picks exactly one image, with no camera tile, preview or crop. Compression is on with
        // minimum compress size 2048, grid thumbnails load at 160 x 160, and the result returns
        // under request code 126.
        PictureSelectionModel selectionModel = PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage());
        selectionModel.theme(R.style.picture_white_style);
        selectionModel.maxSelectNum(1);
        selectionModel.minSelectNum(1);
        selectionModel.selectionMode(1);
        selectionModel.previewImage(false);
        selectionModel.previewVideo(false);
        selectionModel.enablePreviewAudio(false);
        selectionModel.isCamera(false);
        selectionModel.enableCrop(false);
        selectionModel.compress(true);

        selectionModel.minimumCompressSize(2048);
        selectionModel.glideOverride(160, 160);
        selectionModel.previewEggs(false);
        selectionModel.forResult(126);
    }

    /**
     * 检查用户vip状态
     */
    private void checkUserInfo(Activity activity) {
        // VIP level 0 shows the VIP dialog and leaves the more menu open. Any other level opens a
        // single-video picker without compression under request code 1014 and then closes the
        // menu.
        if (LoginManager.getVipLevel() == 0) {
            VipDialogs.showVipDialog(activity);
        } else {
            // 选择视频
            PictureSelectionModel selectionModel = PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofVideo());
            selectionModel.theme(R.style.picture_white_style);
            selectionModel.maxSelectNum(1);
            selectionModel.minSelectNum(1);
            selectionModel.selectionMode(1);
            selectionModel.previewImage(false);
            selectionModel.previewVideo(false);
            selectionModel.enablePreviewAudio(false);
            selectionModel.isCamera(false);
            selectionModel.enableCrop(false);
            selectionModel.compress(false);

            selectionModel.glideOverride(160, 160);
            selectionModel.previewEggs(false);
            selectionModel.forResult(1014);

            moreMenuWindow.dismiss();
        }
    }

    /**
     * 清除全部：将当前页今包含的全部元素删除
     *
     * @param context
     */
    private void clearCurPageAll(final Context context) {
        // Shows the cover while the confirm dialog is up. On confirm, the page is cleared and the
        // action type is reset to 100002. The cover is hidden when the dialog closes either way.
        notifyShowCover();
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context().getString(R.string.page_clear_all));
        dialog.addCancel();
        // The callback's dialog argument is not used; the captured dialog is dismissed instead,
        // which runs the dismiss listener below.
        dialog.addBtn(1, BaseApplication.context().getString(R.string.page_clear), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog clickedDialog) {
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
     * 清除涂鸦：将当前页今包含的手写内容清空
     *
     * @param context
     */
    private void clearCurPageLines(final Context context) {
        // Same flow as clearCurPageAll: the cover is shown now and hidden by the dialog's dismiss
        // listener. The title reuses the page_clear_all string; only the confirmed action differs,
        // clearing handwriting lines and resetting the action type to 100002.
        notifyShowCover();
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context().getString(R.string.page_clear_all));
        dialog.addCancel();
        dialog.addBtn(1, BaseApplication.context().getString(R.string.page_clear), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog clickedDialog) {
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
     * Here onPrevious stands for showing the cover. Every popup opening except the project menu
     * goes through this.
     */
    private void notifyShowCover() {
        if (coverListener != null) {
            coverListener.onPrevious();
        }
    }

    /**
     * Here onNext stands for hiding the cover, called from popup and dialog dismiss listeners.
     * Nothing counts calls, so a show without a matching hide leaves the cover up.
     */
    private void notifyHideCover() {
        if (coverListener != null) {
            coverListener.onNext();
        }
    }
}
