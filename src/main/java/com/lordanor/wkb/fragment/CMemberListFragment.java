/*
 * Shows one class's roster for in-class testing: a QR code carrying this device's local IP and
 * port, the members as tagged tiles, and a live count of connected members. setData picks the
 * class and clears the cached roster. refresh then fetches the members over HTTP when none are
 * cached, and the response handler builds the tiles. connect and disconnect take Member objects
 * and keep connectMap, the count label and tile states in step. The title bar's back icon and the
 * two buttons switch the hosting ClassroomTeaching screen.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.Address;
import com.lordanor.wkb.entity.ClassInfo;
import com.lordanor.wkb.entity.Member;
import com.lordanor.wkb.entity.Msg;
import com.lordanor.wkb.interf.BaseFragment;
import com.lordanor.wkb.server.ChatManager;
import com.lordanor.wkb.ui.ClassroomTeaching;
import com.lordanor.wkb.utils.ImageUtils;
import com.lordanor.wkb.utils.JsonUtils;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.view.MemberView;
import com.lordanor.wkb.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.HashMap;
import java.util.Vector;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import wkb.core2.export.Wkb;

public class CMemberListFragment extends BaseFragment {
    @Bind(R.id.qrcode)
    ImageView mQrcode;
    @Bind(R.id.ip)
    TextView mIp;
    @Bind(R.id.qlist)
    Button mQuestionList;
    @Bind(R.id.qphoto)
    Button mQuestionPhoto;
    @Bind(R.id.cname)
    TextView mClassName;
    @Bind(R.id.mcount)
    TextView mMemberCount;
    @Bind(R.id.ccount)
    TextView mConnectNum;
    @Bind(R.id.mlist)
    FlowLayout memberListWrapper;

    @Bind(R.id.qrcodelayout)
    LinearLayout mQrcodeLayout;
    @Bind(R.id.qrcode_large)
    ImageView mQrcodeLarge;

    /**
     * Null means the roster must be fetched: refresh tests this, setData resets it and the HTTP
     * handler fills it.
     */
    private Vector<Member> members;
    /**
     * Keys are the user ids of connected members and only the keys are used, so its size is the
     * connected count. Entries may arrive before the roster loads; initMembers applies them to the
     * tiles later.
     */
    private HashMap<String, Boolean> connectMap;
    private ClassInfo classInfo;

    private AsyncHttpResponseHandler classMemberHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Expects a JSON object whose "data" array holds objects with "userid" and "username".
            // Each one becomes a Member of the current class.
            if (responseBody != null) {
                String response = new String(responseBody);
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    // The list is assigned before parsing. If an entry lacks a key and the catch
                    // runs, members keeps the entries read so far and stays non-null, so refresh
                    // will not request the roster again.
                    members = new Vector<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject userInfo = (JSONObject) data.get(i);
                        Member member = new Member(userInfo.getString("userid"), userInfo.getString("username"), classInfo.getClsid());
                        members.add(member);
                    }
                    // For example, 32 entries show "(32)".
                    mMemberCount.setText("(" + members.size() + ")");
                    hideWait();
                    initMembers();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideWait();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // members stays null here, so the next refresh sends the request again.
            hideWait();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c_memberlist, container, false);
        ButterKnife.bind(this, view);

        getActivity().getWindow().getAttributes();
        // This is a quarter of the screen width scaled by 0.86. On a 1280-pixel-wide screen that
        // is 1280 × 0.25 = 320, then × 0.86 = 275.2, cast down to a 275-pixel square.
        int qrcodeWidth = (int) (Wkb.getScreenWidth() * 0.25 * 0.86);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(qrcodeWidth, qrcodeWidth);
        layoutParams.setMargins(20, 20, 20, 20);
        mQrcode.setLayoutParams(layoutParams);
        // The encoded address is the device's local IP with the fixed port 12125, serialized as
        // JSON. showLargeQRCode builds the same address.
        Address address = new Address(NetworkUtils.getLocalIp(getContext()), 12125);
        // The bitmap is generated at the full quarter width (320 in the example above) and shown
        // in the smaller view.
        mQrcode.setImageBitmap(ImageUtils.generateQRCode(JsonUtils.toJson(address), (int) (Wkb.getScreenWidth() * 0.25), (int) (Wkb.getScreenWidth() * 0.25)));
        mIp.setText(address.getIp());
        initTbar(view);
        mQuestionList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toQuestionList();
            }
        });
        mQuestionPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toQuestionPhoto();
            }
        });

        // The map is created here, so connect, disconnect and refresh assume onCreateView has
        // already run.
        connectMap = new HashMap<>();
        return view;
    }

    @Override
    public void setData(String classInfoStr) {
        // setData runs before refresh for a new class. Clearing members makes that refresh load
        // the new roster.
        classInfo = JsonUtils.fromJson(classInfoStr, ClassInfo.class);
        mClassName.setText(classInfo.getClassName());
        members = null;
    }

    @Override
    public void refresh() {
        if (classInfo != null) {
            if (members == null) {
                showWait();
                RequestSender.getClassMembers(AppContext.getToken(), classInfo.getClsid(), classMemberHandler);
            }
            // Updates the connected count even while a fetch is still pending.
            mConnectNum.setText("" + connectMap.size());
        }
    }

    /**
     * Rebuilds every tile from scratch, so calling it again leaves no duplicate tiles.
     */
    private void initMembers() {
        if (members != null) {
            memberListWrapper.removeAllViews();
            for (Member member : members) {
                MemberView memberView = new MemberView(memberListWrapper.getContext());
                String name = member.getUserName();
                // Tiles show at most three characters, so "Alexander" becomes "Ale".
                if (name.length() > 3) {
                    name = name.substring(0, 3);
                }
                memberView.setName(name);
                // The user id tag is how connect and disconnect find this tile later through
                // findViewWithTag.
                memberView.setTag(member.getUserId());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                memberView.setLayoutParams(layoutParams);
                memberView.setConnectionStatus(false);
                memberListWrapper.addView(memberView);
            }
            ((ClassroomTeaching) getActivity()).accept();

            // Members who connected before the roster arrived are marked now that their tiles
            // exist.
            for (String uid : connectMap.keySet()) {
                MemberView memberView = (MemberView) memberListWrapper.findViewWithTag(uid);
                if (memberView != null) {
                    memberView.setConnectionStatus(true);
                }
            }
        }
    }

    public void connect(Member member) {
        // Connections from members of another class are ignored. classInfo must already be set by
        // setData.
        if (member.getClsid().equals(classInfo.getClsid())) {
            // A repeated connect for the same user overwrites the key, so the count doesn't grow,
            // but the confirmation below is sent again.
            connectMap.put(member.getUserId(), true);
            mConnectNum.setText("" + connectMap.size());
            MemberView memberView = (MemberView) memberListWrapper.findViewWithTag(member.getUserId());
            if (memberView != null) {
                memberView.setConnectionStatus(true);
            }
            // Confirms the connection to that one user only, sending a JSON-serialized Msg through
            // ChatManager.
            Msg msg = new Msg("0", "MSG_TYPE_CONNECTED", null);
            ChatManager.getChatManager().publish2User(member.getUserId(), JsonUtils.toJson(msg));
        }
    }

    public void disconnect(Member member) {
        // Only members currently in connectMap are handled, so a second disconnect for the same
        // user does nothing. Unlike connect, this doesn't compare class ids.
        if (connectMap.get(member.getUserId()) != null) {
            AppContext.showToast(member.getUserName() + " 已离线");
            connectMap.remove(member.getUserId());
            mConnectNum.setText("" + connectMap.size());
            MemberView memberView = (MemberView) memberListWrapper.findViewWithTag(member.getUserId());
            if (memberView != null) {
                memberView.setConnectionStatus(false);
            }
        }
    }

    @OnClick(R.id.qrcode)
    public void showLargeQRCode() {
        // The tag marks that the 800×800 bitmap was already built. Later taps reuse it, and the IP
        // is read only on the first show.
        if (mQrcodeLarge.getTag() == null) {
            Address address = new Address(NetworkUtils.getLocalIp(getContext()), 12125);
            mQrcodeLarge.setImageBitmap(ImageUtils.generateQRCode(JsonUtils.toJson(address), 800, 800));
            mQrcodeLarge.setTag("x");
        }
        mQrcodeLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.qrcodelayout)
    public void hideLargeQRCode() {
        mQrcodeLayout.setVisibility(View.GONE);

    }

    public int getMemberCount() {
        return members.size();
    }

    public String getMembers() {
        return JsonUtils.toJson(members);
    }

    /**
     * Asks the host activity to change to index 2; toQuestionPhoto below asks for index 3.
     */
    private void toQuestionList() {
        ((ClassroomTeaching) getActivity()).change(2);
    }

    private void toQuestionPhoto() {
        ((ClassroomTeaching) getActivity()).change(3);
    }

    private void initTbar(View view) {
        TitleBar mTbar = (TitleBar) view.findViewById(R.id.tbar);
        mTbar.setTitle("随堂检测");
        mTbar.showLeftIcon();
        mTbar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClassroomTeaching) getActivity()).change(0);
                // Leaving for class selection drops every recorded connection, so the count starts
                // from zero for the next class.
                connectMap = new HashMap<>();
            }
        });
        mTbar.showLeftText();
        mTbar.setLeftText("选择班级");
    }
}
