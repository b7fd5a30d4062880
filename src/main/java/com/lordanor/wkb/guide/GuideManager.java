/*
 * Shows first-run tutorial overlays on the activity's toolbar controls through the guideview
 * library's GuideBuilder. It records which ones the user has acknowledged as integer flags through
 * BaseApplication.get and set, where 0 means not yet acknowledged. The single shared instance must
 * get init before any show method runs, since every builder reads the status bar height from that
 * activity, and showForMode and showPageGuide look up views in the toolbar. Several guides form
 * chains: the record guide's button opens the help guide, and the roam guide's button opens the
 * menu guide. The page guide's dismissal can open the PDF import guide, and showing the screen
 * share guide opens its second step at once. Each Guide is kept in a field so its callbacks and
 * the next step can dismiss it.
 */
package com.lordanor.wkb.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.importer.FullscreenManager.LaunchMode;
import com.lordanor.wkb.ui6.view.TopToolbar;
import com.lordanor.wkb.setting.Settings;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideManager {

    /**
     * Set by init and used by every show method for the status bar height and as the host passed
     * to show; it is null until init runs.
     */
    private Activity activity;
    private Guide pdfImportGuide;
    private Guide screenShareGuide;
    private Guide roamGuide;
    private Guide menuGuide;
    private Guide screenOneGuide;
    private Guide pageGuide;
    /**
     * Toolbar searched by id in showForMode and showPageGuide; showScreenShareGuide takes a
     * toolbar argument instead of reading this field.
     */
    private TopToolbar toolbar;

    /**
     * Created on the first getInstance call and then reused, so the activity and toolbar stored by
     * init stay in it across later calls.
     */
    private static GuideManager instance;
    private Guide helpGuide;

    private Guide recordGuide;
    /**
     * True when the flag stored under key is 0; a key never written reads as the default 0, so a
     * guide never acknowledged counts as not shown.
     */
    private boolean hasNotShown(String key) {
        return BaseApplication.get(key, 0)==0;
    }

    private GuideManager() {

    }

    public static GuideManager getInstance() {
        if (null == instance) {
            instance = new GuideManager();
        }
        return instance;
    }

    /**
     * Guarded by pdf_import_guide, and only the callout's button sets that flag, so if the overlay
     * closes any other way the guide appears again on the next call.
     */
    public void showPdfImportGuide(){
        if(!hasNotShown("pdf_import_guide")) { return;}

        GuideBuilder builder = new GuideBuilder();
        builder.setAlpha(150);
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);
        // The listeners read the pdfImportGuide field when they fire, after the assignment below,
        // so they act on the guide built here unless a later call has replaced the field.
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                pdfImportGuide.dismiss();
            }
        });
        builder.addComponent(new PdfImportGuideComponent(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.set("pdf_import_guide", 1);
                pdfImportGuide.dismiss();
            }
        }));
        pdfImportGuide = builder.createGuide();
        pdfImportGuide.setShouldCheckLocInWindow(true);
        pdfImportGuide.show(activity);
    }

    /**
     * Stores both values for the show methods; a later call replaces them for guides built after
     * it.
     */
    public void init(Activity activity, TopToolbar toolbar){
        this.activity = activity;
        this.toolbar = toolbar;
    }

    /**
     * Second step of the record chain, opened from the record guide's button; it has no flag check
     * of its own, and its button sets help_guide, the flag showForMode reads to skip the whole
     * chain.
     */
    public void showHelpGuide(View record) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(record);
        builder.setHighTargetCorner(10);
        // The highlight moves up by the status bar height and the callout down by the same amount;
        // with a 72 px status bar the offsets are -72 and 72.
        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity)); //设置背景坐标的偏移
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
        builder.setAlpha(150);
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                // Closing the record overlay once this one is visible leaves a single overlay on
                // screen; the null check covers a help guide shown before any record guide was
                // built.
                if (null != recordGuide) {
                    recordGuide.dismiss();
                }
            }

            @Override
            public void onDismiss() {
                helpGuide.dismiss();

            }
        });

        builder.addComponent(new HelpGuideComponent(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                helpGuide.dismiss();
                BaseApplication.set("help_guide", 1);
            }
        }, record.getMeasuredHeight() / 2));
        // Assigned before show so the callbacks and the button, which read the helpGuide field,
        // reach this guide.
        helpGuide = builder.createGuide();
        helpGuide.setShouldCheckLocInWindow(true);
        helpGuide.show(activity);
    }

    /**
     * First step of the record chain; its button sets no flag and opens the help guide on target,
     * so the chain repeats on later calls until help_guide is set.
     */
    public void showRecordGuide(View record, View target) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(record);
        builder.setAlpha(150);
        builder.setHighTargetCorner(10);
        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity)); //设置背景坐标的偏移
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                recordGuide.dismiss();
            }
        });

        builder.addComponent(new RecordGuideComponent(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpGuide(target);
            }
        }, record.getMeasuredHeight() / 2));
        recordGuide = builder.createGuide();
        recordGuide.setShouldCheckLocInWindow(true);
        recordGuide.show(activity);
    }

    /**
     * In RECORD mode the record chain runs only while help_guide is 0; any other mode goes to
     * showScreenShareGuide, which does its own Screen_Guide check. The toolbar must already be set
     * by init.
     */
    public void showForMode(LaunchMode mode) {
        if (mode == LaunchMode.RECORD) {
            boolean showed = BaseApplication.get("help_guide", 0)!=0;
            if (!showed) {
                View recordInit = toolbar.findViewById(R.id.record_init);
                View helpGuide = toolbar.findViewById(R.id.tbar_help);
                GuideManager.getInstance().showRecordGuide(recordInit, helpGuide);
            }
        } else {
            GuideManager.getInstance().showScreenShareGuide(toolbar);
        }
    }

    /**
     * 显示工具栏引导 多步骤注意先后顺序
     */
    public void showScreenShareGuide(final TopToolbar toolbar) {
        // Step one highlights three toolbar buttons together; Screen_Guide is set only when step
        // two closes or its button is used, so closing step one alone leaves the flag at 0.
        if(!hasNotShown("Screen_Guide")) { return;}
        List<View> views = new ArrayList<>();
        final View screenShareView = toolbar.findViewById(R.id.tbar_screenshare);
        final View interactiveView = toolbar.findViewById(R.id.tbar_interactive);
        final View zoomInView = toolbar.findViewById(R.id.tbar_zoomin);

        // Order matters: index 0, the screen share button, is the view step two points at in
        // onShown.
        views.add(screenShareView);
        views.add(interactiveView);
        views.add(zoomInView);

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViews(views);
        builder.setHighTargetCorner(10);
        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity)); //设置背景坐标的偏移
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
        builder.setAlpha(150);
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                // Step two opens as soon as step one is visible, so both overlays stay on screen
                // together until step two's handler closes both.
                showScreenOneGuide(views.get(0));
            }

            @Override
            public void onDismiss() {
                screenShareGuide.dismiss();
            }
        });
        screenShareGuide = builder.createGuide();
        screenShareGuide.setShouldCheckLocInWindow(true);
        screenShareGuide.show(activity);
    }

    /**
     * Returns true only when the page guide is built and shown here; it returns false when init
     * has not set the toolbar or page_guide is already 1. When pdfImportFirst is false, closing
     * this guide opens showPdfImportGuide, which still checks its own flag.
     */
    public boolean showPageGuide(boolean pdfImportFirst) {
        if (null == toolbar) {
            return false;
        }
        LinearLayout pageInfo = (LinearLayout) toolbar.findViewById(R.id.tbar_pageinfo);
        boolean shown = false;
        if (BaseApplication.get("page_guide", 0) == 0) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(pageInfo);
            builder.setHighTargetCorner(10);
            builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity)); //设置背景坐标的偏移
            builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
            builder.setAlpha(150);
            builder.setEnterAnimation(false);
            shown = true;
            builder.setAutoDismiss(true);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                    // pdfImportFirst is captured from the call, so which branch runs is fixed when
                    // this guide is built.
                    if(!pdfImportFirst)
                        showPdfImportGuide();
                    else
                        pageGuide.dismiss();
                }
            });
            builder.addComponent(new PageGuideComponent(activity, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageGuide.dismiss();
                    BaseApplication.set("page_guide", 1);
                }
            }, pageInfo.getMeasuredHeight() / 2));
            pageGuide = builder.createGuide();
            pageGuide.setShouldCheckLocInWindow(true);
            pageGuide.show(activity);
        }
        return shown;
    }

    /**
     * Second step of the roam chain, opened from the roam guide's button, with no flag check here;
     * both buttons set menu_guide, the flag showRoamGuide checks, so using either ends the chain
     * for later calls.
     */
    public void showMenuGuide(View menu){
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(menu);
        builder.setHighTargetCorner(10);
        builder.setAlpha(150);

        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity)); //设置背景坐标的偏移
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                // Closes the roam overlay once this one is visible; roamGuide stays null if this
                // method runs before any roam guide was built.
                if(null != roamGuide)
                    roamGuide.dismiss();
            }

            @Override
            public void onDismiss() {
                menuGuide.dismiss();
            }
        });
        builder.addComponent(new MenuGuideComponent(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.set("menu_guide", 1);
                menuGuide.dismiss();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.set("menu_guide", 1);
                // The intent is built with the application context but started from the host
                // activity, and the flag is set before Settings opens.
                Intent intent=new Intent(BaseApplication.context(), Settings.class);
                activity.startActivity(intent);
                menuGuide.dismiss();
            }
        }, menu.getMeasuredHeight() / 2));
        menuGuide = builder.createGuide();
        menuGuide.setShouldCheckLocInWindow(true);
        menuGuide.show(activity);
    }

    public void showRoamGuide(final View menu){
        // Gated by menu_guide rather than a key of its own, so the roam step keeps showing until
        // one of the menu step's buttons is used.
        if(!hasNotShown("menu_guide")) return;
        // Captured for the click handler below, where the same view becomes the menu guide's
        // target.
        View targetView = menu;
        GuideBuilder builder = new GuideBuilder();
        builder.setAlpha(150);
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                roamGuide.dismiss();
            }
        });

        builder.addComponent(new RoamGuideComponent(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuGuide(targetView);
            }
        }));
        roamGuide = builder.createGuide();
        roamGuide.setShouldCheckLocInWindow(true);
        roamGuide.show(activity);

    }

    /**
     * 显示工具栏引导的第二步，关闭时同时关闭第一步
     * @param view 引导指向的控件
     */
    public void showScreenOneGuide(View view){
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view);
        builder.setHighTargetCorner(10);
        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity)); //设置背景坐标的偏移
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
        // Alpha 0 here, against 150 in the other guides, keeps this step from adding its own
        // darkening over step one's mask.
        builder.setAlpha(0);
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // This dismiss path and the button below both set Screen_Guide and close both
                // steps, so either one ends the two-step guide for later calls.
                BaseApplication.set("Screen_Guide", 1);
                screenShareGuide.dismiss();
                screenOneGuide.dismiss();
            }
        });
        builder.addComponent(new ScreenOneGuideComponent(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.set("Screen_Guide", 1);
                screenShareGuide.dismiss();
                screenOneGuide.dismiss();
            }
        }, view.getMeasuredHeight() / 2));
        screenOneGuide = builder.createGuide();
        screenOneGuide.setShouldCheckLocInWindow(true);
        screenOneGuide.show(activity);
    }

}
