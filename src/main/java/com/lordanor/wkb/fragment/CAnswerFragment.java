/*
 * Shows the results of one classroom question: the correct answer with who got it and the rate,
 * each choice letter with its count and share of the class, and the members who gave no answer.
 * setData parses the answer map and reads the member list from the hosting ClassroomTeaching
 * activity, and refresh rebuilds every panel from those two sets. refresh needs onCreateView to
 * have bound the views and setData to have supplied both sets. The answerCount map, which groups
 * members by the letters they chose, is rebuilt on each refresh.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.Answer;
import com.lordanor.wkb.entity.Member;
import com.lordanor.wkb.interf.BaseFragment;
import com.lordanor.wkb.ui.ClassroomTeaching;
import com.lordanor.wkb.utils.JsonUtils;
import com.lordanor.wkb.view.CountItemView;
import com.lordanor.wkb.view.MemberView;
import com.lordanor.wkb.view.TitleBar;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 显示提问结果
 */
public class CAnswerFragment extends BaseFragment {
    @Bind(R.id.answer_rightanswer)
    TextView mRightAnswer;
    @Bind(R.id.answer_rightmembercount)
    TextView mRightMemberCount;
    /**
     * Despite the name, this shows the correct-answer rate as a percentage string, not a count.
     */
    @Bind(R.id.answer_rightanswercount)
    TextView getmRightAnswerCount;
    @Bind(R.id.answer_rightmembers)
    FlowLayout mRightMembers;
    @Bind(R.id.answer_a)
    LinearLayout mAnswerA;
    @Bind(R.id.answer_acount)
    CountItemView mCountA;
    @Bind(R.id.answer_amembers)
    FlowLayout mMembersA;
    @Bind(R.id.answer_b)
    LinearLayout mAnswerB;
    @Bind(R.id.answer_bcount)
    CountItemView mCountB;
    @Bind(R.id.answer_bmembers)
    FlowLayout mMembersB;
    @Bind(R.id.answer_c)
    LinearLayout mAnswerC;
    @Bind(R.id.answer_ccount)
    CountItemView mCountC;
    @Bind(R.id.answer_cmembers)
    FlowLayout mMembersC;
    @Bind(R.id.answer_d)
    LinearLayout mAnswerD;
    @Bind(R.id.answer_dcount)
    CountItemView mCountD;
    @Bind(R.id.answer_dmembers)
    FlowLayout mMembersD;
    @Bind(R.id.answer_e)
    LinearLayout mAnswerE;
    @Bind(R.id.answer_ecount)
    CountItemView mCountE;
    @Bind(R.id.answer_emembers)
    FlowLayout mMembersE;
    @Bind(R.id.answer_none)
    LinearLayout mAnswerNone;
    @Bind(R.id.answer_nonecount)
    TextView mCountNone;
    @Bind(R.id.answer_nonemembers)
    FlowLayout mMembersNone;

    private View mBaseView;
    /**
     * Keyed by user id, plus one entry under "answer" whose value holds the correct answer;
     * setData fills it.
     */
    private ConcurrentHashMap<String, Answer> answerMap;
    /**
     * Maps each choice letter to the members who picked it. refresh replaces it with a fresh map
     * before counting, so repeated refreshes never add up.
     */
    private HashMap<String, Vector<Member>> answerCount = new HashMap<>();

