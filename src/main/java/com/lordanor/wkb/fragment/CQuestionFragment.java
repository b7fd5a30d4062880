/*
 * Runs one in-class question on the teacher side: it shows the question, broadcasts its type to
 * students, collects their answers and tallies them per option letter. setData parses the question
 * JSON, and refresh must follow to fill the views, create a fresh answer map seeded with the
 * reference answer, and publish the question message. Calls to answer before any refresh are
 * ignored because the map is still null. Each answer call stores one student's answer, recounts
 * every letter and sends that student a receipt. finish or the title bar's back icon publish an
 * end message and hand control back to the activity.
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

import com.bumptech.glide.Glide;
import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.Answer;
import com.lordanor.wkb.entity.Msg;
import com.lordanor.wkb.entity.Qstn;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.entity.QuestionImage;
import com.lordanor.wkb.interf.BaseFragment;
import com.lordanor.wkb.server.ChatManager;
import com.lordanor.wkb.ui.ClassroomTeaching;
import com.lordanor.wkb.utils.JsonUtils;
import com.lordanor.wkb.view.CountView;
import com.lordanor.wkb.view.TitleBar;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.math.StringUtils;

/**
 * KeyPoint：统计
 */
public class CQuestionFragment extends BaseFragment {

    /**
     * KeyPoint：题目信息
     */
    private Question question;

    /**
     * KeyPoint：答题人数
     */
    @Bind(R.id.tcount)
    TextView mTCount;

    /**
     * KeyPoint：显示答案
     */
    @Bind(R.id.showanswer)
    TextView mShowAnswer;

    /**
     * KeyPoint：题目类型
     */
    @Bind(R.id.qtype)
    TextView mType;

    /**
     * KeyPoint：题目描述
     */
    @Bind(R.id.qdesc)
    TextView mDesc;

    /**
     * KeyPoint：题目图片
     */
    @Bind(R.id.qimages)
    LinearLayout mImages;

    /**
     * KeyPoint：统计.
     */
    @Bind(R.id.qcount)
    CountView mCountView;

    /**
     * KeyPoint：统计2
     */
    @Bind(R.id.qcount2)
    TextView mCount2;

    /**
     * KeyPoint：提交
     */
    @Bind(R.id.qfinish)
    Button mFininsh;

    /**
     * Root view inflated in onCreateView; initTbar looks the title bar up inside it, so this must
     * be set before initTbar runs.
     */
    private View mBaseView;

    /**
     * Keyed by student uid, plus one entry under the key "answer" that holds the reference answer
     * with user id "0". That entry is why the counts subtract one and why the tallies skip user id
     * "0".
     */
    private ConcurrentHashMap<String, Answer> answerMap;

