// Stand-in for Google CameraView's AspectRatio (com.google.android.cameraview, not on Maven
// Central).
package com.google.android.cameraview;

public final class AspectRatio {
    private final int x, y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    public float toFloat() {
        return (float) x / y;
    }
}
