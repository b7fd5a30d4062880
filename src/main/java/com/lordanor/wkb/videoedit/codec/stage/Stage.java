/*
 * Base for pipeline stages: holds a StageState that subclasses change with setState, and declares
 * prepare and execute for them to implement. Reaching DONE is logged.
 */
package com.lordanor.wkb.videoedit.codec.stage;

import android.util.Log;

import com.lordanor.wkb.videoedit.error.CodecException;

public abstract class Stage {

    protected StageState state = StageState.INIT;

    protected void setState(StageState state) {
        this.state = state;
        if (StageState.DONE == this.state) {
            Log.i("Stage", this + "is done");
        }
    }

    /**
     * True once all data is ready, and also after DONE.
     */
    protected boolean isReady() {
        return state == StageState.ALL_DATA_READY || state == StageState.DONE;
    }

    public abstract void prepare();

    public abstract void execute() throws CodecException;

    public enum StageState {
        INIT,
        SETUPED,
        ALL_DATA_READY,
        DONE
    }
}
