/*
 * Finds, discards and repairs MP4 recordings whose muxer info was cached as a .txt file in
 * StoragePaths.muxInfoDir, keyed by the recording's base file name. checkNeedRepairPaths lists
 * those keys, and deleteCacheFile removes a key's cache along with the recording itself.
 * repairVideo reloads the cached info through RecoverableMp4MuxerInfoCache, runs Mp4Repairer on
 * the file, and reports progress, completion or errors to an optional listener.
 */
package wkb.core2.recorderutil2;

import com.media.mp4.repair.Mp4Repairer;

import java.io.File;
import java.io.IOException;

import app.StoragePaths;

/**
 * 视频修复类
 */
public class VideoRepairUtils {

    /**
     * 检查哪些文件视频需要修复
     * @return 不为空就有 为空所有视频都正常
     */
    public static String[] checkNeedRepairPaths() {
        // Returns base names rather than paths, one for each directory entry; null means the
        // directory is missing or empty, or could not be listed.
        File need = new File(StoragePaths.muxInfoDir);
        if (need.exists()) {
            File[] files = need.listFiles();
            if (files != null && files.length > 0) {
                String[] strs = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    strs[i] = getNameByPath(files[i].getPath());
                }
                return strs;
            }
        }
        return null;
    }

    /**
     * 删除缓存文件
     * @param path 视频文件路径
     */
    public static void deleteCacheFile(String path) {
        String name = getNameByPath(path);
        // Each deletion is skipped when its file is absent; the recording itself is removed as
        // well, not only its cache.
        File file = new File(StoragePaths.muxInfoDir, name + ".txt");
        if (file.exists())
            file.delete();
        file = new File(path); //删除无用文件
        if (file.exists())
            file.delete();
    }

    // 截取文件名，不带后缀
    public static String getNameByPath(String path) {
        // Keeps the text after the last slash and before the first dot, so "/a/b/clip.part.mp4"
        // gives "clip", and a name with no dot is returned whole.
        String nameStr = path.substring(path.lastIndexOf("/")+1, path.length());
        String[] strs = nameStr.split("\\.");

        return strs[0];
    }

    /**
     * 修复视频
     *
     * @param path 待修复的视频文件路径
     * @param onRecoverInfoListener
     */
    public static void repairVideo(final String path, final RecoverableMp4MuxerInfoCache.OnRecoverInfoListener onRecoverInfoListener) {
        final File file = new File(path);
        if (!file.exists()) {
            if (onRecoverInfoListener != null)
                onRecoverInfoListener.onError("待修复的视频文件不存在");
            return;
        }
        // The key has to match the base name the cache file was written under; for a path with
        // extra dots, that is the text before the first dot.
        String key = getNameByPath(path);

        final RecoverableMp4MuxerInfoCache mp4MuxerInfoCache = new RecoverableMp4MuxerInfoCache(key + ".txt", true);
        mp4MuxerInfoCache.recoverMuxerInfo(new RecoverableMp4MuxerInfoCache.OnRecoverInfoListener() {
            @Override
            public void onProgress(int progress) {
                if (onRecoverInfoListener != null)
                    onRecoverInfoListener.onProgress(progress);
            }

            @Override
            public void onReady() {
                // The cache file is deleted only after the repair succeeds; on IOException it
                // stays, so checkNeedRepairPaths still reports the recording.
                try {
                    Mp4Repairer repairer = new Mp4Repairer(file, mp4MuxerInfoCache, true);
                    repairer.repair();
                    mp4MuxerInfoCache.deleteCacheFile();
                    if (onRecoverInfoListener != null)
                        onRecoverInfoListener.onReady();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onRecoverInfoListener != null)
                        onRecoverInfoListener.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String err) {
                if (onRecoverInfoListener != null)
                    onRecoverInfoListener.onError(err);
            }
        });
    }
}
