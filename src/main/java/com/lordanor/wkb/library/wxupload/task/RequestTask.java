/*
 * Base for the upload steps: a subclass runs its request in execute and reports through the two
 * callbacks.
 */
package com.lordanor.wkb.library.wxupload.task;

public abstract class RequestTask {

    protected MapCallback resultCallback;
    protected MessageCallback errorCallback;

    public abstract void execute();

    /**
     * Setters return the task for chaining; subclasses call both callbacks without null checks, so
     * set them before execute.
     */
    public RequestTask setErrorCallback(MessageCallback errorCallback1) {
        errorCallback = errorCallback1;
        return this;
    }

    public RequestTask setResultCallback(MapCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }
}
