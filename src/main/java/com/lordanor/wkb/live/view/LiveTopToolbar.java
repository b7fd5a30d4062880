/*
 * Hosts the drawing tools, page controls and menus of the live whiteboard screen, and keeps their
 * icons in step with the drawing engine in both directions. Every button shares one click
 * listener. A tap either sets a Wkb action type, steps undo, redo or pages, or opens a MenuUtil
 * popup or the in-layout option strip. Popups and dialogs are usually preceded by pausePusher and
 * close with resumePusher, both forwarded to the registered onLiveOperationListener. The host
 * pushes engine state back through handleWkbMsg, updateColor and updatePageInfo, and must call
 * setParams before any tap that needs the activity or the option adapter.
 */
package com.lordanor.wkb.live.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.importer.PageViewCallback;
import com.lordanor.wkb.live.bean.ILiveActionOption;
import com.lordanor.wkb.live.bean.LiveColorActionOption;
import com.lordanor.wkb.live.bean.LiveMoreActionOption;
import com.lordanor.wkb.live.utils.MenuUtil;
import com.lordanor.wkb.resources.AudioList;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.ui6.edit.ProjectManager;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.ItemViewHorizontal;
import com.lordanor.wkb.view.xrecyclerview.adapter.CommonRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.adapter.MultiItemRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;
import com.lordanor.wkb.view.xrecyclerview.support.MultiItemTypeSupport;

import app.dialog.CustomAlertDialog;

import app.crop.CropParams2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * Extends LinearLayout so the inflated toolbar layout becomes its direct children; nothing here
 * works until the constructor has inflated that layout and findView has bound the views.
 */
public class LiveTopToolbar extends LinearLayout
{
    /**
     * Tool icons are ImageIcon views that keep a checked flag, a disabled flag and an int value;
     * the click listener reads the value to choose the Wkb action type, and handleWkbMsg writes
     * it.
     */
    private ImageIcon        mPrePage;
    private ImageIcon        mTbarMore;
    /**
     * A plain View rather than an ImageIcon, because its tap only opens the project menu and never
     * needs a value or checked state.
     */
    private View             mTbarReset;
    private ImageIcon        mTbarCursor;
    private ImageIcon        mTbarSelection;
    private ImageIcon        mTbarMove;
    private ImageIcon        mTbarBrush;
    /**
     * Its getValue is compared with each option color in showOptions, and updateColor sets its
     * color from the engine's pen color.
     */
    private ColorIcon        mTbarColors;
    private ImageIcon        mTbarShape;
    private ImageIcon        mTbarEraser;
    private ImageIcon        mNextPage;
    /**
     * Page labels showing the one-based current page and the total, filled by updatePageInfo;
     * tapping them opens the page player.
     */
    private TextView         mCurrent;
    private TextView         mTotal;
    private ImageIcon        mUndo;
    private ImageIcon        mRedo;
    private LinearLayout     mPageInfo;
    /**
     * Only read when the cursor popup's own click handler fires, to turn the spotlight on; a null
     * value just skips that call.
     */
    private PageViewCallback mUIListener;
    private View             mTbarTest;

    /**
     * Handed unchanged to the more menu popup; set only by setParams.
     */
    private CropParams2       mCropParams;
    /**
     * Weak so the toolbar does not keep the activity alive; every activity.get() here assumes
     * setParams already ran and the activity still exists.
     */
    private WeakReference<AppCompatActivity> activity;
    /**
     * The single host callback; pausePusher, resumePusher and the test button all check it for
     * null, so without one those calls do nothing.
     */
    private onLiveOperationListener          onLiveOperationListener;
    /**
     * Guards alert so only one confirm dialog can be open; set after show and cleared by the
     * cancel handler or by a confirm handler that clears it itself.
     */
    private boolean                          hasShowDialog;
    /**
     * Chooses the mode argument passed to the project menu: 1 while living is true, 0 otherwise.
     */
    private boolean                          living;
    /**
     * Container of the option strip; showOptions makes it VISIBLE and hideOptions makes it GONE.
     */
    private View ll_options;
    private RecyclerView                                rv_option;
    /**
     * Created in initOptionsRv, so it stays null until setParams has run and showOptions cannot be
     * used before that.
     */
    private CommonRecycleViewAdapter<ILiveActionOption> optionAdapter;
    /**
     * Backing list given to the adapter at creation; later contents arrive through the adapter's
     * replaceAll.
     */
    private List<ILiveActionOption>                     options;
    private ImageView                                   iv_options_back;

    /**
     * Added to this toolbar's measured height when opening the player, so the player receives the
     * combined offset.
     */
    private int titleHeight;

