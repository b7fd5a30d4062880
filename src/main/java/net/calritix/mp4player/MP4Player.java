/*
 * Shows an MP4 video as a floating, resizable panel inside a wrapper area, with play/pause, seek,
 * mute, rotate, zoom and close controls. load stores the caller's MP4PlayerParams, lays out the
 * views and creates a PlayerController, whose events arrive through playerListener. onPrepared
 * sizes the panel to the video's aspect ratio, seeks to the saved position and starts playback.
 * Geometry changes go through updateLayout, which writes both the FrameLayout margins and size and
 * the params rect; zoomIn and zoomOut change only the layout. Playback-driven UI changes are
 * posted to a Handler as small message codes, and an idle timer hides the controls once touches
 * stop.
 */
package net.calritix.mp4player;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.DrawableIds;
import app.dialog.ViewIds;

import common.util.timer.IdleTimer;

import net.calritix.common.OutputStreamGroup;

public class MP4Player extends FrameLayout {
    /**
     * Receives play, stop and close notifications, each tagged with viewTag so the receiver can
     * tell which player fired.
     */
    private PlaybackListener closeListener;
    private String viewTag;
    private LinearLayout controlBar;
    private LinearLayout buttonBar;
    private ImageView rotateClockwiseButton;
    private ImageView rotateCounterclockwiseButton;
    private ImageView volumeButton;
    private TextView currentTimeView;

    /**
     * Gets decoded audio bytes from the player, which VideoViewPlayer installs once the media is
     * prepared, and passes the same byte range on to output.
     */
    private net.protyposis.android.mediaplayer.AudioDelegate audioListener = new net.protyposis.android.mediaplayer.AudioDelegate() {
        @Override
        public void onPlayerWriteData(byte[] bytes, int offsetInBytes, int sizeInBytes) {
            output.writeData(bytes, offsetInBytes, sizeInBytes);
        }
    };

    /**
     * Shared by the play, close, rotate and zoom buttons. Every click first restarts the idle
     * timer, so the controls stay visible while they are being used.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            operateTimer.onOperate();

            int id = v.getId();
            if(id == ViewIds.mp4_play_btn) {
                // Toggles on the player's own state rather than on the playing flag.
                if (player.isPlaying()) {
                    pause();
                }
                else {
                    play();
                }
            }
            if(id == ViewIds.videoview_close) {
                // close runs before onClose, so the listener sees a player that is already stopped
                // and hidden.
                close();
                if(closeListener != null) {
                    closeListener.onClose(viewTag);
                }
            }
            if(id == ViewIds.videoview_rotate_clockwise) {
                rotate(90);
            }
            if(id == ViewIds.videoview_rotate_counterclockwise) {
                rotate(-90);
            }
            if(id == ViewIds.videoview_zoom) {
                // While zoomed, onTouchEvent ignores moves, so the fitted view can't be dragged or
                // resized.
                zoomed = !zoomed;
                setZoomed(zoomed);
            }
        }
    };

    /**
     * Attached to the control bar and, when movable, to the volume button; it only records when
     * the volume button is pressed. It returns false so the event is not consumed here.
     * onTouchEvent's ACTION_UP then toggles mute when the release comes within 300 ms of this
     * time.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == ViewIds.mp4_play_volume) {
                lastTouchTime = System.currentTimeMillis();
            }
            return false;
        }
    };

    /**
     * Runs on the looper of the thread that builds the view, so player callbacks post their UI
     * changes through it. Code 0 shows the play icon and hides the controls, and 1 shows the pause
     * icon. Any other code is treated as a time in milliseconds for the time label.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    playButton.setImageResource(DrawableIds.media_play);
                    setControlsVisible(false);
                    break;
                case 1:
                    playButton.setImageResource(DrawableIds.media_pause);
                    break;
                default:
                    durationView.setText(formatTime(msg.what));
                    break;
            }
            return false;
        }
    });

    /**
     * Hides both bars when it reports no operation; clicks, user seeks and touches call onOperate
     * to restart it.
     */
    private IdleTimer operateTimer;

