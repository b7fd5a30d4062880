/*
 * A buzzer race panel that talks to a device through the RaceUtil singleton. initData registers a
 * message listener and connects. On connect it sends a device check with the class's card ids, and
 * every reply goes through receiver. The start text toggles a race by sending start and stop JSON.
 * When a "race" message names a card, the member bound to that card in the class is looked up and
 * shown, and evaluation is enabled. Listeners are told when a race starts and when a member is
 * found; close stops any race and disconnects.
 */
package com.lordanor.wkb.offline.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.dialog.NoCardNoticeDialog;
import com.lordanor.wkb.offline.dialog.NoticeDialog;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceView extends BaseView {

    private Activity activity;
    private OnElementClickListener onElementClickListener;
    private TextView mStartText, mEvaluateText, name;
    private CircleImageView avatar;
    /**
     * Member who answered in the current race. It is null until a race message matches a card and
     * is cleared when a new race starts, so an evaluate tap does nothing while it is null.
     */
    private TeachClazzMember raceMember;
    private RaceListener raceListener;
    /**
     * Class id used both to map a card id to a member and to list the class's card ids.
     */
    private int clsid;

    public interface OnElementClickListener {
        void onStartRace();

        void onEvaluate(View view, TeachClazzMember member);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.race_start_text:
                    // The button's own text holds the state: if it shows the stop string, a race
                    // is running and this tap ends it.
                    if (BaseApplication.context().getString(R.string.stop).equals(mStartText.getText())) {
                        mStartText.setText(BaseApplication.context().getString(R.string.race));
                        mStartText.setTextColor(Color.parseColor("#41BE56"));
                        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                    } else {
                        // A new race starts only while RaceUtil reports a connection; otherwise
                        // the tap is ignored.
                        if (RaceUtil.getInstance().isConnecting()) {
                            // Clears the previous answerer and resets the evaluate color before
                            // starting.
                            avatar.setImageResource(R.drawable.who);
                            name.setText("xxxxxx");
                            raceMember = null;
                            mEvaluateText.setTextColor(Color.parseColor("#A1A1A1"));
                            // A stop is sent before the start, so the device gets a stop ahead of
                            // each new race.
                            RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
                            RaceUtil.getInstance().send(ParamsUtil.getStartRaceJson("12345"));
                            mStartText.setText(BaseApplication.context().getString(R.string.stop));
                            mStartText.setTextColor(Color.parseColor("#ff3b2f"));
                            if (onElementClickListener != null) {
                                onElementClickListener.onStartRace();
                            }
                            if (raceListener != null) {
                                raceListener.onStart();
                            }
                        }
                    }
                    break;
                case R.id.evaluate_text:
                    if (raceMember != null) {
                        if (onElementClickListener != null) {
                            onElementClickListener.onEvaluate(v, raceMember);
                        }
                    }
                    break;
            }
        }
    };

    private LinearLayout mBaseView;

    public RaceView(Context context) {
        this(context, null);
    }

    public RaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.race_view, this, true);
        mBaseView = (LinearLayout) view.findViewById(R.id.race_base_view);
        name = (TextView) view.findViewById(R.id.race_user_name);
        avatar = (CircleImageView) view.findViewById(R.id.race_user_avatar);
        mStartText = (TextView) view.findViewById(R.id.race_start_text);
        mStartText.setOnClickListener(onClickListener);
        mEvaluateText = (TextView) view.findViewById(R.id.evaluate_text);
        mEvaluateText.setOnClickListener(onClickListener);
    }

    /**
     * Parses one device message. Each message needs an action string and a data object; if either
     * is missing, the JSONException is printed and the message is dropped. Unknown actions are
     * ignored.
     */
    private void receiver(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            String action = msg.getString("action");
            JSONObject data = msg.getJSONObject("data");
            switch (action) {
                case "race":    // 有人抢答啦
                    String cardid = data.getString("cardid");
                    // An unknown card leaves raceMember null and the display unchanged, and no
                    // listener is called.
                    raceMember = TeachClazzMemberDaoHelper.getInstance().queryByClazzAndCard(clsid, cardid);
                    if (raceMember != null) {
                        Glide.with(BaseApplication.context()).load(raceMember.getUseravatar()).into(avatar);
                        name.setText(raceMember.getUsername());
                        mEvaluateText.setTextColor(Color.parseColor("#41BE56"));
                        if (raceListener != null) {
                            raceListener.onStop(raceMember);
                        }
                    }

                    break;
                case "checkdevice":     // 是否正常连接
                    String state = data.getString("state");
                    // State "0" shows a no-card dialog. Any other state shows a card-binding
                    // notice only when the class has no card ids. Both dialogs need the activity
                    // stored by initView.
                    if ("0".equals(state)) {
                        Dialog dialog = new NoCardNoticeDialog(activity, activity.getString(R.string.testing_no_card));
                        dialog.show();
                    } else {
                        String[] strings = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                        if (strings == null || strings.length == 0) {
                            Dialog dialog = new NoticeDialog(activity,activity.getString(R.string.binding_cad_notice));
                            dialog.show();
                            return;
                        }
                    }
                    break;
                case "error":
                    int errorcode = data.getInt("errorcode");
                    // Only errorcode 1 is reported to the user; other codes are ignored.
                    if (errorcode == 1) {
                        BaseApplication.showToast(BaseApplication.context().getString(R.string.device_disconnected));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a stop before disconnecting so the device leaves race mode.
     */
    @Override public void close() {
        activity = null;
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
        RaceUtil.getInstance().disconnect();
    }

    /**
     * The listener is registered before connect is called, so any callback that connect triggers
     * already reaches this view.
     */
    public void initData(String url, int clsid) {
        this.clsid = clsid;
        RaceUtil.getInstance().setMessageListener(new RaceUtil.MessageListener() {
            @Override public void onReceived(String message) {
                receiver(message);
            }

            @Override public void onConnected(boolean isConnected) {
                if (isConnected) {
                    String[] tempcardid = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                    // A null card list is sent as an empty array instead of skipping the check.
                    if (tempcardid == null) {
                        tempcardid = new String[] {};
                    }
                    String checkdeviceJson = ParamsUtil.getCheckdeviceJson(tempcardid);
                    RaceUtil.getInstance().send(checkdeviceJson);
                } else {
                    BaseApplication.showToast(BaseApplication.context().getString(R.string.device_disconnected));
                }
            }
        });
        RaceUtil.getInstance().connect(url);
    }

    public void initView(Activity activity) {
        this.activity = activity;
        // Screens over 7 inches keep the layout sizes. Smaller ones get a 200 dp square panel and
        // 20 sp text on both buttons.
        double dim = ScreenUtils2.getScreenInches(activity);
        if (dim > 7.0) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBaseView.getLayoutParams();
        layoutParams.width = ScreenUtils2.dpToPx(200.0F);
        layoutParams.height = ScreenUtils2.dpToPx(200.0F);
        mBaseView.setLayoutParams(layoutParams);
        mStartText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mEvaluateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    public void setRaceListener(RaceListener raceListener) {
        this.raceListener = raceListener;
    }

    public interface RaceListener {
        void onStart();

        void onStop(TeachClazzMember member);
    }
}
