/*
 * Declares a preview renderer that is shown with parameters, hidden, and exposes its View.
 */
package net.calritix.camerapreview;

import android.view.View;

public interface Render {
    void show(CameraPreviewParams params);
    void hide();
    View getView();
}
