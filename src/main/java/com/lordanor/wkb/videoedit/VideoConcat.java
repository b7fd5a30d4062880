/*
 * Screen that joins the opened video with other videos picked from the library. Picked videos are
 * checked for duplicates, matching resolution and list size before they enter a horizontal list.
 * save passes the opened video's path, followed by the listed paths, to a VideoEditor that writes
 * outputPath. Progress reports drive the loading overlay. On success, a new WeikeBean record is
 * added and the screen closes with RESULT_OK after a short delay.
 */
package com.lordanor.wkb.videoedit;

import android.content.Intent;
import android.media.MediaFormat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.LibrarySelector;
import com.lordanor.wkb.videoedit.adapter.VideoAdapter;
import com.lordanor.wkb.videoedit.adapter.VideoItem;
import com.lordanor.wkb.videoedit.codec.ProgressListener;
import com.lordanor.wkb.videoedit.codec.VideoEditor;
import com.lordanor.wkb.videoedit.codec.media.MediaUtils;
import com.lordanor.wkb.videoedit.utils.DrawUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoConcat extends VideoPlayer {
    @Bind(R.id.video_list) public RecyclerView videoList;

    /**
     * Guards setupAdapter so the list is built only once, on the first size report.
     */
    private boolean sizeReady;
    private VideoAdapter adapter;

    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(float progress, long estimatedTimeMs) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Progress is scaled by 1000 and floored at 50, so 0.02 shows as 50 and 0.4 as 400.
            int prog = (int) (progress*1000);
            if (prog < 50) prog = 50;
            mProgressBar.setProgress(prog);
            // Remaining time is (1 - p) / p times the estimate: p = 0.25 with 60 000 ms gives 180
            // seconds.
            int seconds = (int) ((1 -  progress) / progress * estimatedTimeMs / 1000);
            showLoading(getString(R.string.videoedior_wait_save) + " (大约还需 " + seconds + " 秒)", true);
        }

        @Override
        public void onStepDone(int step) {
            // A negative step signals failure: the overlay is hidden, a toast is shown and no
            // record is written.
            if (step < 0) {
                hideLoading();
                BaseApplication.showToast(R.string.save_fail);
                return;
            }
            prepare();
            showLoading(getString(R.string.videoedior_wait_finish), false);
            // The finish message stays visible for 1 200 ms before close(true) sets RESULT_OK and
            // ends the screen.
            loading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(true);
                }
            }, 1200);
        }
    };

    private VideoAdapter.ItemClickListener itemClickListener = new VideoAdapter.ItemClickListener(){
        @Override
        public void onClick(String path) {
            // 点击了“+”，打开视频选择
            if ("+".equals(path)) {
                // With three entries in the list, the tap is ignored and no picker opens.
                if (adapter.getItems().size() == 3) return;
                startProgressThread();
            }
        }
    };

    private void setupAdapter(int videoWidth, int videoHeight) {
        adapter = new VideoAdapter(videoWidth, videoHeight, 2);
        adapter.setListener(itemClickListener);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        videoList.setLayoutManager(layout);
        videoList.setItemViewCacheSize(8);
        videoList.setAdapter(adapter);
    }

    private void addVideo(String path) {
        try {
            // 检查分辨率，防重，数量上限
            MediaFormat format = MediaUtils.getTrackFormat(path, "video");
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            VideoItem item = new VideoItem(width, height, path);
            // Rejected when the list already holds an equal item or when the path is the opened
            // video itself.
            if (adapter.getItems().contains(item) || videoPath.equals(path)) { 
                BaseApplication.showToast(R.string.add_same_video); return; 
            }
            // Each added clip must match the opened video's resolution, which the size listener
            // records.
            if (width != videoWidth || height != videoHeight) {
                BaseApplication.showToast(R.string.add_identical_video); return;
            }
            if (adapter.getItems().size() == 3) {
                BaseApplication.showToast(R.string.add_max_video);
                return;
            }
            adapter.addItem(item);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void prepare() {
        // The copy takes the source title with a suffix, its creation date and thumbnail, and a
        // file name suffixed with guid. Its duration is the encoder's value divided by 1000 and
        // formatted by DrawUtils.
        WeikeBean target = new WeikeBean();
        target.setGuid(guid);
        target.setTitle(bean.getTitle() + "-副本");
        target.setFile_name(bean.getFile_name() + "_" + guid);
        target.setCreate_date(bean.getCreate_date());
        target.setThumbnail(bean.getThumbnail());
        target.setType("10");
        target.setDuration(DrawUtils.formatTime(encoder.getDuration() / 1000));
        WeikeBeanDaoHelper.getInstance().addData(target);
    }

    private void startProgressThread() {
        Intent pick = new Intent(this, LibrarySelector.class);
        pick.putExtra("mode", "selector");
        // 最多再选2个视频
        pick.putExtra("max", 2);
        // The request code 1014 is matched again in onActivityResult.
        startActivityForResult(pick, 1014);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_videoconcat;
    }

    @Override
    public void initView() {
        sizeListener = new SizeListener() {
            @Override
            public void onVideoSize(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                int videoListHeight = videoList.getHeight();
                // 按视频宽高比计算列表项宽度
                int videoWidth = (int) (videoListHeight * width / (float) height);
                if (!sizeReady) {
                    sizeReady = true;
                    setupAdapter(videoWidth, videoListHeight);
                }
            }
        };
        // Posting defers initAll until after initView has returned, still on the UI thread.
        videoList.post(new Runnable() {
            @Override
            public void run() {
                initAll();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1014) {
            try {
                // The selector returns record ids under "videos"; each is resolved to its .mp4
                // path and passed through addVideo's checks. Any exception, including one caused
                // by a pick that returns no data, is only logged.
                long[] ids = data.getLongArrayExtra ("videos");
                for (int i = 0; i < ids.length; i ++) {
                    long id = ids[i];
                    WeikeBean weike = WeikeBeanDaoHelper.getInstance().getDataById(id);
                    addVideo(AppConfig.wkbDir + weike.getFile_name() + ".mp4");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.reset)
    public void reset() {
        adapter.clear();
    }

    // 将当前视频与所选视频拼接保存
    @OnClick(R.id.save)
    public void save() {
        pausePlayback();
        List<VideoItem> items = adapter.getItems();
        // With only one entry in the list, saving stops after a toast.
        if (items.size() == 1) {
            BaseApplication.showToast(R.string.add_max_video);
            return;
        }
        showLoading(getString(R.string.videoedior_wait_save), true);
        List<String>paths = new ArrayList<>();
        paths.add(videoPath);
        // Placeholder "+" entries are skipped, so the output order is the opened video first, then
        // the list order.
        for (VideoItem item : items) {
            if (!"+".equals(item.path)) { paths.add(item.path); }
        }
        try {
            // A fresh encoder is created for each save; progressListener receives its reports, and
            // prepare later reads its duration.
            encoder = new VideoEditor();
            encoder.setProgressListener(progressListener);
            encoder.encodeFiles(paths, outputPath);
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
            BaseApplication.showToast(R.string.save_fail);
        }
    }
}
