/*
 * Holds the H.264 encoder settings and turns a source size into an encoded size. The constructor
 * passes the source size through getVideoSize. That method maps standard 4:3 and 16:9 shapes onto
 * maxWidth and keeps other shapes as they are. It then shrinks the result to the limits AVC
 * encoders on the device report, optionally rounds it down to multiples of 16 and orients it like
 * the source. fixSize() can later replace that size with a fixed standard one, and toFormat()
 * builds the MediaFormat for a surface-input encoder.
 */
package wkb.core2.recorderutil2;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Range;

public class VideoEncodeConfig extends RecordConfig {
    int width;
    int height;
    final int bitrate;
    final int iframeInterval;
    final String codecName = "OMX.google.h264.encoder";
    final String mimeType = "video/avc";
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;
    final CropParams cropParams;
    /**
     * From API 21 on, takes the largest supported width and the largest supported height over all
     * encoders that accept video/avc, possibly from different encoders. Each requested dimension
     * is lowered only if that limit is known and smaller. Earlier versions return the request
     * unchanged.
     */
    private int[] getSuportSize(int width1, int height1){
        if (Build.VERSION.SDK_INT >= 21) {
            int numCodecs = MediaCodecList.getCodecCount();
            int max_height = 0;
            int max_width = 0;
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                if (!codecInfo.isEncoder()) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {

                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                        MediaCodecInfo.VideoCapabilities videoCaps = codecCapabilities.getVideoCapabilities();
                        Range<Integer> widthRange = videoCaps.getSupportedWidths();
                        Range<Integer> heightRange = videoCaps.getSupportedHeights();
                        int max_w = widthRange.getUpper();
                        int max_h = heightRange.getUpper();
                        Log.d("ddd","upperHeight="+max_h+"upperWidth="
                                +max_w);
                        max_height = max_h > max_height ? max_h : max_height;
                        max_width = max_w > max_width ? max_w : max_width;
                    }
                }
            }
            width1= max_width>0&&max_width<width1?max_width:width1;
            height1=max_height>0&&max_height<height1?max_height:height1;

        }
        return new int[]{width1, height1};
    }
    private int[] getVideoSize(int width, int height, int maxWidth,boolean fixSize){
        float whBi=width/(float)height;
        int videoWidth=maxWidth;
        int videoHeight;
        // The ratio is matched within 0.01. Portrait shapes also take maxWidth as their width:
        // 1080x1920 with maxWidth 1280 gives 1280x720 here, and the final swap turns it into
        // 720x1280.
        if(Math.abs(4/3f-whBi)<= 0.01F){
            videoHeight=maxWidth*3/4;
        }else if(Math.abs(16/9f-whBi)<= 0.01F){
            videoHeight=maxWidth*9/16;
        }else if(Math.abs(3/4f-whBi)<= 0.01F){
            videoHeight=maxWidth*3/4;
        }else if(Math.abs(9/16f-whBi)<= 0.01F){
            videoHeight=maxWidth*9/16;
        }else{
            // 非标准比例时使用原始尺寸，并强制按16对齐
            videoWidth=width;
            videoHeight=height;
            // Alignment is forced for these shapes, so 1080x2340 comes out as 1072x2336 when it is
            // within the encoder limits.
            fixSize=true;
        }

        int[] rsize=getSuportSize(videoWidth, videoHeight);
        float sizeBi=videoWidth/(float)videoHeight;
        // Keeps the ratio: a width above the limit is set to the limit and the height is derived
        // from it, then the height is checked against its own limit the same way.
        if(videoWidth>rsize[0]){
            videoHeight=(int)(rsize[0]/sizeBi);
            videoWidth=rsize[0];
        }

        if(videoHeight>rsize[1]){
            videoWidth=(int)(rsize[1]*sizeBi);
            videoHeight=rsize[1];
        }

        // Rounds down, never up, so the size never goes above the limits just applied.
        if(fixSize){
            if(videoWidth%16!=0){
                videoWidth=videoWidth-videoWidth%16;
            }
            if(videoHeight%16!=0){
                videoHeight=videoHeight-videoHeight%16;
            }
        }
        // A landscape source keeps the computed order. Otherwise the pair is made portrait unless
        // it already is; a square source also goes through the swap, which changes nothing.
        if(width>height){
            return new int[]{videoWidth,videoHeight};
        }else{
            if(width<height&&videoWidth<videoHeight){
                return new int[]{videoWidth,videoHeight};
            }else{
                return new int[]{videoHeight,videoWidth};
            }
        }
    }
    /**
     * @param width 源宽度
     * @param height 源高度
     * @param maxWidth 视频最大宽度
     * @param bitrate 码率
     * @param cropParams 裁剪参数
     * @param fixSize 是否将尺寸按16对齐
     */
    public VideoEncodeConfig(int width, int height, int maxWidth,
                              int bitrate, CropParams cropParams, boolean fixSize) {
        super();
        // The stored size can differ from the arguments; maxWidth applies only to 4:3 and 16:9
        // sources.
        int[] size=getVideoSize(width, height, maxWidth,fixSize);
        this.width = size[0];
        this.height = size[1];

        this.bitrate = bitrate;
        iframeInterval = 3;
        // codecProfileLevel stays null here, so toFormat() never sets a profile or level.
        codecProfileLevel = null;
        this.cropParams = cropParams;

    }

    /**
     * The long-to-short side ratio picks the closer of 16:9 and 4:3, so 1920x1080 becomes 1280x720
     * and 1440x1080 becomes 1280x960. The orientation is taken from the size before it is replaced.
     */
    public void fixSize() {
        float uiWH = Math.max(this.width, this.height) / (float) Math.min(this.width, this.height);
        float k16 = Math.abs(uiWH - 16/9f);
        float k4 = Math.abs(uiWH - 4/3f);
        // A square size is not landscape and its ratio of 1.0 is closer to 4:3, so it becomes
        // 960x1280.
        boolean landscape = this.width > this.height;

        if (k16 < k4) {
            this.width = landscape ? 1280 : 720;
            this.height = landscape ? 720 : 1280;
        } else {
            this.width = landscape ? 1280 : 960;
            this.height = landscape ? 960 : 1280;
        }

    }


    /**
     * get video width
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * get video height
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * create mediaFormat by Config
     *
     * @return mediaFormat
     */
    public MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(
                mimeType, width, height);
        // COLOR_FormatSurface matches feeding the encoder through createInputSurface rather than
        // through byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,0);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // framerate is inherited from RecordConfig.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        if (codecProfileLevel != null && codecProfileLevel.profile != 0
                && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }

        return format;
    }

    @Override
    public String toString() {
        return "VideoEncodeConfig{" +
                "width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                ", framerate=" + framerate +
                ", iframeInterval=" + iframeInterval +
                ", codecName='" + codecName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", codecProfileLevel=" + codecProfileLevel +
                '}';
    }
}
