/*
 * Describes one render target: its Surface, a tag used as its key, size, rotation, beauty flag and
 * the EGL WindowSurface made for it, to which makeCurrent and swapBuffers forward.
 */
package com.ixrito.wkbcamera.opengl;

import android.view.Surface;

import wkb.core2.opengllive.eglcore.gles.WindowSurface;

/**
 * 预览的一系列操作
 */
public class Previewer {
    public static final String PREVIEW = "preview";
    public static final String RECODER = "recoder";

    public Surface surface;
    public String tag;
    public int width;
    public int height;
    public int degree;
    public boolean beauty;
    public WindowSurface window;

    public void makeCurrent() {
        window.makeCurrent();
    }

    public void swapBuffers() {
        window.swapBuffers();
    }
}
