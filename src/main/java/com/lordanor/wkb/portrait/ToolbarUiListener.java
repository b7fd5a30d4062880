/*
 * Toolbar callbacks to open the left menu and toggle the spotlight.
 */
package com.lordanor.wkb.portrait;

public interface ToolbarUiListener {
    void openLeftMenu();

    void setSpotLightVisible(boolean visible);
}
