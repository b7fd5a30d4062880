/*
 * Builds, caches and places the drawing toolbar's popup windows from a single shared instance, and
 * turns each choice in them into a static Wkb call or a launch of another activity. Every show
 * method except showColorPopup works the same way. The first call inflates the layout, wires the
 * click handlers, stores the PopupWindow in a field and then calls itself again. That second pass
 * finds the cached popup, refreshes its checked state, works out window coordinates from the
 * anchor and shows it. The handlers therefore keep the activity, anchor and flags from the
 * building call until resetPopups clears the fields. Open and close events go to one
 * PageNavListener, and refreshUploadNotice sends a count to a keyed set of UploadNoticeListener.
 */
package com.lordanor.wkb.ui6.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridLayout;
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
import com.lordanor.wkb.pdfexport.PdfExporter;
import com.lordanor.wkb.ui6.callback.PageNavListener;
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
import com.lordanor.wkb.resources.LessonPlanList;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.thumbnail.Thumb;
import com.lordanor.wkb.ui.CameraPreviewActivity;
import com.lordanor.wkb.ui.WebCut;
import com.lordanor.wkb.ui.dict.DictActivity;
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
import app.crop.CropParams2;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * 统一管理工具栏的弹窗，并在弹出时判断当前被选中的icon。
 */

