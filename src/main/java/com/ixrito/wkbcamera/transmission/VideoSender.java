/*
 * Frames each chunk of encoded data with a small header and hands it to the TCP or UDP
 * StreamSender chosen by ConnectInfo.videoByTcp. setup must run first: it creates the stream
 * sender and copies markKeyFrame, which fixes the framing for every later send. With markKeyFrame,
 * the header holds the encoded size, the encoded payload type with 97 rewritten to 95, and one
 * key-frame byte. Without it, the header holds only the size and the payload type. ready,
 * interrupt and close go straight to the stream sender.
 */
package com.ixrito.wkbcamera.transmission;

import com.ixrito.wkbcamera.utils.FormatTransfer;

import java.io.IOException;

public class VideoSender implements Sender {
    private final static String TAG = "########";
    private StreamSender mStreamSender = null;
    private boolean markKeyFrame;

    @Override
    public void setup(ConnectInfo connectInfo) {
        //根据是否使用tcp选择发送方式
        mStreamSender = StreamSenderFactory.getStreamSender(connectInfo.videoByTcp);
        try {
            // A UDP setup failure skips this line, so markKeyFrame stays false. The listener then
            // hears false, as it does when a TCP connect fails.
            mStreamSender.setup(connectInfo.ip, connectInfo.videoPort, connectInfo.autoReconnection, connectInfo.listener);
            markKeyFrame = connectInfo.markKeyFrame;
        } catch (IOException e) {
            //如果出现IOException，说明网络连接失败
            e.printStackTrace();
            if (connectInfo.listener != null) {
                connectInfo.listener.onConnected(false);
            }
        }
    }


    // 协议95
    private void send95(byte[] data, int offset, int size, short payload, boolean isKeyFrame) {
        short sentPayload = payload;
        if (sentPayload == 97) {  //负载类型97改为95发送
            sentPayload = 95;
        }
        byte[] sizeArray = FormatTransfer.toLH(size);
        byte[] payloadArray = FormatTransfer.toLH(sentPayload);
        byte[] isKArray = new byte[1];
        isKArray[0] = (byte) (isKeyFrame ? 1 : 0);


        // Example: a size of 1000 gives a buffer of 1001 bytes plus the lengths of the two encoded
        // header fields, with the frame data copied last.
        byte[] byte95 = new byte[sizeArray.length + payloadArray.length + isKArray.length + size];

        System.arraycopy(sizeArray, 0, byte95, 0, sizeArray.length);
        System.arraycopy(payloadArray, 0, byte95, sizeArray.length + 0, payloadArray.length);
        System.arraycopy(isKArray, 0, byte95, sizeArray.length + payloadArray.length, isKArray.length);
        // Copies exactly size bytes starting at offset, so data must hold at least offset + size
        // bytes or arraycopy throws.
        System.arraycopy(data, offset, byte95, sizeArray.length + payloadArray.length + isKArray.length, size);
        mStreamSender.send(byte95, 0, byte95.length);
    }

    // 协议97
    private void send97(byte[] data, int offset, int size, short payload) {
        byte[] sizeArray = FormatTransfer.toLH(size);
        byte[] payloadArray = FormatTransfer.toLH(payload);

        // Same layout without the key-frame byte, and the payload type is sent unchanged, so 97
        // stays 97 here.
        byte[] byte97 = new byte[sizeArray.length + payloadArray.length + size];

        System.arraycopy(sizeArray, 0, byte97, 0, sizeArray.length);
        System.arraycopy(payloadArray, 0, byte97, sizeArray.length, payloadArray.length);
        System.arraycopy(data, offset, byte97, sizeArray.length + payloadArray.length, size);

        mStreamSender.send(byte97, 0, byte97.length);
    }

    public void interrupt() {
        mStreamSender.interrupt();
    }

    @Override
    public boolean ready() {
        return mStreamSender.ready();
    }

    @Override
    public void send(byte[] data, int offset, int size, short payload, boolean isKeyFrame) {
        if (markKeyFrame)
            send95(data, offset, size, payload, isKeyFrame);
        else
            send97(data, offset, size, payload);
    }

    @Override
    public void close() {
        if (null != mStreamSender) {
            mStreamSender.close();
        }
    }


}
