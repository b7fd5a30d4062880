/*
 * Builds a panel for setting up one quiz question and summing up the answers it receives. show()
 * runs init(), which resets the submission map, the option-count selector, the type radios and the
 * timer, and then creates a fresh Sub with four single-choice options. addChooseItem() fills
 * chooseWrap with one radio button or checkbox per letter, and every check change makes
 * checkAnswer() re-read the picks through getAnswer(). Submissions are held as Ans objects in
 * ansMap. showResult() combines them with the question's key into an AnswerView.Answer, so
 * setAnswerView() must be called before that.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;

import app.math.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import net.calritix.button.CustomButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject extends LinearLayout {
    private Context context;

    /**
     * Codes for Sub.type: SINGLE builds radio buttons in addChooseItem and any other value builds
     * checkboxes, while getAnswer reads the choices for these two codes only.
     */
    private static final String SINGLE = "01";
    private static final String MULTI = "02";

    /**
     * Rebuilt as an empty map on every init(), so counts and rates never carry over from an
     * earlier question.
     */
    private Map<String, Ans> ansMap;
    private Sub sub;
    private boolean answering = false;

    private LinearLayout mask;
    private ImageView close;

    private AnswerView answerView;
    private RadioButton single, multi;

    private CustomButton startTest, stopTest;
    private RadioGroup chooseWrap;
    private LinearLayout notice;
    private NumberSelector chooseCount;
    private TextView notice1, notice2;

    /**
     * Read by the handler against System.nanoTime(), so it must hold a nanoTime reading.
     */
    private long startTime;
    private Timer mTimer;
    private Handler mHandler;

    public Subject(Context context) {
        this(context, null);
    }

    public Subject(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_subject_, this, true);
        this.context = context;
    }

    /**
     * Rebuilds the option letters and the buttons together, so index i of sub.options and child i
     * of chooseWrap stay aligned; the letter is char 65+i, so a count of 3 gives A, B, C. sub.type
     * must be set first because it decides the widget kind.
     */
    private void addChooseItem(int count) {
        chooseWrap.removeAllViews();
        sub.options.clear();
        for (int i = 0; i < count; i++) {
            sub.options.add(i, String.valueOf((char) (65 + i)));
            if (SINGLE.equals(sub.type))
                chooseWrap.addView(createRadioButton(String.valueOf((char) (65 + i))));
            else
                chooseWrap.addView(createCheckBox(String.valueOf((char) (65 + i))));
        }
    }

    /**
     * Called from every option's listener; the start button gets type 2 once any option is checked
     * and type 3 when none are.
     */
    private void checkAnswer() {
        if (getAnswer().size() > 0)
            startTest.setBtnType(2);
        else
            startTest.setBtnType(3);
    }

    /**
     * mTimer is created only in init(), so this must not run before show().
     */
    private void close() {
        mask.setVisibility(GONE);
        setVisibility(GONE);
        mTimer.cancel();
    }

    /**
     * A 40dp square with a 20dp top margin; the right margin adds 10 raw pixels after the dp
     * conversion, not 10dp. Checking it swaps the colour and background and re-runs checkAnswer().
     */
    private CheckBox createCheckBox(String text) {
        CheckBox button = (CheckBox) LayoutInflater.from(context).inflate(R.layout.view_checkbox, null);
        button.setText(text);
        int size = ScreenUtils2.dpToPx(40.0F), margin = ScreenUtils2.dpToPx(20.0F);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
        params.rightMargin = margin + 10;
        params.topMargin = margin;
        button.setLayoutParams(params);
        button.setBackgroundResource(R.drawable.bg_radio_off);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.darkgrey));
                buttonView.setBackgroundResource(isChecked ? R.drawable.bg_radio_on : R.drawable.bg_radio_off);
                checkAnswer();
            }
        });
        return button;
    }

    /**
     * Same sizing and checked-state styling as createCheckBox, but as a RadioButton so RadioGroup
     * keeps the choice single.
     */
    private RadioButton createRadioButton(String text) {
        RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.view_radiobutton, null);
        button.setText(text);
        int size = ScreenUtils2.dpToPx(40.0F), margin = ScreenUtils2.dpToPx(20.0F);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
        params.rightMargin = margin + 10;
        params.topMargin = margin;
        button.setLayoutParams(params);
        button.setBackgroundResource(R.drawable.bg_radio_off);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.darkgrey));
                buttonView.setBackgroundResource(isChecked ? R.drawable.bg_radio_on : R.drawable.bg_radio_off);
                checkAnswer();
            }
        });
        return button;
    }

    /**
     * Turns the checked children back into letters by their index, so it depends on the child
     * order set by addChooseItem. The casts need every child to match sub.type, and any other type
     * code returns an empty list.
     */
    private List<String> getAnswer() {
        List<String> result = new ArrayList<>();
        int count = chooseWrap.getChildCount();
        switch (sub.type) {
            case SINGLE:
                for (int i = 0; i < count; i++)
                    if (((RadioButton) chooseWrap.getChildAt(i)).isChecked())
                        result.add(String.valueOf((char) (65 + i)));
                break;
            case MULTI:
                for (int i = 0; i < count; i++)
                    if (((CheckBox) chooseWrap.getChildAt(i)).isChecked())
                        result.add(String.valueOf((char) (65 + i)));
                break;
        }
        return result;
    }

    /**
     * Counts submissions for this question whose joined answer equals the joined key; with key [A,
     * C] ("AC") a submission [A, C] counts but [C, A] does not.
     */
    private int getCorrectMember() {
        int result = 0;
        // This local shadows the field, which is why the question is reached as this.sub.
        Ans sub;
        for (Map.Entry<String, Ans> o : ansMap.entrySet()) {
            sub = o.getValue();
            if (sub.id.equals(this.sub.id) && sub.getAnswer().equals(this.sub.getAnswer()))
                result++;
        }
        return result;
    }

    /**
     * Counts submissions that picked the option at least once; the break stops a list like [A, A]
     * from counting twice for A.
     */
    private int getMember(String flag) {
        int result = 0;
        for (Ans sub : ansMap.values())
            for (String o : sub.answer)
                if (flag.equals(o)) {
                    result++;
                    break;
                }
        return result;
    }

    /**
     * Must run before sub is used again, since it swaps ansMap and replaces the timer and handler.
     */
    private void init() {
        answering = false;
        ansMap = new HashMap<>();

        List<String> items = new ArrayList<>();
        items.add("2");
        items.add("3");
        items.add("4");
        items.add("5");
        // The selector offers counts 2 to 5; its listener rebuilds the options for the picked
        // count, so sub must already exist by the time the user changes it.
        chooseCount.init(items, 2);
        chooseCount.setOnNumberChangeListener(new NumberSelector.OnNumberChangeListener() {
            @Override
            public void onChange(String str, boolean isAdd) {
                int selected = Integer.parseInt(str);
                sub.count = selected;
                addChooseItem(sub.count);
            }
        });

        notice1.setText(BaseApplication.context().getString(R.string.nobody_answer));
        notice.setVisibility(GONE);

        single.setSelected(true);
        single.setButtonDrawable(R.drawable.bg_radio);
        multi.setSelected(false);
        multi.setButtonDrawable(R.drawable.bg_radio);

        // The old timer is cancelled before it is replaced so it cannot keep running unreferenced.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        // Whatever message arrives, the callback shows the elapsed time and returns false, so the
        // Handler's own handleMessage still runs.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Nanoseconds to milliseconds: a gap of 1,500,000,000 ns shows as 1500 ms.
                long usedTime = (System.nanoTime() - startTime) / 1000000;
                notice2.setText(StringUtils.formatDuration(usedTime));
                return false;
            }
        });
    }

    /**
     * Needs sub.answer to be set, since show() leaves it null.
     */
    private boolean isRight(String flag) {
        for (String o : sub.answer)
            if (flag.equals(o))
                return true;
        return false;
    }

    /**
     * answerView.getAnswer() supplies one object for the summary and a new one for each option,
     * and each option's object is added to the summary list in option order.
     */
    private void showResult() {
        AnswerView.Answer result = answerView.getAnswer();
        result.correct = sub.getAnswer();
        result.correctMember = getCorrectMember();
        // The float cast avoids integer division: 3 correct out of 4 gives 0.75 rather than 0, and
        // an empty map gives 0.
        result.correctRate = ansMap.size() == 0 ? 0 : result.correctMember / (float) ansMap.size();

        AnswerView.Answer o;
        for (String flag : sub.options) {
            o = answerView.getAnswer();
            o.itemContent = flag;
            o.itemCorrect = isRight(flag);
            o.itemMember = getMember(flag);
            result.list.add(o);
        }

        answerView.show(result);
    }

    private void updateNotice() {
        notice1.setText(String.format(getContext().getString(R.string.submit_num), ansMap.size()));
    }

    public void setAnswerView(AnswerView avTest) {
        answerView = avTest;
    }

    /**
     * init() runs before the new Sub exists, then the question gets a random UUID, the
     * single-choice type and four options A to D, with no key until one is set.
     */
    public void show() {
        init();
        startTest.setVisibility(VISIBLE);
        stopTest.setVisibility(GONE);

        sub = new Sub();
        sub.id = UUID.randomUUID().toString();
        sub.type = SINGLE;
        sub.count = 4;
        sub.options = new ArrayList<>();
        sub.answer = null;
        addChooseItem(sub.count);

        setVisibility(VISIBLE);
    }

    /**
     * One submission parsed from JSON with id, userid, username and an answers array. On a
     * JSONException the trace is printed and the fields read so far are kept, so answer stays null
     * if parsing fails before the array.
     */
    class Ans {
        String id, uid, uname;
        List<String> answer;

        public Ans(String answerJson) {
            try {
                JSONObject json = new JSONObject(answerJson);
                id = json.getString("id");
                uid = json.getString("userid");
                uname = json.getString("username");
                JSONArray as = json.getJSONArray("answers");
                answer = new ArrayList<>();
                for (int i = 0; i < as.length(); i++)
                    answer.add(as.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Joins the letters with no separator, so [A, C] gives "AC"; it returns null while answer
         * is null.
         */
        public String getAnswer() {
            if (answer != null) {
                StringBuffer result = new StringBuffer();
                for (int i = 0; i < answer.size(); i++)
                    result.append(answer.get(i));
                return result.toString();
            }
            return null;
        }
    }

    /**
     * The question being set up; options holds the letters shown, and answer holds the key once it
     * is set.
     */
    class Sub {
        String id, type;
        int count = 4;
        List<String> options;
        List<String> answer;

        String getAnswer() {
            if (answer != null) {
                StringBuffer result = new StringBuffer();
                for (int i = 0; i < answer.size(); i++)
                    result.append(answer.get(i));
                return result.toString();
            }
            return null;
        }

        /**
         * Builds the JSON by hand and leaves out options or answers when they are null; id "x",
         * type "01", options [A, B] and no key give {"id":"x","type":"01","options":["A","B"]}.
         */
        String toJson() {
            StringBuffer result = new StringBuffer();
            result.append("{");
            result.append("\"id\":\"").append(id).append("\",");
            result.append("\"type\":\"").append(type).append("\"");
            if (options != null) {
                result.append(",");
                result.append("\"options\":[");
                for (int i = 0; i < options.size(); i++) {
                    result.append("\"").append(options.get(i)).append("\"");
                    // Puts a comma between items and none after the last, so the array stays valid
                    // JSON.
                    if (i != options.size() - 1)
                        result.append(",");
                }
                result.append("]");
            }
            if (answer != null) {
                result.append(",");
                result.append("\"answers\":[");
                for (int i = 0; i < answer.size(); i++) {
                    result.append("\"").append(answer.get(i)).append("\"");
                    if (i != answer.size() - 1)
                        result.append(",");
                }
                result.append("]");
            }
            result.append("}");
            return result.toString();
        }
    }
}
