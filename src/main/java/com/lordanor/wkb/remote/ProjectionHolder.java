/*
 * Holds one shared MediaProjection for the app in a lazily created singleton. setProjection stores
 * the projection after registering an empty callback on the main looper. acquire hands out the
 * projection and bumps a counter. release recounts users from whether the screen recorder is
 * running and whether screen sharing is active, and stops and drops the projection only when
 * neither is.
 */
package com.lordanor.wkb.remote;

import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordanor.wkb.ui6.edit.ScreenRecorder;

import java.util.concurrent.atomic.AtomicInteger;

public class ProjectionHolder {
    private MediaProjection projection;
    /**
     * Holds 0 to 2 after each updateRefCount call; acquire increments it in between, but release
     * overwrites it before checking it.
     */
    private AtomicInteger refCount = new AtomicInteger();

    private ProjectionHolder() {

    }

    /**
     * The count comes from live state, not from acquire calls, so a release while recording or
     * sharing keeps the projection.
     */
    private void updateRefCount(){
        int count = 0;
        if(ScreenRecorder.getInstance().isRunning()){
            count += 1;
        }
        if(ScreenShareManager.getInstance().isSharing()){
            count += 1;
        }
        refCount.set(count);
    }

    private static class InstanceHolder {
        private static final ProjectionHolder INSTANCE = new ProjectionHolder();
    }

    public final static ProjectionHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void release() {
        updateRefCount();
        int count = refCount.get();
        Log.d("######", "MediaProjectionUtil del: " + count);
        if (count == 0) {
            if (projection != null) {
                projection.stop();
                projection = null;
            }
        }
    }

    public void setProjection(MediaProjection mediaProjection) {
        // Android 14 refuses a virtual display from a projection that has no callback registered.
        if (mediaProjection != null) {
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, new Handler(Looper.getMainLooper()));
        }
        // Passing null clears the field without stopping the previously held projection.
        this.projection = mediaProjection;
    }

    public MediaProjection acquire() {
        if (projection != null) {
            int count = refCount.incrementAndGet();
            Log.d("######", "MediaProjectionUtil get: " + count);
            return projection;
        }
        return null;
    }

    public boolean hasProjection() {
        return projection != null;
    }
}
