/*
 * Shows a window for uploading one stored project, loaded by the id passed in the starting intent,
 * with a form for title, grade, subject and booklet. The choice panels are filled from the
 * server's upload-info response, with built-in lists as fallback. On done, a PDF project goes
 * straight to the thumbnail upload, while any other project is first zipped on a ZipThread. Each
 * step reports back through uploadHandler, which runs zip result, then thumbnail upload (task
 * "1"), then project upload (task "2"), then saveResource. uploadInfo, projectBean, uploadUtil and
 * isUploadding are shared across that chain.
 */
package com.lordanor.wkb.project;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.project.listener.PostListener;
import com.lordanor.wkb.project.listener.PostListenerDelegate;
import com.lordanor.wkb.project.listener.UploadListener;
import com.lordanor.wkb.project.listener.UploadListenerDelegate;
import com.lordanor.wkb.project.upload.UploadUtil;
import com.lordanor.wkb.project.upload.ZipThread;
import com.lordanor.wkb.view.AutoNewLineLayout;

import app.dialog.AnimationLoader;
import app.math.KeyboardUtils;
import app.math.Md5Utils;
import app.math.StringUtils;
import app.config.RequestSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.StoragePaths;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程上传窗口
 */
public class Upload extends BaseActivity implements PostListenerDelegate, UploadListenerDelegate {
    /**
     * Set when an upload chain starts, so a further tap on done returns before a second chain can
     * begin. A failed zip, file upload or save clears it, so done can start the chain again.
     */
    private boolean isUploadding;

    /**
     * Holds the form values and the ids returned by the uploads. Being an inner class,
     * getSaveStringEntity reads the activity's uploadInfo field; that field is the single instance
     * made in initView.
     */
    public class UploadInfo {
        String title;           //名称
        String resdesc;
        String gradedesc;       //年级
        String subjectdesc;     //科目
        String bookletdesc;     //册别
        String permittype;
        String extension;       //格式
        String restype;         //资源类型
        String fromclient;      //上传来源
        String fileid;          //文件上传后返回的id
        String thumbnail;       //缩略图上传返回的路径

