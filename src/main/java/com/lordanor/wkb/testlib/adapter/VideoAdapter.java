/*
 * Binds a list of WeikeBean records to video rows. Each row shows a title, a relative date, a
 * duration, a cover, a coloured state label, an upload mark, a trimmed comment and an optional
 * score. Each bound row's ProgressBar is recorded under its video id in a map that getProgresses
 * hands out; because holders are recycled, every bind first removes the holder's bar from older
 * keys. Clicks on info, play and delete go through one ItemOnClickListener per row to the external
 * VideoOnClickListener. A marker explain value that blanks the comment is set on the first row for
 * states "101" and "100", and refresh clears it.
 */
package com.lordanor.wkb.testlib.adapter;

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
import com.lordanor.wkb.testlib.listener.VideoOnClickListener;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.ScoreView;

import app.math.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editbar.DateUtils;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * Text and background colour used for one state label.
     */
    class State {
        int color;
        String desc;

        public State(int color, String desc) {
            this.color = color;
            this.desc = desc;
        }
    }

    /**
     * 保存所有视频信息
     */
    private List<WeikeBean> videos = new ArrayList<>();
    /**
     * Keys are the state strings stored on WeikeBean, and onBindViewHolder looks up
     * video.getState() here. Colours and strings are read from BaseApplication.resources() once,
     * when the adapter is constructed.
     */
    private Map<String, State> states = new HashMap<String, State>() {{
        put("101", new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_0)));
        put("100", new State(BaseApplication.resources().getColor(R.color.theme2_yellow), BaseApplication.resources().getString(R.string.testlib_state_1)));
        put("90", new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_2)));
        put("10", new State(BaseApplication.resources().getColor(R.color.theme2_green), BaseApplication.resources().getString(R.string.testlib_state_3)));
        put("20", new State(BaseApplication.resources().getColor(R.color.theme2_red), BaseApplication.resources().getString(R.string.testlib_state_4)));
        put("102", new State(BaseApplication.resources().getColor(R.color.theme2_grey), BaseApplication.resources().getString(R.string.testlib_state_5)));
    }};

    /**
     * 注册点监听，提供给外部转入
     */
    private VideoOnClickListener onClickListener;

    /**
     * Maps a video id to the ProgressBar of the row showing it. Each bar is kept under at most one
     * id, because a bind removes it from older keys before storing it again.
     */
    private Map<Long, ProgressBar> progresses = new HashMap<>();

    /**
     * 所有数据添加
     */
    public void addAllData(List<WeikeBean> videos) {
        // Appends to the current list rather than replacing it, then redraws every row.
        this.videos.addAll(videos);
        this.notifyDataSetChanged();
    }

    public void clearData() {
        // No notify call is made here; the rows on screen change at the next addAllData or
        // refresh.
        this.videos.clear();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }//容量

    /**
     * Returns the live map, so a holder of it sees entries added by later binds.
     */
    public Map getProgresses() {
        return progresses;
    }

    /**
     * 绑定视图显示
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WeikeBean video = videos.get(position);
        if (position == 0) {
            // Only position 0 in state "101" or "100" gets the marker. It overwrites the bean's
            // explain, so the comment step below shows no comment for that row.
            if ("101".equals(video.getState()) || "100".equals(video.getState())) {
                video.setExplain("$sHoWrEdO$");
            }
        }

        ItemOnClickListener itemOnClickListener = new ItemOnClickListener(video);
        holder.info.setOnClickListener(itemOnClickListener);
        holder.title.setText(video.getTitle());

        String time = video.getCreate_date();
        if (time != null) {
            time = DateUtils.formatTimeAgo(time, "yyyy-MM-dd HH:mm");
            holder.date.setText(time);
        } else {
            holder.date.setText("");
        }

        String duration = video.getDuration();
        // A duration without ':' is parsed as a long and formatted by formatDuration; a value that
        // already has ':' is shown as it is.
        if (duration.indexOf(":") < 0) {
            duration = StringUtils.formatDuration(Long.parseLong(duration));
        }
        holder.duration.setText(duration);

        String cover = video.getThumbnail();
        if (!StringUtils.isEmpty(cover)) {
            // The thumbnail name is appended to AppConfig.imagesDir. A decode that returns null
            // falls back to the default_video drawable, the same image used when there is no
            // thumbnail.
            Bitmap bitmap = BitmapUtils2.decodeBitmap(AppConfig.imagesDir + cover);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.default_video);
            }
            holder.cover.setImageBitmap(bitmap);
        } else {
            holder.cover.setImageResource(R.drawable.default_video);
        }

        // State 90 rows hide delete unless AppContext.isRuntimeEnvironmentOne() is true.
        if ("90".equals(video.getState()) && !AppContext.isRuntimeEnvironmentOne()) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(itemOnClickListener);
        }

        // One ItemOnClickListener serves info, play and delete; its onClick tells them apart by
        // view id.
        holder.play.setOnClickListener(itemOnClickListener);

        State state = states.get(video.getState());
        holder.state.setText(state.desc);
        holder.state.setBackgroundColor(state.color);

        // The yellow upload mark needs both state "90" and isUploaded() equal to "0". Every other
        // row resets it to transparent, since a recycled holder may still show it from an earlier
        // video.
        if("90".equals(video.getState()) && "0".equals(video.isUploaded())){
            holder.uploadState.setBackgroundColor(BaseApplication.resources().getColor(R.color.theme2_yellow));
        }else{
            holder.uploadState.setBackgroundColor(Color.TRANSPARENT);
        }

        // A recycled holder brings the same ProgressBar to a new video. Removing every entry that
        // points at this bar before storing it under the new id stops the previous video's id from
        // still reaching this row.
        progresses.values().removeAll(Collections.singleton(holder.progress));
        progresses.put(video.getId(), holder.progress);

        String data = video.getExplain();//视频评语显示
        int score = 0;
        if ("$sHoWrEdO$".equals(data)) {
            data = null;
        }
        // Explain text of the form score#sCoRe#comment is split in two. parts[0] is parsed as the
        // int score and parts[1] becomes the comment; for example, "4#sCoRe#Good" gives score 4
        // and comment "Good". "4#sCoRe#" gives score 4 and no comment, because String.split drops
        // trailing empty strings.
        if (!TextUtils.isEmpty(data) && data.indexOf("#sCoRe#") > -1) {
            String[] parts = data.split("#sCoRe#");
            if (parts.length > 0) {
                score = Integer.parseInt(parts[0]);
            }
            data = parts.length == 2 ? parts[1] : null;
        }
        if (!TextUtils.isEmpty(data)) {
            String endParent = "";
            // Comments longer than 14 characters are cut to their first 14, with "..." and the
            // see-more string added. The cut happens before Html.fromHtml, so markup characters
            // count toward the 14.
            if (data.length() > 14) {
                data = data.substring(0, 14) + "...";
                endParent = BaseApplication.context().getString(R.string.testlib_seemore);
            }
            // The Spanned from Html.fromHtml is joined with + and so turns into its plain text;
            // tags are removed and their styling is not kept.
            holder.explain.setText(BaseApplication.context().getString(R.string.testlib_explain) + Html.fromHtml(data) + endParent);
        } else {
            holder.explain.setText("");
        }

        // Scores of 3 or more show the score view; 0 (no score found), 1 and 2 hide it.
        if (score >= 3) {
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setSize(ScreenUtils2.dpToPx(14.0F));
            holder.score.setScore(score);
        } else {
            holder.score.setVisibility(View.GONE);
        }
    }//绑定

    /**
     * 根据view_testlib_video_item_布局
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_testlib_video_item_, parent, false);
        return new ViewHolder(view);
    }//创建视图

    private class ItemOnClickListener implements View.OnClickListener {

        private WeikeBean video;

        public ItemOnClickListener(WeikeBean video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped until a listener has been registered through setOnClickListener.
            if (onClickListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.video_info://点击信息
                    onClickListener.onInfoClick(video);
                    break;
                case R.id.video_play://点击播放
                    onClickListener.onPlay(video);
                    break;
                case R.id.video_delete://点击删除
                    onClickListener.onDeleteClick(video);
                    break;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View base;//根布局
        public ImageView cover;//封面
        public ScoreView score;//评分
        public TextView state;//显示状态所用
        public TextView uploadState;//显示视频是否上传
        public TextView explain;//显示评语
        public LinearLayout info;//基本信息
        public TextView title;//标题
        public TextView date;//显示日期所用
        public TextView duration;//显示时长所用
        public ImageView play;//>播放按钮
        public ImageView delete;//X删除
        public FrameLayout item;
        public FrameLayout uploadmask;
        public ProgressBar progress;

        public ViewHolder(View rootView) {
            super(rootView);
            base = rootView;//根
            cover = (ImageView) rootView.findViewById(R.id.video_cover);//封面
            score = (ScoreView) rootView.findViewById(R.id.video_score);//添加以评语为基准的评分
            state = (TextView) rootView.findViewById(R.id.video_state);//状态
            uploadState = (TextView) rootView.findViewById(R.id.video_upload_state);//上传状态

            explain = (TextView) rootView.findViewById(R.id.video_explain);//评语
            info = (LinearLayout) rootView.findViewById(R.id.video_info);
            title = (TextView) rootView.findViewById(R.id.video_title);//标题
            date = (TextView) rootView.findViewById(R.id.video_date);//日期
            duration = (TextView) rootView.findViewById(R.id.video_duration);//时长
            play = (ImageView) rootView.findViewById(R.id.video_play);//播放 >
            delete = (ImageView) rootView.findViewById(R.id.video_delete);//删除 《X
            uploadmask = (FrameLayout) rootView.findViewById(R.id.video_upload_mask);//上传遮罩
            progress = (ProgressBar) rootView.findViewById(R.id.video_upload_progress);//上传进度
        }
    }//ViewHolder

    public void refresh(List<WeikeBean> videos) {
        // The caller's list object itself becomes the adapter's data. Markers left on earlier
        // first rows are cleared to "", and the next bind of position 0 sets the marker again if
        // its state still qualifies.
        this.videos = videos;
        for (WeikeBean video : videos) {
            if ("$sHoWrEdO$".equals(video.getExplain())) {
                video.setExplain("");
            }
        }
        this.notifyDataSetChanged();
    }//视频刷新

    /**
     * 注册Item点击事件监听器
     */
    public void setOnClickListener(VideoOnClickListener listener) {
        this.onClickListener = listener;
    }//设置Item点击事件
}
