/*
 * Builds argument arrays for an ffmpeg command runner: cutting, remuxing to TS, joining clips,
 * splitting out audio or video tracks, delaying audio, muxing audio with video, and turning one
 * image into a video. Each array holds only the arguments, with no program name in front. All
 * builders except getCutCommand2 pass their pieces through logged, which writes the joined line to
 * the debug log and returns the array as it is. Merging first writes a temporary list file.
 */
package com.lordanor.wkb.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FFmpegUtils {


    private static final String TAG = "FFmpegUtils_xxxx";

    /**
     * -ss before -i seeks in the input, and -c copy keeps the streams without re-encoding; the
     * floats print through String.valueOf, so 1.5f and 3.0f give "1.5" and "3.0".
     */
    public static String[] getCutCommand(final float start /* sec */, final float dura /* sec */, String curVideoPath, String resultVideoPath) {
        return logged("-ss", String.valueOf(start), "-t", String.valueOf(dura), "-i", curVideoPath, "-c", "copy", resultVideoPath);
    }

    public static String[] getCutCommand2(final float start /* sec */, final float dura /* sec */, String curVideoPath, String resultVideoPath) {
        // Joins the pieces with single spaces and splits them again, so each path must have no
        // space to stay one argument; no codec is named, so ffmpeg encodes with its defaults.
        StringBuilder sbd = new StringBuilder();
        sbd.append("-i ");
        sbd.append(curVideoPath);
        sbd.append(" -ss ");
        sbd.append(start);
        sbd.append(" -t ");
        sbd.append(dura);
        sbd.append(" ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return sbd.toString().split(" ");
    }

    public static String[] getMp42TsCommand(String curVideoPath, String resultVideoPath) {
        // Copies both streams and uses the h264_mp4toannexb filter to rewrite H.264 into the
        // start-code form that MPEG-TS needs.
        return logged("-i", curVideoPath, "-vcodec", "copy", "-acodec", "copy", "-vbsf", "h264_mp4toannexb", resultVideoPath);
    }

    public static String[] getMergeCommand(String curVideoPath1, String curVideoPath2, String resultVideoPath) {
        return getMergeCommand(new String[]{curVideoPath1, curVideoPath2}, resultVideoPath);
    }

    public static String[] getMergeCommand(String[] paths, String resultVideoPath) {
        // Uses the concat demuxer on a list file; -safe 0 lets it accept absolute paths, and
        // aac_adtstoasc rewrites ADTS AAC headers for the output. If the list cannot be written,
        // "/" is passed as the input.
        String list = generateList(paths);
        return logged("-f", "concat", "-safe", "0", "-i", list, "-c", "copy", "-absf", "aac_adtstoasc", resultVideoPath);
    }

    //从一个video分离 video
    public static String[] getVideo(String curVideoPath, String resultVideoPath) {
        return logged("-i", curVideoPath, "-vcodec", "copy", "-an", resultVideoPath);
    }

    //从一个video分离 audio
    public static String[] getAudio(String curVideoPath, String resultVideoPath) {
        return logged("-i", curVideoPath, "-acodec", "copy", "-vn", resultVideoPath);
    }

    public static String[] delayAudio(String curAudioPath, int millis, String resultAudioPath) {
        // millis 500 gives the filter "adelay=500".
        return logged("-i", curAudioPath, "-filter_complex", "adelay=" + millis, resultAudioPath);
    }

    public static String[] mergeAudioAndVideo(String curAudioPath, String curVideoPath, String resultVideoPath) {
        // The video path is the first input even though audio is the first parameter; video is
        // re-encoded as MPEG-4 while audio is copied.
        return logged("-i", curVideoPath, "-i", curAudioPath, "-vcodec", "mpeg4", "-acodec", "copy", resultVideoPath);
    }

    /**
     * 生成视频
     *
     * @param imagePath  图片路径
     * @param videoSize  视频大小
     * @param videoTime  生成视频的时长
     * @param videoPath  生成视频保存的路径
     */
    public static String[] getGenerateCommand(String imagePath, String videoSize, String videoTime, String videoPath) {
        // Loops the one image for videoTime seconds at 15 frames per second; videoSize is a width
        // x height string such as "1280x720".
        return logged("-f", "image2", "-loop", "1", "-i", imagePath, "-s", videoSize, "-pix_fmt", "yuvj420p", "-t", videoTime, "-vcodec", "libx264", "-r", "15", videoPath);
    }

    // Logs the command as one line and hands on its arguments as they are, so a path with a space
    // stays one argument.
    private static String[] logged(String... command) {
        Log.d(TAG, TextUtils.join(" ", command));
        return command;
    }

    // 写出 concat 用的列表文件，出错时返回 "/"
    private static String generateList(String[] paths) {
        File list = null;
        Writer writer = null;
        try {
            // The list goes in the default temp directory and is not deleted here.
            list = File.createTempFile("ffmpeg-list", ".txt");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(list)));
            for (String path : paths) {
                // Each single quote is closed, escaped and reopened, so the path a'b is written as
                // file 'a'\''b'.
                writer.write("file '" + path.replace("'", "'\\''") + "'" + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            if (writer != null) try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list.getAbsolutePath();
    }



}
