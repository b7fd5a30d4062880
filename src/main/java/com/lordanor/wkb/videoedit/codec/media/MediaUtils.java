/*
 * Static helpers that find a track by MIME substring, read that track's format from a path, and
 * test the end-of-stream bit in codec buffer flags.
 */
package com.lordanor.wkb.videoedit.codec.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaUtils {

    //找出第一个mime类型包含指定字符串的track，找不到时返回0
    public static int findTrackIndex(MediaExtractor extractor, String name) {
        //获取当前资源所有track数
        final int count = extractor.getTrackCount();
        // Stays 0 when nothing matches, so a search for "audio" in a file with no audio track
        // yields track 0.
        int index = 0;
        for (int i = 0; i < count; i++) {
            //按照句遍历所有track，查找第一个特定mine类型的track
            final MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).contains(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    //获取当前track的具体格式
    public static MediaFormat getTrackFormat(String uri, String mimeType) throws IOException {
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(uri);
            //从选中的小track中获取对应的MediaFormat
            int index = MediaUtils.findTrackIndex(extractor, mimeType);
            extractor.selectTrack(index);
            //获取MediaFormat信息
            // The format has already been read, so the extractor is not used after release.
            return extractor.getTrackFormat(index);
        } finally {
            extractor.release();
        }
    }

    //判断当前帧是否为结尾
    public static boolean isEndOfStream(int flags) {
        // Tests only the end-of-stream bit, so other flags set alongside it do not change the
        // result.
        return (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