    /**
     * Formats milliseconds as zero-padded mm:ss, dropping leftover milliseconds, and minutes are
     * not capped at 59. Example: 125000 gives 125 s, that is 2 min 5 s, so "02:05"; 6000000 gives
     * "100:00".
     */
    private String formatTime(int value) {
        int seconds = value / 1000;
        String minutes = String.valueOf(seconds / 60);
        if(minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        String remainderSeconds = String.valueOf(seconds % 60);
        if(remainderSeconds.length() == 1) {
            remainderSeconds = "0" + remainderSeconds;
        }
        return minutes + ":" + remainderSeconds;
    }
    /**
     * The place where position and size are applied. It writes the layout margins and size, then
     * copies the same values into params, so later drags, rotations and zoomOut start from them.
     * It then picks the button bar orientation and resizes the video. The video gets the rotation
     * field, not the degree argument.
     */
    private void updateLayout(float left, float top, float width, float height, int degree) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        params.leftMargin = (int) left;
        params.topMargin = (int) top;
        // Layout values are truncated to whole pixels, while params keep the unrounded floats.
        int w = params.width = (int) width;
        int h = params.height = (int) height;
        this.setLayoutParams(params);

        this.params.left = left;
        this.params.top = top;
        this.params.width = width;
        this.params.height = height;
        this.params.degree = degree;

        // 高度足够时按钮工具条竖向排列
        setButtonsVertical(this.params.height > buttonBarHeight + 50);

        setVideoSize(w, h, rotation);
    }
    /**
     * The player is given even dimensions: an odd width is rounded up and an odd height rounded
     * down, so 641x361 becomes 642x360. Does nothing before a player exists or after close.
     */
    private void setVideoSize(int w, int h, int degree) {
        if(player != null) {
            // 视频宽高取偶数
            if(w % 2 != 0) w++;
            if(h % 2 != 0) h--;
            player.setVideoSize(w, h, degree);
        }
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mp4player_, this, true);

        operateTimer = new IdleTimer(1000) {
            @Override
            public void onNoOperate() {
                setControlsVisible(false);
            }
        };

        // The wrapper later receives the player's video view in load.
        wrapper = this.findViewById(ViewIds.player_wrapper);

        controlBar = this.findViewById(ViewIds.videoview_control);
        controlBar.setOnTouchListener(touchListener);
        playButton = this.findViewById(ViewIds.mp4_play_btn);
        playButton.setOnClickListener(clickListener);
        progressBar = this.findViewById(ViewIds.mp4_progressbar);
        progressBar.setOnSeekBarChangeListener(seekListener);
        currentTimeView = this.findViewById(ViewIds.mp4_time1);
        durationView = this.findViewById(ViewIds.mp4_time2);

        closeButton = this.findViewById(ViewIds.videoview_close);
        closeButton.setOnClickListener(clickListener);
        buttonBar = this.findViewById(ViewIds.videoview_btns);
        rotateClockwiseButton = this.findViewById(ViewIds.videoview_rotate_clockwise);
        rotateClockwiseButton.setOnClickListener(clickListener);
        rotateCounterclockwiseButton = this.findViewById(ViewIds.videoview_rotate_counterclockwise);
        rotateCounterclockwiseButton.setOnClickListener(clickListener);
        zoomButton = this.findViewById(ViewIds.videoview_zoom);
        zoomButton.setOnClickListener(clickListener);
        // The volume button gets its listener in configureViews, because that depends on whether
        // the player is movable.
        volumeButton = this.findViewById(ViewIds.mp4_play_volume);

