package net.calritix.camerapreview;

import android.view.View;

/**
 * A view that opens the camera given in CameraParams and shows its frames.
 */
public interface PreviewDecoder {
    View getView();

    void setDecoderListener(DecoderListener decoderListener);

    void start(CameraParams params) throws Exception;

    void stop();

    void switchCamera() throws Exception;
}
