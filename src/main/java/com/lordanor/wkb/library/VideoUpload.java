/*
 * Prepares one locally stored recording for upload and posts its metadata. initView loads the
 * WeikeBean, starts FrameExtractTask on a worker thread and requests the upload info. infoCallback
 * and frameHandler then fill the pickers and the frame strip on the UI thread, and uploadParams is
 * the shared record of the user's choices. doUpload copies the form into uploadParams and starts
 * the chain uploadThumbnail, startVideoUpload, onFileUploaded, buildUploadBody and uploadCallback;
 * that chain ends in openQrCode and, when that screen returns, in close. The uploading flag keeps
 * doUpload from starting a second file upload. Server replies carry a code field, where 1 means
 * success and 101 leads to login handling.
 */
package com.lordanor.wkb.library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.socks.library.KLog;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.library.bean.ResTag;
import com.lordanor.wkb.upload.UploadDialog;
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.project.listener.PostListener;
import com.lordanor.wkb.project.listener.PostListenerDelegate;
import com.lordanor.wkb.project.listener.UploadListener;
import com.lordanor.wkb.project.listener.UploadListenerDelegate;
import com.lordanor.wkb.project.upload.UploadUtil;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.view.AutoNewLineLayout;
import com.lordanor.wkb.view.CheckItem2;
import com.lordanor.wkb.view.ObjectCheckItem;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import app.dialog.AnimationLoader;
import app.math.KeyboardUtils;
import app.math.StringUtils;
import app.config.RequestSender;
import app.config.ServerConfig;
import com.lordanor.wkb.util.FileUtils3;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload form for one recorded video. It has a main panel plus grade, subject, booklet and
 * permission panels, shown one at a time, and a strip of frames to pick the thumbnail from.
 * Uploading runs in three steps: thumbnail upload, file upload, then a metadata post. When
 * DeviceUtils.isPlatformTwo() is true, the thumbnail step and the permission panel are skipped
 * and a resource tag is required instead.
 */
public class VideoUpload extends BaseActivity {
    @Bind(R.id.upload_frg_main)
    LinearLayout frgMain;
    @Bind(R.id.upload_cancel)
    TextView mCancel;
    @Bind(R.id.upload_done)
    TextView mDone;
    @Bind(R.id.upload_next)
    TextView mNext;
    @Bind(R.id.upload_title)
    TextView mUploadTitle;
    @Bind(R.id.uploadvideo_title)
    EditText mTitle;
    @Bind(R.id.uploadvideo_desc)
    EditText mDesc;
    @Bind(R.id.uploadvideo_grade)
    EditText mGrade;
    @Bind(R.id.uploadvideo_subject)
    EditText mSubject;
    @Bind(R.id.uploadvideo_booklet)
    EditText mBooklet;
    @Bind(R.id.upload_frg_grade)
    LinearLayout frgGrade;
    @Bind(R.id.upload_grade_back)
    TextView mGradeBack;
    @Bind(R.id.upload_frg_booklet)
    LinearLayout frgBooklet;
    @Bind(R.id.upload_booklet_back)
    TextView mBookletBack;
    @Bind(R.id.upload_frg_subjet)
    LinearLayout frgSubject;
    @Bind(R.id.upload_subject_back)
    TextView mSubujectBack;
    @Bind(R.id.upload_subject_done)
    TextView mSubjectDone;
    @Bind(R.id.uploadvideo_subject_define)
    EditText mSubjectDefine;
    @Bind(R.id.upload_frg_permit)
    LinearLayout frgPermit;
    @Bind(R.id.upload_permit_back)
    TextView mPermitBack;
    @Bind(R.id.upload_permit_done)
    TextView mPermitDone;
    @Bind(R.id.cb_all_public)
    AppCompatCheckBox cb_all_public;
    @Bind(R.id.cb_public_in_arrange)
    AppCompatCheckBox cb_public_in_arrange;
    @Bind(R.id.cb_private)
    AppCompatCheckBox cb_private;
    @Bind(R.id.ll_public_in_arrange)
    View ll_public_in_arrange;
    @Bind(R.id.cb_free)
    AppCompatCheckBox cb_free;
    @Bind(R.id.cb_not_free)
    AppCompatCheckBox cb_not_free;
    @Bind(R.id.et_price)
    AppCompatEditText et_price;
    @Bind(R.id.rg_reward)
    RadioGroup rg_reward;
    @Bind(R.id.sb)
    SeekBar sb;
    @Bind(R.id.tv_progress)
    AppCompatTextView tv_progress;
    @Bind(R.id.ll_sell_percent)
    View ll_sell_percent;
    @Bind(R.id.ll_sell_reward)
    View ll_sell_reward;
    @Bind(R.id.ll_price)
    View ll_price;
    @Bind(R.id.sl)
    ScrollView sl;
    @Bind(R.id.ll_vv_tag)
    View ll_vv_tag;
    @Bind(R.id.vv_tag)
    TagFlowLayout vv_tag;
    /**
     * Container for the frame strip. frameHandler adds one ObjectCheckItem to it for each
     * extracted frame.
     */
    FlowLayout classListLayout;

    /**
     * Read in initView before UploadParams is built, because the UploadParams constructor
     * dereferences it.
     */
    private LoginUserBean loginUser;
    /**
     * Path of the mp4, built in initView from AppConfig.wkbDir and the record's file name.
     * FrameExtractTask and startVideoUpload both read it.
     */
    private String videoPath;
    /**
     * Width the form is laid out against, set in initUI. On screens up to 7 inches it is the full
     * window width, and on larger ones it is 66% of it. Grid item widths and frame scaling both
     * use it.
     */
    private int screenWidth;
    private UploadParams uploadParams;
    /**
     * Full-size frame taken by FrameExtractTask. It is recycled after a successful thumbnail
     * upload, and uploadThumbnail treats a recycled bitmap as already uploaded.
     */
    private Bitmap thumbnail;
    /**
     * File name returned by the thumbnail upload. It is reused when the video upload is started
     * again after the thumbnail bitmap was recycled.
     */
    private String thumbnailFileId;
    private WeikeBean weikeBean;
    /**
     * Scaled frames keyed by their requested time in milliseconds, held as a string, in extraction
     * order. The map is written on the worker thread and read by frameHandler once its message
     * arrives.
     */
    private Map<String, Bitmap> frameMap;
    /**
     * Raw metadata strings from MediaMetadataRetriever; duration is in milliseconds. These are set
     * only if extraction gets that far, and startVideoUpload parses duration on the path that is
     * not platform two.
     */
    private String duration, videoWidth, videoHeight;
    /**
     * Set when the file upload starts and cleared on failure or in openQrCode. While it is set,
     * doUpload returns before sending, so a second tap during the file upload does not start
     * another one.
     */
    private boolean uploading;

    /**
     * Builds one tag option for the TagFlowLayout. Position 0 starts checked, so a tag is selected
     * by default. The box itself is not clickable, which leaves taps to the layout's tag click
     * listener, and that listener calls selectTagItem. Margins are given in dp and converted with
     * ScreenUtils2.dpToPx.
     */
    private View createTagCheckBox(int position, String tagName) {
        AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
        checkBox.setTextSize(15);
        checkBox.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        checkBox.setButtonDrawable(R.drawable.selector_video_upload_check);
        checkBox.setBackground(null);
        checkBox.setText(tagName);
        checkBox.setClickable(false);
        checkBox.setPadding(10, 0, 0, 0);
        if (position ==0) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = ScreenUtils2.dpToPx(15);
        params.bottomMargin = ScreenUtils2.dpToPx(5);
        params.topMargin = ScreenUtils2.dpToPx(5);
        checkBox.setLayoutParams(params);
        return checkBox;
    }

    /**
     * Drops trailing zeros and keeps plain notation: "12.50" becomes "12.5", and "100" stays "100"
     * rather than becoming "1E+2". A value that is not a number throws, and both callers run this
     * inside a catch.
     */
    private String formatPrice(String price) {
        return new BigDecimal(price).stripTrailingZeros().toPlainString();
    }

