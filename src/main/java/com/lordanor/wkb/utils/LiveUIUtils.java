/*
 * Wires the views of a whiteboard screen to the Wkb engine. Colour icons show and set the pen
 * colour, the "more" panel opens importers and pickers, and a page popup moves, deletes and jumps
 * between pages. After each colour or "more" action the caller's handler gets an empty message
 * with what 0. The page popup is cached in static fields and rebuilt only when a different context
 * asks for it.
 */
package com.lordanor.wkb.utils;

import com.lordanor.wkb.util.ScreenUtils2;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.ui.Audio;
import com.lordanor.wkb.ui.Resource;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ColorIconSquare;
import com.lordanor.wkb.view.ItemView;
import com.lordanor.wkb.view.ItemViewHorizontal;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import net.calritix.alertdialog.AlertDialog;

import app.crop.CropHelper;
import app.crop.CropParams2;

import wkb.core2.export.Wkb;

public class LiveUIUtils {

  /**
   * These three fields belong together: the window, its seek bar, and the context the window was
   * inflated with.
   */
  private static PopupWindow pageSettingsWindow;
  private static SeekBar pageSeekBar;
  private static Context pageSettingsContext;

  /**
   * 刷新颜色列表
   *
   * @param view LinearLayout颜色列表控件
   */
  public static void refreshColor(LinearLayout view) {
    int count = view.getChildCount();
    for (int i = 0; i < count; i++) {
      // Every child of the layout must be a ColorIcon, or the cast throws. Exactly the icons whose
      // value equals the current pen colour end up checked.
      ColorIcon colorIcon = (ColorIcon) view.getChildAt(i);
      if (colorIcon.getValue() == Wkb.getPenColor()) {
        colorIcon.setChecked(true);
      } else {
        colorIcon.setChecked(false);
      }
    }
  }

