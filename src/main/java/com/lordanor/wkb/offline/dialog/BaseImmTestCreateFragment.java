/*
 * Base fragment that lists the questions of one type and lets the user add, batch-add and remove
 * them, or toggle edit mode. ImmTestHelperManager keys the questions by getType(). Subclasses
 * supply the type, the adapter, the add and batch-add logic and the start check. Every change goes
 * through the manager, then refreshes the list, resizes the RecyclerView to show at most three
 * rows, and reports the new height and count to an optional OnStateChangListener.
 */
package com.lordanor.wkb.offline.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.adapter.BaseImmTestCreateAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.offline.itemdecoration.BottomLineItemDecoration;

import java.util.List;

public abstract class BaseImmTestCreateFragment extends Fragment {
    public static final int STATE_EDIT = 0;
    public static final int STATE_NORMAL = 1;
    /**
     * Starts in normal mode; changeState flips between the two states.
     */
    private int curState = STATE_NORMAL;
    /**
     * Subclasses compare the peer version from ScreenShareManager against this value in
     * checkCanStart.
     */
    public static final int NEWEST_VERSION = 5;

    /**
     * Height cap in rows: the list is sized to one row height times min(count, 3).
     */
    private static final int MAX_ITEM_COUNT = 3;

    @Bind(R.id.rv)
    RecyclerView rv;

    protected BaseImmTestCreateAdapter adapter;

    private OnStateChangListener onStateChangListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_base_imm_test_create, null);
        // Binding here sets rv, which initRv in onViewCreated needs.
        ButterKnife.bind(this, view);
        return view;
    }

    protected abstract BaseImmTestCreateAdapter getAdapter(List<TeachQuestion> questions);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRv();
    }

    private void initRv() {
        // The adapter is built once from the manager's list for this type; later additions and
        // removals reach the screen only through notifyDataSetChanged.
        adapter = getAdapter(ImmTestHelperManager.getInstance().getQuestionsByType(getType()));
        adapter.setOnItemDeleteListener(new BaseImmTestCreateAdapter.OnItemDeleteListener() {
            @Override
            public void onDelete(View view, int pos) {
                // Unforced, so the height only changes while three or fewer questions remain.
                setMaxHeight();
                if (onStateChangListener != null) {
                    onStateChangListener.onCountChange();
                }
            }
        });
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(BaseApplication.context()));
        rv.addItemDecoration(new BottomLineItemDecoration());
        // Posted so that it runs after layout, when rv has a measured first child; force applies
        // the height even when there are more than three questions.
        rv.post(new Runnable() {
            @Override
            public void run() {
                setMaxHeight(true);
            }
        });
    }

    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        // Keeps the newest row visible after an addition.
        rv.scrollToPosition(adapter.getItemCount() - 1);
    }

    protected abstract int getType();

    public int getQuestionCount() {
        return ImmTestHelperManager.getInstance().getQuestionsByType(getType()).size();
    }

    /**
     * 根据item的数量计算允许的最大高度
     */
    private void setMaxHeight() {
        setMaxHeight(false);
    }


    /**
     * Sizes rv from the measured height of its first visible child, so it needs at least one
     * laid-out row. Without force it acts only while the count is three or fewer, because above
     * that the height stays at three rows.
     */
    private void setMaxHeight(boolean force) {
        List<TeachQuestion> questions = ImmTestHelperManager.getInstance().getQuestionsByType(getType());
        if (force || questions != null && questions.size() <= MAX_ITEM_COUNT && rv != null) {
            View child = rv.getChildAt(0);
            ViewGroup.LayoutParams params = rv.getLayoutParams();
            // For example, with rows 80 px high, two questions give 160 and five questions
            // (forced) give 80 × 3 = 240.
            int height = child.getMeasuredHeight() * (questions.size() > MAX_ITEM_COUNT ? MAX_ITEM_COUNT : questions.size());
            params.height = height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rv.setLayoutParams(params);

            // The listener receives the same pixel height that was set on rv.
            if (onStateChangListener != null) onStateChangListener.onHeightChange(height);
        }
    }

    /**
     * 增加题目
     */
    public void addQuestion() {
        realAddQuestion();
        notifyDataSetChanged();
        // Unforced: past three questions the height is already at its cap.
        setMaxHeight();
        if (onStateChangListener != null) {
            onStateChangListener.onCountChange();
        }
    }

    protected abstract void realAddQuestion();

    /**
     * 批量添加
     */
    public void batchAdd(int count) {
        realBatchAdd(count);
        notifyDataSetChanged();
        // Forced because a batch replaces the whole list. Going from one question to five, for
        // instance, would skip the unforced path and leave rv one row high.
        setMaxHeight(true);
        if (onStateChangListener != null) {
            onStateChangListener.onCountChange();
        }
    }

    protected abstract void realBatchAdd(int count);

    /**
     * 删除题目
     */
    public void removeQuestion() {
        List<TeachQuestion> questions = ImmTestHelperManager.getInstance().getQuestionsByType(getType());
        if (questions != null && questions.size() != 0) {
            // At least one question must remain, so removing the last one only shows a toast; a
            // null or empty list does nothing at all.
            if (questions.size() == 1) {
                BaseApplication.showToast(getString(R.string.imm_test_min_quest_num));
                return;
            }
            // The manager decides which question of this type is removed.
            ImmTestHelperManager.getInstance().removeQuestionsByType(getType());
            notifyDataSetChanged();
            setMaxHeight();
            if (onStateChangListener != null) {
                onStateChangListener.onCountChange();
            }
        }
    }

    /**
     * 开始考试
     */
    public void sendStartMsg() {
        if (checkCanStart()) {
            ImmTestHelperManager.getInstance().sendStartMsgByType(getType());
        } else {
            BaseApplication.showToast(getString(R.string.unsupport_quest_type_or_pc_version_too_low));
        }
    }

    protected abstract boolean checkCanStart();

    /**
     * 切换编辑状态
     */
    public void changeState() {
        // Any other value matches no case and leaves the mode unchanged.
        switch (curState) {
            case STATE_EDIT:
                adapter.changeState(false);
                curState = STATE_NORMAL;
                break;
            case STATE_NORMAL:
                adapter.changeState(true);
                curState = STATE_EDIT;
                break;
        }
    }

    public int getCurState() {
        return curState;
    }

    public void setOnStateChangListener(OnStateChangListener onStateChangListener) {
        this.onStateChangListener = onStateChangListener;
    }

    /**
     * onHeightChange gets the pixel height applied to rv; onCountChange fires after add, batch
     * add, remove, or a delete made through the adapter.
     */
    public interface OnStateChangListener {
        void onHeightChange(int height);

        void onCountChange();
    }

}
