/*
 * Lists the user's classes as icons and hands the chosen class to the host activity. onCreateView
 * sets up the title bar and the icon container, then calls refresh, which shows a wait indicator
 * and requests the class list with the app token. The response handler parses the reply into
 * ClassInfo objects, and initClassView builds one icon per class. Tapping an icon passes that
 * class, serialized to JSON, to ClassroomTeaching.change(1, ...), and the close button calls the
 * activity's close.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.ClassInfo;
import com.lordanor.wkb.interf.BaseFragment;
import com.lordanor.wkb.ui.ClassroomTeaching;
import com.lordanor.wkb.utils.JsonUtils;
import com.lordanor.wkb.view.ClassIcon;
import com.lordanor.wkb.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.Vector;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级列表
 */
public class CClassListFragment extends BaseFragment {
    private FlowLayout classListWrapper;
    /**
     * Replaced with a new list on each successful response and read by initClassView.
     */
    private Vector<ClassInfo> classsList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c_classlist, container, false);
        initTbar(view);
        // Looked up before refresh so the container is set by the time the response handler builds
        // icons.
        classListWrapper = (FlowLayout) view.findViewById(R.id.clist);
        refresh();
        return view;
    }

    /**
     * Does nothing; this fragment takes its data from the server in refresh, not from a passed
     * string.
     */
    @Override
    public void setData(String json) {

    }

    @Override
    public void refresh() {
        // The handler is a field initialized during construction, so it already exists when
        // onCreateView calls refresh. showWait here is paired with the hideWait calls in that
        // handler.
        showWait();
        RequestSender.getClassList(AppContext.getToken(), classListHandler);
    }

    // 班级列表
    private AsyncHttpResponseHandler classListHandler = new AsyncHttpResponseHandler() {
        // onSuccess only means the HTTP request succeeded; the body's "code" field decides the
        // rest. A code of 1 means the list is in "data". Any other value passes the body's "msg"
        // to hideWait.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (null != responseBody) {
                // The bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (1 != code) {
                        String msg = jsonObject.getString("msg");
                        hideWait(msg);
                    } else {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        classsList = new Vector<>();
                        // Each element must have clsid, classid, classname, thumbsmall and an
                        // integer memcount. A missing or mistyped key throws JSONException, which
                        // the catch below turns into a plain hideWait with no icons rebuilt.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = (JSONObject) jsonArray.get(i);
                            ClassInfo classInfo = new ClassInfo();
                            classInfo.setClsid(jsonData.getString("clsid"));
                            classInfo.setClassid(jsonData.getString("classid"));
                            classInfo.setClassName(jsonData.getString("classname"));
                            classInfo.setThumbsmall(jsonData.getString("thumbsmall"));
                            classInfo.setMemcount(jsonData.getInt("memcount"));
                            classsList.add(classInfo);
                        }
                        hideWait();
                        initClassView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideWait();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request only closes the wait indicator, and any icons from an earlier load
            // stay.
            hideWait();
        }
    };

    /**
     * An empty or missing list returns before removeAllViews, so icons from an earlier load stay
     * on screen.
     */
    private void initClassView() {
        if (classsList == null || classsList.size() == 0) {
            return;
        }
        classListWrapper.removeAllViews();
        for (ClassInfo classInfo : classsList) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 2 on the left and 20 on the other sides.
            layoutParams.setMargins(2, 20, 20, 20);
            ClassIcon classIcon = new ClassIcon(classListWrapper.getContext());
            classIcon.setLayoutParams(layoutParams);
            classIcon.setThumb(classInfo.getThumbsmall());
            classIcon.setName(classInfo.getClassName());
            // The tag holds the class as a JSON string. The click handler reads it back and
            // forwards it unchanged, so no listener needs to capture its ClassInfo.
            classIcon.setTag(JsonUtils.toJson(classInfo));
            classIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toMemberList((String) v.getTag());
                }
            });
            classListWrapper.addView(classIcon);
        }
    }

    /**
     * Switches the activity with change(1) and the class JSON; the cast requires a
     * ClassroomTeaching host.
     */
    private void toMemberList(String classInfoStr) {
        ((ClassroomTeaching) getActivity()).change(1, classInfoStr);
    }

    /**
     * The close button calls the activity's close, unlike the answer fragment's back icon, which
     * calls change(1).
     */
    private void initTbar(View view) {
        TitleBar mTbar = (TitleBar) view.findViewById(R.id.tbar);
        mTbar.setTitle("随堂检测");
        mTbar.showClose();
        mTbar.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClassroomTeaching) getActivity()).close();
            }
        });
    }
}
