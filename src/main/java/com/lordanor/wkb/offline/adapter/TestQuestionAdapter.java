/*
 * Shows questions as file rows with a type label, an optional description, a horizontal strip of
 * images and a download button. The button's state comes from the local question table and the
 * download utility. Binding links each Question to its row through the question's tag. The
 * download callbacks use that tag to repaint whichever row currently shows the question, then pass
 * events to the listener set with setOnDownloadListener. Image taps go to the listener set with
 * setOnImageClickListener, and both listeners are read only when events happen.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.entity.QuestionImage;
import com.lordanor.wkb.offline.entity.IFile;
import com.lordanor.wkb.offline.utils.QuestionDownloadUtil;

import java.util.List;

public class TestQuestionAdapter extends BaseFileAdapter {

    private OnImageClickListener onImageClickListener;
    private QuestionDownloadUtil.OnDownloadListener onDownloadListener;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, IFile file) {
        // The base adapter hands each item over as an IFile, and this adapter casts every item to
        // Question.
        final Question question = (Question) file;
        final ItemViewHolder h = (ItemViewHolder) holder;
        // Links the question to the holder now showing it. The download callbacks read this tag,
        // so they update whichever row currently displays the question, and no row when it is null.
        if (h.question != null && h.question != question && h.question.getTag() == h)
            h.question.setTag(null);
        h.question = question;
        question.setTag(h);
        String type;
        // Codes "01", "02" and "03" map to the single-choice, multiple-choice and answer-question
        // labels. Any other code leaves the label empty.
        switch (question.getType()) {
            case "01":
                type = BaseApplication.context().getString(R.string.test_single);
                break;
            case "02":
                type = BaseApplication.context().getString(R.string.test_mutil);
                break;
            case "03":
                type = BaseApplication.context().getString(R.string.test_answer_question);
                break;
            default:
                type = "";
        }
        h.type.setText(type);
        String desc = question.getQuestdesc();
        if (!TextUtils.isEmpty(desc)) {
            h.desc.setVisibility(View.VISIBLE);
            h.desc.setText(desc);
        } else h.desc.setVisibility(View.GONE);
        final List<QuestionImage> images = question.getImages();
        // The image list is read without a null check, so each question must carry a list, even if
        // it is empty.
        if (images.size() > 0) {
            h.image.setVisibility(View.VISIBLE);
            // A new adapter and horizontal layout manager are attached on every bind, so the strip
            // always shows the images of the question now in this row.
            RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
                @Override
                public int getItemCount() {
                    return images.size();
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ItemImageViewHolder h = (ItemImageViewHolder) holder;
					Glide.with(BaseApplication.context()).load(images.get(position).getUri()).into(h.image);
                    h.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Here position is the image's index within the strip, not the row's
                            // position.
                            if (onImageClickListener != null)
                                onImageClickListener.onImageClick(view, images.get(position), question);
                        }
                    });
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_question_images, parent, false);
                    return new ItemImageViewHolder(view);
                }
            };
            h.image.setAdapter(adapter);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BaseApplication.context(), LinearLayoutManager.HORIZONTAL, false);
            h.image.setLayoutManager(layoutManager);
        } else h.image.setVisibility(View.GONE);

        // Looks up the locally stored question by id. questid must parse as a decimal int, or
        // parseInt throws NumberFormatException.
        List<TeachQuestion> quests = TeachQuestionDaoHelper.getInstance().queryByQuestionId(Integer.parseInt(question.getQuestid()));
        // Counts as downloaded when the lookup returns at least one row and the first row is null
        // or has deletestate "0". A single row with deletestate "1" falls through to the download
        // branch.
        if (quests != null && quests.size() != 0 && (quests.size() <= 0 || quests.get(0) == null || "0".equals(quests.get(0).getDeletestate()))) {
            // Clearing the listener matters because a recycled row may still hold the download
            // listener from an earlier bind.
            h.download.setOnClickListener(null);
            h.download.setText(BaseApplication.context().getString(R.string.test_has_download));
            h.download.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_grey));
        } else {
            h.download.setText(BaseApplication.context().getString(R.string.test_download));
            h.download.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
            // A task still running for this question shows the downloading label instead, and the
            // click listener below is set either way.
            if (!QuestionDownloadUtil.getInstance().isTaskOver(question.getQuestid())) {
                h.download.setText(BaseApplication.context().getString(R.string.test_downloading));
                h.download.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
            }
            h.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
                    // Registers callbacks with the shared QuestionDownloadUtil instance at click
                    // time, then starts the download for the logged-in user's id and this
                    // question.
                    QuestionDownloadUtil.getInstance().setOnDownloadListener(new QuestionDownloadUtil.OnDownloadListener() {
                        @Override
                        public void onComplete(int tag) {
                            // The tag is null when no row shows this question. The repaint is then
                            // skipped, but the outer listener is still told that the download
                            // completed.
                            ItemViewHolder viewHolder = (ItemViewHolder) question.getTag();
                            if (viewHolder != null) {
                                // The row turns grey and reads downloaded. It keeps its click
                                // listener until it is bound again and the table lookup runs.
                                viewHolder.download.setText(BaseApplication.context().getString(R.string.test_has_download));
                                viewHolder.download.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_grey));
                            }
                            if (onDownloadListener != null)
                                onDownloadListener.onComplete(tag);
                        }

                        @Override
                        public void onDownloading(int tag) {
                            ItemViewHolder viewHolder = (ItemViewHolder) question.getTag();
                            // Unlike onComplete, progress and start events are not forwarded when
                            // no row shows the question.
                            if (viewHolder == null) return;
                            if (onDownloadListener != null)
                                onDownloadListener.onDownloading(tag);
                        }

                        @Override
                        public void onPreExecute(int tag) {
                            ItemViewHolder viewHolder = (ItemViewHolder) question.getTag();
                            if (viewHolder == null) return;
                            viewHolder.download.setText(BaseApplication.context().getString(R.string.test_downloading));
                            viewHolder.download.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
                            if (onDownloadListener != null)
                                onDownloadListener.onPreExecute(tag);
                        }
                    }).download(loginUserBean.getUserid(), question);
                }
            });
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFileViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_question, parent, false);
        return new ItemViewHolder(view);
    }

    public void setOnDownloadListener(QuestionDownloadUtil.OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, QuestionImage data, Question question);
    }

    private static class ItemImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ItemImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView type;
        public TextView download;
        public TextView desc;
        public RecyclerView image;
        /**
         * The question last bound to this holder. onBindViewHolder uses it to clear that
         * question's tag before taking a new one, so a recycled row stops getting the old
         * question's download updates.
         */
        public Question question;

        public ItemViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.qst_type);
            download = (TextView) itemView.findViewById(R.id.qst_download);
            desc = (TextView) itemView.findViewById(R.id.qst_desc);
            image = (RecyclerView) itemView.findViewById(R.id.qst_pic);
        }
    }
}
