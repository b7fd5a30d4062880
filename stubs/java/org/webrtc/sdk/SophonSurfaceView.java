// Stand-in for Alibaba Cloud RTC's SophonSurfaceView (org.webrtc.sdk, not on Maven Central): the
// surface a remote or local video is drawn on.
package org.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {
    public SophonSurfaceView(Context context) {
        super(context);
    }
}
