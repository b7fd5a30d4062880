/*
 * Observer base whose onError drops the Throwable and calls _onError, so subclasses learn only
 * that something failed.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

import io.reactivex.observers.DisposableObserver;

public abstract class ErrorSubscriber<T> extends DisposableObserver<T> {
    private static final String TAG = "ErrorSubscriber";

    @Override
    public void onError(Throwable throwable) {
        _onError();
    }

    protected abstract void _onError();
}
