/*
 * Checks that a recording cut off mid-write is rebuilt from its RecoverableMp4MuxerInfoCache. The
 * first test writes frames through SequenceEncoderMp4 into the cache and closes only the cache. It
 * then opens the board twice more: once to accept the repair offer and check the rebuilt file, and
 * once to see that no offer remains. The second test round-trips one PCM chunk offset through
 * asynchronous recovery.
 */
package com.lordanor.wkb.videorepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;
import android.support.v4.app.Fragment;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.StoragePaths;
import muxing.mp4.sequence.encoder.SequenceEncoderMp4;
import wkb.core2.recorderutil2.RecoverableMp4MuxerInfoCache;

/** A recording cut off before its header is offered for repair when the board opens again, and is rebuilt. */
@RunWith(RobolectricTestRunner.class)
public class VideoRepairTest {

    @Test
    public void cutRecordingIsRebuiltFromItsMuxerCache() throws Exception {
        BoardHost.board("record");
        File cut = new File(StoragePaths.baseDir + "lesson_cut.mp4");
        RecoverableMp4MuxerInfoCache cache = new RecoverableMp4MuxerInfoCache("lesson_cut.txt");
        SequenceEncoderMp4 writer = new SequenceEncoderMp4(cut, cache, false);
        H264Encoder encoder = H264Encoder.createH264Encoder();
        Picture picture = Picture.create(64, 64, ColorSpace.YUV420J);
        for (int i = 0; i < 5; i++) {
            VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, ByteBuffer.allocate(64 * 1024));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Presentation times are in microseconds, so i * 40000 gives 0 up to 160000, frames 40
            // ms apart; the key-frame flag follows what the encoder reports.
            info.set(0, frame.getData().remaining(), i * 40000L, frame.isKeyFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            writer.encodeVideo(frame.getData(), info);
        }
        // Only the cache is closed and the writer is never finished, which leaves the cut file
        // that the repair must rebuild.
        cache.closeAll();
        BoardHost.close();

        Theme6Main board = BoardHost.board("record");
        Fragment offer = board.getSupportFragmentManager().findFragmentByTag("VideoRepairDialogFragment");
        Steps.click(offer.getView().findViewById(R.id.tv_repair_start));
        // The dialog removes itself when repair ends, so the file below is read only after that.
        Steps.await(() -> !offer.isAdded());
        // The repair deletes the cache file, which is why the third open finds no offer.
        assertFalse(new File(StoragePaths.muxInfoDir, "lesson_cut.txt").exists());
        MP4Demuxer movie = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(cut));
        assertEquals(4, movie.getVideoTrack().getMeta().getTotalFrames());
        // The width matches the 64 by 64 picture that was encoded.
        assertEquals(64, movie.getVideoTrack().getMeta().getVideoCodecMeta().getSize().getWidth());
        BoardHost.close();

        board = BoardHost.board("record");
        assertNull(board.getSupportFragmentManager().findFragmentByTag("VideoRepairDialogFragment"));
        BoardHost.close();
    }

    @Test
    public void pcmChunkOffsetsAreRecoveredApartFromAudio() throws Exception {
        RecoverableMp4MuxerInfoCache cache = new RecoverableMp4MuxerInfoCache("lesson_pcm.txt");
        cache.cachePCMChunkOffset(48);
        cache.closeAll();
        RecoverableMp4MuxerInfoCache recovered = new RecoverableMp4MuxerInfoCache("lesson_pcm.txt", true);
        CountDownLatch ready = new CountDownLatch(1);
        // Recovery reports through this listener on its own schedule; only onReady releases the
        // latch the test waits on.
        recovered.recoverMuxerInfo(new RecoverableMp4MuxerInfoCache.OnRecoverInfoListener() {
            public void onProgress(int percent) {}
            public void onError(String err) {}
            public void onReady() { ready.countDown(); }
        });
        ready.await();
        assertEquals(48, recovered.getPCMChunkOffset().get(0));
        // Video chunk offsets asked for as AAC come back empty, so the PCM offset stays in its own
        // list.
        assertEquals(0, recovered.getVideoChunkOffsets(Codec.AAC).size());
    }
}