        // Measured once here; updateLayout compares the view height against it to choose the
        // button bar orientation.
        buttonBarHeight = measureHeight(buttonBar);
    }

    /**
     * The caller's object, updated in place by this view: the current rect and degree, playback
     * position msec, duration and video size from onPrepared, and the destroyed flag set by close.
     */
    private MP4PlayerParams params;
    /**
     * Null until load succeeds and again after close; play, pause, close, setVideoSize and the
     * player callbacks check for null first.
     */
    private PlayerController player;
    private PlayerEventListener playerListener = new PlayerEventListener() {
        @Override
        public void onPrepared(int width, int height, int duration) {
            // Drops callbacks that arrive after close has cleared player.
            if(player == null) return;

            params.duration = duration;
            params.previewWidth = width;
            params.previewHeight = height;

            // Starts from the saved width, or minWidth when none is saved, and derives the height
            // from the video's aspect ratio. If that is taller than the wrapper, it uses 80% of
            // the wrapper height and derives the width back. Example: a 1920x1080 video at width
            // 400 gives height 225; with wrapperHeight 200 this becomes height 160 and width 284.
            int w = (int) params.width;
            if(w == 0) w = params.minWidth;

            int h = (int) (w * ((float)height/width));
            if(h > params.wrapperHeight) {
                h = (int) (params.wrapperHeight*0.8f);
                w = (int) (h * ((float)width/height));
            }
            updateLayout(params.left, params.top, w, h, params.degree);

            progressBar.setMax(duration);
            currentTimeView.setText(formatTime(duration));

            // Playback always starts here, even without autoplay. onFrameChange then pauses it on
            // the first frame that arrives while autoplay is off and play has not been called.
            player.seekTo(seekPosition);
            player.play();

            Message msg = handler.obtainMessage(params.autoplay ? 1 : 0);
            handler.sendMessage(msg);

            setControlsVisible(false);
        }
        @Override
        public void onSeek(int position) {
            if(player == null) return;
            // While the user drags the seek bar, player positions are dropped so they don't move
            // the thumb under the finger.
            if(!seeking) progressBar.setProgress(position);
        }
        @Override
        public void onSeekComplete(int position) {
            if(player == null) return;
            if(!seeking) progressBar.setProgress(position);
        }
        @Override
        public void onCompletion() {
        }
        @Override
        public void onFrameChange(int curTime) {
            if(player == null) return;

            // playing is set only by play, pause and stopPlayback. With autoplay off, each frame
            // that arrives before a user play pauses the player again.
            if(!params.autoplay && !playing) pause();

            if(!seeking) {
                progressBar.setProgress(curTime);
                // Within the last 500 ms the end counts as reached, and code 0 switches to the
                // play icon and hides the controls. Otherwise the frame time itself is posted as
                // the message code for the time label.
                if(params.duration - curTime < 500) {
                    handler.sendMessage(handler.obtainMessage(0));
                }
                else {
                    handler.sendMessage(handler.obtainMessage(curTime));
                }
            }
        }
        @Override
        public void onError(String message) {
        }
        @Override
        public void onInfo(String message) {
        }
    };

    /**
     * Sorts a touch, in view coordinates, into one of four 130-pixel corner squares, or -1 for
     * everything else; only 2 (bottom right) resizes, and any other value drags. Corners are
     * tested top-left, top-right, bottom-right, bottom-left, so where squares overlap on a small
     * view the earlier one wins. Example: on a 400x300 view, a touch at (380, 290) gives 20 and 10
     * from the right and bottom edges, both under 130, so 2.
     */
    private int findTouchRegion(float x, float y) {
        int regionFactor = 130;
        FrameLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        float w = params.width;
        float h = params.height;

        if(x < regionFactor && y < regionFactor) {
            return 0; // topleft
        }
        if((w - x) < regionFactor && y < regionFactor) {
            return 1; // topright
        }
        if((w - x) < regionFactor && (h - y) < regionFactor) {
            return 2; // bottomright
        }
        if(x < regionFactor && (h - y) < regionFactor) {
            return 3; // bottomleft
        }

        return -1; // center
    }
    /**
     * Position passed to seekTo in onPrepared; load copies it from params.msec.
     */
    private int seekPosition = 0;
    /**
     * Keeps params.msec equal to the bar's progress, including updates driven by the player, so
     * the saved position follows playback.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(params != null) {
                params.msec = progress;
            }
            if(fromUser) {
                operateTimer.onOperate();
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is issued only on release, not on each progress change; clearing seeking
            // afterwards lets player updates move the bar again.
            player.seekTo(seekBar.getProgress());
            seeking = false;
        }
    };

    private LinearLayout wrapper;
    private int buttonBarHeight;
    /**
     * lastX and lastY hold the previous touch point for per-move offsets; downX and downY hold the
     * ACTION_DOWN point, the spot a drag keeps under the finger.
     */
    private float lastX, lastY, downX, downY;

    /**
     * Handles one move. In the bottom-right region it resizes at the video's aspect ratio;
     * anywhere else it drags. It then clamps the position inside the wrapper and applies it
     * through updateLayout.
     */
    private void findTouchRegionDrag(float offsetX, float offsetY) {
        FrameLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        float maxRight = this.params.wrapperWidth - params.width;
        float maxBottom = this.params.wrapperHeight - params.height;
        float left = params.leftMargin;
        float top = params.topMargin;
        float w = params.width;
        float h = params.height;

        // Video height over width from onPrepared; a 1920x1080 video gives 0.5625.
        float ratio = (float)this.params.previewHeight / (float) this.params.previewWidth;

        if(touchRegion == 2) {
            w += offsetX;
            // At 90 or 270 degrees rotate has swapped the view's width and height, so height comes
            // from width divided by the ratio. abs covers negative angles: -90 % 360 is -90, which
            // becomes 90.
            if(Math.abs(rotation % 360) == 0 || Math.abs(rotation % 360) == 180) {
                h = w * ratio;
            }
            else {
                h = w / ratio;
            }
            // Growing stops once the view would pass the wrapper's right or bottom edge, and
            // shrinking stops below minWidth; a refused step leaves the layout unchanged.
            if(offsetX > 0) {
                if(left + w > this.params.wrapperWidth ||
                        top + h > this.params.wrapperHeight) return;
            }
            else {
                if(w < this.params.minWidth) return;
            }
        }
        else {
            // Because offsetX is x - lastX, this equals left + (x - downX). x is measured inside
            // the view, which moves with the drag, so shifting by the finger's distance from the
            // down point keeps the grabbed spot under it. Example: pressed at 50, finger now at
            // 60, left grows by 10.
            left = left + lastX + offsetX - downX;
            top = top + lastY + offsetY - downY;
        }

        // Keeps the view inside the wrapper; the limits use the width and height from before this
        // step.
        if(left < 0) left = 0;
        if(left > maxRight) left = maxRight;
        if(top < 0) top = 0;
        if(top > maxBottom) top = maxBottom;

        updateLayout((int) left, (int) top, (int) w, (int) h, rotation);
    }

    /**
     * Destination for decoded audio. audioListener writes to it on every callback, so it has to be
     * set before playback produces audio.
     */
    private OutputStreamGroup output;
    public void setOutput(OutputStreamGroup output) {
        this.output = output;
    }

    private ImageView playButton, closeButton, zoomButton;
    private SeekBar progressBar;
    private TextView durationView;
    private boolean zoomed;
    /**
     * Starts at params.degree and adds each ±90 step without wrapping, so it can pass 360 or go
     * negative.
     */
    private int rotation;
    /**
     * Time of the last press on the volume button, read by onTouchEvent to treat a quick release
     * as a tap.
     */
    private long lastTouchTime;
    /**
     * Region chosen at the last ACTION_DOWN; 2 means resize.
     */
    private int touchRegion = -1;

    /**
     * The view must already have FrameLayout layout params, since configureViews casts and edits
     * them. It lays out the controls, creates the player, hands it params to load and adds its
     * video view to the wrapper. The saved position and rotation are then used by onPrepared and
     * the layout code.
     */
    public void load(MP4PlayerParams params) {
        this.params = params;
        this.configureViews();

        try {
            player = new VideoViewPlayer(wrapper.getContext(), playerListener, audioListener);
        }
        catch (Exception e) {
            // On failure player stays null, so play, pause, close and the callbacks do nothing
            // afterwards.
            e.printStackTrace();
            return;
        }
        player.load(params);
        // The video fills the wrapper.
        wrapper.addView(player.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        seekPosition = params.msec;
        rotation = params.degree;

        volumeButton.setImageDrawable(this.getContext().getDrawable(DrawableIds.media_volume));
    }
    /**
     * Volume 0 mutes and 1000 is used as full volume; the icon follows the state.
     */
    private void setMuted(boolean muted) {
        if(muted) {
            player.setVolume(0);
            volumeButton.setImageDrawable(this.getContext().getDrawable(DrawableIds.media_mute));
        }
        else {
            player.setVolume(1000);
            volumeButton.setImageDrawable(this.getContext().getDrawable(DrawableIds.media_volume));
        }
    }
    private void toggleMute() {
        // Mutes when any volume is set, otherwise restores 1000.
        setMuted(player.getVolume() != 0);
    }
    /**
     * Turns the view a quarter turn by swapping width and height around the same centre. Example:
     * left 100, top 50, 400x200 has centre (300, 150), so the new left is 300-100=200, the new top
     * is 150-200=-50, and the size is 200x400.
     */
    private void rotate(int degree) {
        rotation += degree;

        float w = (int) (this.params.left + this.params.width / 2) - this.params.height / 2;
        float h = (int) (this.params.top + this.params.height / 2) - this.params.width / 2;
        updateLayout((int) w, (int) h, (int) this.params.height, (int) this.params.width, rotation);
    }
    /**
     * Rebuilds the bar only when the orientation changes; vertical starts true, so a first call
     * asking for vertical changes nothing. The horizontal order is the vertical order reversed.
     */
    private void setButtonsVertical(boolean vertical) {
        if(this.vertical == vertical) return;
        this.vertical = vertical;

        this.buttonBar.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        this.buttonBar.removeAllViews();
        if(vertical) {
            this.buttonBar.addView(closeButton);
            this.buttonBar.addView(rotateClockwiseButton);
            this.buttonBar.addView(rotateCounterclockwiseButton);
            this.buttonBar.addView(zoomButton);
        }
        else {
            this.buttonBar.addView(zoomButton);
            this.buttonBar.addView(rotateCounterclockwiseButton);
            this.buttonBar.addView(rotateClockwiseButton);
            this.buttonBar.addView(closeButton);
        }
    }
    /**
     * INVISIBLE, unlike GONE, keeps the bars' space in the layout.
     */
    private void setControlsVisible(boolean show) {
        buttonBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        controlBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Sends onStop first, then stops and releases the player through stop.
     */
    private void stopPlayback() {
        if(player == null) return;

        if(closeListener != null) {
            closeListener.onStop(viewTag);
        }
        player.stop();
        playing = false;
    }
    private void configureViews() {
        // GONE, so a hidden close button takes no room in the button bar.
        if(params.closeable) closeButton.setVisibility(View.VISIBLE);
        else closeButton.setVisibility(View.GONE);

        setControlsVisible(false);
        if(params.movable) {
            rotateClockwiseButton.setVisibility(View.VISIBLE);
            rotateCounterclockwiseButton.setVisibility(View.VISIBLE);
            zoomButton.setVisibility(View.VISIBLE);
        }
        else {
            rotateClockwiseButton.setVisibility(View.GONE);
            rotateCounterclockwiseButton.setVisibility(View.GONE);
            zoomButton.setVisibility(View.GONE);
        }

        LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        // A width of 0 means no saved rect, so the view goes to the wrapper's origin at initWidth
        // x initHeight; otherwise the saved rect is used.
        if(params.width == 0) {
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.width = params.initWidth;
            layoutParams.height = params.initHeight;
        }
        else {
            layoutParams.leftMargin = (int) params.left;
            layoutParams.topMargin = (int) params.top;
            layoutParams.width = (int) params.width;
            layoutParams.height = (int) params.height;
        }
        this.setLayoutParams(layoutParams);

        // 不可移动时单击切换静音；可移动时只记录按下时间，由onTouchEvent切换静音
        if(!params.movable) {
            volumeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMute();
                }
            });
        }
        else {
            volumeButton.setOnTouchListener(touchListener);
        }
    }
    private boolean seeking;
    /**
     * Fits the view into the wrapper at the params aspect ratio, centred, without touching params,
     * so zoomOut can restore the saved rect. Example: wrapper 1000x600 and params 400x300; full
     * width would need height 750, too tall. So height becomes 600, width 600*400/300=800 and left
     * (1000-800)/2=100.
     */
    private void zoomIn() {
        LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        float w = params.wrapperWidth, h = params.wrapperHeight;
        float hh = (w * params.height / params.width);
        if(hh < h) {
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = (int) ((h - hh) / 2);
            layoutParams.width = (int) w;
            layoutParams.height = (int) hh;
        }
        else {
            h = (h * params.width / params.height);
            layoutParams.leftMargin = (int) ((w - h) / 2);
            layoutParams.topMargin = 0;
            layoutParams.width = (int) h;
            layoutParams.height = params.wrapperHeight;
        }

        setVideoSize(layoutParams.width, layoutParams.height, rotation);
        this.setLayoutParams(layoutParams);
        zoomButton.setImageResource(DrawableIds.camera_zoom_in);
    }
    /**
     * Restores the rect that the last updateLayout stored in params.
     */
    private void zoomOut() {
        LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        layoutParams.leftMargin = (int) params.left;
        layoutParams.topMargin = (int) params.top;
        layoutParams.width = (int) params.width;
        layoutParams.height = (int) params.height;
        setVideoSize(layoutParams.width, layoutParams.height, rotation);
        this.setLayoutParams(layoutParams);
        zoomButton.setImageResource(DrawableIds.camera_zoom_out);
    }
    /**
     * Measures the bar before it is laid out, to get its natural height.
     */
    private int measureHeight(LinearLayout button) {
        button.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return button.getMeasuredHeight();
    }

    // Lifecycle
    private boolean playing, vertical = true;
    public MP4Player(Context context) {
        this(context, null);
    }
    /**
     * Inflates and wires the views at once; nothing plays until load is called.
     */
    public MP4Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public void pause() {
        if(player == null) return;

        player.pause();
        handler.sendMessage(handler.obtainMessage(0));
        playing = false;
    }
    /**
     * onPlay is sent before playback starts.
     */
    public void play() {
        if(player == null) return;

        if(closeListener != null) {
            closeListener.onPlay(viewTag);
        }
        player.play();
        handler.sendMessage(handler.obtainMessage(1));
        playing = true;
    }
    /**
     * Hides the view even when no player was created; after this, player is null so play and pause
     * do nothing.
     */
    public void close() {
        if(player != null) {
            stopPlayback();
            params.destroyed = true;
            player = null;
        }
        this.setVisibility(GONE);
    }
    /**
     * Moves and scales the view by mapping the top-left and bottom-right corners of the params
     * rect through the matrix. Example: a 2x scale of left 10, top 20, size 100x50 maps
     * (10,20)-(110,70) to (20,40)-(220,140), giving size 200x100. Only those two corners are
     * mapped, so the result is always an axis-aligned rect.
     */
    public void applyMatrix(Matrix matrix) {
        float x = params.left, y = params.top;
        float[] vertices = {
                x,
                y,
                x + params.width,
                y + params.height
        };
        float[] points = new float[4];
        // Results go into points; vertices is the source.
        matrix.mapPoints(points, vertices);
        float w = points[2] - points[0];
        float h = points[3] - points[1];

        updateLayout(points[0], points[1], w, h, rotation);
    }
    /**
     * Applies the fitted or the saved rect; the zoomed field itself is flipped only by the zoom
     * button.
     */
    public void setZoomed(boolean zoomed) {
        if(zoomed) {
            zoomIn();
        }
        else {
            zoomOut();
        }
    }
    public String getViewTag() {
        return viewTag;
    }
    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }
    public void setOnCloseListener(PlaybackListener listener) {
        this.closeListener = listener;
    }

    /**
     * Shows the controls on any touch; a non-movable view stops there. A movable view restarts the
     * idle timer and returns true, so it receives the rest of the gesture for dragging, resizing
     * and the volume tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setControlsVisible(true);

        if(!params.movable) return true;
        operateTimer.onOperate();

        // Only the first pointer is used.
        float x = event.getX(0);
        float y = event.getY(0);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = x;
                lastY = downY = y;
                // The region is fixed for the whole gesture at the down point.
                touchRegion = findTouchRegion(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if(zoomed) break;
                // Offsets are from the previous move, not from the down point.
                findTouchRegionDrag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 刚按下音量按钮时切换静音
                if(System.currentTimeMillis() - lastTouchTime < 300) {
                    toggleMute();
                }
                break;
        }

        return true;
    }

    /**
     * Each event carries the player's viewTag.
     */
    public interface PlaybackListener {
        void onStop(String viewTag);
        void onPlay(String viewTag);
        void onClose(String viewTag);
    }
}
