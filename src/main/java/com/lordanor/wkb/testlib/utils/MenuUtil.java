/*
 * Builds and caches the drawing board's toolbar popups (page, project, shape, selection, eraser,
 * cursor, colour, brush, more and background menus) and routes each tapped item into the static
 * Wkb calls or into Activity launches with fixed request codes. Most show methods follow the same
 * two-pass pattern. The first call inflates the layout, stores the PopupWindow in a field, binds
 * the listeners and then calls itself again. The second pass, and every later call, only positions
 * the cached window, shows it and refreshes its controls from Wkb's current state. Showing a popup
 * asks the registered PageNavListener to show a cover, and dismissing it asks that listener to
 * hide the cover. Click handlers keep the Context, Activity, buttons and CropParams2 passed when a
 * window was first built, and reset() drops the cached windows so that the next call rebuilds them
 * with new arguments.
 */
package com.lordanor.wkb.testlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.VipDialogs;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.project.Project;
import com.lordanor.wkb.project.ProjectUtils;
import com.lordanor.wkb.resources.AudioList;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.thumbnail.Thumb;
import com.lordanor.wkb.ui.CameraPreviewActivity;
import com.lordanor.wkb.ui.WebCut;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.ui6.edit.ProjectManager;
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

import app.crop.CropHelper;
import app.crop.CropParams2;

import app.dialog.CustomAlertDialog;

import app.payment.PaymentCodes;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * Process-wide singleton, reached only through getInstance(), so every screen that uses it shares
 * the same cached windows, cover listener and page seek bar.
 */
public class MenuUtil {
    /**
     * Alternating tab and panel views of the shape popup, as [tab0, panel0, tab1, panel1, tab2,
     * panel2]. Each tab is at an even index and its panel is at the next odd index. The list is
     * filled only when the shape window is built, and it is replaced whenever that window is
     * rebuilt.
     */
    private List<View> viewGroups;
    /**
     * Receives onPrevious() when a popup or dialog needs the cover shown and onNext() when it
     * closes. While this is null, both notify methods do nothing.
     */
    private PageNavListener coverListener;
    /**
     * Cached popups. A non-null field means the window was already inflated and bound, and the
     * matching show method takes its reposition-and-show branch. The exception is
     * colorsSettingsWindow, which is replaced on every showColors call.
     */
    private PopupWindow brushSettingsWindow,
            selectionSettingsWindow, shapeSettingsWindow, pageSettingsWindow, projectMenuWindow,
            cursorSettingsWindow, eraserSettingsWindow, colorsSettingsWindow, moreMenuWindow, bgSettingsWindow;

    /**
     * Seek bar inside the page popup, kept as a field so that the move, delete and reshow paths
     * can resynchronise its range and position after Wkb changes the page set.
     */
    private SeekBar pageSeekBar;
    /**
     * Latest recording flag passed to showMoreMenu. The PPT import handler reads it through
     * MenuUtil.this, so it sees the value from the most recent call, not the value captured at
     * build time.
     */
    private boolean isRecording;