    /**
     * Makes tag selection single-choice: it unchecks the box in every tag, then checks the box at
     * position. Each child must be a TagView wrapping an AppCompatCheckBox, which is what
     * createTagCheckBox supplies.
     */
    private void selectTagItem(int position, FlowLayout parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) ((TagView) parent.getChildAt(i)).getTagView();
            checkBox.setChecked(false);
        }
        AppCompatCheckBox selectedTag = (AppCompatCheckBox) ((TagView) parent.getChildAt(position)).getTagView();
        selectedTag.setChecked(true);
    }

    /**
     * Shows or hides the three paid-only rows (share percent, reward and price). cb_free and
     * cb_not_free act as a pair, so choosing one unchecks the other here. Any other id matches no
     * case and changes nothing.
     */
    private void updatePriceOption(int id, boolean bSmoothScroll) {
        switch (id) {
            case R.id.cb_free:
                cb_not_free.setChecked(false);
                ll_sell_percent.setVisibility(View.GONE);
                ll_sell_reward.setVisibility(View.GONE);
                ll_price.setVisibility(View.GONE);
                break;
            case R.id.cb_not_free:
                cb_free.setChecked(false);
                ll_sell_percent.setVisibility(View.VISIBLE);
                ll_sell_reward.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);
                // The scroll is posted so that it runs after the newly shown rows have been laid
                // out; scrolling at once would use the old height. sl is checked for null because
                // the binder's unbind clears it, and that can happen before the runnable runs.
                if (bSmoothScroll) {
                    sl.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sl == null) return;
                            sl.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs on a worker thread started from initView and touches no views: results go into fields,
     * then frameHandler is told to build the strip. Any exception, including a missing duration
     * string that parseInt rejects, ends the task without sending the message. In that case no
     * frames appear and thumbnail stays null. The retriever is released either way.
     */
    private class FrameExtractTask implements Runnable {
        @Override
        public void run() {
            MediaMetadataRetriever meta = new MediaMetadataRetriever();
            try {
                meta.setDataSource(videoPath);
                duration = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                videoWidth = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                videoHeight = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Step between sampled frames is one third of the duration minus 500 ms. For 9000
                // ms the step is 2500, which gives frames at 0, 2500, 5000 and 7500 ms. Below 1500
                // ms the step is zero or negative, so the requested times repeat or drop below
                // zero.
                int itemWidth = Integer.parseInt(duration) / 3 - 500;
                frameMap = new LinkedHashMap<>();
                int cnt = 4;
                // Each frame is scaled by scaleWidth / 5 / its own width, which aims at one fifth
                // of 80% of screenWidth. With a screenWidth of 1000, that target is 160 px.
                int scaleWidth = (int) (screenWidth * 0.8);
                for (int i = 0; i < cnt; i++) {
                    int targetFame = i * itemWidth;
                    // getFrameAtTime takes microseconds, hence the multiplication by 1000L; the
                    // long literal keeps the product out of int range. OPTION_CLOSEST_SYNC returns
                    // the nearest sync frame, so the image can come from slightly before or after
                    // the requested time.
                    Bitmap bitmap = meta.getFrameAtTime(targetFame * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap != null) {
                        //缩放到可用宽度的五分之一
                        Bitmap newBitmap = BitmapUtils2.scaleBitmap(bitmap, (float) scaleWidth / 5 / bitmap.getWidth());
                        // The key is the requested time, not the actual time of the returned
                        // frame, and frameHandler later parses it back as the thumbnail time.
                        // Equal times share one key, so a later frame replaces an earlier one.
                        frameMap.put(String.valueOf(targetFame), newBitmap);
                    }
                }
                // Kept at full size for uploading and taken at the second sampling point, not at
                // the frame the user picks later. The picked time reaches the server only as
                // thumbtime, on the platform-two path.
                thumbnail = meta.getFrameAtTime(itemWidth * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Message 0 goes to frameHandler, whose callback runs on the thread that created
                // the activity and builds the frame views there.
                frameHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    meta.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once the metadata post succeeds. It updates the local WeikeBean with the flag
     * DeviceUtils.convertUploadFlag derives from its current one, stores the server resource id
     * and saves the record. It then opens WeikeQrCode with request code 1049, and onActivityResult
     * answers that code by closing this screen as a success.
     */
    private void openQrCode(String resId, String weikeName, String fullUrl, JSONObject ad) {
        weikeBean.setIsUploaded(DeviceUtils.convertUploadFlag(weikeBean.isUploaded()));
        weikeBean.setResid(resId);
        WeikeBeanDaoHelper.getInstance().update(weikeBean);
        Intent toQrCode = new Intent(this, WeikeQrCode.class);
        toQrCode.putExtra("ResId", resId);
        toQrCode.putExtra("Title", weikeName);
        toQrCode.putExtra("ImgUrl", fullUrl);
        // Advertising fields are optional, and each one is copied only if present. Only the first
        // image's url is passed on. An empty images array throws, which skips url but keeps any
        // extras already added.
        if (ad != null) {
            try {
                if (ad.has("jumpurl")) toQrCode.putExtra("jumpurl", ad.getString("jumpurl"));
                if (ad.has("adid")) toQrCode.putExtra("adid", ad.getString("adid"));
                if (ad.has("images")) {
                    JSONArray images = ad.getJSONArray("images");
                    JSONObject item = (JSONObject) images.get(0);
                    toQrCode.putExtra("url", item.getString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(toQrCode, 1049);
        // Cleared only after the QR screen is started, so the guard in doUpload stays on through
        // the whole metadata post.
        uploading = false;
    }

    /**
     * Builds the permission panel from the server's "public" object and chooses which of
     * cb_all_public, cb_public_in_arrange and cb_private starts checked. defaultPublicAll stays
     * true only if no item read is unchecked, and defaultPublicPrivate stays true only if no item
     * read is checked. Any other mix selects cb_public_in_arrange. For example, platform "0",
     * school "1" and one unchecked class clear both flags, so cb_public_in_arrange is checked. A
     * null permit returns at once and leaves uploadParams.permit unset.
     */
    private void initPermit(JSONObject permit) {
        if (permit == null) return;
        boolean canSetPublicInArrange = false;
        try {
            // cb_public_in_arrange is offered only when at least one of school, class or group is
            // present; the end of this method hides it otherwise.
            if (permit.has("school") || permit.has("class") || permit.has("group")) {
                canSetPublicInArrange = true;
            }
        } catch (Exception e) {
            canSetPublicInArrange = false;
        }

        boolean defaultPublicAll = true;
        boolean defaultPublicPrivate = true;
        // The same PermitState is shared with uploadParams and with every listener created below,
        // so taps on the views and the later upload work on one state.
        final PermitState permitState = new PermitState();
        uploadParams.setPermit(permitState);
        //平台
        try {
            // A missing "platform" key throws here. That skips registering the platform box and
            // leaves both default flags unchanged.
            String platform = permit.getString("platform");
            CheckItem2 platformCheck = (CheckItem2) findViewById(R.id.permit_platform);
            platformCheck.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                @Override
                public void onCheckedChange(boolean isChecked, boolean isUserChecked) {
                    // Only user taps update the state here; changes reported with isUserChecked
                    // false are ignored. setPlatformView writes the field itself.
                    if (!isUserChecked) {
                        return;
                    }
                    permitState.setPlatform(isChecked);
                }
            });
            permitState.registerPlatform(platformCheck);
            // "1" checks the platform box and rules out the private default; any other value rules
            // out the all-public default.
            if ("1".equals(platform)) {
                permitState.setPlatformView(true);
                defaultPublicPrivate = false;
            } else {
                defaultPublicAll = false;
                defaultPublicPrivate = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //本校
        if (permit.has("school")) {
            try {
                String school = permit.getString("school");
                CheckItem2 schoolCheck = (CheckItem2) findViewById(R.id.permit_school);
                schoolCheck.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(boolean isChecked, boolean isUserChecked) {
                        if (!isUserChecked) {
                            return;
                        }
                        permitState.setSchool(isChecked);
                    }
                });
                schoolCheck.setVisibility(View.VISIBLE);
                permitState.registerSchool(schoolCheck);

                // Same rule as for platform: "1" rules out the private default, and anything else
                // rules out the all-public default.
                if ("1".equals(school)) {
                    permitState.setSchoolView(true);
                    defaultPublicPrivate = false;
                } else {
                    defaultPublicAll = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //班级
        if (permit.has("class")) {
            LinearLayout frg = (LinearLayout) findViewById(R.id.permit_classes);
            final FlowLayout clslist = (FlowLayout) findViewById(R.id.permit_classes_list);
            // Cleared first, so a repeated load, such as the one after re-login through request
            // 1040, does not duplicate the class boxes.
            clslist.removeAllViews();
            final CheckItem2 checkAll = (CheckItem2) findViewById(R.id.permit_classes_checkall);
            try {
                JSONArray clsArray = permit.getJSONArray("class");
                for (int i = 0; i < clsArray.length(); i++) {
                    JSONObject cls = clsArray.getJSONObject(i);
                    final ClassItem clsItem = new ClassItem();
                    // Items are keyed by classId and name joined as a string, so id 12 with name
                    // "A" gives "12A". Two entries with the same id and name share a key, and the
                    // later one replaces the earlier in both maps.
                    clsItem.classId = cls.getInt("clsid");
                    clsItem.name = cls.getString("name");
                    // cls.get returns the stored value as it is, so only the string "1" counts as
                    // checked. A numeric 1 does not equal "1" and counts as unchecked.
                    clsItem.checked = "1".equals(cls.get("checked"));
                    if (!clsItem.checked) {
                        defaultPublicAll = false;
                    } else {
                        defaultPublicPrivate = false;
                    }
                    //item
                    final CheckItem2 clsCheck = new CheckItem2(clslist.getContext());
                    clsCheck.setPadding(0, 0, 20, 0);
                    clsCheck.setTitle(clsItem.name);
                    clsCheck.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChange(boolean isChecked, boolean isUserChecked) {
                            // Unlike the platform and school listeners, this one does not test
                            // isUserChecked. After each change it recomputes the check-all box
                            // from the class states.
                            permitState.setClassChecked(clsItem.classId + clsItem.name, isChecked);
                            checkAll.setChecked(permitState.isAllClassesChecked());
                        }
                    });
                    clslist.addView(clsCheck);
                    // Registration must come before setClassCheckedView, which looks the key up in
                    // both maps and would throw on a missing entry.
                    permitState.registerClass(clsItem, clsCheck);
                    permitState.setClassCheckedView(clsItem.classId + clsItem.name, clsItem.checked);
                    // The check-all state and its listener are reset on every pass, so after the
                    // loop they reflect all classes. Only user taps on check-all change every
                    // class at once.
                    checkAll.setChecked(permitState.isAllClassesChecked());
                    checkAll.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChange(boolean isChecked, boolean isUserChecked) {
                            if (!isUserChecked) {
                                return;
                            }
                            permitState.setAllClasses(isChecked);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The class section is shown even if parsing stopped partway, with whatever items were
            // read up to that point.
            frg.setVisibility(View.VISIBLE);
        }
        //小组
        if (permit.has("group")) {
            LinearLayout frg = (LinearLayout) findViewById(R.id.permit_group);
            final FlowLayout groupList = (FlowLayout) findViewById(R.id.permit_group_list);
            groupList.removeAllViews();
            final CheckItem2 checkAll = (CheckItem2) findViewById(R.id.permit_group_checkall);
            try {
                JSONArray clsArray = permit.getJSONArray("group");
                for (int i = 0; i < clsArray.length(); i++) {
                    JSONObject cls = clsArray.getJSONObject(i);
                    final GroupItem groupItem = new GroupItem();
                    groupItem.groupId = cls.getInt("tgid");
                    groupItem.name = cls.getString("name");
                    groupItem.checked = "1".equals(cls.get("checked"));
                    if (!groupItem.checked) {
                        defaultPublicAll = false;
                    } else {
                        defaultPublicPrivate = false;
                    }
                    //item
                    final CheckItem2 groupCheck = new CheckItem2(groupList.getContext());
                    groupCheck.setPadding(0, 0, 20, 0);
                    groupCheck.setTitle(groupItem.name);
                    groupCheck.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChange(boolean isChecked, boolean isUserChecked) {
                            permitState.setGroupChecked(groupItem.groupId + groupItem.name, isChecked);
                            checkAll.setChecked(permitState.isAllGroupsChecked());
                        }
                    });
                    groupList.addView(groupCheck);
                    permitState.registerGroup(groupItem, groupCheck);
                    permitState.setGroupCheckedView(groupItem.groupId + groupItem.name, groupItem.checked);
                    checkAll.setChecked(permitState.isAllGroupsChecked());
                    checkAll.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChange(boolean isChecked, boolean isUserChecked) {
                            if (!isUserChecked) {
                                return;
                            }
                            permitState.setAllGroups(isChecked);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            frg.setVisibility(View.VISIBLE);
        }
        // mNext is made visible here. Off platform two it leads to the permission panel.
        mNext.setVisibility(View.VISIBLE);
        // Re-reads platform: when it is "1", the all-public default wins, whatever the class and
        // group flags decided above.
        try {
            String platform = permit.getString("platform");
            if ("1".equals(platform)) {
                defaultPublicAll = true;
                defaultPublicPrivate = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (defaultPublicAll) {
            cb_all_public.setChecked(true);
            updatePublicOption(R.id.cb_all_public);
        } else {
            if (defaultPublicPrivate) {
                cb_private.setChecked(true);
                updatePublicOption(R.id.cb_private);
            } else {
                cb_public_in_arrange.setChecked(true);
                updatePublicOption(R.id.cb_public_in_arrange);
            }
        }
        // With no school, class or group, the cb_public_in_arrange option and its detail view are
        // hidden and all-public is forced, overriding the choice just made.
        if (!canSetPublicInArrange) {
            cb_public_in_arrange.setVisibility(View.GONE);
            ll_public_in_arrange.setVisibility(View.GONE);
            cb_all_public.setChecked(true);
            updatePublicOption(R.id.cb_all_public);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_videoupload;
    }

    /**
     * Holds the permission choices: the platform and school flags, and class and group items keyed
     * by id plus name. checkViews holds the check views under the same keys, with "school" and
     * "platform" as fixed keys. The set...View methods change both the item and its view, while
     * the plain setters change only the state. toJson turns the state into the "public" field of
     * the upload body.
     */
    private class PermitState { //权限
        boolean platform = false;
        boolean school = false;
        Map<String, ClassItem> classItems = new HashMap<>();
        Map<String, GroupItem> groupItems = new HashMap<>();
        Map<String, CheckItem2> checkViews = new HashMap<>();

        public void setSchool(boolean checked) {
            school = checked;
        }

        public void setPlatform(boolean checked) {
            platform = checked;
        }

        public void setGroupChecked(String key, boolean checked) {
            // The key must already be registered; an unknown key makes get return null and throws.
            groupItems.get(key).checked = checked;
        }

        /**
         * Goes through setGroupCheckedView, so each check box follows the new value.
         */
        public void setAllGroups(boolean checked) {
            Iterator<Map.Entry<String, GroupItem>> iterator = groupItems.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GroupItem> item = iterator.next();
                setGroupCheckedView(item.getValue().groupId + item.getValue().name, checked);
            }
        }

        public void setClassChecked(String key, boolean checked) {
            classItems.get(key).checked = checked;
        }

        public void setAllClasses(boolean checked) {
            Iterator<Map.Entry<String, ClassItem>> iterator = classItems.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ClassItem> item = iterator.next();
                setClassCheckedView(item.getValue().classId + item.getValue().name, checked);
            }
        }

        public void setClassCheckedView(String key, boolean checked) {
            ClassItem item = classItems.get(key);
            item.checked = checked;
            CheckItem2 view = checkViews.get(key);
            view.setChecked(checked);
        }

        public void setGroupCheckedView(String key, boolean checked) {
            GroupItem item = groupItems.get(key);
            item.checked = checked;
            CheckItem2 view = checkViews.get(key);
            view.setChecked(checked);
        }

        /**
         * registerSchool must have run first, since the view is looked up under the "school" key.
         */
        public void setSchoolView(boolean checked) {
            school = checked;
            CheckItem2 item = checkViews.get("school");
            item.setChecked(checked);
        }

        public void setPlatformView(boolean checked) {
            platform = checked;
            CheckItem2 item = checkViews.get("platform");
            item.setChecked(checked);
        }

        public void registerGroup(GroupItem item, CheckItem2 view) {
            groupItems.put(item.groupId + item.name, item);
            checkViews.put(item.groupId + item.name, view);
        }

        public void registerSchool(CheckItem2 view) {
            checkViews.put("school", view);
        }

        public void registerPlatform(CheckItem2 view) {
            checkViews.put("platform", view);
        }

        public void registerClass(ClassItem item, CheckItem2 view) {
            classItems.put(item.classId + item.name, item);
            checkViews.put(item.classId + item.name, view);
        }

        /**
         * Returns true for an empty map, so with no classes the check-all box ends up checked.
         */
        public boolean isAllClassesChecked() {
            Iterator<Map.Entry<String, ClassItem>> iterator = classItems.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ClassItem> item = iterator.next();
                if (!item.getValue().checked) return false;
            }
            return true;
        }

        public boolean isAllGroupsChecked() {
            Iterator<Map.Entry<String, GroupItem>> iterator = groupItems.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GroupItem> item = iterator.next();
                if (!item.getValue().checked) return false;
            }
            return true;
        }

        /**
         * Used when cb_all_public is chosen at upload time. The platform and school flags are set
         * without touching their views, while classes and groups update both their items and their
         * views.
         */
        public void selectAll() {
            platform = true;
            school = true;
            setAllClasses(true);
            setAllGroups(true);
        }

        /**
         * Used when cb_private is chosen. Afterwards toJson sends platform and school as "0" and
         * leaves out the class and group arrays.
         */
        public void clearAll() {
            setAllGroups(false);
            setAllClasses(false);
            platform = false;
            school = false;
        }

        /**
         * Example: platform on, school off, class 12 checked, class 13 not checked and no groups
         * gives {"platform":"1","school":"0","class":[12]}. Empty arrays are left out, and the ids
         * follow HashMap iteration order, not the order received. On any failure this returns
         * null, and putting null into a JSONObject drops the "public" key from the body.
         */
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("platform", platform ? "1" : "0");
                json.put("school", school ? "1" : "0");
                JSONArray clsids = new JSONArray();
                Iterator<Map.Entry<String, ClassItem>> iterator = classItems.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ClassItem> item = iterator.next();
                    if (item.getValue().checked) {
                        clsids.put(item.getValue().classId);
                    }
                }
                if (clsids.length() > 0)
                    json.put("class", clsids);
                JSONArray groupids = new JSONArray();
                Iterator<Map.Entry<String, GroupItem>> iterator2 = groupItems.entrySet().iterator();
                while (iterator2.hasNext()) {
                    Map.Entry<String, GroupItem> item = iterator2.next();
                    if (item.getValue().checked) {
                        groupids.put(item.getValue().groupId);
                    }
                }
                if (groupids.length() > 0)
                    json.put("group", groupids);

                return json;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Order matters here. initUI runs first, so screenWidth and the default option states exist
     * before anything else. loginUser must be read before new UploadParams, whose constructor uses
     * it. The record is loaded by the "WeikeId" extra, and the result must exist for the lines
     * that follow. Frame extraction starts before the info request, and the two may finish in
     * either order, since they fill different views and different UploadParams fields.
     */
    @Override
    public void initView() {
        initUI();
        showWaitDialog();
        loginUser = BaseApplication.getLoginUserBean();
        uploadParams = new UploadParams();
        long weikeId = getIntent().getLongExtra("WeikeId", -1);
        weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        String fileName = weikeBean.getFile_name();
        videoPath = AppConfig.wkbDir + fileName + ".mp4";
        // Title and description both start as the record's title; initUploadInfo later copies that
        // title into both edit fields.
        uploadParams.setTitle(weikeBean.getTitle());
        uploadParams.setResDesc(weikeBean.getTitle());

        //extract frames.
        new Thread(new FrameExtractTask()).start();

        mCancel.setOnClickListener(clickListener);
        mDone.setOnClickListener(clickListener);
        mNext.setOnClickListener(clickListener);
        mGradeBack.setOnClickListener(clickListener);
        mSubujectBack.setOnClickListener(clickListener);
        mSubjectDone.setOnClickListener(clickListener);
        mBookletBack.setOnClickListener(clickListener);
        mPermitBack.setOnClickListener(clickListener);
        mPermitDone.setOnClickListener(clickListener);
        // Focusing the custom-subject field clears the highlight in both subject grids, so a typed
        // subject and a grid pick are not shown together.
        mSubjectDefine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects));
                    clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects_custom));
                }
            }
        });
        cb_all_public.setOnClickListener(clickListener);
        cb_public_in_arrange.setOnClickListener(clickListener);
        cb_private.setOnClickListener(clickListener);
        cb_free.setOnClickListener(clickListener);
        cb_not_free.setOnClickListener(clickListener);
        // The reply arrives in infoCallback, which hides the wait dialog shown above and calls
        // initUploadInfo.
        RequestSender.getUploadInfo(infoCallback);
    }

    /**
     * One selectable class from the permit data. checked is changed by the check box listeners and
     * read by toJson.
     */
    private class ClassItem {
        long classId;
        String name;
        boolean checked;
    }

    private class GroupItem {
        long groupId;
        String name;
        boolean checked;
    }

    /**
     * Values sent in the metadata post. Server defaults fill them in initUploadInfo, and doUpload
     * overwrites them from the form. fileId and the two thumbnails come from onFileUploaded. Most
     * setters return this, so calls can be chained.
     */
    private class UploadParams {
        String title; //Title
        String resDesc;
        String gradeDesc; //Grade
        String subjectDesc; //Subject
        String bookletDesc;
        String price; //Price
        String shareRatio; //shareRatio
        String resTag; //resTag
        String fileId; //fileId
        String thumbLarge; //ThumbLarge
        String thumbSmall; //ThumbSmall
        /**
         * Set by frameHandler from the picked frame's key, in milliseconds. startVideoUpload turns
         * it into seconds.
         */
        long thumbTime; //缩略图帧时间(毫秒)
        PermitState permit; //权限设置
        String fromClient;

        /**
         * loginUser must be set before this runs. fromClient is fixed at "80" for every upload.
         */
        private UploadParams() {
            String userName = loginUser.getUsername();
            fromClient = "80";
        }

        public UploadParams setGrade(String grade) {
            gradeDesc = grade;
            return this;
        }

        public UploadParams setSubject(String subject) {
            subjectDesc = subject;
            return this;
        }

        public UploadParams setBooklet(String booklet) {
            bookletDesc = booklet;
            return this;
        }

        public UploadParams setPrice(String price) {
            this.price = price;
            return this;
        }

        public UploadParams setShareRatio(String percent) {
            shareRatio = percent;
            return this;
        }

        public UploadParams setResTag(String restag) {
            resTag = restag;
            return this;
        }

        public UploadParams setFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public UploadParams setThumbLarge(String thumbLarge) {
            this.thumbLarge = thumbLarge;
            return this;
        }

        public UploadParams setThumbSmall(String thumbSmall) {
            this.thumbSmall = thumbSmall;
            return this;
        }

        public UploadParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public UploadParams setResDesc(String resDesc) {
            this.resDesc = resDesc;
            return this;
        }

        public void setThumbTime(long time) {
            thumbTime = time;
        }

        public void setPermit(PermitState permitState) {
            permit = permitState;
        }

        /**
         * Requires title, description, grade, subject and booklet to be non-empty. On platform two
         * a resource tag is also required. Price and permissions are checked elsewhere.
         */
        public boolean isComplete() {
            boolean canUpload;
            boolean hasRestag = !StringUtils.isEmpty(resTag);
            if (StringUtils.isEmpty(title) || StringUtils.isEmpty(resDesc) || StringUtils.isEmpty(gradeDesc) || StringUtils.isEmpty(subjectDesc) || StringUtils.isEmpty(bookletDesc)) {
                canUpload = false;
            } else {
                canUpload = true;
            }
            if (DeviceUtils.isPlatformTwo()) {
                canUpload = canUpload && hasRestag;
            }
            return canUpload;
        }

        public long getThumbTime() {
            return thumbTime;
        }

        /**
         * Requires permit to have been set.
         */
        public JSONObject getPermitJson() {
            return permit.toJson();
        }
    }

    /**
     * Returns the text of the first checked tag. It returns "" when vv_tag is null or not visible,
     * or when no tag is checked.
     */
    private String getSelectedTag() {
        if (vv_tag == null || vv_tag.getVisibility() != View.VISIBLE) return "";
        for (int i = 0; i < vv_tag.getChildCount(); i++) {
            AppCompatCheckBox check = (AppCompatCheckBox) ((TagView) vv_tag.getChildAt(i)).getTagView();
            if (check.isChecked()) {
                return check.getText().toString();
            }
        }
        return "";
    }

    /**
     * Keeps the three permission boxes exclusive: the two partners of the chosen id are unchecked,
     * and the detail view is shown only for cb_public_in_arrange. The caller checks the chosen box
     * itself.
     */
    private void updatePublicOption(int id) {
        switch (id) {
            case R.id.cb_public_in_arrange:
                cb_all_public.setChecked(false);
                cb_private.setChecked(false);
                ll_public_in_arrange.setVisibility(View.VISIBLE);
                break;
            case R.id.cb_private:
                cb_public_in_arrange.setChecked(false);
                cb_all_public.setChecked(false);
                ll_public_in_arrange.setVisibility(View.GONE);
                break;
            case R.id.cb_all_public:
                cb_public_in_arrange.setChecked(false);
                cb_private.setChecked(false);
                ll_public_in_arrange.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * On success this shows a toast and returns result code 1050 to the caller. On cancel it
     * finishes with no result set.
     */
    private void close(boolean success) {
        if (success) {
            BaseApplication.showToastShort(BaseApplication.resources().getString(R.string.upload_success));
            Intent intent = new Intent();
            setResult(1050, intent);
        }
        finish();
    }

    /**
     * Fills the four default grade grids with 13 school, 9 college, 4 vocational and 1 training
     * entry, and hides the custom grid. All four grids share itemUiClickListener, which clears
     * every grid before highlighting the tapped item.
     */
    private void initGradeData() {
        List<String> normalGrades = new ArrayList<>();
        normalGrades.add(getString(R.string.grade_one));
        normalGrades.add(getString(R.string.geade_two));
        normalGrades.add(getString(R.string.grade_three));
        normalGrades.add(getString(R.string.grade_four));
        normalGrades.add(getString(R.string.grade_five));
        normalGrades.add(getString(R.string.grade_six));

        normalGrades.add(getString(R.string.grade_seven));
        normalGrades.add(getString(R.string.grade_eight));
        normalGrades.add(getString(R.string.grade_nine));

        normalGrades.add(getString(R.string.senior_one));
        normalGrades.add(getString(R.string.senior_two));
        normalGrades.add(getString(R.string.senior_three));
        normalGrades.add(getString(R.string.grade_other));

        List<String> collegeGrades = new ArrayList<>();
        collegeGrades.add(getString(R.string.college_grade_one));
        collegeGrades.add(getString(R.string.college_grade_two));
        collegeGrades.add(getString(R.string.college_grade_three));
        collegeGrades.add(getString(R.string.college_grade_four));
        collegeGrades.add(getString(R.string.college_grade_five));
        collegeGrades.add(getString(R.string.first_year_graduated_student));
        collegeGrades.add(getString(R.string.second_year_graduated_student));
        collegeGrades.add(getString(R.string.third_year_graduated_student));
        collegeGrades.add(getString(R.string.fourth_year_graduated_student));

        List<String> professionalGrades = new ArrayList<>();
        professionalGrades.add(getString(R.string.vocational_education_grade_one));
        professionalGrades.add(getString(R.string.vocational_education_grade_two));
        professionalGrades.add(getString(R.string.vocational_education_grade_three));
        professionalGrades.add(getString(R.string.vocational_education_grade_four));

        List<String> otherGrades = new ArrayList<>();
        otherGrades.add(getString(R.string.vocational_training));

        AutoNewLineLayout grade_custom = (AutoNewLineLayout) findViewById(R.id.grade_custom);
        grade_custom.setVisibility(View.GONE);
        grade_custom.removeAllViews();
        ((LinearLayout) findViewById(R.id.grade_default)).setVisibility(View.VISIBLE);
        initItemsUi(normalGrades, (AutoNewLineLayout) findViewById(R.id.grade1), itemUiClickListener);
        initItemsUi(collegeGrades, (AutoNewLineLayout) findViewById(R.id.grade2), itemUiClickListener);
        initItemsUi(professionalGrades, (AutoNewLineLayout) findViewById(R.id.grade3), itemUiClickListener);
        initItemsUi(otherGrades, (AutoNewLineLayout) findViewById(R.id.grade4), itemUiClickListener);
    }

    /**
     * A server grade list replaces the default grids, and the default container is emptied and
     * hidden. Each entry is cast to String; one that is not a String stops the loop and keeps the
     * entries read so far. An empty list leaves the custom grid visible but with no items.
     */
    private void initGradeData(JSONArray customGrades) {
        if (customGrades == null) {
            initGradeData();
        } else {
            AutoNewLineLayout grade_custom = (AutoNewLineLayout) findViewById(R.id.grade_custom);
            grade_custom.setVisibility(View.VISIBLE);
            LinearLayout grade_default = (LinearLayout) findViewById(R.id.grade_default);
            grade_default.removeAllViews();
            grade_default.setVisibility(View.GONE);
            List<String> itemsUi = new ArrayList<>();
            try {
                for (int i = 0; i < customGrades.length(); i++) {
                    itemsUi.add((String) customGrades.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (itemsUi.size() > 0) {
                initItemsUi(itemsUi, grade_custom, new View.OnClickListener() {
                    public void onClick(View v) {
                        clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade_custom));
                        v.setBackgroundResource(R.drawable.upload_select_option_selected);
                        TextView itemUi = (TextView) v;
                        itemUi.setTextColor(Color.WHITE);
                        mGrade.setText(itemUi.getText().toString());
                        uploadParams.setGrade(itemUi.getText().toString());
                        showBasePanel();
                    }
                });
            }
        }
    }

    /**
     * Lays items out four to a row. Each item is screenWidth / 4 minus 1 dp wide and 36 dp high,
     * with a 1 dp left margin on all but the first of each row (i % 4 != 0). With a screenWidth of
     * 1080 and 1 dp = 3 px, an item is 267 px wide, and four items plus three margins take 1077
     * px.
     */
    private void initItemsUi(List<String> source, AutoNewLineLayout grade_layout, View.OnClickListener listener) {
        for (int i = 0; i < source.size(); i++) {
            TextView gradeItem = new TextView(grade_layout.getContext());
            ViewGroup.MarginLayoutParams clsParams = new ViewGroup.MarginLayoutParams((int) (screenWidth / 4 - ScreenUtils2.dipToPx(1)), (int) ScreenUtils2.dipToPx(36));
            if (i % 4 != 0) clsParams.leftMargin = (int) ScreenUtils2.dipToPx(1);
            clsParams.topMargin = (int) ScreenUtils2.dipToPx(1);
            gradeItem.setLayoutParams(clsParams);
            gradeItem.setGravity(Gravity.CENTER);
            gradeItem.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
            gradeItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            gradeItem.setBackgroundResource(R.drawable.upload_select_option);
            gradeItem.setText(source.get(i));
            gradeItem.setOnClickListener(listener);
            grade_layout.addView(gradeItem);
        }
    }

    /**
     * Booklet options are a fixed list. The listener clears and highlights only within
     * booklet_default, fills mBooklet, stores the value and returns to the main panel.
     */
    private void initBooklet() {
        List<String> booklets = new ArrayList<>();
        booklets.add(getString(R.string.volume_one));
        booklets.add(getString(R.string.volume_two));
        booklets.add(getString(R.string.volume_all));
        booklets.add(getString(R.string.obligatory));
        booklets.add(getString(R.string.elective));
        initItemsUi(booklets, (AutoNewLineLayout) findViewById(R.id.booklet_default), new View.OnClickListener() {
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.booklet_default));
                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                TextView itemUi = (TextView) v;
                itemUi.setTextColor(Color.WHITE);
                mBooklet.setText(itemUi.getText().toString());
                uploadParams.setBooklet(itemUi.getText().toString());
                showBasePanel();
            }
        });
    }

    /**
     * Basic subjects come from the "basic" array of customSubject. If that fails for any reason,
     * including a null customSubject, the catch adds 15 built-in subjects after any entries
     * already read. Both grids share one listener that clears both of them before highlighting.
     * The custom grid is made visible only when it has entries.
     */
    private void initSubject(JSONObject customSubject) {
        List<String> defaultSubjects = new ArrayList<>();
        AutoNewLineLayout subjects = (AutoNewLineLayout) findViewById(R.id.upload_subjects);
        try {
            JSONArray subjectArray = customSubject.getJSONArray("basic");
            for (int i = 0; i < subjectArray.length(); i++) {
                defaultSubjects.add((String) subjectArray.get(i));
            }
        } catch (Exception e) {
            defaultSubjects.add(getString(R.string.chinese));
            defaultSubjects.add(getString(R.string.math));
            defaultSubjects.add(getString(R.string.english));
            defaultSubjects.add(getString(R.string.physics));
            defaultSubjects.add(getString(R.string.chemistry));
            defaultSubjects.add(getString(R.string.biology));
            defaultSubjects.add(getString(R.string.history));
            defaultSubjects.add(getString(R.string.geography));
            defaultSubjects.add(getString(R.string.politics));
            defaultSubjects.add(getString(R.string.music));
            defaultSubjects.add(getString(R.string.sport));
            defaultSubjects.add(getString(R.string.natural));
            defaultSubjects.add(getString(R.string.science));
            defaultSubjects.add(getString(R.string.Character));
            defaultSubjects.add(getString(R.string.other));
        }
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects_custom));
                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                TextView itemUi = (TextView) v;
                itemUi.setTextColor(Color.WHITE);
                mSubject.setText(itemUi.getText().toString());
                uploadParams.setSubject(itemUi.getText().toString());
                showBasePanel();
                // Hides the keyboard in case the custom-subject field had opened it.
                KeyboardUtils.hideKeyboard(mSubjectDefine);
            }
        };
        initItemsUi(defaultSubjects, subjects, listener);

        List<String> customSubjects = new ArrayList<>();
        try {
            if (customSubject != null && customSubject.has("custom")) {
                JSONArray customArray = customSubject.getJSONArray("custom");
                if (customArray.length() > 0) {
                    for (int i = 0; i < customArray.length(); i++) {
                        customSubjects.add((String) customArray.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AutoNewLineLayout subCustom = (AutoNewLineLayout) findViewById(R.id.upload_subjects_custom);
        if (customSubjects.size() > 0) subCustom.setVisibility(View.VISIBLE);
        initItemsUi(customSubjects, subCustom, listener);
    }

    /**
     * Always passes true for the scroll; for cb_free, updatePriceOption ignores it.
     */
    private void selectFreeOption(int id) {
        updatePriceOption(id, true);
    }

    /**
     * Handles the file upload reply. Only code 1 continues: it stores the file id and both
     * thumbnails, then posts the metadata. Other codes, a body that is not JSON or lacks a field,
     * and a metadata body that cannot be built end in onUploadFailed.
     */
    private void onFileUploaded(String body) {
        //通知服务器上传结果
        try {
            JSONObject o = new JSONObject(body);
            int code = o.getInt("code");
            switch (code) {
                case 1:
                    JSONObject data = o.getJSONObject("data");
                    String fileId = data.getString("fileid");
                    String thumbBig = data.getString("thumb_big");
                    String thumbSmall = data.getString("thumb_small");
                    uploadParams.setFileId(fileId);
                    uploadParams.setThumbLarge(thumbBig);
                    uploadParams.setThumbSmall(thumbSmall);
                    // Built only after the file id and thumbnails are stored, since
                    // buildUploadBody reads them from uploadParams.
                    StringEntity entity = buildUploadBody();
                    if (entity == null) {
                        onUploadFailed("uploadFileHandler: " + body);
                        break;
                    }
                    // uploadCallback handles the reply and, on success, opens the QR screen.
                    RequestSender.sendUploadRequest(BaseApplication.context(), AppContext.getToken(),
                            entity, uploadCallback);
                    break;
                default:
                    onUploadFailed("uploadFileHandler:" + body);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            onUploadFailed("uploadFileHandler:" + e.getMessage() + ", " + body);
        }
    }

    /**
     * Hides the wait dialog with the given text and clears uploading, so doUpload can start again.
     */
    private void onUploadFailed(String string) {
        hideWaitDialog(string);
        uploading = false;
    }

    /**
     * Returns null on any exception, and onFileUploaded reports that as a failure. The price goes
     * through formatPrice. The share ratio is a percentage turned into a fraction, so "30" becomes
     * 0.3 and is sent as "0.3". On platform two, restag and fileduration are added; fileduration
     * is weikeBean.getDuration() divided by 1000 with integer division, so 65400 gives 65.
     */
    private StringEntity buildUploadBody() {
        try {
            JSONObject data = new JSONObject();
            data.put("title", uploadParams.title);
            data.put("resdesc", uploadParams.resDesc);
            data.put("gradedesc", uploadParams.gradeDesc);
            data.put("subjectdesc", uploadParams.subjectDesc);
            data.put("bookletdesc", uploadParams.bookletDesc);
            data.put("fileid", uploadParams.fileId);
            data.put("thumblarge", uploadParams.thumbLarge);
            data.put("thumbsmall", uploadParams.thumbSmall);
            data.put("fromclient", uploadParams.fromClient);
            // Requires uploadParams.permit to be set; doUpload creates one if initPermit never
            // did.
            data.put("public", uploadParams.getPermitJson());
            data.put("price", formatPrice(uploadParams.price));
            float shareRatio = Float.valueOf(uploadParams.shareRatio) / 100;
            data.put("shareratio", "" + shareRatio);
            if (DeviceUtils.isPlatformTwo()) {
                data.put("restag", uploadParams.resTag);
                data.put("fileduration", Long.valueOf(weikeBean.getDuration()) / 1000);
            }

            String jsonString = new String(data.toString().getBytes("utf-8"));
            return new StringEntity(jsonString, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resets every child to the unselected background and grey text. Every child must be a
     * TextView.
     */
    void clearItemSelected(AutoNewLineLayout parent) {
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            parent.getChildAt(i).setBackgroundResource(R.drawable.upload_select_option);
            ((TextView) parent.getChildAt(i)).setTextColor(getResources().getColor(R.color.theme2_darkgrey));
        }
    }

    /**
     * Each show method makes exactly one of the five panels visible and hides the rest. The back
     * buttons and the back key return to the main panel.
     */
    private void showPermitPanel() {
        frgMain.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.VISIBLE);
    }

    /**
     * Clears focus from the title and description first, so returning from a picker panel does not
     * leave either of those fields focused.
     */
    private void showBasePanel() {
        mTitle.clearFocus();
        mDesc.clearFocus();
        frgMain.setVisibility(View.VISIBLE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
    }

    private void showGradePanel() {
        frgMain.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
        frgGrade.setVisibility(View.VISIBLE);
    }

    private void showBookeletPanel() {
        frgMain.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.VISIBLE);
    }

    private void showSubjectPanel() {
        frgMain.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the upload-info reply. Code 1 fills grades, subjects, permissions, price, the last
     * used grade, subject and booklet, and the booklet grid. Code 101 marks the stored user as
     * logged out and opens AccountInput with request 1040, whose result loads this info again. Any
     * other code shows the server message. The focus listeners are attached after the try block,
     * so the grade, subject and booklet fields open their panels whatever the reply was.
     */
    private void initUploadInfo(String info) {
        try {
            JSONObject resp = new JSONObject(info);
            int code = resp.getInt("code");
            switch (code) {
                case 1:
                    JSONObject data = resp.getJSONObject("data");
                    // Each section is optional, and a missing key passes null. initGradeData and
                    // initSubject answer null with built-in lists, and initPermit answers it by
                    // doing nothing.
                    initGradeData(data.has("grade") ? data.getJSONArray("grade") : null);
                    initSubject(data.has("subject") ? data.getJSONObject("subject") : null);
                    initPermit(data.has("public") ? data.getJSONObject("public") : null);
                    // This branch also reads "shareratio", so a reply with "price" but no
                    // "shareratio" throws and skips the rest of code 1.
                    if (data.has("price")) {
                        String price = data.getString("price");
                        uploadParams.setPrice(price);
                        String shareRatio = data.getString("shareratio");
                        uploadParams.setShareRatio(shareRatio);
                        // A positive price selects the paid option without scrolling and shows the
                        // price without trailing zeros. A zero or empty price selects free.
                        if (!TextUtils.isEmpty(price) && Float.valueOf(price) > 0) {
                            cb_not_free.setChecked(true);
                            updatePriceOption(R.id.cb_not_free, false);
                            et_price.setText(formatPrice(price));
                            // The server ratio is a fraction, so "0.25" sets the seek bar to 25.
                            if (!TextUtils.isEmpty(shareRatio) && Float.valueOf(shareRatio) > 0) {
                                rg_reward.check(R.id.rb_not_none);
                                sb.setProgress((int) (Float.valueOf(shareRatio) * 100));
                            } else {
                                rg_reward.check(R.id.rb_none);
                            }
                        } else {
                            cb_free.setChecked(true);
                            selectFreeOption(R.id.cb_free);
                        }
                    }
                    // "lastselect" is optional. When it is missing, the JSON exception is caught
                    // here, so the booklet grid and the title are still set.
                    try {
                        JSONObject lastselect = data.getJSONObject("lastselect");
                        if (lastselect != null) {
                            mGrade.setText(lastselect.getString("gradedesc"));
                            uploadParams.setGrade(lastselect.getString("gradedesc"));
                            mSubject.setText(lastselect.getString("subjectdesc"));
                            uploadParams.setSubject(lastselect.getString("subjectdesc"));
                            mBooklet.setText(lastselect.getString("bookletdesc"));
                            uploadParams.setBooklet(lastselect.getString("bookletdesc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initBooklet();
                    // Both edit fields get the title, in line with initView's use of the title as
                    // the default description.
                    mTitle.setText(uploadParams.title);
                    mDesc.setText(uploadParams.title);
                    break;
                case 101:
                    LoginUserBean user = BaseApplication.getLoginUserBean();
                    // Clears the stored login state before opening the login screen.
                    user.setLogin(false);
                    BaseApplication.saveLoginUserInfo(user);
                    startActivityForResult(new Intent(VideoUpload.this, AccountInput.class), 1040);
                    BaseApplication.showToast(getString(R.string.login_in_other_device));
                    break;
                default:
                    BaseApplication.showToast("发生错误: " + resp.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGrade.setOnFocusChangeListener(focusListener);
        mSubject.setOnFocusChangeListener(focusListener);
        mBooklet.setOnFocusChangeListener(focusListener);
    }

    /**
     * Copies the form into uploadParams, validates it, settles permissions and price, then starts
     * the upload. Platform two goes straight to the file upload with no thumbnail; otherwise the
     * thumbnail is uploaded first. An incomplete form shows a message and stops.
     */
    private void doUpload() {
        uploadParams.setTitle(mTitle.getText().toString());
        uploadParams.setResDesc(mDesc.getText().toString());
        uploadParams.setGrade(mGrade.getText().toString());
        uploadParams.setSubject(mSubject.getText().toString());
        uploadParams.setBooklet(mBooklet.getText().toString());
        uploadParams.setResTag(getSelectedTag());
        if (uploadParams.isComplete()) {
            // Without a permit from the server, a fresh empty PermitState is used, so
            // cb_all_public still works through selectAll.
            if (uploadParams.permit == null) uploadParams.setPermit(new PermitState());
            if (cb_all_public.isChecked()) {
                uploadParams.permit.selectAll();
            } else if (cb_private.isChecked()) {
                uploadParams.permit.clearAll();
            } else if (cb_public_in_arrange.isChecked()) {
                // cb_public_in_arrange keeps the school, class and group choices made on the
                // permit panel and only turns platform off.
                uploadParams.permit.platform = false;
            }
            if (cb_free.isChecked()) { //免费
                uploadParams.setPrice("0");
                uploadParams.setShareRatio("0");
            } else {
                String price = et_price.getText().toString().trim();
                // A paid upload needs a price above zero. The method returns here before the
                // uploading check, so nothing is sent.
                if (TextUtils.isEmpty(price) || Float.valueOf(price) <= 0) {
                    BaseApplication.showToast(getString(R.string.please_input_price));
                    return;
                }
                uploadParams.setPrice(price);
                if (rg_reward.getCheckedRadioButtonId() == R.id.rb_not_none) {
                    // The seek bar value is sent as a percentage string; buildUploadBody divides
                    // it by 100.
                    uploadParams.setShareRatio(sb.getProgress() + "");
                } else {
                    uploadParams.setShareRatio("0");
                }
            }
            // Checked after the form is settled, so a tap during an upload still refreshes
            // uploadParams but sends nothing.
            if (uploading) return;
            if (DeviceUtils.isPlatformTwo()) {
                startVideoUpload(null);
            } else {
                uploadThumbnail();
            }
        } else {
            hideWaitDialog("");
            BaseApplication.showToast(getString(R.string.msg_incomplete));
        }
    }

    /**
     * Starts the video file upload through UploadDialog, whose callbacks lead to onFileUploaded or
     * onUploadFailed. thumbnail is the stored thumbnail's file name, or null on platform two.
     * recordId is the MD5 of the video file, and the callback URL is the current server base plus
     * DeviceUtils.getCallbackPath(). uploading is set only once the dialog has started.
     */
    private void startVideoUpload(String thumbnail) {
        UploadDialog dialog = new UploadDialog(this, new UploadDialog.UploadCallback() {
            @Override
            public void onSuccess(String response) {
                onFileUploaded(response);
            }

            @Override
            public void onError(String msg) {
                BaseApplication.showToast(msg);
                onUploadFailed("");
            }
        });
        // Fully qualified because this activity declares its own private UploadParams class.
        com.lordanor.wkb.upload.UploadParams params = new com.lordanor.wkb.upload.UploadParams();
        params.filePath = videoPath;
        params.recordId = FileUtils3.getFileMd5(new File(params.filePath));
        params.bucket = DeviceUtils.getBucketName();
        params.prefix = DeviceUtils.getPrefix();
        String url = ServerConfig.getCurrentBaseUrl() + DeviceUtils.getCallbackPath();
        params.callbackUrl = url;
        LoginUserBean user = BaseApplication.getLoginUserBean();
        // The picked frame time in whole seconds, minus one. 2500 ms gives 2 - 1 = 1, and the
        // first frame at 0 ms gives -1.
        int seconds = (int) (uploadParams.getThumbTime() / 1000F) - 1;
        if (DeviceUtils.isPlatformTwo()) {
            // String.format fills only the %s and %d slots. The ${...} text is not a format
            // specifier and passes through unchanged.
            params.callbackBody = String.format("filename=${object}&size=${size}&mimeType=${mimeType}&" +
                            "height=${imageInfo.height}&width=${imageInfo.width}&format=${imageInfo.format}&md5=${etag}&" +
                            "userid=%s&schid=%s&thumbtime=%s", user.getUserid(), user.getSchid(),
                    seconds);
        } else {
            // Requires duration from FrameExtractTask, and sends it in whole seconds, so "9400"
            // becomes 9. The codec name is fixed as h264.
            params.callbackBody = String.format("filename=${object}&size=${size}&mimeType=${mimeType}&" +
                            "height=${imageInfo.height}&width=${imageInfo.width}&format=${imageInfo.format}&md5=${etag}&" +
                            "userid=%s&thumbnail=%s&codename=%s&duration=%d&videoWidth=%s&videoHeight=%s",
                    user.getUserid(), thumbnail, "h264", Integer.parseInt(duration) / 1000, videoWidth, videoHeight);
            KLog.d("VideoUpload", new Object[]{"params.callbackBody=" + params.callbackBody});
        }
        dialog.startUpload(params);
        uploading = true;
    }

    /**
     * First upload step off platform two. A null thumbnail, because frames are not extracted yet
     * or extraction failed, returns with nothing done. A recycled thumbnail means an earlier
     * thumbnail upload succeeded, so its stored file name is reused and the video upload starts
     * directly. Otherwise the bitmap is saved to a file and sent with UploadUtil. On completion
     * the name is kept, the bitmap is recycled and startVideoUpload is called.
     */
    private void uploadThumbnail() {
        if (thumbnail == null) return;
        if (thumbnail.isRecycled()) {
            startVideoUpload(thumbnailFileId);
            return;
        }
        showWaitDialog("");
        String filePath = BitmapSaver.saveBitmap(this, thumbnail);
        // Hides the dialog just shown if saving failed. uploading was never set, so the form stays
        // usable.
        if (TextUtils.isEmpty(filePath)) {
            hideWaitDialog("");
            return;
        }
        KLog.d("VideoUpload", new Object[]{"savePngBitmap=" + filePath});
        // On success the listener reads "filename" from the reply data. onError ends through
        // onUploadFailed with the task id in the message.
        UploadListener uploadListener = new UploadListener(new UploadListenerDelegate() {
            @Override
            public void onComplete(String fileName, JSONObject data) {
                try {
                    hideWaitDialog("");
                    String fileId = data.getString("filename");
                    KLog.d("VideoUpload", new Object[]{"data=" + data.toString()});
                    thumbnailFileId = fileId;
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        // Recycling frees the pixel memory and marks the thumbnail as uploaded for
                        // the retry path above.
                        thumbnail.recycle();
                    }
                    startVideoUpload(fileId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onUploadFailed("上传出错:" + e.getMessage());
                }
            }

            @Override
            public void onError(String taskId) {
                onUploadFailed(getString(R.string.upload_failed) + ": " + taskId);
            }
        });
        PostListener progressListener = new PostListener(new PostListenerDelegate() {
            @Override
            public void onWriteData(String responseString, long responseSize, final int progress) {
                // The title update is posted to the decor view so that it runs on the UI thread.
                View window = getWindow().getDecorView();
                if (window == null) return;
                window.post(new Runnable() {
                    @Override
                    public void run() {
                        String text = progress + "%";
                        setWaitTitle(text);
                    }
                });
            }
        });
        UploadUtil uploadUtil = new UploadUtil();
        uploadUtil.prepare("3", "videothumbsignature", filePath, uploadListener, progressListener);
        uploadUtil.begin();
    }

    /**
     * Handles the metadata post, hiding the wait dialog first. Code 1 opens the QR screen with the
     * returned resid, the qrcode URL and an optional advertising object. Codes 9 and 101 show a
     * message and reset through onUploadFailed. Any other code matches no case. A body that is not
     * valid JSON or lacks a field, and any HTTP failure, also end in onUploadFailed.
     */
    private AsyncHttpResponseHandler uploadCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog("");
            String info = new String(responseBody);
            try {
                JSONObject o = new JSONObject(info);
                int code = o.getInt("code");
                switch (code) {
                    case 1:
                        JSONObject data = o.getJSONObject("data");
                        JSONObject ad = null;
                        if (data.has("advertising")) {
                            ad = data.getJSONObject("advertising");
                        }
                        openQrCode(data.getString("resid"), uploadParams.title, data.getString("qrcode"), ad);
                        break;
                    case 9:
                        BaseApplication.showToast(o.getString("msg"));
                        onUploadFailed("");
                        break;
                    case 101:
                        BaseApplication.showToast(getString(R.string.login_expire));
                        onUploadFailed("");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                onUploadFailed("上传出错:" + e.getMessage());
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            onUploadFailed("服务错误: 04");
        }
    };

    /**
     * Hides the wait dialog shown in initView. On an HTTP failure it hides the dialog with an
     * error text and leaves the panels unfilled.
     */
    private AsyncHttpResponseHandler infoCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog(null);
            try {
                String info = new String(responseBody);
                initUploadInfo(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            hideWaitDialog("服务错误");
        }
    };

    /**
     * Shared by the four default grade grids. It clears all four, highlights the tapped item,
     * stores its text as the grade and returns to the main panel.
     */
    private View.OnClickListener itemUiClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade1));
            clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade2));
            clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade3));
            clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade4));
            v.setBackgroundResource(R.drawable.upload_select_option_selected);
            TextView itemUi = (TextView) v;
            itemUi.setTextColor(Color.WHITE);
            mGrade.setText(itemUi.getText().toString());
            uploadParams.setGrade(itemUi.getText().toString());
            showBasePanel();
        }
    };

    /**
     * One listener for the panel buttons and the option check boxes. A check box toggles before
     * onClick runs, so a box found unchecked has just been unticked by the user and is ticked
     * again. This keeps one option of each group selected.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            AppCompatCheckBox checkBox;
            switch (v.getId()) {
                case R.id.upload_booklet_back:
                case R.id.upload_grade_back:
                case R.id.upload_permit_back:
                case R.id.upload_subject_back:
                    showBasePanel();
                    break;
                case R.id.upload_cancel:
                    close(false);
                    break;
                case R.id.upload_subject_done:
                    // A typed subject replaces mSubject only when it is non-empty. uploadParams
                    // picks it up from mSubject in doUpload.
                    String subject = mSubjectDefine.getText().toString();
                    if (!StringUtils.isEmpty(subject)) {
                        mSubject.setText(subject);
                    }
                    mSubjectDefine.clearFocus();
                    KeyboardUtils.hideKeyboard(mSubjectDefine);
                    showBasePanel();
                    break;
                case R.id.upload_permit_done:
                case R.id.upload_done:
                    doUpload();
                    break;
                // On platform two mNext carries the upload label and uploads at once, skipping the
                // permission panel.
                case R.id.upload_next:
                    if (DeviceUtils.isPlatformTwo()) {
                        doUpload();
                    } else {
                        showPermitPanel();
                    }
                    break;
                case R.id.cb_all_public:
                case R.id.cb_public_in_arrange:
                case R.id.cb_private:
                    checkBox = (AppCompatCheckBox) v;
                    if (checkBox.isChecked()) {
                        updatePublicOption(v.getId());
                    } else {
                        checkBox.setChecked(true);
                    }
                    break;
                case R.id.cb_free:
                case R.id.cb_not_free:
                    checkBox = (AppCompatCheckBox) v;
                    if (checkBox.isChecked()) {
                        selectFreeOption(v.getId());
                    } else {
                        checkBox.setChecked(true);
                    }
                    break;
            }
        }
    };
    /**
     * Attached to the grade, subject and booklet fields in initUploadInfo. Gaining focus hides the
     * keyboard and opens the matching picker panel instead of editing the field.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                mTitle.clearFocus();
                mDesc.clearFocus();
                KeyboardUtils.hideKeyboard(mDesc);
                switch (view.getId()) {
                    case R.id.uploadvideo_grade:
                        showGradePanel();
                        break;
                    case R.id.uploadvideo_subject:
                        showSubjectPanel();
                        break;
                    case R.id.uploadvideo_booklet:
                        showBookeletPanel();
                        break;
                }
            }
        }
    };

    /**
     * Sizes the window first. Above 7 inches it becomes 66% of the width and 90% of the height;
     * otherwise it is full size and left-aligned. screenWidth records the width used for item and
     * frame sizes. The method then sets the default options (all public, free, reward on at 30%)
     * and wires the price, scroll and tag views.
     */
    private void initUI() {
        Point size = ScreenUtil2.getSize(this);
        int width = size.x;
        int height = size.y;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        FrameLayout.LayoutParams lParams;
        if (ScreenUtils2.getScreenInches(this) > 7) {
            screenWidth = (int) (width * 0.66);
            params.width = screenWidth;
            params.height = (int) (height * 0.90);
            getWindow().setAttributes(params);
            lParams = new FrameLayout.LayoutParams(params.width, params.height);
        } else {
            screenWidth = width;
            getWindow().setGravity(Gravity.LEFT);
            lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                    .LayoutParams.MATCH_PARENT);
        }
        mBaseView.setLayoutParams(lParams);
        AnimationSet modalIn = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mBaseView.startAnimation(modalIn);

        classListLayout = (FlowLayout) findViewById(R.id.clist);
        // Set before the listener below is attached, so this first value does not pass through
        // that listener.
        sb.setProgress(30);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tv_progress != null) {
                    tv_progress.setText(progress + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        cb_all_public.setChecked(true);
        updatePublicOption(R.id.cb_all_public);
        cb_free.setChecked(true);
        // The reward choice starts at rb_not_none, and its listener is attached afterwards. The
        // paid rows stay hidden until cb_not_free is chosen.
        rg_reward.check(R.id.rb_not_none);
        selectFreeOption(R.id.cb_free);
        rg_reward.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_none:
                        ll_sell_percent.setVisibility(View.GONE);
                        break;
                    case R.id.rb_not_none:
                        ll_sell_percent.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The scroll view takes focus before its children and requests it on every touch, which
        // moves focus off the edit fields when the user touches elsewhere. Returning false lets
        // the scroll itself go on.
        sl.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        sl.setFocusable(true);
        sl.setFocusableInTouchMode(true);
        sl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.requestFocusFromTouch();
                return false;
            }
        });
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Limits the price to one decimal digit: "12.34" becomes "12.3", and the cursor moves
            // to the end. setText calls this watcher again, but the second pass finds one decimal
            // and stops. "12." splits into one part and is left alone.
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (text.contains(".")) {
                        String[] split = text.split("\\.");
                        if (split.length > 1) {
                            String decimals = split[1];
                            if (!TextUtils.isEmpty(decimals) && decimals.length() > 1) {
                                et_price.setText(split[0] + "." + decimals.substring(0, 1));
                                String tempSubstring = et_price.getText().toString().trim();
                                et_price.setSelection(tempSubstring.length());
                            }
                        }
                    }
                }
            }
        });
        // Platform two shows the resource tag picker, relabels mNext and loads the tags from the
        // server. Until they arrive no tag is selected, and isComplete fails.
        if (DeviceUtils.isPlatformTwo()) {
            ll_vv_tag.setVisibility(View.VISIBLE);
            mNext.setText(getString(R.string.upload));
            RequestSender.getResTags(AppContext.getToken(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onResult(String result) {

                }

                @Override
                public void onResult(JSONObject resp) {
                    try {
                        JSONArray data = resp.getJSONArray("data");
                        List<ResTag> resTags = GsonUtils.fromJsonArray(data, ResTag.class);
                        // An empty or missing tag list leaves the adapter unset. The view checks
                        // cover the activity having been unbound before the reply arrives.
                        if (resTags == null || resTags.size() <= 0) return;
                        if (vv_tag == null || ll_vv_tag == null) return;
                        vv_tag.setAdapter(new TagAdapter<ResTag>(resTags) {
                            @Override
                            public View getView(FlowLayout parent, int position, ResTag tag) {
                                return createTagCheckBox(position, tag.getItemname());
                            }
                        });
                        // At most one tag can be selected; selectTagItem keeps the check boxes in
                        // line with that.
                        vv_tag.setMaxSelectCount(1);
                        vv_tag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                            @Override
                            public boolean onTagClick(View view, int position, FlowLayout parent) {
                                selectTagItem(position, parent);
                                return false;
                            }
                        });
                        ll_vv_tag.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            }));
        } else {
            ll_vv_tag.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the thread that builds the activity, so its callback runs there and can create
     * views. It turns each frameMap entry into an ObjectCheckItem showing the frame at its scaled
     * size, and adds it to classListLayout and tagItems. It then selects the first item and stores
     * that item's time as thumbTime.
     */
    private Handler frameHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (frameMap == null) return false;
            Iterator<Map.Entry<String, Bitmap>> iterator = frameMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> next = iterator.next();

                ObjectCheckItem item = new ObjectCheckItem(classListLayout.getContext());
                // The frame's time string is stored as the view tag and parsed back into thumbTime
                // when the item is picked.
                item.setTag(next.getKey());
                tagItems.add(item);
                ImageView frame = new ImageView(item.getContext());
                frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                frame.setImageBitmap(next.getValue());

                item.setObject(frame);

                ViewGroup.MarginLayoutParams clsParams = new ViewGroup.MarginLayoutParams(0, 0);
                clsParams.width = next.getValue().getWidth();
                clsParams.height = next.getValue().getHeight();
                clsParams.setMargins(10, 10, 10, 10);
                item.setBackground(getResources().getDrawable(R.drawable.shadow_grey_2_2));
                item.setLayoutParams(clsParams);
                item.setOnClickListener(new View.OnClickListener() {
                    // Unchecks every frame item, then calls onClick on the tapped one and stores
                    // its time as thumbTime.
                    public void onClick(View v) {
                        ObjectCheckItem view = (ObjectCheckItem) v;
                        Iterator<ObjectCheckItem> iterator = tagItems.iterator();
                        while (iterator.hasNext()) {
                            ObjectCheckItem next = iterator.next();
                            next.isChecked(false);
                        }
                        view.onClick();
                        uploadParams.setThumbTime(Integer.parseInt((String) view.getTag()));
                    }
                });
                classListLayout.addView(item);
            }

            // With no frames, nothing is selected and thumbTime keeps its default of 0.
            if (tagItems.isEmpty()) return false;
            ObjectCheckItem item = tagItems.get(0);
            item.onClick();
            uploadParams.setThumbTime(Integer.parseInt((String) item.getTag()));
            return false;
        }
    });

    /**
     * Every frame item created, in frameMap order. Used to uncheck the others on a tap and to
     * select the first one by default.
     */
    private List<ObjectCheckItem> tagItems = new ArrayList<>();

    /**
     * 1049 is the QR screen started by openQrCode, and its return closes this screen as a success.
     * 1040 is the login screen from initUploadInfo, and its return requests the upload info again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1049:
                try {
                    close(true);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
            case 1040:
                try {
                    RequestSender.getUploadInfo(infoCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The back key returns to the main panel from any picker panel and is consumed. On the main
     * panel the method returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (frgMain.getVisibility() == View.GONE) {
                showBasePanel();
                return true;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
