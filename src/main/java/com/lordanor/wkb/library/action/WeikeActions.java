/*
 * Carries out the per-video actions of the library screen for one Activity, held through a weak
 * reference: deleting, renaming, an edit menu that launches the video editors, playback, and a
 * save menu for saving to the camera folder, sharing and uploading. Non-VIP users are limited in
 * two ways: the editing tools show the VIP dialog outright, while save and share draw on
 * per-action counters kept in LocalDataStore. Uploading goes through checkAndUpload, which sends a
 * logged-out user to the login screen with request code 1040; the host must pass that result to
 * handleResult, which then opens the upload screen. confirmDelete and renameVideo cast the
 * activity to Library2, and release clears the reference, so it must be the last call.
 */
package com.lordanor.wkb.library.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.DredgeVipActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.Library2;
import com.lordanor.wkb.library.VideoUpload;
import com.lordanor.wkb.library.remote.LoginStateChecker;
import com.lordanor.wkb.library.remote.WeikeDeleter;
import com.lordanor.wkb.library.wxupload.WxVideoUpload;
import com.lordanor.wkb.ui.LocalVideoPlay2;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.LocalDataStore;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.VipDialogs;
import com.lordanor.wkb.videoedit.VideoConcat;
import com.lordanor.wkb.videoedit.VideoCut;
import com.lordanor.wkb.videoedit.VideoSplitter;
import com.lordanor.wkb.videoedit.VideoTitles;
import com.lordanor.wkb.videoedit.VideoWatermark;
import com.lordanor.wkb.view.SelectedDialog;

