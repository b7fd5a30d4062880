/*
 * Shows a dismissible panel with the correct answer, how many people chose it, the correct rate,
 * and one row per option with its count. Callers fill an Answer object and pass it to show, which
 * fills the header, rebuilds the option rows and makes the panel visible. Answer is a non-static
 * inner class, so getAnswer is the way to create one from outside. The close icon hides the panel,
 * and test fills it with sample data.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class AnswerView extends LinearLayout {
    private Context context;
    private TextView correct;
    private TextView correctMember;
    private TextView correctRate;
    private LinearLayout detail;
    private ImageView close;

    public AnswerView(Context context) {
        super(context);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this two-argument constructor inflates the layout and binds the child views; show,
        // getItem and the close button all use the fields set here.
        LayoutInflater.from(context).inflate(R.layout.view_answer_, this, true);
        this.context = context;
        correct = (TextView) findViewById(R.id.correct);
        correctMember = (TextView) findViewById(R.id.correct_member);
        correctRate = (TextView) findViewById(R.id.correct_rate);
        detail = (LinearLayout) findViewById(R.id.answer_detail);
        close = (ImageView) findViewById(R.id.answer_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE takes the panel out of layout, and the next show call makes it visible
                // again.
                setVisibility(GONE);
            }
        });
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the panel, so touches never reach the
                // views behind it.
                return true;
            }
        });
    }

    /**
     * Builds one option row: an icon, the option text, and the count followed by the person unit
     * string; a correct row gets the right icon and a wrong row gets the wrong icon.
     */
    private View getItem(boolean correct, String content, int member) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_tag_, null);
        ImageView icon = (ImageView) view.findViewById(R.id.model_icon);
        TextView tag = (TextView) view.findViewById(R.id.model_content);
        tag.setText(content);
        TextView member_text = (TextView) view.findViewById(R.id.model_member);
        member_text.setText(member + BaseApplication.context().getString(R.string.unit_peron));
        // Start with the colour for a correct row; a wrong row replaces it below, and both texts
        // then take the chosen colour.
        int color = -12468650;
        if (correct) {
            icon.setImageResource(R.drawable.right);
        } else {
            icon.setImageResource(R.drawable.wrong);
            color = -50385;
        }
        tag.setTextColor(color);
        member_text.setTextColor(color);
        return view;
    }

    /**
     * One type serves two roles: the summary uses correct, correctMember, correctRate and list,
     * and each entry in list uses only itemContent, itemCorrect and itemMember.
     */
    public class Answer {

        public String itemContent;
        public boolean itemCorrect;
        public int itemMember;
        public String correct;
        public int correctMember;
        public float correctRate;
        public List<Answer> list = new ArrayList<>();
    }

    public Answer getAnswer() {
        return new Answer();
    }

    public void show(Answer answer) {
        correct.setText(answer.correct);
        correctMember.setText(answer.correctMember + getContext().getString(R.string.unit_peron));
        // The rate is a fraction, so 0.5f becomes "50.0"; a longer string such as "33.333336" is
        // cut to five characters, "33.33", before "%" is added.
        String rate = String.valueOf(answer.correctRate * 100);
        if (rate.length() > 5) rate = rate.substring(0, 5);
        correctRate.setText(rate + "%");
        List<Answer> list = answer.list;
        // Old rows are removed first, so calling show again replaces the options instead of adding
        // to them.
        detail.removeAllViews();
        for (Answer item : list) {
            detail.addView(getItem(item.itemCorrect, item.itemContent, item.itemMember));
        }
        setVisibility(VISIBLE);
    }

    /**
     * Fills the panel with fixed sample data: the correct answer is B with 11 people and rate
     * 0.26, plus rows for A to D, of which only B is marked correct.
     */
    public void test() {
        Answer answer = new Answer();
        answer.correct = "B";
        answer.correctMember = 11;
        answer.correctRate = 0.26f;
        Answer item1 = new Answer();
        item1.itemContent = "A";
        item1.itemCorrect = false;
        item1.itemMember = 10;
        answer.list.add(item1);
        Answer item2 = new Answer();
        item2.itemContent = "B";
        item2.itemCorrect = true;
        item2.itemMember = 11;
        answer.list.add(item2);
        Answer item3 = new Answer();
        item3.itemContent = "C";
        item3.itemCorrect = false;
        item3.itemMember = 12;
        answer.list.add(item3);
        Answer item4 = new Answer();
        item4.itemContent = "D";
        item4.itemCorrect = false;
        item4.itemMember = 13;
        answer.list.add(item4);
        show(answer);
    }
}