    /**
     * Private, so the only instance is the one created by the holder class.
     */
    private MenuUtil() {

    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when this nested class is first
     * loaded, which happens on the first getInstance() call, and class loading makes that creation
     * happen once even with concurrent callers.
     */
    private static class MenuUtilsHolder {
        private static final MenuUtil INSTANCE = new MenuUtil();
    }

    /**
     * Returns the single shared instance. Loading the holder class is what creates it.
     */
    public static final MenuUtil getInstance() {
        return MenuUtilsHolder.INSTANCE;
    }

    /**
     * Replaces any earlier listener. Passing null turns the cover notifications off.
     */
    public void setCoverListener(PageNavListener listener) {
        coverListener = listener;
    }

    /**
     * The first call builds the page popup and then recurses into the non-null branch to display
     * it. Each display re-reads the page count and current index from Wkb, because pages can
     * change while the popup is closed.
     */
    public void showPageSettings(final Context context, final LinearLayout pageBtn) {
        if (pageSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            pageBtn.getLocationInWindow(location);
            // Centres the popup horizontally under the button. Example: a button at x=100 that is
            // 60 px wide and a popup measured at 200 px give 100 + 30 - 100 = 30.
            int x = location[0] + pageBtn.getWidth() / 2 - pageSettingsWindow.getContentView().getMeasuredWidth() / 2;
            // Places the top of the popup just below the bottom edge of the button, with a gap of
            // 1.2 dp converted to pixels.
            int y = location[1] + pageBtn.getHeight() + ScreenUtils2.dpToPx(1.2f);
            // Gravity 0 makes x and y window coordinates measured from the top-left corner, which
            // matches what getLocationInWindow returned.
            pageSettingsWindow.showAtLocation(pageBtn, 0, x, y);

            // The maximum is one less than the page count, so the bar's progress values are
            // 0-based page indices. Example: 5 pages give a range of 0 to 4.
            pageSeekBar.setMax(Wkb.getTotalPages() - 1);
            pageSeekBar.setProgress(Wkb.getPageIndex());
            return;
        }

        // The layout is inflated with a null parent, so the popup's own WRAP_CONTENT size governs
        // it and not any parent layout params.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.theme5_popup_page, null);
        pageSettingsWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with a spec of 0 (unspecified) fills in getMeasuredWidth() before the popup is
        // shown. The centring arithmetic in the show branch depends on that value.
        pageSettingsWindow.getContentView().measure(0, 0);
        // A focusable popup with a non-null background closes on an outside touch or on back, and
        // that dismissal fires the listener that hides the cover.
        pageSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        pageSettingsWindow.setBackgroundDrawable(dw);
        pageSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        pageSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        ItemView pageMoveForward = (ItemView) view.findViewById(R.id.page_move_forward);
        pageMoveForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.moveForward();
                // After moving the current page, the range and position are re-read so that the
                // bar matches Wkb's new order.
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });
        ItemView pageMoveBackward = (ItemView) view.findViewById(R.id.page_move_backwards);
        pageMoveBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.moveBackward();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });
        // Deleting lowers the page count, so the bar's maximum shrinks and the progress moves to
        // whatever index Wkb reports as current.
        ItemView pageMoveDelele = (ItemView) view.findViewById(R.id.page_delete);
        pageMoveDelele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.deleteCurPage();
                pageSeekBar.setMax(Wkb.getTotalPages() - 1);
                pageSeekBar.setProgress(Wkb.getPageIndex());
            }
        });
        // Kept in the field so that the item handlers above and the reshow branch can update this
        // same bar.
        pageSeekBar = (SeekBar) view.findViewById(R.id.page_change);
        pageSeekBar.setMax(Wkb.getTotalPages() - 1);
        pageSeekBar.setProgress(Wkb.getPageIndex());
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made by this class report fromUser as false, so only a drag or
                // a tap on the bar changes the page here.
                if (fromUser)
                    Wkb.trun2Page(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release, the final progress is requested once more, so the page the user let go
            // on is always the one selected.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Wkb.trun2Page(seekBar.getProgress());
            }
        });

        // Second pass: the field is now non-null, so this call positions, shows and syncs the
        // popup built above.
        showPageSettings(context, pageBtn);
    }

    /**
     * Unlike the other menus, this popup never calls the cover notifications: the cached branch
     * does not show the cover, and the dismiss listener is empty.
     */
    public void showProjectMenu(final Activity context, final ImageIcon projectBtn) {
        if (projectMenuWindow != null) {
            int[] location = new int[2];
            projectBtn.getLocationInWindow(location);
            int x = location[0] + projectBtn.getWidth() / 2 - projectMenuWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + projectBtn.getHeight() + ScreenUtils2.dpToPx(1.0f);
            projectMenuWindow.showAtLocation(projectBtn, 0, x, y);
            return;
        }

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.theme5_popup_project_menu, null);
        projectMenuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        projectMenuWindow.getContentView().measure(0, 0);
        projectMenuWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        projectMenuWindow.setBackgroundDrawable(dw);
        projectMenuWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Left empty, so dismissing the project menu leaves the cover alone.
        projectMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        ItemView projectSave = (ItemView) view.findViewById(R.id.project_save);
        projectSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();
                // An empty GUID is treated as a board that has never been saved, so Save falls
                // back to Save As and asks for a new target.
                String guid = Wkb.getGUID();
                if (!StringUtils.isEmpty(guid))
                    ProjectUtils.save(context, guid);
                else
                    ProjectUtils.saveAs(context);
            }
        });

        ItemView projectSaveAs = (ItemView) view.findViewById(R.id.project_save_as);
        projectSaveAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectMenuWindow.dismiss();
                ProjectUtils.saveAs(context);
            }
        });

        // Starts the Project activity with request code 7001, and the caller's onActivityResult
        // receives its result under that code.
        ItemView projectImport = (ItemView) view.findViewById(R.id.project_import);
        projectImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectMenuWindow.dismiss();
                Intent intent = new Intent(context, Project.class);
                // Uses the Activity captured when the menu was first built, so this result returns
                // to that Activity until reset() lets the window be rebuilt.
                context.startActivityForResult(intent, 7001);
            }
        });

        ItemView projectNew = (ItemView) view.findViewById(R.id.project_new);
        projectNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMenuWindow.dismiss();
                // Only the dialog's confirm button calls reset(). Cancelling leaves the board
                // untouched.
                new CustomAlertDialog(context).setTitle(BaseApplication.resources().getString(R.string.main_reset_title))
                        .setDesc(context.getString(R.string.new_project_and_rest_current)).addCancel()
                        .addBtn(BaseApplication.resources().getString(R.string.main_reset_ok), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                ProjectManager.getInstance().reset();
                            }
                        }).show();
            }
        });

        // Second pass, which only positions and shows the popup. No state refresh is needed,
        // because the menu has no state-bound controls.
        showProjectMenu(context, projectBtn);
    }

    /**
     * Each display restores the active tab from AppContext, marks the icon that matches the
     * current action type and reloads the width and fill settings. Later changes to any of these
     * go straight to Wkb or AppContext through the bound listeners.
     */
    public void showShapeSettings(ImageIcon shapeBtn) {
        if (shapeSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            shapeBtn.getLocationInWindow(location);
            int x = location[0] + shapeBtn.getWidth() / 2 - shapeSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + shapeBtn.getHeight() + ScreenUtils2.dpToPx(4);
            shapeSettingsWindow.showAtLocation(shapeBtn, 0, x, y);

            View selectionView = shapeSettingsWindow.getContentView();
            TextView switchBtn = (TextView) selectionView.findViewById(R.id.switchtitle);
            // The value from AppContext.getShapeTabIndex() is used as a 0-based tab number in viewGroups pair
            // order. Any value outside 0..2 leaves every panel hidden and every tab grey.
            int tab = AppContext.getShapeTabIndex();
            // Besides styling the tabs, this call re-checks the icons in all three panels against
            // Wkb.getCurActionType(), so a tool chosen from another popup shows up here too.
            showShapeSelectedStyle(tab, switchBtn);

            SeekBar widthBar = (SeekBar) selectionView.findViewById(R.id.tbar_shape_width);
            // Inverse of the shared width listener, which stores progress + 1. Example: a pen
            // width of 5 puts the bar at 4, and a fractional width such as 3.7 is truncated to 3
            // and so to progress 2.
            widthBar.setProgress((int) Wkb.getPenWidth() - 1);

            // Reloading the switch can fire its change listener, and that only writes the same
            // fill value back to Wkb.
            SwitchButton fillBtn = (SwitchButton) selectionView.findViewById(R.id.tbar_shape_fill);
            fillBtn.setChecked(Wkb.getShapeFill());
            return;
        }
        // Inflated from the application context rather than from an Activity, so this method can
        // be called without one.
        View view = ((LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.testlib_popup_shape, null);
        shapeSettingsWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shapeSettingsWindow.getContentView().measure(0, 0);
        shapeSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        shapeSettingsWindow.setBackgroundDrawable(dw);
        shapeSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        shapeSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        // Pairs are added in tab order 0, 1, 2. That order is the tab number used by
        // bindShapeTabEvents, by showShapeSelectedStyle and by the index argument of
        // brushEventBind below.
        viewGroups = new ArrayList<>();

        TextView shapeTab = (TextView) view.findViewById(R.id.tbar_tab_shapes);
        ViewGroup shapeView = (ViewGroup) view.findViewById(R.id.tbar_shape_shapes);
        viewGroups.add(shapeTab);
        viewGroups.add(shapeView);

        TextView imageTab = (TextView) view.findViewById(R.id.tbar_tab_funcimages);
        ViewGroup imageView = (ViewGroup) view.findViewById(R.id.tbar_shape_funcimages);
        viewGroups.add(imageTab);
        viewGroups.add(imageView);

        TextView physicalTab = (TextView) view.findViewById(R.id.tbar_tab_funcphysical);
        ViewGroup physicalView = (ViewGroup) view.findViewById(R.id.tbar_shape_funcphysical);
        viewGroups.add(physicalTab);
        viewGroups.add(physicalView);

        // A single label whose text changes with the active tab. Both tab-styling methods take it
        // as an argument.
        TextView switchBtn = (TextView) view.findViewById(R.id.switchtitle);

        // Tab clicks switch only the visible panel and label. They do not touch AppContext, so the
        // remembered tab changes only when a tool in a panel is picked.
        bindShapeTabEvents(switchBtn);
        // The four-argument variant records the panel's tab number in AppContext before it applies
        // the tool, so the popup reopens on the panel the tool came from.
        brushEventBind(shapeView, shapeSettingsWindow, shapeBtn, 0);
        brushEventBind(imageView, shapeSettingsWindow, shapeBtn, 1);
        brushEventBind(physicalView, shapeSettingsWindow, shapeBtn, 2);

        SeekBar widthBar = (SeekBar) view.findViewById(R.id.tbar_shape_width);
        // Shares the brush popup's width listener, so both popups write the same Wkb pen width.
        widthBar.setOnSeekBarChangeListener(paintWidthBarListener);

        SwitchButton fillBtn = (SwitchButton) view.findViewById(R.id.tbar_shape_fill);
        fillBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Wkb.setShapeFill(isChecked);
            }
        });

        // Second pass, which positions the popup and applies the state restore from the branch
        // above.
        showShapeSettings(shapeBtn);
    }

    /**
     * Binds only the even-indexed entries, which are the tabs. Each listener keeps its own index,
     * so a tap on tab 1 uses index 2, selects panel viewGroups.get(3) and sets the label for tab 2
     * / 2 = 1.
     */
    private void bindShapeTabEvents(final TextView switchBtn) {
        for (int i = 0; i < viewGroups.size(); i += 2) {
            // A final copy of the loop variable, because the anonymous listener must capture an
            // unchanging value.
            final int index = i;
            View view = viewGroups.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First greys every tab and hides every panel, and then highlights only the
                    // tapped pair, so exactly one panel is left visible afterwards.
                    for (int j = 0; j < viewGroups.size(); j += 2) {
                        TextView tab = (TextView) viewGroups.get(j);
                        tab.setTextColor(Color.GRAY);
                        tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                        View group = viewGroups.get(j + 1);
                        group.setVisibility(View.INVISIBLE);
                    }

                    // INVISIBLE rather than GONE keeps the hidden panels' space in the layout, so
                    // the popup keeps its measured size when the tab changes.
                    TextView tab = (TextView) viewGroups.get(index);
                    tab.setTextColor(Color.DKGRAY);
                    tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    View group = viewGroups.get(index + 1);
                    group.setVisibility(View.VISIBLE);
                    // viewGroups holds tab/panel pairs, so the tab number is index / 2
                    switch (index / 2) {
                        // Tab 2 clears the label, which leaves the label blank for that panel.
                        case 0:
                            switchBtn.setText("\u586b\u5145");
                            break;
                        case 1:
                            switchBtn.setText("\u7f51\u683c");
                            break;
                        case 2:
                            switchBtn.setText("");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Steps through tab numbers 0..2 and maps each one to its pair. Example: tab 1 is
     * viewGroups.get(2) together with panel viewGroups.get(3). Every child of every panel is cast
     * to ImageIcon, so a panel layout must contain only ImageIcon children.
     */
    private void showShapeSelectedStyle(final int tab, final TextView switchBtn) {
        for (int j = 0; j < viewGroups.size() / 2; j++) {
            TextView tabBtn = (TextView) viewGroups.get(j * 2);
            final ViewGroup group = (ViewGroup) viewGroups.get(j * 2 + 1);

            // A tab value outside the pair count matches no j, which is the all-hidden case noted
            // where the tab value is read.
            if (tab == j) {
                tabBtn.setTextColor(Color.DKGRAY);
                tabBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                group.setVisibility(View.VISIBLE);
            } else {
                tabBtn.setTextColor(Color.GRAY);
                tabBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                group.setVisibility(View.INVISIBLE);
            }
            // Runs for all three panels, including the hidden ones, so the check marks stay
            // correct when the user later switches tabs.
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageIcon tgl = (ImageIcon) group.getChildAt(i);
                if (tgl.getValue() == Wkb.getCurActionType()) {
                    tgl.setChecked(true);
                } else
                    tgl.setChecked(false);
            }

            // Sits inside the pair loop, so the same label is written once per pair. The result
            // depends only on tab.
            switch (tab) {
                case 0:
                    switchBtn.setText("\u586b\u5145");
                    break;
                case 1:
                    switchBtn.setText("\u7f51\u683c");
                    break;
                case 2:
                    switchBtn.setText("");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择工具的弹出管理器
     *
     * @param selectionBtn
     */
    public void showSelectionSettings(ImageIcon selectionBtn) {
        // Unlike the centred popups, this one is placed 38 dp to the right of the button and 12 dp
        // above its top edge. The x value does not use a measured width, which is why this window
        // is never measured.
        if (selectionSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            selectionBtn.getLocationInWindow(location);
            int x = location[0] + ScreenUtils2.dpToPx(38);
            int y = location[1] - ScreenUtils2.dpToPx(12);
            selectionSettingsWindow.showAtLocation(selectionBtn, 0, x, y);

            // Each display re-checks the selection tool that matches the current action type. Only
            // an exact value match is checked, and every other icon is cleared.
            View selectionView = selectionSettingsWindow.getContentView();
            ViewGroup group = (ViewGroup) selectionView.findViewById(R.id.tbar_selection_btns);
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageIcon tgl = (ImageIcon) group.getChildAt(i);
                if (tgl.getValue() == Wkb.getCurActionType()) {
                    tgl.setChecked(true);
                } else
                    tgl.setChecked(false);
            }
            return;
        }

        // The first pass builds the window and binds the icons, and the final recursive call
        // displays it.
        View view = ((LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wb_popup_selection, null);
        selectionSettingsWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectionSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        selectionSettingsWindow.setBackgroundDrawable(dw);
        selectionSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        selectionSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        ViewGroup selectionBar = (ViewGroup) view.findViewById(R.id.tbar_selection_btns);
        // Every child of the bar is cast to ImageIcon, so the layout must hold nothing else.
        selectionEventBind(selectionBar, selectionBtn);

        showSelectionSettings(selectionBtn);
    }

    /**
     * Each click makes the tapped tool the active Wkb action and copies its value and icon onto
     * the toolbar button. The toolbar then shows the last selection tool chosen.
     */
    private void selectionEventBind(ViewGroup selectionBar, final ImageIcon selectionBtn) {
        int childCount = selectionBar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ImageIcon selectionHandler = (ImageIcon) selectionBar.getChildAt(i);
            selectionHandler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the clicked view instead of the captured selectionHandler. Both refer
                    // to the same icon here.
                    ImageIcon tgl = (ImageIcon) v;
                    int value = tgl.getValue();
                    Wkb.setCurActionType(value);
                    selectionBtn.setValue(value);
                    Drawable drawable = tgl.getBackgroundId();
                    selectionBtn.setBackgroundId(drawable);
                    // Dismissing runs the window's listener, which hides the cover.
                    selectionSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * 橡皮擦的弹出管理器
     *
     * @param eraseBtn
     */
    public void showEraserSettings(final Activity context, ImageIcon eraseBtn) {
        // Centred under the eraser button, 4 dp below it. The popup holds only actions and no
        // state controls, so nothing is refreshed on reshow.
        if (eraserSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            eraseBtn.getLocationInWindow(location);
            int x = location[0] + eraseBtn.getWidth() / 2 - eraserSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + eraseBtn.getHeight() + ScreenUtils2.dpToPx(4);
            eraserSettingsWindow.showAtLocation(eraseBtn, 0, x, y);
            return;
        }
        // The first pass binds the two clear actions, and the recursive call at the end displays
        // the popup.
        final View view = ((LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.testlib_popup_eraser, null);
        eraserSettingsWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        eraserSettingsWindow.getContentView().measure(0, 0);
        eraserSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        eraserSettingsWindow.setBackgroundDrawable(dw);
        eraserSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        eraserSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        TextView clearAll = (TextView) view.findViewById(R.id.eraser_clear_all);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs notifyHideCover, and the clear helper then calls
                // notifyShowCover again. The cover is therefore briefly hidden and shown once more
                // for the confirmation dialog.
                eraserSettingsWindow.dismiss();
                // Uses the Activity captured when the eraser window was first built, so the dialog
                // attaches to that Activity until reset().
                clearCurPageAll(context);
            }
        });

        TextView clearLines = (TextView) view.findViewById(R.id.eraser_clear_lines);
        clearLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserSettingsWindow.dismiss();
                clearCurPageLines(context);
            }
        });
        showEraserSettings(context, eraseBtn);
    }

    /**
     * Confirming clears the page and sets action type 100002; closing the dialog either way hides
     * the cover. Both clear variants use the same title and confirm label and differ only in the
     * Wkb call.
     */
    private void clearCurPageAll(final Context context) {
        // The cover is shown before the dialog is created, and the dismiss listener below is its
        // matching hide.
        notifyShowCover();
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(BaseApplication.context().getString(R.string.page_clear_all));
        dialog.addCancel();
        // The button is added with an id of 1. Its listener runs only on confirm, and cancelling
        // skips both the clear and the action type change.
        dialog.addBtn(1, BaseApplication.context().getString(R.string.page_clear), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog clickedDialog) {
                Wkb.clearCurPage();
                Wkb.setCurActionType(100002);
                // Closes the dialog, which runs the dismiss listener and so also hides the cover
                // on the confirm path.
                dialog.dismiss();
            }
        });
        // Registered on the dialog itself, so every way of closing it ends in notifyHideCover.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyHideCover();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog flow as clearCurPageAll, with Wkb.clearCurPageLines() in place of clearCurPage()
     * on confirm.
     */
    private void clearCurPageLines(final Context context) {
        // The cover is shown here, and the dialog's dismiss listener hides it again.
        notifyShowCover();
        CustomAlertDialog dialog = new CustomAlertDialog(context);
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
     * 指示物的弹出管理器
     *
     * @param cursorBtn
     */
    public void showCursorType(ImageIcon cursorBtn, View.OnClickListener onSpotLightClickListener) {
        // Positioned like the selection popup, 38 dp right of and 12 dp above the button. Each
        // display reloads the move-up switch from Wkb.
        if (cursorSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            cursorBtn.getLocationInWindow(location);
            int x = location[0] + ScreenUtils2.dpToPx(38);
            int y = location[1] - ScreenUtils2.dpToPx(12);
            cursorSettingsWindow.showAtLocation(cursorBtn, 0, x, y);

            // Setting the switch may fire its change listener, and that only writes the same value
            // back through Wkb.setCursorMoveup.
            View cursorView = cursorSettingsWindow.getContentView();
            SwitchButton cursorSb = (SwitchButton) cursorView.findViewById(R.id.tbar_cursor_moveup);
            cursorSb.setChecked(Wkb.getCursorMoveup());
            return;
        }

        // The first pass binds every cursor icon and the move-up switch, and the recursive call at
        // the end displays the popup.
        View view = ((LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wb_popup_cursor, null);
        cursorSettingsWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cursorSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        cursorSettingsWindow.setBackgroundDrawable(dw);
        cursorSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        cursorSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        // Every child of the bar must be an ImageIcon, because each one is cast before its
        // listener is bound.
        ViewGroup cursorsBar = (ViewGroup) view.findViewById(R.id.tbar_cursors_layout);
        int childCount = cursorsBar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The listeners are created only here, so the spotlight callback used is the one
            // passed on the first call. Callbacks passed on later calls are ignored until reset()
            // forces a rebuild.
            final ImageIcon imageIcon = (ImageIcon) cursorsBar.getChildAt(i);
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int value = imageIcon.getValue();
                    // A value of 7 goes to the spotlight callback instead of Wkb. If no callback
                    // was given, 7 is passed to Wkb.setCursorType like any other value.
                    if (7 == value && onSpotLightClickListener != null) {
                        onSpotLightClickListener.onClick(v);
                    } else {
                        Wkb.setCursorType(value);
                    }

                    // Dismissing here runs the listener that hides the cover, whichever branch
                    // handled the click.
                    cursorSettingsWindow.dismiss();
                }
            });
        }

        SwitchButton cursorSb = (SwitchButton) view.findViewById(R.id.tbar_cursor_moveup);
        cursorSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Wkb.setCursorMoveup(isChecked);
            }
        });
        // Measured before the recursive call so that the content view has a measured size once the
        // popup is shown.
        cursorSettingsWindow.getContentView().measure(0, 0);
        showCursorType(cursorBtn, onSpotLightClickListener);
    }

    /**
     * 初始化颜色盘
     */
    public void showColors(View colorHandler) {
        // Gravity 0 is not Gravity.BOTTOM, so this overload uses the offset placement. Its dismiss
        // listener is the one that hides the cover.
        showColors(colorHandler, 0, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });
    }

    /**
     * 初始化颜色盘
     */
    public void showColors(final View colorHandler, int gravity, PopupWindow.OnDismissListener listener) {
        // Unlike the other popups, this one is rebuilt on every call and assigned to the field, so
        // the click handlers always dismiss the newest window.
        View view = ((LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wb_popup_colors, null);
        // A fixed size of 146 dp square, not WRAP_CONTENT.
        colorsSettingsWindow = new PopupWindow(view, ScreenUtils2.dpToPx(146), ScreenUtils2.dpToPx(146));
        colorsSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        colorsSettingsWindow.setBackgroundDrawable(dw);
        colorsSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // The cover is hidden only if the listener the caller passed does so, while
        // notifyShowCover below always runs.
        colorsSettingsWindow.setOnDismissListener(listener);

        notifyShowCover();

        ViewGroup colorsPanel = (ViewGroup) view.findViewById(R.id.tbar_ft_colors);
        // Binds before the current colour is marked. The two lookups of the same panel id return
        // the same view.
        colorsEventBind(colorsPanel, colorHandler);
        //选中当前的颜色
        ViewGroup group = (ViewGroup) colorsSettingsWindow.getContentView().findViewById(R.id.tbar_ft_colors);
        // Every child of the panel must be a ColorIcon, because each one is cast here.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ColorIcon color = (ColorIcon) group.getChildAt(i);
            // Only an exact integer match with the pen colour is checked, so a colour not in the
            // palette leaves every swatch unchecked.
            if (color.getValue() == Wkb.getPenColor()) {
                color.setChecked(true);
            } else
                color.setChecked(false);
        }

        // Measured here because the BOTTOM branch below centres on the measured width.
        colorsSettingsWindow.getContentView().measure(0, 0);
        int[] location = new int[2];
        colorHandler.getLocationInWindow(location);
        int x, y;
        // Any gravity other than Gravity.BOTTOM places the palette 62 dp left of and 32 dp below
        // the handler's top-left corner.
        if (gravity != Gravity.BOTTOM) {
            x = location[0] - ScreenUtils2.dpToPx(62);
            y = location[1] + ScreenUtils2.dpToPx(32);
        } else {
            // Centres the palette under the handler. Example: a handler at x=300 that is 40 px
            // wide and a content width of 292 px give 300 + 20 - 146 = 174, plus one dip in
            // pixels.
            int width = colorsSettingsWindow.getContentView().getMeasuredWidth();
            // dipToPx returns a fractional value, so it is cast to int, and the fraction is
            // dropped before it is added.
            x = location[0] + colorHandler.getWidth() / 2 - width / 2 + (int) ScreenUtils2.dipToPx(1);
            y = location[1] + colorHandler.getHeight() + (int) ScreenUtils2.dipToPx(1);
        }
        // The palette is shown in window coordinates, the same as the other popups.
        colorsSettingsWindow.showAtLocation(colorHandler, 0, x, y);
    }

    /**
     * 画笔设置的弹出管理器
     *
     * @param brushBtn
     */
    public void showBrushSettings(ImageIcon brushBtn) {
        // Each display re-checks the brush that matches the current action type, reloads the width
        // and rebuilds the timeout list. The first pass also runs this code through the recursive
        // call.
        if (brushSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            brushBtn.getLocationInWindow(location);
            // Centred under the brush button, 4 dp below it, using the width measured when the
            // window was built.
            int x = location[0] + brushBtn.getWidth() / 2 - brushSettingsWindow.getContentView().getMeasuredWidth() / 2;
            int y = location[1] + brushBtn.getHeight() + ScreenUtils2.dpToPx(4);
            brushSettingsWindow.showAtLocation(brushBtn, 0, x, y);
            View view = brushSettingsWindow.getContentView();
            // Every child of the brush panel is cast to ImageIcon, so the panel layout must hold
            // nothing else.
            ViewGroup group = (ViewGroup) view.findViewById(R.id.tbar_paint_brushs);
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageIcon tgl = (ImageIcon) group.getChildAt(i);
                if (tgl.getValue() == Wkb.getCurActionType()) {
                    tgl.setChecked(true);
                } else
                    tgl.setChecked(false);
            }

            SeekBar widthBar = (SeekBar) view.findViewById(R.id.tbar_paint_width);
            // Same progress = width - 1 mapping as the shape popup. The shared listener writes
            // back progress + 1.
            widthBar.setProgress((int) Wkb.getPenWidth() - 1);

            // The list is restyled and reloaded on every display, not only when the window is
            // built.
            LoopView timeoutBar = (LoopView) view.findViewById(R.id.tbar_paint_timeout);
            timeoutBar.setTextSize(14.0F);
            timeoutBar.setCenterTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
            // Item order follows the iteration order of the DELAY_MILLIS key set, and the selected
            // position is looked up in that same list.
            List<String> delays = new ArrayList<String>(PaymentCodes.DELAY_MILLIS.keySet());
            timeoutBar.setItems(delays);
            timeoutBar.setNotLoop();
            timeoutBar.setItemsVisibleCount(3);
            // The stored timeout is mapped to its display label through DELAY_LABELS before the
            // lookup. A label that is not in the list gives an indexOf result of -1, and that -1
            // is passed on unchanged.
            String delay = Wkb.getTempActionTiomeout();
            int index = delays.indexOf(PaymentCodes.DELAY_LABELS.get(delay));
            // Shows the stored timeout as the current item without going through the item
            // selection listener bound at build time.
            timeoutBar.setCurrentPosition(index);

            // The stylus toggle is rebound only when AppContext.isSupportStylus() is true. stylusEventBind
            // checks the same condition again and hides the icon when it is false.
            if( AppContext.isSupportStylus() ){
                ImageIcon stylus = (ImageIcon) view.findViewById(R.id.tbar_paint_stylusmode);
                stylusEventBind(stylus);
            }
            return;
        }

        // The first pass binds the brushes, width and timeout, and the recursive call at the end
        // fills in state and displays the popup.
        View view = ((LayoutInflater) BaseApplication.context().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.testlib_popup_brush, null);
        brushSettingsWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brushSettingsWindow.getContentView().measure(0, 0);
        brushSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        brushSettingsWindow.setBackgroundDrawable(dw);
        brushSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        brushSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        ViewGroup brushPanel = (ViewGroup) view.findViewById(R.id.tbar_paint_brushs);
        // The three-argument variant, so brush choices do not change the remembered shape tab.
        brushEventBind(brushPanel, brushSettingsWindow, brushBtn);

        SeekBar widthBar = (SeekBar) view.findViewById(R.id.tbar_paint_width);
        widthBar.setOnSeekBarChangeListener(paintWidthBarListener);

        LoopView timeoutBar = (LoopView) view.findViewById(R.id.tbar_paint_timeout);
        // Bound once at build time. The items it receives come from the list reloaded on each
        // display.
        timeoutBar.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(LoopView.IndexString loopItem) {
                // Converts the chosen label through PaymentCodes.delaySeconds before it is stored,
                // so Wkb receives the converted value and not the label text.
                Wkb.setTempActionTiomeout(PaymentCodes.delaySeconds(loopItem.string));
            }
        });

        // Second pass, which positions the popup and loads its state.
        showBrushSettings(brushBtn);
    }

    /**
     * Shared by the brush and shape width bars. Width is written only when a drag ends, as
     * progress + 1, so the smallest progress of 0 stores a width of 1.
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
            // Adding 1 keeps the stored width from being 0 at the far-left of the bar.
            Wkb.setPenWidth(seekBar.getProgress() + 1);
        }
    };

    /**
     * 压感的事件绑定
     *
     * @param stylus
     */
    private void stylusEventBind(final ImageIcon stylus) {
        //设置压感的初始图片
        if (AppContext.isStylusMode())
            stylus.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_on));
        else
            stylus.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_off));
        //配置 开关
        if (AppContext.isSupportStylus()) {
            // Made visible again on each binding, because the else branch hides the icon whenever
            // the device lacks stylus support.
            stylus.setVisibility(View.VISIBLE);
            // Binding runs on every brush popup display, and each time it replaces the previous
            // click listener instead of adding another.
            stylus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The AppContext flag is the single source of the toggle. Wkb and the icon are
                    // set to match whichever value is written.
                    if (AppContext.isStylusMode()) {
                        AppContext.setStylusMode(false);
                        Wkb.stylusMode(false);
                        Wkb.setMultiTouchWhenWriting(true);
                        stylus.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_off));
                    } else {
                        // Turning stylus mode on also turns off multi-touch while writing, and
                        // turning it off re-enables it, so the two Wkb settings always move in
                        // opposite directions.
                        AppContext.setStylusMode(true);
                        Wkb.stylusMode(true);
                        Wkb.setMultiTouchWhenWriting(false);
                        stylus.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.stylus_on));
                    }
                }
            });
        } else {
            stylus.setVisibility(View.GONE);
        }
    }

    /**
     * 颜色事件的绑定
     *
     * @param colorsPanel
     * @param colorHandler
     */
    private void colorsEventBind(ViewGroup colorsPanel, final View colorHandler) {
        // Runs on every showColors call, because a fresh palette is inflated each time.
        int childCount = colorsPanel.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ColorIcon colorIcon = (ColorIcon) colorsPanel.getChildAt(i);
            // A fresh GridLayout params object for each swatch, because layout params must not be
            // shared between views. The panel must therefore be a GridLayout.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // setMargins takes raw pixels, so this 10 px gap does not scale with screen density,
            // while the 20 dp size below does.
            lp.setMargins(10, 10, 10, 10);
            lp.width = ScreenUtils2.dpToPx(20);
            lp.height = ScreenUtils2.dpToPx(20);
            colorIcon.setLayoutParams(lp);
            colorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the pen colour twice: this call takes only the colour, and the call
                    // after it also passes the handler's tag as an integer.
                    Wkb.setPenColor(colorIcon.getValue());
                    colorIcon.setChecked(true);
                    // The handler's tag must be a numeric String, or Integer.parseInt throws. The
                    // handler must also be a ColorIcon, because it is cast on the next line to
                    // show the chosen colour.
                    Wkb.setPenColor(Integer.parseInt((String) colorHandler.getTag()), colorIcon.getValue());
                    ((ColorIcon) colorHandler).setColor(colorIcon.getValue());
                    // Dismisses the newest palette, which is the one this icon belongs to, because
                    // the field is replaced on every showColors call.
                    colorsSettingsWindow.dismiss();
                }
            });
        }
    }

    /**
     * 画笔事件的绑定
     *
     * @param brushPanel
     * @param brushHandler
     */
    private void brushEventBind(ViewGroup brushPanel, final PopupWindow brushHandlerWindow, final ImageIcon brushHandler) {
        // Every child of the panel must be an ImageIcon. The tapped value becomes the Wkb action
        // type and is mirrored onto the toolbar button.
        int childCount = brushPanel.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ImageIcon brushBtn = (ImageIcon) brushPanel.getChildAt(i);
            brushBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast uses the clicked view. It is the same icon as the captured
                    // brushBtn.
                    ImageIcon brushBtn2 = (ImageIcon) v;
                    int value = brushBtn2.getValue();
                    // Icons with value 0 ignore the tap: no tool changes and the popup stays open.
                    if (value == 0)
                        return;
                    // The action type is set before the button is updated, so the toolbar icon
                    // shows a tool Wkb has already accepted.
                    Wkb.setCurActionType(value);
                    brushHandler.setValue(value);
                    Drawable drawable = brushBtn2.getBackgroundId();
                    brushHandler.setBackgroundId(drawable);
                    // Dismissing the owning popup runs its listener, which hides the cover.
                    brushHandlerWindow.dismiss();
                }
            });
        }
    }


    /**
     * 画笔事件的绑定
     *
     * @param brushPanel
     * @param brushHandler
     */
    private void brushEventBind(ViewGroup brushPanel, final PopupWindow brushHandlerWindow, final ImageIcon brushHandler, final int index) {
        // This works like the three-argument variant, but it first passes the panel's tab number
        // to AppContext.setShapeTabIndex. Value 0 is still ignored before that call.
        int childCount = brushPanel.getChildCount();
        // Same icon binding as the three-argument variant. The final index is captured once per
        // panel, and every icon in the panel shares it.
        for (int i = 0; i < childCount; i++) {
            final ImageIcon brushBtn = (ImageIcon) brushPanel.getChildAt(i);
            brushBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageIcon brushBtn2 = (ImageIcon) v;
                    int value = brushBtn2.getValue();
                    if (value == 0)
                        return;
                    // Runs only after the value-0 check, so a tap that is ignored does not change
                    // the remembered tab.
                    AppContext.setShapeTabIndex(index);
                    Wkb.setCurActionType(value);
                    brushHandler.setValue(value);
                    Drawable drawable = brushBtn2.getBackgroundId();
                    brushHandler.setBackgroundId(drawable);
                    brushHandlerWindow.dismiss();
                }
            });
        }
    }

    /**
     * Starts the Thumb activity with request code 1018 and passes the file path, page,
     * modification time and a left/top position as extras.
     */
    public void showThumb(Activity context, String path, int page, long modifyTime, int left, int top) {
        Intent thumbView = new Intent(context, Thumb.class);
        thumbView.putExtra("path", path);
        thumbView.putExtra("page", page);
        // The extra key is spelled "udapteTime", so the receiving activity must read this exact
        // key.
        thumbView.putExtra("udapteTime", modifyTime);
        thumbView.putExtra("left", left);
        thumbView.putExtra("top", top);
        // Uses the Activity's startActivityForResult, so the result goes to that Activity's
        // onActivityResult under 1018.
        context.startActivityForResult(thumbView, 1018);
    }

    /**
     * Opens the PictureSelector gallery for one image and returns the choice under request code
     * 126.
     */
    public void importPhotos(final Activity context) {
        PictureSelectionModel selector = PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage());
        selector.theme(R.style.picture_white_style);
        // Minimum and maximum are both 1, so the picker returns exactly one image or nothing.
        selector.maxSelectNum(1);
        selector.minSelectNum(1);
        selector.selectionMode(1);
        selector.previewImage(false);
        selector.previewVideo(false);
        selector.enablePreviewAudio(false);
        selector.isCamera(false);
        selector.enableCrop(false);
        selector.compress(true);
        // Compression is on for this path, with 2048 as the library's minimum compress size
        // setting.
        selector.minimumCompressSize(2048);
        selector.glideOverride(160, 160);
        selector.previewEggs(false);
        // The selection reaches the caller's onActivityResult with request code 126.
        selector.forResult(126);
    }

    /**
     * Opens CameraPreviewActivity with request code 125, without any crop parameters.
     */
    public void takePicture(Activity context) {
        Intent intent = new Intent(context, CameraPreviewActivity.class);
        context.startActivityForResult(intent, 125);
    }

    public void takePicture(Activity context, CropParams2 cropParams) {
        // The flags are assigned after cropParams.initUris(), so these values are the ones
        // createCaptureIntent sees. The caller's CropParams2 object is modified in place. The
        // result returns with request code 130 only from WebCut; this path uses 128.
        cropParams.initUris();
        cropParams.useCropIntent = true;
        cropParams.compress = false;
        cropParams.asPng = false;
        // CropHelper builds the capture intent from the adjusted parameters, so the flags must be
        // set before this call.
        Intent intent = CropHelper.createCaptureIntent(cropParams);
        // Result code 128 tells this capture path apart from the gallery (126), camera preview
        // (125) and web crop (130) paths.
        context.startActivityForResult(intent, 128);
    }

    /**
     * The recording flag is stored before the cached check, so each call updates what the PPT item
     * sees even when the window is reused. The Activity, button and crop params are captured only
     * on the first build.
     */
    public void showMoreMenu(final Activity context, final ImageIcon moreHandler, final CropParams2 mCropParams, boolean isRecording) {
        this.isRecording = isRecording;
        // Placed 38 dp to the right of the button and 48 dp above its top edge, without measuring.
        if (moreMenuWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            moreHandler.getLocationInWindow(location);
            int x = location[0] + ScreenUtils2.dpToPx(38);
            int y = location[1] - ScreenUtils2.dpToPx(48);
            moreMenuWindow.showAtLocation(moreHandler, 0, x, y);
            return;
        }
        // The first pass binds every menu item, and the recursive call at the end displays the
        // window.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wb_popup_more, null);
        moreMenuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        moreMenuWindow.setBackgroundDrawable(dw);
        moreMenuWindow.setAnimationStyle(R.style.popwindow_anim_style);
        moreMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        // Sets the action type to 300003 and closes the menu. No activity is started for this
        // item.
        ItemViewVertical importPptTpl = (ItemViewVertical) view.findViewById(R.id.more_import_text);
        importPptTpl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.setCurActionType(300003);
                moreMenuWindow.dismiss();
            }
        });


        // Opens the single-image gallery picker, whose result arrives under request code 126.
        ItemViewVertical importFromLiberary = (ItemViewVertical) view.findViewById(R.id.more_photos_from_liberary);
        importFromLiberary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importPhotos(context);
                moreMenuWindow.dismiss();
            }
        });


        // Prepares the crop params in place, then opens WebCut with the params' input URI path as
        // the "output" extra. WebCut's result returns under code 130.
        ItemViewVertical importFromInternet = (ItemViewVertical) view.findViewById(R.id.more_photos_from_internet);
        importFromInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拉起 网页裁剪功能
                mCropParams.initUris();
                mCropParams.useCropIntent = true;
                mCropParams.compress = false;
                mCropParams.asPng = false;

                // Uses the CropParams2 captured at build time, so params passed on later calls are
                // not used here until reset().
                Intent intent = new Intent(context, WebCut.class);
                intent.putExtra("output", mCropParams.inputUri.getPath());//裁剪图片输出路径
                context.startActivityForResult(intent, 130);//返回 裁剪导出的图片
                moreMenuWindow.dismiss();

            }
        });

        // Asks for camera permissions. Only on grant does Wkb open its camera view, with the
        // beauty and rate settings from AppContext.
        ItemViewVertical importFromCamera = (ItemViewVertical) view.findViewById(R.id.more_photos_showcamera);
        importFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        try {
                            // The camera is started inside the grant callback, so a denied request
                            // starts nothing.
                            Wkb.showCamera("GLSURFACEVIEWRENDER", false, AppContext.getBeautyOpen(), AppContext.getCameraRate());
                        } catch (Exception e) {
                            // Any exception from the camera start is reported as a short toast of
                            // its message, so it does not propagate.
                            BaseApplication.showToastShort(e.getMessage());
                        }
                    }
                }, PermissionHelper.CAMERA_PERMISSIONS);

                // The menu closes right away and does not wait for the permission result.
                moreMenuWindow.dismiss();
            }
        });

        ItemViewVertical backgroundSetting = (ItemViewVertical) view.findViewById(R.id.more_background);
        backgroundSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first hides the cover, and showBackgroundSettings then shows it again
                // for the background popup anchored on the same button.
                moreMenuWindow.dismiss();
                showBackgroundSettings(context, moreHandler);
            }
        });

        // Opens PPTList under request code 1010, but only while not recording. During recording
        // the tap returns early and the menu stays open.
        ItemViewVertical pageSetting = (ItemViewVertical) view.findViewById(R.id.more_import_ppt);
        pageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field, not a captured parameter, so the flag from the latest
                // showMoreMenu call decides.
                if (MenuUtil.this.isRecording)
                    return;

                Intent ppt = new Intent(context, PPTList.class);
                context.startActivityForResult(ppt, 1010);
                moreMenuWindow.dismiss();
            }
        });

        // Opens AudioList under request code 1011 and closes the menu.
        ItemViewVertical projectSetting = (ItemViewVertical) view.findViewById(R.id.more_import_audio);
        projectSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent audio = new Intent(context, AudioList.class);
                context.startActivityForResult(audio, 1011);
                moreMenuWindow.dismiss();
            }
        });

        ItemViewVertical helpVideos = (ItemViewVertical) view.findViewById(R.id.more_import_video);
        // Marks the video item with the ItemViewVertical VIP flag before its listener is bound.
        helpVideos.isVip(true);
        helpVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes on to the VIP level check. Anyone else is sent to
                // AccountInput, and the menu is closed.
                if (BaseApplication.getLoginUserBean().isLogin()) {
                    checkUserInfo(context);
                } else {
                    // The intent is built with the application context but started from the
                    // Activity, so it launches within the Activity's task.
                    Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                    context.startActivity(intent);
                    moreMenuWindow.dismiss();
                }
            }
        });

        // Passes the field, which already holds the recording value of this call.
        showMoreMenu(context, moreHandler, mCropParams, this.isRecording);
    }

    /**
     * 根据会员等级弹出会员对话框或选择视频
     */
    private void checkUserInfo(Activity mContext) {
        // A VIP level of 0 shows the VIP dialog and leaves the more menu open. Any other level
        // opens the video picker.
        int vip = LoginManager.getVipLevel();
        if (0 == vip) {
            VipDialogs.showVipDialog(mContext);
        } else {
            // Same single-item picker setup as importPhotos, but for videos and without
            // compression.
            PictureSelectionModel selector = PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofVideo());
            selector.theme(R.style.picture_white_style);
            selector.maxSelectNum(1);
            selector.minSelectNum(1);
            selector.selectionMode(1);
            selector.previewImage(false);
            selector.previewVideo(false);
            selector.enablePreviewAudio(false);
            selector.isCamera(false);
            selector.enableCrop(false);
            selector.compress(false);
            selector.glideOverride(160, 160);
            selector.previewEggs(false);
            // The chosen video reaches the caller's onActivityResult with request code 1014.
            selector.forResult(1014);
            // Closes the more menu only on this branch. The VIP dialog branch above leaves it
            // showing.
            moreMenuWindow.dismiss();
        }
    }

    /**
     * Placed like the more menu, 38 dp to the right of and 48 dp above the button. The background
     * images and colour swatches apply directly to Wkb when tapped.
     */
    public void showBackgroundSettings(final Context context, final ImageIcon backgroundBtn) {
        if (bgSettingsWindow != null) {
            notifyShowCover();
            int[] location = new int[2];
            backgroundBtn.getLocationInWindow(location);
            // The anchor is the button passed in. When this is opened from the more menu, that is
            // the more button.
            int x = location[0] + ScreenUtils2.dpToPx(38);
            int y = location[1] - ScreenUtils2.dpToPx(48);
            bgSettingsWindow.showAtLocation(backgroundBtn, 0, x, y);
            return;
        }
        // The first pass binds the image and colour buttons, and the recursive call at the end
        // displays the window.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wb_popup_background, null);
        bgSettingsWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bgSettingsWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        bgSettingsWindow.setBackgroundDrawable(dw);
        bgSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
        bgSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyHideCover();
            }
        });

        final ViewGroup bgPanel = (ViewGroup) view.findViewById(R.id.tbar_bg_image);
        int childCount = bgPanel.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child of the image panel must be a BackgroundImageIcon. Tapping one sets that
            // resource as the Wkb background and closes the popup.
            final BackgroundImageIcon imgBtn = (BackgroundImageIcon) bgPanel.getChildAt(i);
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackgroundImageIcon img = (BackgroundImageIcon) v;
                    Wkb.setBackgroundRes(img.getResid());
                    bgSettingsWindow.dismiss();
                }
            });
        }

        // The colour layout mixes text swatches with one ImageIcon at position 4. It must contain
        // at least five children, because getChildAt(4) is cast below.
        ViewGroup colorsLayout = (ViewGroup) view.findViewById(R.id.tbar_bg_color);
        childCount = colorsLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Position 4 is skipped because it is bound separately below as an ImageIcon, and
            // casting it to TextView here would throw.
            if (i == 4)
                continue;

            final TextView swatch = (TextView) colorsLayout.getChildAt(i);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // Each swatch's background must be a ColorDrawable, because its colour is read
                    // straight off that drawable.
                    ColorDrawable cd = (ColorDrawable) tv.getBackground();
                    Wkb.setBackgroundColor(cd.getColor());
                    bgSettingsWindow.dismiss();
                }
            });
        }

        // The colour picker at position 4 sets the action type to its own value and leaves the
        // popup open, unlike the swatches.
        final ImageIcon colorPicker = (ImageIcon) colorsLayout.getChildAt(4);
        colorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wkb.setCurActionType(colorPicker.getValue());
            }
        });

        // Second pass, which positions and shows the popup built above.
        showBackgroundSettings(context, backgroundBtn);
    }

    /**
     * Only drops the window references, so each show method rebuilds its popup and binds fresh
     * handlers with the next call's arguments. It does not dismiss a showing window and does not
     * clear the cover listener, the page seek bar or viewGroups.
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
     * Maps "show cover" onto the listener's onPrevious() callback. Nothing happens if no listener
     * is set.
     */
    private void notifyShowCover() {
        if (coverListener != null)
            coverListener.onPrevious();
    }

    /**
     * Maps "hide cover" onto onNext(). Every popup dismiss listener calls this except the project
     * menu's, which is empty.
     */
    private void notifyHideCover() {
        if (coverListener != null)
            coverListener.onNext();
    }
}
