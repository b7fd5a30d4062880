/*
 * Lets the user pick a subject for a class and send a join request for it. The subject comes
 * either from a six-column grid of names taken from the subject_name array, or from free text
 * typed into input_class_name. Both paths write the shared subjectName field and keep the grid
 * selection consistent with it. applyJoin sends the request with the classid extra, then syncs
 * data. Once the class sync succeeds, it returns result code 120 with a message to the caller.
 */
package com.lordanor.wkb.launch;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnTextChanged;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.SubjectAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.JoinClass;
import com.lordanor.wkb.entity.SubjectNameBean;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSubjectActivity extends BaseActivity {
    private RecyclerView rcvSubjectName;
    private EditText inputClassName;
    private List<SubjectNameBean> subjectNames;
    private SubjectAdapter subjectAdapter;
    private String subjectName;
    private TitleBar titleBar;
    /**
     * Kept in a field because the sync callback, which runs later, reads it when building the
     * result intent.
     */
    String resultMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_subject;
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        TextView title = (TextView) mBaseView.findViewById(R.id.tv_select_class);
        inputClassName = (EditText) mBaseView.findViewById(R.id.input_class_name);
        rcvSubjectName = (RecyclerView) mBaseView.findViewById(R.id.rcv_subject_name);
        TextView once = (TextView) mBaseView.findViewById(R.id.tv_once_create);
        final String classId = getIntent().getStringExtra("classid");
        String valid = getIntent().getStringExtra("valid");
        // A valid extra of "0" labels the button for joining immediately; any other value,
        // including a missing one, labels it as an application.
        if("0".equals(valid)) { // 立即加入
            once.setText(getString(R.string.join_imm));
        } else {    // 申请加入
            once.setText(getString(R.string.apply_to_join));
        }
        initTbar();
        initSubjectList();


        once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a classid extra, the button does nothing.
                if (TextUtils.isEmpty(classId)) {
                    return;
                }
                applyJoin(classId);
            }
        });


    }

    private void applyJoin(final String classid) {
        // subjectName is empty when nothing was picked or the typed text was blank after trimming.
        // In that case only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(subjectName)) {
            BaseApplication.showToast(getString(R.string.suject_can_not_be_null));
            return;
        }
        showWaitDialog();
        RequestSender.joinClass(AppContext.getToken(), classid, subjectName, "",
                new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        try {
                            // The wait dialog is hidden before parsing, so a response without a
                            // data object still clears it. The JSONException is only printed, and
                            // the screen stays open.
                            hideWaitDialog("");
                            String valid = GsonUtils.fromJsonObject(response.getJSONObject("data"), JoinClass.class)
                                    .getType();
                            // Type "10" picks the join-success message; any other type picks the
                            // waiting-to-pass message.
                            if("10".equals(valid)) {
                                resultMessage = getString(R.string.join_class_success);
                            } else {
                                resultMessage = getString(R.string.waiting_to_pass);
                            }
                            // The result is delivered only after the class info sync succeeds; if
                            // that sync fails, the activity stays open with no result set.
                            // syncData starts right after this call, without waiting for the
                            // callback.
                            SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", resultMessage);
                                    setResult(120, intent);
                                    finish();
                                }
                                @Override
                                public void onError() {}
                            });
                            SyncUtils.getInstance().syncData(SelectSubjectActivity.this);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // On a request error only the dialog is hidden, so the user can tap again.
                        hideWaitDialog("");
                    }

                    @Override
                    public void onResult(String response) {}
                })
        );
    }

    private void initSubjectList() {
        // Builds one unselected bean per entry of the subject_name array, in array order, so grid
        // positions match array indexes.
        subjectNames = new ArrayList<SubjectNameBean>();
        String[] subjectNameArray = this.getResources().getStringArray(R.array.subject_name);
        for (int i = 0; i < subjectNameArray.length; i++) {
            SubjectNameBean subjectNameBean = new SubjectNameBean();
            subjectNameBean.setSubjectName(subjectNameArray[i]);
            subjectNameBean.setSelect(false);
            subjectNames.add(subjectNameBean);
        }
        rcvSubjectName.setNestedScrollingEnabled(false);
        subjectAdapter = new SubjectAdapter(this, subjectNames);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        rcvSubjectName.setAdapter(subjectAdapter);
        rcvSubjectName.setLayoutManager(gridLayoutManager);
        subjectAdapter.setItemClickListener(new SubjectAdapter.SubjectItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                //选择科目后清除输入框内容
                inputClassName.setText("");
                // The field is cleared before this loop because its text watcher runs
                // onEtTextChanged, which empties subjectName and deselects everything; selecting
                // first would get wiped. Positions outside the list are ignored. Example: tapping
                // position 2 marks only item 2 and sets subjectName to its name.
                if (pos < subjectNames.size()) {
                    for (int i = 0; i < subjectNames.size(); i++) {
                        if (pos == i) {
                            SubjectNameBean subjectNameBean = subjectNames.get(pos);
                            subjectName = subjectNameBean.getSubjectName();
                            subjectNameBean.setSelect(true);
                        } else {
                            subjectNames.get(i).setSelect(false);
                        }
                    }
                    subjectAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initTbar() {
        titleBar.setTitle(getString(R.string.apply_to_join));
        titleBar.setLeftText(getString(R.string.close));
        titleBar.showLeftText();
        // Closing finishes without setting a result.
        titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnTextChanged(R.id.input_class_name)
    public void onEtTextChanged() {
        // Typed text replaces any grid choice: subjectName becomes the trimmed text and every grid
        // item is deselected, so the grid and the field never both hold a choice. Blank text gives
        // an empty subjectName, which applyJoin rejects.
        subjectName = inputClassName.getText().toString().trim();
        for (SubjectNameBean subjectNameBean : subjectNames) {
            subjectNameBean.setSelect(false);
        }
        subjectAdapter.notifyDataSetChanged();
    }
}
