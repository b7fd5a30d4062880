/*
 * Receives each Frame the encoder produces, both picture data and the SPS/PPS header.
 */
package com.ixrito.wkbcamera.eocnde;

public  interface FrameListener {
    void onFrameAvailable(Frame frame);
}
