/*
 * Lets the user mark ranges of a video for deletion and saves what is left as a new file plus a
 * new database record. The buttons change the timeline. save pauses playback, turns the deleted
 * ranges into kept start/end fractions, scales them by duration into clips and hands them to one
 * VideoEditor that writes to a guid-named path. The editor reports back through saveListener,
 * which updates the progress overlay. On success it stores the record and closes the screen with
 * an edited result after 1200 ms.
 */
package com.lordanor.wkb.videoedit;

import android.graphics.PointF;
import android.util.Log;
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
import java.util.UUID;

/**
 * 视频剪辑(从原视频上编辑，编辑完成后存储元文件名称+guid)
 */


public class VideoCut extends EditorBase {

    /**
     * Created anew on each save and reused by initPlayer, so the record's guid and file name match
     * the file written to outputPath.
     */
    protected String guid;
    protected String outputPath;
    /**
     * Kept after encoding starts so the success callback can read the finished output's duration.
     */
    protected VideoEditor encoder;

    private ProgressListener saveListener = new ProgressListener() {
        @Override
        public void onProgress(float progress, long durationMs) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Progress is shown in thousandths with a floor of 50, so progress 0.02 shows 50
            // rather than 20.
            int percent = (int) (1000 * progress);
            if (percent < 50) {
                percent = 50;
            }
            mProgressBar.setProgress(percent);

            if (progress <= 0f) {
                showLoading(getString(R.string.videoedior_wait_save), true);
                return;
            }
            float leftProgress = 1.0f - progress;
            // Remaining time scales durationMs by the remaining-to-done ratio: progress 0.25 and
            // durationMs 8000 give 0.75 / 0.25 * 8000 / 1000 = 24 seconds. The zero-progress
            // return above keeps this from dividing by zero.
            float leftTime = leftProgress / progress * durationMs / 1000;
            showLoading(getString(R.string.videoedior_wait_save) + " (大约还需 " + (int) (leftTime) + " 秒)", true);

        }

        @Override
        public void onStepDone(int step) {
            // A negative step means the encode failed; any other step is taken as completion of
            // the single save.
            if (step < 0) {
                hideLoading();
                BaseApplication.showToast(R.string.save_fail);
                return;
            }
            initPlayer();
            showLoading(getString(R.string.videoedior_wait_finish), false);
            loading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(true);
                }
            }, 1200);
        }
    };

    @Override
    public void initView() {
        initAll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_videocut2;
    }

    @OnClick(R.id.cut)
    public void cut() {
        pausePlayback();
        // Playback is paused before every edit except revoke, and the timeline is only changed
        // once it reports ready.
        if (mTimeline.isReady()) {
            mTimeline.cutAtCursor();
        }
    }

    @OnClick(R.id.delete)
    public void delete() {
        pausePlayback();
        if (mTimeline.isReady()) {
            mTimeline.undoCut();
        }
    }

    @OnClick(R.id.revoke)
    public void revoke() {
        mTimeline.clearCuts();
    }

    @OnClick(R.id.save)
    public void save() {
        pausePlayback();
        getPlayerDuration();
    }

    /**
     * 获取剪切片段时间参数
     */
    private void getPlayerDuration() {
        List<Float> cutPoints = initTimeline();
        if (cutPoints == null) {
            BaseApplication.showToast(R.string.cut_no_delete);
            return;
        }
        // 文件guid
        guid = UUID.randomUUID().toString();
        // 文件输出路径
        outputPath = AppConfig.wkbDir + weike.getFile_name() + "_" + guid + ".mp4";
        // 初始化剪切时间段参数列表
        List<ClipInfo> list = new ArrayList<>();
        // Walks the flat list two at a time. With duration 10000 and kept points [0, 0.2, 0.4,
        // 0.7], this yields clips 0 to 2000 and 4000 to 7000 of the source video.
        for (int index = 0; index <= cutPoints.size() - 2; index += 2) {
            long start = new Float(duration * cutPoints.get(index)).longValue();
            long end = new Float(duration * cutPoints.get(index + 1)).longValue();
            list.add(new ClipInfo(videoPath, start, end));
        }
        // 开始保存
        showLoading(getString(R.string.videoedior_wait_save), true);
        try {
            encoder = new VideoEditor();
            encoder.setProgressListener(saveListener);
            encoder.encodeClips(list, outputPath);
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
            BaseApplication.showToast(R.string.save_fail);
        }
    }

    /**
     * Turns the deleted ranges (x start, y end, fractions of 0..1) into kept ranges as flat
     * start/end pairs, assuming the ranges are sorted and do not overlap. Deleting 0.2..0.4 and
     * 0.7..1 keeps [0, 0.2, 0.4, 0.7]. Returns null when nothing is deleted or the deleted ranges
     * cover the whole 0..1.
     */
    private List<Float> initTimeline() {
        List<PointF> deleteItems = mTimeline.getDeleted();
        if (deleteItems.size() == 0) {
            return null;
        } else if (deleteItems.size() == 1) {
            PointF point = deleteItems.get(0);
            if (point.x == 0f && point.y == 1f) {
                return null;
            }
        }

        float keptStart = 0f;
        List<Float> points = new ArrayList<>();
        for (PointF p : deleteItems) {
            // A deleted range that starts exactly where the last kept part began, such as one
            // starting at 0, adds no empty kept range.
            if (p.x > keptStart) {
                points.add(keptStart);
                points.add(p.x);
            }
            keptStart = p.y;
        }
        // Adds the tail after the last deletion unless that deletion reaches the end.
        if (keptStart != 1f) {
            points.add(keptStart);
            points.add(1f);
        }
        for (PointF point : deleteItems) {
            Log.d("edit-cut delete: ", point.x + ", " + point.y);
        }
        for (float f : points) {
            Log.d("edit-cut save: ", "" + f);
        }
        // Catches several deletions that together cover the whole video, such as 0..0.5 and
        // 0.5..1, which the single-range check above misses.
        if (points.isEmpty()) {
            return null;
        }
        return points;
    }

    private void initPlayer() {
        // Records the new copy in the database. The file name is the source name plus guid, so it
        // matches outputPath without the extension, and the title gets a copy suffix.
        WeikeBean weikeBean = new WeikeBean();
        weikeBean.setGuid(guid);
        weikeBean.setTitle(weike.getTitle() + "-副本");
        weikeBean.setFile_name(weike.getFile_name() + "_" + guid);
        weikeBean.setCreate_date(weike.getCreate_date());
        weikeBean.setThumbnail(weike.getThumbnail());
        weikeBean.setType("10");
        weikeBean.setDuration(DrawUtils.formatTime(encoder.getDuration() / 1000));
        WeikeBeanDaoHelper.getInstance().addData(weikeBean);
    }
}
