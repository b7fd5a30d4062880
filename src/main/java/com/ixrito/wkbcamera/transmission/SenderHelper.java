/*
 * A process-wide singleton that owns at most one Sender, which is always a VideoSender, and
 * forwards frames to it. initialize builds and sets up the sender once. Later calls are ignored
 * until release closes it and clears the initialized flag. send and sendShutdown do nothing when
 * no sender exists. interrupt passes through without dropping the sender, so later sends still go
 * to the same object.
 */
package com.ixrito.wkbcamera.transmission;

import com.ixrito.wkbcamera.eocnde.Frame;
import com.ixrito.wkbcamera.utils.FormatTransfer;

public class SenderHelper {
    private final static String TAG = "########";

    private SenderHelper() {
    }

    public final static SenderHelper getInstance() {
        return SenderHelperHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which happens on
     * the first getInstance call, and class initialization runs only once.
     */
    private static class SenderHelperHolder {
        private final static SenderHelper INSTANCE = new SenderHelper();
    }


    private boolean initialized = false;
    private Sender sender;

    public void initialize(ConnectInfo connectInfo) {
        if (initialized) return;
        release();
        initialized = true;
        sender = new VideoSender();
        sender.setup(connectInfo);
    }

    public void interrupt() {
        if (sender != null) {
            sender.interrupt();
        }
    }

    public boolean ready() {
        return sender.ready();
    }

    public void release() {
        if (sender != null) {
            sender.close();
            sender = null;
            initialized = false;
        }
    }

    public void send(Frame frame) {
        if (sender == null) return;
        // Frame fields pass through unchanged; VideoSender decides how they are framed.
        sender.send(frame.data, frame.offset, frame.size, frame.payload, frame.isKeyFrame);
    }

    public void sendShutdown() {
        if (sender == null) return;
        // The shutdown message is the integer 13 encoded by toLH and sent as payload type 101 with
        // no key-frame flag. It goes through the same framing as ordinary frames.
        byte[] data = FormatTransfer.toLH(13);
        sender.send(data, 0, data.length, (short) 101, false);
    }


}
