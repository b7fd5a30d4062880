/*
 * Runs the screen that sends one locally recorded video and its description to the server.
 * initView sizes the window and loads the local record named by the WeikeId extra. It then starts
 * a worker thread that grabs four frames as cover choices, and asks the server for grade, subject
 * and permission options, which initUploadInfo turns into tappable tile panels. The grade,
 * subject, booklet and permission panels swap with the main form through the show*Panel methods,
 * and each choice is written both into an EditText and into mVideoInfo. An upload is a chain of
 * callbacks: fetch a signature, post the file through LoadDialog, save the metadata, then mark the
 * local record uploaded and open the QR code screen.
 */
package com.lordanor.wkb.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.library.upload.LoadDialog;
import com.lordanor.wkb.library.upload.NetService;
import com.lordanor.wkb.library.WeikeQrCode;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.view.AutoNewLineLayout;
import com.lordanor.wkb.view.CheckItem2;
import com.lordanor.wkb.view.ObjectCheckItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.dialog.AnimationLoader;
import app.math.KeyboardUtils;
import app.math.StringUtils;
import app.config.RequestSender;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频 主窗口
 */
public class VideoUpload extends BaseActivity {
    private final String TAG = "VideoUpload";
    /**
     * Pixel width of the window chosen in initUI. It sizes the option tiles in initItemsUi and the
     * cover thumbnails in GenerateCorver, so initUI must run before either.
     */
    private int mWindowWidth;
    @Bind(R.id.upload_title)         TextView mUploadTitle;  //提交
    @Bind(R.id.upload_frg_main)      LinearLayout frgMain;//基本信息
    @Bind(R.id.upload_frg_grade)     LinearLayout frgGrade;//年级
    @Bind(R.id.upload_frg_subjet)    LinearLayout frgSubject; //科目
    @Bind(R.id.upload_frg_booklet)   LinearLayout frgBooklet; //分册
    @Bind(R.id.upload_frg_permit)    LinearLayout frgPermit; //权限
    @Bind(R.id.upload_cancel)        TextView mCancel;//取消
    @Bind(R.id.upload_done)          TextView mDone; //完成
    @Bind(R.id.upload_next)          TextView mNext; //下一步
    //--- main frame area ---
    @Bind(R.id.uploadvideo_title)    EditText mTitle;  //自动获得微课标题
    @Bind(R.id.uploadvideo_desc)     EditText mDesc; //自动获得内容简介
    @Bind(R.id.uploadvideo_grade)    EditText mGrade; //年级
    @Bind(R.id.uploadvideo_subject)  EditText mSubject; //科目
    @Bind(R.id.uploadvideo_booklet)  EditText mBooklet; //分册
    @Bind(R.id.clist)                FlowLayout mClist; //(列表方式)封面选择列表

    //--- grade area ---
    @Bind(R.id.upload_grade_back)    TextView mGradeBack; //返回
    //--- booklet area ---
    @Bind(R.id.upload_booklet_back)  TextView mBookletBack; //返回
    //--- subject area ---
    @Bind(R.id.upload_subject_back)  TextView mSubujectBack; //返回
    @Bind(R.id.upload_subject_done)  TextView mSubjectDone; //完成
    @Bind(R.id.uploadvideo_subject_define) EditText mSubjectDefine;//自定义科目
    //--- permit area ---
    @Bind(R.id.upload_permit_back)   TextView mPermitBack; //返回
    @Bind(R.id.upload_permit_done)   TextView mPermitDone; //完成

    /**
     * Must be set before mVideoInfo is built, because a VideoInfo field initializer reads the user
     * name from it.
     */
    private LoginUserBean loginUserBean;
    /**
     * Guards against starting a second upload chain while one is running. doUpload sets it after
     * the signature request is sent, and uploadSuccess or uploadFailt clears it.
     */
    private boolean isUploadding;

