// Stand-in for PermissionX (com.permissionx.guolindev; every Maven Central build is androidx-only):
// entry point.
package com.permissionx.guolindev;

import android.support.v4.app.FragmentActivity;

public final class PermissionX {
    private PermissionX() {
    }

    public static PermissionMediator init(FragmentActivity activity) {
        return new PermissionMediator(activity);
    }
}
