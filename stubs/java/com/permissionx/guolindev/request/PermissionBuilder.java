// Stand-in for PermissionX's PermissionBuilder (com.permissionx.guolindev.request): asks the
// Activity for the permissions through a headless fragment, lets the app explain or send the user to
// settings for the denied ones, and reports which were granted.
package com.permissionx.guolindev.request;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionBuilder {
    private static final String TAG = "PermissionXStandIn";
    private final FragmentActivity activity;
    private final List<String> permissions;
    private ExplainReasonCallback explainCallback;
    private ForwardToSettingsCallback forwardCallback;
    private RequestCallback requestCallback;
    private boolean explained;

    public PermissionBuilder(FragmentActivity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public PermissionBuilder onExplainRequestReason(ExplainReasonCallback callback) {
        explainCallback = callback;
        return this;
    }

    public PermissionBuilder onForwardToSettings(ForwardToSettingsCallback callback) {
        forwardCallback = callback;
        return this;
    }

    public void request(RequestCallback callback) {
        requestCallback = callback;
        requestAgain(denied());
    }

    private List<String> denied() {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) list.add(p);
        }
        return list;
    }

    void requestAgain(List<String> toAsk) {
        if (toAsk.isEmpty()) {
            finish();
            return;
        }
        fragment().ask(toAsk.toArray(new String[0]));
    }

    private RequestFragment fragment() {
        RequestFragment f = (RequestFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (f == null) {
            f = new RequestFragment();
            activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
        }
        f.builder = this;
        return f;
    }

    void onAskResult() {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            finish();
            return;
        }
        List<String> canAsk = new ArrayList<>();
        List<String> forever = new ArrayList<>();
        for (String p : denied) {
            if (activity.shouldShowRequestPermissionRationale(p)) canAsk.add(p);
            else forever.add(p);
        }
        if (explainCallback != null && !explained && !canAsk.isEmpty()) {
            explained = true;
            explainCallback.onExplainReason(new ExplainScope(this), canAsk);
        } else if (forwardCallback != null && !forever.isEmpty()) {
            forwardCallback.onForwardToSettings(new ForwardScope(this), forever);
        } else {
            finish();
        }
    }

    /**
     * PermissionX's own dialog lists the permissions and shows a negative button only when
     * negative text is given. This plain AlertDialog shows just the message and always adds a
     * Cancel button, which ends the request with the current results.
     */
    void dialog(String message, String positiveText, final Runnable onPositive) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (d, w) -> onPositive.run())
                .setNegativeButton(android.R.string.cancel, (d, w) -> finish())
                .show();
    }

    void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        fragment().startActivityForResult(intent, 2);
    }

    void finish() {
        List<String> granted = new ArrayList<>(permissions);
        List<String> denied = denied();
        granted.removeAll(denied);
        if (requestCallback != null) requestCallback.onResult(denied.isEmpty(), granted, denied);
    }

    public static class RequestFragment extends Fragment {
        PermissionBuilder builder;

        void ask(String[] perms) {
            requestPermissions(perms, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (builder != null) builder.onAskResult();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (builder != null) builder.finish();
        }
    }
}