    /**
     * Collects the form values and server results that getSaveStringEntity sends in the final save
     * request.
     */
    private VideoInfo mVideoInfo;
    /**
     * Absolute path of the video. It is used both for cover extraction and as the file entry of
     * the form post.
     */
    private String videoPath;
    private File videoFile;
    private WeikeBean weikeBean;
    /**
     * Cover frames keyed by their time in milliseconds, as a string. Filled on the GenerateCorver
     * worker thread and read by mCorversHandler after the worker posts its message.
     */
    private Map<String, Bitmap> corvers;
    /**
     * Every cover tile added to mClist, kept so that a click can uncheck all the others before
     * checking itself.
     */
    private List<ObjectCheckItem> mCoverItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_videoupload;
    }

    @Override
    public void initView() {
        initUI();
        showWaitDialog();
        loginUserBean = AppContext.getLoginUserBean();
        mVideoInfo = new VideoInfo();
        // -1 is the fallback id when the extra is absent. The lookup result is used straight away,
        // so the caller has to pass an id that exists in the local database.
        long weikeId = getIntent().getLongExtra("WeikeId", -1l);
        weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        String filename = weikeBean.getFile_name();
        // For example, file_name "abc" gives AppConfig.wkbDir + "abc.mp4".
        videoPath = AppConfig.wkbDir + filename + ".mp4";
        // The stored title seeds both title and description. initUploadInfo later copies the title
        // into both text fields.
        mVideoInfo.setTitle(weikeBean.getTitle());
        mVideoInfo.setResdesc(weikeBean.getTitle());
        //开启子线程生成封面
        new Thread(new GenerateCorver()).start();

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mGrade.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mBooklet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        mCancel.setOnClickListener(mOnClickListener);
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mDone.setOnClickListener(mOnClickListener);
        mDone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mNext.setOnClickListener(mOnClickListener);
        mNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        mGradeBack.setOnClickListener(mOnClickListener);
        mGradeBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        mSubujectBack.setOnClickListener(mOnClickListener);
        mSubujectBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        mSubjectDone.setOnClickListener(mOnClickListener);
        mSubjectDone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        mBookletBack.setOnClickListener(mOnClickListener);
        mBookletBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        mPermitBack.setOnClickListener(mOnClickListener);
        mPermitBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        mPermitDone.setOnClickListener(mOnClickListener);
        mPermitDone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // Starting to type a custom subject removes the highlight from every default and custom
        // subject tile, so only one way of choosing appears selected.
        mSubjectDefine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects));
                    clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects_custom));
                }
            }
        });
        // The response arrives in mGotUploadInfoHandler, which closes the wait dialog opened above
        // and calls initUploadInfo.
        RequestSender.getUploadInfo(mGotUploadInfoHandler);
    }

    /**
     * Sizes the window and the base view from the screen size, then plays the modal entry
     * animation on the base view.
     */
    private void initUI() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 屏幕宽度（像素）
        int baseWidth = wm.getDefaultDisplay().getWidth();
        // 屏幕高度（像素）
        int baseHeight = wm.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Screens over 7 inches get a floating window 0.66 as wide and 0.90 as tall, so a 1920 x
        // 1200 display gives 1267 x 1080. Smaller screens use the full size, anchored to the left.
        if (ScreenUtils2.getScreenInches(this) > 7) {
            mWindowWidth = (int) (baseWidth * 0.66);
            params.width = mWindowWidth;
            params.height = (int) (baseHeight * 0.90);
        } else {
            mWindowWidth = baseWidth;
            params.width = baseWidth;
            params.height = baseHeight;
            getWindow().setGravity(Gravity.LEFT);
        }
        // The same width and height go to mBaseView so the content matches the resized window.
        getWindow().setAttributes(params);
        int height = params.height;
        int width = params.width;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mBaseView.setLayoutParams(layoutParams);
        AnimationSet mModalInAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_in);
        mBaseView.startAnimation(mModalInAnim);
    }

    /**
     * Parses the upload options response. With code 1, each section is read in its own try block,
     * so a missing grade, subject or permission section falls back to defaults instead of stopping
     * the rest. Code 101 marks the user logged out and opens Login, and any other code shows the
     * server message.
     */
    private void initUploadInfo(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            if (code == 1) {
                JSONObject data = object.getJSONObject("data");
                JSONArray grade = null;
                try {
                    grade = data.getJSONArray("grade");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                //初始化年级数据
                initGradeData(grade);
                JSONObject subject = null;
                try {
                    subject = data.getJSONObject("subject");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                //初始化科目数据
                initSubject(subject);

                JSONObject permit = null;
                try {
                    permit = data.getJSONObject("public");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                //初始化权限数据
                initPermit(permit);

                // Prefills grade, subject and booklet from the previous choices. getJSONObject
                // throws when lastselect is absent, so the fields stay empty. A missing key stops
                // the fills after it, and earlier ones stay set.
                try {
                    JSONObject last = data.getJSONObject("lastselect");
                    if (last != null) {
                        mGrade.setText(last.getString("gradedesc"));
                        mVideoInfo.setGradedesc(last.getString("gradedesc"));
                        mSubject.setText(last.getString("subjectdesc"));
                        mVideoInfo.setSubjectdesc(last.getString("subjectdesc"));
                        mBooklet.setText(last.getString("bookletdesc"));
                        mVideoInfo.setBookletdesck(last.getString("bookletdesc"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                //初始化分册数据
                initBooklet();
                // Both the title and description fields start with the stored title.
                mTitle.setText(mVideoInfo.title);
                mDesc.setText(mVideoInfo.title);
            } else if (code == 101) {
                LoginUserBean loginUserBean = AppContext.getLoginUserBean();
                loginUserBean.setLogin(false);
                AppContext.saveLoginUserInfo(loginUserBean);
                Intent intent = new Intent(this, Login.class);
                startActivityForResult(intent, 1040);
                AppContext.showToast("请重新登陆, 已在其他设备上登陆了微课宝");
            } else {
                AppContext.showToast("发生错误: " + object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attached after the parse whatever its outcome, so the three picker fields open their
        // panels even when the response reported an error.
        mGrade.setOnFocusChangeListener(mOnFocusChangeListener);
        mSubject.setOnFocusChangeListener(mOnFocusChangeListener);
        mBooklet.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    /**
     * 初始化权限数据源
     *
     * @param permit
     */
    private void initPermit(JSONObject permit) {
        // Builds the permission model and its checkboxes. When the response lists classes or
        // groups, the full permission panel is filled and mNext is shown, so the user passes
        // through it before uploading. Otherwise only the compact platform and school options on
        // the main form are filled and mDone is shown. A null section becomes an empty object,
        // which takes the second path.
        if (permit == null) permit = new JSONObject();
        final Permit permitManager = new Permit();
        mVideoInfo.setPermit(permitManager);
        if (permit.has("class") || permit.has("group")) {
            try {
                // A missing platform key throws here and skips the platform checkbox, but the
                // school, class and group parts below still run.
                String pf = permit.getString("platform");
                CheckItem2 platform = (CheckItem2) findViewById(R.id.permit_platform);
                platform.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(boolean checked, boolean clicked) {
                        if (clicked) {
                            permitManager.clickPlatform(checked);
                        }
                    }
                });
                permitManager.addPlatform(platform);
                // addPlatform must come before setPlatform, which looks the checkbox up in the
                // items map.
                if ("1".equals(pf)) permitManager.setPlatform(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (permit.has("school")) {
                try {
                    String sc = permit.getString("school");
                    CheckItem2 school = (CheckItem2) findViewById(R.id.permit_school);
                    school.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChange(boolean checked, boolean clicked) {
                            if (clicked) {
                                permitManager.clickSchool(checked);
                            }
                        }
                    });
                    // The school option is made visible only when the response has a school key.
                    school.setVisibility(View.VISIBLE);
                    permitManager.addSchool(school);
                    if ("1".equals(sc)) permitManager.setSchool(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (permit.has("class")) {
                LinearLayout clazzPanel = (LinearLayout) findViewById(R.id.permit_classes);
                FlowLayout clazzWrapper = (FlowLayout) findViewById(R.id.permit_classes_list);
                // Removes any class tiles left from an earlier call, such as the refetch after
                // logging in again.
                clazzWrapper.removeAllViews();
                final CheckItem2 ckeckedAllClazz = (CheckItem2) findViewById(R.id.permit_classes_checkall);
                try {
                    JSONArray clazzList = permit.getJSONArray("class");
                    for (int i = 0; i < clazzList.length(); i++) {
                        JSONObject c = clazzList.getJSONObject(i);
                        final Clazz clazz = new Clazz();
                        clazz.clsid = c.getInt("clsid");
                        clazz.name = c.getString("name");
                        // c.get returns the raw value, so only the string "1" marks a class as
                        // checked. Any other value, including the number 1, leaves it unchecked.
                        clazz.checked = "1".equals(c.get("checked"));
                        CheckItem2 checkItem2 = new CheckItem2(clazzWrapper.getContext());
                        checkItem2.setPadding(0, 0, 20, 0);
                        checkItem2.setTitle(clazz.name);
                        checkItem2.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(boolean checked, boolean clicked) {
                                // Class keys join id and name, so id 12 named "A" becomes "12A".
                                // After each change, the select-all box is recomputed from all
                                // classes.
                                permitManager.clickClazz(clazz.clsid + clazz.name, checked);
                                ckeckedAllClazz.setChecked(permitManager.isCheckedAllClazz());
                            }
                        });
                        clazzWrapper.addView(checkItem2);
                        // addClass registers the model and checkbox under that key before
                        // setClazz, which reads both maps.
                        permitManager.addClass(clazz, checkItem2);
                        permitManager.setClazz(clazz.clsid + clazz.name, clazz.checked);
                        // Recomputed after each class is added, so it ends up checked only if
                        // every class in the response was checked.
                        ckeckedAllClazz.setChecked(permitManager.isCheckedAllClazz());
                        // The select-all listener is reassigned on every pass, and the last one
                        // stays. It acts only on user clicks and sets every class through
                        // setClazz.
                        ckeckedAllClazz.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(boolean checked, boolean clicked) {
                                if (clicked) {
                                    permitManager.clickAllClazz(checked);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                clazzPanel.setVisibility(View.VISIBLE);
            }

            if (permit.has("group")) {
                LinearLayout groupPanel = (LinearLayout) findViewById(R.id.permit_group);
                FlowLayout groupWrapper = (FlowLayout) findViewById(R.id.permit_group_list);
                groupWrapper.removeAllViews();
                final CheckItem2 ckeckedAllGroup = (CheckItem2) findViewById(R.id.permit_group_checkall);
                try {
                    JSONArray groupList = permit.getJSONArray("group");
                    for (int i = 0; i < groupList.length(); i++) {
                        JSONObject c = groupList.getJSONObject(i);
                        final Group group = new Group();
                        group.tgid = c.getInt("tgid");
                        group.name = c.getString("name");
                        group.checked = "1".equals(c.get("checked"));
                        CheckItem2 checkItem2 = new CheckItem2(groupWrapper.getContext());
                        checkItem2.setPadding(0, 0, 20, 0);
                        checkItem2.setTitle(group.name);
                        checkItem2.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(boolean checked, boolean clicked) {
                                // Groups follow the same scheme as classes, keyed by tgid followed
                                // by name.
                                permitManager.clickGroup(group.tgid + group.name, checked);
                                ckeckedAllGroup.setChecked(permitManager.isCheckedAllGroup());
                            }
                        });
                        groupWrapper.addView(checkItem2);
                        permitManager.addGroup(group, checkItem2);
                        permitManager.setGroup(group.tgid + group.name, group.checked);
                        ckeckedAllGroup.setChecked(permitManager.isCheckedAllGroup());
                        ckeckedAllGroup.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(boolean checked, boolean clicked) {
                                if (clicked) {
                                    permitManager.clickAllGroup(checked);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                groupPanel.setVisibility(View.VISIBLE);
            }
            // Permission choice is a separate step here, so the flow goes through mNext to the
            // permission panel and its done button.
            mNext.setVisibility(View.VISIBLE);
        } else {
            // Compact permission area on the main form, used when no classes or groups are
            // offered.
            LinearLayout permitDefault = (LinearLayout)findViewById(R.id.step1_permit);
            try {
                String pf = permit.getString("platform");
                CheckItem2 platform = (CheckItem2) findViewById(R.id.step1_permit_platform);
                platform.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(boolean checked, boolean clicked) {
                        if (clicked) {
                            permitManager.clickPlatform(checked);
                        }
                    }
                });
                permitManager.addPlatform(platform);
                if ("1".equals(pf)) permitManager.setPlatform(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (permit.has("school")) {
                try {
                    String sc = permit.getString("school");
                    CheckItem2 school = (CheckItem2) findViewById(R.id.step1_permit_school);
                    school.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChange(boolean checked, boolean clicked) {
                            if (clicked) {
                                permitManager.clickSchool(checked);
                            }
                        }
                    });
                    school.setVisibility(View.VISIBLE);
                    permitManager.addSchool(school);
                    if ("1".equals(sc)) permitManager.setSchool(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            permitDefault.setVisibility(View.VISIBLE);
            // In this case uploading starts directly from the main form.
            mDone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the booklet panel with a fixed list of five choices. A tap highlights only that
     * choice, writes its text into mBooklet and mVideoInfo, and returns to the main form.
     */
    private void initBooklet() {
        List<String> bookletItems = new ArrayList<>();
        bookletItems.add("上册");
        bookletItems.add("下册");
        bookletItems.add("全册");
        bookletItems.add("必修");
        bookletItems.add("选修");
        //分册
        AutoNewLineLayout bookletWrapper = (AutoNewLineLayout) findViewById(R.id.booklet_default);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.booklet_default));
                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                ((TextView) v).setTextColor(Color.WHITE);
                mBooklet.setText(((TextView) v).getText().toString());
                mVideoInfo.setBookletdesck(((TextView) v).getText().toString());
                showBasePanel();
            }
        };
        initItemsUi(bookletItems, bookletWrapper, onClickListener);
    }

    /**
     * 初始化科目数据源
     *
     * @param subject
     */
    private void initSubject(JSONObject subject) {
        // Subjects come from the basic array. Any failure, including a null subject object,
        // appends the built-in list. Entries read before a failure stay in front of it.
        List<String> subjectItems = new ArrayList<>();
        try {
            // Each entry is cast to String, so a non-string entry also throws and triggers the
            // fallback.
            JSONArray dftsub = subject.getJSONArray("basic");
            for (int i=0;i<dftsub.length();i++) {
                subjectItems.add((String) dftsub.get(i));
            }
        } catch (Exception e) {
            //默认科目从接口获取,此处多有备用
            subjectItems.add("语文");
            subjectItems.add("数学");
            subjectItems.add("英语");
            subjectItems.add("物理");
            subjectItems.add("化学");
            subjectItems.add("生物");
            subjectItems.add("历史");
            subjectItems.add("地理");
            subjectItems.add("政治");
            subjectItems.add("音乐");
            subjectItems.add("体育");
            subjectItems.add("自然");
            subjectItems.add("科学");
            subjectItems.add("品德");
            subjectItems.add("其他");
        }
        AutoNewLineLayout subjectDefault = (AutoNewLineLayout) findViewById(R.id.upload_subjects);
        // Shared by default and custom subject tiles. It clears both groups, so one subject stays
        // highlighted across them, then closes the keyboard of the custom field.
        View.OnClickListener subjectItemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects_custom));
                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                ((TextView) v).setTextColor(Color.WHITE);
                mSubject.setText(((TextView) v).getText().toString());
                mVideoInfo.setSubjectdesc(((TextView) v).getText().toString());
                showBasePanel();
                //隐藏键盘
                KeyboardUtils.hideKeyboard(mSubjectDefine);
            }
        };
        initItemsUi(subjectItems, subjectDefault, subjectItemOnClickListener);
        // Custom subjects are optional. The custom group is made visible only when at least one
        // exists, and on error the list stays empty.
        List<String> subjectItemsCustom = new ArrayList<>();
        try {
            JSONArray cstsbjCustom = subject.getJSONArray("custom");
            if (cstsbjCustom.length() > 0) {
                for (int i=0;i<cstsbjCustom.length();i++) {
                    subjectItemsCustom.add((String) cstsbjCustom.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AutoNewLineLayout subjectCustom = (AutoNewLineLayout) findViewById(R.id.upload_subjects_custom);
        if (subjectItemsCustom.size() > 0) {
            subjectCustom.setVisibility(View.VISIBLE);
        }
        initItemsUi(subjectItemsCustom, subjectCustom, subjectItemOnClickListener);
    }

    /**
     * A server grade list replaces the four built-in grade groups: the custom wrapper is shown,
     * and the defaults are emptied and hidden. A null list, from a missing grade section, uses
     * initGradeData() instead.
     */
    private void initGradeData(JSONArray grade) {
        if (grade == null) {
            initGradeData();
        } else {
            AutoNewLineLayout gradeCustom = (AutoNewLineLayout) findViewById(R.id.grade_custom);
            gradeCustom.setVisibility(View.VISIBLE);
            LinearLayout gradeDefault = (LinearLayout) findViewById(R.id.grade_default);
            gradeDefault.removeAllViews();
            gradeDefault.setVisibility(View.GONE);
            List<String> gradeItems = new ArrayList<>();
            try {
                for (int i = 0; i < grade.length(); i++) {
                    // A non-string entry throws and stops reading, keeping the grades collected
                    // before it.
                    gradeItems.add((String) grade.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty list leaves the custom wrapper shown with no tiles.
            if (gradeItems.size() > 0) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade_custom));
                        v.setBackgroundResource(R.drawable.upload_select_option_selected);
                        ((TextView) v).setTextColor(Color.WHITE);
                        mGrade.setText(((TextView) v).getText().toString());
                        mVideoInfo.setGradedesc(((TextView) v).getText().toString());
                        showBasePanel();
                    }
                };
                initItemsUi(gradeItems, gradeCustom, onClickListener);
            }
        }
    }

    /**
     * Built-in grades in four groups, each with its own wrapper. The custom wrapper is hidden and
     * emptied so only these appear.
     */
    private void initGradeData() {
        //grades data
        List<String> grade1 = new ArrayList<>();
        grade1.add("一年级");
        grade1.add("二年级");
        grade1.add("三年级");
        grade1.add("四年级");
        grade1.add("五年级");
        grade1.add("六年级");
        grade1.add("七年级");
        grade1.add("八年级");
        grade1.add("九年级");
        grade1.add("高一");
        grade1.add("高二");
        grade1.add("高三");

        List<String> grade2 = new ArrayList<>();
        grade2.add("大一");
        grade2.add("大二");
        grade2.add("大三");
        grade2.add("大四");
        grade2.add("大五");
        grade2.add("研一");
        grade2.add("研二");
        grade2.add("研三");
        grade2.add("研四");

        List<String> grade3 = new ArrayList<>();
        grade3.add("职教一年级");
        grade3.add("职教二年级");
        grade3.add("职教三年级");
        grade3.add("职教四年级");

        List<String> grade4 = new ArrayList<>();
        grade4.add("职业培训");

        AutoNewLineLayout gradeCustom = (AutoNewLineLayout) findViewById(R.id.grade_custom);
        gradeCustom.setVisibility(View.GONE);
        gradeCustom.removeAllViews();
        LinearLayout gradeDefault = (LinearLayout) findViewById(R.id.grade_default);
        gradeDefault.setVisibility(View.VISIBLE);
        AutoNewLineLayout grade1Wrapper = (AutoNewLineLayout) findViewById(R.id.grade1);
        AutoNewLineLayout grade2Wrapper = (AutoNewLineLayout) findViewById(R.id.grade2);
        AutoNewLineLayout grade3Wrapper = (AutoNewLineLayout) findViewById(R.id.grade3);
        AutoNewLineLayout grade4Wrapper = (AutoNewLineLayout) findViewById(R.id.grade4);

        // One listener spans all four groups and clears all of them, so only the tapped grade
        // stays highlighted.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade1));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade2));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade3));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade4));
                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                ((TextView) v).setTextColor(Color.WHITE);
                mGrade.setText(((TextView) v).getText().toString());
                mVideoInfo.setGradedesc(((TextView) v).getText().toString());
                showBasePanel();
            }
        };

        initItemsUi(grade1, grade1Wrapper, onClickListener);
        initItemsUi(grade2, grade2Wrapper, onClickListener);
        initItemsUi(grade3, grade3Wrapper, onClickListener);
        initItemsUi(grade4, grade4Wrapper, onClickListener);
    }

    /**
     * 动态添加选项卡
     *
     * @param subjects          选项源
     * @param wrapper           容器
     * @param onClickListener   选择事件侦听
     */
    private void initItemsUi(List<String> subjects, AutoNewLineLayout wrapper, View.OnClickListener onClickListener) {
        // Adds one TextView tile per string, all sharing the given listener. The tile text is what
        // the listener copies into the form.
        for (int i = 0; i < subjects.size(); i++) {
            TextView tv = new TextView(wrapper.getContext());
            //每行放四个item
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(mWindowWidth / 4 - ScreenUtils2.dpToPx(1f), ScreenUtils2.dpToPx(36f));
            // Each tile is a quarter of the window minus 1dp, and every tile except the first of
            // each four gets a 1dp left margin, so four fit a row. With a 1000px window and 1dp =
            // 2px, tiles are 248px and a row takes 4 × 248 + 3 × 2 = 998px.
            if (i % 4 != 0)
                layoutParams.leftMargin = ScreenUtils2.dpToPx(1f);
            layoutParams.topMargin = ScreenUtils2.dpToPx(1f);
            tv.setLayoutParams(layoutParams);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setBackgroundResource(R.drawable.upload_select_option);
            tv.setText(subjects.get(i));
            tv.setOnClickListener(onClickListener);
            wrapper.addView(tv);
        }
    }

    //---------------event-listener-------------------------------------------------------------------------------------
    // 文本框获得焦点
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        // Makes the grade, subject and booklet fields act as pickers. Gaining focus drops focus
        // from title and description, hides the keyboard and swaps in the matching panel in place
        // of typing.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mTitle.clearFocus();
                mDesc.clearFocus();
                KeyboardUtils.hideKeyboard(mDesc);
                switch (v.getId()) {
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
     * 获取上传的基础数据回调
     */
    private AsyncHttpResponseHandler mGotUploadInfoHandler = new AsyncHttpResponseHandler() {
        // Closes the wait dialog from initView before parsing. A parse error is logged and leaves
        // the panels unfilled.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog(null);
            try {
                String response = new String(responseBody);
                initUploadInfo(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On a network failure no panels are filled, and the picker focus listeners are never
            // attached, since initUploadInfo does that.
            hideWaitDialog("服务错误");
        }
    };

    /**
     * 按钮点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Routes every button. Cancel closes the screen, done uploads from the main form, next
        // opens the permission panel, permit done uploads after it, and every back button returns
        // to the main form.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.upload_cancel:
                    VideoUpload.this.finish();
                    break;
                case R.id.upload_done:
                    doUpload(1);
                    break;
                case R.id.upload_next:
                    showPermitPanel();
                    break;
                case R.id.upload_permit_done:
                    doUpload(2);
                    break;
                case R.id.upload_booklet_back:
                case R.id.upload_grade_back:
                case R.id.upload_subject_back:
                case R.id.upload_permit_back:
                    showBasePanel();
                    break;
                case R.id.upload_subject_done:
                    // A blank custom subject keeps the current choice. The text is copied only
                    // into mSubject, and doUpload reads it from there.
                    String custom = mSubjectDefine.getText().toString();
                    if (!StringUtils.isEmpty(custom)) {
                        mSubject.setText(custom);
                    }
                    mSubjectDefine.clearFocus();
                    KeyboardUtils.hideKeyboard(mSubjectDefine);
                    showBasePanel();
                    break;
            }
        }
    };

    /**
     * 上传视频
     *
     * @param step 1:直接上传 2:选择权限后上传
     */
    private void doUpload(int step) {
        // The text fields are the source of truth. They are copied into mVideoInfo here,
        // overwriting whatever the panels stored, before check runs.
        mVideoInfo.setTitle(mTitle.getText().toString());
        mVideoInfo.setResdesc(mDesc.getText().toString());
        mVideoInfo.setGradedesc(mGrade.getText().toString());
        mVideoInfo.setSubjectdesc(mSubject.getText().toString());
        mVideoInfo.setBookletdesck(mBooklet.getText().toString());
        if (mVideoInfo.check()) {
            // A second tap while a chain is running is ignored. The flag is set only after the
            // request goes out.
            if (!isUploadding) {
                showWaitDialog();
                RequestParams params = new RequestParams();
                // thumbtime is the chosen cover time in milliseconds, and 0 when no cover was
                // generated.
                params.put("thumbtime", mVideoInfo.getCorverTimepoint());
                RequestSender.getVideoSignature(AppContext.getToken(), params, getVideoSignatureHandler);
                isUploadding = true;
            }
        } else {
            // An empty title, description, grade, subject or booklet stops the upload here with a
            // toast.
            hideWaitDialog("");
            AppContext.showToast("信息不完整");
        }
    }

    /**
     * 获取签名回调
     */
    private AsyncHttpResponseHandler getVideoSignatureHandler = new AsyncHttpResponseHandler() {
        // Turns the signature response into a form post. The server data supplies the credentials,
        // policy, callback, target directory and host, and the form fields are built from them.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                // Codes other than 1 report the error, close the wait dialog and clear isUploadding.
                if (code == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    videoFile = new File(videoPath);
                    // A random UUID names the stored object, so each upload gets a fresh name. For
                    // dir "v", the key becomes v/<uuid>.mp4 and the download name <uuid>.mp4.
                    String fileName = UUID.randomUUID().toString();
                    Map<String, String> textMap = new HashMap<>();
                    textMap.put("OSSAccessKeyId", data.getString("accessid"));
                    textMap.put("policy", data.getString("policy"));
                    textMap.put("Signature", data.getString("signature"));
                    textMap.put("key", String.format("%s/%s.mp4", data.getString("dir"), fileName));
                    textMap.put("success_action_status", "200");
                    textMap.put("callback", data.getString("callback"));
                    textMap.put("Content-Disposition", String.format("attachment;filename=%s.mp4", fileName));
                    Map<String, String> fileMap = new HashMap<>();
                    fileMap.put("file", videoPath);
                    // Configured as a horizontal progress dialog with a maximum of 100.
                    final LoadDialog dialog = new LoadDialog(VideoUpload.this);
                    dialog.setMax(100);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // The callback casts the result to a String and passes it to
                    // uploadFileHandler. NetService's formPost is named by a string and given the
                    // host, the text fields, the file map and this dialog.
                    dialog.execute(new LoadDialog.Callback() {
                        @Override
                        public void getResult(Object obj) {
                            String response = (String) obj;
                            uploadFileHandler(response);
                        }
                    }, NetService.class, "formPost", data.getString("host"), textMap, fileMap, dialog);
                } else {
                    // uploadFailt closes the wait dialog with the message and clears isUploadding
                    // so the user can retry.
                    uploadFailt("服务错误: " + jsonObject.optString("msg"));
                }
            } catch (Exception je) {
                je.printStackTrace();
                uploadFailt(je.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            uploadFailt("服务错误: 01");
        }
    };

    /**
     * 上传文件回调
     *
     * @param response JSON串
     */
    private void uploadFileHandler(String response) {
        // Reads the file id and two thumbnail URLs from the upload reply, stores them in
        // mVideoInfo and sends the save request. A code other than 1, or a parse error, ends the
        // chain through uploadFailt.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                String fileId = data.getString("fileid");
                String bigThumb = data.getString("thumb_big");
                String smallThumb = data.getString("thumb_small");
                mVideoInfo.setFileid(fileId);
                mVideoInfo.setThumlarge(bigThumb);
                mVideoInfo.setThumsmall(smallThumb);
                // getSaveStringEntity is built only now, after the file id and thumbnails are set,
                // because it reads them.
                RequestSender.sendUploadRequest(AppContext.context(), AppContext.getToken(), getSaveStringEntity(), saveVideoHandler);
            } else {
                uploadFailt("服务错误: " + jsonObject.optString("msg"));
            }
        } catch (Exception je) {
            je.printStackTrace();
            uploadFailt(je.getMessage());
        }
    }

    /**
     * 保存视频信息回调
     */
    private AsyncHttpResponseHandler saveVideoHandler = new AsyncHttpResponseHandler() {
        // Final step of the chain. Code 1 records success, and codes 9 and 101 report errors
        // through uploadFailt.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The wait dialog is closed before the result is examined, so each outcome below only
            // needs to report.
            hideWaitDialog("");
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    uploadSuccess(data.getString("resid"), mVideoInfo.title, data.getString("qrcode"));
                }
                if (code == 9) {
                    String msg = jsonObject.getString("msg");
                    uploadFailt("服务错误: " + msg);
                }
                if (code == 101) {
                    uploadFailt("服务错误: 登录信息已过期");
                }
            } catch (Exception je) {
                je.printStackTrace();
                uploadFailt(je.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            uploadFailt("服务错误: 04");
        }
    };

    /**
     * Serializes mVideoInfo to a UTF-8 JSON body, with the permission choices nested under public.
     * Returns null if building the JSON fails.
     */
    private StringEntity getSaveStringEntity() {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", mVideoInfo.title);
            jsonObject.put("resdesc", mVideoInfo.resdesc);
            jsonObject.put("gradedesc", mVideoInfo.gradedesc);
            jsonObject.put("subjectdesc", mVideoInfo.subjectdesc);
            jsonObject.put("bookletdesc", mVideoInfo.bookletdesc);
            jsonObject.put("fileid", mVideoInfo.fileid);
            jsonObject.put("thumblarge", mVideoInfo.thumlarge);
            jsonObject.put("thumbsmall", mVideoInfo.thumsmall);
            jsonObject.put("fromclient", mVideoInfo.fromclient);
            // getPermitObject leaves out class and group when none are checked, and returns null
            // if its own building fails.
            jsonObject.put("public", mVideoInfo.getPermitObject());
            String json = new String(jsonObject.toString().getBytes("utf-8"));
            entity = new StringEntity(json, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Form-field version of the save payload. Here public is the hand-built string from getPermit,
     * not a nested object.
     */
    private RequestParams getSaveParams() {
        RequestParams params = new RequestParams();
        params.put("title", mVideoInfo.title);
        params.put("resdesc", mVideoInfo.resdesc);
        params.put("gradedesc", mVideoInfo.gradedesc);
        params.put("subjectdesc", mVideoInfo.subjectdesc);
        params.put("bookletdesc", mVideoInfo.bookletdesc);
        params.put("fileid", mVideoInfo.fileid);
        params.put("thumblarge", mVideoInfo.thumlarge);
        params.put("thumbsmall", mVideoInfo.thumsmall);
        params.put("fromclient", mVideoInfo.fromclient);
        params.put("public", mVideoInfo.getPermit());
        return params;
    }

    /**
     * 上传视频成功
     *
     * @param resId resid
     */
    private void uploadSuccess(String resId, String title, String imgUrl) {
        // Marks the local record uploaded with the server resid and saves it through the DAO
        // helper. It then opens the QR code screen with request 1049.
        weikeBean.setIsUploaded("1");
        weikeBean.setResid(resId);
        WeikeBeanDaoHelper.getInstance().update(weikeBean);
        Intent intent = new Intent(this, WeikeQrCode.class);
        intent.putExtra("ResId", resId);
        intent.putExtra("Title", title);
        intent.putExtra("ImgUrl", imgUrl);
        startActivityForResult(intent, 1049);
        // Cleared only after the QR screen is started. onActivityResult for 1049 then closes this
        // screen.
        isUploadding = false;
    }

    /**
     * 上传视频失败
     *
     * @param msg
     */
    private void uploadFailt(String msg) {
        // Hides the wait dialog with the message and allows another upload attempt.
        hideWaitDialog(msg);
        isUploadding = false;
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and
     * handleMessage runs there, not on the GenerateCorver worker. It turns corvers into checkable
     * tiles in mClist.
     */
    private Handler mCorversHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (corvers != null) {
                for (Map.Entry<String, Bitmap> entry : corvers.entrySet()) {
                    ObjectCheckItem objectCheckItem = new ObjectCheckItem(mClist.getContext());
                    // The tag keeps the frame time as a string, and a click parses it back into
                    // the cover time of mVideoInfo.
                    objectCheckItem.setTag(entry.getKey());
                    mCoverItems.add(objectCheckItem);//用于设置清除全部选择
                    ImageView imageView = new ImageView(objectCheckItem.getContext());
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(imageParams);
                    imageView.setImageBitmap(entry.getValue());
                    objectCheckItem.setObject(imageView);
                    //对外容器
                    ViewGroup.MarginLayoutParams itemParams = new ViewGroup.MarginLayoutParams(0, 0);
                    // Each tile matches the size of its scaled bitmap, with a 10px margin on every
                    // side.
                    itemParams.width = entry.getValue().getWidth();
                    itemParams.height = entry.getValue().getHeight();
                    itemParams.setMargins(10, 10, 10, 10);
                    objectCheckItem.setBackground(getResources().getDrawable(R.drawable.shadow_grey_2_2));
                    objectCheckItem.setLayoutParams(itemParams);
                    objectCheckItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObjectCheckItem clickedItem = (ObjectCheckItem) v;
                            // Unchecks every tile before checking the clicked one, so a single
                            // cover is selected.
                            for (ObjectCheckItem item : mCoverItems) {
                                item.isChecked(false);
                            }
                            clickedItem.onClick();
                            mVideoInfo.setCorverTimepoint(Integer.parseInt((String) clickedItem.getTag()));
                        }
                    });
                    mClist.addView(objectCheckItem);
                }
                // The first entry is the frame at time 0, since LinkedHashMap keeps insertion
                // order. It is preselected, so an upload has a cover time without any tap.
                mCoverItems.get(0).onClick();
                mVideoInfo.setCorverTimepoint(Integer.parseInt((String) mCoverItems.get(0).getTag()));
            }
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a sub-panel is open returns to the main form and consumes the key. Back on
        // the main form returns false without calling super, and other keys go to super.
        boolean handler = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (frgMain.getVisibility() == View.GONE) {
                showBasePanel();
                handler = true;
            }
        } else {
            handler = super.onKeyDown(keyCode, event);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1040 returns from Login and fetches the upload options again. 1049 returns from
        // the QR screen and finishes with result 1050.
        try {
            switch (requestCode) {
                case 1040:
                    RequestSender.getUploadInfo(mGotUploadInfoHandler);
                    break;
                case 1049:
                    Intent intent = new Intent();
                    setResult(1050, intent);
                    VideoUpload.this.finish();
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every child to the unselected background and grey text. Each child must be a
     * TextView, as initItemsUi creates.
     */
    void clearItemSelected(AutoNewLineLayout wrapper) {
        int count = wrapper.getChildCount();
        for (int i = 0; i < count; i++) {
            wrapper.getChildAt(i).setBackgroundResource(R.drawable.upload_select_option);
            ((TextView) wrapper.getChildAt(i)).setTextColor(getResources().getColor(R.color.theme2_darkgrey));
        }
    }

    /**
     * Each show method hides the other four panels and shows its own, so exactly one of the five
     * is visible afterwards.
     */
    private void showGradePanel() {
        frgMain.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
        frgGrade.setVisibility(View.VISIBLE);
    }

    private void showSubjectPanel() {
        frgMain.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.VISIBLE);
    }

    private void showBookeletPanel() {
        frgMain.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.VISIBLE);
    }

    private void showPermitPanel() {
        frgMain.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.VISIBLE);
    }

    /**
     * Also clears focus from title and description before showing the main form.
     */
    private void showBasePanel() {
        mTitle.clearFocus();
        mDesc.clearFocus();
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgPermit.setVisibility(View.GONE);
        frgMain.setVisibility(View.VISIBLE);
    }

    /**
     * Worker task that samples four frames from the video as covers and hands them to
     * mCorversHandler. Any failure skips the message, so no cover tiles appear.
     */
    private class GenerateCorver implements Runnable {
        @Override
        public void run() {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(videoPath);
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int dura = Integer.parseInt(duration);
                // Frames are taken at 0, step, 2×step and 3×step milliseconds. A 9000 ms video
                // gives step 2999 and times 0, 2999, 5998 and 8997, the last still inside the
                // duration.
                int step = (dura / 3) - 1;
                corvers = new LinkedHashMap<>();
                int winWidth = (int) (mWindowWidth * 0.8);
                for (int i = 0; i < 4; i++) {
                    int time = step * i;
                    // getFrameAtTime takes microseconds, hence the factor of 1000.
                    // OPTION_CLOSEST_SYNC picks the nearest sync frame.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000 * time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // The scale factor targets one fifth of 80% of the window width. A 1000px
                    // window gives 160px, so a 1280px-wide frame gets factor 0.125.
                    bitmap = BitmapUtils2.scaleBitmap(bitmap, winWidth / 5f / bitmap.getWidth());
                    corvers.put(String.valueOf(time), bitmap);
                }
                mCorversHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取视频文件的MD5
     *
     * @param file 视频文件
     * @return
     */
    private String getFileMD5(File file) {
        // Hashes the file with MD5 in 1024-byte chunks and returns the digest as lowercase hex.
        // Returns null if the path is not a regular file or reading fails.
        String result = null;
        if (file.isFile()) {
            MessageDigest digest;
            FileInputStream in;
            byte[] buffer = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // BigInteger drops leading zeros, so a digest whose first hex digit is 0 yields fewer
            // than 32 characters.
            result = bigInt.toString(16);
        }
        return result;
    }

    //---------------inner calss----------------------------------------------------------------------------------------
    /**
     * 视频信息类
     */
    private class VideoInfo {
        /**
         * Holds the fields sent in the save request. The fixed values below are sent unchanged on
         * every upload.
         */
        String title;
        String resdesc;
        String gradedesc;
        String subjectdesc;
        String bookletdesc;
        String extension = "mp4";
        String restype = "10";
        String reskind = "10";
        String reskinddesc = "";
        /**
         * Read when the instance is created, which is why loginUserBean must be set first.
         */
        String author = loginUserBean.getUsername();
        String isoss = "1";
        String fileid;
        String thumlarge;
        String thumsmall;
        String fromclient = "80";
        String permiclsid;
        /**
         * Cover frame time in milliseconds, set from the tag of the selected cover tile.
         */
        long corverTimepoint;
        Permit permit;

        /**
         * Title, description, grade, subject and booklet must all be non-empty per
         * StringUtils.isEmpty. The other fields are not checked.
         */
        public boolean check() {
            return !StringUtils.isEmpty(title) && !StringUtils.isEmpty(resdesc)
                    && !StringUtils.isEmpty(gradedesc) && !StringUtils.isEmpty(subjectdesc)
                    && !StringUtils.isEmpty(bookletdesc);
        }

        public VideoInfo setTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoInfo setResdesc(String resdesc) {
            this.resdesc = resdesc;
            return this;
        }

        public VideoInfo setGradedesc(String gradedesc) {
            this.gradedesc = gradedesc;
            return this;
        }

        public VideoInfo setSubjectdesc(String subjectdesc) {
            this.subjectdesc = subjectdesc;
            return this;
        }

        public VideoInfo setBookletdesck(String bookletdesc) {
            this.bookletdesc = bookletdesc;
            return this;
        }

        public VideoInfo setFileid(String fileid) {
            this.fileid = fileid;
            return this;
        }

        public VideoInfo setThumlarge(String thumlarge) {
            this.thumlarge = thumlarge;
            return this;
        }

        public VideoInfo setThumsmall(String thumsmall) {
            this.thumsmall = thumsmall;
            return this;
        }

        public long getCorverTimepoint() {
            return corverTimepoint;
        }

        public void setCorverTimepoint(long corverTimepoint) {
            this.corverTimepoint = corverTimepoint;
        }

        /**
         * Both permission getters need setPermit to have run, which initPermit does first.
         */
        public JSONObject getPermitObject() {
            return permit.getPermitObject();
        }

        public String getPermit() {
            return permit.getPermit();
        }

        public void setPermit(Permit permit) {
            this.permit = permit;
        }
    }

    /**
     * 班级类
     */
    private class Clazz {
        long clsid;
        String name;
        boolean checked;
    }

    /**
     * 班群类
     */
    private class Group {
        long tgid;
        String name;
        boolean checked;
    }

    /**
     * Permission model kept in step with the checkboxes. The set methods change both the model and
     * the checkbox, for initial values and for select-all. The click methods change only the
     * model, since the user's click has already changed the box.
     */
    private class Permit {
        boolean platform = false;
        boolean school = false;
        /**
         * Class and group models, keyed by id followed by name.
         */
        Map<String, Clazz> clazzList = new HashMap<>();
        Map<String, Group> groupList = new HashMap<>();
        /**
         * Checkboxes by key. "platform", "school" and the id-plus-name keys of classes and groups
         * all share this one map.
         */
        Map<String, CheckItem2> items = new HashMap<>();

        /**
         * Platform on, school off and classes 3 and 5 checked give
         * {"platform":"1","school":"0","class":[3,5]}. class and group are left out when empty,
         * and id order follows HashMap iteration.
         */
        public JSONObject getPermitObject() {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("platform", platform ? "1" : "0");
                jsonObject.put("school", school ? "1" : "0");
                JSONArray clazzArr = new JSONArray();
                for (Clazz clazz : clazzList.values()) {
                    if (clazz.checked) clazzArr.put(clazz.clsid);
                }
                if (clazzArr.length() > 0) jsonObject.put("class", clazzArr);
                JSONArray groupArr = new JSONArray();
                for (Group group : groupList.values()) {
                    if (group.checked) groupArr.put(group.tgid);
                }
                if (groupArr.length() > 0) jsonObject.put("group", groupArr);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        /**
         * Builds the same data as a string with unquoted keys, so the example above becomes
         * {platform:"1",school:"0",class:[3,5],group:[]}.
         */
        public String getPermit() {
            StringBuilder sbd = new StringBuilder();
            sbd.append("{platform:");
            sbd.append(platform ? "\"1\"," : "\"0\",");
            sbd.append("school:");
            sbd.append(school ? "\"1\"," : "\"0\",");
            sbd.append("class:[");
            for (Clazz clazz : clazzList.values()) {
                if (clazz.checked) sbd.append(clazz.clsid + ",");
            }
            // Removes the comma after the last id. With nothing checked, the text ends with "["
            // and nothing is removed.
            if (sbd.lastIndexOf(",") == (sbd.length() - 1)) {
                sbd.deleteCharAt(sbd.length() - 1);
            }
            sbd.append("],");
            sbd.append("group:[");
            for (Group group : groupList.values()) {
                if (group.checked) sbd.append(group.tgid + ",");
            }
            if (sbd.lastIndexOf(",") == (sbd.length() - 1)) {
                sbd.deleteCharAt(sbd.length() - 1);
            }
            sbd.append("]}");
            return sbd.toString();
        }

        public void addPlatform(CheckItem2 checkItem2) {
            items.put("platform", checkItem2);
        }

        public void addSchool(CheckItem2 checkItem2) {
            items.put("school", checkItem2);
        }

        /**
         * Needs addPlatform first, because the checkbox is looked up in items.
         */
        public void setPlatform(boolean checked) {
            platform = checked;
            items.get("platform").setChecked(checked);
        }

        public void clickPlatform(boolean checked) {
            platform = checked;
        }

        public void setSchool(boolean checked) {
            school = checked;
            items.get("school").setChecked(checked);
        }

        public void clickSchool(boolean checked) {
            school = checked;
        }

        public void setClazz(String key, boolean checked) {
            clazzList.get(key).checked = checked;
            items.get(key).setChecked(checked);
        }

        public void clickClazz(String key, boolean checked) {
            clazzList.get(key).checked = checked;
        }

        /**
         * True for an empty map, so select-all shows as checked when the response lists no
         * classes.
         */
        public boolean isCheckedAllClazz() {
            boolean all = true;
            for (Map.Entry<String, Clazz> entry : clazzList.entrySet()) {
                if (!entry.getValue().checked) {
                    all = false;
                    break;
                }
            }
            return all;
        }

        /**
         * Goes through setClazz, so each class checkbox is updated along with the model.
         */
        public void clickAllClazz(boolean checked) {
            for (Map.Entry<String, Clazz> entry : clazzList.entrySet()) {
                setClazz(entry.getValue().clsid + entry.getValue().name, checked);
            }
        }

        public void setGroup(String key, boolean checked) {
            groupList.get(key).checked = checked;
            items.get(key).setChecked(checked);
        }

        public void clickGroup(String key, boolean checked) {
            groupList.get(key).checked = checked;
        }

        public boolean isCheckedAllGroup() {
            boolean all = true;
            for (Map.Entry<String, Group> entry : groupList.entrySet()) {
                if (!entry.getValue().checked) {
                    all = false;
                    break;
                }
            }
            return all;
        }

        public void clickAllGroup(boolean checked) {
            for (Map.Entry<String, Group> entry : groupList.entrySet()) {
                setGroup(entry.getValue().tgid + entry.getValue().name, checked);
            }
        }

        /**
         * Two classes with the same id and name share one key, and the later one replaces the
         * earlier in both maps.
         */
        public void addClass(Clazz clazz, CheckItem2 checkItem2) {
            clazzList.put(clazz.clsid + clazz.name, clazz);
            items.put(clazz.clsid + clazz.name, checkItem2);
        }

        public void addGroup(Group group, CheckItem2 checkItem2) {
            groupList.put(group.tgid + group.name, group);
            items.put(group.tgid + group.name, checkItem2);
        }
    }
}