import app.dialog.CustomAlertDialog;
import app.math.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeikeActions {
    /**
     * Weak, so this helper does not keep a finished activity alive; every method calls get() and
     * uses the result directly, so the activity must still exist when they run.
     */
    private WeakReference<Activity> activityRef;

    public WeikeActions(Activity aty) {
        this.activityRef = new WeakReference<Activity>(aty);
    }

    /**
     * 返回某项功能的剩余次数,会员不受限制
     * @param action 功能编号
     * @param doUpdate 是否扣减一次
     */
    private int useBalance(int action, boolean doUpdate) {
        // VIP users always get 1, which every caller treats as allowed, and no counter is read or
        // changed.
        if (LoginManager.getVipLevel() > 0) {return 1;}

        // decrease the balance
        int balance = 10;
        LocalDataStore store = new LocalDataStore();
        String key = balanceKey(action);
        try {
            String value = store.get2(key);
            balance = Integer.parseInt(value);
            Log.d("######", "balance: " + balance);
            // The result is the balance before the decrement: a stored 3 returns 3 and stores 2,
            // while a stored 0 returns 0 and stores nothing, which is why callers test the result
            // with > 0.
            if (doUpdate && balance > 0) {
                store.put(key, String.valueOf(balance - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return balance;
    }

    private String balanceKey(int action) {
        // One counter per action number, e.g. 201001 is stored under anonymous_201001.
        return "anonymous_" + action;
    }

    private String balanceTip(int action) {
        if (LoginManager.getVipLevel() > 0) {
            return null;
        }

        // Reads the count without using one up; a count of 0 or below gives the no_vip_tips text
        // instead of the formatted func_balance hint, and VIP users get null above.
        int balance = useBalance(action, false);
        if (balance > 0)
            return String.format(BaseApplication.context().getString(R.string.func_balance), balance);
        else return BaseApplication.context().getString(R.string.no_vip_tips);
    }

    public void release() {
        activityRef = null;
    }

    public void handleResult(int reqCode, int resCode, Intent data) {
        // A null data Intent or missing extras throw inside the try and are only logged, so
        // nothing is started.
        try {
            // 微课列表登入事件
            Bundle bundle = data .getExtras();
            // Only request code 1040, the login started by checkAndUpload, is handled; the weike
            // id is read back from the LoginParams extra, the key under which checkAndUpload
            // passed it to the login screen.
            if (reqCode == 1040) { // 登录上传
                int result = bundle.getInt("result");
                long weikeId = bundle.getLong("LoginParams");
                // Only result 1 opens VideoUpload, with request code 1050, the same code
                // startUploadActivity uses.
                if (result == 1) {
                    Intent intent = new Intent(BaseApplication.context(), VideoUpload.class);
                    intent.putExtra("WeikeId", weikeId);
                    activityRef.get().startActivityForResult(intent, 1050);
                }
            }
        } catch (Exception be) {
            be.printStackTrace();
        }
    }

    /**
     * Nothing is deleted until the delete button is pressed; afterwards the Library2 host leaves
     * select mode.
     */
    public void confirmDelete(final long weikeId) {
        CustomAlertDialog dialog = new CustomAlertDialog(activityRef.get());
        dialog.setTitle(BaseApplication.resources().getString(R.string.library_delete_title));
        dialog.addCancel().addBtn(1, BaseApplication.resources().getString(R.string.delete), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                WeikeDeleter.deleteWeike(weikeId);
                dialog.close();
                ((Library2) activityRef.get()).setSelectMode(false);
            }
        }).show();
    }

    /**
     * Each option id is matched in the listener's switch: 1 renames for every user, and 2 to 6
     * open an editor activity with request code 8001 for VIP users and the VIP dialog otherwise.
     * The dialog is dismissed after every choice, the VIP case included.
     */
    public void showEditMenu(final long weikeId) {
        SelectedDialog dialog = new SelectedDialog(activityRef.get());
        dialog.show();
        dialog.setOnSelectedListener(new SelectedDialog.OnSelectedListener() {
            @Override
            public void onSelected(SelectedDialog.Option option) {
                Intent intent = null;
                switch (option.getId()) {
                    case 1: // rename
                        renameVideo(weikeId);
                        break;
                    case 2: // titles
                        // Level 0 counts as not VIP; the break inside the if skips launching the
                        // editor.
                        if (LoginManager.getVipLevel() == 0) {
                            VipDialogs.showVipDialog(activityRef.get());
                            break;
                        }
                        intent = new Intent(activityRef.get(), VideoTitles.class);
                        intent.putExtra("WeikeId", weikeId);
                        activityRef.get().startActivityForResult(intent, 8001);
                        break;
                    case 3: // split
                        if (LoginManager.getVipLevel() == 0) {
                            VipDialogs.showVipDialog(activityRef.get());
                            break;
                        }
                        intent = new Intent(activityRef.get(), VideoSplitter.class);
                        intent.putExtra("WeikeId", weikeId);
                        activityRef.get().startActivityForResult(intent, 8001);
                        break;
                    case 4: // cut
                        if (LoginManager.getVipLevel() == 0) {
                            VipDialogs.showVipDialog(activityRef.get());
                            break;
                        }
                        intent = new Intent(activityRef.get(), VideoCut.class);
                        intent.putExtra("WeikeId", weikeId);
                        activityRef.get().startActivityForResult(intent, 8001);
                        break;
                    case 5:
                        if (LoginManager.getVipLevel() == 0) {
                            VipDialogs.showVipDialog(activityRef.get());
                            break;
                        }
                        intent = new Intent(activityRef.get(), VideoWatermark.class);
                        intent.putExtra("WeikeId", weikeId);
                        activityRef.get().startActivityForResult(intent, 8001);
                        break;
                    case 6:
                        if (LoginManager.getVipLevel() == 0) {
                            VipDialogs.showVipDialog(activityRef.get());
                            break;
                        }
                        intent = new Intent(activityRef.get(),VideoConcat.class);
                        intent.putExtra("WeikeId", weikeId);
                        activityRef.get().startActivityForResult(intent, 8001);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });

        List<SelectedDialog.Option> lst = new ArrayList<>();
        lst.add(dialog.new Option(1, R.drawable.weike_rename, BaseApplication.context().getString(R.string.rename)));
        lst.add(dialog.new Option(2, R.drawable.weike_add_cover, BaseApplication.context().getString(R.string.add_titles)));
        lst.add(dialog.new Option(3, R.drawable.weike_split, BaseApplication.context().getString(R.string.cut)));
        lst.add(dialog.new Option(4, R.drawable.weike_trim, BaseApplication.context().getString(R.string.delete_part)));
        lst.add(dialog.new Option(5, R.drawable.weike_add_cover, BaseApplication.context().getString(R.string.add_watermark)));
        lst.add(dialog.new Option(6, R.drawable.weike_concat, BaseApplication.context().getString(R.string.video_concat)));
        // All six options are visible at once.
        dialog.setItemsVisibleCount(6);
        dialog.setData(lst);
    }

    public void playVideo(long weikeId) {
        Intent intent = new Intent(BaseApplication.context(), LocalVideoPlay2.class);
        // The key here is lowercase weikeId, unlike the WeikeId extra used for the editors and the
        // upload screens.
        intent.putExtra("weikeId", weikeId);
        activityRef.get().startActivity(intent);
    }

    public void showSaveMenu(long weikeId) {
        // The bean is loaded once, when the menu opens, and the option handlers work on that copy.
        final WeikeBean bean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        SelectedDialog dialog = new SelectedDialog(activityRef.get());
        dialog.show();
        dialog.setOnSelectedListener(new SelectedDialog.OnSelectedListener() {
            @Override
            public void onSelected(SelectedDialog.Option option) {
                int selected = option.getId();
                switch (selected) {
                    case 1: // save to dcim/camera
                        // useBalance with doUpdate true uses up one save as soon as the option is
                        // chosen, before the confirmation dialog, so for a non-VIP user cancelling
                        // that dialog still costs one.
                        if (useBalance(201001, true) > 0) {
                            saveToDcim(bean);
                        } else {
                            VipDialogs.showVipDialog(activityRef.get());
                        }
                        break;
                    case 2: // share
                        if (useBalance(201002, true) > 0) {
                            shareVideo(bean);
                        } else {
                            VipDialogs.showVipDialog(activityRef.get());
                        }
                        break;
                    case 3:
                        checkAndUpload(bean.getId());
                        break;
                }
                dialog.dismiss();
            }
        });

        List<SelectedDialog.Option> lst = new ArrayList<>();
        boolean isWxVersion = DeviceUtils.isWxVersion();
        if (!isWxVersion) { // 微信套壳去除保存和分享
            // The hint under each option comes from balanceTip and is computed once, when the menu
            // opens.
            lst.add(dialog.new Option(1, R.drawable.weike_save, BaseApplication.context().getString(R.string.save_to_dcim), balanceTip(201001), true));
            lst.add(dialog.new Option(2, R.drawable.weike_share, BaseApplication.context().getString(R.string.share_to_friends), balanceTip(201002), true));
        }
        // Two visible rows, raised to three when the upload option is added; in the WeChat version
        // the list may then hold only the upload option.
        dialog.setItemsVisibleCount(2);
        // Upload is offered only when bean.isExists() is true.
        if (bean.isExists()) {
            lst.add(dialog.new Option(3, R.drawable.weike_upload, BaseApplication.context().getString(R.string.upload_to_platform)));
            dialog.setItemsVisibleCount(3);
        }
        dialog.setData(lst);
    }

    private void saveToDcim(final WeikeBean bean) {
        final CustomAlertDialog dialog = new CustomAlertDialog(activityRef.get());
        // The copy happens only after the ensure button is pressed.
        dialog.setTitle(BaseApplication.resources().getString(R.string.library_save_title)).addCancel().addBtn(BaseApplication.context().getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog customAlertDialog) {
                // 源文件
                String videoPath = AppConfig.wkbDir + bean.getFile_name() + ".mp4";
                File original = new File(videoPath);

                // 要保存到系统相册的文件
                String title = TextUtils.isEmpty(bean.getTitle()) ? bean.getFile_name() : bean.getTitle();
                File target = uniqueFile(title, 0);

                // 复制文件到相册，并刷新相册
                int message;
                if (original.exists()) {
                    FileUtils3.copyFile(original.getPath(), target.getPath());
                    // Both the new copy and the source are passed to the media scanner so the
                    // gallery lists the copy at once.
                    activityRef.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                    activityRef.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(original)));
                    message = R.string.library_save_done;
                } else {
                    // When the app's mp4 is missing nothing is copied and only the error toast is
                    // shown.
                    message = R.string.library_save_error;
                }
                BaseApplication.showToast(BaseApplication.resources().getString(message));

                customAlertDialog.close();
            }
        }).show();
    }

    /**
     * 创建独一无二的文件名称
     */
    @NonNull
    private File uniqueFile(String filename, int suffix) {
        // Tries names in DCIM/Camera recursively until one is free: if Lesson.mp4 exists the next
        // try is Lesson(1); if that exists too, the text from the last '(' is cut and Lesson(2) is
        // tried, and so on. A title already containing '(' loses that part on the first retry,
        // e.g. Week(3) becomes Week(1).
        File target = new File(Environment.getExternalStorageDirectory()
                + "/DCIM/Camera/" + filename + ".mp4");
        if (target.exists()) {
            suffix += 1;
            int lastIndex = filename.lastIndexOf("(");
            if (lastIndex != -1) {
                filename = filename.substring(0, lastIndex);
            }

            return uniqueFile(filename + "(" + suffix + ")", suffix);
        } else {
            return target;
        }
    }

    private void shareVideo(WeikeBean bean) {
        String videoPath = AppConfig.wkbDir + bean.getFile_name() + ".mp4";
        // Shares the app's own copy through a plain file Uri with type video/mp4, via a chooser
        // titled library_share_title.
        Uri uri = Uri.fromFile(new File(videoPath));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/mp4");
        activityRef.get().startActivity(Intent.createChooser(intent, BaseApplication.resources().getString(R.string.library_share_title)));
    }

    /**
     * 检查是否登入，如果登入了就在检查通过后开始上传微课，未通过则提示开通会员
     * 否则开启登录上传界面，之后获得登录结果再处理上传事件
     */
    public void checkAndUpload(final long weikeId) {
        if (BaseApplication.getLoginUserBean().isLogin()) {
            // Local mode and the WeChat version skip the VIP check and open the upload screen
            // directly.
            if (DeviceUtils.isLocalMode() || DeviceUtils.isWxVersion()) {
                startUploadActivity(weikeId);
            } else {
                // LoginStateChecker reports VIP status through the callback; a non-VIP user gets a
                // dialog whose go-ahead button opens DredgeVipActivity with request code 2020, and
                // the upload is not started.
                new LoginStateChecker(new LoginStateChecker.Callback() {
                    @Override
                    public void callback(boolean isVip) {
                        if (isVip) {
                            startUploadActivity(weikeId);
                        } else {
                            CustomAlertDialog dialog = new CustomAlertDialog(activityRef.get());
                            dialog.setDesc(BaseApplication.resources().getString(R.string.library_storage_tips))
                                    .addCancel(BaseApplication.resources().getString(R.string.nexttime))
                                    .addBtn(BaseApplication.resources().getString(R.string.goahead), new CustomAlertDialog.ButtonClickListener() {
                                        @Override
                                        public void onClick(CustomAlertDialog dialog) {
                                            Intent intent = new Intent(activityRef.get(), DredgeVipActivity.class);
                                            activityRef.get().startActivityForResult(intent, 2020);
                                            dialog.close();
                                        }
                                    }).show();
                        }
                    }
                }).checkLogin();
            }
        } else {
            Intent intent = new Intent(activityRef.get(), AccountInput.class);
            // The weike id is passed to the login screen so handleResult can resume the upload for
            // that same video.
            intent.putExtra("LoginParams", weikeId);
            activityRef.get().startActivityForResult(intent, 1040);
        }
    }

    private void renameVideo(long weikeId) {
        final WeikeBean bean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        CustomAlertDialog dialog = new CustomAlertDialog(activityRef.get());
        dialog.setTitle(BaseApplication.resources().getString(R.string.library_edit_title));
        dialog.addInput(32);
        dialog.addCancel();
        // Checks run in order: empty input shows one toast, an unchanged title just closes the
        // dialog, an invalid name shows another toast; in both toast cases the dialog stays open.
        dialog.addBtn(BaseApplication.resources().getString(R.string.library_edit_ok), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                String filename = dialog.getText();
                if (StringUtils.isEmpty(filename)) {
                    BaseApplication.showToast(activityRef.get().getString(R.string.main_save_title_5));
                    return;
                }
                if (bean.getTitle().equals(filename)) {
                    dialog.close();
                    return;
                }
                if (!FileNameUtil.isValidName(filename)) {
                    BaseApplication.showToast(activityRef.get().getString(R.string.main_save_title_6));
                    return;
                }

                // FileNameUtil turns the requested name into a unique one, which is then used both
                // for the mp4 on disk and for the record.
                String nutiqueName = FileNameUtil.makeUniqueName(filename);

                String oldFile = AppConfig.wkbDir + bean.getFile_name() + ".mp4";
                String newFile = AppConfig.wkbDir + nutiqueName + ".mp4";
                new File(oldFile).renameTo(new File(newFile));

                // The record is reloaded by id rather than reused, then title and file name are
                // both set to the unique name so they match afterwards.
                WeikeBean wkBean = WeikeBeanDaoHelper.getInstance().getDataById(bean.getId());
                wkBean.setTitle(nutiqueName);
                wkBean.setFile_name(nutiqueName);
                WeikeBeanDaoHelper.getInstance().update(wkBean);

                ((Library2) activityRef.get()).setSelectMode(false);
                dialog.close();
            }
        });
        dialog.show();
        // The input is filled with the current title after the dialog is shown.
        dialog.setText(bean.getTitle());
    }

    private void startUploadActivity(long weikeId) {
        Intent intent = null;
        // The WeChat version uploads through WxVideoUpload, the others through VideoUpload; both
        // get the WeikeId extra and request code 1050.
        if (DeviceUtils.isWxVersion()) {
            intent = new Intent(activityRef.get(), WxVideoUpload.class);
        } else {
            intent = new Intent(activityRef.get(), VideoUpload.class);
        }
        intent.putExtra("WeikeId", weikeId);
        activityRef.get().startActivityForResult(intent, 1050);
    }
}
