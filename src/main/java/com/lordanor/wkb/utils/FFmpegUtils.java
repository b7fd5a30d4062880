package com.lordanor.wkb.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FFmpegUtils {


    private static final String TAG = "FFmpegUtils_xxxx";

    public static String[] getCutCommand(final float start /* sec */, final float dura /* sec */, String curVideoPath, String resultVideoPath) {
        StringBuilder sbd = new StringBuilder();
        sbd.append("-ss ");
        sbd.append(start);
        sbd.append(" -t ");
        sbd.append(dura);
        sbd.append(" -i ");
        sbd.append(curVideoPath);
        sbd.append(" -c copy ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-ss", String.valueOf(start), "-t", String.valueOf(dura), "-i", curVideoPath, "-c", "copy", resultVideoPath};
    }

    public static String[] getCutCommand2(final float start /* sec */, final float dura /* sec */, String curVideoPath, String resultVideoPath) {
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
        StringBuilder sbd = new StringBuilder();
        sbd.append("-i ");
        sbd.append(curVideoPath);
        sbd.append(" -vcodec copy -acodec copy -vbsf h264_mp4toannexb ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-i", curVideoPath, "-vcodec", "copy", "-acodec", "copy", "-vbsf", "h264_mp4toannexb", resultVideoPath};
    }

    public static String[] getMergeCommand(String curVideoPath1, String curVideoPath2, String resultVideoPath) {
        String list = generateList(new String[]{curVideoPath1, curVideoPath2});
        StringBuilder sbd = new StringBuilder();
        sbd.append("-f ");
        sbd.append("concat ");
        sbd.append("-safe 0 -i ");
        sbd.append(list);
        sbd.append(" -c copy -absf aac_adtstoasc ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-f", "concat", "-safe", "0", "-i", list, "-c", "copy", "-absf", "aac_adtstoasc", resultVideoPath};
    }

    public static String[] getMergeCommand(String[] paths, String resultVideoPath) {
        String list = generateList(paths);
        StringBuilder sbd = new StringBuilder();
        sbd.append("-f ");
        sbd.append("concat ");
        sbd.append("-safe 0 -i ");
        sbd.append(list);
        sbd.append(" -c copy -absf aac_adtstoasc ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-f", "concat", "-safe", "0", "-i", list, "-c", "copy", "-absf", "aac_adtstoasc", resultVideoPath};
    }

    //从一个video分离 video
    public static String[] getVideo(String curVideoPath, String resultVideoPath) {
        StringBuilder sbd = new StringBuilder();
        sbd.append("-i ");
        sbd.append(curVideoPath);
        sbd.append(" -vcodec copy -an ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-i", curVideoPath, "-vcodec", "copy", "-an", resultVideoPath};
    }

    //从一个video分离 audio
    public static String[] getAudio(String curVideoPath, String resultVideoPath) {
        StringBuilder sbd = new StringBuilder();
        sbd.append("-i ");
        sbd.append(curVideoPath);
        sbd.append(" -acodec copy -vn ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-i", curVideoPath, "-acodec", "copy", "-vn", resultVideoPath};
    }

    public static String[] delayAudio(String curAudioPath, int millis, String resultAudioPath) {
        StringBuilder sbd = new StringBuilder();
        sbd.append("-i ");
        sbd.append(curAudioPath);
        sbd.append(" -filter_complex adelay=");
        sbd.append(millis);
        sbd.append(" ");
        sbd.append(resultAudioPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-i", curAudioPath, "-filter_complex", "adelay=" + millis, resultAudioPath};
    }

    public static String[] mergeAudioAndVideo(String curAudioPath, String curVideoPath, String resultVideoPath) {
        StringBuilder sbd = new StringBuilder();
        sbd.append("-i ");
        sbd.append(curVideoPath);
        sbd.append(" -i ");
        sbd.append(curAudioPath);
        sbd.append(" -vcodec mpeg4 -acodec copy ");
        sbd.append(resultVideoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-i", curVideoPath, "-i", curAudioPath, "-vcodec", "mpeg4", "-acodec", "copy", resultVideoPath};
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
        StringBuilder sbd = new StringBuilder();
        sbd.append("-f image2 ");
        sbd.append("-loop 1 ");
        sbd.append("-i ");
        sbd.append(imagePath);
        sbd.append(" -s ");
        sbd.append(videoSize);
        sbd.append(" -pix_fmt yuvj420p ");
        sbd.append("-t ");
        sbd.append(videoTime);
        sbd.append(" -vcodec libx264 ");
        sbd.append("-r 15 ");
        sbd.append(videoPath);
        Log.d(TAG, sbd.toString());
        return new String[]{"-f", "image2", "-loop", "1", "-i", imagePath, "-s", videoSize, "-pix_fmt", "yuvj420p", "-t", videoTime, "-vcodec", "libx264", "-r", "15", videoPath};
    }

    // 写出 concat 用的列表文件，出错时返回 "/"
    private static String generateList(String[] paths) {
        File list = null;
        Writer writer = null;
        try {
            list = File.createTempFile("ffmpeg-list", ".txt");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(list)));
            for (String path : paths) {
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
