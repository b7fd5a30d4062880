/*
 * Lists TeachQuestion items, each with a type label, an optional description, a horizontal strip
 * of images and, in the two check modes, a checkbox for picking questions. The shown questions
 * live in a Vector that addAllData replaces and addAllDataByIndex extends. Picked questions sit in
 * a separate list that the checkbox handlers update and then pass whole to
 * OnElementClickListener.onSelectCilck. currentType is read on each bind, so setCurrentType
 * affects a row only when that row is bound again, for example after refresh. In TYPE_TEST_CHECK
 * the click handler refuses to pick more once the picked list holds MAX_QUESTION_COUNT entries.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TeachQuestionAdapter extends RecyclerView.Adapter<TeachQuestionAdapter.ViewHolder> {

    /**
     * Questions currently shown, in display order.
     */
    private Vector<TeachQuestion> questions = new Vector<>();
    private int currentType;
    /**
     * Picked questions. Only unchecking a row or removeCheck takes entries out, so addAllData and
     * clearData leave it as it is.
     */
    private List list = new ArrayList<TeachQuestion>();

    /**
     * Modes for currentType: the two DEFAULT modes show no checkbox handling, the two CHECK modes
     * let rows be picked.
     */
    public static final int TYPE_TEST_DEFAULT = 0;
    public static final int TYPE_TEST_CHECK = 1;
    public static final int TYPE_QUEST_LIB_DEFAULT = 2;
    public static final int TYPE_QUEST_LIB_CHECK = 3;

    public static final int MAX_QUESTION_COUNT = 10;

    public TeachQuestionAdapter(int currentType) {
        this.currentType = currentType;
    }

    /**
     * No notify happens here, so callers refresh to redraw rows in the new mode.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View element = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_teachquestion_item_, parent, false);

        return new ViewHolder(element);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final TeachQuestion question = questions.get(position);

        String quest = "";
        // getType must not return null, because a string switch calls hashCode on it; a code other
        // than "01", "02" or "03" leaves the label empty.
        switch (question.getType()) {
            case "01":
                quest = BaseApplication.context().getString(R.string.test_single);
                break;
            case "02":
                quest = BaseApplication.context().getString(R.string.test_mutil);
                break;
            case "03":
                quest = BaseApplication.context().getString(R.string.test_answer_question);
                break;
        }


        holder.type.setText(quest);
        final String desc = question.getQuestdesc();
        if (!TextUtils.isEmpty(desc)) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        } else {
            holder.desc.setVisibility(View.GONE);
        }


        // Each mode sets up the checkbox frame for this row; TYPE_TEST_DEFAULT changes nothing
        // here.
        switch (currentType) {
            case TYPE_TEST_DEFAULT: {
                break;
            }

            case TYPE_QUEST_LIB_DEFAULT: {
                holder.fl_check.setVisibility(View.GONE);
                break;
            }

            case TYPE_TEST_CHECK: {
                holder.fl_check.setVisibility(View.VISIBLE);
                // The box is set from the model, not kept from the view, because a recycled holder
                // may still show another question's state.
                holder.cb_img.setChecked(question.isIscheck());
                holder.fl_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // a test paper holds at most MAX_QUESTION_COUNT questions
                        if (!holder.cb_img.isChecked() && list.size() >= MAX_QUESTION_COUNT) {
                            BaseApplication.showToast(BaseApplication.context().getString(R.string.test_paper_can_have_ten_question));
                            return;
                        }
                        // The box still shows the old state at this point, so model, list and box
                        // are all set from its negation; an unchecked box gives setIscheck(true),
                        // list.add, then a checked box.
                        question.setIscheck(!holder.cb_img.isChecked());
                        if (!holder.cb_img.isChecked()) {
                            list.add(question);
                        } else {
                            list.remove(question);
                        }
                        holder.cb_img.setChecked(!holder.cb_img.isChecked());
                        // The listener gets the whole picked list, not only the question that
                        // changed.
                        if (onElementClickListener != null) {
                            onElementClickListener.onSelectCilck(list);
                        }

                    }
                });
                holder.cb_img.setChecked(question.isIscheck());
                break;
            }

            // Same toggle as TYPE_TEST_CHECK, but with no limit on how many questions are picked.
            case TYPE_QUEST_LIB_CHECK: {
                holder.fl_check.setVisibility(View.VISIBLE);
                holder.cb_img.setChecked(question.isIscheck());
                holder.fl_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        question.setIscheck(!holder.cb_img.isChecked());
                        if (!holder.cb_img.isChecked()) {
                            list.add(question);
                        } else {
                            list.remove(question);
                        }
                        holder.cb_img.setChecked(!holder.cb_img.isChecked());
                        if (onElementClickListener != null) {
                            onElementClickListener.onSelectCilck(list);
                        }
                    }
                });
                holder.cb_img.setChecked(question.isIscheck());
                break;
            }
        }


        final List<TeachQuestionImage> images = question.getImages();

        // A tap on the explain view shows the full description by lifting the line limit and the
        // ellipsis.
        holder.tv_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.desc.setMaxLines(Integer.MAX_VALUE);
                holder.desc.setEllipsize(null);
                holder.desc.setText(desc);
                // wait for the expanded text to be laid out before notifying
                holder.desc.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onElementClickListener != null) {
                            onElementClickListener.onExplainCilck(holder.desc, question);
                        }
                    }
                });
            }
        });

        // Each bind gives the strip a new inner adapter over this question's images.
        if (images != null && images.size() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View element = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_test_question_images, parent, false);

                    return new ItemImageViewHolder(element);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ItemImageViewHolder imageViewHolder = (ItemImageViewHolder) holder;
                    // Glide loads each image from the path held by its TeachQuestionImage.
                    Glide.with(BaseApplication.context()).load(images.get(position).getPath()).into(imageViewHolder.image);
                    imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onElementClickListener != null) {
                                onElementClickListener.onImageClick(v, images.get(position), question);
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return images.size();
                }
            });
            // Images scroll sideways in one row.
            holder.image.setLayoutManager(new LinearLayoutManager(BaseApplication.context(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            holder.image.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Replaces the shown questions and redraws all rows; the picked list is not touched.
     */
    public void addAllData(List<TeachQuestion> questionList) {
        questions.clear();
        questions.addAll(questionList);
        notifyDataSetChanged();
    }

    /**
     * No notify is sent, so callers must refresh before the list is drawn again.
     */
    public void clearData() {
        questions.clear();
    }

    /**
     * index must lie between 0 and the current size; the new questions are inserted before the
     * entry at index.
     */
    public void addAllDataByIndex(int index, List<TeachQuestion> questionList) {
        questions.addAll(index, questionList);
        notifyDataSetChanged();
    }

    /**
     * Looks up each view by id once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox cb_img;
        private FrameLayout fl_check;
        private TextView tv_explain;

        public TextView type;
        public TextView desc;
        public RecyclerView image;
        public TextView tv_test;

        public ViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.qst_type);
            desc = (TextView) itemView.findViewById(R.id.qst_desc);
            image = (RecyclerView) itemView.findViewById(R.id.qst_pic);
            tv_test = (TextView) itemView.findViewById(R.id.tv_test);
            fl_check = ((FrameLayout) itemView.findViewById(R.id.fl_check));
            cb_img = (CheckBox) itemView.findViewById(R.id.cb_img);
            tv_explain = (TextView) itemView.findViewById(R.id.tv_explain);
        }
    }

    /**
     * Optional; each call site checks it for null before use.
     */
    private OnElementClickListener onElementClickListener;

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Removes only from the shown questions and sends no notify; a picked copy stays until
     * removeCheck.
     */
    public void remove(TeachQuestion question) {

        questions.remove(question);
    }

    public void removeCheck(TeachQuestion question) {
        list.remove(question);
    }

    /**
     * Returns the picked list itself, so later picks and removals show up in the returned object.
     */
    public List<TeachQuestion> getSelectQuestion() {
        return list;
    }


    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    /**
     * Callbacks for taps on an image, changes to the picked list and expanding a description.
     */
    public interface OnElementClickListener {
        void onImageClick(View imageView, TeachQuestionImage image, TeachQuestion question);

        void onSelectCilck(List list);

        void onExplainCilck(TextView desc, TeachQuestion question);
    }

    /**
     * Holds one image view in a question's image strip.
     */
    private static class ItemImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ItemImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
