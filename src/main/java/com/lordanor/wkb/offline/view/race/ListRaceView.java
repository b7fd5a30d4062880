/*
 * Shows a floating race panel that fills a fixed list of eight answer slots as members with a card
 * number arrive, and lets the host start, stop and evaluate a round. Arrivals come in through
 * updateRaceMember, which writes the next free slot in members. showMembers, the list the grid
 * adapter draws, is then refilled with either the first slot or all of them, depending on the
 * expand flag. changeState moves the start and evaluate texts through four states, and button
 * presses are passed out through OnElementClickListener.
 */
package com.lordanor.wkb.offline.view.race;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ImageLoader;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.view.base.BaseListFloatingView;
import com.lordanor.wkb.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ListRaceView extends BaseRaceView {

    /**
     * Twelve divides evenly by 1, 2, 3 and 4, so the span lookup in showList gives whole spans for
     * one to four items per row.
     */
    private static final int SPAN_COUNT = 12;
    private TextView mStartText;
    private TextView mEvaluateText;
    private ImageView iv_collapse;
    private ImageView iv_close;
    private TextView tv_title;
    private TextView tv_more;

    /**
     * True while every slot is shown and false while only the first one is; updateRaceMember and
     * getCardIdList read it to decide how many slots they use.
     */
    private boolean expand = false;
    /**
     * Fixed slot list built by initDefaultMembers; a member with an empty id is a free slot, and
     * slots fill in order from index 0.
     */
    private List<Member> members;
    /**
     * The same list instance is handed to ItemAdapter, so it is only cleared and refilled in
     * place; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<Member> showMembers;

    // 0：连接中，1：可开始抢答，2：抢答中，3：不可用
    private int curState = 0;
    private ItemAdapter adapter;
    private RecyclerView rv;
    private OnElementClickListener onElementClickListener;

    /**
     * One listener serves all six clickable views and branches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.float_view_title:
                case R.id.tv_more:
                    // The title and the count text both toggle between showing the first slot and
                    // showing all slots.
                    if (expand || members.size() <= 1) {
                        collapse();
                    } else {
                        expand();
                    }
                    break;
                case R.id.race_start_text:
                    // In state 1 a press starts a new round: the slots are emptied before the
                    // listener is told, then the text turns to stop. In any other state the press
                    // ends the round and returns to state 1, which re-enables evaluate if any slot
                    // was filled.
                    if (curState == 1) {
                        resetAll();
                        if (onElementClickListener != null)
                            onElementClickListener.onRace(v);
                        changeState(2);
                    } else {
                        if (onElementClickListener != null)
                            onElementClickListener.onStop(v);
                        changeState(1);
                    }
                    break;
                case R.id.evaluate_text:
                    // Nothing is sent when no card id is collected; in the expanded view this
                    // happens when no slot is checked.
                    List<String> mCardIdList = getCardIdList();
                    if (mCardIdList == null || mCardIdList.size() == 0) {
                        BaseApplication.showToast(BaseApplication.context().getString(R.string.please_choose_evalute_member));
                        return;
                    }
                    if (onElementClickListener != null)
                        onElementClickListener.onEvaluate(v, mCardIdList);
                    // The panel goes back to state 1 after evaluating; if it is already in state
                    // 1, changeState returns at once and leaves the texts as they are.
                    changeState(1);
                    break;
                case R.id.iv_close:
                    if (onElementClickListener != null)
                        onElementClickListener.onClose(v);
                    break;
                case R.id.iv_collapse:
                    if (onElementClickListener != null)
                        onElementClickListener.onCollapse(v);
                    break;
            }
        }
    };

    public interface OnElementClickListener {
        void onRace(View v);

        void onStop(View v);

        void onClose(View v);

        void onCollapse(View v);

        void onEvaluate(View v, List<String> mCardIdList);
    }

    /**
     * Builds the placeholder slots, wires the adapter and its check callback, and sets a
     * twelve-span grid; rv must already be found when this runs.
     */
    private void showList() {
        initDefaultMembers();
        adapter = new ItemAdapter(getContext(), showMembers);
        adapter.setOnCheckChangListener(new ItemAdapter.OnCheckChangListener() {
            @Override
            public void onCheckChange(View v) {
                // Checks are counted over all slots, not only the visible ones, so evaluate stays
                // enabled while any slot is checked, even when collapsed.
                if (members == null) return;
                int count = 0;
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).checked()) {
                        count++;
                    }
                }
                if (count > 0) {
                    enableEvaluate();
                } else {
                    diabeEvaluate();
                }
            }
        });
        rv.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span per item: 1 shown gives 12 (a whole row), 2 give 6, 3 give 4, and 4 or more
                // give 3, which puts four slots on each row; eight slots make two rows.
                int maxItemCount = showMembers.size();
                // 1个人独占一行
                if (maxItemCount < 4) {
                    return SPAN_COUNT / maxItemCount;
                } else {
                    return SPAN_COUNT / 4;
                }
            }
        });
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(gridLayoutManager);
        // Centring is posted, so it runs on a later pass of the UI thread after the constructor
        // has returned.
        rv.post(new Runnable() {
            @Override
            public void run() {
                moveSelfToCenter();
            }
        });
    }

    /**
     * Asks the enclosing floating container to show the view in the centre; when there is no
     * container, nothing happens.
     */
    private void moveSelfToCenter() {
        BaseListFloatingView suspendedWindow = getParentContainer();
        if (suspendedWindow != null) {
            suspendedWindow.showViewInCenter(0);
        }
    }

    public ListRaceView(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.view_list_race_view, this, true);
        mStartText = (TextView) root.findViewById(R.id.race_start_text);
        mStartText.setOnClickListener(onClickListener);
        mEvaluateText = (TextView) root.findViewById(R.id.evaluate_text);
        mEvaluateText.setOnClickListener(onClickListener);
        iv_collapse = (ImageView) root.findViewById(R.id.iv_collapse);
        iv_collapse.setOnClickListener(onClickListener);
        iv_close = (ImageView) root.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);
        tv_title = (TextView) findViewById(R.id.float_view_title);
        tv_title.setOnClickListener(onClickListener);
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setOnClickListener(onClickListener);
        rv = (RecyclerView) root.findViewById(R.id.rv);
        showList();
        // curState is moved off 0 first, so changeState applies the connecting state to the start
        // and evaluate texts right away.
        curState = -1;
        changeState(0);
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    /**
     * State 0 shows connecting in grey and cannot be pressed. State 3 shows a green start that
     * still cannot be pressed. State 1 can be pressed and allows evaluation only if some slot is
     * filled. State 2 shows stop in red and disables evaluation. Any other value only updates
     * curState.
     */
    public void changeState(int state) {
        // Repeated calls with the current state do nothing. For example, during a round each
        // arrival calls changeState(2), which leaves evaluate as replaceAndRemainWho set it.
        if (this.curState == state) return;
        this.curState = state;
        switch (state) {
            case 0:
                mStartText.setText(getContext().getString(R.string.connecting));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));
                diabeEvaluate();// 禁用点评
                mStartText.setClickable(false);// 设置不能点击
                break;
            case 3:
                mStartText.setText(getContext().getString(R.string.start));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.theme2_green));
                diabeEvaluate();// 禁用点评
                mStartText.setClickable(false);// 设置不能点击
                break;
            case 1:
                mStartText.setText(getContext().getString(R.string.start));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.theme2_green));
                if (getRacedCount() > 0) {
                    enableEvaluate();// 启动点评
                } else {
                    diabeEvaluate();
                }
                mStartText.setClickable(true);// 设置可以点击
                break;
            case 2:
                mStartText.setText(getContext().getString(R.string.stop));
                mStartText.setTextColor(getContext().getResources().getColor(R.color.red));
                diabeEvaluate();// 禁用点评
                mStartText.setClickable(true);// 设置可以点击
                break;
            default:
                break;
        }
    }

    // 禁用点评
    private void diabeEvaluate() {
        mEvaluateText.setTextColor(getContext().getResources().getColor(R.color.theme2_grey));
        mEvaluateText.setClickable(false);
    }

    // 启动点评
    private void enableEvaluate() {
        mEvaluateText.setTextColor(getContext().getResources().getColor(R.color.theme2_green));
        mEvaluateText.setClickable(true);
    }

    /**
     * Shows all slots with checkboxes, narrows the side margins, re-centres the window and flips
     * the arrow.
     */
    private void expand() {
        this.expand = true;
        showMembers.clear();
        showMembers.addAll(members);
        adapter.setExpand(expand);
        adapter.notifyDataSetChanged();
        fitContentMargin();
        moveSelfToCenter();
        tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_green_down_small2, 0);
    }


    /**
     * Goes back to the first slot only, with checkboxes hidden and wider margins.
     */
    private void collapse() {
        this.expand = false;
        showMembers.clear();
        showMembers.add(members.get(0));
        adapter.setExpand(expand);
        adapter.notifyDataSetChanged();
        fitContentMargin();
        moveSelfToCenter();
        tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_green_up, 0);

    }

    private void fitContentMargin() {
        // Below four visible slots the grid gets 40 dp side margins, otherwise 10 dp. Collapsed,
        // one slot uses 40 dp; expanded, eight slots use 10 dp.
        int margin = ScreenUtils2.dpToPx(showMembers.size() < 4 ? 40.0F : 10.0F);
        // The cast requires rv to sit directly in a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams rvLP = (LinearLayout.LayoutParams) rv.getLayoutParams();
        rvLP.leftMargin = margin;
        rvLP.rightMargin = margin;
        rv.setLayoutParams(rvLP);
    }

    /**
     * Resets members to eight empty slots and showMembers to just the first one, reusing both list
     * objects so a bound adapter keeps the same list.
     */
    private void initDefaultMembers() {
        if (members == null) {
            members = new ArrayList<>();
        }
        members.clear();
        Member member;
        for (int i = 0; i < 8; i++) {
            member = new Member("", "", "");
            members.add(member);
        }

        // 初始化显示的数据
        if (showMembers == null) {
            showMembers = new ArrayList<>();
        }
        showMembers.clear();
        showMembers.add(members.get(0));
    }


    /**
     * One answer slot: id holds the card number and is empty while the slot is free, and checked
     * marks the slot for evaluation.
     */
    private static class Member {
        String id;
        String avatar;
        String username;
        boolean checked;

        public Member(String id, String avatar, String username) {
            this.id = id;
            this.avatar = avatar;
            this.username = username;
        }

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public boolean checked() {
            return checked;
        }

        public void setChecked(boolean state) {
            checked = state;
        }
    }


    /**
     * Draws the slots it is given with a one-based index; checkboxes show only in expanded mode,
     * and only filled slots react to taps.
     */
    private static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Member> datas;
        private Context context;
        private boolean expand = false;
        private OnCheckChangListener onCheckChangListener;

        public ItemAdapter(Context context, List<Member> datas) {
            // Keeps the caller's list itself, so changes the panel makes to showMembers appear
            // after notifyDataSetChanged.
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final Member member = datas.get(position);
            itemViewHolder.tv_index.setText(""+(position+1));
            // A free slot shows placeholder text and no avatar.
            if (TextUtils.isEmpty(member.getId())) {
                itemViewHolder.cb.setVisibility(View.INVISIBLE);
                itemViewHolder.cb.setChecked(member.checked());
                itemViewHolder.avatar.setVisibility(View.INVISIBLE);
                itemViewHolder.username.setText("xxxxxx");
                // Holders are recycled, so the listener left by a previously filled slot must be
                // cleared here.
                itemViewHolder.root.setOnClickListener(null);
            } else {
                itemViewHolder.cb.setVisibility(View.VISIBLE);
                itemViewHolder.avatar.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, itemViewHolder.avatar, member.getAvatar());
                itemViewHolder.username.setText(member.getUsername());
                itemViewHolder.cb.setChecked(member.checked());
                itemViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both lines read the old value before it flips, so the checkbox and the
                        // member end up agreeing.
                        itemViewHolder.cb.setChecked(!member.checked());
                        member.setChecked(!member.checked());
                        if (onCheckChangListener != null) {
                            onCheckChangListener.onCheckChange(v);
                        }
                    }
                });
            }
            // Runs last and overrides the visibility set above: checkboxes show in expanded mode
            // for free and filled slots alike, and are hidden when collapsed.
            itemViewHolder.cb.setVisibility(expand ? View.VISIBLE : View.INVISIBLE);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_race_view, parent, false);
            return new ItemViewHolder(itemView);
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public void setOnCheckChangListener(OnCheckChangListener onCheckChangListener) {
            this.onCheckChangListener = onCheckChangListener;
        }

        interface OnCheckChangListener {
            void onCheckChange(View v);
        }


        static class ItemViewHolder extends RecyclerView.ViewHolder {
            View root;
            private CircleImageView avatar;
            private TextView username;
            private CheckBox cb;
            private AppCompatTextView tv_index;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = (CircleImageView) itemView.findViewById(R.id.race_user_avatar);
                cb = (CheckBox) itemView.findViewById(R.id.cb);
                username = (TextView) itemView.findViewById(R.id.race_user_name);
                this.root = itemView.findViewById(R.id.root);
                tv_index = (AppCompatTextView) itemView.findViewById(R.id.tv_index);
            }
        }
    }

    /**
     * Number of filled slots; state 1 uses it to decide whether evaluation is allowed.
     */
    private int getRacedCount() {
        int count = 0;
        for (int i = 0; i < members.size(); i++) {
            if (!TextUtils.isEmpty(members.get(i).getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Empties and unchecks every slot, redraws, and hides the count text; the Member objects
     * themselves stay, so showMembers still points at them.
     */
    private void resetAll() {
        for (int i = 0; i < members.size(); i++) {
            Member member = members.get(i);
            member.setChecked(false);
            member.setId("");
            member.setUsername("");
            member.setAvatar("");
        }
        adapter.notifyDataSetChanged();
        resetMore();
    }


    /**
     * Hides the count and resets its text to a zero count.
     */
    private void resetMore() {
        tv_more.setVisibility(View.GONE);
        tv_more.setText("(0)");
    }


    @Override
    protected void checkDevice(String requestState) {
        // Request state "1" makes the panel ready to start; any other value, null included,
        // disables it with state 3.
        changeState("1".equals(requestState) ? 1 : 3);
    }

    @Override
    protected void classNoCardBind() {
        changeState(3);
    }

    @Override
    public void close() {

    }


    @Override
    protected void updateRaceMember(String cardNo, String avatar, String userName) {
        if (members == null || adapter == null) return;
        // 不存在空位时，表示全满
        int removeWho = replaceAndRemainWho(cardNo, avatar, userName);
        if (removeWho == 0) {
            changeState(1);
        } else {
            changeState(2);
        }
        // The count appears only once two or more slots are filled; with three filled it shows
        // "(3)", and with one or none it is hidden.
        int mCount = getSubmitCount();
        if (mCount > 1) {
            tv_more.setVisibility(View.VISIBLE);
            tv_more.setText("(" + getSubmitCount() + ")");
        } else {
            resetMore();
        }
        // showMembers is rebuilt from members so the new arrival appears in the current mode.
        if (expand) {
            showMembers.clear();
            showMembers.addAll(members);
        } else {
            showMembers.clear();
            showMembers.add(members.get(0));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Expanded, returns the ids of checked slots in slot order; collapsed, returns the first
     * slot's id alone, checked or not. Returns null only when members is null or empty.
     */
    private List<String> getCardIdList() {
        if (members == null || members.size() <= 0) return null;
        List<String> cardIdList = new ArrayList<>();
        if (expand) {
            for (int i = 0; i < members.size(); i++) {
                Member member = members.get(i);
                if (member.checked) {
                    cardIdList.add(member.getId());
                }
            }
        } else {
            cardIdList.add(members.get(0).getId());
        }
        return cardIdList;
    }

    /**
     * Counts filled slots like getRacedCount, but returns 0 when members is null or empty.
     */
    private int getSubmitCount() {
        int count = 0;
        if (members == null || members.size() <= 0) return count;
        for (int i = 0; i < members.size(); i++) {
            if (!TextUtils.isEmpty(members.get(i).getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Writes the arrival into the first free slot and returns how many slots remain after it; a
     * full list is left unchanged and gives 0.
     */
    private int replaceAndRemainWho(String cardNo, String avatar, String userName) {
        int i = 0;
        int j = members.size();
        while (i < members.size()) {
            Member member = members.get(i);
            if (TextUtils.isEmpty(member.getId())) {
                // j becomes the number of slots up to and including the one being filled; for
                // example, index 0 gives j = 1.
                j = ++i;
                // The first arrival is checked in advance and evaluate is enabled, so a single
                // responder can be evaluated without a tap.
                if (j == 1) {
                    member.setChecked(true);
                    enableEvaluate();
                }
                member.setId(cardNo);
                member.setAvatar(avatar);
                member.setUsername(userName);
                break;
            } else {
                i++;
            }
        }
        // With eight slots, filling index 0 returns 7 and filling index 7 returns 0; when no slot
        // was free, j stays at the list size and the result is 0.
        return members.size() - j;
    }

}
