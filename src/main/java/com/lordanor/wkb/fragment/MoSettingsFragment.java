/*
 * Shows and stores the recording, watermark, hotkey and video-mode settings: each init method
 * reads the saved value through AppContext, WatermarkUtils or Wkb, checks the matching buttons,
 * then attaches listeners that write any new choice back. Watermark edits and the watermark type
 * are gated on LoginManager.getVipLevel(), opening a pay dialog at level 0. Picking a watermark
 * image goes through CropHelper: this fragment starts the gallery intent, passes results to
 * CropHelper in onActivityResult, and gets the cropped image back in onPhotoCropped, which saves
 * it through WatermarkPersistence. The crop parameters live in one static field shared by every
 * instance.
 */
package com.lordanor.wkb.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.utils.DialogHelp;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkPersistence;
import com.lordanor.wkb.utils.WatermarkUtils;

import net.calritix.alertdialog.AlertDialog;

import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;

import wkb.core2.export.Wkb;

/**
 * fragment - 设置
 */
public class MoSettingsFragment extends Fragment implements CropCallback {
    public static final String TAG = MoSettingsFragment.class.getSimpleName();
    private View mBaseView;
    private RadioGroup mRecordDisplay, mRecordSize;
    private RadioButton d1, d43, d169, q1, q2, q3;
    private TextView mWaterMarkText, mWaterMarkImageEdit, mWaterMarkTextEdit;
    private ImageView mWaterMarkImage;
    private RadioButton mNoneCheck, mTextCheck, mImageCheck;
    private RadioButton mVideoShareModel, mVideoRecordModel;
    private RadioButton mNoneHotkeyCheck, mHotkeyCheck;
    private TextView mHotKeyHelp;
    private ImageView mHotKeyHelpImage;
    /**
     * Quality codes saved through AppContext.setRecordQuality; getRecordSize turns each into a
     * width and height.
     */
    private static final String RECORD_QUALITY_1 = "01";
    private static final String RECORD_QUALITY_2 = "02";
    private static final String RECORD_QUALITY_3 = "03";

    /**
     * Static, so it is built once, with the context of the first instance that runs initUI, and
     * every later instance reuses it; the image click resets its URIs and options before each
     * pick.
     */
    private static CropParams2 mCropParams;

