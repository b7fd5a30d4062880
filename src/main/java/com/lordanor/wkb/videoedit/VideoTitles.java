/*
 * Lets the user add an opening and a closing still image to the loaded video, each held for a
 * chosen number of seconds, and encodes the result as a new copy. Tapping a thumbnail records its
 * slot in pickSlot and opens the gallery, then a crop screen. The crop is shown in that slot and
 * copied to a fixed cache file for the slot, and that file's path becomes the view's tag. save
 * reads those tags and the two number selectors and hands the bitmaps to VideoEditor. saveCallback
 * then reports progress, stores a database record and closes the screen.
 */
package com.lordanor.wkb.videoedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.videoedit.codec.ProgressListener;
import com.lordanor.wkb.videoedit.codec.VideoEditor;
import com.lordanor.wkb.videoedit.utils.DrawUtils;
import com.lordanor.wkb.view.NumberSelector;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoTitles extends VideoPlayer {
    /**
     * 0 targets the first thumbnail and 1 the last; it is set before the gallery opens and read
     * when the crop returns.
     */
    private int pickSlot = 0;
    /**
     * Holds the crop destination between the two activity results; the crop result handler reads
     * this field, not the returned intent.
     */
    private String cropOutputPath;

    @Bind(R.id.first_image)
    public ImageView firstImage;
    @Bind(R.id.last_image)
    public ImageView lastImage;
    @Bind(R.id.first_time)
    public NumberSelector firstTime;
    @Bind(R.id.last_time)
    public NumberSelector lastTime;

    @Override
    protected int getLayoutId() {
        return R.layout.act_videocover2;
    }

    @Override
    public void initView() {
        // Fires once the player knows the video's pixel size; save keeps that size for scaling the
        // chosen images, and the thumbnails are sized from it.
        sizeListener = new SizeListener() {
            @Override
            public void onVideoSize(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                layoutThumbs(width, height);
            }
        };
        // Posting defers initAll to the UI thread's message queue instead of running it during
        // initView.
        firstImage.post(new Runnable() {
            @Override
            public void run() {
                initAll();
            }
        });
    }

    @OnClick(R.id.first_image)
    public void setFirst() {
        pickSlot = 0;
        selectPicture();
    }

    @OnClick(R.id.last_image)
    public void setLast() {
        pickSlot = 1;
        selectPicture();
    }

    @OnClick(R.id.reset)
    public void reset() {
        // Clearing the tags is what matters, because save treats a slot with no tag as empty and
        // zeroes its duration.
        firstImage.setImageResource(0);
        firstImage.setTag(null);
        lastImage.setImageResource(0);
        lastImage.setTag(null);
    }

    @OnClick(R.id.save)
    public void save() {
        pausePlayback();
        Bitmap first = null;
        Bitmap last = null;
        int firstSeconds = Integer.parseInt(firstTime.getValue());
        int lastSeconds = Integer.parseInt(lastTime.getValue());
        if (firstImage.getTag() != null) {
            String imagePath = (String) firstImage.getTag();
            Log.d("######", imagePath);
            first = BitmapUtils2.decodeBitmap(imagePath);
            first = BitmapUtils2.scaleBitmapToSize(first, videoWidth, videoHeight);
        } else {
            // A slot without an image gets no time; for example, a first selector at 3 with no
            // first image still passes 0 seconds.
            firstSeconds = 0;
        }

        if (lastImage.getTag() != null) {
            String imagePath = (String) lastImage.getTag();
            Log.d("######", imagePath);
            last = BitmapUtils2.decodeBitmap(imagePath);
            last = BitmapUtils2.scaleBitmapToSize(last, videoWidth, videoHeight);
        } else {
            lastSeconds = 0;
        }

        List<String> videoPaths = new ArrayList<String>();
        videoPaths.add(videoPath);

        // With neither slot filled there is nothing to add, so no encoder is started.
        if (first == null && last == null) {
            BaseApplication.showToast(R.string.no_picture);
            return;
        }

        showLoading(getString(R.string.videoedior_wait_save), true);
        try {
            encoder = new VideoEditor();
            encoder.setProgressListener(saveCallback);
            // Progress and completion arrive through saveCallback; only an IOException thrown here
            // is handled in place.
            encoder.encodeWithImages(videoPaths, outputPath, first, firstSeconds, last, lastSeconds);
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
            BaseApplication.showToast(R.string.save_fail);
        }
    }

    private void layoutThumbs(int videoWidth, int videoHeight) {
        int thumbHeight = firstImage.getHeight();
        // Keeps the video's aspect ratio at the thumbnail's current height; for example, a
        // thumbnail 180 pixels high for 1280x720 video gets width 180*1280/720 = 320.
        int thumbWidth = (int) ((float) thumbHeight * videoWidth / videoHeight);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
        // One params object is shared by both thumbnails, so both get the same size.
        firstImage.setLayoutParams(lp);
        lastImage.setLayoutParams(lp);

        List<String> array = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            array.add(String.valueOf(i));
        }
        firstTime.init(array, 4);
        lastTime.init(array, 4);
        firstTime.darkmode();
        lastTime.darkmode();
    }

    private void showThumb(String imagePath) {
        Bitmap thumb = BitmapUtils2.decodeBitmap(imagePath);
        String saveTo = "";
        switch (pickSlot) {
            case 0:
                firstImage.setImageBitmap(thumb);
                // Each slot has its own fixed cache file, so choosing again for the same slot
                // overwrites the previous copy.
                saveTo = AppConfig.cacheImagesDir + "0.gnp";
                firstImage.setTag(saveTo);
                break;
            case 1:
                lastImage.setImageBitmap(thumb);
                saveTo = AppConfig.cacheImagesDir + "1.gnp";
                lastImage.setTag(saveTo);
                break;
            default:
                break;
        }

        FileUtils3.copyFile(imagePath, saveTo);
    }

    private ProgressListener saveCallback = new ProgressListener() {

        @Override
        public void onProgress(float progress, long costMs) {
            mProgressBar.setVisibility(View.VISIBLE);
            int pv = (int) (progress * 1000);
            // Sets a floor of 50 out of 1000 on the bar; for example, progress 0.02 gives 20,
            // which is raised to 50.
            pv = pv < 50 ? 50 : pv;
            mProgressBar.setProgress(pv);
            // Remaining time grows with costMs in proportion to the work left, e.g. progress=0.25,
            // costMs=30000 gives 0.75/0.25*30000/1000 = 90 seconds.
            int left = (int) (((1 - progress) / progress * costMs) / 1000);
            String msg = getString(R.string.videoedior_wait_save) + " (大约还需 " + left + " 秒)";
            showLoading(msg, true);
        }

        @Override
        public void onStepDone(int result) {
            // A negative result means the encode failed, so nothing is stored and the screen stays
            // open.
            if (result < 0) {
                hideLoading();
                BaseApplication.showToast(R.string.save_fail);
                return;
            }
            // The record is stored before the finish message is shown, and the screen closes 1200
            // ms later through the loading view's handler.
            prepare();
            showLoading(getString(R.string.videoedior_wait_finish), false);
            loading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(true);
                }
            }, 1200);
        }

    };

    private void prepare() {
        // Builds the database entry for the new copy from the source video's bean, keyed by guid.
        // The title and file name get suffixes, and the duration comes from the encoder's value
        // divided by 1000.
        WeikeBean weike = new WeikeBean();
        weike.setGuid(guid);
        weike.setTitle(bean.getTitle() + "-副本");
        weike.setFile_name(bean.getFile_name() + "_" + guid);
        weike.setCreate_date(bean.getCreate_date());
        weike.setThumbnail(bean.getThumbnail());
        weike.setType("10");
        weike.setDuration(DrawUtils.formatTime(encoder.getDuration() / 1000));
        WeikeBeanDaoHelper.getInstance().addData(weike);
    }

    // 打开图库选择一张图片，结果以请求码 1015 返回
    private void selectPicture() {
        PictureSelectionModel builder = PictureSelector.create(VideoTitles.this)
                .openGallery(PictureMimeType.ofImage());
        builder.theme(R.style.picture_white_style);// 选择和预览主题样式
        // Single-image selection with camera, crop and compression off; cropping is done
        // afterwards by a separate crop screen.
        builder.maxSelectNum(1);
        builder.minSelectNum(1);
        builder.selectionMode(1);
        builder.previewImage(false);
        builder.previewVideo(false);
        builder.enablePreviewAudio(false);
        builder.isCamera(false);
        builder.enableCrop(false);
        builder.compress(false);
        builder.glideOverride(160, 160);
        builder.previewEggs(false);
        builder.forResult(1015);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1015: // 选择图片
                try {
                    // Only the first pick is used; an empty list starts no crop and leaves the
                    // slot unchanged.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0) {
                        String bgPath = selectList.get(0).getPath();
                        Intent intent = new Intent(VideoTitles.this, CropImageActivity.class);
                        intent.putExtra("INPUT_URI", Uri.parse("file://" + bgPath));
                        // A random name for each crop keeps successive crops from overwriting each
                        // other before showThumb copies the chosen one to the slot's file.
                        cropOutputPath = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".gnp";
                        intent.putExtra("output", Uri.parse("file://" + cropOutputPath));
                        intent.putExtra("as_png", true);
                        intent.putExtra("max_crop_count", 1);
                        startActivityForResult(intent, 1016);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1016: // 裁剪完成
                try {
                    // A cancelled crop leaves the slot as it was.
                    if (resultCode == RESULT_OK) {
                        showThumb(cropOutputPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
