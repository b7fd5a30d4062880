/*
 * A draggable floating MP3 player view that holds an Mp3Player, a playlist in a RecyclerView, and
 * an expanded or collapsed panel positioned by FrameLayout margins. It runs in two modes: list
 * play, driven by setPlayList and the list rows, and single-track play, started by play(path).
 * While a single track plays, the list track is saved, and it is restored when that track
 * completes. Player callbacks update the views through sendUiMessage and the Handler callback, and
 * decoded audio bytes are passed on to an OutputStreamGroup that readers reach through
 * getOutputBuffer. Touches on the panel buttons are forwarded to onTouchEvent, which moves the
 * view, keeps it inside the wrapper size from setParams, and tells ClickListener whether a press
 * was short enough to count as a tap.
 */
package net.calritix.mp3player;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.math.StringUtils;
import app.stream2.CircularByteBuffer;
import net.calritix.listener.OnLongPressListener;
import app.dialog.DrawableIds;
import app.dialog.ViewIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import net.calritix.common.OutputStreamGroup;
import net.calritix.mp3player.Mp3Player.PlayerState;

/**
 * 可拖拽的MP3播放器<br>
 */
public class UIMP3Player extends LinearLayout implements PlayerListener {

    private LinearLayout playerBar;

    private LinearLayout expandPanel;

    private LinearLayout closedPanel;



    private TextView titleView; // 歌曲标题

    private ImageView playButton; // 播放按钮

    private SeekBar progressBar; // 歌曲播放进度

    private TextView curTimeView; // 歌曲当前时长

    private TextView totalTimeView; // 歌曲总时长

    private SeekBar volumeBar; // 音量调节滑动条

    private ImageView loopButton; // 循环播放按钮

    private RecyclerView playListView;

    private ImageView closedButton;

    private ImageView expandButton;

    private View listContainer;

    /**
     * Receivers told the path of a single track (from play) when it completes; filled by
     * setSuperMediaListener without duplicates.
     */
    private List<MediaListener> mediaListeners;

    private View listFoldButton;

    private PopupWindow editPopup;

    private float downX;

    private float downY;

    private long downTime = 0;

    private long upTime = 0;

    // 点坐标
    private float lastX;

    private float lastY;

    private Mp3Player player; // 播放器

    private PlayListAdapter playListAdapter;

    /**
     * The same list object is handed to the adapter, so swipes and drags in the list edit this
     * list directly and currentIndex indexes into it.
     */
    private List<MP3Info> playList;

    /**
     * Collects decoded bytes from onPlayerWriteData; its buffers are cleared on prepare, stop,
     * complete and hide.
     */
    private OutputStreamGroup outputGroup;

    /**
     * Bound to the looper of the thread that constructs the view; every view update requested by
     * player callbacks goes through it.
     */
    private Handler uiHandler;

    private LoopMode loopMode = LoopMode.SINGLE_CYCLE;

    // -1 空闲, 0 单曲播放(play), 1 列表播放
    private int playerState;

    /**
     * Index into playList of the list song to load; playCurrent wraps it to 0 when out of range,
     * and removeItem shifts it down when an earlier row is removed.
     */
    private int currentIndex = 0;

    private ClickListener clickListener = new ClickListener();

    private TouchListener touchListener = new TouchListener();

    private SeekListener seekListener = new SeekListener();

    /**
     * Snapshot of the list track taken when play(path) interrupts list play; switchToPending
     * restores it after the single track ends.
     */
    private TrackState pendingTrack;

    /**
     * Set in onTouchEvent on ACTION_UP to true only for presses shorter than 300 ms; ClickListener
     * toggles expand/close only when it is true.
     */
    private boolean dragged;

    private DisplayMode displayMode = DisplayMode.EXPAND;

    /**
     * Always this view; used inside the inner classes and anonymous listeners.
     */
    private UIMP3Player self;

    /**
     * Supplies wrapperWidth and wrapperHeight for clampToWrapper; setParams must be called before
     * the first drag release or expand.
     */
    private MP3PlayerParams playerParams;

    private OnLongPressListener longPressDetector;

    public UIMP3Player(Context context) {
        this(context, null);
    }

