/*
 * Shows a list of questions in a RecyclerView where at most one question is marked as selected at
 * a time. Rows come in through addAllData, which appends and redraws. Tapping a row clears the
 * selected flag on every question and sets it on the tapped one. getSelectedQuestion returns the
 * first flagged question. Because the flag is kept on the Question objects, it survives view
 * recycling.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.entity.QuestionImage;

import java.util.Vector;

/**
 * 试题选择
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
	private Context			mContext;
	/**
	 * Display order is insertion order. clearData and addAllData only change this list, never the
	 * Question objects, so selection flags stay on the objects themselves.
	 */
	private Vector<Question>	questionList	= new Vector<Question>();

	public QuestionAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void addAllData(Vector<Question> dataList) {
		questionList.addAll(dataList);
		notifyDataSetChanged();
	}

	/**
	 * No notification is sent here, so the RecyclerView keeps drawing the old rows until a notify
	 * happens, for example through addAllData.
	 */
	public void clearData() {
		questionList.clear();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_question_, parent, false);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		Question question = questionList.get(position);

		holder.type.setText(getType(question.getType()));
		holder.desc.setText(question.getQuestdesc());
		if (question.getImages() != null && question.getImages().size() > 0) {
			QuestionImage image = question.getImages().get(0);
			// TODO 加载图片
		}

		// Both branches are needed because holders are recycled; without the GONE branch, a reused
		// view could keep the check mark of an earlier row.
		if (question.isSelected()) {
			holder.checked.setVisibility(View.VISIBLE);
		} else {
			holder.checked.setVisibility(View.GONE);
		}

		// The listener captures the position from bind time. That is safe here because
		// notifyDataSetChanged rebinds every row. Example: with row 0 selected, tapping row 2
		// clears row 0, flags row 2, and redraws both.
		holder.questionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Question question : questionList) {
					question.setSelected(false);
				}
				questionList.get(position).setSelected(true);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return questionList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public FrameLayout	questionItem;
		public TextView		type;
		public TextView		desc;
		public ImageView	image;
		public ImageView	checked;

		public ViewHolder(View itemView) {
			super(itemView);
			questionItem = (FrameLayout) itemView.findViewById(R.id.question_item);
			type = (TextView) itemView.findViewById(R.id.qtype);
			desc = (TextView) itemView.findViewById(R.id.qdesc);
			image = (ImageView) itemView.findViewById(R.id.qimage);
			checked = (ImageView) itemView.findViewById(R.id.qchecked);
		}
	}

	/**
	 * 选中的Question
	 * 
	 * @return
	 */
	public Question getSelectedQuestion() {
		// Returns null when no question has been tapped yet, or when every loaded question has its
		// flag false.
		Question question = null;
		for (Question q : questionList) {
			if (q.isSelected()) {
				question = q;
				break;
			}
		}
		return question;
	}

	/**
	 * Codes other than "01", "02" and "03" return null, which the caller passes to setText. A null
	 * code throws NullPointerException, because switch on a String dereferences it.
	 */
	private String getType(String type) {
		String typeName = null;
		switch (type) {
			case "01":	// 01表示单选题
				typeName = "单选题";
				break;
			case "02":	// 02表示多选题
				typeName = "多选题";
				break;
			case "03":	// 03表示解答 题目
				typeName = "解答题";
				break;
		}
		return typeName;
	}

}
