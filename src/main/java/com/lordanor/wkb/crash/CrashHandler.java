/*
 * Catches exceptions that no thread handled, writes each one to a timestamped trace file on
 * external storage, posts that file to the server, and then passes the exception to whichever
 * handler was the default before. init must run first: it stores the context that writeDeviceInfo
 * reads and installs the single instance as the default handler. On a crash, uncaughtException
 * calls dumpCrash. dumpCrash writes the file through writeDeviceInfo, then calls uploadLog, which
 * runs ErrorLogService.formPost on a ReflectiveTask.
 */
package com.lordanor.wkb.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.crop.StoragePaths;
import app.config.ServerConfig;

import com.lordanor.wkb.AppContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * No separator is added between rootDir and the subfolder name, so the path relies on rootDir
     * already ending in one.
     */
    private static final String crashDir = StoragePaths.rootDir + "wkb" + File.separator;
    private static CrashHandler instance = new CrashHandler();
    /**
     * Handler that was the default before init ran; when it is null, nothing runs after the dump.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Application context from init; writeDeviceInfo uses it to look up this app's package info.
     */
    private Context context;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Any failure, including the 5 s timeout from get, is thrown up through dumpCrash to the catch
     * in uncaughtException.
     */
    private void uploadLog(File file) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("OS", "80");
        body.put("OSVERSION", android.os.Build.VERSION.RELEASE);
        body.put("TERMINAL", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        body.put("CPU", android.os.Build.CPU_ABI);
        body.put("APPVERSION", AppContext.getInstance().getAppVersion(true));
        body.put("PTYPE", "80");
        body.put("SN", AppContext.getInstance().getDeviceSn());
        Map<String, String> files = new HashMap<>();
        files.put("CrashReport", file.getPath());

        // Runs formPost on a background task with (String, HashMap, HashMap) as the argument
        // classes, and waits up to 5 s for it so the report is sent before the crash is passed on.
        ReflectiveTask task = new ReflectiveTask(ErrorLogService.class, "formPost");
        task.execute(ServerConfig.getCurrentBaseUrl() + "/service/product/errorlogfile", body, files).get(5, TimeUnit.SECONDS);
    }

    private void writeDeviceInfo(PrintWriter out) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        out.print("App Version: ");
        out.print(pi.versionName);
        out.print('_');
        out.println(pi.versionCode);

        out.print("OS Version: ");
        out.print(Build.VERSION.RELEASE);
        out.print("_");
        out.println(Build.VERSION.SDK_INT);

        out.print("Vendor: ");
        out.println(Build.MANUFACTURER);

        out.print("Model: ");
        out.println(Build.MODEL);

        out.print("CPU ABI: ");
        out.println(Build.CPU_ABI);
    }

    private void dumpCrash(Throwable error) throws Exception {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
            return;
        }

        File file = new File(crashDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        long current = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(current));
        // The name holds the time to the second, and FileWriter truncates an existing file, so two
        // crashes in the same second leave one file.
        File trace = new File(crashDir + "crash" + time + ".trace");

        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(trace)));
            pw.println(time);
            writeDeviceInfo(pw);
            pw.println();
            error.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CrashHandler", "dump crash info failed");
        }

        uploadLog(trace);
    }

    /**
     * The previous default is read before this call replaces it. A second call would record this
     * instance as the previous handler, and uncaughtException would then call itself.
     */
    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Dump and upload errors are swallowed here, so the previous handler still gets the
        // exception.
        try {
            dumpCrash(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ex.printStackTrace();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
