// Stand-in for Alibaba Cloud RTC's ALI_RTC_INTERFACE (org.webrtc.alirtcInterface, not on Maven
// Central): the raw-video push types and the statistics and role types of its callbacks.
package org.webrtc.alirtcInterface;

public class ALI_RTC_INTERFACE {
    public enum AliRawDataStreamType { AliRTCSdk_Streame_Type_Capture, AliRTCSdk_Streame_Type_Screen }

    public enum MediaStatesVideoFormat { I420 }

    public enum AliRTCSDK_Client_Role { }

    public static class AliRtcStats { }

    public static class AliRawDataFrame {
        public MediaStatesVideoFormat format;
        public byte[] frame;
        public int width;
        public int height;
        public int[] lineSize = new int[4];
        public int rotation;
        public int video_frame_length;
    }

    public interface VideoRawDataInterface {
        void deliverFrame(AliRawDataFrame frame, long timestampUs);
    }
}
