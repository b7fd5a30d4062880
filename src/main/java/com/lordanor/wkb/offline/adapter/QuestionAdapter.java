/*
 * Shows a list of Question items. Each row has a type label, an optional description, a preview of
 * its first image and a save action that passes the question to an OnOperateListener.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.entity.QuestionImage;

import java.util.List;
import java.util.Vector;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
    /**
     * Starts empty and changes only through addAllData and clearData.
     */
    private Vector<Question> questions = new Vector<>();
    private QuestionAdapter.OnOperateListener onOperateListener;

    /**
     * Appends to the current items rather than replacing them; items must not be null, since
     * Vector.addAll throws on null.
     */
    public void addAllData(Vector<Question> items) {
        questions.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view; the rows update on the next addAllData refresh or on the caller's
     * own notify call.
     */
    public void clearData() {
        questions.clear();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Question question = questions.get(position);
        // Type "01" is labelled single choice and every other value multiple choice.
        viewHolder.type.setText("01".equals(question.getType()) ? BaseApplication.context().getString(R.string
                .test_single) : BaseApplication.context().getString(R.string.mutil_choose));

        String questdesc = question.getQuestdesc();
        // Visibility is set in both branches so a recycled row does not keep a previous
        // description.
        if (!TextUtils.isEmpty(questdesc)) {
            viewHolder.desc.setVisibility(View.VISIBLE);
            viewHolder.desc.setText(questdesc);
        } else {
            viewHolder.desc.setVisibility(View.GONE);
        }
        List<QuestionImage> images = question.getImages();
        // getImages must not return null here. With no images the preview is hidden; otherwise
        // only the first image is loaded.
        if (images.size() > 0) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // Load the first image into the preview
            Glide.with(BaseApplication.context()).load(images.get(0).getUri()).into(viewHolder.image);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // The click passes this position's captured question and is ignored when no listener is
        // set.
        viewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperateListener != null) {
                    onOperateListener.onSave(question);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_question_item_, viewGroup,
                false);
        return new ViewHolder(inflate);
    }

    public void setOnOperateListener(QuestionAdapter.OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    public interface OnOperateListener {
        void onSave(Question question);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView type, download, desc;
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.qst_type);
            download = (TextView) itemView.findViewById(R.id.qst_download);
            desc = (TextView) itemView.findViewById(R.id.qst_desc);
            image = (ImageView) itemView.findViewById(R.id.qst_pic);
        }
    }
}
