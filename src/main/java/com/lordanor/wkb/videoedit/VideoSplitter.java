/*
 * Splits a video at its cut points into consecutive pieces, each saved as its own file and
 * database record. save builds a queue of clips and a matching list of guids, then starts the
 * first encode. Each success callback on SplitListener records that piece and starts the next, so
 * pieces are encoded strictly one after another. The index field and the listener's current count
 * both advance once per piece and stay equal, which keeps file names and records aligned.
 */
package com.lordanor.wkb.videoedit;

import android.view.View;

import butterknife.OnClick;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.videoedit.codec.ProgressListener;
import com.lordanor.wkb.videoedit.codec.VideoEditor;
import com.lordanor.wkb.videoedit.codec.segment.ClipInfo;
import com.lordanor.wkb.videoedit.utils.DrawUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 视频拆分(从原视频上编辑，编辑完成后存储：元文件名称+guid1,元文件名称+guid2,元文件名称+guid3...)
 */

public class VideoSplitter extends EditorBase {

    private VideoEditor encoder;
    private Queue<ClipInfo> pending = null;
    private SplitListener splitListener = null;
    private List<String> guids;
    /**
     * 1-based number of the piece being encoded, advanced by initTimeline before it names the
     * output file.
     */
    private int index = 0;

    @Override
    public void initView() {
        initAll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_videosplitter2;
    }

    @OnClick(R.id.cut)
    public void cut() {
        pausePlayback();
        if (mTimeline.isReady()) {
            mTimeline.cutAtCursor();
        }
    }

    @OnClick(R.id.revoke)
    public void revoke() {
        mTimeline.clearCuts();
    }

    @OnClick(R.id.save)
    public void save() {
        pausePlayback();
        // More than two points give at least two pieces, since the pieces lie between consecutive
        // points.
        if (mTimeline.getCutPoints().size() > 2) {
            showLoading(getString(R.string.videoedior_wait_save), true);
            getPlayerDuration();
            initTimeline();
        } else {
            BaseApplication.showToast(R.string.library_video_nocutpoint);
        }
    }

    private void saveSegment(int segment) {
        // Pieces are numbered from 1, so piece n takes guids[n - 1], the same guid initTimeline
        // used for its file name. The duration comes from the encoder that just finished.
        String guid = guids.get(segment - 1);
        WeikeBean weikeBean = new WeikeBean();
        weikeBean.setGuid(guid);
        weikeBean.setTitle(weike.getTitle() + "-副本(" + segment + ")");
        weikeBean.setFile_name(weike.getFile_name() + "_" + guid);
        weikeBean.setCreate_date(weike.getCreate_date());
        weikeBean.setThumbnail(weike.getThumbnail());
        weikeBean.setType("10");
        weikeBean.setDuration(DrawUtils.formatTime(encoder.getDuration() / 1000));
        WeikeBeanDaoHelper.getInstance().addData(weikeBean);
    }

    /**
     * 获取剪切时间点参数
     */
    private void getPlayerDuration() {
        List<Float> cutPoints = mTimeline.getCutPoints();
        // With duration 10000 and points [0, 0.3, 1], this queues clips 0 to 3000 and 3000 to
        // 10000, each with a fresh guid.
        int total = cutPoints.size() - 1;
        long totalDuration = 0;
        guids = new ArrayList<>();
        pending = new ConcurrentLinkedQueue<>();
        // This loop's index is local and does not touch the field of the same name.
        for (int index = 0; index < total; index++) {
            long start = new Float(duration * cutPoints.get(index)).longValue();
            long end = new Float(duration * cutPoints.get(index + 1)).longValue();
            totalDuration += end - start;
            pending.add(new ClipInfo(videoPath, start, end));
            guids.add(UUID.randomUUID().toString());
        }
        splitListener = new SplitListener(total, totalDuration);
    }

    private void initTimeline() {
        if (pending == null || pending.isEmpty()) {
            return;
        }
        index++;
        try {
            encoder = new VideoEditor();
            encoder.setProgressListener(splitListener);
            ClipInfo info = pending.poll();
            // Follows the same name pattern as saveSegment's file name, plus .mp4.
            String file = AppConfig.wkbDir + weike.getFile_name() + "_" + guids.get(index - 1) + ".mp4";
            encoder.encodeClip(info, file);
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.showToast(R.string.save_fail);
            close(false);
        }
    }

    private class SplitListener implements ProgressListener {
        private long lastDuration;
        private long elapsed;
        private int count;
        private int current;

        public SplitListener(int count, long totalDuration) {
            this.count = count;
            this.current = 1;
        }

        @Override
        public void onProgress(float progress, long durationMs) {
            lastDuration = durationMs;
            // Adds the time spent on finished pieces so the estimate below covers the whole job.
            long totalElapsed = durationMs + elapsed;
            // Maps one piece's progress onto the whole job: with 3 pieces, piece 2 at 0.5 gives
            // 0.5 / 3 + 1 / 3 = 0.5 overall.
            progress = (progress / count) + (1f / count) * (current - 1);
            mProgressBar.setVisibility(View.VISIBLE);
            int percent = (int) (1000 * progress);
            if (percent < 50) {
                percent = 50;
            }
            mProgressBar.setProgress(percent);

            float leftProgress = 1.0f - progress;
            float leftTime = leftProgress / progress * totalElapsed / 1000;
            showLoading(getString(R.string.videoedior_wait_save) + " (大约还需 " + (int) (leftTime) + " 秒)", true);
        }

        @Override
        public void onStepDone(int step) {
            // A failure abandons the remaining pieces and closes unedited; records already saved
            // for earlier pieces stay.
            if (step < 0) {
                BaseApplication.showToast(R.string.save_fail);
                close(false);
                return;
            }
            // lastDuration is the last durationMs reported for this piece, added to elapsed before
            // moving on.
            elapsed += lastDuration;
            saveSegment(current);
            // Only after the last piece is recorded does the screen close as edited; otherwise the
            // next queued clip starts.
            if (current == count) {
                showLoading(getString(R.string.videoedior_wait_finish), false);
                loading.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close(true);
                    }
                }, 1200);
            } else {
                current++;
                initTimeline();
            }
        }
    }
}