    /**
     * initPlayer runs before the Handler is created, and refreshList runs last so the adapter is
     * attached with a null list (zero rows) until setPlayList is called.
     */
    public UIMP3Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        self = this;
        initViews(context);
        initPlayer();
        uiHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // In single-track mode (state 0) every UI message is dropped, so the title, times
                // and list shown stay those of the list track.
                if (playerState == 0)
                    return false;
                // An empty message from sendUiMessage(null, null) carries no keys, so only
                // updatePlayIcon below takes effect.
                Bundle bundle = msg.getData();
                String title = bundle.getString("title");
                if (!StringUtils.isEmpty(title)) {
                    // Titles longer than 18 characters are cut to their first 18.
                    if (title.length() > 18) {
                        title = title.substring(0, 18);
                    }
                    titleView.setText(title);
                }
                String curtime = bundle.getString("curtime");
                if (!StringUtils.isEmpty(curtime)) {
                    curTimeView.setText(curtime);
                }
                String totaltime = bundle.getString("totaltime");
                if (!StringUtils.isEmpty(totaltime)) {
                    totalTimeView.setText(totaltime);
                }
                String next = bundle.getString("playnext");
                if (!StringUtils.isEmpty(next)) {
                    if (playListAdapter != null) {
                        playListAdapter.notifyDataSetChanged();
                    }
                }
                updatePlayIcon();
                return false;
            }
        });
        refreshList();


    }

    /**
     * 循环模式
     */
    public enum LoopMode {
        SINGLE_CYCLE, PLAY_IN_ORDER
    }

    private enum DisplayMode{
        EXPAND,CLOSE
    }
    /**
     * A copy of what was loaded: path, title, play state, loop mode, volume and last reported
     * position. Copies are made with createTrackState so that saved snapshots do not change when
     * currentTrack is updated in place.
     */
    private class TrackState {

        String path;

        Mp3Player.PlayerState state;

        LoopMode mode;

        int volume;

        long position;

        String title;
    }

    /**
     * Snapshot of a single track taken by prepareSwitch(true) when a playlist is set during single
     * play; switchToPending in state 1 turns it back into the current track.
     */
    private TrackState queuedTrack;

    /**
     * The track now loaded; pause, resume and stop update its state, and onPositionChanged updates
     * its position, so later snapshots know where and how to restore it.
     */
    private TrackState currentTrack;

    public interface MediaListener {

        void onStop(String path);

    }

    /**
     * Returns false so the button still performs its click after onTouchEvent has updated dragged
     * for this gesture.
     */
    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Like every listener here, input is ignored while a single track from play(path) is
            // playing.
            if (playerState == 0)
                return false;
            int id = v.getId();
            if (id == ViewIds.player_closed_btn || id == ViewIds.player_expand_btn) {
                self.onTouchEvent(event);
                return false;
            }
            return false;
        }

    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (playerState == 0)
                return;
            int id = v.getId();
            if (id == ViewIds.player_closed_btn) {
                if(dragged){
                    expand();
                }
            }
            if (id == ViewIds.player_expand_btn) {
                if (dragged) {
                    close();
                }
            }
            // Toggles between the two loop modes and swaps the icon; onComplete replays the track
            // only in SINGLE_CYCLE.
            if (id == ViewIds.mp3_loop) {
                switch (loopMode) {
                    case PLAY_IN_ORDER:
                        loopMode = LoopMode.SINGLE_CYCLE;
                        loopButton.setImageDrawable(getResources().getDrawable(DrawableIds.media_loop_new));
                        break;
                    case SINGLE_CYCLE:
                        loopMode = LoopMode.PLAY_IN_ORDER;
                        loopButton.setImageDrawable(getResources().getDrawable(DrawableIds.media_loop_no));
                        break;
                    default:
                        break;
                }
            }
            if (id == ViewIds.mp3_play_btn) {
                // The player's own state decides the toggle, so the button works even after
                // playback ended by itself.
                if (player.getState() == PlayerState.PLAYING) {
                    pause();
                } else {
                    resume();
                }
            }
            if (id == ViewIds.mp3_list_fold) {
                if (listContainer.getVisibility() == View.VISIBLE) {
                    listContainer.setVisibility(View.GONE);
                } else {
                    listContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so progress set by onVolumeChanged also reaches
            // player.setVolume.
            if (playerState == 0)
                return;
            if (seekBar.getId() == ViewIds.mp3_volume_bar) {
                player.setVolume(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (playerState == 0)
                return;
            seekBar.getId();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playerState == 0)
                return;
            int id = seekBar.getId();
            if (id == ViewIds.mp3_progressbar) {
                int loc = seekBar.getProgress();
                // The bar holds ms and the player takes us. Example: 245000 becomes 245000000.
                player.seekTo((long) (loc * 1000));
                try {
                    // After seeking, playback is started even if the player was paused before the
                    // drag.
                    player.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (id == ViewIds.mp3_volume_bar) {
                player.setVolume(seekBar.getProgress());
            }
        }

    }

    /**
     * 测量view的高度
     */
    private int measureHeight(LinearLayout props) {
        // Runs a measure pass with the WRAP_CONTENT constants and returns the measured height,
        // which clampToWrapper uses as the expanded panel's height.
        props.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return props.getMeasuredHeight();
    }

    private TrackState createTrackState(String path, String title, PlayerState state, LoopMode mode, int volume, long position) {
        TrackState trackState = new TrackState();
        trackState.path = path;
        trackState.title = title;
        trackState.state = state;
        trackState.mode = mode;
        trackState.volume = volume;
        trackState.position = position;
        return trackState;
    }

    private void initViews(Context context) {
        // With attachToRoot true, inflate returns this view, so ui lookups search the whole
        // player.
        View ui = LayoutInflater.from(context).inflate(R.layout.view_uimp3player_, this, true);

        playerBar = (LinearLayout) ui.findViewById(ViewIds.view_mp3_player);

        expandPanel = (LinearLayout) ui.findViewById(ViewIds.player_expand);

        // The controls of the bar are looked up inside playerBar, while the panels and the list
        // are looked up from the root.
        titleView = (TextView) playerBar.findViewById(ViewIds.mp3_title);

        playButton = (ImageView) playerBar.findViewById(ViewIds.mp3_play_btn);

        progressBar = (SeekBar) playerBar.findViewById(ViewIds.mp3_progressbar);

        volumeBar = (SeekBar) playerBar.findViewById(ViewIds.mp3_volume_bar);

        curTimeView = (TextView) playerBar.findViewById(ViewIds.mp3_time1);

        totalTimeView = (TextView) playerBar.findViewById(ViewIds.mp3_time2);

        loopButton = (ImageView) playerBar.findViewById(ViewIds.mp3_loop);

        expandButton = (ImageView) ui.findViewById(ViewIds.player_expand_btn);

        playListView = (RecyclerView) ui.findViewById(ViewIds.rv);

        listContainer = ui.findViewById(ViewIds.ll_list);

        listFoldButton = ui.findViewById(ViewIds.mp3_list_fold);

        // 布局的响应事件
        expandButton.setOnClickListener(clickListener);
        expandButton.setOnTouchListener(touchListener);
        playButton.setOnClickListener(clickListener);
        progressBar.setOnSeekBarChangeListener(seekListener);
        volumeBar.setOnSeekBarChangeListener(seekListener);
        loopButton.setOnClickListener(clickListener);
        listFoldButton.setOnClickListener(clickListener);
        // 关闭状态
        closedPanel = (LinearLayout) ui.findViewById(ViewIds.player_closed);
        closedButton = (ImageView) ui.findViewById(ViewIds.player_closed_btn);
        closedButton.setOnClickListener(clickListener);
        closedButton.setOnTouchListener(touchListener);
        // 长按检测器
        longPressDetector = new OnLongPressListener() {
            @Override
            public void onLongPress(float x, float y) {
                if (playerState == 0)
                    return;
                showEditPopup();
            }
        };
        longPressDetector.setTimeout(1000);
    }

    /**
     * A null key posts an empty message that only refreshes the play icon; otherwise exactly one
     * key/value pair is sent per message, and the handler applies it on its own thread.
     */
    private void sendUiMessage(String key,String value){
        if(key==null){
            uiHandler.sendEmptyMessage(0);
        }else{
            Message message = uiHandler.obtainMessage();
            Bundle bundle= new Bundle();
            bundle.putString(key,value);
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }
    }

    // ---------------------------------状态转移 start---------------------------------//
    private void prepareSwitch(boolean forepost) {
        if (currentTrack == null) {
            return;
        }
        if (forepost) {
            pendingTrack = null;
            if (playerState == 0) {
                queuedTrack = createTrackState(currentTrack.path, currentTrack.title, currentTrack.state, currentTrack.mode, currentTrack.volume, currentTrack.position);
            } else {
                queuedTrack = null;
            }
        } else {
            queuedTrack = null;
            if (playerState == 1) {
                pendingTrack = createTrackState(currentTrack.path, currentTrack.title, currentTrack.state, currentTrack.mode, currentTrack.volume, currentTrack.position);
            } else {
                pendingTrack = null;
            }
        }
    }

    /**
     * Restores the saved snapshot of the other mode, or drops to idle (-1) when none is saved;
     * playback itself is not started here. In state 0 the list track gets back its loop mode,
     * source and volume, and a seek to its position only if it was PLAYING when saved. In state 1
     * the queued single track gets back only its loop mode and source. Any other state is left as
     * is.
     */
    private void switchToPending() {
        switch (playerState) {
            case 0:
                if (pendingTrack != null) {
                    loopMode = pendingTrack.mode;
                    player.setDataSource(pendingTrack.path);
                    player.setVolume(pendingTrack.volume);
                    if (pendingTrack.state == PlayerState.PLAYING) {
                        player.seekTo(pendingTrack.position);
                    }
                    playerState = 1;
                    currentTrack = createTrackState(pendingTrack.path, pendingTrack.title, pendingTrack.state, pendingTrack.mode, pendingTrack.volume, pendingTrack.position);
                    pendingTrack = null;
                    return;
                }
                break;
            case 1:
                if (queuedTrack != null) {
                    loopMode = queuedTrack.mode;
                    player.setDataSource(queuedTrack.path);
                    playerState = 0;
                    currentTrack = createTrackState(queuedTrack.path, queuedTrack.title, queuedTrack.state, queuedTrack.mode, queuedTrack.volume, queuedTrack.position);
                    queuedTrack = null;
                    return;
                }
                break;
            default:
                return;
        }
        playerState = -1;
    }

    /**
     * The time texts go through the handler, but the bar is reset directly.
     */
    private void resetProgress() {
        sendUiMessage("curtime",formatTime(0));
        sendUiMessage("totaltime",formatTime(0));

        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    // ---------------------------------状态转移 end---------------------------------//

    // ---------------------------------PlayerListener start---------------------------------//


    @Override
    public void onPrepared(Mp3Player player) {
        Log.d("######", "onPlayerPlaybackStarted");
        // Leftover bytes from the previous source are dropped before new data is written.
        outputGroup.clearOutputByteBuffer();
        switch (playerState) {
            case 0:
                break;
            case 1:
                // Progress bar units are milliseconds. Here duration us / 1000 sets the max, e.g.
                // 245300000 us gives 245300. onPositionChanged and the seek handler use the same scale.
                int d = (int) (player.getDuration() / 1000);
                sendUiMessage("curtime",formatTime(0));
                sendUiMessage("totaltime",formatTime(d));
                progressBar.setMax(d);
                break;
            default:
                break;
        }
    }

    private void showEditPopup() {

        // The popup's only action, delete, calls hide(), which stops playback and removes the
        // player from view.
        LayoutInflater inflater = (LayoutInflater) self.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_mp3player_editbar, null);

        TextView tv = (TextView) popupView.findViewById(ViewIds.object_delete);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                self.hide();
                editPopup.dismiss();
            }
        });

        final int[] position = new int[2];
        self.getLocationOnScreen(position);

        // Focusable with a transparent background drawable, so a touch outside or the back key
        // dismisses it; it is placed at the player's screen position, 20 px higher.
        editPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editPopup.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        editPopup.setBackgroundDrawable(cd);

        editPopup.setAnimationStyle(R.style.popwindow_anim_style);
        editPopup.showAtLocation(playerBar, Gravity.NO_GRAVITY, position[0], position[1] - 20);

        editPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * The "playnext" key makes the handler redraw the list, so the row colours follow the playing
     * flags.
     */
    private void notifyPlayNext() {
        sendUiMessage("playnext","playnext");
    }

    private void updatePlayIcon() {
        // PAUSING and STOPPED show the play icon and PLAYING shows pause; any other state leaves
        // the icon unchanged.
        switch (player.getState()) {
            case PAUSING:
                playButton.setImageDrawable(getResources().getDrawable(DrawableIds.media_play_new));
                break;
            case PLAYING:
                playButton.setImageDrawable(getResources().getDrawable(DrawableIds.media_pause_new));
                break;
            case STOPPED:
                playButton.setImageDrawable(getResources().getDrawable(DrawableIds.media_play_new));
                break;
            default:
                break;
        }
    }

    // ---------------------------------Listener end---------------------------------//

    private void playCurrent() {
        // Loads the song at currentIndex in list mode but does not start it; the list click and
        // removeItem call resume() afterwards, setPlayList does not. playList must be non-empty,
        // since safeIndex returns 0 for an empty list and get(0) then fails.
        final int position = safeIndex();
        clearPlayingFlags(playList);
        MP3Info info = playList.get(position);
        info.setPlaying(true);
        // The snapshot starts at position 0 and keeps the player's current state and volume until
        // pause or resume updates it.
        currentTrack = createTrackState(info.getPath(), info.getTitle(), player.getState(), loopMode, player.getVolume(), 0);
        // Set before the UI messages so the handler, which drops messages in state 0, applies the
        // title and time reset.
        playerState = 1;
        if (player.getState() == PlayerState.PLAYING) {
            pause();
        }
        sendUiMessage("title",info.getTitle());
        resetProgress();
        notifyPlayNext();
        player.setDataSource(info.getPath());
    }

    private void clearPlayingFlags(List<MP3Info> list) {
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            MP3Info tmp = list.get(i);
            if (tmp.playing()) {
                tmp.setPlaying(false);
            }
        }
    }

    private int safeIndex() {
        // Wraps an index past the end to 0: with 3 songs, 5 gives 0 and 2 stays 2.
        return (currentIndex > (playList.size() - 1)) ? 0 : currentIndex;
    }

    private int measureWidth(LinearLayout props) {
        props.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return props.getMeasuredWidth();
    }

    private void initPlayer() {
        // The Mp3Player reports every callback to this view, including the decoded bytes that go
        // to outputGroup.
        outputGroup = new OutputStreamGroup();
        player = new Mp3Player();
        player.setListener(this);
        player.setVolume(-1);
        // Idle: no track is loaded in either mode.
        playerState = -1;
    }

    /**
     * Formats a millisecond count as minutes and seconds of a UTC time of day, so 245300 gives
     * "04:05"; minutes wrap every hour, so 3600000 gives "00:00". A new formatter is built on
     * every call.
     */
    public static String formatTime(long time) {
        SimpleDateFormat fm = new SimpleDateFormat("mm:ss");
        fm.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return fm.format(time);
    }

    private void moveBy(float x, float y) {
        // x and y are deltas from lastX/lastY, so the margin moves by the finger's current offset
        // from the down point. Example: down at local x 50, next move at 58 moves the view 8 px
        // right; the finger then reads 50 again and adds 0, so the grabbed point stays under it.
        // The parent must use FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) self.getLayoutParams();
        int dragX = params.leftMargin;
        int dragY = params.topMargin;
        dragX += (int) lastX + (int) x - (int) downX;
        dragY += (int) lastY + (int) y - (int) downY;
        params.leftMargin = dragX;
        params.topMargin = dragY;
        self.setLayoutParams(params);
    }

    private void clampToWrapper() {
        // A margin below 0 is reset to 10, and one past the wrapper edge is pulled back by the
        // panel size plus one closed-panel width. In CLOSE mode the panel is taken as a square of
        // the closed width. Example: wrapper 1080, panel 600, closed 100, leftMargin 700 > 480
        // gives 380.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) self.getLayoutParams();
        int targetWidth = measureWidth(expandPanel);
        int targetHeight = measureHeight(expandPanel);
        int closedWidth = measureWidth(closedPanel);
        if (displayMode == DisplayMode.CLOSE) {
            targetWidth = targetHeight = closedWidth;
        }
        int windowWidth = playerParams.wrapperWidth;
        int windowHeight = playerParams.wrapperHeight;
        if (params.leftMargin < 0) {
            params.leftMargin = 10;
        }
        if (params.leftMargin > (windowWidth - targetWidth)) {
            params.leftMargin = windowWidth - targetWidth - closedWidth;
        }
        if (params.topMargin < 0) {
            params.topMargin = 10;
        }
        if (params.topMargin > (windowHeight - targetHeight)) {
            params.topMargin = windowHeight - targetHeight - closedWidth;
        }
        self.setLayoutParams(params);
    }

    /**
     * Shows the song titles with the playing one highlighted; a tap switches to that song, and
     * swipe and drag from ItemMoveCallback remove or reorder songs in the shared list.
     */
    private class PlayListAdapter extends RecyclerView.Adapter {

        private List<MP3Info> items;

        public void setItems(List<MP3Info> items) {
            this.items = items;
            notifyDataSetChanged();

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mp3_list, parent, false);
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            final MP3Info info = items.get(position);
            holder.titleView.setText(info.getTitle());
            if (info.playing()) {
                holder.titleView.setTextColor(Color.parseColor("#41BE56"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#575757"));
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so rows moved since binding still map to
                    // their song. Tapping the row that is already playing does nothing.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || items.get(pos).playing())
                        return;
                    clearPlayingFlags(items);
                    currentIndex = pos;
                    playCurrent();
                    resume();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void removeItem(int adapterPosition) {
            // Out-of-range positions are ignored, and the last remaining song is never removed;
            // getMovementFlags also stops swipes at one item.
            if (adapterPosition > items.size() - 1)
                return;
            if (items.size() == 1) {
                // 单首歌曲不响应删除事件
                return;
            }
            if (items.get(adapterPosition).playing()) {
                // currentIndex now points at the song that followed the removed one, or wraps to 0
                // through safeIndex. Example: 4 songs, removing playing index 3 leaves 3 songs,
                // and safeIndex turns 3 into 0.
                items.remove(adapterPosition);
                // 移除正在播放的歌曲,自动跳转至下曲
                stop();
                playCurrent();
                resume();
                notifyPlayNext();
            } else {
                items.remove(adapterPosition);
                // Removing a row before the current one shifts currentIndex down so it still names
                // the same song.
                if (adapterPosition < currentIndex)
                    currentIndex--;
                notifyDataSetChanged();
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            private AppCompatTextView titleView;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (AppCompatTextView) itemView.findViewById(ViewIds.tv_name);
            }
        }

        /**
         * Swaps the two rows as a drag passes them; playing flags travel with their MP3Info, while
         * currentIndex is left unchanged here.
         */
        public void itemMove(int adapterPosition, int adapterPosition1) {
            Collections.swap(items, adapterPosition, adapterPosition1);
            notifyItemMoved(adapterPosition, adapterPosition1);
        }
    }

    // ---------------------------------Public API start---------------------------------//

    public void expand() {

        // 避免重复执行
        if (displayMode == DisplayMode.EXPAND)
            return;
        // The left margin moves left by the width gained, so the right edge stays where the
        // collapsed button was. Example: expanded 600, closed 100, leftMargin 900 becomes 400;
        // clampToWrapper then pulls it back inside if needed.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) self.getLayoutParams();
        // 改用收起前的宽
        int targetWidth = measureWidth(expandPanel);
        params.width = targetWidth;
        params.height = LayoutParams.WRAP_CONTENT;
        int oldWidth = measureWidth(closedPanel);
        int delta = targetWidth - oldWidth;
        params.leftMargin -= delta;
        self.setLayoutParams(params);
        expandPanel.setVisibility(View.VISIBLE);
        closedPanel.setVisibility(View.GONE);
        displayMode= DisplayMode.EXPAND;
        clampToWrapper();
        refreshList();
    }

    /**
     * The inverse of expand: the left margin grows by the width lost, so the right edge stays put.
     * Example: full width 600, closed 100, leftMargin 400 becomes 900. No clamping is done here.
     */
    public void close() {
        if (displayMode == DisplayMode.CLOSE)
            return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) self.getLayoutParams();
        int closedWidth = measureWidth(closedPanel);
        params.width = closedWidth;
        params.height = LayoutParams.WRAP_CONTENT;
        int targetWidth = measureWidth(this);
        params.leftMargin = params.leftMargin + targetWidth - closedWidth;
        self.setLayoutParams(params);
        expandPanel.setVisibility(View.GONE);
        closedPanel.setVisibility(View.VISIBLE);
        displayMode= DisplayMode.CLOSE;
    }

    /**
     * Sets absolute margins in the FrameLayout parent; no clamping is applied.
     */
    public void setPosition(float x, float y) {
        FrameLayout.LayoutParams pars = (FrameLayout.LayoutParams) self.getLayoutParams();
        pars.leftMargin = (int) x;
        pars.topMargin = (int) y;
        self.setLayoutParams(pars);
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Setting the bar fires SeekListener.onProgressChanged, which in turn calls
        // player.setVolume unless a single track is playing.
        volumeBar.setProgress(volume);
    }

    public void setOutputFlag(int flags, boolean isSet) {
        outputGroup.setFlag(flags, isSet);
    }

    @Override
    public void onPositionChanged(long position) {
        // The position is stored in both modes so that prepareSwitch snapshots carry the latest
        // resume point.
        if(currentTrack!=null){
            currentTrack.position=position;
        }
        switch (playerState) {
            case 0:
                break;
            case 1:
                // Microseconds to the bar's milliseconds: 61500000 gives 61500, shown as "01:01".
                int currentProgress = (int) (position / 1000);
                sendUiMessage("curtime",formatTime(currentProgress));
                progressBar.setProgress(currentProgress);
                break;
            default:
                break;
        }
    }

    public void play(String path) {
        // Only a list or idle state is snapshotted; a second play() during single play keeps the
        // earlier pendingTrack.
        if (playerState != 0)
            prepareSwitch(false);
        loopMode = LoopMode.PLAY_IN_ORDER;
        if (player.getState() == PlayerState.PLAYING) {
            pause();
        }
        // The source is reloaded only when the path differs from the track already loaded.
        if (currentTrack == null || !path.equals(currentTrack.path)) {
            player.setDataSource(path);
        }
        updatePlayIcon();
        playerState = 0;
        player.setVolume(600);
        // The snapshot state is null until resume() sets it to PLAYING.
        currentTrack = createTrackState(path, "", null, loopMode, player.getVolume(), 0);
        resume();
    }

    /**
     * 设置播放列表<br>
     */
    public void setPlayList(List<MP3Info> list) {
        // Takes the playlist over from a single track: the single track is queued, the first or
        // current song is loaded (not started), and a hidden player is made visible. currentIndex
        // is not reset, so it wraps to 0 only when it is past the new list's end.
        prepareSwitch(true);
        playList = list;
        refreshList();
        playCurrent();
        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopped(Mp3Player player) {
        // Dropping buffered bytes means readers see nothing from the stopped source.
        outputGroup.clearOutputByteBuffer();
    }

    public CircularByteBuffer getOutputBuffer(int bufferSize) {
        // Readers of the decoded audio get their buffer from outputGroup here; onPlayerWriteData
        // fills it.
        return outputGroup.getCircularByteBuffer(bufferSize);
    }

    @Override
    public void onError(Mp3Player player) {}

    @Override
    public void onComplete(Mp3Player player) {
        outputGroup.clearOutputByteBuffer();
        // State 0 is entered only through play() or switchToPending, both of which set
        // currentTrack, so its path is there for the listeners. After they are told, the saved
        // list track is restored or the player goes idle. In list mode the bar is reset and the
        // track replays only in SINGLE_CYCLE; in PLAY_IN_ORDER nothing further is started here.
        switch (playerState) {
            case 0:
                if (mediaListeners != null) {
                    for (MediaListener item : mediaListeners) {
                        if (item != null) {
                            item.onStop(currentTrack.path);
                        }
                    }
                }
                switchToPending();
                break;
            case 1:
                progressBar.setProgress(0);
                sendUiMessage(null,null);
                if (loopMode == LoopMode.SINGLE_CYCLE) {
                    resume();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerWriteData(byte[] data, int offset, int length) {
        outputGroup.writeData(data, offset, length);
    }

    /**
     * Stops playback, hides the view and drops buffered output; the loaded state and playlist are
     * kept.
     */
    public void hide() {
        player.stop(false);
        this.setVisibility(View.GONE);
        outputGroup.clearOutputByteBuffer();
    }

    /**
     * Acts only when a single track from play(path) is playing: it is paused and the saved list
     * track, if any, is loaded back without starting; otherwise the state becomes idle.
     */
    public void resumeIfPlaying() {
        if (playerState == 0) {
            if (player.getState() == PlayerState.PLAYING) {
                pause();
                switchToPending();
            }
        }
    }

    /**
     * pause, resume and stop each forward to the player, record the state on currentTrack for
     * later snapshots, and refresh the play icon through an empty message.
     */
    public void pause() {
        player.pause();
        if (currentTrack != null) {
            currentTrack.state = PlayerState.PAUSING;
        }
        sendUiMessage(null,null);
    }

    public void resume() {
        player.play();
        if (currentTrack != null) {
            currentTrack.state = PlayerState.PLAYING;
        }
        sendUiMessage(null,null);
    }

    public void stop() {
        player.stop(true);
        if (currentTrack != null) {
            currentTrack.state = PlayerState.STOPPED;
        }
        sendUiMessage(null,null);
    }

    public Mp3Player getMp3Player() {
        return player;
    }

    public MP3Info getPlayList() {
        // Returns the first list entry only while the player is visible and has a list, otherwise
        // null.
        if (self.getVisibility() == View.VISIBLE && self.playList != null) {
            return self.playList.get(0);
        }
        return null;
    }

    public int getUIWidth() {
        // Measures whichever panel the current display mode shows.
        return measureWidth(displayMode == DisplayMode.CLOSE ? closedPanel : expandPanel);
    }

    /**
     * Swiping a row removes it through removeItem and dragging it reorders it; both are disabled
     * when the list has one song or fewer.
     */
    private class ItemMoveCallback extends ItemTouchHelper.Callback {

        private PlayListAdapter adapter;

        public ItemMoveCallback(PlayListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            if (adapter != null) {
                adapter.removeItem(viewHolder.getAdapterPosition());
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            adapter.itemMove(from, to);
            return true;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (adapter.getItemCount() <= 1)
                return makeMovementFlags(0, 0);
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

    }

    /**
     * The adapter, layout manager, divider and touch helper are set up once, on the first call
     * from the constructor; later calls only hand the current list to the adapter and re-apply the
     * height limit.
     */
    public void refreshList() {
        if (playListAdapter == null) {
            playListAdapter = new PlayListAdapter();
            playListView.setAdapter(playListAdapter);
            playListView.setLayoutManager(new LinearLayoutManager(getContext()));
            playListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            ItemTouchHelper helper = new ItemTouchHelper(new ItemMoveCallback(playListAdapter));
            helper.attachToRecyclerView(playListView);
        }
        playListAdapter.setItems(playList);
        setMaxHeight(true);
    }

    private void setMaxHeight(boolean limit) {
        // The height is limited only for lists longer than 3 songs.
        if (!limit || playListView == null || playList == null || playList.size() <= 3)
            return;
        // Posted so that it runs after layout, when a row exists with a measured height; the list
        // is then sized to 3 rows, e.g. 120 px rows give 360 px. If no row exists yet, nothing
        // changes.
        self.post(new Runnable() {

            @Override
            public void run() {
                View child = playListView.getChildAt(0);
                if (child == null)
                    return;
                ViewGroup.LayoutParams para = playListView.getLayoutParams();
                int h = child.getMeasuredHeight();
                para.height = h * 3;
                para.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playListView.setLayoutParams(para);
            }
        });
    }

    // ---------------------------------Public API end---------------------------------//


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Coordinates are local to the view that received the event, including buttons forwarding
        // through TouchListener; within one gesture they stay consistent. Returning true keeps the
        // gesture coming to this view.
        float x = me.getX(0);
        float y = me.getY(0);
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                downTime = System.currentTimeMillis();
                dragged = false;
                longPressDetector.onTouchDown(x,y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag margin itself is computed in moveBy from lastX and downX.
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                moveBy(deltaX, deltaY);
                lastX = x;
                lastY = y;
                dragged = true;
                longPressDetector.onTouchMove(x,y);
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // 短按视为点击
                dragged = upTime - downTime < 300;
                clampToWrapper();
                longPressDetector.onTouchUp(x,y);
                break;
        }
        return true;
    }
    public void setParams(MP3PlayerParams param){
        playerParams= param;
    }

    /**
     * Listeners are added once each, by equals, and are never removed; they are called only when a
     * single track from play(path) completes.
     */
    public void setSuperMediaListener(MediaListener listener) {
        if (mediaListeners == null) {
            mediaListeners = new ArrayList<>();
        }
        if (!mediaListeners.contains(listener)) {
            mediaListeners.add(listener);
        }
    }
}
