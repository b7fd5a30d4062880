/*
 * Chooses the preview decoder class from the render type string.
 */
package net.calritix.camerapreview;

import android.content.Context;

/**
 * Builds the preview decoder for a render type.
 */
public class DecoderFactory {

    public static PreviewDecoder create(Context context, String renderType) {
        if ("IMAGEVIEWRENDER".equals(renderType)) {
            return new ImageViewRender(context);
        }
        if ("STREAMRENDER".equals(renderType)) {
            return new SurfaceViewRender(context);
        }
        // Any other value, null included, gets the GL decoder.
        return new GLSurfaceViewRender(context);
    }
}
