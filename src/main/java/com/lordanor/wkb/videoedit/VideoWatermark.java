/*
 * Lets the user put a text or picture watermark on a video and export a new video with it drawn
 * in. After layout, setup builds a two-row colour palette bitmap and wires the text field and
 * opacity bar; palette touches, opacity changes and committed text all go to the WatermarkView.
 * Activity results are passed to CropHelper, and a bitmap reaching onPhotoCropped becomes the
 * watermark. save scales the watermark to its on-screen size, encodes videoPath to outputPath
 * through VideoEditor, and exportListener updates the loading UI; on success it stores a copy
 * record and closes the screen.
 */
package com.lordanor.wkb.videoedit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.UriPathResolver;
import com.lordanor.wkb.videoedit.codec.ProgressListener;
import com.lordanor.wkb.videoedit.codec.VideoEditor;
import com.lordanor.wkb.videoedit.codec.media.OutputSink;
import com.lordanor.wkb.videoedit.utils.DrawUtils;
import com.lordanor.wkb.videoedit.utils.WatermarkView;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;

import java.io.IOException;

public class VideoWatermark extends VideoPlayer implements CropCallback {
    @Bind(R.id.watermarkview)
    public WatermarkView watermarkView;
    @Bind(R.id.styletools)
    public LinearLayout styletools;
    @Bind(R.id.ll_input)
    public LinearLayout ll_input;
    @Bind(R.id.ll_input_mask)
    public LinearLayout ll_input_mask;
    @Bind(R.id.et_input)
    public EditText et_input;
    @Bind(R.id.ll_paint_color)
    public ImageView ll_paint_color;
    @Bind(R.id.ll_paint_color_mask)
    public LinearLayout ll_paint_color_mask;
    /**
     * Drives watermark opacity through opacityListener once startProgressThread attaches it.
     */
    @Bind(R.id.sb_transparency)
    public SeekBar opacityBar;
    /**
     * Kept in a field because saveCopy reads its duration after encoding has finished.
     */
    private VideoEditor exporter;
    private ProgressListener exportListener = new ProgressListener() {
        @Override
        public void onProgress(float progress, long cost) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Progress is scaled by 1000 and floored at 50 so the bar shows movement early: 0.02
            // gives 20, raised to 50, while 0.25 gives 250.
            int pg = (int) (progress * 1000);
            pg = pg < 50 ? 50 : pg;
            mProgressBar.setProgress(pg);

            // Remaining time is extrapolated from the time spent so far: progress 0.25 after 3000
            // ms gives 0.75 / 0.25 * 3000 / 1000 = 9 seconds.
            int leftTime = (int) ((1.0f - progress) / progress * cost / 1000);
            showLoading(getString(R.string.videoedior_wait_save) + " (大约还需 " + leftTime + " 秒)", true);
        }

