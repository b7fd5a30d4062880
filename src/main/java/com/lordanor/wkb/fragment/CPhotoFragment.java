/*
 * Lets the teacher compose a choice question: a radio group picks single or multiple choice, a
 * number selector sets how many options there are, and a row of lettered buttons starting at A
 * marks the correct ones. refresh fills the selector and builds the buttons, and changing the type
 * or the count rebuilds them, which clears any marks. The title bar's right text turns the form
 * into a Question and hands its JSON to the hosting ClassroomTeaching. The back icon returns the
 * host to index 1.
 */
package com.lordanor.wkb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.ImagePickerAdapter;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.interf.BaseFragment;
import com.lordanor.wkb.ui.ClassroomTeaching;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.JsonUtils;
import com.lordanor.wkb.utils.SelectDialog;
import com.lordanor.wkb.view.NumberSelector;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照出题
 */

public class CPhotoFragment extends BaseFragment implements ImagePickerAdapter.OnRecyclerViewItemClickListener {
    private View mBaseView;
    @Bind(R.id.options_num)
    NumberSelector mOptionsNum;
    @Bind(R.id.qstn_type)
    RadioGroup qType;
    @Bind(R.id.tv_answer_btns)
    RadioGroup mAnswer;


    private ImagePickerAdapter adapter;
    /**
     * These type codes are stored in the Question. qsnType decides whether the answers are
     * RadioButtons or CheckBoxes, and it must match the buttons currently in mAnswer.
     */
    private static final String QTYPE_SINGLE_CHOICE = "01";
    private static final String QTYPE_MULTIPLE_CHOICE = "02";
    String qsnType = QTYPE_SINGLE_CHOICE;

    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    private int maxImgCount = 3;               //允许选择图片总数量


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_c_photo, container, false);
        ButterKnife.bind(this, mBaseView);
        initTbar(mBaseView);

        qType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Ids other than the two type buttons leave qsnType unchanged, but the buttons are
                // still rebuilt.
                switch (checkedId) {
                    case R.id.qstn_type_01:
                        qsnType = QTYPE_SINGLE_CHOICE;
                        break;
                    case R.id.qstn_type_02:
                        qsnType = QTYPE_MULTIPLE_CHOICE;
                        break;
                    default:
                        break;
                }
                // Rebuilding right after the type changes keeps the button kind in step with
                // qsnType, which the casts in getAnswers rely on.
                initAnswer(Integer.parseInt(mOptionsNum.getValue()));
            }
        });
        mOptionsNum.setOnNumberChangeListener(new NumberSelector.OnNumberChangeListener() {
            @Override
            public void onChange(String value, boolean isInRange) {
                // The listener reads the selector's current value rather than the string it is
                // passed, and that value must parse as an integer.
                initAnswer(Integer.parseInt(mOptionsNum.getValue()));
            }
        });
        return mBaseView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Creates one button per option, labelled by adding the index to 65, so max 4 gives A, B, C,
     * D. Single choice uses RadioButtons, which the RadioGroup keeps to one checked. Multiple
     * choice uses CheckBoxes, which the group doesn't link, so any number may be checked. An
     * unknown type leaves the group empty.
     */
    private void initAnswer(int max) {
        mAnswer.removeAllViews();
        switch (qsnType) {
            case QTYPE_SINGLE_CHOICE:
                for (int i = 0; i < max; i++) {
                    mAnswer.addView(createRadioButton(String.valueOf((char) ((i + 65))), i));
                }
                break;
            case QTYPE_MULTIPLE_CHOICE:
                for (int i = 0; i < max; i++) {
                    mAnswer.addView(createCheckBox(String.valueOf((char) ((i + 65))), i));
                }
                break;
            default:
        }
    }

    /**
     * Walks the buttons in order, so child index i maps back to the letter 65 + i. For example,
     * with B and D checked among four options it returns ["B", "D"]. It returns an empty list when
     * nothing is checked.
     */
    private List<String> getAnswers() {
        List<String> list = new ArrayList<>();
        int count = mAnswer.getChildCount();
        switch (qsnType) {
            case QTYPE_SINGLE_CHOICE:
                for (int i = 0; i < count; i++) {
                    if (((RadioButton) mAnswer.getChildAt(i)).isChecked()) {
                        list.add(String.valueOf(((char) (i + 65))));
                    }
                }
                break;
            case QTYPE_MULTIPLE_CHOICE:
                for (int i = 0; i < count; i++) {
                    if (((CheckBox) mAnswer.getChildAt(i)).isChecked()) {
                        list.add(String.valueOf(((char) (i + 65))));
                    }
                }
                break;
            default:
        }
        return list;
    }

    private RadioButton createRadioButton(String s, int idx) {
        // The button is inflated without a parent, so its layout parameters are set below rather
        // than taken from the XML.
        RadioButton radio = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.view_radiobutton, null);
        radio.setText(s);
        int w = ScreenUtils2.dpToPx(30);
        int h = ScreenUtils2.dpToPx(30);
        int border = ScreenUtils2.dpToPx(20);
        RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(w, h);
        // Every button except the first gets a 20dp top margin, which spaces them along the group.
        if (idx > 0) {
            p.topMargin = border;
        }
        radio.setLayoutParams(p);
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked buttons show white text, and unchecked ones the login_submit color.
                buttonView.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.login_submit));
            }
        });
        return radio;
    }

    /**
     * Uses the same sizing, spacing and colors as createRadioButton, but the group does not make
     * these boxes exclusive.
     */
    private CheckBox createCheckBox(String s, int idx) {
        CheckBox mRadio = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.view_checkbox, null);
        mRadio.setText(s);
        int w = ScreenUtils2.dpToPx(30);
        int h = ScreenUtils2.dpToPx(30);
        int border = ScreenUtils2.dpToPx(20);
        RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(w, h);
        if (idx > 0) {
            p.topMargin = border;
        }
        mRadio.setLayoutParams(p);
        mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.login_submit));
            }
        });
        return mRadio;
    }

    /**
     * Returns null when no correct answer is marked, which makes the title bar's submit do
     * nothing. Otherwise the option count comes from the selector and the source code is fixed at
     * "02".
     */
    private Question getQuestion() {
        Question question = new Question();
        question.setType(qsnType);
        question.setOptionnum(Integer.parseInt(mOptionsNum.getValue()));
        List<String> ans = getAnswers();
        if (ans != null && ans.size() != 0) {
            question.setCorrect(ans.toArray(new String[ans.size()]));
            question.setFrom("02");
        } else {
            return null;
        }
        return question;
    }

    private void initTbar(View view) {
        TitleBar mTbar = (TitleBar) view.findViewById(R.id.tbar);
        mTbar.setTitle("随堂检测");
        mTbar.showLeftIcon();
        mTbar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClassroomTeaching) getActivity()).change(1);
            }
        });
        mTbar.showRightText();
        mTbar.setRightText("出题");
        mTbar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question question = getQuestion();
                // Only a question with at least one marked answer goes to the host, serialized as
                // JSON along with index 4.
                if (question != null) {
                    ((ClassroomTeaching) getActivity()).change(4, JsonUtils.toJson(question));
                }
            }
        });
    }

    @Override
    public void setData(String json) {

    }

    @Override
    public void refresh() {
        // The selector offers counts 2 to 5. The answers are rebuilt from its resulting value,
        // which discards any earlier marks each time refresh runs.
        List<String> data = new ArrayList<>();
        data.add("2");
        data.add("3");
        data.add("4");
        data.add("5");
        mOptionsNum.init(data, 2);
        initAnswer(Integer.parseInt(mOptionsNum.getValue()));
        initImagePicker();
        initWidget();
    }

    private void initImagePicker() {
    }

    private void initWidget() {

    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle,
                listener, names);
        // The dialog is not shown while the activity is closing, but it is returned either way.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            // The add-image tile (position −1) opens a chooser with the "拍照" and "相册" entries;
            // other positions do nothing.
            case IMAGE_ITEM_ADD:
                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            default:
                                break;
                        }
                    }
                }, names);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
