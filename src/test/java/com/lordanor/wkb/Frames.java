/*
 * Robolectric shadow of SurfaceTexture that records each texture as it is created and, when asked,
 * delivers a frame to each one as a device would. nativeInit adds the texture's weak reference to
 * a shared static list, and drawn posts a frame event for every entry in it.
 */
package com.lordanor.wkb;

import android.graphics.SurfaceTexture;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The device's part: a frame arrives at each SurfaceTexture made (a decoder's output, the recorder's virtual display). */
@Implements(SurfaceTexture.class)
public class Frames extends ShadowSurfaceTexture {
    /**
     * Static, so it holds textures from every test in the process; copy-on-write, so textures
     * created while drawn is looping do not disturb the loop.
     */
    public static final List<WeakReference<SurfaceTexture>> made = new CopyOnWriteArrayList<>();

    @Implementation
    protected void nativeInit(boolean detached, int texture, boolean single, WeakReference<SurfaceTexture> self) {
        made.add(self);
    }

    public static boolean drawn() {
        for (WeakReference<SurfaceTexture> t : made) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative", ClassParameter.from(WeakReference.class, t));
        }
        // Always true, so drawn can be passed straight to Steps.await as its condition.
        return true;
    }
}
