/*
 * Lets the user review the chosen questions before a test, reorder them by dragging, and flip
 * their order. setParams must hand in the list before the view is built, because findView and
 * initRecyclerView read it. The sort button reverses that list in place and records the flip in
 * isSort. An ItemTouchHelper wired to the adapter through SimpleItemTouchHelperCallback handles
 * dragging. Start resets every answer count and passes the list to test.showTestingPaper. Back and
 * close both undo a pending flip, pop this fragment, and 30 ms later pass the adapter's selection
 * to test.unCheck.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.offline.adapter.TeachSortAdapter;
import com.lordanor.wkb.offline.helper.SimpleItemTouchHelperCallback;
import com.lordanor.wkb.offline.listener.ItemDragListener;
import com.lordanor.wkb.offline.ui.SeeMedia;

import java.util.Collections;
import java.util.List;

public class TestSortFragment extends TestFragment implements ItemDragListener {


    private List<TeachQuestion> list;
    private RecyclerView rcv_sort;
    private TeachSortAdapter teachSortAdapter;
    private TextView tbar_close;
    private TextView tv_start_answer;
    private TextView tv_list_size;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * True while the list is flipped relative to the order it arrived in. Each sort click toggles
     * it, and back() uses it to restore the original order.
     */
    private boolean isSort = false;

    public static TestSortFragment newInstance() {
        TestSortFragment fragment = new TestSortFragment();
        return fragment;
    }

    /**
     * Keeps the caller's list object itself, so the reversals and answer-count resets below change
     * that same list.
     */
    public void setParams(List<TeachQuestion> list) {
        this.list = list;
    }

    @Override
    public boolean interceptBack() {
        back();
        return true;
    }

    private void back() {
        // One more reverse undoes an odd number of flips. For example, [A,B,C] flipped to [C,B,A]
        // becomes [A,B,C] again before leaving.
        if (isSort) {
            isSort = false;
            Collections.reverse(list);
        }
        pop();
        // Runs 30 ms after pop(). test is checked again inside the runnable because it may be gone
        // by the time the runnable executes.
        test.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (test != null) test.unCheck(getChooseQuestionJson());
            }
        }, 30);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_test_sort, null);
        return root;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        findView(v);
        initRecyclerView();
    }

    private void findView(View v) {
        tbar_close = (TextView) v.findViewById(R.id.tbar_close);
        tv_start_answer = (TextView) v.findViewById(R.id.tv_start_answer);
        rcv_sort = (RecyclerView) v.findViewById(R.id.rcv_sort);
        TextView tv_sort = (TextView) v.findViewById(R.id.tv_sort);
        tv_list_size = (TextView) v.findViewById(R.id.tv_list_size);
        // Concatenating with "" turns the count into text; a null list shows 0.
        tv_list_size.setText((list == null ? 0 : list.size()) + "");
        tv_start_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting requires a non-empty list. Counts are cleared first, so the new run
                // begins every question at 0.
                if (list != null && list.size() > 0 && test != null) {
                    resetAllSubmitNum();
                    test.showTestingPaper(list);
                }
            }
        });
        tbar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        tv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable;
                // Each click flips both the icon and the list order, so two clicks bring back the
                // starting order.
                if (isSort) {
                    isSort = false;
                    drawable = getResources().getDrawable(R.drawable.sort_s);
                } else {
                    isSort = true;
                    drawable = getResources().getDrawable(R.drawable.sort_j);
                }
                // setCompoundDrawables draws nothing unless bounds are set, so the bounds are
                // sized to the drawable's minimum width and height here.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_sort.setCompoundDrawables(null, null, drawable, null);
                Collections.reverse(list);
                teachSortAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the adapter's selection. It returns null when there is no adapter yet or the adapter
     * reports no selection.
     */
    public List getChooseQuestionJson() {
        if (teachSortAdapter != null) {
            List selectQuestion = teachSortAdapter.getSelectQuestion();
            if (selectQuestion != null) {
                return selectQuestion;
            }
        }
        return null;
    }

    private void resetAllSubmitNum() {
        // Only called after the click handler has checked the list is non-null and non-empty.
        for (int i = 0; i < list.size(); i++) {
            TeachQuestion teachQuestion = list.get(i);
            teachQuestion.setAnswernum(0);
        }
    }

    private void initRecyclerView() {
        teachSortAdapter = new TeachSortAdapter(list, this, tv_list_size);
        //创建并设置Callback
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(teachSortAdapter);
        // The helper is attached to the same RecyclerView the adapter fills; onStartDrags below
        // starts a drag on it for a given holder.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rcv_sort);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
        rcv_sort.setLayoutManager(gridLayoutManager);
        rcv_sort.setAdapter(teachSortAdapter);
        teachSortAdapter.setOnElementClickListener(new TeachSortAdapter.OnElementClickListener() {
            @Override
            public void onImageClick(View v, TeachQuestionImage image, TeachQuestion teachQuestion) {
                // Opens SeeMedia on all of the question's images, starting at the clicked one. For
                // images [p0,p1,p2] with p1 clicked, the "json" extra holds three paths and
                // "index" is 1. indexOf gives -1 if the image is not in the list.
                List<TeachQuestionImage> images = teachQuestion.getImages();
                String[] json = new String[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    json[i] = images.get(i).getPath();
                }
                Intent intent = new Intent(getActivity(), SeeMedia.class);
                intent.putExtra("json", GsonUtils.toJson(json));
                intent.putExtra("index", images.indexOf(image));
                startActivity(intent);


            }
        });
    }

    @Override
    public void onStartDrags(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
}