        @Override
        public void onStepDone(int encoded) {
            // A negative result marks a failed encode; the dialog is dismissed and no copy record
            // is written.
            if (encoded < 0) {
                hideLoading();
                BaseApplication.showToast(R.string.save_fail);
                return;
            }
            // The record is stored before the finish message, and the screen closes 1200 ms later
            // through the loading view's queue, so the message stays visible for that time.
            saveCopy();
            showLoading(getString(R.string.videoedior_wait_finish), false);
            loading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(true);
                }
            }, 1200);
        }
    };
    private SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Reads the bar's current value, so changes set from code apply as well as drags by
            // the user.
            watermarkView.setOpacity(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Created in prepare; it stays null if the colour array has an odd length.
     */
    private PaletteTouchListener paletteListener;

    /**
     * Launches the intent for a result with the caller's request code, so the answer arrives in
     * onActivityResult below.
     */
    @Override
    public void handleIntent(Intent intent, int req) {
        startActivityForResult(intent, req);
    }

    @Override
    public void initView() {
        // sizeListener is inherited; it forwards the video's dimensions so the watermark area
        // takes the video's aspect ratio.
        sizeListener = new SizeListener() {
            @Override
            public void onVideoSize(int w, int h) {
                watermarkView.setAspectRatio(w, h);
            }
        };
        // Setup is posted to watermarkView so it runs once layout has happened; prepare reads the
        // palette view's measured width and height, which are zero before measurement.
        watermarkView.post(new Runnable() {
            @Override
            public void run() {
                initAll();
                prepare();
                startProgressThread();
            }
        });
    }

    private void prepare() {
        int[] colors = getResources().getIntArray(R.array.color_array);
        // The palette has two rows and needs an even count; an odd count returns before the
        // palette, its listener and the default colour are set.
        if (colors.length % 2 == 1) return;

        int W = colors.length / 2;  //列数
        int H = 2;  //行数
        int w = ll_paint_color.getMeasuredWidth();
        int h = ll_paint_color.getMeasuredHeight();

        // Example: 12 colours on a 600x100 view give 6 columns of 100x50 cells; pixels left over
        // by integer division stay unpainted, and the touch listener clamps them to the last
        // column or row.
        int cellW = w / W;
        int cellH = h / H;
        paletteListener = new PaletteTouchListener(colors, cellW, cellH);

        //generate a bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        // Colours are laid row by row, the first W in the top row, the same order
        // PaletteTouchListener uses to map a touch back to an index.
        int seq = 0;
        for (int i = 0; i < H; i++) {
            for (int j = 0; j < W; j++) {
                paint.setColor(colors[seq++]);
                canvas.drawRect(j * cellW, i * cellH, j * cellW + cellW, i * cellH + cellH, paint);
            }
        }
        ll_paint_color.setImageBitmap(bitmap);
        ll_paint_color.setOnTouchListener(paletteListener);
        //set watermarkView's default color
        watermarkView.setColor(colors[2]);
    }

    private void startProgressThread() {
        // The Done action closes the keyboard, drops focus and commits the text to the watermark;
        // other actions return false and get default handling.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    et_input.clearFocus();
                    applyInputText();
                    return true;
                }
                return false;
            }
        });
        opacityBar.setOnSeekBarChangeListener(opacityListener);
    }

    private void saveCopy() {
        // guid and bean are inherited; the copy keeps the create date and thumbnail, gets title
        // and file name marked as a copy, type "10" and the encoded video's duration.
        WeikeBean copy = new WeikeBean();
        copy.setGuid(guid);
        copy.setTitle(bean.getTitle() + "-副本");
        copy.setFile_name(bean.getFile_name() + "_" + guid);
        copy.setCreate_date(bean.getCreate_date());
        copy.setThumbnail(bean.getThumbnail());
        copy.setType("10");
        copy.setDuration(DrawUtils.formatTime(exporter.getDuration() / 1000));
        WeikeBeanDaoHelper.getInstance().addData(copy);
    }

    private void applyInputText() {
        String text = et_input.getText().toString();
        // Empty text or text equal to the current watermark text is ignored, so repeated commits
        // do not reset the watermark.
        if (TextUtils.isEmpty(text) || text.equals(watermarkView.getText())) {
            return;
        }
        watermarkView.setWatermark(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_videowatermark;
    }

    @OnClick(R.id.wm_picture)
    public void selectPicture() {
        // Switching to a picture disables and clears the text field and shows masks over the input
        // row and the palette.
        et_input.setFocusable(false);
        et_input.setFocusableInTouchMode(false);
        et_input.setText("");
        ll_input_mask.setVisibility(View.VISIBLE);
        ll_paint_color_mask.setVisibility(View.VISIBLE);

        // configure and launch the picture selector
        PictureSelectionModel builder = PictureSelector.create(this).
                openGallery(PictureMimeType.ofImage());
        builder.theme(R.style.picture_white_style);  //主题
        // Exactly one image, with no camera, preview or crop, compressed; the result comes back
        // under request code 126 through onActivityResult.
        builder.maxSelectNum(1);
        builder.minSelectNum(1);
        builder.selectionMode(1);
        builder.previewImage(false);
        builder.previewVideo(false);
        builder.enablePreviewAudio(false);
        builder.isCamera(false);
        builder.enableCrop(false);
        builder.compress(true);
        builder.minimumCompressSize(2048);
        builder.glideOverride(160, 160);
        builder.previewEggs(false);
        builder.forResult(126);
    }

    @OnClick(R.id.wm_text)
    public void editText() {
        // Reverses what selectPicture did: the field becomes editable again, the masks go and the
        // style tools appear.
        et_input.setVisibility(View.VISIBLE);
        et_input.setFocusable(true);
        et_input.setFocusableInTouchMode(true);
        et_input.requestFocus();
        ll_input_mask.setVisibility(View.GONE);
        ll_paint_color_mask.setVisibility(View.GONE);
        styletools.setVisibility(View.VISIBLE);

        // The keyboard is raised only when the field is empty, so returning to existing text
        // leaves it hidden.
        if (TextUtils.isEmpty(et_input.getText().toString())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_input, 1); //显示键盘
        }
    }

    @OnClick(R.id.wm_setting)
    public void setting() {
        // Type 1 hides the text field while styling and type 2 shows the palette; the tools are
        // shown for any type.
        if (watermarkView.getType() == 1) {
            et_input.setFocusable(false);
            et_input.setFocusableInTouchMode(false);
            et_input.setVisibility(View.INVISIBLE);
        }
        if (watermarkView.getType() == 2) {
            ll_paint_color.setVisibility(View.VISIBLE);
        }
        styletools.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.save)
    public void save() {
        // Without a watermark nothing is exported. Success finishes through
        // exportListener.onStepDone, while an IOException hides the loading dialog and says the
        // save failed.
        Bitmap wm = watermarkView.getWatermark();
        if (wm == null) {
            return;
        }
        PointF size = watermarkView.getSize();
        // The watermark is rescaled to its on-screen size, and OutputSink receives that bitmap
        // with the edges of the view's position rectangle.
        Bitmap scale = BitmapUtils2.scaleBitmapToSize(wm, (int) size.x, (int) size.y);
        RectF at = watermarkView.getPosition();

        showLoading(getString(R.string.videoedior_wait_save), true);
        try {
            // A new VideoEditor is made for each save and kept for saveCopy.
            exporter = new VideoEditor();
            exporter.setProgressListener(exportListener);
            OutputSink sink = new OutputSink(scale, at.left, at.top, at.right, at.bottom);
            exporter.encodeFile(videoPath, outputPath, sink);
        } catch (IOException e) {
            hideLoading();
            BaseApplication.showToast(R.string.save_fail);
            e.printStackTrace();
        }
    }

    @OnClick(R.id.stylesubmit)
    public void hideStyleToolBar() {
        // Closing the style tools also commits whatever text was typed.
        styletools.setVisibility(View.INVISIBLE);
        applyInputText();
    }

    @OnClick(R.id.reset)
    public void reset() {
        // The cast selects the Bitmap overload of setWatermark, since a bare null would also match
        // the String one.
        watermarkView.setWatermark((Bitmap) null);
        styletools.setVisibility(View.INVISIBLE);
    }

    //==============================================================cropper logic
    private CropParams2 cropParams = new CropParams2(this);

    @Override
    public CropParams2 getCropParams() {
        // multiple is forced to false on every call before the shared params are returned.
        cropParams.multiple = false;
        return cropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // The bitmap loaded from the uri replaces the current watermark, and the tools are shown
        // for styling it.
        watermarkView.setWatermark(UriPathResolver.loadBitmap(this, uri));
        styletools.setVisibility(View.VISIBLE);
    }

    /*
   回调返回数据的处理
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result is forwarded to CropHelper; any exception is printed and swallowed so a
            // bad result leaves the screen running.
            CropHelper.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compression, cancel and failure callbacks do nothing, so the screen keeps its current
     * watermark in those cases.
     */
    @Override
    public void onCompressed(Uri uri) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String s) {
    }

    /**
     * Maps a touch on the palette image back to the colour of the cell under the finger.
     */
    private class PaletteTouchListener implements View.OnTouchListener {
        private int[] colors;
        private int stepX, stepY;
        private int selectedColor;

        public PaletteTouchListener(int[] colors, int stepX, int stepY) {
            this.colors = colors;
            this.stepX = stepX;
            this.stepY = stepY;

            selectedColor = colors[2]; //default color
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches outside the view are ignored but still consumed, because onTouch returns
            // true for every event.
            int sx = (int) event.getX();
            int sy = (int) event.getY();
            if (sx >= 0 && sy >= 0 && sx < v.getWidth() && sy < v.getHeight()) {
                // x is a 1-based column clamped to the last column and y a row clamped to 1; with
                // 12 colours and 100x50 cells, a touch at (250, 70) gives x 3, y 1 and index
                // 1*6+3-1 = 8, the third cell of the bottom row.
                int x = sx / stepX + 1;
                if (x > colors.length / 2) x = colors.length / 2;
                int y = sy / stepY;
                if (y > 1) y = 1;
                int index = y * (colors.length / 2) + x - 1;
                // setColor runs only when the colour changes, so dragging within one cell does not
                // repeat it.
                if (colors[index] != selectedColor) {
                    selectedColor = colors[index];
                    watermarkView.setColor(selectedColor);
                }
            }
            return true;
        }
    }
}