public class ToolbarPopupManager {
    /**
     * Each popup field stays null until its show method first builds it, and then holds the
     * instance that later calls reuse. Setting a field back to null, as resetPopups does, makes
     * the next show call inflate and wire the popup again.
     */
    private PopupWindow shapePopup;
    private PopupWindow eraserPopup;
    private PopupWindow brushPopup;
    private PopupWindow selectionPopup;
    /**
     * Single receiver of popup open and close events. Setting a new one replaces the old, and
     * while it is null the events are dropped.
     */
    private PageNavListener callback;
    /**
     * Unlike the other popup fields, this one is overwritten on every showColorPopup call, so it
     * only points at the popup shown most recently.
     */
    private PopupWindow colorPopup;
    private PopupWindow cursorPopup;
    private PopupWindow projectPopup;
    private PopupWindow morePopup;
    private PopupWindow toolsPopup;
    private PopupWindow backgroundPopup;
    /**
     * Shape popup tabs stored as pairs: an even index holds a tab label and the next odd index
     * holds its icon container. It is rebuilt only when the shape popup is inflated, and
     * bindTabClicks and updateTabs both depend on this pairing.
     */
    private List<View> tabViews;
    /**
     * Keyed by each listener's classHashCode(), so a listener whose key is already present
     * replaces the earlier one. It is created lazily by addListener or clearListeners.
     */
    private SparseArray<UploadNoticeListener> listeners;
    /**
     * Shared by the width bars of both the shape popup and the brush popup. The width is only
     * pushed when the drag ends, so moving the thumb does not change the pen on every step.
     */
    private SeekBar.OnSeekBarChangeListener penWidthListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // SeekBar progress starts at 0 while the pen width starts at 1, so progress 0 gives
            // width 1 and progress 4 gives width 5. The show methods reverse this by setting
            // progress to width - 1.
            Wkb.setPenWidth(seekBar.getProgress()+1);// 因为线宽最小为1加上
        }
    };

    /**
     * Private so that getInstance is the only way to reach the object.
     */
    private ToolbarPopupManager() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is created then and the JVM's
     * class initialisation makes that creation happen only once.
     */
    public static final ToolbarPopupManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Lazy-holder idiom: the static field is initialised when this nested class is first touched,
     * not when ToolbarPopupManager is loaded.
     */
    private static class InstanceHolder {
        private static final ToolbarPopupManager instance = new ToolbarPopupManager();
    }

    /**
     * 重置
     */
    public void resetPopups() {
        // This only drops the references; a popup that is on screen is not dismissed here.
        // tabViews, listeners and callback are left as they are.
        brushPopup = null;
        eraserPopup = null;
        shapePopup = null;
        selectionPopup = null;
        colorPopup = null;
        cursorPopup = null;
        morePopup = null;
        projectPopup = null;
        backgroundPopup = null;
        toolsPopup = null;
    }

    /**
     * notify listeners;
     */
    private void notifyUploadNotice(int noticeCount) {
        // Before any addListener or clearListeners call there is no array, and the count is
        // quietly dropped.
        if (listeners == null) {
            return;
        }
        // Walks the array by position and looks each key up again. Slots holding null are skipped,
        // so only non-null listeners receive the count.
        for (int i = 0; i < listeners.size(); i++) {
            int key = listeners.keyAt(i);
            UploadNoticeListener listener = listeners.get(key);
            if (listener != null) {
                listener.showUploadNotice(noticeCount);
            }
        }
    }

    /**
     * clear listeners;
     */
    public void clearListeners() {
        // Creates the array when it is missing, so after this call listeners is non-null and empty
        // rather than null.
        if (listeners == null) {
            listeners = new SparseArray<>();
        }
        listeners.clear();
    }

    /**
     * 添加上传提示监听
     */
    public void addListener(UploadNoticeListener listener) {
        if (listeners == null) {
            listeners = new SparseArray<>();
        }
        // The listener must be non-null because its classHashCode() is read at once. Two listeners
        // returning the same code share one slot, and the later one wins.
        int classHashCode = listener.classHashCode();
        listeners.put(classHashCode, listener);
    }

    public void setCallback(PageNavListener callback) {
        this.callback = callback;
    }

    /**
     * Sent from every cached-branch show, except the project menu, and when a clear-confirmation
     * dialog or the color popup opens. The event is forwarded as callback.onPrevious().
     */
    private void notifyListenerOpened() {
        if (callback != null) {
            callback.onPrevious();
        }
    }

    /**
     * Forwarded as callback.onNext(). The default dismiss listeners and the clear-confirmation
     * dialogs call it.
     */
    private void notifyListenerClosed() {
        if (callback != null) {
            callback.onNext();
        }
    }

    /**
     * Counts type "10" beans that DeviceUtils.isUploadedOnPlatform does not mark as uploaded: 5
     * beans with 2 uploaded give 3. An empty list gives 0, which is still sent to the listeners.
     */
    public void refreshUploadNotice() {
        // Only beans of type "10" are counted. Whether a bean counts as uploaded is decided by
        // DeviceUtils.isUploadedOnPlatform, not read straight from the flag.
        List<WeikeBean> beans = WeikeBeanDaoHelper.getInstance().queryByType("10");
        int noticeCount = 0;
        for (WeikeBean bean : beans) {
            boolean uploaded = DeviceUtils.isUploadedOnPlatform(bean.isUploaded());
            if (!uploaded) {
                noticeCount += 1;
            }
        }

        notifyUploadNotice(noticeCount);
    }

    /**
     * 背景
     */
    public void showBackgroundPopup(final Activity context, ImageIcon buttonBg) {
        // Cached branch: reports the opening and places the popup to the right of the anchor, 50dp
        // above the anchor's top edge.
        if (backgroundPopup != null) {
            notifyListenerOpened();
            int[] location = new int[2];
            buttonBg.getLocationInWindow(location);
            // For example, an anchor at window x 100 and 60px wide, with 1dp equal to 2px, gives x
            // = 100 + 60 + 2 = 162.
            int x = location[0] + buttonBg.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
            int y = location[1] - ScreenUtils2.dpToPx(50.0f);
            backgroundPopup.showAtLocation(buttonBg, Gravity.NO_GRAVITY, x, y);
            return;
        }

        // Built from the activity passed in. The popup is focusable and has a fully transparent
        // background, so no frame is drawn around the layout.
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme1_popup_background, null);
        backgroundPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        backgroundPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        backgroundPopup.setBackgroundDrawable(dw);
        backgroundPopup.setAnimationStyle(R.style.popwindow_anim_style);
        backgroundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });
        // backgroundDrawable
        ViewGroup backgroundDrawable = (ViewGroup) view.findViewById(R.id.tbar_bg_image);
        // Every child of this container is cast to BackgroundImageIcon, so the layout may hold
        // only that type there.
        int childCount = backgroundDrawable.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BackgroundImageIcon backgroundIcon = (BackgroundImageIcon) backgroundDrawable.getChildAt(i);

            backgroundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundImageIcon clickedIcon = (BackgroundImageIcon) view;
                    // The icon whose resource is main_bg_import opens the image picker with
                    // request code 131 instead of setting a background. Every other icon passes
                    // its own resource id to Wkb. Either choice then closes the popup.
                    if (clickedIcon.getResid() == R.drawable.main_bg_import) {
                        importBackground(context);
                    } else {
                        Wkb.setBackgroundRes(clickedIcon.getResid());
                    }
                    backgroundPopup.dismiss();
                }
            });
        }

        ViewGroup backgroundColor = (ViewGroup) view.findViewById(R.id.tbar_bg_color);
        int colorChildCount = backgroundColor.getChildCount();
        for (int i = 0; i < colorChildCount; i++) {
            // Index 4 is skipped because that child is the action-type icon bound below. Each
            // other child must be a TextView whose background is a ColorDrawable.
            if (i != 4) {
                TextView backgroundColor1 = (TextView) backgroundColor.getChildAt(i);
                backgroundColor1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView v = (TextView) view;
                        // The colour is read back from the view's own background, so the layout's
                        // drawable decides which colour gets applied.
                        Wkb.setBackgroundColor(((ColorDrawable) v.getBackground()).getColor());
                        backgroundPopup.dismiss();
                    }
                });
            }
        }

        // 第5个子项不是颜色，而是切换操作类型的图标
        final ImageIcon actionTypeIcon = (ImageIcon) backgroundColor.getChildAt(4);
        // Unlike the colour and image choices, tapping this icon leaves the popup open.
        actionTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wkb.setCurActionType(actionTypeIcon.getValue());
            }
        });

        // Second pass: the field is now set, so this call takes the cached branch and shows the
        // popup.
        showBackgroundPopup(context, buttonBg);
    }

    public void showEraserPopup(final Activity activity, ImageIcon buttonEraser) {
        // Default overload: side placement, and a dismiss listener that reports the closing.
        showEraserPopup(activity, buttonEraser, Gravity.NO_GRAVITY, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });
    }

    /**
     * The gravity and dismissListener arguments only take effect on the building call; later calls
     * reuse the dismiss listener installed then. A custom listener replaces the close report,
     * while the opening is still reported here.
     */
    public void showEraserPopup(final Activity activity, ImageIcon buttonEraser, int gravity, PopupWindow.OnDismissListener dismissListener) {
        if (eraserPopup != null) {
            notifyListenerOpened();
            int[] location = new int[2];
            buttonEraser.getLocationInWindow(location);
            int x, y;
            // TOP places the popup above the anchor, BOTTOM centres it below, and any other value,
            // including NO_GRAVITY, places it to the right.
            switch (gravity) {
                case Gravity.TOP:
                    int height = eraserPopup.getContentView().getMeasuredHeight();
                    // The left edge sits 46dp left of the anchor's centre, and the height measured
                    // at build time lifts the popup so that its bottom meets the anchor's top.
                    x = location[0] + buttonEraser.getWidth() / 2 - ScreenUtils2.dpToPx(46.0f);
                    y = location[1] - height;
                    break;
                case Gravity.BOTTOM:
                    int width = eraserPopup.getContentView().getMeasuredWidth();
                    // Centring below the anchor: an anchor at x 100 and 60px wide with a 200px
                    // popup gives 100 + 30 - 100 = 30, plus 1dp.
                    x = location[0] + buttonEraser.getWidth() / 2 - width / 2 + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] + buttonEraser.getHeight() + (int) ScreenUtils2.dipToPx(1.0f);
                    break;
                default:
                    x = location[0] + buttonEraser.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] - ScreenUtils2.dpToPx(9.0f);
                    break;
            }
            eraserPopup.showAtLocation(buttonEraser, Gravity.NO_GRAVITY, x, y);
            return;
        }

        // Inflated with the application context rather than the activity. The activity is only
        // captured for the confirmation dialogs.
        LayoutInflater mLayoutInflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme1_popup_eraser, null);
        eraserPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // measure(0, 0) measures with UNSPECIFIED specs, so the measured width and height used by
        // TOP and BOTTOM exist before the first show.
        eraserPopup.getContentView().measure(0, 0);
        eraserPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        eraserPopup.setBackgroundDrawable(dw);
        eraserPopup.setAnimationStyle(R.style.popwindow_anim_style);
        eraserPopup.setOnDismissListener(dismissListener);

        TextView eraserClearAllBtn = (TextView) view.findViewById(R.id.eraser_clear_all);
        eraserClearAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, which reports the closing; the dialog then reports
                // a new opening of its own.
                eraserPopup.dismiss();
                confirmClearPage(activity);
            }
        });
        TextView eraserClearLinesBtn = (TextView) view.findViewById(R.id.eraser_clear_lines);
        eraserClearLinesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserPopup.dismiss();
                confirmClearLines(activity);
            }
        });

        // Re-enters the method, which now takes the cached branch.
        showEraserPopup(activity, buttonEraser, gravity, dismissListener);
    }

    public void showShapePopup(final ImageIcon button) {
        showShapePopup(button, Gravity.NO_GRAVITY, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });
    }

    public void showShapePopup(final ImageIcon button, int gravity, PopupWindow.OnDismissListener dismissListener) {
        // Cached branch. Positions work as in the eraser popup, except that the side placement
        // rises 29dp.
        if (shapePopup != null) {
            notifyListenerOpened();
            int[] location = new int[2];
            button.getLocationInWindow(location);
            int x, y;
            switch (gravity) {
                case Gravity.TOP:
                    int height = shapePopup.getContentView().getMeasuredHeight();
                    x = location[0] + button.getWidth() / 2 - ScreenUtils2.dpToPx(46.0f);
                    y = location[1] - height;
                    break;
                case Gravity.BOTTOM:
                    int width = shapePopup.getContentView().getMeasuredWidth();
                    x = location[0] + button.getWidth() / 2 - width / 2 + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] + button.getHeight() + (int) ScreenUtils2.dipToPx(1.0f);
                    break;
                default:
                    x = location[0] + button.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] - ScreenUtils2.dpToPx(29.0f);
                    break;
            }
            shapePopup.showAtLocation(button, Gravity.NO_GRAVITY, x, y);
            // ----
            View contentView = shapePopup.getContentView();

            // Brings back the tab that was picked last, kept in AppContext by
            // bindBrushIconsLogged, and marks the icon that matches the current action type.
            TextView title = (TextView) contentView.findViewById(R.id.switchtitle);
            updateTabs(AppContext.getShapeTabIndex(),title);

            SeekBar width = (SeekBar) contentView.findViewById(R.id.tbar_shape_width);
            // Mirrors the +1 in penWidthListener: a pen width of 3 shows as progress 2.
            width.setProgress((int) Wkb.getPenWidth()-1);
            SwitchButton fill = (SwitchButton) contentView.findViewById(R.id.tbar_shape_fill);
            // Syncs the switch to the engine's fill flag each time the popup opens, because the
            // flag can change while the popup is closed.
            fill.setChecked(Wkb.getShapeFill());
            return;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme1_popup_shape, null);
        shapePopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Measured here so that the TOP and BOTTOM branches can read its size on the first show.
        shapePopup.getContentView().measure(0, 0);
        shapePopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        shapePopup.setBackgroundDrawable(dw);
        shapePopup.setAnimationStyle(R.style.popwindow_anim_style);
        shapePopup.setOnDismissListener(dismissListener);

        // binding the view
        tabViews = new ArrayList<>();
        TextView tabFirst = (TextView) view.findViewById(R.id.tbar_tab_shapes);
        ViewGroup containerFirst = (ViewGroup) view.findViewById(R.id.tbar_shape_shapes);
        tabViews.add(tabFirst);
        tabViews.add(containerFirst);
        TextView funcImageFirst = (TextView) view.findViewById(R.id.tbar_tab_funcimages);
        ViewGroup containerThird = (ViewGroup) view.findViewById(R.id.tbar_shape_funcimages);
        tabViews.add(funcImageFirst);
        tabViews.add(containerThird);
        TextView physicalFirst = (TextView) view.findViewById(R.id.tbar_tab_funcphysical);
        ViewGroup containerSecond = (ViewGroup) view.findViewById(R.id.tbar_shape_funcphysical);
        tabViews.add(physicalFirst);
        tabViews.add(containerSecond);

        // bind the tabs
        TextView title = (TextView) view.findViewById(R.id.switchtitle);
        // Wired after tabViews is filled, because the handlers walk that list when clicked.
        bindTabClicks(title);

        // The last argument is the tab's position in tabViews, 0 to 2, and it is saved as the
        // shape tab index when an icon in that container is picked. It must stay in line with the
        // pair order above.
        bindBrushIconsLogged(containerFirst, shapePopup, button,0);
        bindBrushIconsLogged(containerThird, shapePopup, button,1);
        bindBrushIconsLogged(containerSecond, shapePopup, button,2);

        SeekBar width = (SeekBar) view.findViewById(R.id.tbar_shape_width);
        // Same listener as the brush popup, so both bars write the same pen width.
        width.setOnSeekBarChangeListener(penWidthListener);
        SwitchButton fill = (SwitchButton) view.findViewById(R.id.tbar_shape_fill);
        // Writes the fill flag straight to the engine; the cached branch reads it back later.
        fill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Wkb.setShapeFill(isChecked);
            }
        });

        // Re-enters the method so the cached branch shows the popup and syncs tabs, width and
        // fill.
        showShapePopup(button, gravity, dismissListener);

    }

    public void showBrushPopup(final ImageIcon button) {
        showBrushPopup(button, Gravity.NO_GRAVITY, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });
    }

    /**
     * There is no TOP case here, so any gravity other than BOTTOM gives the side placement, 12dp
     * up.
     */
    public void showBrushPopup(final ImageIcon button, int gravity, PopupWindow.OnDismissListener dismissListener) {
        if (brushPopup != null) {
            notifyListenerOpened();
            int[] location = new int[2];
            button.getLocationInWindow(location);
            int x, y;
            switch (gravity) {
                case Gravity.BOTTOM:
                    int width = brushPopup.getContentView().getMeasuredWidth();
                    x = location[0] + button.getWidth() / 2 - width / 2 + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] + button.getHeight() + (int) ScreenUtils2.dipToPx(1.0f);
                    break;
                default:
                    x = location[0] + button.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] - ScreenUtils2.dpToPx(12.0f);
                    break;
            }
            brushPopup.showAtLocation(button, Gravity.NO_GRAVITY, x, y);
            View contentView = brushPopup.getContentView();
            ViewGroup brushs = (ViewGroup) contentView.findViewById(R.id.tbar_paint_brushs);

            // Marks the icon whose value equals the engine's current action type and clears the
            // rest, so the mark follows changes made outside this popup.
            int btnCount = brushs.getChildCount();
            for (int i = 0; i < btnCount; i++) {
                ImageIcon ii = (ImageIcon) brushs.getChildAt(i);
                if (ii.getValue() == Wkb.getCurActionType()) {
                    ii.setChecked(true);
                } else {
                    ii.setChecked(false);
                }
            }

            // Width 1 shows as progress 0, and so on.
            SeekBar width = (SeekBar) contentView.findViewById(R.id.tbar_paint_width);
            width.setProgress((int) Wkb.getPenWidth() - 1);

            LoopView timeout = (LoopView) contentView.findViewById(R.id.tbar_paint_timeout);
            timeout.setTextSize(14.0f);
            timeout.setCenterTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
            // The wheel lists the keys of PaymentCodes.DELAY_MILLIS. It is configured again on
            // every show because the cached branch is the only path that reaches it.
            List<String> items = new ArrayList<>(PaymentCodes.DELAY_MILLIS.keySet());
            timeout.setItems(items);
            timeout.setNotLoop();
            timeout.setItemsVisibleCount(3);
            // The stored timeout is turned into its label through DELAY_LABELS, then located in
            // the list. If the label is absent, indexOf gives -1 and that is what is passed on.
            String tempActionTiomeout = Wkb.getTempActionTiomeout();
            String delayText = PaymentCodes.DELAY_LABELS.get(tempActionTiomeout);
            int delayNumber = items.indexOf(delayText);
            timeout.setCurrentPosition(delayNumber);

            // The stylus toggle is set up only when the device supports a stylus. A fresh click
            // listener is attached on every show.
            if (AppContext.isSupportStylus()) {
                ImageIcon stylusMode = (ImageIcon) contentView.findViewById(R.id.tbar_paint_stylusmode);
                setupStylusButton(stylusMode);
            }

            return;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme1_popup_brush, null);
        brushPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        brushPopup.getContentView().measure(0, 0);
        brushPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        brushPopup.setBackgroundDrawable(dw);
        brushPopup.setAnimationStyle(R.style.popwindow_anim_style);
        brushPopup.setOnDismissListener(dismissListener);

        // binding view
        ViewGroup brushs = (ViewGroup) view.findViewById(R.id.tbar_paint_brushs);
        // Picking a brush copies its value and drawable onto the toolbar button that opened the
        // popup.
        bindBrushIcons(brushs, brushPopup, button);

        SeekBar penWidth = (SeekBar) view.findViewById(R.id.tbar_paint_width);
        penWidth.setOnSeekBarChangeListener(penWidthListener);

        LoopView timeout = (LoopView) view.findViewById(R.id.tbar_paint_timeout);
        // The selected label is converted back through PaymentCodes.delaySeconds before it is
        // stored, which is the reverse of the lookup in the cached branch.
        timeout.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(LoopView.IndexString item) {
                Wkb.setTempActionTiomeout(PaymentCodes.delaySeconds(item.string));
            }
        });

        showBrushPopup(button, gravity, dismissListener);
    }

    public void showSelectionPopup(final ImageIcon button) {
        showSelectionPopup(button, Gravity.NO_GRAVITY, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });
    }

    /**
     * Same lazy build-then-show pattern. BOTTOM centres the popup below the anchor; every other
     * gravity places it to the side, 9dp up.
     */
    public void showSelectionPopup(final ImageIcon button, int gravity, PopupWindow.OnDismissListener dismissListener) {
        if (selectionPopup != null) {
            notifyListenerOpened();
            int[] location = new int[2];
            button.getLocationInWindow(location);
            int x, y;
            switch (gravity) {
                case Gravity.BOTTOM:
                    int width = selectionPopup.getContentView().getMeasuredWidth();
                    x = location[0] + button.getWidth() / 2 - width / 2 + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] + button.getHeight() + (int) ScreenUtils2.dipToPx(1.0f);
                    break;
                default:
                    x = location[0] + button.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
                    y = location[1] - ScreenUtils2.dpToPx(9.0f);
                    break;
            }
            selectionPopup.showAtLocation(button, Gravity.NO_GRAVITY, x, y);

            // Refreshes the checked mark against the engine's current action type.
            ViewGroup brushs = (ViewGroup) selectionPopup.getContentView().findViewById(R.id.tbar_selection_btns);

            int btnCount = brushs.getChildCount();
            for (int i = 0; i < btnCount; i++) {
                ImageIcon ii = (ImageIcon) brushs.getChildAt(i);
                if (ii.getValue() == Wkb.getCurActionType()) {
                    ii.setChecked(true);
                } else {
                    ii.setChecked(false);
                }
            }

            return;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme1_popup_selection, null);
        selectionPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        selectionPopup.getContentView().measure(0, 0);
        selectionPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        selectionPopup.setBackgroundDrawable(dw);
        selectionPopup.setAnimationStyle(R.style.popwindow_anim_style);
        selectionPopup.setOnDismissListener(dismissListener);

        // binding view
        ViewGroup brushs = (ViewGroup) view.findViewById(R.id.tbar_selection_btns);
        // Unlike bindBrushIcons, these handlers do not skip a value of 0.
        bindSelectionIcons(brushs, button);

        showSelectionPopup(button, gravity, dismissListener);
    }

    public void showCursorPopup(final ImageIcon button, final View.OnClickListener addListener, boolean needRewind) {
        showCursorPopup(button, addListener, needRewind, Gravity.NO_GRAVITY, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });
    }

    /**
     * needRewind is read on every call. addListener, like the dismiss listener, is only captured
     * on the building call.
     */
    public void showCursorPopup(final ImageIcon button, final View.OnClickListener addListener, boolean needRewind, int gravity, PopupWindow.OnDismissListener dismissListener) {
        if (cursorPopup != null) {
            notifyListenerOpened();
            int[] location = new int[2];
            button.getLocationInWindow(location);
            int x, y;
            // When needRewind is false, gravity is ignored and the popup sits above the anchor,
            // lined up with its left edge plus 1dp and lifted 6dp more.
            if (!needRewind) {
                int height = cursorPopup.getContentView().getMeasuredHeight();
                x = location[0] + (int) ScreenUtils2.dipToPx(1.0f);
                y = location[1] - height - ScreenUtils2.dpToPx(6.0f);
            } else {
                switch (gravity) {
                    case Gravity.BOTTOM:
                        int width = cursorPopup.getContentView().getMeasuredWidth();
                        x = location[0] + button.getWidth() / 2 - width / 2 + (int) ScreenUtils2.dipToPx(1.0f);
                        y = location[1] + button.getHeight() + (int) ScreenUtils2.dipToPx(1.0f);
                        break;
                    default:
                        x = location[0] + button.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
                        y = location[1] - ScreenUtils2.dpToPx(9.0f);
                        break;
                }
            }
            cursorPopup.showAtLocation(button, Gravity.NO_GRAVITY, x, y);

            // 绑定上移的
            View contentView = cursorPopup.getContentView();

            // Syncs the switch with the engine's move-up flag each time the popup is shown.
            SwitchButton moveup = (SwitchButton) contentView.findViewById(R.id.tbar_cursor_moveup);
            moveup.setChecked(Wkb.getCursorMoveup());

            return;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme1_popup_cursor, null);
        cursorPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        cursorPopup.getContentView().measure(0, 0);
        cursorPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        cursorPopup.setBackgroundDrawable(dw);
        cursorPopup.setAnimationStyle(R.style.popwindow_anim_style);
        cursorPopup.setOnDismissListener(dismissListener);

        // binding view
        ViewGroup cursorLayout = (ViewGroup) view.findViewById(R.id.tbar_cursors_layout);
        // Every child must be an ImageIcon; its value is the cursor type it sets.
        int cursorCount = cursorLayout.getChildCount();
        for (int i = 0; i < cursorCount; i++) {
            final ImageIcon ii = (ImageIcon) cursorLayout.getChildAt(i);

            ii.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int value = ii.getValue();
                    // The icon with value 7 hands the click to addListener when one was given.
                    // Without one, 7 is set as a cursor type like any other value. The popup
                    // closes in both cases.
                    if (7 == value && addListener != null) {
                        addListener.onClick(v);
                    } else {
                        Wkb.setCursorType(value);
                    }
                    cursorPopup.dismiss();
                }
            });
        }

        // up
        SwitchButton moveup = (SwitchButton) view.findViewById(R.id.tbar_cursor_moveup);
        moveup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Wkb.setCursorMoveup(isChecked);
            }
        });

        // Measured again after wiring so that the size read by the placement branches is current.
        cursorPopup.getContentView().measure(0, 0);
        showCursorPopup(button, addListener, needRewind, gravity, dismissListener);
    }

    /**
     * Built from scratch on every call, so the handlers always use this call's button and
     * useSlotColor. Closing is still reported through the popup's dismiss listener.
     */
    public void showColorPopup(final View button, boolean useSlotColor) {
        LayoutInflater mLayoutInflater = (LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme5_popup_colors, null);
        colorPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        colorPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        colorPopup.setBackgroundDrawable(dw);
        colorPopup.setAnimationStyle(R.style.popwindow_anim_style);
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });

        // bind the view
        notifyListenerOpened();
        ViewGroup container = (ViewGroup) view.findViewById(R.id.tbar_ft_colors);
        bindColorIcons(container, button, useSlotColor);

        // select
        ViewGroup colors = (ViewGroup) colorPopup.getContentView().findViewById(R.id.tbar_ft_colors);

        int btnCount = colors.getChildCount();
        for (int i = 0; i < btnCount; i++) {
            ColorIcon ci = (ColorIcon) colors.getChildAt(i);
            if (ci.getValue() == Wkb.getPenColor()) {
                ci.setChecked(true);
            } else {
                ci.setChecked(false);
            }
        }

        // Measured so the popup's height can lift it above the anchor in the non-slot case.
        colorPopup.getContentView().measure(0, 0);
        int x, y;
        int[] location = new int[2];
        button.getLocationInWindow(location);

        // Without slot colours the popup sits above the button, 6dp clear of its top. With slot
        // colours it sits 8dp below the button. In both cases the left edge is 46dp left of the
        // button's centre.
        if (!useSlotColor) {
            x = location[0] + button.getWidth() / 2 - ScreenUtils2.dpToPx(46.0f);
            y = location[1] - colorPopup.getContentView().getMeasuredHeight() - ScreenUtils2.dpToPx(6.0f);
        } else {
            x = location[0] + button.getWidth() / 2 - ScreenUtils2.dpToPx(46.0f);
            y = location[1] + button.getHeight() + ScreenUtils2.dpToPx(8.0f);
        }

        colorPopup.showAtLocation(button, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Cached branch: side placement, with the popup's top 200dp above the anchor's bottom edge.
     */
    public void showToolsPopup(final Activity context, final ImageIcon buttonTools) {
        if (toolsPopup != null) {
            notifyListenerOpened();
            int[] location = new int[2];
            buttonTools.getLocationInWindow(location);
            int x = location[0] + buttonTools.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
            // For example, with 1dp equal to 2px and an anchor 80px tall at window y 600, y = 600
            // - 400 + 80 = 280.
            int y = location[1] - (int) ScreenUtils2.dipToPx(200.0f) + buttonTools.getHeight();
            toolsPopup.showAtLocation(buttonTools, Gravity.NO_GRAVITY, x, y);
            return;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme5_popup_tools, null);
        toolsPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        toolsPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        toolsPopup.setBackgroundDrawable(dw);
        toolsPopup.setAnimationStyle(R.style.popwindow_anim_style);
        toolsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });

        // periodic
        ItemViewVertical btnPeriodic = (ItemViewVertical) view.findViewById(R.id.more_periodic);
        // Each widget button imports the named widget, switches the action type to 400002 and
        // closes the popup. The anthology and phonetic entries in the more popup do the same.
        btnPeriodic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-periodic");
                Wkb.setCurActionType(400002);
                toolsPopup.dismiss();
            }
        });
        // planet
        ItemViewVertical btnPlanet = (ItemViewVertical) view.findViewById(R.id.more_planet);
        btnPlanet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-planet");
                Wkb.setCurActionType(400002);
                toolsPopup.dismiss();
            }
        });
        // pinyin
        ItemViewVertical btnPinyin = (ItemViewVertical) view.findViewById(R.id.more_pinyin);
        btnPinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-pinyin");
                Wkb.setCurActionType(400002);
                toolsPopup.dismiss();
            }
        });
        // dict
        ItemViewVertical btnDict = (ItemViewVertical) view.findViewById(R.id.more_dict);
        // Starts DictActivity from the activity captured when the popup was built.
        btnDict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dict = new Intent(context, DictActivity.class);
                context.startActivity(dict);
                toolsPopup.dismiss();
            }
        });

        showToolsPopup(context, buttonTools);
    }

    /**
     * Only noPPT is read on every call. cropParams and limitImports are captured by handlers made
     * on the building call and keep those values until resetPopups.
     */
    public void showMorePopup(final Activity context, final ImageIcon button, final CropParams2 cropParams, final boolean limitImports, boolean noPPT) {
        if (morePopup != null) {
            notifyListenerOpened();

            ItemViewVertical pptLayout = (ItemViewVertical) morePopup.getContentView().findViewById(R.id.more_import_ppt);
            ItemViewVertical audioLayout = (ItemViewVertical) morePopup.getContentView().findViewById(R.id.more_import_audio);
            ItemViewVertical questionLayout = (ItemViewVertical) morePopup.getContentView().findViewById(R.id.more_question);
            ItemViewVertical lessonPlanLayout = (ItemViewVertical) morePopup.getContentView().findViewById(R.id.more_lessonplan);

            // Audio starts hidden. With the lesson-plan flag on, only the lesson-plan entry and,
            // unless noPPT is set, the PPT entry show. Otherwise a narrow screen shows audio but
            // not questions, and a wide one shows audio, questions and PPT.
            audioLayout.setVisibility(View.GONE);
            if (DeviceUtils.isLessonPlanVersion()) {
                lessonPlanLayout.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.GONE);
                if (noPPT) {
                    pptLayout.setVisibility(View.GONE);
                } else {
                    pptLayout.setVisibility(View.VISIBLE);
                }
            } else {
                boolean isNarrow = DeviceUtils.isNarrowScreen();
                lessonPlanLayout.setVisibility(View.GONE);
                if (isNarrow) {
                    questionLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                } else {
                    audioLayout.setVisibility(View.VISIBLE);
                    questionLayout.setVisibility(View.VISIBLE);
                    pptLayout.setVisibility(View.VISIBLE);
                }
            }


            // Same side placement as the tools popup: top edge 200dp above the anchor's bottom.
            int[] location = new int[2];
            button.getLocationInWindow(location);
            int x, y;
            x = location[0] + button.getWidth() + (int) ScreenUtils2.dipToPx(1.0f);
            y = location[1] - (int) ScreenUtils2.dipToPx(200.0f) + button.getHeight();
            morePopup.showAtLocation(button, Gravity.NO_GRAVITY, x, y);
            return;
        }

        // None of the visibility rules are applied while building; the recursive call at the end
        // applies them before the first show.
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme5_popup_more, null);
        morePopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        morePopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        morePopup.setBackgroundDrawable(dw);
        morePopup.setAnimationStyle(R.style.popwindow_anim_style);
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyListenerClosed();
            }
        });

        // 给控件添加监听
        ItemViewVertical importText = (ItemViewVertical) view.findViewById(R.id.more_import_text);
        // Switches to action type 300003 without opening anything else.
        importText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wkb.setCurActionType(300003);
                morePopup.dismiss();
            }
        });

        // photosFromLiberary
        ItemViewVertical photosFromLiberary = (ItemViewVertical) view.findViewById(R.id.more_photos_from_liberary);
        // Opens the image picker, whose result comes back to the activity under request code 126.
        photosFromLiberary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhotoFromAlbum(context);
                morePopup.dismiss();
            }
        });
        // photosFromInternet
        ItemViewVertical photosFromInternet = (ItemViewVertical) view.findViewById(R.id.more_photos_from_internet);
        photosFromInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset the crop settings before WebCut is launched. The input URI's path is
                // handed over as EXTRA_OUTPUT, and the result returns under request code 130.
                cropParams.initUris();
                cropParams.useCropIntent = true;
                cropParams.compress = false;
                cropParams.asPng = false;

                Intent intent = new Intent(context, WebCut.class);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropParams.inputUri.getPath());
                context.startActivityForResult(intent, 130);

                morePopup.dismiss();
            }

        });

        // tools
        ItemViewVertical btnTools = (ItemViewVertical) view.findViewById(R.id.more_tools);
        // Dismisses first, then opens the tools popup at the same anchor.
        btnTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
                showToolsPopup(context, button);
            }
        });

        ItemViewVertical btnCamera = (ItemViewVertical) view.findViewById(R.id.more_photos_showcamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes at once. The camera only starts later, if the permission
                // callback fires.
                PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        try {
                            // A camera-ext value of 1 selects the stream renderer, which also
                            // receives the screen rotation. Any other value uses the GL surface
                            // renderer. Errors are shown as a short toast of the exception
                            // message.
                            if (AppContext.getCameraExt() == 1) {
                                Wkb.showCamera("STREAMRENDER", false,
                                        AppContext.getBeautyOpen(),
                                        AppContext.getCameraRate(), NetworkUtils.getScreenRotation(context));
                            } else {
                                Wkb.showCamera("GLSURFACEVIEWRENDER", false,
                                        AppContext.getBeautyOpen(),
                                        AppContext.getCameraRate());
                            }

                        } catch (Exception e) {
                            BaseApplication.showToastShort(e.getMessage());
                        }
                    }

                }, PermissionHelper.PERMISSIONS_CAMERA);
                morePopup.dismiss();
            }
        });
        // background
        ItemViewVertical btnBackground = (ItemViewVertical) view.findViewById(R.id.more_background);
        // Dismisses first, then opens the background popup anchored to the more button.
        btnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
                showBackgroundPopup(context, button);
            }
        });

        // import ppt
        ItemViewVertical btnImportPPT = (ItemViewVertical) view.findViewById(R.id.more_import_ppt);
        btnImportPPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With limitImports set, the tap does nothing and the popup stays open.
                if (limitImports) {
                    return;
                }
                Intent ppt = new Intent(context, PPTList.class);
                context.startActivityForResult(ppt, 1010);
                morePopup.dismiss();

            }
        });

        // import LessonPlan
        ItemViewVertical btnLessonplan = (ItemViewVertical) morePopup.getContentView().findViewById(R.id.more_lessonplan);
        // Looked up through morePopup's content view, which is this same inflated view, since the
        // field was assigned above.
        btnLessonplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (limitImports) {
                    return;
                }

                Intent ppt = new Intent(context, LessonPlanList.class);
                context.startActivityForResult(ppt, 1031);
                morePopup.dismiss();

            }
        });
        // import audio
        ItemViewVertical btnImportAudio = (ItemViewVertical) view.findViewById(R.id.more_import_audio);
        btnImportAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent audio = new Intent(context, AudioList.class);
                context.startActivityForResult(audio, 1011);
                morePopup.dismiss();
            }
        });
        // import vedio
        ItemViewVertical btnImportVideo = (ItemViewVertical) view.findViewById(R.id.more_import_video);
        // Marks the video entry as a VIP item; the access check itself happens in importVideo.
        btnImportVideo.isVip(true);
        btnImportVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users go on to the VIP check. Everyone else is sent to AccountInput
                // and the popup closes.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    importVideo(context);
                } else {
                    Intent goToLogin = new Intent(BaseApplication.context(), AccountInput.class);
                    context.startActivity(goToLogin);
                    morePopup.dismiss();
                }
            }
        });

        // question library
        ItemViewVertical btnLibrary = (ItemViewVertical) view.findViewById(R.id.more_question);
        // Made visible while building, but the visibility rules in the cached branch hide or show
        // it again on every display.
        btnLibrary.setVisibility(View.VISIBLE);
        btnLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goTo;
                // Opens QuestLibrary when signed in, otherwise the sign-in screen. The popup
                // closes either way.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    goTo = new Intent(context, QuestLibrary.class);
                } else {
                    goTo = new Intent(BaseApplication.context(), AccountInput.class);
                }
                context.startActivity(goTo);
                morePopup.dismiss();
            }
        });


        // add anthology
        ItemViewVertical btnAnthology = (ItemViewVertical) view.findViewById(R.id.more_anthology);
        btnAnthology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.importWidget("widget-anthology");
                Wkb.setCurActionType(400002);
                morePopup.dismiss();
            }
        });
        // 拼音
        ItemViewVertical btnPhonetic = (ItemViewVertical) view.findViewById(R.id.more_phonetic);
        btnPhonetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Wkb.importWidget("widget-phonetic");
                Wkb.setCurActionType(400002);
                morePopup.dismiss();
            }
        });

        // Re-enters the method so the cached branch applies visibility, positions the popup and
        // shows it.
        showMorePopup(context, button, cropParams, limitImports, noPPT);
    }

    /**
     * 打开文件媒体的图片以选择文件
     */
    public void pickFileMedia(Activity activity) {
        // Video-only picker that takes exactly one item, without compression. The result comes
        // back under request code 1014.
        PictureSelectionModel pictureSelector = PictureSelector.create(activity).
                openGallery(PictureMimeType.ofVideo());
        pictureSelector.theme(R.style.picture_white_style);
        pictureSelector.maxSelectNum(1);// 最大选择个数
        pictureSelector.minSelectNum(1);// 最少选择个数

        pictureSelector.selectionMode(1);// 多选还是单选

        pictureSelector.previewImage(false);// 是否可预览图片
        pictureSelector.previewVideo(false);// 是否裁剪
        pictureSelector.enablePreviewAudio(false);// 是否压缩
        pictureSelector.isCamera(false);// 是否显示拍照按钮
        pictureSelector.enableCrop(false);
        pictureSelector.compress(false);// 是否可以直接录制视频和拍照
        pictureSelector.glideOverride(160, 160);
        pictureSelector.previewEggs(false);
        pictureSelector.forResult(1014);
    }

    /**
     * 从相册选取图片
     */
    public void pickPhotoFromAlbum(Activity activity) {

        // Image picker that takes exactly one item, with compression on. The result returns under
        // request code 126.
        PictureSelectionModel pictureSelector = PictureSelector.create(activity).
                openGallery(PictureMimeType.ofImage());

        pictureSelector.theme(R.style.picture_white_style);
        pictureSelector.maxSelectNum(1);// 最大选择个数
        pictureSelector.minSelectNum(1);// 最少选择个数
        pictureSelector.selectionMode(1);// 多选还是单选

        pictureSelector.previewImage(false);// 是否可预览图片
        pictureSelector.previewVideo(false);// 是否裁剪
        pictureSelector.enablePreviewAudio(false);// 是否压缩
        pictureSelector.isCamera(false);// 是否显示拍照按钮
        pictureSelector.enableCrop(false);
        pictureSelector.compress(true);// 是否可以直接录制视频和拍照
        pictureSelector.minimumCompressSize(2048);// 最大单位kb
        pictureSelector.glideOverride(160, 160);
        pictureSelector.previewEggs(false);
        pictureSelector.forResult(126);
    }

    private void importBackground(Activity context) {
        // Same settings as pickPhotoFromAlbum, but the result returns under request code 131, so
        // the activity can tell a background import from a photo import.
        PictureSelectionModel pictureSelector = PictureSelector.create(context).openGallery(PictureMimeType.ofImage());
        pictureSelector.theme(R.style.picture_white_style);// 选择的样式
        pictureSelector.maxSelectNum(1);// 最大选择个数
        pictureSelector.minSelectNum(1);// 最少选择个数
        pictureSelector.selectionMode(1);// 多选还是单选
        pictureSelector.previewImage(false);// 是否可预览图片
        pictureSelector.previewVideo(false);// 是否裁剪
        pictureSelector.enablePreviewAudio(false);// 是否压缩
        pictureSelector.isCamera(false);// 是否显示拍照按钮
        pictureSelector.enableCrop(false);
        pictureSelector.compress(true);// 是否可以直接录制视频和拍照
        pictureSelector.minimumCompressSize(2048);// 最大单位kb
        pictureSelector.glideOverride(160, 160);
        pictureSelector.previewEggs(false);
        pictureSelector.forResult(131);
    }


    /**
     * 打开缩略图
     */
    public void openThumbnail(Activity context, String supb64code, int pageIndex, long updateTime, int w, int h) {
        // Opens Thumb for a result with request code 1018. The receiving side has to read the
        // extras under these exact key names, "udapteTime" included.
        Intent intent = new Intent(context, Thumb.class);
        intent.putExtra("path", supb64code);
        intent.putExtra("page", pageIndex);
        intent.putExtra("udapteTime", updateTime);
        intent.putExtra("left", w);
        intent.putExtra("top", h);
        context.startActivityForResult(intent, 1018);
    }

    // project save list
    public void showProjectMenu(final AppCompatActivity activity, ImageIcon btnSave) {
        // Cached branch: centres the menu under the button, 1dp below its bottom edge. Unlike the
        // other popups, it sends no open event.
        if (projectPopup != null) {
            int[] location = new int[2];
            btnSave.getLocationInWindow(location);
            int x = location[0] + btnSave.getWidth() / 2 - projectPopup.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + btnSave.getHeight() + ScreenUtils2.dpToPx(1.0f);
            projectPopup.showAtLocation(btnSave, Gravity.NO_GRAVITY, x, y);
            return;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.theme5_popup_project_menu, null);
        projectPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        projectPopup.getContentView().measure(0, 0);
        projectPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        projectPopup.setBackgroundDrawable(dw);
        projectPopup.setAnimationStyle(R.style.popwindow_anim_style);
        // Left empty, so closing this menu sends no close event.
        projectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        ItemView itemSave = (ItemView) view.findViewById(R.id.project_save);
        itemSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectPopup.dismiss();
                // With a GUID for the open project it saves in place; with an empty one it goes to
                // save-as.
                String openProjectGUID = Wkb.getGUID();
                if (!StringUtils.isEmpty(openProjectGUID)) {
                    ProjectUtils.save(activity, openProjectGUID);
                } else {
                    ProjectUtils.saveAs(activity);
                }
            }
        });

        // saveAs
        ItemView itemSaveAs = (ItemView) view.findViewById(R.id.project_save_as);
        itemSaveAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectPopup.dismiss();
                ProjectUtils.saveAs(activity);
            }
        });

        // save as pdf
        ItemView itemSaveAsPdf = (ItemView) view.findViewById(R.id.project_save_as_pdf);
        itemSaveAsPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not signed in leads to AccountInput. Signed in with VIP level 0 shows the VIP
                // dialog and returns early, so the menu stays open. Any other level exports to
                // PDF.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    int vipLevel = LoginManager.getVipLevel();
                    if (vipLevel == 0) {
                        VipDialogs.showVipDialog(activity);
                        return;
                    } else {
                        PdfExporter.exportProject(activity);
                    }
                } else {
                    Intent goToLogin = new Intent(BaseApplication.context(), AccountInput.class);
                    activity.startActivity(goToLogin);
                }
                // Reached after the export or after the sign-in redirect, but not after the VIP
                // dialog.
                projectPopup.dismiss();
            }
        });

        // Import
        ItemView itemImport = (ItemView) view.findViewById(R.id.project_import);
        // The chosen project comes back to the activity under request code 7001.
        itemImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectPopup.dismiss();
                Intent iImportProject = new Intent(activity, Project.class);
                activity.startActivityForResult(iImportProject, 7001);
            }
        });

        //  new
        ItemView itemNew = (ItemView) view.findViewById(R.id.project_new);
        itemNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectPopup.dismiss();
                Resources resources = BaseApplication.resources();
                // Asks for confirmation first; only the confirm button closes the dialog and
                // resets the project through ProjectManager.
                new CustomAlertDialog(activity).
                        setTitle(resources.getString(R.string.main_reset_title)).
                        setDesc(activity.getString(R.string.new_project_and_rest_current)).
                        addCancel().
                        addBtn(resources.getString(R.string.main_reset_ok), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                ProjectManager.getInstance().reset();
                            }
                        }).show();
            }
        });

        showProjectMenu(activity, btnSave);
    }

    public void openCameraPreview(final Activity activity) {
        // The preview opens for a result with request code 125, and only once the camera
        // permission callback fires.
        PermissionHelper.requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                Intent cameraIntent = new Intent(activity, CameraPreviewActivity.class);
                activity.startActivityForResult(cameraIntent, 125);
            }
        }, PermissionHelper.PERMISSIONS_CAMERA);
    }

    /**
     * Opening is reported when the dialog appears, and closing when it closes either way. After
     * the whole page is cleared, the action type becomes 100002.
     */
    private void confirmClearPage(final Context context) {
        notifyListenerOpened();
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context().getString(R.string.page_clear_all));
        dialog.addCancel();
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
                notifyListenerClosed();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog flow and open/close reporting as confirmClearPage, but only the current page's
     * lines are cleared before the action type becomes 100002.
     */
    private void confirmClearLines(final Context context) {
        notifyListenerOpened();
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
                notifyListenerClosed();
            }
        });
        dialog.show();
    }

    private void importVideo(Activity context) {
        // VIP level 0 gets the VIP dialog and the more popup stays open. Any other level opens the
        // video picker and closes the popup.
        int vipLevel = LoginManager.getVipLevel();
        if (vipLevel == 0) {
            VipDialogs.showVipDialog(context);
        } else {
            pickFileMedia(context);
            morePopup.dismiss();
        }
    }

    /**
     * Each child must be a ColorIcon. Every swatch gets a fixed 20dp square with 10px margins
     * before its click handler is set.
     */
    private void bindColorIcons(final ViewGroup colors, final View button, final boolean useSlotsColor) {
        int colorCount = colors.getChildCount();
        for (int i = 0; i < colorCount; i++) {
            final ColorIcon colorIcon = (ColorIcon) colors.getChildAt(i);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.setMargins(10, 10, 10, 10);
            lp.width = ScreenUtils2.dpToPx(20.0f);
            lp.height = ScreenUtils2.dpToPx(20.0f);

            colorIcon.setLayoutParams(lp);

            colorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current pen colour is always set. One slot is then updated as well: the
                    // tapped slot button, or the engine's current colour index.
                    Wkb.setPenColor(colorIcon.getValue());
                    colorIcon.setChecked(true);
                    if (useSlotsColor) {
                        // In slot mode the anchor must be a ColorIcon whose tag is a numeric
                        // String; the tag picks the slot, and the button is repainted with the new
                        // colour.
                        Wkb.setPenColor(Integer.parseInt((String) button.getTag()), colorIcon.getValue());
                        ((ColorIcon) button).setColor(colorIcon.getValue());
                    } else {
                        Wkb.setPenColor(Wkb.getPenColorIndex(), colorIcon.getValue());
                    }
                    colorPopup.dismiss();
                }
            });
        }
    }

    /**
     * Used by the brush popup. The toolbar button takes on the picked icon's value and drawable,
     * so it shows the last tool chosen.
     */
    private void bindBrushIcons(ViewGroup brushsLayout, final PopupWindow popupWindow, final ImageIcon iconIcon) {
        int brushsCount = brushsLayout.getChildCount();
        for (int i = 0; i < brushsCount; i++) {
            ImageIcon imageIcon = (ImageIcon) brushsLayout.getChildAt(i);
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon view = (ImageIcon) v;
                    int value = view.getValue();
                    // An icon with value 0 is inert: the tap neither changes the tool nor closes
                    // the popup.
                    if (value == 0) {
                        return;
                    }
                    Wkb.setCurActionType(value);
                    iconIcon.setValue(value);
                    Drawable backgroundId = view.getBackgroundId();
                    iconIcon.setBackgroundId(backgroundId);
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Same as bindBrushIcons, but it also saves which shape tab the icon came from, so the next
     * show reopens that tab.
     */
    private void bindBrushIconsLogged(ViewGroup brushsLayout, final PopupWindow popupWindow, final ImageIcon iconIcon, final int index) {
        int brushsCount = brushsLayout.getChildCount();
        for (int i = 0; i < brushsCount; i++) {
            ImageIcon imageIcon = (ImageIcon) brushsLayout.getChildAt(i);

            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon view = (ImageIcon) v;
                    int value = view.getValue();
                    if (value == 0) {
                        return;
                    }
                    // Stored before the action type changes, and read by showShapePopup's cached
                    // branch through updateTabs.
                    AppContext.setShapeTabIndex(index);
                    Wkb.setCurActionType(value);
                    iconIcon.setValue(value);
                    Drawable backgroundId = view.getBackgroundId();
                    iconIcon.setBackgroundId(backgroundId);
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Every tap sets the action type, updates the toolbar button's value and drawable, and closes
     * selectionPopup.
     */
    private void bindSelectionIcons(ViewGroup brushsLayout, final ImageIcon iconIcon) {
        int brushsCount = brushsLayout.getChildCount();
        for (int i = 0; i < brushsCount; i++) {
            ImageIcon imageIcon = (ImageIcon) brushsLayout.getChildAt(i);

            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon view = (ImageIcon) v;
                    int value = view.getValue();
                    Wkb.setCurActionType(value);
                    iconIcon.setValue(value);
                    Drawable backgroundId = view.getBackgroundId();
                    iconIcon.setBackgroundId(backgroundId);
                    selectionPopup.dismiss();
                }
            });
        }
    }

    /**
     * Puts a handler only on the even positions, the tab labels. Each handler keeps its own index
     * so it knows which pair to bring forward.
     */
    private void bindTabClicks(final TextView title) {
        for (int i = 0; i < tabViews.size(); i += 2) {
            final int index = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First dims every label and hides every container, then highlights the tapped
                    // one. This keeps exactly one pair visible.
                    for (int j = 0; j < tabViews.size(); j += 2) {
                        ((TextView) tabViews.get(j)).setTextColor(Color.GRAY);
                        ((TextView) tabViews.get(j)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tabViews.get(j + 1).setVisibility(View.INVISIBLE);
                    }
                    ((TextView) tabViews.get(index)).setTextColor(Color.DKGRAY);
                    ((TextView) tabViews.get(index)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tabViews.get(index + 1).setVisibility(View.VISIBLE);

                    // Dividing by 2 turns the list position into the tab number, so position 4
                    // gives tab 2, whose title is empty.
                    switch (index / 2) {
                        case 0:
                            title.setText("填充");
                            break;
                        case 1:
                            title.setText("网格");
                            break;
                        case 2:
                            title.setText("");
                            break;
                    }
                }
            });
        }
    }

    /**
     * index is a tab number, 0 to 2, not a list position; position = j * 2 maps it back, so tab 1
     * sits at positions 2 and 3.
     */
    private void updateTabs(int index, TextView title) {
        for (int j = 0; j < tabViews.size() / 2; j++) {
            int position = j * 2;
            TextView textView = (TextView) tabViews.get(position);
            ViewGroup viewGroup = (ViewGroup) tabViews.get(position + 1);
            if (index == j) {
                textView.setTextColor(Color.DKGRAY);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewGroup.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(Color.GRAY);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewGroup.setVisibility(View.INVISIBLE);
            }

            // The checked marks are refreshed in every container, hidden ones included, so
            // switching tabs needs no further refresh.
            int count = viewGroup.getChildCount();
            for (int k = 0; k < count; k++) {
                ImageIcon iconIcon = (ImageIcon) viewGroup.getChildAt(k);
                if (iconIcon.getValue() == Wkb.getCurActionType()) {
                    iconIcon.setChecked(true);
                } else {
                    iconIcon.setChecked(false);
                }
            }

            // The title comes from index alone, so it ends up the same whichever pair the loop is
            // on.
            switch (index) {
                case 0:
                    title.setText("填充");
                    break;
                case 1:
                    title.setText("网格");
                    break;
                case 2:
                    title.setText("");
                    break;
            }
        }

    }

    /**
     * The icon is drawn from the stored stylus mode before any click, so it starts out matching
     * the current setting.
     */
    private void setupStylusButton(final ImageIcon stylusMode) {
        Drawable stylusModeOn;
        if (AppContext.isStylusMode()) {
            stylusModeOn = BaseApplication.resources().getDrawable(R.drawable.stylus_on);
        } else {
            stylusModeOn = BaseApplication.resources().getDrawable(R.drawable.stylus_off);
        }
        stylusMode.setBackgroundId(stylusModeOn);
        // The button is visible and clickable only on stylus-capable devices; otherwise it is
        // removed from the layout.
        if (AppContext.isSupportStylus()) {
            stylusMode.setVisibility(View.VISIBLE);
            stylusMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the stored mode and keeps the engine in step: turning stylus mode on
                    // disables multi-touch while writing, and turning it off enables it again.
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
            stylusMode.setVisibility(View.GONE);
        }
    }
}
