/*
 * Holds one EGLSurface, created from the Surface in the constructor, and forwards each call to
 * EglCore with that surface; release() frees the EGL surface and, when asked, the Surface too.
 */
package wkb.core2.opengllive.eglcore.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on an Android Surface, drawn with the context of its EglCore.
 */
public class WindowSurface {

    private final EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface release the Surface too when this window is released
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        // The EGL surface exists from construction on, so the Surface passed in must be ready for
        // EGL at that point.
        this.eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public int getWidth() {
        return eglCore.querySurface(eglSurface, android.opengl.EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, android.opengl.EGL14.EGL_HEIGHT);
    }

    public void release() {
        // The null checks let release() run more than once with no effect after the first.
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (surface != null && releaseSurface) {
            surface.release();
        }
        // The reference is dropped even when the Surface is left to its owner.
        surface = null;
    }
}