        /**
         * Builds the save request body from eleven fields. On Android's org.json, put with a null
         * value removes the key, so unset fields are left out, while resdesc, set to "", is sent
         * as an empty string. Any exception is printed, and null is returned.
         */
        private StringEntity getSaveStringEntity() {
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("title", uploadInfo.title);
                jsonObject.put("resdesc", uploadInfo.resdesc);
                jsonObject.put("gradedesc", uploadInfo.gradedesc);
                jsonObject.put("subjectdesc", uploadInfo.subjectdesc);
                jsonObject.put("bookletdesc", uploadInfo.bookletdesc);
                jsonObject.put("fileid", uploadInfo.fileid);
                jsonObject.put("fromclient", uploadInfo.fromclient);
                jsonObject.put("permittype", uploadInfo.permittype);
                jsonObject.put("extension", uploadInfo.extension);
                jsonObject.put("restype", uploadInfo.restype);
                jsonObject.put("thumbnail", uploadInfo.thumbnail);


                // Encoding to UTF-8 and decoding with the default charset gives back the same text
                // when the default is UTF-8, as it is on Android.
                String jsonString = new String(jsonObject.toString()
                        .getBytes("utf-8"));
                return new StringEntity(jsonString, "utf-8");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        /**
         * Only title, grade, subject and booklet are required. fileid and thumbnail are filled
         * later in the upload chain, after this check has passed.
         */
        public boolean check() {
            if (StringUtils.isEmpty(title))
                return false;
            if (StringUtils.isEmpty(gradedesc))
                return false;
            if (StringUtils.isEmpty(subjectdesc))
                return false;
            if (StringUtils.isEmpty(bookletdesc))
                return false;

            return true;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setResdesc(String resdesc) {
            this.resdesc = resdesc;
        }

        public void setGradedesc(String gradedesc) {
            this.gradedesc = gradedesc;
        }

        public void setSubjectdesc(String subjectdesc) {
            this.subjectdesc = subjectdesc;
        }

        public void setBookletdesc(String bookletdesc) {
            this.bookletdesc = bookletdesc;
        }

        public void setPermittype(String permittype) {
            this.permittype = permittype;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setRestype(String restype) {
            this.restype = restype;
        }

        public void setFromclient(String fromclient) {
            this.fromclient = fromclient;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Created in initView and then written by the grade, subject and booklet listeners, by the
     * lastselect data, by doUpload and by uploadHandler.
     */
    private UploadInfo uploadInfo;
    /**
     * Remamrk1 carries the local file to upload: the PDF path set in initView or the zip path set
     * in prepareFiles. uploadComplete clears it again.
     */
    private ProjectBean projectBean;

    /**
     * Replaced on each doUpload call and reused by uploadThumb, uploadProject and the final
     * saveResource call of that chain.
     */
    private UploadUtil uploadUtil;


    @Bind(R.id.upload_frg_main)
    LinearLayout frgMain;
    @Bind(R.id.upload_cancel)
    TextView mCancel;
    @Bind(R.id.upload_done)
    TextView mDone;

    @Bind(R.id.uploadvideo_title)
    EditText mTitle;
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

    @Bind(R.id.upload_frg_subjet)
    LinearLayout frgSubject;
    @Bind(R.id.upload_subject_done)
    TextView mSubjectDone;
    @Bind(R.id.upload_subject_back)
    TextView mSubujectBack;
    @Bind(R.id.uploadvideo_subject_define)
    EditText mSubjectDefine;

    @Bind(R.id.upload_frg_booklet)
    LinearLayout frgBooklet;
    @Bind(R.id.upload_booklet_back)
    TextView mBookletBack;

    @Bind(R.id.upload_frg_mask)
    LinearLayout uploadMask;
    @Bind(R.id.upload_progress)
    RoundCornerProgressBar uplaodProgress;
    @Bind(R.id.upload_progress_desc)
    TextView uplaodProgressDesc;

    /**
     * Set in initUI and used by initItemsUi to size option tags four to a row. initUI must
     * therefore run before any options are built.
     */
    private int mWindowWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.act_projectupload;
    }


    @Override
    public void initView() {

        // -1 marks a missing extra. If the extra is missing or no project has that id, setup stops
        // here, with no window sizing, no listeners and no request.
        long projectId = getIntent().getLongExtra("projectId", -1L);
        if (projectId == -1L) {
            return;
        }
        projectBean = ProjectBeanDaoHelper.getInstance().getDataById(projectId);
        if (projectBean == null) {
            return;
        }
        // For a PDF project, the file to upload is workspaceDir + "outputpdf" + separator +
        // filepath. For example, filepath "a.pdf" gives workspaceDir + "outputpdf/a.pdf".
        if (isPdf(projectBean.getType())) {
            String filesDir = StoragePaths.workspaceDir + "outputpdf" + File.separator + projectBean.getFilepath();
            projectBean.setRemamrk1(filesDir);
            projectBean.setRemamrk2("");
            projectBean.setRemamrk3("");
        }

        // 上传过程中遮罩拦截所有触摸
        uploadMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Hidden again by either callback of mGotUploadInfoHandler.
        showWaitDialog();

        // uploadInfo must exist before initForm sends the request, since initUploadInfo writes
        // into it. initUI must run before it too, since it sets mWindowWidth for the option tags.
        uploadInfo = new UploadInfo();
        initUI();
        initForm();
    }

    /**
     * Hides the rows that hold clist and uploadvideo_desc by hiding their parents, and wires the
     * panel buttons. The focus listeners that open the grade, subject and booklet panels are
     * attached later, in initUploadInfo.
     */
    private void initForm() {
        ((View) findViewById(R.id.clist).getParent()).setVisibility(View.GONE);
        ((View) findViewById(R.id.uploadvideo_desc).getParent()).setVisibility(View.GONE);

        mCancel.setOnClickListener(mOnClickListener);
        mDone.setOnClickListener(mOnClickListener);
        mDone.setVisibility(View.VISIBLE);

        mGradeBack.setOnClickListener(mOnClickListener);

        mSubujectBack.setOnClickListener(mOnClickListener);
        mSubjectDone.setOnClickListener(mOnClickListener);
        // Focusing the custom subject field unhighlights every tag in both subject groups, so the
        // typed name is not shown alongside a highlighted choice.
        mSubjectDefine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects));
                    clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects_custom));
                }
            }
        });

        mBookletBack.setOnClickListener(mOnClickListener);
        mBookletBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // 请求
        RequestSender.requestUploadInfo(mGotUploadInfoHandler);

    }

    /**
     * Also used for the repeat request made after a new login in onActivityResult. onSuccess
     * decodes the body with the default charset; parse errors are caught inside initUploadInfo.
     */
    private AsyncHttpResponseHandler mGotUploadInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog(error.getMessage());
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            hideWaitDialog(null);
            try {
                String json = new String(bytes);
                initUploadInfo(json);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * One handler for all panel buttons, chosen by view id. Every back button returns to the base
     * panel.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.upload_cancel:
                    close();
                    break;
                case R.id.upload_done:
                    doUpload();
                    break;
                case R.id.upload_grade_back:
                case R.id.upload_subject_back:
                case R.id.upload_permit_back:
                case R.id.upload_booklet_back:
                    showBasePanel();
                    break;
                // A non-empty custom name replaces the text shown in mSubject. The field then
                // loses focus and the keyboard is hidden before the base panel returns.
                case R.id.upload_subject_done:
                    String subjectName = mSubjectDefine.getText().toString();
                    if (!StringUtils.isEmpty(subjectName)) {
                        mSubject.setText(subjectName);
                    }
                    mSubjectDefine.clearFocus();
                    KeyboardUtils.hideKeyboard(mSubjectDefine);
                    showBasePanel();
                    break;
            }
        }
    };

    /**
     * Gives the grade, subject and booklet fields their panels: when one gains focus, its panel
     * replaces the base form.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.uploadvideo_subject:
                        showSubjectPanel();
                        break;
                    case R.id.uploadvideo_grade:
                        showGradePanel();
                        break;
                    case R.id.uploadvideo_booklet:
                        showBookeletPanel();
                        break;
                }
            }
        }
    };

    /**
     * Fills the fixed upload fields, validates and starts the chain. For example, type "02" sets
     * extension ".pdf" and takes the PDF branch, and any other type sets ".zip". restype depends
     * on DeviceUtils.isTeacher in both branches.
     */
    private void doUpload() {
        showWaitDialog();

        uploadUtil = new UploadUtil();

        // A PDF needs no zipping, so its chain starts at the thumbnail upload.
        if (isPdf(projectBean.getType())) {
            uploadInfo.setExtension(".pdf");
            uploadInfo.setFromclient("80");

            if (DeviceUtils.isTeacher()) {
                uploadInfo.setRestype("66");
            } else {
                uploadInfo.setRestype("65");
            }
            uploadInfo.setPermittype("90");
            uploadInfo.setTitle(mTitle.getText().toString());
            uploadInfo.setResdesc("");

            if (uploadInfo.check()) {
                if (isUploadding) {
                    hideWaitDialog("");
                    return;
                }
                isUploadding = true;

                // The mask takes all touches until a failure or the project upload hides it. In
                // the zip branch, prepareFiles shows it.
                uploadMask.setVisibility(View.VISIBLE);
                uploadThumb(projectBean);
                return;
            }
        } else {
            uploadInfo.setExtension(".zip");
            uploadInfo.setFromclient("80");

            if (DeviceUtils.isTeacher()) {
                uploadInfo.setRestype("61");
            } else {
                uploadInfo.setRestype("60");
            }
            uploadInfo.setPermittype("90");
            uploadInfo.setTitle(mTitle.getText().toString());
            uploadInfo.setResdesc("");

            // The zip branch sets the flag here, before prepareFiles starts the ZipThread.
            if (uploadInfo.check()) {
                if (isUploadding) {
                    hideWaitDialog("");
                    return;
                }
                isUploadding = true;

                prepareFiles(projectBean);
                return;
            }
        }


        // Reached only when check fails in either branch.
        hideWaitDialog("");

        BaseApplication.showToast(getString(R.string.incomplete_information));
    }

    /**
     * Returns result code 1050 with an empty intent to the caller, then finishes.
     */
    private void close() {
        setResult(1050, new Intent());
        finish();
    }

    /**
     * Each panel method shows exactly one of the four panels and hides the other three. onKeyDown
     * relies on frgMain being GONE to know that a sub-panel is open.
     */
    private void showGradePanel() {
        frgMain.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgGrade.setVisibility(View.VISIBLE);
    }

    private void showSubjectPanel() {
        frgMain.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.VISIBLE);
    }

    /**
     * Also clears focus from the title, and it is the one panel method that does so.
     */
    private void showBasePanel() {
        mTitle.clearFocus();
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.GONE);
        frgMain.setVisibility(View.VISIBLE);
    }

    private void showBookeletPanel() {
        frgMain.setVisibility(View.GONE);
        frgGrade.setVisibility(View.GONE);
        frgSubject.setVisibility(View.GONE);
        frgBooklet.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the window to the screen and animates the base view in.
     */
    private void initUI() {


        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        double screenInches = ScreenUtils2.getScreenInches(this);
        // Above 7 inches the window takes 66% of the width and 90% of the height; for example,
        // width 1920 gives mWindowWidth 1267. Smaller screens use the full size with left gravity.
        if (screenInches > 7.0) {
            mWindowWidth = (int) (width * 0.66);
            params.width = mWindowWidth;
            params.height = (int) (height * 0.9);
        } else {
            mWindowWidth = width;
            params.width = width;
            params.height = height;
            this.getWindow().setGravity(Gravity.LEFT);
        }


        this.getWindow().setAttributes(params);
        int computerHeight = params.height;
        int computerWidth = params.width;

        // mBaseView gets the same size as the window attributes.
        FrameLayout.LayoutParams baseLayoutParams = new FrameLayout.LayoutParams(computerWidth, computerHeight);
        mBaseView.setLayoutParams(baseLayoutParams);

        // The cast requires modal_in to load as an AnimationSet.
        Animation anim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mBaseView.startAnimation((AnimationSet) anim);
    }

    /**
     * Built-in grades, used when the response has no grade array. There are four groups of 12, 9,
     * 4 and 1 options in grade1 to grade4. The custom container is hidden and emptied, and the
     * default one is shown.
     */
    private void initGradeData() {
        List<String> dataStore = new ArrayList<>();
        dataStore.add(getString(R.string.grade_one));
        dataStore.add(getString(R.string.geade_two));
        dataStore.add(getString(R.string.grade_three));
        dataStore.add(getString(R.string.grade_four));
        dataStore.add(getString(R.string.grade_five));
        dataStore.add(getString(R.string.grade_six));
        dataStore.add(getString(R.string.grade_seven));
        dataStore.add(getString(R.string.grade_eight));
        dataStore.add(getString(R.string.grade_nine));
        dataStore.add(getString(R.string.senior_one));
        dataStore.add(getString(R.string.senior_two));
        dataStore.add(getString(R.string.senior_three));

        List<String> secondStore = new ArrayList<>();
        secondStore.add(getString(R.string.college_grade_one));
        secondStore.add(getString(R.string.college_grade_two));
        secondStore.add(getString(R.string.college_grade_three));
        secondStore.add(getString(R.string.college_grade_four));
        secondStore.add(getString(R.string.college_grade_five));
        secondStore.add(getString(R.string.first_year_graduated_student));
        secondStore.add(getString(R.string.second_year_graduated_student));
        secondStore.add(getString(R.string.third_year_graduated_student));
        secondStore.add(getString(R.string.fourth_year_graduated_student));

        List<String> thirdStore = new ArrayList<>();
        thirdStore.add(getString(R.string.vocational_education_grade_one));
        thirdStore.add(getString(R.string.vocational_education_grade_two));
        thirdStore.add(getString(R.string.vocational_education_grade_three));
        thirdStore.add(getString(R.string.vocational_education_grade_four));

        List<String> fourStore = new ArrayList<>();
        fourStore.add(getString(R.string.vocational_training));

        AutoNewLineLayout custom = (AutoNewLineLayout) findViewById(R.id.grade_custom);
        custom.setVisibility(View.GONE);
        custom.removeAllViews();
        ((LinearLayout) findViewById(R.id.grade_default)).setVisibility(View.VISIBLE);

        AutoNewLineLayout firstLayout = (AutoNewLineLayout) findViewById(R.id.grade1);
        AutoNewLineLayout secondLayout = (AutoNewLineLayout) findViewById(R.id.grade2);
        AutoNewLineLayout thirdLayout = (AutoNewLineLayout) findViewById(R.id.grade3);
        AutoNewLineLayout fourLayout = (AutoNewLineLayout) findViewById(R.id.grade4);

        // Shared by all four groups. It unhighlights every group, so only one grade stays
        // highlighted, then highlights the tapped tag, copies its text to mGrade and uploadInfo,
        // and returns to the base panel.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade1));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade2));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade3));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade4));

                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                TextView view = (TextView) v;
                view.setTextColor(Color.WHITE);
                mGrade.setText(view.getText().toString());
                uploadInfo.setGradedesc(view.getText().toString());
                showBasePanel();
            }
        };
        initItemsUi(dataStore, firstLayout, listener);
        initItemsUi(secondStore, secondLayout, listener);
        initItemsUi(thirdStore, thirdLayout, listener);
        initItemsUi(fourStore, fourLayout, listener);
    }

    /**
     * A null array falls back to the built-in groups. Otherwise the server's grades go into
     * grade_custom and the default groups are removed.
     */
    private void initGradeData(JSONArray jsonArray) {
        if (jsonArray == null) {
            initGradeData();
            return;
        }

        AutoNewLineLayout custom = (AutoNewLineLayout) findViewById(R.id.grade_custom);
        custom.setVisibility(View.VISIBLE);
        LinearLayout defaultLayout = (LinearLayout) findViewById(R.id.grade_default);
        defaultLayout.removeAllViews();
        defaultLayout.setVisibility(View.GONE);

        List<String> gradeStore = new ArrayList<>();
        try {
            // Each element is cast to String. A non-string element stops the loop with its
            // exception caught, keeping the earlier ones; for example, ["A","B",3] gives A and B.
            for (int index = 0; index < jsonArray.length(); index++) {
                gradeStore.add(((String) jsonArray.get(index)));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // With an empty array, the custom container is shown but holds no options.
        if (gradeStore.size() > 0) {
            initItemsUi(gradeStore, custom, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearItemSelected((AutoNewLineLayout) findViewById(R.id.grade_custom));


                    v.setBackgroundResource(R.drawable.upload_select_option_selected);
                    TextView view = (TextView) v;
                    view.setTextColor(Color.WHITE);
                    mGrade.setText(view.getText().toString());
                    uploadInfo.setGradedesc(view.getText().toString());
                    showBasePanel();
                }
            });
        }

    }

    /**
     * Applies the upload-info response. Code 1 fills the panels and restores the last choices.
     * Code 101 marks the user logged out, saves that, and opens AccountInput for request 1040. Any
     * other code shows the response's msg.
     */
    private void initUploadInfo(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            int statusCode = jsonObject.getInt("code");
            if (statusCode == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                // The title comes from the project record; it is shown in mTitle at the end of
                // this branch.
                uploadInfo.setTitle(projectBean.getTitle());
                JSONArray grades = null;
                if (data.has("grade")) {
                    grades = data.getJSONArray("grade");
                }
                initGradeData(grades);

                JSONObject subject = null;
                if (data.has("subject")) {
                    subject = data.getJSONObject("subject");
                }
                initSubject(subject);
                // lastselect is optional: if it is missing, getJSONObject throws, and the earlier
                // choices are not restored. Each getString throws on a missing key, so only the
                // fields before the first missing one are applied.
                try {
                    JSONObject obj = data.getJSONObject("lastselect");
                    if (obj != null) {
                        mGrade.setText(obj.getString("gradedesc"));
                        uploadInfo.setGradedesc(obj.getString("gradedesc"));
                        mSubject.setText(obj.getString("subjectdesc"));
                        uploadInfo.setSubjectdesc(obj.getString("subjectdesc"));
                        mBooklet.setText(obj.getString("bookletdesc"));
                        uploadInfo.setBookletdesc(obj.getString("bookletdesc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initBooklet();
                mTitle.setText(uploadInfo.title);
            } else {
                // If the JSON fails to parse, or code or data is missing, the outer catch skips
                // all of this, but the listeners below are still attached.
                String errorMessage = null;
                if (statusCode == 101) {
                    errorMessage = getString(R.string.login_in_other_device);
                    LoginUserBean userBean = BaseApplication.getLoginUserBean();
                    userBean.setLogin(false);
                    BaseApplication.saveLoginUserInfo(userBean);
                    startActivityForResult(new Intent(this, AccountInput.class), 1040);

                } else {
                    errorMessage = jsonObject.getString("msg");
                }
                BaseApplication.showToast(errorMessage);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Attached in every outcome, so the choice panels open only after the response has been
        // handled.
        mGrade.setOnFocusChangeListener(mOnFocusChangeListener);
        mSubject.setOnFocusChangeListener(mOnFocusChangeListener);
        mBooklet.setOnFocusChangeListener(mOnFocusChangeListener);

        hideWaitDialog("");
    }

    /**
     * The five booklet options are always built in and never come from the server.
     */
    private void initBooklet() {
        List<String> dataStore = new ArrayList<>();
        dataStore.add(getString(R.string.volume_one));
        dataStore.add(getString(R.string.volume_two));
        dataStore.add(getString(R.string.volume_all));
        dataStore.add(getString(R.string.obligatory));
        dataStore.add(getString(R.string.elective));

        AutoNewLineLayout bookletLayout = (AutoNewLineLayout) findViewById(R.id.booklet_default);
        initItemsUi(dataStore, bookletLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.booklet_default));
                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                TextView selectedTextView = (TextView) v;
                selectedTextView.setTextColor(Color.WHITE);

                mBooklet.setText(selectedTextView.getText().toString());
                uploadInfo.setBookletdesc(selectedTextView.getText().toString());
                showBasePanel();
            }
        });
    }

    /**
     * If jsonObj is null or has no "basic" array, the exception is caught and fifteen built-in
     * subjects are used. One listener serves both groups, unhighlighting both, so a single subject
     * stays highlighted.
     */
    private void initSubject(JSONObject jsonObj) {
        List<String> basic = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObj.getJSONArray("basic");
            for (int index = 0; index < jsonArray.length(); index++) {
                basic.add(((String) jsonArray.get(index)));
            }
        } catch (Exception exception) {
            basic.add(getString(R.string.chinese));
            basic.add(getString(R.string.math));
            basic.add(getString(R.string.english));
            basic.add(getString(R.string.physics));
            basic.add(getString(R.string.chemistry));
            basic.add(getString(R.string.biology));
            basic.add(getString(R.string.history));
            basic.add(getString(R.string.geography));
            basic.add(getString(R.string.politics));
            basic.add(getString(R.string.music));
            basic.add(getString(R.string.sport));
            basic.add(getString(R.string.natural));
            basic.add(getString(R.string.science));
            basic.add(getString(R.string.Character));
            basic.add(getString(R.string.other));
        }
        AutoNewLineLayout bookletLayout = (AutoNewLineLayout) findViewById(R.id.upload_subjects);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects));
                clearItemSelected((AutoNewLineLayout) findViewById(R.id.upload_subjects_custom));
                v.setBackgroundResource(R.drawable.upload_select_option_selected);
                TextView selectedTextView = (TextView) v;
                selectedTextView.setTextColor(Color.WHITE);

                mSubject.setText(selectedTextView.getText().toString());
                uploadInfo.setSubjectdesc(selectedTextView.getText().toString());
                showBasePanel();

                KeyboardUtils.hideKeyboard(mSubjectDefine);
            }
        };
        initItemsUi(basic, bookletLayout, listener);

        // custom stays empty when jsonObj is null or has no "custom" array. Its container is shown
        // only when it has items, and an empty list adds no tags.
        List<String> custom = new ArrayList<>();
        try {

            JSONArray jsonArray = jsonObj.getJSONArray("custom");
            if (jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    custom.add(((String) jsonArray.get(index)));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        AutoNewLineLayout customLayout = (AutoNewLineLayout) findViewById(R.id.upload_subjects_custom);
        if (custom.size() > 0) {
            customLayout.setVisibility(View.VISIBLE);
        }
        initItemsUi(custom, customLayout, listener);
    }

    /**
     * Appends one TextView tag per string to whatever the container already holds, each using the
     * given click listener. Tags are mWindowWidth / 4 − 1dp wide and 36dp high, with a 1dp top
     * margin.
     */
    private void initItemsUi(List<String> data, AutoNewLineLayout tagContainer, View.OnClickListener listener) {
        for (int index = 0; index < data.size(); index++) {
            TextView tag = new TextView(tagContainer.getContext());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mWindowWidth / 4 - ScreenUtils2.dpToPx(1), ScreenUtils2.dpToPx(36));

            // Indices 0, 4, 8 and so on, the first of each group of four, get no left margin. With
            // mWindowWidth 1200 at 1px per dp, a row is 299 + 300 + 300 + 300 = 1199 px wide.
            if (index % 4 != 0) {
                params.leftMargin = ScreenUtils2.dpToPx(1);
            }
            params.topMargin = ScreenUtils2.dpToPx(1);

            tag.setLayoutParams(params);

            tag.setGravity(Gravity.CENTER);
            tag.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tag.setBackgroundResource(R.drawable.upload_select_option);
            tag.setText(data.get(index));

            tag.setOnClickListener(listener);

            tagContainer.addView(tag);
        }
    }

    /**
     * Only request 1040, the login started in initUploadInfo, triggers a fresh upload-info
     * request; resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1040) {
            try {
                RequestSender.requestUploadInfo(mGotUploadInfoHandler);
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Back on a sub-panel returns to the base form and consumes the key. On the base panel it
     * returns false without passing the event to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (frgMain.getVisibility() == View.GONE) {
                showBasePanel();
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the result of saveResource. The success path needs "msg" in the response; without it
     * the project is not updated and the window stays open. After a failed or refused save, done can
     * start the upload again; the mask and the wait dialog are already hidden by then.
     */
    private ResponseHandler.ResultListener uploadComplete = new ResponseHandler.ResultListener() {
        @Override
        public void onResult(JSONObject response) {
            Log.i("ddd", response.toString());
            try {
                String successMessage = response.getString("msg");
                hideWaitDialog(successMessage);
                // The Remamrk fields are rewritten and Remamrk3 goes through DeviceUtils.convertUploadFlag,
                // and the project is stored before the window closes.
                projectBean.setRemamrk1("");
                projectBean.setRemamrk2("");
                projectBean.setRemamrk3(DeviceUtils.convertUploadFlag(projectBean.getRemamrk3()));

                ProjectBeanDaoHelper.getInstance().update(projectBean);
                BaseApplication.showToast(getString(R.string.uploaded));
                close();
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        // A response that is plain text rather than JSON counts as a failed save. The toast text
        // ends in "1", and onError ends it in "2", which tells the two apart.
        @Override
        public void onResult(String response) {
            BaseApplication.showToastShort(getString(R.string.upload_failed) + "1");
            isUploadding = false;
        }

        @Override
        public void onError() {
            BaseApplication.showToastShort(getString(R.string.upload_failed) + "2");
            isUploadding = false;
        }
    };
    /**
     * The thumbnail for a PDF is workspaceDir/outputpdf/cover/ plus the MD5 of the file name plus
     * ".gnp". For other projects it is cover.gnp inside the project folder under
     * AppConfig.workspaceDir. It is uploaded as task "1". Both listeners get this activity, which
     * implements their delegate interfaces.
     */
    private void uploadThumb(ProjectBean project) {
        String thumbnailPath = null;
        if (isPdf(project.getType())) {
            thumbnailPath = StoragePaths.workspaceDir + "outputpdf" + File.separator + "cover" + File.separator + Md5Utils.md5(project.getFileName()) + ".gnp";
        } else {
            thumbnailPath = AppConfig.workspaceDir + project.getFilepath() + File.separator + "cover.gnp";
        }

        Log.i("ddd", thumbnailPath);

        UploadListener uploadListener = new UploadListener(this);
        PostListener postListener = new PostListener(this);

        uploadUtil
                .prepare("1", "boardprojectthumbnailsignature", thumbnailPath,
                        uploadListener, postListener);
        uploadUtil.begin();
    }

    /**
     * Uploads the file named in Remamrk1 as task "2", reusing the uploadUtil made by doUpload.
     */
    private void uploadProject(ProjectBean project) {
        UploadListener uploadListener = new UploadListener(this);
        PostListener postListener = new PostListener(this);

        uploadUtil.prepare("2", "boardprojectsignature", project.getRemamrk1(), uploadListener, postListener);
        uploadUtil.begin();
    }

    /**
     * Only task "2" moves the bar; thumbnail progress is only logged. totalBytes is the total and
     * writtenBytes the amount written, so writtenBytes = 512 and totalBytes = 2048 give 25. The
     * update is posted to the bar so it runs on the UI thread.
     */
    @Override
    public void onWriteData(String type, long totalBytes, int writtenBytes) {
        if ("2".equals(type)) {
            final int progress = (int) (writtenBytes / (float) totalBytes * 100);
            uplaodProgress.post(new Runnable() {
                @Override
                public void run() {
                    uplaodProgress.setProgress(progress);
                    uplaodProgressDesc.setText(progress + " %");
                }
            });

        }

        Log.d("######", " " + totalBytes + ", " + writtenBytes);
    }

    /**
     * Task ids other than "1" and "2" are ignored.
     */
    @Override
    public void onComplete(String taskId, JSONObject response) {
        if ("1".equals(taskId)) {
            onThumbUploadComplete(response);

        } else if ("2".equals(taskId)) {
            onProjectUploadComplete(response);
        }

    }

    /**
     * Passes the returned "path" on through uploadHandler. If the key is missing, the exception is
     * logged and the upload ends as a failed one in onError.
     */
    private void onThumbUploadComplete(JSONObject response) {
        try {
            Message message = uploadHandler.obtainMessage();
            Bundle data = message.getData();
            data.putString("taskId", "1");
            data.putString("thumbPath", response.getString("path"));
            uploadHandler.sendMessage(message);
        } catch (JSONException exception) {
            exception.printStackTrace();
            onError("1");
        }
    }

    /**
     * Passes the returned "fileid" on through uploadHandler. If the key is missing, the exception
     * is logged and the upload ends as a failed one in onError.
     */
    private void onProjectUploadComplete(JSONObject response) {
        try {
            Message message = uploadHandler.obtainMessage();
            Bundle data = message.getData();
            data.putString("taskId", "2");
            data.putString("fileId", response.getString("fileid"));
            uploadHandler.sendMessage(message);
        } catch (JSONException exception) {
            exception.printStackTrace();
            onError("2");
        }
    }

    /**
     * Ends the chain after any failed task. It hides the dialog and mask and clears the flag, so
     * done can be tapped again; the toast appends ": " and the task id.
     */
    @Override
    public void onError(String taskId) {
        hideWaitDialog("");
        uploadMask.setVisibility(View.GONE);
        isUploadding = false;
        BaseApplication.showToastShort(BaseApplication.context().getString(R.string.upload_failed) + ": " + taskId);
    }

    /**
     * Zips the folder workspaceDir + filepath into downloadDir + filepath + ".zip". For example,
     * filepath "p1" gives downloadDir + "p1.zip".
     */
    private void prepareFiles(ProjectBean project) {
        final String filePath = AppConfig.workspaceDir + project.getFilepath();
        String zipPath = AppConfig.downloadDir + project.getFilepath() + ".zip";
        // Stored before zipping so uploadProject later finds the zip path in Remamrk1.
        project.setRemamrk1(zipPath);

        uploadMask.setVisibility(View.VISIBLE);
        uplaodProgressDesc.setText(R.string.wait_to_handle);
        // The zip result is handed to uploadHandler as task "0" through onZipComplete rather than
        // acting on the views here.
        ZipThread thread = new ZipThread(filePath, zipPath, new ZipThread.Listener() {
            @Override
            public void onComplete(boolean result) {
                hideWaitDialog("");
                onZipComplete(result);
            }
        });
        thread.start();
    }

    // taskId：0 压缩完成，1 缩略图上传完成，2 工程文件上传完成
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Bundle data = message.getData();
            String actionId = data.getString("taskId");
            int action = -1;
            switch (actionId) {
                case "0":
                    action = 0;
                    break;
                case "1":
                    action = 1;
                    break;
                case "2":
                    action = 2;
                    break;
            }
            switch (action) {
                // On success the chain goes on to the thumbnail. A failed zip hides the mask and
                // clears the flag, but leaves no upload running.
                case 0:
                    boolean zipResult = data.getBoolean("result");
                    if (zipResult) {
                        uploadThumb(projectBean);
                    } else {
                        uploadMask.setVisibility(View.GONE);
                        isUploadding = false;
                        BaseApplication.showToast(getString(R.string.zip_failed));
                    }
                    break;
                // The thumbnail path returned by the server is kept for the save request. The bar
                // is set to 1 and labelled "0 %" as the project upload starts.
                case 1:
                    String thumnailpath = data.getString("thumbPath");
                    uploadInfo.setThumbnail(thumnailpath);

                    uploadProject(projectBean);
                    hideWaitDialog("");
                    uplaodProgress.setProgress(1);
                    uplaodProgressDesc.setText("0 %");

                    break;
                // The mask is hidden before the save, so the form is usable again while
                // saveResource runs.
                case 2:
                    uploadMask.setVisibility(View.GONE);
                    String fileId = data.getString("fileId");
                    uploadInfo.setFileid(fileId);
                    uploadUtil.saveResource(Upload.this, uploadInfo.getSaveStringEntity(), new ResponseHandler().setResultListener(uploadComplete));
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }
    });

    /**
     * obtainMessage ties the message to uploadHandler, and "0" selects the zip case there.
     */
    private void onZipComplete(boolean result) {
        Message message = uploadHandler.obtainMessage();
        Bundle data = message.getData();
        data.putString("taskId", "0");
        data.putBoolean("result", result);
        uploadHandler.sendMessage(message);
    }

    /**
     * Only the exact string "02" counts; null and any other value give false.
     */
    private boolean isPdf(String type) {
        if ("02".equals(type)) {
            return true;
        }

        return false;

    }

    /**
     * Resets every child to the unselected background and dark grey text. The cast to TextView
     * holds because initItemsUi adds only TextViews.
     */
    void clearItemSelected(AutoNewLineLayout tagContainer) {
        int count = tagContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            tagContainer.getChildAt(index).setBackgroundResource(R.drawable.upload_select_option);
            ((TextView) tagContainer.getChildAt(index)).setTextColor(getResources().getColor(R.color.theme2_darkgrey));
        }
    }
}
