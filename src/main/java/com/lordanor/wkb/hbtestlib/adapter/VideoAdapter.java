/*
 * Fills RecyclerView rows from a list of WeikeBean records, showing each row's title, relative
 * date, duration, cover bitmap, state badge, explanation text and star score. The adapter owns the
 * list: addAllData appends and notifies, refresh swaps in a new list and notifies, and clearData
 * only empties it. Each bound row's progress bar is stored under the record id in a map that
 * callers reach through getProgresses. Taps on a row's info area, play icon and delete icon all go
 * to one per-row listener, which hands the record to the VideoOnClickListener set from outside.
 */
package com.lordanor.wkb.hbtestlib.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.hbtestlib.listener.VideoOnClickListener;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.ScoreView;

import app.editbar.DateUtils;
import app.math.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * Maps each state code that onBindViewHolder looks up to a badge background color and label.
     * The values are read from resources once, when the adapter is constructed, through this
     * anonymous subclass's initializer.
     */
    private Map<String, State> states = new HashMap<String, State>() {
        {
            put("101", new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_0)));
            put("100", new State(BaseApplication.resources().getColor(R.color.theme2_yellow), BaseApplication.resources().getString(R.string.testlib_state_1)));
            put("90", new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_2)));
            put("10", new State(BaseApplication.resources().getColor(R.color.theme2_green), BaseApplication.resources().getString(R.string.testlib_state_3)));
            put("20", new State(BaseApplication.resources().getColor(R.color.theme2_red), BaseApplication.resources().getString(R.string.testlib_state_4)));
            put("102", new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_5)));
        }
    };

    /**
     * Caches the row's child views once per inflated row, so binding does not repeat findViewById
     * for every position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View base;
        public ImageView cover;
        public ScoreView score;
        public TextView state;
        public TextView uploadState;
        public TextView explain;
        public LinearLayout info;
        public TextView title;
        public TextView date;
        public TextView duration;
        public ImageView play;
        public ImageView delete;
        public FrameLayout uploadmask;
        public ProgressBar progress;
        public FrameLayout item;

        public ViewHolder(View base) {
            super(base);
            this.base = base;
            cover = (ImageView) base.findViewById(R.id.video_cover);
            score = (ScoreView) base.findViewById(R.id.video_score);
            state = (TextView) base.findViewById(R.id.video_state);
            uploadState = (TextView) base.findViewById(R.id.video_upload_state);
            explain = (TextView) base.findViewById(R.id.video_explain);
            info = (LinearLayout) base.findViewById(R.id.video_info);
            title = (TextView) base.findViewById(R.id.video_title);
            date = (TextView) base.findViewById(R.id.video_date);
            duration = (TextView) base.findViewById(R.id.video_duration);
            play = (ImageView) base.findViewById(R.id.video_play);
            delete = (ImageView) base.findViewById(R.id.video_delete);
            uploadmask = (FrameLayout) base.findViewById(R.id.video_upload_mask);
            progress = (ProgressBar) base.findViewById(R.id.video_upload_progress);
        }
    }

    /**
     * refresh assigns the caller's list object here rather than copying it, so later changes the
     * caller makes to that list show up after the next notify.
     */
    private List<WeikeBean> videos = new ArrayList<>();
    /**
     * Holds the progress bar of the row last bound for each record id. Rows are recycled, so one
     * ProgressBar can stay mapped under several ids; an entry is replaced only when the same id is
     * bound again.
     */
    private Map<Long, ProgressBar> progresses = new HashMap<>();

    /**
     * Appends after the existing items and redraws every row; the beans themselves are shared with
     * the caller, not copied.
     */
    public void addAllData(List<WeikeBean> videos) {
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * No notify call is made here, so the RecyclerView shows the change only after a later
     * addAllData or refresh.
     */
    public void clearData() {
        this.videos.clear();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Returns the live map, so callers can reach a bound row's progress bar by record id.
     */
    public Map getProgresses() {
        return progresses;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WeikeBean weike = videos.get(position);
        // When the first row has state "101" or "100", its bean's explanation is overwritten with
        // a marker string. This changes the shared bean; the marker is treated as empty further
        // down in this method and is blanked in refresh.
        if (0 == position && ("101".equals(weike.getState()) || "100".equals(weike.getState()))) {
            weike.setExplain("$sHoWrEdO$");
        }
        ItemOnClickListener itemOnClickListener = new ItemOnClickListener(weike);
        holder.info.setOnClickListener(itemOnClickListener);
        holder.title.setText(weike.getTitle());
        // A null date clears the text, so a recycled row does not keep the previous record's date.
        String date = weike.getCreate_date();
        if (date != null) {
            date = DateUtils.formatTimeAgo(date, "yyyy-MM-dd HH:mm");
            holder.date.setText(date);
        } else {
            holder.date.setText("");
        }
        String duration = weike.getDuration();
        // A duration that already contains a colon is shown as it is. Otherwise it is parsed as a
        // long and formatted, so "95" becomes 95 before formatDuration; text with neither a colon
        // nor a number throws NumberFormatException.
        if (duration.indexOf(":") < 0) {
            duration = StringUtils.formatDuration(Long.parseLong(duration));
        }
        holder.duration.setText(duration);
        String cover = weike.getThumbnail();
        Bitmap coverBitmap = null;
        // An empty thumbnail shows default_video. A thumbnail file that cannot be
        // decoded falls back to default_video.
        if (!StringUtils.isEmpty(cover)) {
            // The cover path is the images directory joined with the thumbnail name.
            coverBitmap = BitmapUtils2.decodeBitmap(AppConfig.imagesDir + cover);
            if (coverBitmap == null) {
                coverBitmap = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.default_video);
            }
            holder.cover.setImageBitmap(coverBitmap);
        } else {
            holder.cover.setImageResource(R.drawable.default_video);
        }
        // The delete icon is hidden only for state "90" outside runtime environment one. Every
        // other row shows and wires it, which also resets visibility on recycled rows.
        if ("90".equals(weike.getState()) && !AppContext.isRuntimeEnvironmentOne()) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(itemOnClickListener);
        }
        holder.play.setOnClickListener(itemOnClickListener);
        // The record's state must be a key of states; its label and color style the badge.
        State status = states.get(weike.getState());
        holder.state.setText(status.desc);
        holder.state.setBackgroundColor(status.color);
        // The upload badge turns yellow only for state "90" with isUploaded "0"; otherwise it is
        // set transparent so a recycled row does not keep the color.
        if ("90".equals(weike.getState()) && "0".equals(weike.isUploaded())) {
            holder.uploadState.setBackgroundColor(BaseApplication.resources().getColor(R.color.theme2_yellow));
        } else {
            holder.uploadState.setBackgroundColor(Color.TRANSPARENT);
        }
        progresses.put(weike.getId(), holder.progress);
        // #sCoRe#
        String explain = weike.getExplain();
        // The first-row marker counts as no explanation here.
        if ("$sHoWrEdO$".equals(explain)) {
            explain = null;
        }
        String tempExplain = explain;
        int score = 0;
        // An explanation containing the score separator is split on it. The first part is parsed
        // as the score, and the second part becomes the text only when the split gives exactly two
        // parts. For example, "4#sCoRe#Good work" gives score 4 and the text "Good work".
        // "4#sCoRe#" gives score 4 and no text, because split drops trailing empty strings.
        if (!TextUtils.isEmpty(explain) && tempExplain.indexOf("#sCoRe#") > -1) {
            String[] exps = tempExplain.split("#sCoRe#");
            if (exps.length > 0) {
                score = Integer.parseInt(exps[0]);
            }
            explain = null;
            if (exps.length == 2) {
                explain = exps[1];
                tempExplain = exps[1];
            }
        }
        // Text longer than 14 characters is cut to its first 14, then "..." and the see-more
        // string are added. A 20-character text therefore shows 14 characters, the ellipsis and
        // the suffix. Length is measured on the raw string before Html.fromHtml, so markup counts
        // toward the 14.
        int exLength = 14;
        String suffix = "";
        if (!TextUtils.isEmpty(explain)) {
            if (tempExplain.length() > exLength) {
                tempExplain = tempExplain.substring(0, exLength) + "...";
                suffix = BaseApplication.context().getString(R.string.testlib_seemore);
            }
            // Concatenating turns the Spanned from Html.fromHtml into plain text, so the row shows
            // the tag-free text without styling.
            holder.explain.setText(BaseApplication.context().getString(R.string.testlib_explain) + Html.fromHtml(tempExplain) + suffix);
        } else {
            holder.explain.setText("");
        }
        // Stars appear only for a score of 3 or more; rows with no parsed score keep 0 and hide
        // the view.
        if (score >= 3) {
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setSize(ScreenUtils2.dpToPx(14.0F));
            holder.score.setScore(score);
        } else {
            holder.score.setVisibility(View.GONE);
        }
    }

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_testlib_video_item_, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Blanks any marker explanation left by an earlier bind, so the marker comes back only when
     * the new first row binds with state "101" or "100".
     */
    public void refresh(List<WeikeBean> videos) {
        this.videos = videos;
        for (WeikeBean weike : videos) {
            if ("$sHoWrEdO$".equals(weike.getExplain())) {
                weike.setExplain("");
            }
        }
        notifyDataSetChanged();
    }

    private VideoOnClickListener onClickListener;

    public void setOnClickListener(VideoOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    class State {
        int color;
        String desc;

        public State(int color, String desc) {
            this.color = color;
            this.desc = desc;
        }
    }

    /**
     * A new instance is made on each bind and holds that row's record, so one object serves info,
     * play and delete and tells them apart by view id. Taps do nothing until setOnClickListener
     * has been called, and any other view id is ignored.
     */
    private class ItemOnClickListener implements View.OnClickListener {

        private WeikeBean video;

        public ItemOnClickListener(WeikeBean video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            if (onClickListener == null) {
                return;
            }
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
}
