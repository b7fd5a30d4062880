// Stand-in for PermissionX's ForwardScope (com.permissionx.guolindev.request): sends the user to the
// app's settings page for permissions that can no longer be asked for.
package com.permissionx.guolindev.request;

import java.util.List;

public class ForwardScope {
    private final PermissionBuilder builder;

    ForwardScope(PermissionBuilder builder) {
        this.builder = builder;
    }

    public void showForwardToSettingsDialog(List<String> permissions, String message, String positiveText) {
        builder.dialog(message, positiveText, builder::openSettings);
    }
}
