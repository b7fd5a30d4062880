/*
 * RecyclerView adapter for the user's submitted videos. Each row shows a title, relative date,
 * duration, cover frame, status badge, shortened comment and score. A single per-row listener
 * sends taps on the info, delete and play views to the outside VideoHbOnClickListener, dispatching
 * by view id. While binding, the adapter records each video id's progress bar in a map, which
 * getProgresses exposes. addAllData appends rows, while refresh replaces the whole list.
 */
package com.lordanor.wkb.hbtestlib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.hbtestlib.listener.VideoHbOnClickListener;
import com.lordanor.wkb.hbtestlib.model.VideoDetailsBean;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.ScoreView;

import app.math.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editbar.DateUtils;

/**
 * 展示用户所提交的视频，每条视频的进度在这里
 */
public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.ViewHolder> {
	/**
	 * refresh stores the caller's list itself, so addAllData and clearData later change that same
	 * list.
	 */
	private List<VideoDetailsBean> videos = new ArrayList();
	private VideoHbOnClickListener onClickListener;
	/**
	 * Keyed by video id and filled in onBindViewHolder, never cleared. Holders are recycled, so an
	 * entry points to the bar of the holder last bound for that video.
	 */
	private Map<Integer, ProgressBar> progresses = new HashMap();
	private Context context = null;

	/**
	 * Badge colour and text for status codes 0 to 4; status -1 reuses entry 0 in onBindViewHolder.
	 */
	private Map<Integer, State> states = new HashMap() {
		{
			put(0, new State(BaseApplication.resources().getColor(R.color.theme2_yellow), BaseApplication.resources().getString(R.string.testlib_state_1)));
			put(1, new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_2)));
			put(2, new State(BaseApplication.resources().getColor(R.color.theme2_green), BaseApplication.resources().getString(R.string.testlib_state_3)));
			put(3, new State(BaseApplication.resources().getColor(R.color.theme2_red), BaseApplication.resources().getString(R.string.testlib_state_4)));
			put(4, new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_5)));
		}
	};

	public MyVideoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 格式化视频持续时间
	 *
	 * @param time 单位:s
	 */
	public static String formatTime3(long time) {
		// Seconds below 60 give only two digits, so 7 gives "07". Otherwise it shows minutes and
		// seconds with no hour part, so 125 gives "2:05" and 3725 gives "62:05".
		if (time < 60) return String.format("%02d", time);
		else return String.format("%d:%02d", time / 60, time % 60);
	}

	/**
	 * 加载视频封面
	 */
	public static void loadCover(ImageView iv, String url, Context context) {
		// A null context skips loading entirely. Glide's frame() takes microseconds, so the cover
		// is the frame at one second, centre-cropped.
		if (context != null) {
			RequestManager builder = Glide.with(context);
			builder.applyDefaultRequestOptions(new RequestOptions().frame(1000000L).centerCrop());
			builder.load(url).into(iv);
		}
	}

	public void addAllData(List<VideoDetailsBean> videos) {
		this.videos.addAll(videos);
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the view, so the caller must refresh or add data afterwards for the screen
	 * to update.
	 */
	public void clearData() {
		this.videos.clear();
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	public Map getProgresses() {
		return progresses;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		VideoDetailsBean videoDetailsBean = videos.get(position);
		// One listener per bind serves info, delete and play, and it tells them apart by view id.
		final ItemOnClickListener listener = new ItemOnClickListener(videoDetailsBean);
		holder.info.setOnClickListener(listener);
		holder.title.setText(videoDetailsBean.getTitle());
		String dateStr = videoDetailsBean.getCreate_time();
		// Every field is set on both branches because recycled holders still carry the previous
		// row's values.
		if (dateStr != null) {
			dateStr = DateUtils.formatTimeAgo(dateStr, "yyyy-MM-dd HH:mm");
			holder.date.setText(dateStr);
		} else {
			holder.date.setText("");
		}
		String duration = String.valueOf(videoDetailsBean.getVideo_time());
		// A value with no colon is parsed as a number of seconds and formatted; a value that
		// already has a colon is shown as it is. Non-numeric text without a colon throws
		// NumberFormatException.
		if (duration.indexOf(":") < 0) duration = StringUtils.formatDuration(Long.parseLong(duration));
		holder.duration.setText(duration);
		String url = videoDetailsBean.getUrl();
		loadCover(holder.cover, url, context);
		// Status 1 hides the delete button; any other status shows it again and attaches the
		// listener.
		if (1 == videoDetailsBean.getStatus()) {
			holder.delete.setVisibility(View.GONE);
		} else {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(listener);
		}
		holder.play.setOnClickListener(listener);
		// Qualified 0 overrides the status badge with fixed grey text.
		if (videoDetailsBean.getQualified() == 0) {
			holder.state.setText("不合格");
			holder.state.setBackgroundColor(BaseApplication.resources().getColor(R.color.theme2_grey));
		} else {
			State st = videoDetailsBean.getStatus() == -1 ? states.get(0) : states.get(videoDetailsBean.getStatus());
			holder.state.setText(st.desc);
			holder.state.setBackgroundColor(st.color);
		}

		progresses.put(videoDetailsBean.getId(), holder.progress);

		int rate=videoDetailsBean.getGrade();
		String tipstr = videoDetailsBean.getComment();
		if (!TextUtils.isEmpty(tipstr)) {
			String seemore = "";
			// Comments longer than 14 characters are cut to 14 plus "...", followed by the
			// see-more text. Html.fromHtml runs on the cut text, and string concatenation keeps
			// only its plain characters.
			if (tipstr.length() > 14) {
				tipstr = tipstr.substring(0, 14) + "...";
				seemore = BaseApplication.context().getString(R.string.testlib_seemore);
			}
			holder.explain.setText(BaseApplication.context().getString(R.string.testlib_explain) + Html.fromHtml(tipstr) + seemore);
		}else{
			holder.explain.setText("");
		}
		// Only grades of 3 or more show the score, drawn at 14dp converted to pixels.
		if (rate >= 3) {
			// recycled holders may have hidden the score before
			holder.score.setVisibility(View.VISIBLE);
			holder.score.setSize(ScreenUtils2.dpToPx(14.0F));
			holder.score.setScore(rate);
		}else{
			holder.score.setVisibility(View.GONE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false, because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_testlib_video_item_, parent, false);
		return new ViewHolder(view);
	}

	public void refresh(List<VideoDetailsBean> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	public void setOnClickListener(VideoHbOnClickListener listener) {
		this.onClickListener = listener;
	}

	class State {
		public State(int color, String desc) {
			this.color = color;
			this.desc = desc;
		}

		int color;
		String desc;
	}

	/**
	 * Does nothing until setOnClickListener has been called, and ignores any view id other than
	 * the three row buttons.
	 */
	private class ItemOnClickListener implements View.OnClickListener {
		private VideoDetailsBean video;

		public ItemOnClickListener(VideoDetailsBean video) {
			this.video = video;
		}

		@Override
		public void onClick(View v) {
			if (null == onClickListener) return;
			switch (v.getId()) {
				case R.id.video_delete:
					onClickListener.onDeleteClick(video);
					break;
				case R.id.video_info:
					onClickListener.onInfoClick(video);
					break;
				case R.id.video_play:
					onClickListener.onPlay(video);
					break;
			}
		}
	}

	/**
	 * 对RecyclerView嵌入的布局中的view进行重新绑定，将view暴露出来
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View base;
		public ImageView cover;
		public ImageView play;
		public ImageView delete;
		public TextView title;
		public LinearLayout info;
		public TextView date;
		public TextView state;
		public TextView explain;
		public TextView duration;
		public ScoreView score;
		public FrameLayout item;
		public FrameLayout uploadmask;
		public TextView uploadState;
		public ProgressBar progress;

		public ViewHolder(View itemview) {
			super(itemview);
			this.base = itemview;
			cover = itemview.findViewById(R.id.video_cover);
			score = itemview.findViewById(R.id.video_score);
			state = itemview.findViewById(R.id.video_state);
			uploadState = itemview.findViewById(R.id.video_upload_state);
			explain = itemview.findViewById(R.id.video_explain);
			info = itemview.findViewById(R.id.video_info);
			title = itemview.findViewById(R.id.video_title);
			date = itemview.findViewById(R.id.video_date);
			duration = itemview.findViewById(R.id.video_duration);
			play = itemview.findViewById(R.id.video_play);
			delete = itemview.findViewById(R.id.video_delete);
			uploadmask = itemview.findViewById(R.id.video_upload_mask);
			progress = itemview.findViewById(R.id.video_upload_progress);
		}
	}
}
