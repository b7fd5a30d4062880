package com.lordanor.wkb.videoedit;

import static com.lordanor.wkb.library.LibraryKit.addLesson;
import static com.lordanor.wkb.library.LibraryKit.clickInDialog;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.library.Library2;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.videoedit.utils.Scaler;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.config.ServerConfig;
import stubs.server.StandInServer;

/** Jobs F1–F5 (video editing) from the library's edit menu, behind the membership gate. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditJobsTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void start() throws Exception {
        ServerConfig.setServerUrl(server.start());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A 10 s lesson whose file the device's media framework can read (metadata, frames, tracks). */
    private WeikeBean tenSecondLesson() throws Exception {
        WeikeBean lesson = addLesson("motion", 10000, new byte[]{0, 0, 0, 24});
        String path = AppConfig.wkbDir + lesson.getFile_name() + ".mp4";
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (int s = 0; s <= 10; s++) {
            ShadowMediaMetadataRetriever.addFrame(source, s * 1000000L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 180);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        video.setLong(MediaFormat.KEY_DURATION, 10000000L);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 10000000L);
        ShadowMediaExtractor.addTrack(source, video, new byte[64]);
        ShadowMediaExtractor.addTrack(source, audio, new byte[64]);
        return lesson;
    }

    private Intent chooseEdit(int option) {
        Library2 library = Robolectric.buildActivity(Library2.class, new Intent()).setup().get();
        idle();
        RecyclerView list = ((PullLoadMoreRecyclerView) library.findViewById(R.id.weike_list)).getRecyclerView();
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.weike_edit).performClick();
        clickInDialog(library.getString(option));
        return shadowOf(library).getNextStartedActivity();
    }

    /** Opens the editor and lets the device's video view report it is prepared. */
    private <T extends EditorBase> T open(Class<T> type, Intent intent) throws Exception {
        T editor = Robolectric.buildActivity(type, intent).setup().get();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(editor.videoPath);
        player.prepare();
        shadowOf(editor.mVideoPlayer).getOnPreparedListener().onPrepared(player);
        waitUntil("timeline ready", () -> editor.loading.getVisibility() == View.GONE);
        return editor;
    }

    private void playTo(Scaler timeline, float point) {
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), 100, Bitmap.Config.ARGB_8888)));
        timeline.scrollTo(point);
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), 100, Bitmap.Config.ARGB_8888)));
    }

    private void click(EditorBase editor, int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** A tap on the 10 s timeline at this point, the playhead standing at another, selects the part there. */
    private void tap(Scaler timeline, float point, float playhead) {
        float x = timeline.getWidth() / 2f + (point - playhead) * 10 * com.lordanor.wkb.videoedit.utils.DrawUtils.dpToPx(38);
        long now = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void editsAreRefusedToNonMembers() throws Exception {
        tenSecondLesson();
        assertNull(chooseEdit(R.string.delete_part));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cutKeepsWhatLiesOutsideTheDeletedPart() throws Exception {
        LibraryKit.signIn(server, "13800000011");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = tenSecondLesson();
        Intent intent = chooseEdit(R.string.delete_part);
        assertEquals(VideoCut.class.getName(), intent.getComponent().getClassName());
        assertEquals((long) lesson.getId(), intent.getLongExtra("WeikeId", 0));
        VideoCut cut = open(VideoCut.class, intent);
        click(cut, R.id.reset);
        playTo(cut.mTimeline, 0.2f);
        click(cut, R.id.cut);
        playTo(cut.mTimeline, 0.5f);
        click(cut, R.id.cut);
        tap(cut.mTimeline, 0.3f, 0.5f);
        click(cut, R.id.delete);
        click(cut, R.id.save);
        assertEquals(7000000L, cut.encoder.getDuration(), 10000);
    }
}