    public MoSettingsFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_mo_settings, container, false);
        initUI();
        return mBaseView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initUI runs here as well as in onCreateView, so each time the fragment starts, the views
        // are looked up again, every listener is replaced and the buttons are reset from the
        // stored settings.
        initUI();
    }

    private void initUI() {
        mWaterMarkText = (TextView) mBaseView.findViewById(R.id.wm_text);
        mWaterMarkTextEdit = (TextView) mBaseView.findViewById(R.id.wm_text_edit);
        mWaterMarkImage = (ImageView) mBaseView.findViewById(R.id.wm_image);
        mWaterMarkImageEdit = (TextView) mBaseView.findViewById(R.id.wm_image_edit);
        mNoneCheck = (RadioButton) mBaseView.findViewById(R.id.wm_none_check);
        mTextCheck = (RadioButton) mBaseView.findViewById(R.id.wm_text_check);
        mImageCheck = (RadioButton) mBaseView.findViewById(R.id.wm_image_check);
        mNoneHotkeyCheck = (RadioButton) mBaseView.findViewById(R.id.hk_none_check);
        mHotkeyCheck = (RadioButton) mBaseView.findViewById(R.id.hk_check);
        mHotKeyHelp = (TextView) mBaseView.findViewById(R.id.hk_help);
        mHotKeyHelpImage = (ImageView) mBaseView.findViewById(R.id.hk_help_image);

        mRecordDisplay = (RadioGroup) mBaseView.findViewById(R.id.record_display);
        d1 = (RadioButton) mBaseView.findViewById(R.id.display_1);
        d43 = (RadioButton) mBaseView.findViewById(R.id.display_43);
        d169 = (RadioButton) mBaseView.findViewById(R.id.display_169);
        mVideoShareModel = (RadioButton) mBaseView.findViewById(R.id.video_share_check);
        mVideoRecordModel = (RadioButton) mBaseView.findViewById(R.id.video_record_check);

        mRecordSize = (RadioGroup) mBaseView.findViewById(R.id.record_size);
        q1 = (RadioButton) mBaseView.findViewById(R.id.record_q1);
        q2 = (RadioButton) mBaseView.findViewById(R.id.record_q2);
        q3 = (RadioButton) mBaseView.findViewById(R.id.record_q3);

        // Only created when still null, so repeated initUI calls keep the same crop parameters.
        if (mCropParams == null) {
            mCropParams = new CropParams2(getContext());
        }
        // Must run after all the findViewById calls above, since each init method uses those
        // fields.
        init();
    }

    /**
     * 初始化界面
     */
    private void init() {
        initAspecRatio();
        initQuality();
        initWatermark();
        initSoftkey();
        initVideoModel();
    }

    /**
     * 初始化录屏画幅
     */
    private void initAspecRatio() {
        mRecordDisplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Checks the clicked button and unchecks the other two before the new ratio is
                // passed to Wkb.
                changeRadioTextColor(0, checkedId);
                switch (checkedId) {
                    case R.id.display_1:
                        Wkb.setCanvasAspectratio(1, true);
                        break;
                    case R.id.display_43:
                        Wkb.setCanvasAspectratio(43, true);
                        break;
                    case R.id.display_169:
                        Wkb.setCanvasAspectratio(169, true);
                        break;
                }
            }
        });
        // A stored ratio other than 1, 43 or 169 leaves all three buttons as they were.
        int aspectRatio = Wkb.getCanvasAspectratio();
        switch (aspectRatio) {
            case 1:
                changeRadioTextColor(0, R.id.display_1);
                break;
            case 43:
                changeRadioTextColor(0, R.id.display_43);
                break;
            case 169:
                changeRadioTextColor(0, R.id.display_169);
                break;
        }
    }

    /**
     * 初始化录屏画质
     */
    private void initQuality() {
        mRecordSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                changeRadioTextColor(1, checkedId);
                setRecordQuality(checkedId);
            }
        });
        // A null value checks the 1920x1080 button on screen without saving anything; a string
        // matching none of the three codes changes no button.
        String quality = getRecordQuality();
        if (quality != null) {
            if (quality.equals(RECORD_QUALITY_1))
                changeRadioTextColor(1, R.id.record_q1);
            if (quality.equals(RECORD_QUALITY_2))
                changeRadioTextColor(1, R.id.record_q2);
            if (quality.equals(RECORD_QUALITY_3))
                changeRadioTextColor(1, R.id.record_q3);
        } else {
            changeRadioTextColor(1, R.id.record_q1);
        }
    }

    /**
     * 只选中一组选项中被点击的那一项
     *
     * @param row 第几组的选项
     * @param id  被点击的选项id
     */
    private void changeRadioTextColor(int row, int id) {
        // Each button is checked only when its id equals id, so an id matching none of the three
        // unchecks the whole row; a row other than 0 or 1 does nothing.
        switch (row) {
            case 0:
                d1.setChecked(d1.getId() == id);
                d43.setChecked(d43.getId() == id);
                d169.setChecked(d169.getId() == id);
                break;
            case 1:
                q1.setChecked(q1.getId() == id);
                q2.setChecked(q2.getId() == id);
                q3.setChecked(q3.getId() == id);
                break;
        }
    }

    /**
     * 获取保存在本地的视频质量信息
     */
    private String getRecordQuality() {
        return AppContext.getRecordQuality();
    }

    /**
     * 切换画质
     */
    private void setRecordQuality(int id) {
        // An id matching none of q1, q2 or q3 leaves quality empty, so getRecordSize returns {0,
        // 0} and those values are saved.
        String quality = "";
        if (id == q1.getId()) {
            quality = RECORD_QUALITY_1;
        }
        if (id == q2.getId()) {
            quality = RECORD_QUALITY_2;
        }
        if (id == q3.getId()) {
            quality = RECORD_QUALITY_3;
        }
        // The code and both dimensions are saved together, e.g. q2 gives "02" with width 1280 and
        // height 720.
        int[] size = getRecordSize(quality);
        AppContext.setRecordQuality(quality);
        AppContext.setRecordSizeWidth(size[0]);
        AppContext.setRecordSizeHeight(size[1]);
    }

    /**
     * 根据画质返回录屏的宽和高
     *
     * @param quality
     */
    private int[] getRecordSize(String quality) {
        // Starts as {0, 0}, which is what comes back for any string other than the three codes.
        int[] size = new int[2];
        switch (quality) {
            case RECORD_QUALITY_1:
                size[0] = 1920;
                size[1] = 1080;
                break;
            case RECORD_QUALITY_2:
                size[0] = 1280;
                size[1] = 720;
                break;
            case RECORD_QUALITY_3:
                size[0] = 960;
                size[1] = 540;
                break;
        }
        return size;
    }

    /**
     * 初始化水印设置
     */
    private void initWatermark() {
        String wmType = WatermarkUtils.getWatermarkType();
        // When getVipLevel() is 0, the image option is forced and the default watermark is shown
        // instead of the user's text and image.
        if (LoginManager.getVipLevel() == 0) {
            mImageCheck.setChecked(true);
            mWaterMarkImage.setImageBitmap(WatermarkUtils.getWatermark(Wkb.getScreenWidth()));
        } else {
            if (wmType == null) {
                mNoneCheck.setChecked(true);
                mTextCheck.setChecked(false);
                mImageCheck.setChecked(false);
            } else {
                // "03" maps to no watermark, "02" to text and "01" to image; any other stored
                // string leaves all three unchecked.
                mNoneCheck.setChecked(wmType.equals("03"));
                mTextCheck.setChecked(wmType.equals("02"));
                mImageCheck.setChecked(wmType.equals("01"));
            }
            mWaterMarkText.setText(WatermarkPersistence.getText());
            mWaterMarkImage.setImageBitmap(WatermarkUtils.getWatermarkImage(Wkb.getScreenWidth()));
        }


        // Each listener runs on both check and uncheck; saveWatermarkType uses the button's
        // current state to tell them apart.
        mNoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveWatermarkType("03");
            }
        });
        mTextCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveWatermarkType("02");
            }
        });
        mImageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveWatermarkType("01");
            }
        });
        mWaterMarkText.setOnClickListener(wmOnClickListener);
        mWaterMarkTextEdit.setOnClickListener(wmOnClickListener);
        mWaterMarkImage.setOnClickListener(wmOnClickListener);
        mWaterMarkImageEdit.setOnClickListener(wmOnClickListener);
    }

    /**
     * Called from each button's listener on both check and uncheck. When getVipLevel() is 0, the
     * buttons are reset to image-only and the pay dialog opens, with nothing saved.
     */
    private void saveWatermarkType(String type) {
        if (LoginManager.getVipLevel() == 0) {
            mNoneCheck.setChecked(false);
            mTextCheck.setChecked(false);
            mImageCheck.setChecked(true);
            DialogHelp.toPay(getActivity());
        } else if (type.equals("01")){
            if (mImageCheck.isChecked()) {
                mNoneCheck.setChecked(false);
                mTextCheck.setChecked(false);
                WatermarkUtils.saveWatermarkType("01");
            }
        } else if (type.equals("02")) {
            if (mTextCheck.isChecked()) {
                mNoneCheck.setChecked(false);
                mImageCheck.setChecked(false);
                WatermarkUtils.saveWatermarkType("02");
            }
        } else {
            if (mNoneCheck.isChecked()) {
                mTextCheck.setChecked(false);
                mImageCheck.setChecked(false);
                WatermarkUtils.saveWatermarkType("03");
            }
        }
    }

    /**
     * Shared by the text label, its edit link, the image preview and its edit link; the switch
     * tells the text pair from the image pair.
     */
    private View.OnClickListener wmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wm_text:
                case R.id.wm_text_edit:
                    // Editing text or picking an image needs getVipLevel() above 0. Otherwise
                    // the pay dialog opens instead.
                    if (LoginManager.getVipLevel() > 0) {
                        final AlertDialog alertDialog = new AlertDialog(getContext());
                        alertDialog.addInput("输入水印文字", 20)
                                .addCancel()
                                .addBtn(AppContext.resources().getString(R.string.main_save_ok_2), new AlertDialog.BtnOnClickListener() {
                                    @Override
                                    public void onClick(AlertDialog alertDialog) {
                                        // The entered text is saved, then read back for display,
                                        // so the label shows what WatermarkPersistence holds.
                                        WatermarkPersistence.setText(alertDialog.getText());
                                        mWaterMarkText.setText(WatermarkPersistence.getText());
                                        AppContext.showToast(getResources().getString(R.string.func_watermark_success));
                                        alertDialog.close();
                                    }
                                })
                                .show();
                    } else {
                        DialogHelp.toPay(getActivity());
                    }
                    break;
                case R.id.wm_image:
                case R.id.wm_image_edit:
                    if (LoginManager.getVipLevel() > 0) {
                        // Options are set afresh for each pick, since the shared params may keep
                        // values from an earlier use.
                        mCropParams.initUris();
                        mCropParams.useCropIntent = true;
                        mCropParams.compress = false;
                        mCropParams.asPng = false;
                        mCropParams.maxCropCount = 1;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                        // The picked image comes back through onActivityResult as a gallery
                        // result (126), which CropHelper.onActivityResult sends on to cropping.
                        startActivityForResult(intent, 126);
                    } else {
                        DialogHelp.toPay(getActivity());
                    }
                    break;
            }
        }
    };

    /**
     * 初始化快捷键设置
     */
    private void initSoftkey() {
        // Exactly one of the two buttons is checked from the stored switch before listeners are
        // attached, so setting them here saves nothing.
        boolean hotkeySwitch = AppContext.isHotkeySwitch();
        if (hotkeySwitch) {
            mHotkeyCheck.setChecked(true);
            mNoneHotkeyCheck.setChecked(false);
        } else {
            mHotkeyCheck.setChecked(false);
            mNoneHotkeyCheck.setChecked(true);
        }
        // Only the event for the button becoming checked saves; unchecking its partner then fires
        // the partner's listener with isChecked false, which does nothing.
        mNoneHotkeyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mHotkeyCheck.setChecked(false);
                    AppContext.setHotkeySwitch(false);
                }
            }
        });
        mHotkeyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mNoneHotkeyCheck.setChecked(false);
                    AppContext.setHotkeySwitch(true);
                }
            }
        });
        // Tapping the help text shows the help image, and tapping the image hides it again.
        mHotKeyHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHotKeyHelpImage.setVisibility(View.VISIBLE);
            }
        });
        mHotKeyHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHotKeyHelpImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化视频录制模型
     */
    private void initVideoModel() {
        // A stored 1 selects the share mode; any other value selects the record mode.
        int videoModel = AppContext.getVideoModel();
        if (videoModel == 1) {
            mVideoShareModel.setChecked(true);
            mVideoRecordModel.setChecked(false);
        } else {
            mVideoShareModel.setChecked(false);
            mVideoRecordModel.setChecked(true);
        }
        mVideoShareModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Share mode is saved as 1 and record mode as 0, matching the check in the lines
                // above.
                if (isChecked) {
                    mVideoRecordModel.setChecked(false);
                    AppContext.setVideoModel(1);
                }
            }
        });
        mVideoRecordModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mVideoShareModel.setChecked(false);
                    AppContext.setVideoModel(0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RuntimeException while handling the crop result is caught, logged and reported with an
        // error toast, so the fragment keeps running.
        try {
            CropHelper.onActivityResult(this, requestCode, resultCode, data);
        } catch (RuntimeException re) {
            re.printStackTrace();
            AppContext.showToast(getResources().getString(R.string.crop__pick_error));
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // The image is read from the URI's file path; a null bitmap means nothing is saved and an
        // error toast is shown.
        Bitmap bitmap = BitmapUtils2.decodeBitmap(uri.getPath());
        if (bitmap == null) {
            AppContext.showToast(getResources().getString(R.string.crop__pick_error));
        } else {
            // 保存水印图片
            WatermarkPersistence.setImage(bitmap);
            // The preview is sized by this fragment's view width, while initWatermark uses
            // Wkb.getScreenWidth().
            mWaterMarkImage.setImageBitmap(WatermarkUtils.getWatermarkImage(mBaseView.getWidth()));
            AppContext.showToast(getResources().getString(R.string.func_watermark_success));
        }
    }

    /**
     * Compression, cancel and failure reports from the crop flow are ignored; only onPhotoCropped
     * acts.
     */
    @Override
    public void onCompressed(Uri uri) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Starting the intent from this fragment sends its result to this fragment's
        // onActivityResult, which passes it back to CropHelper.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams2 getCropParams() {
        // Gives CropHelper the same static params that the image click configured.
        return mCropParams;
    }
}
