package net.calritix.camerapreview.magiccamera.utils;

import android.content.Context;

/**
 * Context of the GL camera preview, kept for its filters.
 */
public class AppContext {
    public static Context context;
}
