/*
 * Checks candidate video names against a set of forbidden punctuation, and picks a name whose .mp4
 * file does not yet exist under AppConfig.wkbDir.
 */
package com.lordanor.wkb.ui6.edit;

import android.text.TextUtils;

import com.lordanor.wkb.AppConfig;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameUtil {
    public static boolean enabled=true;
    public static boolean isValidName(String videoName) {
        String regEx = "[`~!^*|{}':;',\\\\[\\\\].<>/?~！*（）——+|‘；：”“’。，、？]";
        Matcher matcher = Pattern.compile(regEx).matcher(videoName);
        // An empty name is rejected even though it contains no forbidden character.
        return !TextUtils.isEmpty(videoName) && !matcher.find();
    }

    /**
     * 获取不重名的视频名称，重名时依次追加(1)、(2)……
     */
    public static String makeUniqueName(String videoName) {
        File file = new File(AppConfig.wkbDir + videoName + ".mp4");
        String uniqueName = videoName;
        int len = 1;
        // For example, if lesson.mp4 and lesson(1).mp4 exist, the loop tries lesson(1), then
        // lesson(2), and returns lesson(2) without the extension.
        while (file.exists()) {
            uniqueName = videoName + "(" + len + ")";
            file = new File(AppConfig.wkbDir + uniqueName + ".mp4");
            len++;
        }
        return uniqueName;
    }
}
