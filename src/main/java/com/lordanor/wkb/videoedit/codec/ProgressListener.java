package com.lordanor.wkb.videoedit.codec;

public interface ProgressListener {
    /**
     * type is a done-mask value: 1 for video, 10 for audio, 11 once both tracks are done, or -1
     * when a track failed.
     */
    void onStepDone(int type);

    void onProgress(float progress, long costMs);
}
