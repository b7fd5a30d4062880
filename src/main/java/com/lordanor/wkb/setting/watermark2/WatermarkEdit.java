/*
 * An activity for composing a text or picture watermark and placing it on previews of three screen
 * ratios, coded 1, 43 and 169. prepare builds a PreviewView at once and a SettingsView in a posted
 * runnable, registers the preview as WatermarkUtil's update listener, and after 500 ms restores
 * saved state through load. Settings callbacks and cropped photos go into WatermarkUtil, which
 * drives the preview. save reads the preview's bitmap and per-ratio positions back and writes
 * them, with the style values, to WatermarkPersistence under an orientation key (1 portrait, 0
 * landscape). Several steps depend on previewWrap already having its laid-out size.
 */
package com.lordanor.wkb.setting.watermark2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.BitmapUtils;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.setting.watermark2.utils.Position;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkPersistence;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkUtil;
import com.lordanor.wkb.setting.watermark2.view.AnimatorView;
import com.lordanor.wkb.setting.watermark2.view.PreviewView;
import com.lordanor.wkb.setting.watermark2.view.SettingsView;
import com.lordanor.wkb.view.TitleBar;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;

import java.util.Map;

import wkb.core2.export.Watermark;

public class WatermarkEdit extends BaseActivity implements CropCallback, AnimatorView.ViewOnTouchListener,
        SettingsView.SettingsChangeListener {
    /**
     * Mode buttons for text and picture; the selected one gets a #aaaaaa background.
     */
    @Bind(R.id.wm_text)
    LinearLayout wmText;
    @Bind(R.id.wm_picture)
    LinearLayout wmPicture;
    /**
     * previewWrap holds the centered PreviewView; settingsWrap holds a ScrollView that contains
     * the SettingsView.
     */
    @Bind(R.id.wm_preview)
    FrameLayout previewWrap;
    @Bind(R.id.wm_settings)
    FrameLayout settingsWrap;
    /**
     * Ratio selectors. The chosen one is shown green and the others dark grey.
     */
    @Bind(R.id.size_1)
    TextView size1;
    @Bind(R.id.size_43)
    TextView size43;
    @Bind(R.id.size_169)
    TextView size169;
    private PreviewView previewView;
    /**
     * Null until initSettingsView's posted runnable runs, yet load, reset, setPicture, setText and
     * onTextChange all dereference it.
     */
    private SettingsView settingsView;
    /**
     * A single instance shared by every getCropParams call, which sets its flags again each time.
     */
    private CropParams2 mCropParams = new CropParams2(this);
    /**
     * Created in prepare. It carries the watermark type (1 picture, 2 text) and the style values
     * that save reads back, and it pushes changes to previewView.
     */
    private WatermarkUtil watermarkUtil;

    /**
     * Shows the saved toast only when saved is true, then finishes either way.
     */
    private void close(boolean saved) {
        if (saved) BaseApplication.showToast("已保存");
        finish();
    }

    // Fits the given ratio into the parent, keeping a 32dp margin on each axis
    private Point getPreviewViewSize(float parentWidth, float parentHeight, float ratioWidth, float ratioHeight) {
        float resultWidth = parentWidth - ScreenUtils2.dpToPx(32.0F);
        float maxHeight = parentHeight - ScreenUtils2.dpToPx(32.0F);
        float resultHeight;
        // Landscape applies the ratio as width:height and portrait as height:width, so a portrait
        // 4:3 preview is taller than it is wide. Example: a 1080x1920 parent with 32dp = 64 px
        // gives width 1016, and 4:3 yields height 1354, which is under the 1856 cap.
        if (parentWidth > parentHeight) {
            resultHeight = resultWidth / ratioWidth * ratioHeight;
        } else {
            resultHeight = resultWidth * ratioWidth / ratioHeight;
        }
        // When the height overflows, it is pinned to the cap and the width is derived back from
        // the same ratio. Example: a 1920x1080 parent at 16:9 gives 1856/16*9 = 1044, which
        // exceeds 1016, so the result is 1806x1016.
        if (resultHeight > maxHeight) {
            if (parentWidth > parentHeight) {
                resultWidth = maxHeight / ratioHeight * ratioWidth;
            } else {
                resultWidth = ratioHeight * maxHeight / ratioWidth;
            }
            resultHeight = maxHeight;
        }
        return new Point((int) resultWidth, (int) resultHeight);
    }

    /**
     * Maps a ratio code to its proportions. Any code other than 43 or 169, including 1, uses the
     * parent's own long and short sides, so ratio 1 follows the container's shape rather than a
     * square. Before layout previewWrap reports 0x0, so callers run this from posted runnables.
     */
    private Point getPreviewViewSize(int ratio) {
        Point result = new Point(previewWrap.getWidth(), previewWrap.getHeight());
        float parentWidth = result.x;
        float parentHeight = result.y;
        boolean isPortrait = parentWidth < parentHeight;
        float ratioWidth = isPortrait ? parentHeight : parentWidth;
        float ratioHeight = isPortrait ? parentWidth : parentHeight;
        if (ratio == 43) {
            ratioWidth = 4;
            ratioHeight = 3;
        } else if (ratio == 169) {
            ratioWidth = 16;
            ratioHeight = 9;
        }
        return getPreviewViewSize(result.x, result.y, ratioWidth, ratioHeight);
    }

    private void initPreviewView() {
        previewView = new PreviewView(previewWrap.getContext());
        previewView.setViewOnTouchListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        previewWrap.addView(previewView, params);
        // Posted so that the first 4:3 sizing happens after previewWrap has been laid out.
        previewWrap.post(new Runnable() {
            @Override
            public void run() {
                updatePreview(43);
            }
        });
    }

    private void initSettingsView() {
        // Posted because the left margin copies wmPicture's width, which is known only after
        // layout.
        settingsWrap.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams wrapParams = (FrameLayout.LayoutParams) settingsWrap.getLayoutParams();
                wrapParams.leftMargin = wmPicture.getWidth();
                settingsWrap.setLayoutParams(wrapParams);
                // The ScrollView fills the panel's height so that a long SettingsView can scroll.
                ScrollView scrollView = new ScrollView(settingsWrap.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                settingsWrap.addView(scrollView, params);
                settingsView = new SettingsView(settingsWrap.getContext());
                settingsView.setSettingsChangeListener(WatermarkEdit.this);
                FrameLayout.LayoutParams settingsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                scrollView.addView(settingsView, settingsParams);
            }
        });
    }

    private void initTbar() {
        TitleBar title = (TitleBar) findViewById(R.id.tbar);
        title.setTitle("水印设置");
        title.setLeftText("关闭");
        title.showRightText();
        title.setRightText("保存");
    }

    private void load() {
        // A square or taller container counts as portrait, and that choice selects which saved set
        // is read (1 portrait, 0 landscape).
        boolean isPortrait = previewWrap.getWidth() > previewWrap.getHeight() ? false : true;
        // The 4:3 entry stands for the whole saved watermark; without it, the default built by
        // loadOld is used instead.
        if (!WatermarkPersistence.hasWatermark(isPortrait ? 1 : 0, 43)) {
            loadOld();
            return;
        }
        RectF position1 = WatermarkPersistence.getPosition(isPortrait ? 1 : 0, 1);
        RectF position43 = WatermarkPersistence.getPosition(isPortrait ? 1 : 0, 43);
        RectF position169 = WatermarkPersistence.getPosition(isPortrait ? 1 : 0, 169);
        // Each ratio's saved rect is handed to the preview together with that ratio's current
        // preview size.
        previewView.setPositionMap(1, position1, getPreviewViewSize(1));
        previewView.setPositionMap(43, position43, getPreviewViewSize(43));
        previewView.setPositionMap(169, position169, getPreviewViewSize(169));
        // Transparency applies to both types, so it is restored before branching on the type.
        int trans = WatermarkPersistence.getTrans();
        settingsView.setWmTrans(trans);
        watermarkUtil.updateTrans(trans);
        int type = WatermarkPersistence.getTpye();
        // Type 2 is text: each style value is restored into both the settings panel and
        // WatermarkUtil so the two agree. Type 1 is picture and needs only the bitmap.
        if (type == 2) {
            wmText.setBackgroundColor(Color.parseColor("#aaaaaa"));
            int fontsize = WatermarkPersistence.getFontSize();
            settingsView.setWmFontSize(fontsize);
            watermarkUtil.updateFontSize(fontsize);
            int color = WatermarkPersistence.getColor();
            settingsView.setWmColor(color);
            watermarkUtil.updateColor(color);
            int angle = WatermarkPersistence.getAngle();
            settingsView.setWmAngle(angle);
            watermarkUtil.updateAngle(angle);
            String text = WatermarkPersistence.getText();
            settingsView.setWmText(text);
            watermarkUtil.updateText(text);
        } else if (type == 1) {
            wmPicture.setBackgroundColor(Color.parseColor("#aaaaaa"));
            Bitmap picture = WatermarkPersistence.getImage();
            watermarkUtil.updateBitmap(picture);
        }
    }

    private void loadOld() {
        try {
            // Builds a default watermark sized to each ratio's preview and uses the first rect of
            // each as that ratio's starting position.
            Point point1 = getPreviewViewSize(1);
            Watermark watermark1 = BitmapUtils.createWatermark(new PointF(point1.x, point1.y), 1);
            previewView.setPositionMap(1, watermark1.getRectf(0), point1);
            Point point43 = getPreviewViewSize(43);
            Watermark watermark43 = BitmapUtils.createWatermark(new PointF(point43.x, point43.y), 43);
            previewView.setPositionMap(43, watermark43.getRectf(0), point43);
            Point point169 = getPreviewViewSize(169);
            Watermark watermark169 = BitmapUtils.createWatermark(new PointF(point169.x, point169.y), 169);
            previewView.setPositionMap(169, watermark169.getRectf(0), point169);
            // The default is a picture watermark, and its bitmap comes from the 16:9 build.
            wmPicture.setBackgroundColor(Color.parseColor("#aaaaaa"));
            Bitmap picture = watermark169.getBitmap(0);
            watermarkUtil.updateBitmap(picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepare() {
        // Order matters here: watermarkUtil and previewView must exist before the listener is set,
        // and initSettingsView only posts its work, so settingsView is still null at this point.
        watermarkUtil = new WatermarkUtil();
        initTbar();
        initPreviewView();
        initSettingsView();
        watermarkUtil.setWatermarkUpdateListener(previewView);
        // The 500 ms delay lets the posted setup run and previewWrap get its size before load
        // reads both.
        settingsWrap.postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, 500);
    }

    private void showSettings(boolean show) {
        settingsWrap.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updatePreview(int ratio) {
        Point ps = getPreviewViewSize(ratio);
        previewView.show(ps, ratio, 0, 0);
    }

    @OnClick({R.id.size_1, R.id.size_43, R.id.size_169})
    public void changeSize(View view) {
        // Unknown ids return without redrawing, so the preview keeps its current ratio.
        int ratio = 1;
        switch (view.getId()) {
            case R.id.size_1:
                size1.setTextColor(getResources().getColor(R.color.theme2_green));
                size43.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
                size169.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
                ratio = 1;
                break;
            case R.id.size_43:
                size1.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
                size43.setTextColor(getResources().getColor(R.color.theme2_green));
                size169.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
                ratio = 43;
                break;
            case R.id.size_169:
                size1.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
                size43.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
                size169.setTextColor(getResources().getColor(R.color.theme2_green));
                ratio = 169;
                break;
            default:
                return;
        }
        updatePreview(ratio);
    }

    @OnClick(R.id.title_left)
    public void close() {
        // Title-left handler: leaves without saving and without a toast.
        close(false);
    }

    /**
     * Requests a compressed crop.
     */
    @Override
    public CropParams2 getCropParams() {
        mCropParams.compress = true;
        mCropParams.useCropIntent = true;
        return mCropParams;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_watermark2_edit;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Lets the crop helper start its intents from this activity, so their results come back
        // through onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView() {
        super.initView();
        // Locks the screen to the device's current orientation, which keeps the portrait/landscape
        // key used by load and save steady while editing.
        setRequestedOrientation(DeviceUtils.isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        prepare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A RuntimeException from CropHelper is logged and swallowed so a bad result does not end
        // the activity.
        try {
            CropHelper.onActivityResult(this, requestCode, resultCode, result);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAngleChange(int angle) {
        watermarkUtil.updateAngle(angle);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onColorChange(int color) {
        watermarkUtil.updateColor(color);
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void onFontsizeChange(int fontsize) {
        watermarkUtil.updateFontSize(fontsize);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Decodes the cropped file from its path. A null bitmap shows the pick-error toast and
        // keeps the current watermark.
        Bitmap image = BitmapUtils2.decodeBitmap(uri.getPath());
        if (image == null) {
            BaseApplication.showToast(getResources().getString(R.string.crop__pick_error));
            return;
        }
        watermarkUtil.updateBitmap(image);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws at 4:3 after 500 ms, once previewWrap has been laid out.
        previewWrap.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePreview(43);
            }
        }, 500);
    }

    @Override
    public void onTextChange(String text) {
        // Null is dropped, and so is text equal to what settingsView.getWmText() returns; any
        // other value goes to WatermarkUtil.
        if (text == null || text.equals(settingsView.getWmText())) return;
        watermarkUtil.updateText(text);
    }

    @Override
    public void onTouch() {
        // Touching the preview hides the settings panel.
        showSettings(false);
    }

    @Override
    public void onTransChange(int trans) {
        watermarkUtil.updateTrans(trans);
    }

    @OnClick(R.id.wm_reset)
    public void reset() {
        // Hides the panel first, then resets the preview, WatermarkUtil and the settings panel, in
        // that order.
        showSettings(false);
        previewView.reset();
        watermarkUtil.reset();
        settingsView.reset();
    }

    @OnClick(R.id.title_right)
    public void save() {
        Bitmap image = previewView.getWatermark();
        // A null bitmap means no watermark has been set yet, so nothing is written.
        if (image == null) {
            BaseApplication.showToast("还没有设置水印");
            return;
        }
        Map<Integer, Position> positionMap = previewView.getPositionMap();
        // All three ratios must have a position before saving; a map of any other size aborts with
        // a toast.
        if (positionMap.size() != 3) {
            BaseApplication.showToast("需要设置三种显示比例的水印位置");
            return;
        }

        int type = watermarkUtil.getType();
        // Non-text watermarks store an empty text.
        String text = "";
        if (type == 2) text = watermarkUtil.getText();
        WatermarkPersistence.setType(watermarkUtil.getType());
        WatermarkPersistence.setImage(image);
        WatermarkPersistence.setText(text);
        // Positions go under the current orientation key and each entry's own ratio, in the form
        // returned by relatively().
        boolean isPortrait = previewWrap.getWidth() > previewWrap.getHeight() ? false : true;
        for (Map.Entry<Integer, Position> entry : positionMap.entrySet()) {
            Position position = entry.getValue();
            WatermarkPersistence.setPosition(isPortrait ? 1 : 0, position.ratio, position.relatively());
        }
        WatermarkPersistence.setTrans(watermarkUtil.getTrans());
        // Font size, color and angle are written only for text, so a picture save writes none of
        // them.
        if (type == 2) {
            WatermarkPersistence.setFontSize(watermarkUtil.getFontSize());
            WatermarkPersistence.setColor(watermarkUtil.getColor());
            WatermarkPersistence.setAngle(watermarkUtil.getAngle());
        }
        close(true);
    }

    @OnClick(R.id.wm_picture)
    public void setPicture() {
        wmPicture.setBackgroundColor(Color.parseColor("#aaaaaa"));
        wmText.setBackgroundColor(Color.TRANSPARENT);
        showSettings(true);
        settingsView.editPicture();
        // If a picture watermark is already showing, tapping again only reopens the panel;
        // otherwise the gallery opens to pick an image.
        if (!previewView.isNull() && watermarkUtil.getType() == 1) return;
        // Single-image gallery pick with no camera, preview or crop, compression on and a 160x160
        // glide size. The result returns under request code 126 to onActivityResult.
        PictureSelectionModel builder = PictureSelector.create(this).openGallery(PictureMimeType.ofImage());
        builder.theme(R.style.picture_white_style);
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
    public void setText() {
        // Switches to text mode without a picker, since the text is entered in the settings panel.
        wmText.setBackgroundColor(Color.parseColor("#aaaaaa"));
        wmPicture.setBackgroundColor(Color.TRANSPARENT);
        showSettings(true);
        settingsView.editText();
    }
}
