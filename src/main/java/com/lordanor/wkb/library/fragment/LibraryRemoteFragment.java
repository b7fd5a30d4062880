/*
 * Gives a button that opens an external app. A tap looks up the first of two package names and, if
 * that is absent, the second; when neither is installed, a dialog offers a download page opened
 * through an app chooser. Otherwise the package's launcher activity is started, and any failure
 * there shows a toast.
 */
package com.lordanor.wkb.library.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import app.dialog.CustomAlertDialog;
import app.config.ServerConfig;

import java.util.List;

public class LibraryRemoteFragment extends Fragment {
    private Button wkzjButton;
    /**
     * The application context, set in onCreateView; the package lookups depend on it, which holds
     * because they run only from the button tap.
     */
    private Context context;

    /**
     * Returns null rather than throwing when the package is not installed, and openWkzjApp uses
     * that null as its not-found signal.
     */
    private PackageInfo findPackage(String name) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    private void openWkzjApp() {
        PackageInfo info = findPackage("net.ixrito.wkzjapp.teacher");
        if (info == null) {
            info = findPackage("net.ixrito.wkzjapp.student");
        }

        if (info == null) {
            // The download button opens the page under the server's web base URL and then closes
            // the dialog.
            new CustomAlertDialog(getActivity()).setTitle(getString(R.string.to_install_wkzj_tips)).addCancel().addBtn(getString(R.string.download), new CustomAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog dialog) {
                    LibraryRemoteFragment.openUrl(getActivity(), ServerConfig.getWebBaseUrl() + "/mobile/html/appdownload");
                    dialog.close();
                }
            }).show();
        } else {
            try {
                // launchApp can throw when the package has no launcher activity; catching here
                // turns that into a toast.
                launchApp(info);
            } catch (Exception e) {
                BaseApplication.showToast(getString(R.string.open_wkzj_failed_tip));
            }
        }
    }

    /**
     * Wraps an ACTION_VIEW intent in a chooser so the user picks which app opens the link.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.choose_app_to_open));
        context.startActivity(chooser);
    }

    /**
     * Asks the package manager for the package's MAIN/LAUNCHER activities and starts the first one
     * by explicit component; it starts through the fragment, so the fragment must be attached to
     * an activity.
     */
    private void launchApp(PackageInfo info) {
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(info.packageName);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // throws when the package has no launcher activity; the caller reports the failure
        ResolveInfo resolveInfo = resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_remote, container, false);
        context = BaseApplication.context();

        wkzjButton = (Button) view.findViewById(R.id.librmt_wkzj);
        wkzjButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWkzjApp();
            }
        });

        return view;
    }
}
