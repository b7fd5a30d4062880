/*
 * Common playback contract: set a source, control and seek playback, query state, set a cover
 * image and expose the View to put in a layout.
 */
package net.calritix.mp4player;

import android.graphics.Bitmap;
import android.view.View;

public interface Player {

    /**
     * 设置参数
     */
    void setVideoParams(MP4PlayerParams params);

    /**
     * 播放
     */
    void play();

    /**
     * 暂停
     */
    void pause();

    /**
     * 停止
     */
    void stop();

    /**
     * 设置播放到 msec 时间
     */
    void seekTo(int msec);

    /**
     * 是否播放状态
     */
    boolean isPlaying();

    /**
     * 设置封面
     */
    void setCover(Bitmap bitmap);

    /**
     * 获取视图
     */
    View getView();

}
