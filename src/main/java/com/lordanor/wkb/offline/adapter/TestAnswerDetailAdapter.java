/*
 * Shows the per-option answer breakdown of one test question as a RecyclerView list: a header row,
 * then one group per answer key, each made of a summary row followed by the names of the students
 * who gave that answer. allMap holds every group's answers. showMap holds the same keys in the
 * same order, with a list that is either empty (folded) or filled with the group's answers
 * (expanded). expandMap records which of the two states each key is in. Adapter positions are
 * mapped to groups and children by walking showMap, so every position helper depends on its
 * current contents. Expand and fold rewrite showMap and then call notifyDataSetChanged. Clicks are
 * reported through OnExpandStateChangeListener.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.ImmTestQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 测试答案 adapter
 */

public class TestAnswerDetailAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates a different layout for
     * each.
     */
    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_NULL_PARENT = 3;

    /**
     * The header takes adapter position 0, so every group and child position is shifted by this
     * amount before showMap is walked.
     */
    private static final int HEADER_COUNT = 1;


    private static final String TAG = "TestAnswerDetail";

    /**
     * Holds the same key objects as allMap in the same iteration order; a folded group's list is
     * empty rather than missing, so size() can be called on every value.
     */
    private Map<String, List<TestAnswer>> showMap;//正在展示的集合
    /**
     * Keys look like "prefix.options". Key index 0 is read as the correct answer, and a key with
     * nothing after the dot is a no-answer group.
     */
    private Map<String, List<TestAnswer>> allMap;//总体的集合
    /**
     * Must contain every key of showMap, because the bind code unboxes the stored Boolean
     * directly.
     */
    private Map<String, Boolean> expandMap;//是否展开的集合
    private OnExpandStateChangeListener onExpandStateChangeListener;

    private TestRecord testRecord;
    private int index;
    private String questType;

    /**
     * Looks up the question type from the record's paper type before building showMap, since
     * binding needs questType.
     */
    public TestAnswerDetailAdapter(Map<String, List<TestAnswer>> allMap, TestRecord testRecord, int index) {
        this.allMap = allMap;
        this.testRecord = testRecord;
        this.index = index;
        initQuestType();//初始化试题类型
        initShowMap();//显示的map
    }

    /**
     * Takes the question type directly instead of querying it; index -1 suppresses the numeric
     * prefix in the header.
     */
    public TestAnswerDetailAdapter(Map<String, List<TestAnswer>> allMap, TestRecord testRecord, int index
            , String type) {
        this.allMap = allMap;
        this.testRecord = testRecord;
        this.index = index;
        this.questType = type;

        initShowMap();//显示的map
    }

    private void initQuestType() {
        String papertype = testRecord.getPapertype();
        // An empty paper type is treated like "02". Any other value leaves questType unset, but
        // isSinleOrMutilChoose needs it non-null.
        if ("02".equals(papertype) || TextUtils.isEmpty(papertype)) {
            //单元测试
            questType = TeachQuestionDaoHelper.getInstance().queryTypeByQuestId(testRecord.getQuestid());
        } else if ("01".equals(papertype)) {
            //即时测试
            questType = ImmTestQuestionDaoHelper.getInstance().queryTypeByQuestId(testRecord.getQuestid());
        }
    }

    /**
     * Builds a fresh showMap and expandMap from allMap, so it must run after allMap is assigned.
     */
    private void initShowMap() {
        showMap = new LinkedHashMap<>();
        expandMap = new HashMap<>();
        // 默认只展开第一个
        int i = 0;
        // Only the first key is considered for expansion. If that key's list is null or empty, it
        // is marked folded and every group starts folded.
        for (String key : allMap.keySet()) {
            List<TestAnswer> forshow = new ArrayList<>();
            if (i == 0) {
                List<TestAnswer> answers = allMap.get(key);
                if (answers != null && answers.size() > 0) {
                    forshow.addAll(answers);
                    expandMap.put(key, true);
                } else {
                    expandMap.put(key, false);
                }
            } else {
                expandMap.put(key, false);
            }
            // Each key gets its own new list, so a later expand or fold never touches the lists in
            // allMap.
            showMap.put(key, forshow);
            i++;
        }
    }

    /**
     * Counts one header, one summary row per key, and every shown child. For example, 3 keys with
     * only the first expanded to 2 answers gives 1 + 3 + 2 = 6.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        //父布局隐性布局个数（所有的集合）
        count += showMap.size();
        for (String key : showMap.keySet()) {
            List<TestAnswer> list = showMap.get(key);
            int listSize = list.size();
            count += listSize;
        }
        count += HEADER_COUNT;
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        //获得个item的类型
        if (position < HEADER_COUNT) return TYPE_HEADER;
        // Calls isParent a second time only for the log message, so each call walks showMap twice.
        Log.i(TAG, "getItemViewType=position" + position + "type=" + isParent(position));
        if (isParent(position)) {
            int parentPosition = getParentPosition(position);
            // Group 0's summary row uses an empty layout. That group's answer is shown in the
            // header, which also carries its expand control.
            if (parentPosition == 0) return TYPE_NULL_PARENT;
            return TYPE_PARENT;
        } else {
            return TYPE_CHILD;
        }
    }

    /**
     * Re-runs the position helpers for every bind. Each one walks showMap, so the cost grows with
     * the number of groups.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        //绑定
        switch (getItemViewType(position)) {
            case TYPE_PARENT:
                final int parentPosition = getParentPosition(position);
                final ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
                final String keyByPosition = getKeyByPosition(parentPosition);
                // The text after the first dot is the option string. For example, "3.A,C" splits
                // into ["3", "A,C"].
                final String[] split = keyByPosition.split("\\.");

                // Fewer than two parts means the key has no option text, since split drops the
                // trailing empty string of "3.". The row is then labelled as the unanswered group.
                if (split.length < 2) {
                    //没有答案
                    if (isSinleOrMutilChoose()) {
                        parentViewHolder.tv_num.setText(allMap.get(keyByPosition)
                                .size() + BaseApplication.context().getString(R.string.unit_peron));
                    } else {
                        parentViewHolder.tv_num.setText(allMap.get(keyByPosition)
                                .size() + BaseApplication.context().getString(R.string.not_answered));
                    }
                    parentViewHolder.tv_answer.setText(BaseApplication.context().getString(R.string.test_not_answer_num));
                    parentViewHolder.tv_answer.setTextSize(15);
                } else {
                    List<TestAnswer> testAnswers = allMap.get(keyByPosition);
                    if (isSinleOrMutilChoose()) {
                        parentViewHolder.tv_num.setText(testAnswers.size()
                                + BaseApplication.context().getString(R.string.unit_peron));
                    } else {
                        // For types other than single or multiple choice, the count line comes
                        // from getMutilAnsweredNumString, which splits chosen and not chosen
                        // against the correct answer.
                        parentViewHolder.tv_num.setText(getMutilAnsweredNumString(testAnswers, split[1]));
                    }
                    parentViewHolder.tv_answer.setText(getAnswerText(split[1]));
                    if (!isSinleOrMutilChoose()) {
                        parentViewHolder.tv_answer.setTextSize(18);
                    } else {
                        parentViewHolder.tv_answer.setTextSize(15);
                    }
                }

                // The listener captures parentPosition, keyByPosition and position from this bind.
                // Every expand or fold calls notifyDataSetChanged, so the rows are rebound and the
                // captured values are refreshed.
                parentViewHolder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean expanded = expandMap.get(keyByPosition);
                        if (expanded) {
                            //展开状态
                            fold(parentPosition);
                        } else {
                            //关闭状态
                            List<TestAnswer> testAnswers = allMap.get(keyByPosition);
                            // An empty group cannot be expanded. This also keeps its expand flag
                            // false, so the arrow stays in the folded style.
                            if (testAnswers.size() == 0) return;
                            int size = expand(parentPosition);
                            if (onExpandStateChangeListener != null)
                                onExpandStateChangeListener.onExpand(position, size);
                        }
                    }
                });
                //icon 箭头的设置
                Boolean expanded = expandMap.get(keyByPosition);
                if (expanded) {
                    parentViewHolder.tv_see_detail.setText(BaseApplication.context().getString(R.string.test_fold_list));
                    parentViewHolder.tv_see_detail.setTextColor(ContextCompat.getColor(BaseApplication.context(),
                            R.color.theme2_green));
                    parentViewHolder.tv_see_detail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.test_answer_detail_arrow_choose, 0);

                } else {
                    parentViewHolder.tv_see_detail.setText(BaseApplication.context().getString(R.string.test_expand_list));
                    parentViewHolder.tv_see_detail.setTextColor(ContextCompat.getColor(BaseApplication.context(),
                            R.color.text_color));
                    parentViewHolder.tv_see_detail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.test_answer_detail_arrow_default, 0);
                }

                // Group 1 always keeps the connecting line. Later groups hide it only when they
                // are the last key, which ends the line at the final row.
                if (parentPosition == 0 || parentPosition == 1) {
                    parentViewHolder.line.setVisibility(View.VISIBLE);
                } else if (parentPosition == allMap.size() - 1) {//如果是非第一个 且是最后一个的话 不显示 竖线
                    parentViewHolder.line.setVisibility(View.GONE);
                } else {
                    parentViewHolder.line.setVisibility(View.VISIBLE);
                }
                // The last group shows the share of students who did not answer. Any other group
                // shows its own head count over all students. For example, 10 of 40 students in a
                // group gives 10*10000/40/100 = 25.
                String percent;
                //最后一条 显示未作答的比例
                if (parentPosition == (showMap.size() - 1)) {
                    NumberFormat nf = NumberFormat.getInstance();
                    percent = nf.format(Math.round((testRecord.getAllnum()
                            - testRecord.getAnswernum()) * 10000 / testRecord.getAllnum() / 100));
                } else if (testRecord.getAnswernum() == 0) {
                    //作答的个数为0的时候
                    percent = "0";
                } else {
                    NumberFormat nf = NumberFormat.getInstance();
                    percent = nf.format(Math.round(allMap.get(keyByPosition)
                            .size() * 10000 / testRecord.getAllnum() / 100));
                }

                //显示进度条
                parentViewHolder.pb_rate.setProgress(Integer.parseInt(percent));
                parentViewHolder.tv_percent.setText(percent + "%");

                //将第一个parent隐藏
                int i = showMap.size() - (parentPosition + 1);
                int lastPosition = showMap.size() - 1;
                final View itemView = holder.itemView;
                // Hides the row only when i equals the last index, which means parentPosition 0.
                if (i == lastPosition) {
                    itemView.setVisibility(View.GONE);
                } else {
                    itemView.setVisibility(View.VISIBLE);
                }

                //如果是正确答案的位置，左侧的指示符号是实的绿色
                String rightAnswer = getKeyByPosition(0);//所在位置的正确答案
                // Converts the correct-answer key into zero-based option indexes, for example
                // "3.A,C" into [0, 2]. It is computed once per bind and checked against this row's
                // group.
                int[] rightPositon = getRightAnswerPositionArray(rightAnswer);//选项列表的位置

                // i = 0 is the trailing unanswered group and gets the gray style. Cases 1 to 6
                // fall through to the default invisible indicator unless the group's option is
                // correct.
                switch (i) {
                    case 0: //未答
                        parentViewHolder.iv_indicate.setVisibility(View.VISIBLE);
                        parentViewHolder.iv_indicate.setImageResource(R.drawable.test_answer_detail_gray);
                        parentViewHolder.pb_rate.setProgressDrawable(BaseApplication.context()
                                .getDrawable(R.drawable.layer_list_horizontal_progressbar_gray));
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        //abcdef
                        if (isInRightAnswer(rightPositon, getParentPosition(position))) {
                            parentViewHolder.iv_indicate.setVisibility(View.VISIBLE);
                            parentViewHolder.iv_indicate.setImageResource(R.drawable.test_answer_detail_ring_green);
                            parentViewHolder.pb_rate.setProgressDrawable(BaseApplication.context()
                                    .getDrawable(R.drawable.layer_list_horizontal_progressbar_green));
                            break;
                        }
                    default:
                        parentViewHolder.iv_indicate.setVisibility(View.INVISIBLE);
                        parentViewHolder.pb_rate.setProgressDrawable(BaseApplication.context()
                                .getDrawable(R.drawable.layer_list_horizontal_progressbar_gray));
                        break;
                }

                break;
            case TYPE_CHILD:
                final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                int ppp = getParentPosition(position);
                final int childPosition = getChildPosition(position);
                // Looks up the child through showMap, because only an expanded group's shown list
                // has entries at these positions.
                final List<TestAnswer> testAnswers = showMap.get(getKeyByPosition(ppp));
                final TestAnswer testAnswer = testAnswers.get(childPosition);
                childViewHolder.tv_name.setText(testAnswer.getUsername());
                // Colouring applies only outside single and multiple choice. A child is green when
                // its group's option is in the correct answer and the student's own answer
                // contains that option. Otherwise it takes the base foreground colour.
                if (!isSinleOrMutilChoose()) {
                    String answer = testAnswer.getAnswer();
                    String[] split1 = getKeyByPosition(getParentPosition(position)).split("\\.");
                    String choose = "";
                    if (split1.length >= 2)
                        choose = split1[1];
                    String rightsAnswer = getKeyByPosition(0);
                    // These are substring checks. With the correct key "2.AC", the option "A" and
                    // a student answer "AB", the name turns green.
                    if (split1.length >= 2 && !TextUtils.isEmpty(answer) && rightsAnswer.contains(choose)
                            && answer.contains(choose))
                        childViewHolder.tv_name.setTextColor(ContextCompat.getColor(BaseApplication.context()
                                , R.color.theme2_green));
                    else
                        childViewHolder.tv_name.setTextColor(ContextCompat.getColor(BaseApplication.context()
                                , R.color.baseForegroundColor));
                } else {
                    childViewHolder.tv_name.setTextColor(ContextCompat.getColor(BaseApplication.context()
                            , R.color.text_color));
                }

                childViewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onExpandStateChangeListener != null)
                            onExpandStateChangeListener.onChildItemClick(childViewHolder.itemView, testAnswer);
                    }
                });
                break;
            case TYPE_HEADER:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // An index of -1 leaves the type label without a number. Otherwise it is shown
                // one-based, so index 0 gives "1. ".
                String prefixNumber = index == -1 ? "" : (index + 1) + ". ";
                String type = "";
                // Question type codes map to labels: "01" single, "02" multiple, "03" judge, "40"
                // fill-in and "50" answer question. Any other code leaves the label empty.
                if ("01".equals(questType)) {
                    type = BaseApplication.context().getString(R.string.test_single);
                } else if ("02".equals(questType)) {
                    type = BaseApplication.context().getString(R.string.test_mutil);
                } else if ("03".equals(questType)) {
                    type = BaseApplication.context().getString(R.string.test_judge);
                } else if ("40".equals(questType)) {
                    type = AppContext.getStringById(R.string.test_fill);
                } else if ("50".equals(questType)) {
                    type = AppContext.getStringById(R.string.test_answer_question);
                }
                headerViewHolder.tv_type.setText(prefixNumber + type);

                //右侧正确率显示
                //如果没有答案
                String key = getKeyByPosition(0);
                int dotIndex = key.lastIndexOf(".");
                // A first key ending in a dot, or an empty key where both indexes are -1, has no
                // correct answer. In that case the whole right-answer block is hidden and its
                // listeners are never set.
                if (dotIndex == key.length() - 1) {
                    headerViewHolder.ll_conent.setVisibility(View.GONE);
                } else {
                    String[] keySplit = key.split("\\.");
                    headerViewHolder.ll_conent.setVisibility(View.VISIBLE);
                    headerViewHolder.tv_right_answer.setText(" " + getAnswerText(keySplit[1]));

                    if (!isSinleOrMutilChoose()) {
                        headerViewHolder.tv_right_answer.setTextSize(40);
                    } else {
                        headerViewHolder.tv_right_answer.setTextSize(35);
                    }

                    // The rate is correct answers over answered students, not over all students.
                    // For example, 3 correct out of 4 answered gives 3*10000/4/100 = 75%. Zero
                    // answered is special-cased to avoid dividing by zero.
                    String ratePercent;
                    if (testRecord.getAnswernum() == 0) {
                        ratePercent = "0%";
                    } else {
                        //默认返回整型

                        NumberFormat instance = NumberFormat.getInstance();
                        ratePercent = instance.format(testRecord.getCorrectnum()
                                * 10000 / testRecord.getAnswernum() / 100) + "%";
                    }
                    headerViewHolder.test_right_rate.setText(" " + ratePercent);
                    headerViewHolder.tv_right_num.setText("(" + testRecord.getCorrectnum()
                            + "/" + testRecord.getAnswernum() + ")");
                    // The header mirrors group 0's expand state, because group 0's own summary row
                    // is the empty null-parent layout.
                    if (expandMap.get(getKeyByPosition(0))) {
                        headerViewHolder.tv_see_detail.setText(BaseApplication.context().getString(R.string.test_fold_list));
                        headerViewHolder.tv_see_detail.setTextColor(ContextCompat.getColor(BaseApplication.context(),
                                R.color.theme2_green));
                        headerViewHolder.tv_see_detail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.test_answer_detail_arrow_choose, 0);

                    } else {
                        headerViewHolder.tv_see_detail.setText(BaseApplication.context().getString(R.string.test_expand_list));
                        headerViewHolder.tv_see_detail.setTextColor(ContextCompat.getColor(BaseApplication.context(),
                                R.color.text_color));
                        headerViewHolder.tv_see_detail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.test_answer_detail_arrow_default, 0);
                    }
                    headerViewHolder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The key and flag are read again at click time rather than captured,
                            // so the click acts on the current first key.
                            String firstKey = getKeyByPosition(0);
                            String[] split = firstKey.split("\\.");
                            Boolean expanded = expandMap.get(firstKey);
                            if (expanded) {
                                //展开状态
                                fold(0);
                            } else {
                                //关闭状态
                                List<TestAnswer> testAnswers = allMap.get(firstKey);
                                if (testAnswers.size() == 0) return;
                                // Expanding group 0 from the header reports the header's adapter
                                // position together with the number of children now shown.
                                int size = expand(0);
                                if (onExpandStateChangeListener != null)
                                    onExpandStateChangeListener.onExpand(position, size);
                            }
                        }
                    });

                    headerViewHolder.tv_send_flower.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onExpandStateChangeListener != null)
                                onExpandStateChangeListener.onHeaderSendFlowerClick();
                        }
                    });
                }
        }

    }

    // 获取当前所在选项的字符串
    private String getKeyByPosition(int parentPosition) {
        // Walks showMap in iteration order and returns the key at that index. An out-of-range
        // index returns an empty string.
        int i = 0;
        for (String s : showMap.keySet()) {
            if (parentPosition == i) {
                return s;
            }
            i++;
        }
        return "";
    }

    //获得多选的
    private String getMutilAnsweredNumString(List<TestAnswer> answers, String option) {
        //在我的答案中有正确答案 按正确答案 统计
        int size = 0;
        // When the option belongs to the correct answer, students whose answer contains it count
        // as chosen and the rest as not chosen. For example, 5 answers with 3 containing "B" give
        // "3 chosen  2 not chosen". Otherwise the whole group size is reported as chosen.
        StringBuilder result = new StringBuilder();
        if (getKeyByPosition(0).contains(option)) {
            for (int i = 0; i < answers.size(); i++) {
                String answer = answers.get(i).getAnswer();
                if (!TextUtils.isEmpty(answer)) {
                    if (answer.contains(option)) {
                        size++;
                    }
                }
            }
            result.append(size).append(BaseApplication.context().getString(R.string.choosed))
                    .append("  ");
            result.append(answers.size() - size)
                    .append(BaseApplication.context().getString(R.string.not_choosed));
        } else {
            result.append(answers.size()).append(BaseApplication.context().getString(R.string.choosed));
        }
        return result.toString();
    }

    //判断该位置是否在正确答案中
    private boolean isInRightAnswer(int[] array, int position) {
        // Entries are zero-based option indexes and position is a group index, so a match needs
        // array[i] == position - 1. A null or empty array matches nothing.
        if (array == null || array.length == 0) return false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == position - 1) {
                return true;
            }
        }
        return false;
    }

    // 获得正确答案在数组中对应的下标
    private int[] getRightAnswerPositionArray(String rightAnswer) {
        // Returns null when the key has no option part. Otherwise it returns one entry per
        // comma-separated option, using only each option's first character.
        if (TextUtils.isEmpty(rightAnswer)) return null;
        String[] split = rightAnswer.split("\\.");
        if (split == null || split.length <= 1) return null;
        String s = split[1];
        if (TextUtils.isEmpty(s)) return null;
        String[] split1 = s.split(",");
        if (split1 == null || split1.length <= 0) return null;
        int[] result = new int[split1.length];
        for (int i = 0; i < split1.length; i++) {
            // An empty option such as the one between ",," would make charAt(0) throw, so each
            // comma-separated part must be non-empty.
            char c = split1[i].charAt(0);
            // For choice questions the letter becomes its offset from 'A', so "C" gives 2. For
            // judge answers the result is c - 'T' or c - 'E', which is 0 for 'T' and 1 for 'F'. A
            // character matching neither judge string keeps the array's default 0.
            if (isSinleOrMutilChoose()) {
                //单选,多选
                result[i] = c - 'A';
            } else if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(c + "")) {
                //判断对 对应第一个选项
                result[i] = c - 'T';
            } else if (BaseApplication.context().getString(R.string.imm_test_judge_F).equals(c + "")) {
                //判断错 对应第二个选项
                result[i] = c - 'E';
            }
        }
        return result;
    }

    //判断是否是单选或多选
    private boolean isSinleOrMutilChoose() {
        // Calls equals on questType, so it must be non-null before any bind that reaches this
        // check.
        return questType.equals("01") || questType.equals("02");
    }

    // 答案设置显示
    private String getAnswerText(String text) {
        // Removes the commas, so "A,C" displays as "AC". For types other than single and multiple
        // choice, the judge true and false strings are replaced by the symbols √ and ×.
        String replace = text.replaceAll(",", "");
        //不是判断题的话  A选项   否则 展示 √和 ×
        if (!isSinleOrMutilChoose()) {
            if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(replace)) {
                return "√";
            } else if (BaseApplication.context().getString(R.string.imm_test_judge_F).equals(replace)) {
                return "×";
            }
        }
        return replace;
    }

    // 矫正传过来的位置，以消去header占有的一个下标
    private int correctPosition(int position) {
        return position - HEADER_COUNT;
    }

    //判断是否是父布局
    private boolean isParent(int position) {
        // Walks the groups, jumping by each shown list size plus one for the summary row. A
        // position is a parent exactly when it lands on one of these jump points. For example,
        // with shown sizes [2, 0, 1], the parents sit at shifted positions 0, 3 and 4.
        int newPosition = correctPosition(position);
        int index = 0;
        Map<String, List<TestAnswer>> map = showMap;
        Set<String> strings = map.keySet();
        for (String s : strings) {
            if (newPosition == index) return true;
            List<TestAnswer> list = map.get(s);
            int listSize = list.size();
            index += listSize + 1;
        }
        return false;
    }

    //获得item对应的父布局的下标
    private int getParentPosition(int position) {

        // Finds the first group whose end offset passes the shifted position. With shown sizes [2,
        // 0, 1], shifted position 2 gives group 0 and position 5 gives group 2. A position past
        // the last row returns -1.
        int newPosition = correctPosition(position);
        Map<String, List<TestAnswer>> map = showMap;
        Set<String> strings = map.keySet();
        int index = 0;
        int parentPosition = 0;
        for (String s : strings) {
            List<TestAnswer> list = map.get(s);
            int listSize = list.size();
            index += 1;
            index += listSize;
            if (index > newPosition) return parentPosition;
            parentPosition++;
        }
        return -1;
    }

    //获得子布局的位置
    private int getChildPosition(int position) {
        // After adding a group, index points one past its last child, so the child index is size -
        // (index - shifted position). For example, with group 0 showing 3 children, index is 4 and
        // shifted position 2 gives 3 - (4 - 2) = 1.
        int parentPosition = getParentPosition(position);
        Map<String, List<TestAnswer>> map = showMap;

        Set<String> strings = map.keySet();
        Log.i(TAG, "pp=" + parentPosition);
        int index = 0;
        int groupCount = 0;
        for (String s : strings) {
            Log.i(TAG, s);
            List<TestAnswer> list = map.get(s);
            groupCount += 1;
            index += 1;
            index += list.size();

            if (groupCount > parentPosition) return list.size() - (index - correctPosition(position));
        }
        return -1;
    }

    //展开
    public int expand(int position) {
        Set<String> strings = allMap.keySet();
        for (String s : strings) {
            // Compares by reference, which matches because showMap's keys are the same String
            // objects as allMap's.
            if (s == getKeyByPosition(position)) {
                List<TestAnswer> list = showMap.get(s);
                // Appends every answer without clearing first, so calling it on an already
                // expanded group would list each answer twice. Both click handlers check expandMap
                // first.
                list.addAll(allMap.get(s));
                notifyDataSetChanged();
                expandMap.put(getKeyByPosition(position), true);
                // Returns the shown child count for the onExpand callback. It returns 0 when no
                // key matches the position.
                return list.size();
            }
        }
        return 0;
    }

    //关闭
    public void fold(int position) {
        // Empties the shown list but keeps the key, so the summary row stays and only its children
        // disappear.
        Set<String> strings = showMap.keySet();
        for (String s : strings) {
            if (s.equals(getKeyByPosition(position))) {
                List<TestAnswer> list = showMap.get(s);
                list.clear();
                notifyDataSetChanged();
                expandMap.put(getKeyByPosition(position), false);
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any unknown view type. Only the four types from getItemViewType ever
        // reach this method.
        switch (viewType) {
            case TYPE_NULL_PARENT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .view_item_test_answer_detail_null_parent, parent, false);
                return new NullParentViewHolder(view);
            case TYPE_PARENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_test_answer_detail_parent
                        , parent, false);
                return new ParentViewHolder(view);
            case TYPE_CHILD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_test_answer_detail_child
                        , parent, false);
                return new ChildViewHolder(view);
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_test_answer_detail_header
                        , parent, false);
                return new HeaderViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Holds the summary row's views. It is rebound for every group except group 0, which uses the
     * empty null-parent layout instead.
     */
    private static class ParentViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_see_detail;
        private TextView tv_num;
        private ProgressBar pb_rate;
        private TextView tv_percent;
        private View line;

        private TextView tv_answer;


        private ImageView iv_indicate;

        public ParentViewHolder(View itemView) {
            super(itemView);
            tv_see_detail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            pb_rate = (ProgressBar) itemView.findViewById(R.id.pb_rate);
            tv_percent = (TextView) itemView.findViewById(R.id.tv_percent);
            line = itemView.findViewById(R.id.line);
            tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            iv_indicate = (ImageView) itemView.findViewById(R.id.iv_indicate);
        }
    }

    /**
     * Shows one student's name. Clicking the name passes the student's TestAnswer to the listener.
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;


        public ChildViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Holds the question label, correct answer, correct rate, group 0's expand control and the
     * send-flower action. The ll_conent block is hidden when the question has no correct answer.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tv_send_flower;
        private LinearLayout ll_conent;

        private AppCompatTextView tv_type;
        private AppCompatTextView tv_right_answer;
        private TextView tv_see_detail;
        private TextView test_right_rate;
        private TextView tv_right_num;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_type = (AppCompatTextView) itemView.findViewById(R.id.tv_type);
            tv_right_answer = (AppCompatTextView) itemView.findViewById(R.id.tv_right_answer);
            tv_see_detail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            test_right_rate = (TextView) itemView.findViewById(R.id.test_right_rate);
            tv_right_num = (TextView) itemView.findViewById(R.id.tv_right_num);
            tv_send_flower = (AppCompatTextView) itemView.findViewById(R.id.tv_send_flower);
            ll_conent = (LinearLayout) itemView.findViewById(R.id.ll_conent);
        }
    }

    /**
     * Binds nothing, so group 0's summary row renders only whatever its layout contains.
     */
    private static class NullParentViewHolder extends RecyclerView.ViewHolder {
        public NullParentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnExpandStateChangeListener {
        /**
         * Receives the adapter position of the clicked row and the number of children now shown.
         * It is not called on fold.
         */
        void onExpand(int currentPosition, int expandSize);

        void onHeaderSendFlowerClick();

        void onChildItemClick(View itemView, TestAnswer answer);
    }

    /**
     * Can be left unset. Every call site checks for null before notifying.
     */
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener onExpandStateChangeListener) {
        this.onExpandStateChangeListener = onExpandStateChangeListener;
    }

}
