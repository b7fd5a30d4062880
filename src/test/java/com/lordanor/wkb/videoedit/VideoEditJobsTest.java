/*
 * Drives each video editor the way a user reaches it: from a lesson row's edit button in Library2
 * and the option chosen in its dialog. lesson() registers faked media for the lesson's file with
 * Robolectric's retriever, player, codec and extractor shadows. open() then hands the editor a
 * prepared player as if playback were ready. Saved results are found as database lessons of type
 * "10" whose file name extends the original's. Frames is a shadow that tracks drawn frames, so
 * savedCopies also waits until it reports them drawn before counting. The membership gate is
 * passed with signIn and setPaidInTest; the one test that skips both sees the edit refused.
 */
package com.lordanor.wkb.videoedit;

import static com.lordanor.wkb.library.LibraryKit.addLesson;
import static com.lordanor.wkb.library.LibraryKit.clickInDialog;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.Library2;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.library.LibrarySelector;
import com.lordanor.wkb.videoedit.utils.DrawUtils;
import com.lordanor.wkb.videoedit.utils.Scaler;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.universalvideoview.UniversalVideoView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.config.ServerConfig;
import com.lordanor.wkb.Frames;
import stubs.server.StandInServer;

/** Video editing (titles, split, cut, watermark, join) from the library's edit menu, behind the membership gate. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Frames.class)
public class VideoEditJobsTest {
    private final StandInServer server = new StandInServer();
    /**
     * The default zone is saved here and restored in stop, because one test changes it for the
     * whole JVM.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        ServerConfig.setServerUrl(server.start());
        LibraryKit.appFolders();
        // All lessons are deleted so that copies() sees only lessons made by the current test.
        WeikeBeanDaoHelper.getInstance().deleteAll();
        Frames.made.clear();
    }

    @After
    public void stop() {
        server.stop();
        java.util.TimeZone.setDefault(zone);
    }

    private WeikeBean lesson(String title, int seconds) throws Exception {
        return lesson(title, seconds, true);
    }

    /**
     * Fakes a lesson lasting the given number of seconds. It registers the duration in
     * milliseconds, one 320x180 frame per second from 0 through the last second inclusive (10 s
     * gives 11 frames), player info, and video and audio tracks of one 64-byte sample each. The
     * audio track is registered only when sound is true.
     */
    private WeikeBean lesson(String title, int seconds, boolean sound) throws Exception {
        WeikeBean lesson = addLesson(title, seconds * 1000L, new byte[]{0, 0, 0, 24});
        DataSource source = DataSource.toDataSource(AppConfig.wkbDir + lesson.getFile_name() + ".mp4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        for (int s = 0; s <= seconds; s++) {
            ShadowMediaMetadataRetriever.addFrame(source, s * 1000000L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0);
        ShadowMediaPlayer.addMediaInfo(source, info);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 180);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        video.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        for (String type : new String[]{"video/avc", "audio/mp4a-latm"}) {
            // Each codec copies its input buffer to its output unchanged, so written sizes follow
            // the 64-byte samples.
            ShadowMediaCodec.addEncoder(type, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
            ShadowMediaCodec.addDecoder(type, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        }
        ShadowMediaExtractor.addTrack(source, video, new byte[64]);
        if (sound) ShadowMediaExtractor.addTrack(source, audio, new byte[64]);
        return lesson;
    }

    /**
     * Returns the intent the chosen menu option starts, or null when none is started, as for a
     * user who is not a member.
     */
    private Intent chooseEdit(int option, WeikeBean lesson) {
        Library2 library = Robolectric.buildActivity(Library2.class, new Intent()).setup().get();
        idle();
        RecyclerView list = ((PullLoadMoreRecyclerView) library.findViewById(R.id.weike_list)).getRecyclerView();
        // Without measure and layout the recycler creates no holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (LibraryKit.findText(row, lesson.getTitle()) != null) Steps.click(LibraryKit.buttonsOf(row).findViewById(R.id.weike_edit));
        }
        clickInDialog(library.getString(option));
        return shadowOf(library).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the expected editor class and carries the lesson's id as
     * WeikeId. It then builds the editor and calls the video view's onPrepared listener with a
     * player prepared on the same file.
     */
    private <T extends Activity> T open(Class<T> type, int option, WeikeBean lesson) throws Exception {
        Intent intent = chooseEdit(option, lesson);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals((long) lesson.getId(), intent.getLongExtra("WeikeId", 0));
        T editor = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(AppConfig.wkbDir + lesson.getFile_name() + ".mp4");
        player.prepare();
        // The shadow player's video size is set to the 320x180 that lesson() registered, before
        // the editor reads it in onPrepared.
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(player), "videoHeight", 180);
        shadowOf((UniversalVideoView) editor.findViewById(R.id.video_player)).getOnPreparedListener().onPrepared(player);
        idle();
        return editor;
    }

    /**
     * Idling after each click runs the work the click posted to the main looper.
     */
    private void click(Activity editor, int id) {
        Steps.click(editor.findViewById(id));
        idle();
    }

    /**
     * The point is a fraction of the lesson's length: 0.2 of a 10 s lesson is the 2 s mark. The
     * timeline is drawn into a 100 px high off-screen bitmap both before and after the scroll.
     */
    private void playTo(Scaler timeline, float point) {
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), 100, Bitmap.Config.ARGB_8888)));
        timeline.scrollTo(point);
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), 100, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Turns a timeline fraction into an x position relative to the playhead at the view's center,
     * with each 0.1 spanning 38 dp. Tapping 0.3 while at 0.5 gives x = width/2 - 2 * dpToPx(38).
     */
    private void tap(Scaler timeline, float point, float playhead) {
        float x = timeline.getWidth() / 2f + (point - playhead) * 10 * DrawUtils.dpToPx(38);
        long now = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * A copy is a type "10" lesson whose file name starts with the original's file name followed
     * by "_".
     */
    private List<WeikeBean> copies(WeikeBean of) {
        List<WeikeBean> out = new ArrayList<>();
        for (WeikeBean b : WeikeBeanDaoHelper.getInstance().queryByType("10")) {
            if (b.getFile_name().startsWith(of.getFile_name() + "_")) out.add(b);
        }
        return out;
    }

    /**
     * Waits for frames to be drawn and for the expected number of copies, then checks that each
     * copy's file exists. Durations are inserted at the front, so they come back in the reverse of
     * query order. After 1300 ms of main-looper time the editor must be finishing with RESULT_OK.
     */
    private List<String> savedCopies(Activity editor, WeikeBean of, int count) throws Exception {
        List<String> durations = new ArrayList<>();
        waitUntil("new lessons saved", () -> Frames.drawn() && copies(of).size() == count);
        for (WeikeBean b : copies(of)) {
            assertTrue(new java.io.File(AppConfig.wkbDir + b.getFile_name() + ".mp4").exists());
            durations.add(0, b.getDuration());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return durations;
    }

    @Test
    public void editsAreRefusedToNonMembers() throws Exception {
        // No sign-in and no paid flag, so no editor is started and a dialog is shown instead.
        assertNull(chooseEdit(R.string.delete_part, lesson("motion", 10)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cutKeepsWhatLiesOutsideTheDeletedPart() throws Exception {
        LibraryKit.signIn(server, "13800000011");
        LibraryKit.setPaidInTest();
        // A zone with a half-hour offset. The expected "00:07" below holds only if the saved
        // duration does not shift with the default zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        WeikeBean lesson = lesson("motion", 10);
        VideoCut cut = cutOut(lesson);
        click(cut, R.id.save);
        // Deleting 0.2 to 0.5 of 10 s removes 3 s, which leaves 7 s, shown as "[00:07]".
        assertEquals("[00:07]", savedCopies(cut, lesson, 1).toString());
    }

    /** Opens the cut editor on the lesson and marks 0.2..0.5 of it as deleted. */
    private VideoCut cutOut(WeikeBean lesson) throws Exception {
        // Reset, then cuts at 0.2 and at 0.5. The tap at 0.3, made while the playhead is at 0.5,
        // picks the part between the two cuts before delete is pressed.
        VideoCut cut = open(VideoCut.class, R.string.delete_part, lesson);
        // The loading view is hidden once the timeline's thumbnails are ready, and the timeline
        // buttons are used only after that.
        waitUntil("timeline ready", () -> cut.loading.getVisibility() == View.GONE);
        click(cut, R.id.reset);
        playTo(cut.mTimeline, 0.2f);
        click(cut, R.id.cut);
        playTo(cut.mTimeline, 0.5f);
        click(cut, R.id.cut);
        tap(cut.mTimeline, 0.3f, 0.5f);
        click(cut, R.id.delete);
        return cut;
    }

    @Test
    public void splitWritesOneLessonPerPart() throws Exception {
        LibraryKit.signIn(server, "13800000012");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = lesson("motion", 10);
        VideoSplitter splitter = open(VideoSplitter.class, R.string.cut, lesson);
        waitUntil("timeline ready", () -> splitter.loading.getVisibility() == View.GONE);
        // Saving before any cut must write no copy.
        click(splitter, R.id.save);
        assertEquals(0, copies(lesson).size());
        click(splitter, R.id.reset);
        // A cut at 0.3 of 10 s makes the first part 3 s long, so its copy's duration is "00:03".
        playTo(splitter.mTimeline, 0.3f);
        click(splitter, R.id.cut);
        click(splitter, R.id.save);
        waitUntil("first part saved", () -> copies(lesson).size() == 1);
        assertEquals("motion-副本(1)", copies(lesson).get(0).getTitle());
        assertEquals("00:03", copies(lesson).get(0).getDuration());
    }

    @Test
    public void titlesAddTheChosenImageBeforeTheLesson() throws Exception {
        LibraryKit.signIn(server, "13800000013");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = lesson("motion", 10);
        VideoTitles titles = titled(lesson);
        click(titles, R.id.save);
        // The copy lasts the lesson plus the titles' first-image time. If that shows "3", the
        // expected value is "[00:13]".
        assertEquals("[00:" + (10 + Integer.parseInt(titles.firstTime.getValue())) + "]", savedCopies(titles, lesson, 1).toString());
        // the lesson's audio sample (64 bytes) starts where the title's silence (4096-byte frames) ends and is kept
        assertEquals(64, new java.io.File(AppConfig.wkbDir + copies(lesson).get(0).getFile_name() + ".mp4").length() % 4096);
    }

    /** Opens the titles editor on the lesson and sets a cropped picture as its opening image. */
    private VideoTitles titled(WeikeBean lesson) throws Exception {
        // The first intent started is the image pick; answering it with a file URI makes the
        // editor start a crop. The crop's "output" path is filled in by copying the picture there,
        // which stands in for the crop app's result.
        VideoTitles titles = open(VideoTitles.class, R.string.add_titles, lesson);
        click(titles, R.id.first_image);
        Intent pick = shadowOf(titles).getNextStartedActivity();
        String picture = AppConfig.wkbDir + "title.png";
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(titles).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + picture)));
        Intent crop = shadowOf(titles).getNextStartedActivity();
        String cropped = ((Uri) crop.getParcelableExtra("output")).getPath();
        // Files.copy throws when the target's parent folder is missing, so the folder is created
        // first.
        new java.io.File(cropped).getParentFile().mkdirs();
        java.nio.file.Files.copy(new java.io.File(picture).toPath(), new java.io.File(cropped).toPath());
        shadowOf(titles).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return titles;
    }

    @Test
    public void watermarkTextIsEncodedIntoACopy() throws Exception {
        LibraryKit.signIn(server, "13800000014");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = lesson("motion", 10);
        VideoWatermark watermark = open(VideoWatermark.class, R.string.add_watermark, lesson);
        // Saving with no watermark text must write no copy.
        click(watermark, R.id.save);
        assertEquals(0, copies(lesson).size());
        typeText(watermark);
        // Main-looper time runs for 100 ms after the text is typed, before the second save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(watermark, R.id.save);
        assertEquals("[00:10]", savedCopies(watermark, lesson, 1).toString());
    }

    /** Types "Class 3" as the watermark's text. */
    private void typeText(VideoWatermark watermark) {
        click(watermark, R.id.wm_text);
        EditText input = (EditText) watermark.findViewById(R.id.et_input);
        input.setText("Class 3");
        // The done action submits the typed text as the watermark.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void playAndBackBeforeTheVideoIsReadyLeaveTheEditor() throws Exception {
        LibraryKit.signIn(server, "13800000016");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = lesson("motion", 10);
        // Each pair is an editor class and the menu option that opens it. These editors are built
        // without open(), so onPrepared is never called and the video is never ready.
        for (Object[] editor : new Object[][]{{VideoTitles.class, R.string.add_titles}, {VideoCut.class, R.string.delete_part}}) {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) editor[0], chooseEdit((Integer) editor[1], lesson)).setup().get();
            click(screen, R.id.play);
            click(screen, R.id.back);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void anEditorWhoseLessonGivesNoThumbnailsClosesAndSaysSo() throws Exception {
        LibraryKit.signIn(server, "13800000019");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = lesson("motion", 10);
        // The retriever throws for this file, so no thumbnails can be read for the editor.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(AppConfig.wkbDir + lesson.getFile_name() + ".mp4"), new IllegalArgumentException());
        VideoCut cut = Robolectric.buildActivity(VideoCut.class, chooseEdit(R.string.delete_part, lesson)).setup().get();
        waitUntil("editor closed", cut::isFinishing);
        assertEquals(cut.getString(R.string.library_video_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textWatermarkCanBeTypedAfterAPictureWatermarksSettings() throws Exception {
        LibraryKit.signIn(server, "13800000017");
        LibraryKit.setPaidInTest();
        VideoWatermark watermark = open(VideoWatermark.class, R.string.add_watermark, lesson("motion", 10));
        // A picture watermark goes through the same pick-then-crop sequence as the title image,
        // before the settings and text buttons are pressed.
        click(watermark, R.id.wm_picture);
        Intent pick = shadowOf(watermark).getNextStartedActivity();
        String picture = AppConfig.wkbDir + "mark.png";
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(watermark).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + picture)));
        Intent crop = shadowOf(watermark).getNextStartedActivity();
        String cropped = ((Uri) crop.getParcelableExtra("output")).getPath();
        java.nio.file.Files.copy(new java.io.File(picture).toPath(), new java.io.File(cropped).toPath());
        shadowOf(watermark).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
        click(watermark, R.id.wm_setting);
        click(watermark, R.id.wm_text);
        assertEquals(View.VISIBLE, watermark.findViewById(R.id.et_input).getVisibility());
    }

    /** Opens the join editor on the lesson and adds the second lesson through the library picker. */
    private VideoConcat joined(WeikeBean lesson, WeikeBean second) throws Exception {
        VideoConcat concat = open(VideoConcat.class, R.string.video_concat, lesson);
        // The join list is laid out so that its first holder exists. Clicking it opens
        // LibrarySelector.
        concat.videoList.measure(2000, 400);
        concat.videoList.layout(0, 0, 2000, 400);
        Steps.click(concat.videoList.findViewHolderForAdapterPosition(0).itemView);
        Intent choose = shadowOf(concat).getNextStartedActivity();
        assertEquals(LibrarySelector.class.getName(), choose.getComponent().getClassName());
        LibrarySelector selector = Robolectric.buildActivity(LibrarySelector.class, choose).setup().get();
        idle();
        RecyclerView list = ((PullLoadMoreRecyclerView) selector.findViewById(R.id.weike_list)).getRecyclerView();
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        // The row's radio mask is given a single ACTION_UP at (1, 1) to select the row. The
        // assertion below shows that the row picked is the second lesson.
        View mask = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.weike_radio_mask);
        long now = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Steps.click(LibraryKit.findText(selector.getWindow().getDecorView(), selector.getString(R.string.complete)));
        assertEquals(second.getId().longValue(), shadowOf(selector).getResultIntent().getLongArrayExtra("videos")[0]);
        // The selector's result code and intent are passed back to the join editor as the answer
        // to its request.
        shadowOf(concat).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        return concat;
    }

    @Test
    public void joinAppendsTheLessonsChosenInTheLibrary() throws Exception {
        LibraryKit.signIn(server, "13800000015");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = lesson("motion", 10);
        VideoConcat concat = joined(lesson, lesson("second", 4));
        click(concat, R.id.save);
        // 10 s plus 4 s gives "[00:14]".
        assertEquals("[00:14]", savedCopies(concat, lesson, 1).toString());
    }

    /** The device's extractor: a file that is no longer there cannot be opened. */
    @Implements(MediaExtractor.class)
    public static class FilesOnDisk extends ShadowMediaExtractor {
        /**
         * Throws an IOException for a path with no file on disk. Otherwise it falls back to the
         * default shadow.
         */
        @Implementation
        protected void setDataSource(String path) {
            // The IOException is checked, but rethrow's T is inferred as RuntimeException, so this
            // method needs no throws clause.
            if (!new java.io.File(path).exists()) VideoEditJobsTest.<RuntimeException>rethrow(new IOException(path + ": No such file"));
            super.setDataSource(path);
        }
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown unchanged whatever T is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable e) throws T {
        throw (T) e;
    }

    @Test
    @Config(shadows = FilesOnDisk.class)
    public void savesWhoseLessonFileIsGoneEndTheWaitAndSaySo() throws Exception {
        LibraryKit.signIn(server, "13800000018");
        LibraryKit.setPaidInTest();
        WeikeBean lesson = lesson("motion", 10);
        // All four editors are opened while the file still exists, so each one fails only when it
        // saves.
        VideoConcat concat = joined(lesson, lesson("second", 4));
        VideoCut cut = cutOut(lesson);
        VideoTitles titles = titled(lesson);
        VideoWatermark watermark = open(VideoWatermark.class, R.string.add_watermark, lesson);
        typeText(watermark);
        new java.io.File(AppConfig.wkbDir + lesson.getFile_name() + ".mp4").delete();
        for (Activity editor : new Activity[]{concat, cut, titles, watermark}) {
            // Toasts are reset so that the latest toast comes from this editor's save.
            ShadowToast.reset();
            click(editor, R.id.save);
            // Depending on its class, the editor's loading view is on EditorBase or on
            // VideoPlayer.
            View loading = editor instanceof EditorBase ? ((EditorBase) editor).loading : ((VideoPlayer) editor).loading;
            // The editor's class name is the assertion message, so a failure shows which editor
            // left the wait showing.
            assertEquals(editor.getLocalClassName(), View.GONE, loading.getVisibility());
            assertEquals(editor.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savesOfALessonWithoutSoundEndTheWaitAndSaySo() throws Exception {
        LibraryKit.signIn(server, "13800000020");
        LibraryKit.setPaidInTest();
        // Without an audio track the lesson has only its video sample.
        WeikeBean lesson = lesson("motion", 10, false);
        for (Activity editor : new Activity[]{cutOut(lesson), titled(lesson)}) {
            ShadowToast.reset();
            click(editor, R.id.save);
            View loading = editor instanceof EditorBase ? ((EditorBase) editor).loading : ((VideoPlayer) editor).loading;
            // Here the failure comes in the background, so the test waits for the loading view to
            // hide before reading the toast.
            waitUntil("save failed", () -> loading.getVisibility() == View.GONE);
            assertEquals(editor.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        }
    }
}
