/*
 * Entry screen that prepares the app, then shows the main menu. initView sets up crash reporting
 * and the session, creates the app's folders and marker files once per process, runs the base
 * setup and device-info helpers, and shows MenuFragment at once. Work that needs the laid-out view
 * is posted to the decor view: it binds and initialises the wkb core with the real display size
 * and the base view size, and, only when write-storage permission is held, checks for updates,
 * checks login, tags crash reports with the user id and requests the ad config. The core binding
 * is released in onDestroy, and Back either finishes at once or asks before exiting the app.
 */
package com.lordanor.wkb.launch;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.crash.CrashHandler;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.session.SessionManager;
import com.lordanor.wkb.launch.fragment.MenuFragment;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.UpdateChecker;
import com.tencent.bugly.crashreport.CrashReport;

import app.config.RequestSender;
import app.dialog.CustomAlertDialog;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class Launch1Activity extends BaseActivity {

	/**
	 * Static, so it lasts for the whole process across instances; it becomes true only when every
	 * folder and file step succeeds, so any failure makes the next call redo all checks.
	 */
	private static boolean storageReady = false;

	public static String wkbBindKey = "com.lordanor.wkb.launch.Launch1Activity";

	private void showMenuFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// replace, not add, so running this again leaves a single MenuFragment in the container.
		fm.beginTransaction()
				.replace(R.id.container, MenuFragment.newInstance(0, -1), "MenuFragment").commit();
	}

	private boolean hasStoragePermission() {
		if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}

	// 确保所需目录和文件存在，全部就绪后不再重复检查
	private void prepareStorage() {
		if (storageReady) {
			return;
		}

		// A failure only clears result; later steps still run, so as many folders as possible are
		// created in one pass.
		boolean result = true;
		if (!FileUtils3.fileExists(AppConfig.rootDir)) {
			if (!FileUtils3.createDirectory(AppConfig.rootDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.wkbDir)) {
			if (!FileUtils3.createDirectory(AppConfig.wkbDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.imagesDir)) {
			if (!FileUtils3.createDirectory(AppConfig.imagesDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.cacheImagesDir)) {
			if (!FileUtils3.createDirectory(AppConfig.cacheImagesDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.resourcesDir)) {
			if (!FileUtils3.createDirectory(AppConfig.resourcesDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.dbDir)) {
			if (!FileUtils3.createDirectory(AppConfig.dbDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.workspaceDir)) {
			if (!FileUtils3.createDirectory(AppConfig.workspaceDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.workspaceImagesDir)) {
			if (!FileUtils3.createDirectory(AppConfig.workspaceImagesDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.workspaceVideoEditDir)) {
			if (!FileUtils3.createDirectory(AppConfig.workspaceVideoEditDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.workspaceRootDir)) {
			if (!FileUtils3.createDirectory(AppConfig.workspaceRootDir)) {
				result = false;
			}
		}


		if (!FileUtils3.fileExists(AppConfig.downloadDir)) {
			if (!FileUtils3.createDirectory(AppConfig.downloadDir)) {
				result = false;
			}
		}

		if (!FileUtils3.fileExists(AppConfig.cacheDir)) {
			if (!FileUtils3.createDirectory(AppConfig.cacheDir)) {
				result = false;
			}
		}

		// The file name is appended straight to rootDir with no separator added.
		String description = AppConfig.rootDir + "微课文件 请勿删除.txt";
		if (!FileUtils3.fileExists(description)) {
			File descFile = new File(description);
			try {
				// The file was just found missing, so false here counts as a failure.
				if (!descFile.createNewFile()) {
					result = false;
				}
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		}

		// A .nomedia file tells Android's media scanner to skip this folder's media.
		description = AppConfig.rootDir + ".nomedia";
		if (!FileUtils3.fileExists(description)) {
			File descFile = new File(description);
			try {
				if (!descFile.createNewFile()) {
					result = false;
				}
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		}

		storageReady = result;
	}

	private void fetchRemoteConfig() {
		AdHelper adHelper = new AdHelper(this);
		RequestSender.requestMainAd(new com.loopj.android.http.AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// While ScreenRecorder reports running, the response is dropped; failures are
				// ignored too.
				if (ScreenRecorder.getInstance().isRunning()) {
					return;
				}
				adHelper.handleMainAdResponse(bytes);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	private void findView() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_launch1;
	}

    @Override
	public void initView() {
		// The custom crash handler is installed only on Android 9 (API 28).
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P) {
			CrashHandler.getInstance().init(getApplicationContext());
		}
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		SessionManager.getInstance().init((BaseApplication) getApplication());
        // Runs before permission may be granted; if folders cannot be created, storageReady stays
        // false and onRequestPermissionsResult retries.
        prepareStorage();
        super.initView();
		DeviceUtils.initDeviceInfo();
		DeviceUtils.initDeviceConfig();
        findView();
		// Posted to the decor view so it runs in a later message-loop pass, when mBaseView usually
		// has its measured width and height for initWkbCore.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				// Any exception is printed and swallowed, so a failure in one step skips the steps
				// after it.
				try {
					initWkbCore();
					if (hasStoragePermission()) {
						// The update check runs only when the stored setting is exactly "1".
						if ("1".equals(AppContext.getUpdateRemind())) {
							new UpdateChecker(Launch1Activity.this).checkForUpdate();
						}
						LoginManager.checkLoginStatus(Launch1Activity.this);
						LoginUserBean account = BaseApplication.getLoginUserBean();
						CrashReport.setUserId(getApplicationContext(), "" + account.getUserid());
						if (DeviceUtils.isAdEnabled()) {
							fetchRemoteConfig();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The menu is shown right away, before the posted work runs.
		showMenuFragment();
	}

	private void initWkbCore() {
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		// getRealSize gives the full display size, including areas used by system bars.
		display.getRealSize(point);
		// Bound under wkbBindKey before init; onDestroy unbinds the same key.
		wkb.core2.export.Wkb.bind(wkbBindKey);
		wkb.core2.export.Wkb.init(BaseApplication.context(),
				new FrameLayout(this),
				point.x,
				point.y, mBaseView.getWidth(), mBaseView.getHeight(),
				0, 0, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wkb.core2.export.Wkb.unbind(wkbBindKey);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When AppContext.isStartFromWkzj() is true, Back closes only this screen with no
			// prompt.
			if (AppContext.isStartFromWkzj()) {
				finish();
				return true;
			}
			// Otherwise a confirm dialog appears: cancel just closes it, and the second button
			// exits the app through AppManager.
			new CustomAlertDialog(this)
					.setTitle(BaseApplication.resources().getString(
							R.string.main_back_title))
					.addCancel(
							new CustomAlertDialog.ButtonClickListener() {

								@Override
								public void onClick(CustomAlertDialog dialog) {
									dialog.close();
								}
							})
					.addBtn(1,
							BaseApplication.resources().getString(
									R.string.menu_logout), new CustomAlertDialog.ButtonClickListener() {
								@Override
								public void onClick(CustomAlertDialog dialog) {
									dialog.close();
									AppManager.getInstance().exitApp(Launch1Activity.this);
								}
							}).show();
			// Returning true stops the default Back handling from also finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first permission in the result is checked; when it is READ_EXTERNAL_STORAGE and
		// granted, storage setup is retried, which does nothing if storageReady is already true.
		if (permissions != null && permissions.length > 0) {
			if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					prepareStorage();
				}
			}
		}
		// Every result is still handed to PermissionHelper, whatever was checked above.
		PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, null);
	}
}
