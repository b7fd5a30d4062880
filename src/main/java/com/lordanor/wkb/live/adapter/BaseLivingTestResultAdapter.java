/*
 * Shows a question's answer statistics as one RecyclerView list built from groups of MessageData:
 * each group gives a header row followed by its members. Group 0's header is drawn as the top row,
 * and the last group's header is drawn as the not-answered count. The caller's group lists are
 * kept in datas, which expand and collapse mutate, while allDatas holds per-group copies that
 * never change and supply both the members to restore and the counts behind every percentage.
 * Position lookups walk datas cumulatively, so headerPos must be rebuilt whenever a visible group
 * size changes, before the list is notified. Subclasses create the top holder and fill the top
 * row, the option headers and the member rows.
 */
package com.lordanor.wkb.live.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.MessageData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseLivingTestResultAdapter extends RecyclerView.Adapter {

    /**
     * View type codes from getItemViewType; position 0 is TYPE_TOP even though it is also in
     * headerPos.
     */
    public static final int TYPE_TOP = 2;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 0;
    private static final String TAG = "LivingTestResult";

    /**
     * Adapter positions of every group header under the current visible sizes, 0 included for the
     * top row.
     */
    private Set<Integer> headerPos;

    /**
     * The caller's own list: expanding and collapsing fill and clear its inner lists in place, so
     * the caller sees those changes.
     */
    protected List<List<MessageData>> datas;
    /**
     * May be null; it is notified only after a toggle that changes a group.
     */
    private OnExpandListener onExpandListener;
    /**
     * Per-group copies taken at construction and never changed afterwards, so a cleared visible
     * group can be refilled and percentages stay fixed.
     */
    protected List<List<MessageData>> allDatas;

    /**
     * Sum of every group in allDatas, counted once. It divides the header percentages; when it is
     * zero they show 0.
     */
    protected int allCount = 0; //总人数

    protected List<String> correct;//正确答案
    protected String questType;//问题类型
    protected String judgeanswer;//选中值(判断题）
    /**
     * Denominator of the subclasses' right rate; zero is shown as 0%.
     */
    protected int submitCount;//用户递交次数

    public BaseLivingTestResultAdapter(List<List<MessageData>> messageData, String questType, List<String> correct, String
            judgeanswer, int submitCount) {
        datas = messageData;
        // Each group is copied so that clearing a list in datas keeps its members here.
        allDatas = new ArrayList<>(messageData.size());
        for (int i = 0; i < messageData.size(); i++) {
            List<MessageData> temp = new ArrayList<>();
            temp.addAll(messageData.get(i));
            allDatas.add(temp);
        }
        this.questType = questType;
        this.correct = correct;
        this.judgeanswer = judgeanswer;
        this.submitCount = submitCount;
        // Must run after datas is set, because header positions come from its group sizes.
        updateHeaderPosSet();

        for (int i = 0; i < allDatas.size(); i++) {
            allCount += allDatas.get(i).size();
        }
    }

    /**
     * The header of group i+1 sits after all members of groups 0..i plus the i+1 headers before
     * it, and headerPos.size() supplies that header count. Sizes [2,0,3] give {0, 3, 4}.
     */
    private void updateHeaderPosSet() {
        headerPos = new HashSet<>();
        headerPos.add(0);
        int count = 0;
        for (int i = 0; i < datas.size() - 1; i++) {
            count += datas.get(i).size();
            headerPos.add(count + headerPos.size());
        }

    }

    /**
     * Last adapter position covered by groupPos: each group takes size+1 rows, counted from -1.
     * Sizes [2,0,3] give 2, 3 and 7.
     */
    private int getEndPos(int groupPos) {
        int result = -1;
        for (int i = 0; i < groupPos + 1; i++) {
            result += datas.get(i).size() + 1;
        }
        return result;
    }

    /**
     * End minus size is the group's header position, so the row after it is index 0. Position 6
     * with sizes [2,0,3] is group 2, header 4, index 1.
     */
    private int getPosInGroup(int position) {
        int groupPos = getGroupPos(position);
        return position - (getEndPos(groupPos) - datas.get(groupPos).size()) - 1;
    }

    /**
     * Returns the first group whose last position reaches position, or -1 once position is past
     * the last row.
     */
    private int getGroupPos(int position) {
        int result = -1;
        for (int i = 0; i < datas.size(); i++) {
            result += datas.get(i).size() + 1;
            if (position <= result) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Combines the group walk and the in-group index in one pass; it expects a member row's
     * position and returns null past the last row.
     */
    private MessageData getItemByPos(int position) {
        int result = -1;
        for (int i = 0; i < datas.size(); i++) {
            result += datas.get(i).size() + 1;
            if (position <= result) {
                Log.i(TAG, "end=" + result + "position=" + position);
                List<MessageData> list = datas.get(i);
                return list.get(position - (result - list.size()) - 1);
            }
        }
        return null;
    }

    private boolean isHeader(int position) {
        return headerPos.contains(position);
    }

    @Override
    public int getItemCount() {
        int result = 0;
        for (int i = 0; i < datas.size(); i++) {
            result += datas.get(i).size();
        }

        Log.i(TAG, "count=" + result);
        return result + datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is group 0's header, drawn with the subclass's top layout instead of the
        // shared header layout.
        if (position == 0) {
            //头部
            return TYPE_TOP;
        }
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        Log.i(TAG, "position=" + position + "====" + type);
        switch (type) {
            case TYPE_ITEM:
                MessageData data = getItemByPos(position);
                ((ItemHolder) holder).tv_name.setText(data.getUsername());
                showItem(holder, getPosInGroup(position), data);
                break;
            case TYPE_HEADER:
                // Captured by the click listener below, so a tap toggles the group this holder was
                // last bound to.
                final int groupPos = getGroupPos(position);
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // The last group is always drawn here as the not-answered row; every other header
                // except the top goes to showOption.
                if (groupPos == datas.size() - 1) {
                    //最后一个显示未回答的人数
                    headerHolder.tv_answer.setText(BaseApplication.context().getString(R.string
                            .test_not_answer_num));
                    headerHolder.tv_answer.setTextSize(15);
                    headerHolder.iv_indicate.setVisibility(View.INVISIBLE);


                    headerHolder.pb_rate.setProgressDrawable(BaseApplication.context().getDrawable(R.drawable
                            .layer_list_horizontal_progressbar_gray));

                    // Truncated share of all participants: 3 of 7 gives 30000 / 7 = 4285, then /
                    // 100 = 42.
                    String rate = NumberFormat.getInstance().format(allCount == 0 ? 0 : Math.round(allDatas.get(groupPos).size() *
                            10000 / allCount / 100));
                    headerHolder.pb_rate.setProgress(Integer.parseInt(rate));
                    headerHolder.tv_percent.setText(rate + "%");

                    headerHolder.pb_rate.setProgressDrawable(BaseApplication.context().getDrawable(R.drawable
                            .layer_list_horizontal_progressbar_gray));
                    headerHolder.iv_indicate.setVisibility(View.VISIBLE);
                    headerHolder.iv_indicate.setImageResource(R.drawable.test_answer_detail_gray);
                } else {
                    showOption(holder, groupPos);
                }
                headerHolder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandOrCollaspe(groupPos);
                    }
                });
                break;
            case TYPE_TOP:
                showTop(holder);
                break;
        }
    }

    /**
     * Does nothing for a group that was empty at construction. Otherwise an empty visible group is
     * refilled from allDatas and reported with its new last position, and a filled one is cleared.
     * Headers are recomputed before notifyDataSetChanged so that type and position lookups see the
     * new sizes.
     */
    protected void expandOrCollaspe(int groupPos) {
        if (allDatas.get(groupPos).size() > 0) {
            if (datas.get(groupPos).size() == 0) {
                List<MessageData> list = allDatas.get(groupPos);
                datas.get(groupPos).addAll(list);
                if (onExpandListener != null) {
                    onExpandListener.onExpand(groupPos, getEndPos(groupPos));
                }
            } else {
                datas.get(groupPos).clear();
                if (onExpandListener != null) {
                    onExpandListener.onCollaspe(groupPos);
                }
            }
            updateHeaderPosSet();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Member and header rows use the shared layouts here; only the top row's holder comes from
        // the subclass.
        switch (viewType) {
            case TYPE_ITEM:
                return getItemViewHolder(parent);
            case TYPE_HEADER:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_test_header,
                        parent, false);
                return new HeaderHolder(header);
            case TYPE_TOP:
                return getTopViewHolder(parent);
        }
        return null;
    }

    /**
     * Creates the holder for position 0; showTop later receives it and casts it to the type it
     * expects.
     */
    protected abstract RecyclerView.ViewHolder getTopViewHolder(@NonNull ViewGroup parent);

    private RecyclerView.ViewHolder getItemViewHolder(@NonNull ViewGroup parent) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_test_result, parent,
                false);
        return new ItemHolder(item);
    }

    /**
     * Called for headers of groups 1 to size-2 only, since group 0 is the top and the last group
     * is drawn by the base class.
     */
    protected abstract void showOption(RecyclerView.ViewHolder holder, int groupPos);

    /**
     * posInGroup is the member's index in its visible group, which after expansion matches
     * allDatas.
     */
    protected abstract void showItem(RecyclerView.ViewHolder holder, int posInGroup, MessageData data);

    protected abstract void showTop(RecyclerView.ViewHolder holder);


    /**
     * Views of the top layout shared by the judge, multiple-choice and single-choice adapters.
     */
    static class TopHolder extends RecyclerView.ViewHolder {

        AppCompatTextView tv_type;
        AppCompatTextView tv_right_answer;
        TextView tv_right_num;
        TextView test_right_rate;
        TextView tv_see_detail;
        LinearLayout ll_conent;

        public TopHolder(@NonNull View itemView) {
            super(itemView);
            tv_type = (AppCompatTextView) itemView.findViewById(R.id.tv_type);
            tv_right_answer = (AppCompatTextView) itemView.findViewById(R.id.tv_right_answer);
            tv_see_detail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            test_right_rate = (TextView) itemView.findViewById(R.id.test_right_rate);
            tv_right_num = (TextView) itemView.findViewById(R.id.tv_right_num);
            ll_conent = (LinearLayout) itemView.findViewById(R.id.ll_conent);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_name;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Header row views, also used for the not-answered row.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView tv_see_detail;
        TextView tv_num;
        ProgressBar pb_rate;
        TextView tv_percent;
        View line;
        TextView tv_answer;
        ImageView iv_indicate;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            this.tv_see_detail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            this.tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            this.pb_rate = (ProgressBar) itemView.findViewById(R.id.pb_rate);
            this.tv_percent = (TextView) itemView.findViewById(R.id.tv_percent);
            this.line = itemView.findViewById(R.id.line);
            this.tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            this.iv_indicate = (ImageView) itemView.findViewById(R.id.iv_indicate);
        }
    }

    /**
     * Top row of the essay layout, with the same progress views as a header row.
     */
    static class EssayTopHolder extends RecyclerView.ViewHolder {

        AppCompatTextView tv_type;
        TextView tv_see_detail;
        TextView tv_num;
        ProgressBar pb_rate;
        TextView tv_percent;
        View line;
        TextView tv_answer;
        ImageView iv_indicate;

        public EssayTopHolder(@NonNull View itemView) {
            super(itemView);
            tv_type = (AppCompatTextView) itemView.findViewById(R.id.tv_type);
            this.tv_see_detail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            this.tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            this.pb_rate = (ProgressBar) itemView.findViewById(R.id.pb_rate);
            this.tv_percent = (TextView) itemView.findViewById(R.id.tv_percent);
            this.line = itemView.findViewById(R.id.line);
            this.tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            this.iv_indicate = (ImageView) itemView.findViewById(R.id.iv_indicate);
        }
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    /**
     * onExpand receives the group and its last adapter position after refilling; onCollaspe
     * receives only the group.
     */
    public interface OnExpandListener {

        void onExpand(int groupPos, int position);

        void onCollaspe(int groupPos);
    }
}