    public CQuestionFragment(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_c_question, container, false);
        // Binding must happen before anything touches the annotated fields, because they stay null
        // until then.
        ButterKnife.bind(this, mBaseView);
        initTbar();
        return mBaseView;
    }

    @Override
    public void setData(String json) {
        // Only stores the parsed question; nothing appears on screen until refresh is called.
        question = JsonUtils.fromJson(json, Question.class);
    }

    @Override
    public void refresh() {
        if(question != null) {
            mTCount.setText("0 人已答题");
            // The cast assumes the host activity is ClassroomTeaching and throws otherwise; the
            // member count becomes the total in the "answered / total" label.
            int total = ((ClassroomTeaching) getActivity()).getMemberCount();
            mCount2.setText("0 / " + total);

            // A new map on each refresh discards answers to the previous question, so the counts
            // start from zero again.
            answerMap = new ConcurrentHashMap<>();
            Answer answer = getRightAnswer();
            answerMap.put("answer", answer);

            mType.setText(getType(question.getType()));
            if(!StringUtils.isEmpty(question.getQuestdesc())) {
                mDesc.setText(question.getQuestdesc());
                mDesc.setVisibility(View.VISIBLE);
            } else {
                mDesc.setText("");
                mDesc.setVisibility(View.GONE);
            }

            List<QuestionImage> images = question.getImages();
            // Old images are removed first so that a second refresh does not append the previous
            // question's pictures.
            mImages.removeAllViews();
            if(images != null && images.size() > 0) {
                for(QuestionImage image : images) {
                    ImageView imageView = new ImageView(mImages.getContext());
                    mImages.addView(imageView);
                    // Glide is tied to this fragment, so each image load follows the fragment's
                    // lifecycle.
                    Glide.with(this).load(image.getUri()).into(imageView);
                }
                mImages.setVisibility(View.VISIBLE);
            } else {
                mImages.setVisibility(View.GONE);
            }

            // 初始化统计
            mCountView.removeAll();
            int optionnum = question.getOptionnum();
            int memberCount = ((ClassroomTeaching) getActivity()).getMemberCount();
            for(int i=0; i<optionnum; i++) {
                // Labels come from the option index as letters: 65 is 'A', so i = 0 gives "A" and
                // i = 3 gives "D", and a question with optionnum 4 gets items A to D.
                mCountView.addItem(String.valueOf((char)(i+65)), memberCount, "人");
            }

            // 通知学生题目类型
            Qstn qstn = new Qstn();
            qstn.setType(question.getType());
            qstn.setOptionnum(question.getOptionnum());
            // Only type and option count are set on the Qstn payload, so the broadcast tells
            // students how many options to offer.
            Msg msg = new Msg("0", "MSG_TYPE_QSTN", JsonUtils.toJson(qstn));
            ChatManager.getChatManager().publish(JsonUtils.toJson(msg));
        }
    }

    public Question getQuestion() {
        return question;
    }

    private Answer getRightAnswer() {
        Answer answer = new Answer();

        String as = "";
        // Builds a comma-joined list: correct values ["A", "C"] become "A,C," in the loop and
        // "A,C" once the trailing comma is cut. An empty list leaves "" as it is, so substring is
        // never called with -1.
        for(String correct : question.getCorrect()) {
            as += correct;
            as += ",";
        }
        answer.setAnswer(as.isEmpty() ? as : as.substring(0, as.length() - 1));
        answer.setUserId("0");
        return answer;
    }

    public void answer(String uid, Answer answer) {
        if(answerMap != null) {
            // Putting by uid means a student who submits again replaces the earlier answer, so the
            // map size and the answered count do not grow.
            answerMap.put(uid, answer);
            // Subtracting one leaves out the reference entry: after two students answer, the map
            // holds three entries and the label shows 2.
            mTCount.setText(answerMap.size() - 1  + " 人已答题");
            int total = ((ClassroomTeaching) getActivity()).getMemberCount();
            mCount2.setText(answerMap.size() - 1  + " / " + total);

            // 统计答案
            int a = 0, b = 0, c = 0, d = 0, e = 0;
            // Tallies are rebuilt from scratch over every stored answer on each call, so a
            // replaced answer drops out of the counts. For example, answers "A,C" and "C" give a =
            // 1 and c = 2. Pieces other than A to E are ignored.
            for(Answer storedAnswer : answerMap.values()) {
                if(!storedAnswer.getUserId().equals("0")) {
                    String[] ss = storedAnswer.getAnswer().split(",");
                    for(String s: ss) {
                        switch (s) {
                            case "A":
                                a++;
                                break;
                            case "B":
                                b++;
                                break;
                            case "C":
                                c++;
                                break;
                            case "D":
                                d++;
                                break;
                            case "E":
                                e++;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            mCountView.setValue("A", a);
            mCountView.setValue("B", b);
            mCountView.setValue("C", c);
            mCountView.setValue("D", d);
            mCountView.setValue("E", e);

            // 反馈提交成功
            Msg receipt = new Msg("0", "MSG_TYPE_SUBMIT", null);
            // The receipt goes only to the answering uid, once per submission, resubmissions
            // included.
            ChatManager.getChatManager().publish2User(uid, JsonUtils.toJson(receipt));
        }
    }

    @OnClick(R.id.qfinish)
    public void finish() {
        // 通知正常结束
        Answer answer =  getRightAnswer();
        // The end message carries the reference answer as JSON. The activity is then switched with
        // the full answer map, reference entry included, serialized as JSON.
        Msg msg = new Msg("0", "MSG_TYPE_END", JsonUtils.toJson(answer));
        ChatManager.getChatManager().publish(JsonUtils.toJson(msg));

        ((ClassroomTeaching)getActivity()).change(5, JsonUtils.toJson(answerMap));
    }

    @OnClick(R.id.showanswer)
    public void showAnswer() {
        // Flips between the per-letter bars and the plain "answered / total" text; exactly one of
        // the two is visible, and the button text changes with each state.
        if(mCountView.getVisibility() == View.VISIBLE) {
            mCountView.setVisibility(View.GONE);
            mCount2.setVisibility(View.VISIBLE);
            mShowAnswer.setText("详情");
        } else {
            mCountView.setVisibility(View.VISIBLE);
            mCount2.setVisibility(View.GONE);
            mShowAnswer.setText("统计");
        }
    }

    /**
     * Maps the question type code to its display label. Any code other than "01", "02" or "03"
     * yields null, which refresh passes straight to setText.
     */
    private String getType(String type) {
        String name = null;
        switch (type) {
            case "01":
                name = "单选题";
                break;
            case "02":
                name = "多选题";
                break;
            case "03":
                name = "解答题";
                break;
            default:
                break;
        }
        return name;
    }

    private void initTbar() {
        TitleBar mTbar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        mTbar.setTitle("随堂检测");

        mTbar.showLeftIcon();
        mTbar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知结束
                Msg msg = new Msg("0", "MSG_TYPE_END", null);
                // Unlike finish, this end message has no payload, and the activity switches with
                // change(1) without receiving the answer map.
                ChatManager.getChatManager().publish(JsonUtils.toJson(msg));

                ((ClassroomTeaching)getActivity()).change(1);
            }
        });
    }
}
