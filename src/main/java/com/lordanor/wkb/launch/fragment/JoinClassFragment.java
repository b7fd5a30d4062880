/*
 * Lets the user search for a class by number and then join one of the listed results. A search
 * response with code 1 replaces the results kept in searchResults and shown by the adapter.
 * Tapping a result either opens SelectSubjectActivity through the host activity, for user type
 * "60", or sends a join request at once. After a join response, class info is synced, and the host
 * finishes with result code 120 and a success or waiting message. The views, adapter and listeners
 * are rebuilt in each onStart from the kept results.
 */
package com.lordanor.wkb.launch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.SearchClassAdapter;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.ClasssSearch;
import com.lordanor.wkb.entity.JoinClass;
import com.lordanor.wkb.launch.SelectSubjectActivity;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ResponseHandler;

import app.math.ResponseParser;
import app.model.ValueHolder;
import app.config.RequestSender;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入班级
 */
public class JoinClassFragment extends Fragment {
    private View rootView;
    private RecyclerView recordList;
    private EditText classNumberInput;
    private SearchClassAdapter searchAdapter;
    /**
     * Last search results. Kept here so the adapter recreated in onStart starts with them.
     */
    private List<ClasssSearch> searchResults;
    /**
     * Set inside the join callback before the sync starts, then read in the sync's success
     * callback.
     */
    String joinResult;

    public JoinClassFragment() {
        // Required empty public constructor
    }

    /**
     * An empty class number shows a toast and sends no request.
     */
    private void searchClass() {
        String classNumber = classNumberInput.getText().toString();
        if (TextUtils.isEmpty(classNumber)) {
            BaseApplication.showToast(getString(R.string.please_input_class_num));
            return;
        }
        RequestSender.searchClass(AppContext.getInstance(), classNumber, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body or an unparseable response is ignored without any message.
                if(null == bytes)return;
                ValueHolder holder = ResponseParser.parseResponse(new String(bytes));
                if (null == holder) return;
                if (holder.getCode() == 1) {
                    // For code 1, the payload is expected to be a JSON array of class entries.
                    JSONArray jsonArray = (JSONArray) holder.getPayload();
                    searchResults = GsonUtils.fromJsonArray(jsonArray, ClasssSearch.class);
                    searchAdapter.setClassList(searchResults);
                } else {
                    BaseApplication.showToast(holder.getLabel());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    private void joinClass(String classId) {
        // The two extra request arguments are sent as empty strings.
        RequestSender.joinClass(AppContext.getInstance(), classId, "", "", new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // If there is no "data" object, a JSONException is thrown and caught below. No
                    // sync runs and the activity stays open.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JoinClass joinClass = GsonUtils.fromJsonObject(data, JoinClass.class);
                    // Type "10" shows the "joined" text. Every other type, including null, shows
                    // the "waiting to pass" text.
                    if ("10".equals(joinClass.getType()))
                        joinResult = getString(R.string.join_class_success);
                    else
                        joinResult = getString(R.string.waiting_to_pass);
                    SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
                        @Override
                        public void onSuccess() {
                            // The fragment may be detached by the time the sync finishes, so it
                            // returns without setting a result.
                            if (getActivity() == null) return;
                            Intent intent = new Intent();
                            intent.putExtra("result", joinResult);
                            getActivity().setResult(120, intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    // The data sync runs at the same time as the class-info sync above and is not
                    // awaited.
                    SyncUtils.getInstance().syncData(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(String s) {

            }

            @Override
            public void onError() {

            }
        }));
    }

    public static JoinClassFragment newInstance() {
        JoinClassFragment fragment = new JoinClassFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_join_class, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        recordList = (RecyclerView) rootView.findViewById(R.id.rc_join_record);
        rootView.findViewById(R.id.view_line);
        classNumberInput = (EditText) rootView.findViewById(R.id.et_input_class);
        ImageView searchBtn = (ImageView) rootView.findViewById(R.id.iv_search);

        // A new adapter is created on every start, seeded with the last results, which may be null
        // before any search.
        searchAdapter = new SearchClassAdapter(getActivity(), searchResults);
        recordList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recordList.setAdapter(searchAdapter);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchClass();
            }
        });

        searchAdapter.setItemClickListener(new SearchClassAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String classId,String valid) {
                // Users of type "60" pick a subject first. The request goes through the activity
                // with code 103, so the result reaches the activity and not this fragment.
                if("60".equals(BaseApplication.getLoginUserBean().getUsertype())){
                    Intent intent = new Intent(getActivity(),SelectSubjectActivity.class);
                    intent.putExtra("classid",classId);
                    intent.putExtra("valid",valid);
                    getActivity().startActivityForResult(intent,103);
                }else{
                    joinClass(classId);
                }
            }
        });
    }
}
