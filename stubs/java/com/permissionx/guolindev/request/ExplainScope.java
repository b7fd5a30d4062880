// Stand-in for PermissionX's ExplainScope (com.permissionx.guolindev.request): explains why the
// permissions are needed, then asks for them again.
package com.permissionx.guolindev.request;

import java.util.List;

public class ExplainScope {
    private final PermissionBuilder builder;

    ExplainScope(PermissionBuilder builder) {
        this.builder = builder;
    }

    public void showRequestReasonDialog(final List<String> permissions, String message, String positiveText) {
        builder.dialog(message, positiveText, () -> builder.requestAgain(permissions));
    }
}
