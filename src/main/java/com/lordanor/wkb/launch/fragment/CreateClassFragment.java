/*
 * Collects a class name, a grade and a subject, and sends them to the server to create a class.
 * The grade is read from the host CreateOrJoinClassActivity, which shows its picker in a drawer.
 * The subject comes from a six-column grid built in onStart. While the request runs, a progress
 * dialog is shown. Every way the request can end calls sendMessage, which goes through the handler
 * to dismiss that dialog. On success, class info is synced before the host activity finishes with
 * result code 120 and the server's label. Views, listeners, the handler and the dialog are all
 * wired in onStart, so createClass, showProgress and sendMessage must not be used before the first
 * start.
 */
package com.lordanor.wkb.launch.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.SubjectAdapter;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.SubjectNameBean;
import com.lordanor.wkb.launch.CreateOrJoinClassActivity;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.util.VipDialogs;

import app.math.ResponseParser;
import app.math.StringUtils;
import app.model.ValueHolder;
import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 创建班级
 */
public class CreateClassFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Handler handler;
    private EditText classNameInput;
    private ProgressDialog progressDialog;
    private TextView selectClassView;
    /**
     * Subject name chosen in the grid, or null until a tap. It is kept across onStart calls so the
     * rebuilt grid marks it as selected again.
     */
    private String selectedSubject;

    /**
     * 创建班级
     */
    private void createClass() {
        // The fragment must be hosted by CreateOrJoinClassActivity, or this cast fails. The grade
        // lives in that activity's selectedClassName, not in this fragment.
        CreateOrJoinClassActivity activity = (CreateOrJoinClassActivity) getActivity();
        String className = classNameInput.getText().toString();
        // Checks run in order: class name, then grade, then subject. The first empty one shows its
        // toast and returns before any dialog or request.
        if (TextUtils.isEmpty(className)) {
            BaseApplication.showToast(getString(R.string.please_input_class_name));
            return;
        }
        if (TextUtils.isEmpty(activity.selectedClassName)) {
            BaseApplication.showToast(getString(R.string.please_input_grade));
            return;
        }
        if (TextUtils.isEmpty(selectedSubject)) {
            BaseApplication.showToast(getString(R.string.please_choose_subject));
            return;
        }

        // The dialog is shown first. Each callback branch below ends with sendMessage(""), which
        // dismisses it.
        showProgress();
        RequestSender.createClass(AppContext.getInstance(), className, activity.selectedClassName, selectedSubject, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body only dismisses the dialog, and no toast is shown.
                if (bytes != null) {
                    ValueHolder result = ResponseParser.parseResponse(new String(bytes));
                    if (result == null) {
                        CreateClassFragment.this.sendMessage("");
                        return;
                    }

                    // Code 1 means the class was created. The activity is finished only after
                    // class info syncs successfully, so the caller sees the new class.
                    if (result.getCode() == 1) {
                        SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
                            @Override
                            public void onSuccess() {
                                // An empty message makes the handler dismiss the dialog without a
                                // toast.
                                CreateClassFragment.this.sendMessage("");
                                Intent intent = new Intent();
                                intent.putExtra("result", result.getLabel());
                                // The sync callback can arrive after the fragment is detached. In
                                // that case it stops here without setting a result.
                                if (getActivity() == null) return;
                                // Result code 120 with a "result" extra is the same contract
                                // JoinClassFragment uses when it finishes the host.
                                getActivity().setResult(120, intent);
                                getActivity().finish();
                            }

                            @Override
                            public void onError() {
                                CreateClassFragment.this.sendMessage("");
                            }
                        });
                        // The general data sync starts at once and does not wait for the
                        // class-info callback above.
                        SyncUtils.getInstance().syncData(getActivity());
                    } else {
                        // On any other server code, the dialog is dismissed and the server's label
                        // is shown as the error.
                        CreateClassFragment.this.sendMessage("");
                        BaseApplication.showToast(result.getLabel());
                    }
                } else {
                    CreateClassFragment.this.sendMessage("");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The dialog is dismissed before parsing, so it closes even when the error body is
                // null or cannot be parsed.
                CreateClassFragment.this.sendMessage("");
                if (bytes != null) {
                    ValueHolder result = ResponseParser.parseResponse(new String(bytes));
                    if (result == null) return;
                    BaseApplication.showToast(result.getLabel());
                }
            }
        });
    }

    public CreateClassFragment() {
        // Required empty public constructor
    }

    public static CreateClassFragment newInstance() {
        CreateClassFragment fragment = new CreateClassFragment();
        return fragment;
    }

    /**
     * Needs progressDialog, which onStart creates on the first start.
     */
    public void showProgress() {
        progressDialog.show();
    }

    /**
     * Calls made before onStart finds the view are ignored, so that text is lost.
     */
    public void setSelectClassText(String selectClassText) {
        if (selectClassView != null)
            selectClassView.setText(selectClassText);
    }

    /**
     * The message is posted to the handler rather than dismissing here, so the dialog is touched
     * on the handler's thread. That is the thread onStart ran on.
     */
    public void sendMessage(String msg) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View view) {
        // Only the create button and the grade selector are handled. Clicks on other views do
        // nothing.
        switch (view.getId()) {
            case R.id.tv_once_create:
                createClass();
                break;
            // The grade selector opens the host activity's right-side drawer instead of picking a
            // grade here.
            case R.id.tv_select_class:
                ((CreateOrJoinClassActivity) getActivity()).drawerLayout.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_create_class, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handler is rebuilt on every onStart and the dialog is built on the first, so both
        // exist only after the first start.
        if (progressDialog == null)
            progressDialog = VipDialogs.createProgressDialog(getActivity(), "请稍候...");
        handler = new Handler(new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message that arrives while the dialog is not showing is dropped, together with
                // its text.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    String result = msg.getData().getString("msg");
                    if (!StringUtils.isEmpty(result))
                        BaseApplication.showToast(result);
                }
                // Returning false lets Handler.handleMessage run as well, which by default does
                // nothing.
                return false;
            }
        });

        // Views are looked up and listeners attached again on every start, because rootView is
        // reused across starts.
        selectClassView = (TextView) rootView.findViewById(R.id.tv_select_class);
        classNameInput = (EditText) rootView.findViewById(R.id.input_class_name);
        TextView createView = (TextView) rootView.findViewById(R.id.tv_once_create);
        RecyclerView subjectListView = (RecyclerView) rootView.findViewById(R.id.rcv_subject_name);

        createView.setOnClickListener(this);
        selectClassView.setOnClickListener(this);
        // One bean per entry of R.array.subject_name, selected only for selectedSubject.
        List<SubjectNameBean> subjectList = new ArrayList<>();
        String[] subJectStrs = getResources().getStringArray(R.array.subject_name);
        for (int i = 0; i < subJectStrs.length; i++) {
            SubjectNameBean bean = new SubjectNameBean();
            bean.setSubjectName(subJectStrs[i]);
            // equals(null) is false, so on the first start no subject is marked.
            bean.setSelect(subJectStrs[i].equals(selectedSubject));
            subjectList.add(bean);
        }
        subjectListView.setNestedScrollingEnabled(false);
        SubjectAdapter adapter = new SubjectAdapter(getActivity(), subjectList);
        // Six columns. For example, twelve subjects fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        subjectListView.setAdapter(adapter);
        subjectListView.setLayoutManager(layoutManager);
        adapter.setItemClickListener(new SubjectAdapter.SubjectItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the list are ignored. The loop leaves exactly one bean selected.
                // For example, tapping position 2 selects bean 2, clears beans 0, 1, 3 and so on,
                // and sets selectedSubject to bean 2's name.
                if (position < subjectList.size()) {
                    for (int i = 0; i < subjectList.size(); i++) {
                        if (position == i) {
                            SubjectNameBean bean = subjectList.get(position);
                            selectedSubject = bean.getSubjectName();
                            bean.setSelect(true);
                        } else {
                            subjectList.get(i).setSelect(false);
                        }
                    }
                    // The whole grid is redrawn so the old selection is cleared on screen.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