  /**
   * 颜色列表的监听
   *
   * @param colorHandler  颜色处理控件
   * @param view          子控件颜色块列表
   * @param wkbMsgHandler 消息回调
   */
  public static void colorListener(final ColorIconSquare colorHandler,
                                   LinearLayout view, final Handler wkbMsgHandler) {
    int count = view.getChildCount();
    for (int i = 0; i < count; i++) {
      final ColorIcon colorIcon = (ColorIcon) view.getChildAt(i);
      if (colorIcon.getValue() == Wkb.getPenColor()) {
        colorIcon.setChecked(true);
      } else {
        colorIcon.setChecked(false);
      }
      // Each icon is resized to a 28 dp square.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ScreenUtils2.dpToPx(28), ScreenUtils2.dpToPx(28)
      );
      // Margins are in raw pixels, unlike the size above, which goes through ScreenUtils2.
      layoutParams.setMargins(10, 0, 10, 0);
      colorIcon.setLayoutParams(layoutParams);
      colorIcon.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // The pen colour is set first, so the icon and colorHandler show the colour the engine
          // now uses.
          Wkb.setPenColor(colorIcon.getValue());
          colorIcon.setChecked(true);
          colorHandler.setBackgroundColor(colorIcon.getValue());
          wkbMsgHandler.sendEmptyMessage(0);
        }
      });
    }
  }

  /**
   * 更多按钮列表功能监听
   *
   * @param context     Activity上下文
   * @param view        子控件ItemViewHorizontal列表
   * @param wkbMsgHandler
   * @param mCropParams 图片导入参数
   */
  public static void moreListener(final Activity context,
                                  LinearLayout view,
                                  final Handler wkbMsgHandler,
                                  final CropParams2 mCropParams) {
    // view must contain all seven item ids; findViewById returns null for a missing one, and
    // setting its listener would then throw.
    ItemViewHorizontal ppt = (ItemViewHorizontal) view.findViewById(R.id.more_import_ppt);
    ppt.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, Resource.class);
        // The result returns to context.onActivityResult with request code 1010; the other items
        // use 128 for the camera, 1011 for audio and 1014 for video.
        context.startActivityForResult(intent, 1010);
        // The handler is notified right after the launch, not when a result comes back.
        wkbMsgHandler.sendEmptyMessage(0);
      }
    });

    ItemViewHorizontal album = (ItemViewHorizontal) view.findViewById(R.id.more_photos_from_library);
    album.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        MenuUtils.importPhotos(context);
        wkbMsgHandler.sendEmptyMessage(0);
      }
    });

    ItemViewHorizontal camera = (ItemViewHorizontal) view.findViewById(R.id.more_photos_from_camera);
    camera.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        //拍照时调用终端的摄像头
        mCropParams.initUris();
        mCropParams.useCropIntent = true;
        mCropParams.compress = false;
        mCropParams.asPng = false;
        Intent intent = CropHelper.createCaptureIntent(mCropParams);
        context.startActivityForResult(intent, 128);
        wkbMsgHandler.sendEmptyMessage(0);
      }
    });

    ItemViewHorizontal audio = (ItemViewHorizontal) view.findViewById(R.id.more_import_audio);
    audio.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, Audio.class);
        context.startActivityForResult(intent, 1011);
        wkbMsgHandler.sendEmptyMessage(0);
      }
    });

    ItemViewHorizontal video = (ItemViewHorizontal) view.findViewById(R.id.more_import_video);
    video.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the gallery for videos only, with exactly one item, no camera entry, previews,
        // crop or compression, and returns with request code 1014.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(1)
                .previewImage(false)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .enableCrop(false)
                .compress(false)
                .glideOverride(160, 160)
                .previewEggs(false)
                .forResult(1014);
        wkbMsgHandler.sendEmptyMessage(0);
      }
    });

    // 显示摄像头画面
    ItemViewHorizontal showCamera = (ItemViewHorizontal) view.findViewById(R.id.more_showcamera);
    showCamera.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // A failure to start the camera is shown as a short toast with the exception message,
          // and the handler is notified either way.
          Wkb.showCamera("GLSURFACEVIEWRENDER", false, AppContext.getBeautyOpen(), AppContext.getCameraRate());
        } catch (Exception e) {
          AppContext.showToastShort(e.getMessage());
        }
        wkbMsgHandler.sendEmptyMessage(0);
      }
    });

    //清空按钮
    ItemViewHorizontal reset = (ItemViewHorizontal) view.findViewById(R.id.more_reset);
    reset.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Wkb.reset() runs only from the confirm button; cancel leaves the project as it is.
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
        // Sent as soon as the dialog is shown, before the user chooses.
        wkbMsgHandler.sendEmptyMessage(0);
      }
    });
  }

  /**
   * 显示页面设置列表， Theme1使用
   *
   * @param ctx Activity上下文
   */
  public static void showPageSettings(Context ctx, LinearLayout handle) {
    // The window and seek bar are static and built on the first call for each context. Later calls
    // with the same context only reposition and refresh them.
    if (pageSettingsWindow != null && pageSettingsContext == ctx) {
      // 弹框显示的位置
      int[] location = new int[2];
      // The coordinates are relative to the window, which is what showAtLocation with NO_GRAVITY
      // uses.
      handle.getLocationInWindow(location);
      // Centres the popup on the handle. A handle at x 100 with width 60 and a popup 200 wide
      // gives 100 + 30 - 100 = 30. y is half way down the handle plus ScreenUtils2.dpToPx(15).
      int x = location[0] + handle.getWidth() / 2 -
          pageSettingsWindow.getContentView().getMeasuredWidth() / 2;
      int y = location[1] + handle.getHeight() / 2 + ScreenUtils2.dpToPx(15);
      pageSettingsWindow.showAtLocation(handle, Gravity.NO_GRAVITY, x, y);
      // Progress is a zero-based page index, so 5 pages give a range of 0 to 4.
      pageSeekBar.setMax(Wkb.getTotalPages() - 1);
      pageSeekBar.setProgress(Wkb.getPageIndex());
    } else {
      // A popup left open from another context is dismissed before the cached fields are replaced.
      if (pageSettingsWindow != null && pageSettingsWindow.isShowing()) {
        pageSettingsWindow.dismiss();
      }
      pageSettingsContext = ctx;
      View pageSettings = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.theme1_popup_page, null);
      pageSettingsWindow = new PopupWindow(pageSettings, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Measuring before the first show makes getMeasuredWidth() valid for the centring step.
      pageSettingsWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      pageSettingsWindow.setFocusable(true);
      ColorDrawable dw = new ColorDrawable(0x00);
      pageSettingsWindow.setBackgroundDrawable(dw);
      pageSettingsWindow.setAnimationStyle(R.style.popwindow_anim_style);
      // 设置PopupWindow消失监听器
      pageSettingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
        }
      });
      // 页面前推
      ItemView pmf = (ItemView) pageSettings.findViewById(R.id.page_move_forward);
      // These listeners read the static pageSeekBar when clicked, by which time it has been
      // assigned below. After each page change they refresh the range and the position, since the
      // page count or index may have changed.
      pmf.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Wkb.moveForward();
          pageSeekBar.setMax(Wkb.getTotalPages() - 1);
          pageSeekBar.setProgress(Wkb.getPageIndex());
        }
      });
      // 页面回滚
      ItemView pmb = (ItemView) pageSettings.findViewById(R.id.page_move_backwards);
      pmb.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Wkb.moveBackward();
          pageSeekBar.setMax(Wkb.getTotalPages() - 1);
          pageSeekBar.setProgress(Wkb.getPageIndex());
        }
      });
      // 页面删除
      ItemView pd = (ItemView) pageSettings.findViewById(R.id.page_delete);
      pd.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Wkb.deleteCurPage();
          pageSeekBar.setMax(Wkb.getTotalPages() - 1);
          pageSeekBar.setProgress(Wkb.getPageIndex());
        }
      });
      // 页面切换
      pageSeekBar = (SeekBar) pageSettings.findViewById(R.id.page_change);
      pageSeekBar.setMax(Wkb.getTotalPages() - 1);
      pageSeekBar.setProgress(Wkb.getPageIndex());
      pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // fromUser is not checked, so a setProgress call that changes the value also calls
          // trun2Page.
          Wkb.trun2Page(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          // Turns to the final position again when the user lets go.
          Wkb.trun2Page(seekBar.getProgress());
        }
      });
      // Now the window is set and the context matches, so this call takes the first branch and
      // shows the popup; it recurses only once.
      showPageSettings(ctx, handle);
    }
  }
}