    /**
     * Delegates to the two-argument form with no attributes, which in turn passes a zero default
     * style.
     */
    public LiveTopToolbar(Context context)
    {
        this(context, null);
    }

    public LiveTopToolbar(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Main constructor that all other constructors reach; it prepares fields and inflates the
     * layout without touching the activity, which setParams supplies later.
     */
    public LiveTopToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Created before inflation so initOptionsRv can pass a non-null list to the adapter.
        options = new ArrayList<>();
        living = false;
        // Inflates with this as the root, so findView below can look the ids up directly on this
        // view.
        LayoutInflater.from(context).inflate(R.layout.live_toolbar_topbar, this);
        findView();
    }

    /**
     * Shows a two-button confirm dialog with the given title. Callers are expected to have paused
     * the pusher, because any dismissal triggers resumePusher. The confirm listener receives the
     * dialog and must close it and clear hasShowDialog itself, as the reset option does.
     */
    private void alert(String text, CustomAlertDialog.ButtonClickListener clickListener)
    {
        // A second request while a dialog is open is dropped silently, with no dialog and no
        // resume.
        if (hasShowDialog)
            return;
        // Builds on the stored activity, so this needs setParams to have run; the cancel button
        // closes the dialog and clears the guard flag.
        Dialog dialog = new CustomAlertDialog(activity.get()).setTitle(text).addCancel(new CustomAlertDialog.ButtonClickListener()
        {
            @Override
            public void onClick(CustomAlertDialog dlg)
            {
                dlg.close();
                hasShowDialog = false;
            }
        }).addBtn(BaseApplication.context().getString(R.string.ensure), clickListener);
        // Resumes the pusher however the dialog goes away, whether by cancel, by confirm or by the
        // system.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                resumePusher();
            }
        });
        dialog.show();
        // Set after show, so the guard only takes effect once a dialog really exists.
        hasShowDialog = true;
    }

    /**
     * Binds every view from the inflated layout and attaches the shared click listener. The option
     * list views are the exception: only their back button gets a listener, because option items
     * get their own listeners in the adapter.
     */
    private void findView()
    {
        mTbarBrush = findViewById(R.id.tbar_brush);
        // Watches touches on the brush button only to detect a stylus tool in the first pointer,
        // and turns stylus support on for the app the first time one is seen.
        mTbarBrush.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int toolType = event.getToolType(0);
                if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                    AppContext.enableSupportStylus(true);
                }
                // Returning false leaves the touch unconsumed, so the normal click still reaches
                // onClickListener.
                return false;
            }
        });
        mTbarBrush.setOnClickListener(onClickListener);

        mTbarColors = findViewById(R.id.tbar_colors);
        mTbarColors.setOnClickListener(onClickListener);

        mTbarShape = findViewById(R.id.tbar_shape);
        mTbarShape.setOnClickListener(onClickListener);

        mTbarEraser = findViewById(R.id.tbar_eraser);
        mTbarEraser.setOnClickListener(onClickListener);

        mTbarCursor = findViewById(R.id.tbar_cursor);
        mTbarCursor.setOnClickListener(onClickListener);

        mTbarSelection = findViewById(R.id.tbar_selection);
        mTbarSelection.setOnClickListener(onClickListener);

        mTbarMove = findViewById(R.id.tbar_move);
        mTbarMove.setOnClickListener(onClickListener);

        mTbarMore = findViewById(R.id.tbar_more);
        mTbarMore.setOnClickListener(onClickListener);

        mTbarTest = findViewById(R.id.tbar_test);
        mTbarTest.setOnClickListener(onClickListener);

        mTbarReset = findViewById(R.id.tbar_reset);
        mTbarReset.setOnClickListener(onClickListener);

        mUndo = findViewById(R.id.tbar_undo);
        mUndo.setOnClickListener(onClickListener);
        mRedo = findViewById(R.id.tbar_redo);
        mRedo.setOnClickListener(onClickListener);

        mPrePage = findViewById(R.id.tbar_prepage);
        mPrePage.setOnClickListener(onClickListener);
        mNextPage = findViewById(R.id.tbar_nextpage);
        mNextPage.setOnClickListener(onClickListener);

        mCurrent = findViewById(R.id.tbar_curPageNum);
        mCurrent.setOnClickListener(onClickListener);
        mTotal = findViewById(R.id.tbar_totalPage);
        mTotal.setOnClickListener(onClickListener);
        mPageInfo = findViewById(R.id.tbar_pageinfo);
        mPageInfo.setOnClickListener(onClickListener);

        // Option strip views: the list, its container and the back button that hides the strip.
        rv_option=findViewById(R.id.rv_option);
        ll_options=findViewById(R.id.ll_options);
        iv_options_back=findViewById(R.id.iv_options_back);
        iv_options_back.setOnClickListener(onClickListener);
    }
    /**
     * Wraps one color resource as a color option, resolving it against the activity, so this also
     * needs setParams first.
     */
    private ILiveActionOption getColorOpion(int colorId){
        LiveColorActionOption liveColorActionOption=new LiveColorActionOption();
        liveColorActionOption.setColor(ContextCompat.getColor(activity.get(),colorId));
        return  liveColorActionOption;
    }
    /**
     * Builds the sixteen palette colors in resource order. Every call makes new option objects, so
     * no check mark carries over from an earlier display.
     */
    private List<ILiveActionOption> getColors(){
        List<ILiveActionOption> liveColorActionOptions=new ArrayList<>();
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_1));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_2));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_3));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_4));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_5));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_6));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_7));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_8));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_9));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_10));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_11));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_12));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_13));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_14));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_15));
        liveColorActionOptions.add(getColorOpion(R.color.paint_color_16));
        return liveColorActionOptions;
    }

    /**
     * Builds the eight import entries shown in the more strip. Each value is an integer resource
     * id, and the adapter's click handler switches on that id, so the ids here and the case labels
     * there must match.
     */
    private List<ILiveActionOption> getMore(){
        List<ILiveActionOption> moreMenus=new ArrayList<>();
        moreMenus.add(getMoreMenu(R.drawable.main_photo_import, AppContext.getStringById(R.string.more_import_ppt),R.integer.more_import_ppt));
        moreMenus.add(getMoreMenu(R.drawable.main_photo_library, AppContext.getStringById(R.string.more_photos_from_liberary),R.integer.more_photos_from_liberary));
        moreMenus.add(getMoreMenu(R.drawable.main_camera, AppContext.getStringById(R.string.more_photos_from_camera),R.integer.more_photos_from_camera));
        moreMenus.add(getMoreMenu(R.drawable.main_audio, AppContext.getStringById(R.string.more_import_audio),R.integer.more_audio));
        moreMenus.add(getMoreMenu(R.drawable.main_photo_videos, AppContext.getStringById(R.string.more_import_video),R.integer.more_video));
        moreMenus.add(getMoreMenu(R.drawable.main_photo_showcamera, AppContext.getStringById(R.string.more_photos_showcamera),R.integer.more_photos_showcamera));
        moreMenus.add(getMoreMenu(R.drawable.main_background, AppContext.getStringById(R.string.more_background),R.integer.more_background));
        moreMenus.add(getMoreMenu(R.drawable.project_import, AppContext.getStringById(R.string.project),R.integer.more_import_project));

        return  moreMenus;
    }

    /**
     * Packs an icon resource, a display text and an integer resource id into one more option.
     */
    private ILiveActionOption getMoreMenu(int iconId,String title,int value){
        LiveMoreActionOption moreMenu=new LiveMoreActionOption();
        moreMenu.setIconRes(iconId);
        moreMenu.setDesc(title);
        moreMenu.setValue(value);
        return  moreMenu;
    }
    /**
     * Hides the option strip but leaves the adapter contents in place for the next showOptions.
     */
    private void hideOptions(){
        ll_options.setVisibility(GONE);
    }


    /**
     * Creates the multi-type adapter over options and attaches it to the strip with a horizontal
     * layout. Color and more options get separate layouts and separate click behaviour. Called
     * from setParams, since it needs the activity.
     */
    private void initOptionsRv(){
        MultiItemTypeSupport<ILiveActionOption> multiItemTypeSupport = new MultiItemTypeSupport<ILiveActionOption>()
        {
            @Override
            public int getItemViewType(int position, ILiveActionOption option)
            {
                // The view type comes straight from the option, so a LiveColorActionOption and a
                // LiveMoreActionOption must report TYPE_COLOR and TYPE_MORE for the casts in
                // convert to hold.
                return option.getType();
            }
            @Override
            public int getLayoutId(int itemType)
            {
                // 0: color option, 1: more option
                switch (itemType)  {
                    case ILiveActionOption.TYPE_COLOR:
                        return R.layout.live_item_action_color_option;
                    case ILiveActionOption.TYPE_MORE:
                        return R.layout.live_item_action_more_option;
                }
                // Any other type yields layout id 0, which no layout has.
                return 0;
            }


        };
        // Binds each option to its row by view type and gives each row its own click listener
        // holding that row's option.
        optionAdapter=new MultiItemRecycleViewAdapter<ILiveActionOption>(activity.get(),options,multiItemTypeSupport) {
            @Override
            public void convert(ViewHolderHelper helper, ILiveActionOption data)
            {
                // The cases cast data to the concrete option class that matches its declared type.
                switch (helper.getItemViewType())  {
                    case ILiveActionOption.TYPE_COLOR:
                        LiveColorActionOption liveColorActionOption=(LiveColorActionOption) data;
                        ColorIcon colorIcon=helper.getView(R.id.colorIcon);
                        colorIcon.setColor(liveColorActionOption.getColor());
                        colorIcon.setChecked(liveColorActionOption.isCheck());
                        // A color tap applies the color to the engine, mirrors it on the toolbar
                        // color icon and closes the strip, all without pausing the pusher.
                        colorIcon.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The engine takes the color icon's value while the toolbar icon
                                // takes the option's color; the two calls read different getters.
                                Wkb.setPenColor(colorIcon.getValue());
                                mTbarColors.setColor(liveColorActionOption.getColor());
                                hideOptions();
                            }
                        });
                        break;
                    case ILiveActionOption.TYPE_MORE:
                        LiveMoreActionOption moreActionOption=(LiveMoreActionOption) data;
                        ItemViewHorizontal itemViewHorizontal=helper.getView(R.id.itemViewHorizontal);
                        itemViewHorizontal.setItemIcon(moreActionOption.getIconRes());
                        itemViewHorizontal.setItemText(moreActionOption.getDesc());
                        itemViewHorizontal.setValue(moreActionOption.getValue());
                        // A more tap branches on the option's resource id value. Cases that break
                        // close the strip at the end. Cases that return leave it open, either
                        // because a dialog or popup closes it later or because nothing happened.
                        itemViewHorizontal.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View itemClick)
                            {
                                switch (moreActionOption.getValue())
                                {
                                    // Reset pauses, then asks for confirmation; only the confirm
                                    // button runs Wkb.reset, closes the dialog, clears the guard
                                    // and hides the strip.
                                    case R.integer.more_reset:
                                        pausePusher();
                                        alert(AppContext.getStringById(R.string.reset_all_pages), new CustomAlertDialog.ButtonClickListener()
                                        {
                                            @Override
                                            public void onClick(CustomAlertDialog dlg)
                                            {
                                                Wkb.reset();
                                                dlg.close();
                                                hasShowDialog = false;
                                                hideOptions();
                                            }
                                        });
                                        // Returns so the strip stays open while the dialog is up.
                                        return;
                                    case R.integer.more_photos_showcamera:
                                        try
                                        {
                                            // If showCamera throws, the pusher is resumed and the
                                            // exception message is shown; the strip closes in
                                            // either case.
                                            Wkb.showCamera("GLSURFACEVIEWRENDER", false, AppContext.getBeautyOpen(), AppContext.getCameraRate());
                                        }
                                        catch (Exception e)
                                        {
                                            resumePusher();
                                            BaseApplication.showToastShort(e.getMessage());
                                        }

                                        break;
                                    case R.integer.more_photos_from_camera:
                                    {
                                        boolean front;
                                        // When the camera is already showing, taking a photo is
                                        // only allowed from the front camera.
                                        boolean visible = Wkb.cameraVisible();
                                        if (visible)
                                        {
                                            front = Wkb.isFrontCamera();
                                            // With the back camera in use the user gets a toast
                                            // and the handler returns before pausing, so the
                                            // pusher keeps running and the strip stays open.
                                            if (!front)
                                            {
                                                BaseApplication.showToast(AppContext.getStringById(R.string.back_camer_is_inuse));
                                                return;
                                            }
                                        }
                                        // Passes visible as the immediate flag of onPause, then
                                        // pauses the preview only if the camera was showing.
                                        // takePicture gets the opposite flag, true when no camera
                                        // was visible.
                                        pausePusher(visible);
                                        if (visible)
                                            Wkb.pausePreview();
                                        MenuUtil.getInstance().takePicture(activity.get(), !visible);
                                    }
                                    break;
                                    case R.integer.more_import_ppt:
                                        pausePusher();
                                        Intent intent = new Intent(activity.get(), PPTList.class);
                                        // 1010 is the request code the activity receives with the
                                        // slide list's result.
                                        activity.get().startActivityForResult(intent, 1010);
                                        break;
                                    case R.integer.more_photos_from_liberary:
                                        pausePusher();
                                        MenuUtil.getInstance().importPhotos(activity.get());
                                        break;
                                    case R.integer.more_audio:
                                        pausePusher();
                                        Intent intent1 = new Intent(activity.get(), AudioList.class);
                                        // 1011 is the request code the activity receives with the
                                        // audio list's result.
                                        activity.get().startActivityForResult(intent1, 1011);
                                        break;
                                    case R.integer.more_background:
                                        pausePusher();
                                        // Background settings open as a popup anchored to the more
                                        // button; closing it both hides the strip and resumes the
                                        // pusher.
                                        MenuUtil.getInstance().showBackgroundSettings(activity.get(), mTbarMore, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                                        {
                                            @Override
                                            public void onDismiss()
                                            {
                                                hideOptions();
                                                resumePusher();
                                            }
                                        });
                                        // Returns so the strip stays visible until the popup is
                                        // dismissed.
                                        return;
                                    case R.integer.more_video:
                                        pausePusher();
                                        MenuUtil.getInstance().importVideo(activity.get());
                                        break;
                                    // Unknown values return without hiding the strip or pausing
                                    // anything.
                                    default:
                                        return;
                                }
                                // Reached only by the break cases above.
                                hideOptions();
                            }
                        });

                        break;
                }

            }
        };
        rv_option.setAdapter(optionAdapter);
        rv_option.setLayoutManager(new LinearLayoutManager(activity.get(),LinearLayoutManager.HORIZONTAL,false));
    }

    /**
     * Fills the option strip with fresh color or more entries and shows it. For colors, the entry
     * equal to the toolbar color icon's current value is marked checked. Example: with the icon
     * holding the third palette color, only the third of the sixteen entries comes out checked. An
     * unknown type still makes the strip visible with whatever it held before.
     */
    private void showOptions(int optionsType){
        switch (optionsType){
            case ILiveActionOption.TYPE_COLOR:
                List<ILiveActionOption> colorOptions=getColors();
                for(int i=0;i<colorOptions.size();i++){
                    LiveColorActionOption liveColorActionOption=(LiveColorActionOption) colorOptions.get(i);
                    // Exact int comparison, so a current color outside the palette leaves every
                    // entry unchecked.
                    if(liveColorActionOption.getColor()==mTbarColors.getValue()){
                        liveColorActionOption.setCheck(true);
                    }
                }
                optionAdapter.replaceAll(colorOptions);
                break;
            case ILiveActionOption.TYPE_MORE:
                List<ILiveActionOption> moreOptions=getMore();
                optionAdapter.replaceAll(moreOptions);
                break;
        }
        ll_options.setVisibility(VISIBLE);

    }

    /**
     * Shared handler for every toolbar button. Tool buttons that break out of the switch reach
     * Wkb.setCurActionType with the chosen code. Every other path returns after doing its own
     * work, such as a popup, undo, a page move or the test callback.
     */
    private OnClickListener onClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Stays 0 only on paths that return, so setCurActionType never receives this default.
            int actionType = 0;
            switch (view.getId())
            {
                case R.id.tbar_test:
                    // The test button only forwards to the host, and does nothing without a
                    // listener.
                    if (onLiveOperationListener != null)
                    {
                        onLiveOperationListener.onStartTest();
                    }
                    return;
                case R.id.tbar_reset:
                    pausePusher();
                    // Pauses, then opens the project menu with living mapped to 1 or 0. The menu
                    // also receives the listener, and closing it resumes the pusher.
                    MenuUtil.getInstance().showProjectMenu(activity.get(),view, Gravity.BOTTOM,  living?1:0, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            resumePusher();
                        }
                    },onLiveOperationListener);
                    return;

                case R.id.tbar_brush:
                    // Brush pattern: a disabled icon ignores the tap. A tap on the already checked
                    // brush opens its settings popup. Otherwise the brush's stored value becomes
                    // the action type, which handleWkbMsg last set, for example to 100003.
                    if (!mTbarBrush.isDisabled())
                    {
                        if (mTbarBrush.isChecked())
                        {
                            pausePusher();
                            MenuUtil.getInstance().showBrushSettings(mTbarBrush, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                            {
                                @Override
                                public void onDismiss()
                                {
                                    resumePusher();
                                }
                            });
                            return;
                        }
                        else
                        {
                            actionType = mTbarBrush.getValue();
                        }
                    }
                    else return;
                    break;

                // Shape follows the brush pattern, but when selecting it clears every other icon's
                // check and checks itself before taking its stored value.
                case R.id.tbar_shape:
                    if (!mTbarShape.isDisabled())
                    {
                        if (mTbarShape.isChecked())
                        {
                            pausePusher();
                            MenuUtil.getInstance().showShapeSettings(mTbarShape, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                            {
                                @Override
                                public void onDismiss()
                                {
                                    resumePusher();
                                }
                            });
                            return;
                        }
                        else
                        {
                            uncheckedAll();
                            mTbarShape.setChecked(true);
                            actionType = mTbarShape.getValue();
                        }
                    }
                    else return;
                    break;

                // The color button always opens the color popup, pausing before and resuming on
                // dismiss; it never sets an action type.
                case R.id.tbar_colors:
                    pausePusher();
                    MenuUtil.getInstance().showColors(mTbarColors, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            resumePusher();
                        }
                    });
                    return;
                // Eraser follows the brush pattern: settings on a second tap, else its stored
                // value.
                case R.id.tbar_eraser:
                    if (!mTbarEraser.isDisabled())
                    {
                        if (mTbarEraser.isChecked())
                        {
                            pausePusher();
                            MenuUtil.getInstance().showEraserSettings(activity.get(), mTbarEraser, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                            {
                                @Override
                                public void onDismiss()
                                {
                                    resumePusher();
                                }
                            });
                            return;
                        }
                        else
                        {
                            actionType = mTbarEraser.getValue();
                        }
                    }
                    else return;
                    break;

                // Cursor: a second tap opens the cursor style popup, whose item click also shows
                // the spotlight through mUIListener when one is set.
                case R.id.tbar_cursor:
                    if (!mTbarCursor.isDisabled())
                    {
                        if (mTbarCursor.isChecked())
                        {
                            pausePusher();
                            MenuUtil.getInstance().showCursorType(mTbarCursor, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (mUIListener != null)
                                        mUIListener.setSpotLightVisible(true);
                                }
                            }, true, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                            {
                                @Override
                                public void onDismiss()
                                {
                                    resumePusher();
                                }
                            });
                            return;
                        }
                        else
                        {
                            // A fixed code instead of the icon's value, because handleWkbMsg
                            // stores the cursor style number (1 to 6) in mTbarCursor, not an
                            // action code; 3000002 is also the code handleWkbMsg treats as the
                            // cursor case.
                            actionType = 3000002;
                        }
                    }
                    else return;
                    break;

                case R.id.tbar_selection:
                    if (!mTbarSelection.isDisabled())
                    {
                        if (mTbarSelection.isChecked())
                        {
                            pausePusher();
                            MenuUtil.getInstance().showSelectionSettings(mTbarSelection, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                            {
                                @Override
                                public void onDismiss()
                                {
                                    resumePusher();
                                }
                            });
                            return;
                        }
                        else
                        {
                            actionType = mTbarSelection.getValue();
                        }
                    }
                    else return;
                    break;

                // Move has no settings popup, so every enabled tap reselects its stored value.
                case R.id.tbar_move:
                    if (!mTbarMove.isDisabled())
                    {
                        actionType = mTbarMove.getValue();
                    }
                    else return;
                    break;

                case R.id.tbar_undo:
                    // Undo and redo go straight to the engine with no pause and no action type
                    // change.
                    Wkb.preStep();
                    return;
                case R.id.tbar_redo:
                    Wkb.nextStep();
                    return;

                // Any of the three page labels opens the player. The vertical offset is this
                // toolbar's current height plus the titleHeight from setParams, for example 96
                // plus 72 gives 168.
                case R.id.tbar_curPageNum:
                case R.id.tbar_pageinfo:
                case R.id.tbar_totalPage:
                    pausePusher();
                    ProjectManager.getInstance().openPlayer(activity.get(), LiveTopToolbar.this.getHeight()+titleHeight);
                    return;
                case R.id.tbar_prepage:
                    // Only moves back when the zero-based index is above 0, so a tap on the first
                    // page does nothing.
                    if (Wkb.getPageIndex() > 0)
                    {
                        ProjectManager.getInstance().prePage();
                    }
                    return;
                case R.id.tbar_nextpage:

                    // No upper bound is checked here; the call is always made.
                    ProjectManager.getInstance().nextPage();
                    return;

                case R.id.tbar_more:
                    pausePusher();
                    // Pauses and opens the more popup anchored to the more button with the crop
                    // params and the host listener, resuming on dismiss.
                    MenuUtil.getInstance().showMoreMenu(activity.get(), mTbarMore, mCropParams, false, Gravity.BOTTOM, new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            resumePusher();
                        }
                    }, onLiveOperationListener);
                    return;
                // Closes the option strip without pausing or resuming.
                case R.id.iv_options_back:
                    hideOptions();
                    return;
                default:
                    return;
            }
            // Only reached through a break, with a code taken from a tool icon or the cursor
            // constant.
            Wkb.setCurActionType(actionType);
        }
    };
    /**
     * Replaces any earlier listener; only one is kept, and passing null silences every host
     * callback.
     */
    public void addOnLiveOperationListener(onLiveOperationListener onLiveOperationListener){
        this.onLiveOperationListener=onLiveOperationListener;
    }

    /**
     * Applies an engine action code to the toolbar icons. It always starts by unchecking every
     * tool, then checks and re-skins the one matching the code. Brush and shape cases also store
     * the code as the icon's value, so a later tap on the unchecked icon sends the same code back.
     * Example: 200003 gives the shape icon the ellipse drawable, checks it and sets its value to
     * 200003. An unknown code leaves every tool unchecked.
     */
    public void handleWkbMsg(final int type)
    {
        int actionCode;
        ImageIcon icon;
        Log.i("livetop","handleWkbMs="+type);
        // Done first so at most one tool ends up checked. It also resets the selection icon to
        // 400002 and its default drawable.
        uncheckedAll();
        switch (type)
        {
            // The 1000xx codes all go to the brush icon, each with its own drawable; icon and
            // actionCode are consumed by the setValue call after the switch.
            case 100002:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_pen));
                mTbarBrush.setChecked(true);
                icon = mTbarBrush;
                actionCode = 100002;
                break;

            case 100003:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_pen));
                mTbarBrush.setChecked(true);
                icon = mTbarBrush;
                actionCode = 100003;
                break;

            case 100004:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pen));
                mTbarBrush.setChecked(true);
                icon = mTbarBrush;
                actionCode = 100004;
                break;

            case 100005:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_mark_pen));
                mTbarBrush.setChecked(true);
                icon = mTbarBrush;
                actionCode = 100005;
                break;

            // The 200xxx, 201xxx and 202xxx codes all go to the shape icon, each with its own
            // drawable; every case follows the same four steps and falls to the shared setValue at
            // the end.
            case 200001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_line));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200001;
                break;

            case 200002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_line));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200002;
                break;

            case 200003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ellipse));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200003;
                break;

            case 200004:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rectangle));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200004;
                break;

            case 200005:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_polygon));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200005;
                break;

            case 200006:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_arrow));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200006;
                break;

            case 200007:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_star));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200007;
                break;

            case 200008:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_bubble));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200008;
                break;

            case 200009:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_curve));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200009;
                break;

            case 200010:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_axis));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200010;
                break;

            case 200011:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isoceles_triangle));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200011;
                break;

            case 200012:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_regular_triangle));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200012;
                break;

            case 200013:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_square));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200013;
                break;

            case 200014:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_circle));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200014;
                break;

            case 200015:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_angle));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200015;
                break;

            case 200016:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200016;
                break;

            case 200017:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cube));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200017;
                break;

            case 200019:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rhombus));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200019;
                break;

            case 200020:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_right_triangle));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200020;
                break;

            case 200021:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isosceles_right_triangle));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200021;
                break;

            case 200022:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cylinder));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200022;
                break;

            case 200023:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cone));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200023;
                break;

            case 200024:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.smartpen));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200024;
                break;

            case 200025:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parallelogram));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200025;
                break;

            case 200026:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pure_axis));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200026;
                break;

            case 200027:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_protractor));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200027;
                break;

            case 200028:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_grid));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200028;
                break;

            case 200029:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola2));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200029;
                break;

            case 200030:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200030;
                break;

            case 200031:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse2));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 200031;
                break;

            case 201001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_01));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201001;
                break;

            case 201002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_02));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201002;
                break;

            case 201003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_03));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201003;
                break;

            case 201004:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_04));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201004;
                break;

            case 201005:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_05));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201005;
                break;

            case 201006:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_06));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201006;
                break;

            case 201007:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_07));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201007;
                break;

            case 201008:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_08));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201008;
                break;

            case 201009:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_09));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201009;
                break;

            case 201010:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_10));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201010;
                break;

            case 201011:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_11));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201011;
                break;

            case 201012:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_12));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201012;
                break;

            case 201013:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_13));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201013;
                break;

            case 201014:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_14));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201014;
                break;

            case 201015:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_15));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201015;
                break;

            case 201016:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_16));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201016;
                break;

            case 201017:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_17));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201017;
                break;

            case 201018:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_18));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201018;
                break;

            case 201019:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_19));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 201019;
                break;

            case 202001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_caliper));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 202001;
                break;

            case 202002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ruler));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 202002;
                break;

            case 202003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_compass));
                mTbarShape.setChecked(true);
                icon = mTbarShape;
                actionCode = 202003;
                break;

            // Both codes only check the move icon and return, leaving its stored value unchanged.
            case 400001:
            case 3000004:
                mTbarMove.setChecked(true);
                return;
            // Selection stores the code itself as its value and swaps the drawable, so a later
            // selection tap resends this code; returns before the shared setValue.
            case 400002:
                mTbarSelection.setValue(400002);
                mTbarSelection.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
                mTbarSelection.setChecked(true);
                return;
            case 400004:
                mTbarSelection.setValue(400004);
                mTbarSelection.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_crop));
                mTbarSelection.setChecked(true);
                return;

            // Only the check state changes; the eraser keeps whatever value it already had.
            case 900001:
                mTbarEraser.setChecked(true);
                return;

            // Reads the cursor style from the engine and picks one of six drawables for it. Any
            // other style keeps the current drawable but is still stored as the icon's value.
            case 3000002:
                int cursorType = Wkb.getCursorType();
                switch (cursorType)
                {
                    case 1:
                        mTbarCursor.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_red));
                        break;
                    case 2:
                        mTbarCursor.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_white));
                        break;
                    case 3:
                        mTbarCursor.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_black));
                        break;
                    case 4:
                        mTbarCursor.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_point_large));
                        break;
                    case 5:
                        mTbarCursor.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_point));
                        break;
                    case 6:
                        mTbarCursor.setBackgroundId(BaseApplication.context().getDrawable(R.drawable.main_cursor_hand));
                        break;
                }
                // Stores the style number, not the action code, which is why the cursor tap uses
                // its own fixed code.
                mTbarCursor.setValue(cursorType);
                // The cursor icon is only checked when the engine's current action really is the
                // cursor one, so a style update alone leaves it unchecked.
                if(Wkb.getCurActionType()==3000002)
                    mTbarCursor.setChecked(true);
                return;
            default:
                // Unrecognised codes return with every tool unchecked.
                return;
        }
        // Only the brush and shape cases reach here, where icon and actionCode are always
        // assigned.
        icon.setValue(actionCode);
    }

    /**
     * Forwards onPause(false) to the host; with no listener this does nothing. Pairs with
     * resumePusher, which most popups call on dismiss.
     */
    public void pausePusher()
    {
        if (onLiveOperationListener != null)
            onLiveOperationListener.onPause(false);
    }

    /**
     * Same as pausePusher but lets the caller choose the immediate flag; the camera photo path
     * passes whether the camera was showing.
     */
    public void pausePusher(boolean immd)
    {
        if (onLiveOperationListener != null)
            onLiveOperationListener.onPause(immd);
    }

    /**
     * Forwards onResume to the host, or does nothing without a listener.
     */
    public void resumePusher()
    {
        if (onLiveOperationListener != null)
            onLiveOperationListener.onResume();
    }

    /**
     * Only changes the mode argument used the next time the project menu opens.
     */
    public void setLiving(boolean living){
        this.living=living;
    }

    /**
     * Must be called before any tap that needs the activity. Keeps a weak reference to the
     * activity, stores the crop params and title height, and then builds the option strip adapter.
     * Calling it again builds a new adapter over the same options list.
     */
    public void setParams(AppCompatActivity act, CropParams2 cropParams,int titleHeight)
    {
        activity = new WeakReference<>(act);
        mCropParams = cropParams;
        this.titleHeight=titleHeight;
        initOptionsRv();
    }

    /**
     * Stores the callback the cursor popup uses to show the spotlight.
     */
    public void setUIListener(PageViewCallback uiListener)
    {
        mUIListener = uiListener;
    }

    /**
     * Clears the check mark on every tool icon. It does not clear the tool values, except
     * selection, which is reset to 400002 with the default selection drawable, so a crop state
     * does not outlive the next engine message.
     */
    public void uncheckedAll()
    {
        mTbarBrush.setChecked(false);
        mTbarShape.setChecked(false);
        mTbarEraser.setChecked(false);
        mTbarCursor.setChecked(false);
        mTbarSelection.setChecked(false);
        mTbarSelection.setValue(400002);
        mTbarSelection.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.main_selection));
        mTbarMove.setChecked(false);
    }

    /**
     * Pulls the pen color from the engine and shows it on the color button, which also sets the
     * value showOptions compares against.
     */
    public void updateColor()
    {
        int color = Wkb.getPenColor();
        mTbarColors.setColor(color);
    }

    /**
     * Converts the engine's zero-based page index to one-based text. Example: index 0 of 5 pages
     * shows "1" and "5".
     */
    public void updatePageInfo()
    {
        int page = Wkb.getPageIndex() + 1;
        int total = Wkb.getTotalPages();
        mCurrent.setText("" + page);
        mTotal.setText("" + total);
    }

    /**
     * Host hooks: onPause and onResume bracket popups and dialogs, with onPause's flag given by
     * the caller, and onStartTest is fired by the test button. The listener is also handed to the
     * project and more menus.
     */
    public interface onLiveOperationListener{
        void onPause(boolean immd);
        void onResume();
        void onStartTest();
        void onToast(String msg);
    }
}