    /**
     * Class members read from the host activity. They are the base for each letter's share and for
     * finding members who did not answer.
     */
    private Vector<Member> members;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container adds the returned view itself. bind must come
        // after inflation because it looks the views up inside mBaseView.
        mBaseView = inflater.inflate(R.layout.fragment_c_answer, container, false);
        ButterKnife.bind(this, mBaseView);
        initTbar();
        return mBaseView;
    }

    @Override
    public void setData(String json) {
        // Parsing only stores the data; nothing is redrawn until refresh runs.
        answerMap = (ConcurrentHashMap<String, Answer>) JsonUtils.fromJson(json, new TypeToken<ConcurrentHashMap<String, Answer>>() {
        }.getType());
        // The host must be a ClassroomTeaching activity, or this cast throws ClassCastException.
        String membersJson = ((ClassroomTeaching) getActivity()).getMembers();
        members = (Vector<Member>) JsonUtils.fromJson(membersJson, new TypeToken<Vector<Member>>() {
        }.getType());
    }

    @Override
    public void refresh() {
        // If either set is missing, setData has not run or parsing gave null, and the panels keep
        // whatever they showed before.
        if (answerMap == null || members == null) {
            return;
        }
        answerCount = new HashMap<>();
        // Each count item is reset to zero first. Letters nobody chose are skipped by the switch
        // below and would otherwise keep the previous refresh's numbers.
        mCountA.setTitle("A");
        mCountA.setUnit("人");
        mCountA.setValue(0, 0);
        mCountB.setTitle("B");
        mCountB.setUnit("人");
        mCountB.setValue(0, 0);
        mCountC.setTitle("C");
        mCountC.setUnit("人");
        mCountC.setValue(0, 0);
        mCountD.setTitle("D");
        mCountD.setUnit("人");
        mCountD.setValue(0, 0);
        mCountE.setTitle("E");
        mCountE.setUnit("人");
        mCountE.setValue(0, 0);

        // The "answer" entry must exist, or getAnswer throws NullPointerException. Matching is
        // whole-string equality, so with a correct answer of "A,C" only an exact "A,C" counts, not
        // "C,A" or "A".
        String answer = answerMap.get("answer").getAnswer();
        mRightAnswer.setText(answer);
        int rightCount = 0;
        // Cleared before the loop so that a second refresh does not add another copy of each name.
        mRightMembers.removeAllViews();
        for (Answer userAnswer : answerMap.values()) {
            // Entries with user id "0" are excluded here and also from the letter counts below.
            if (userAnswer.getAnswer().equals(answer) && !userAnswer.getUserId().equals("0")) {
                MemberView memberView = new MemberView(mRightMembers.getContext());
                Member member = getMember(userAnswer.getUserId());
                // The view already created is simply dropped. Only answers from listed members
                // raise rightCount, so the count matches the names shown.
                if (member == null) {
                    continue;
                } else {
                    rightCount++;
                }
                String name = member.getUserName();
                // Names longer than three characters are cut to their first three, so "Student"
                // shows as "Stu".
                if (name.length() > 3) {
                    name = name.substring(0, 3);
                }
                memberView.setName(name);
                memberView.setTag(member.getUserId());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, 10 on each side.
                layoutParams.setMargins(10, 10, 10, 10);
                memberView.setLayoutParams(layoutParams);
                memberView.setConnectionStatus(false);
                mRightMembers.addView(memberView);
            }
            // This runs for every non-"0" entry, right or wrong, so the letter groups include the
            // correct answerers too.
            if (!userAnswer.getUserId().equals("0")) {
                answerCount(userAnswer);
            }
        }
        mRightMemberCount.setText("正确人数 " + String.valueOf(rightCount));
        // Zero is written directly as "0 %" rather than going through the division.
        if (rightCount == 0) {
            getmRightAnswerCount.setText("0 %");
        } else {
            // The denominator is the map size minus one, leaving out the "answer" entry, and the
            // division is done in float. For example, 2 right in a map of 4 entries gives 2 / 3 *
            // 100 = 66.66667, which is cut to five characters as "66.66". 3 right in 5 entries
            // gives "75.0".
            String rate = String.valueOf(((float) rightCount / (answerMap.size() - 1)) * 100);
            if (rate.length() > 5) {
                rate = rate.substring(0, 5);
            }
            getmRightAnswerCount.setText(rate + " %");
        }


        // All letter sections start hidden and emptied; the loop below shows only the letters
        // someone chose.
        mAnswerA.setVisibility(View.GONE);
        mMembersA.removeAllViews();
        mAnswerB.setVisibility(View.GONE);
        mMembersB.removeAllViews();
        mAnswerC.setVisibility(View.GONE);
        mMembersC.removeAllViews();
        mAnswerD.setVisibility(View.GONE);
        mMembersD.removeAllViews();
        mAnswerE.setVisibility(View.GONE);
        mMembersE.removeAllViews();
        mAnswerNone.setVisibility(View.GONE);
        mMembersNone.removeAllViews();
        // Keys come from splitting answers on commas, so any key other than A to E matches no case
        // and is ignored.
        for (String k : answerCount.keySet()) {
            Vector<Member> mlist = answerCount.get(k);
            int size = mlist.size();
            switch (k) {
                case "A":
                    mAnswerA.setVisibility(View.VISIBLE);
                    // The share is a fraction of the whole member list, not of those who answered.
                    // For example, 3 of 12 members choosing A passes setValue(3, 0.25).
                    mCountA.setValue(size, (float) size / members.size());
                    for (Member m : mlist) {
                        MemberView memberView = new MemberView(mMembersA.getContext());
                        String name = m.getUserName();
                        if (name.length() > 3) {
                            name = name.substring(0, 3);
                        }
                        memberView.setName(name);
                        memberView.setTag(m.getUserId());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        memberView.setLayoutParams(layoutParams);
                        memberView.setConnectionStatus(false);
                        mMembersA.addView(memberView);
                    }
                    break;
                // Cases B to E repeat the A case against their own section, count item and member
                // container.
                case "B":
                    mAnswerB.setVisibility(View.VISIBLE);
                    mCountB.setValue(size, (float) size / members.size());
                    for (Member m : mlist) {
                        MemberView memberView = new MemberView(mMembersB.getContext());
                        String name = m.getUserName();
                        if (name.length() > 3) {
                            name = name.substring(0, 3);
                        }
                        memberView.setName(name);
                        memberView.setTag(m.getUserId());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        memberView.setLayoutParams(layoutParams);
                        memberView.setConnectionStatus(false);
                        mMembersB.addView(memberView);
                    }
                    break;
                case "C":
                    mAnswerC.setVisibility(View.VISIBLE);
                    mCountC.setValue(size, (float) size / members.size());
                    for (Member m : mlist) {
                        MemberView memberView = new MemberView(mMembersC.getContext());
                        String name = m.getUserName();
                        if (name.length() > 3) {
                            name = name.substring(0, 3);
                        }
                        memberView.setName(name);
                        memberView.setTag(m.getUserId());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        memberView.setLayoutParams(layoutParams);
                        memberView.setConnectionStatus(false);
                        mMembersC.addView(memberView);
                    }
                    break;
                case "D":
                    mAnswerD.setVisibility(View.VISIBLE);
                    mCountD.setValue(size, (float) size / members.size());
                    for (Member m : mlist) {
                        MemberView memberView = new MemberView(mMembersD.getContext());
                        String name = m.getUserName();
                        if (name.length() > 3) {
                            name = name.substring(0, 3);
                        }
                        memberView.setName(name);
                        memberView.setTag(m.getUserId());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        memberView.setLayoutParams(layoutParams);
                        memberView.setConnectionStatus(false);
                        mMembersD.addView(memberView);
                    }
                    break;
                case "E":
                    mAnswerE.setVisibility(View.VISIBLE);
                    mCountE.setValue(size, (float) size / members.size());
                    for (Member m : mlist) {
                        MemberView memberView = new MemberView(mMembersE.getContext());
                        String name = m.getUserName();
                        if (name.length() > 3) {
                            name = name.substring(0, 3);
                        }
                        memberView.setName(name);
                        memberView.setTag(m.getUserId());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        memberView.setLayoutParams(layoutParams);
                        memberView.setConnectionStatus(false);
                        mMembersE.addView(memberView);
                    }
                    break;
            }
        }
        int none = 0;
        // A member counts as not answering when answerMap has no entry under their user id. The
        // section is shown on the first such member and stays hidden when everyone answered.
        for (Member m : members) {
            if (answerMap.get(m.getUserId()) == null) {
                mAnswerNone.setVisibility(View.VISIBLE);
                none++;
                MemberView memberView = new MemberView(mMembersE.getContext());
                String name = m.getUserName();
                if (name.length() > 3) {
                    name = name.substring(0, 3);
                }
                memberView.setName(name);
                memberView.setTag(m.getUserId());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                memberView.setLayoutParams(layoutParams);
                memberView.setConnectionStatus(false);
                mMembersNone.addView(memberView);
            }
        }
        // The label is written even when none is zero, though the section then stays hidden.
        mCountNone.setText("未答 " + none + " 人");
    }

    /**
     * Adds the answering member to the list of every letter in the comma-separated answer, so
     * "A,C" puts the member under both A and C.
     */
    private void answerCount(Answer answer) {
        String[] ans = answer.getAnswer().split(",");
        Member member = getMember(answer.getUserId());
        // answers of users no longer in the member list are not counted
        if (member == null) {
            return;
        }
        for (String an : ans) {
            // The letter's list is fetched, or created if it is new, and then put back. On an
            // existing key, put just stores the same list again.
            Vector<Member> chosenBy = answerCount.get(an);
            if (chosenBy == null) {
                chosenBy = new Vector<>();
            }
            chosenBy.add(member);
            answerCount.put(an, chosenBy);
        }
    }

    /**
     * Searches members linearly by user id and returns the first match, or null when the id is not
     * listed. refresh calls it per answer, so its cost grows with the number of answers times the
     * number of members.
     */
    private Member getMember(String userId) {
        for (Member member : members) {
            if (member.getUserId().equals(userId)) {
                return member;
            }
        }
        return null;
    }


    /**
     * The back icon asks the host activity to switch with change(1); the cast requires a
     * ClassroomTeaching host.
     */
    private void initTbar() {
        TitleBar mTbar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        mTbar.setTitle("随堂检测");
        mTbar.showLeftIcon();
        mTbar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClassroomTeaching) getActivity()).change(1);
            }
        });
    }
}
