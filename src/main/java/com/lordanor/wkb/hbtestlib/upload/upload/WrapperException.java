package com.lordanor.wkb.hbtestlib.upload.upload;

/**
 * Any upload error with the code ExceptionEngine gave it and the message to show.
 */
public class WrapperException extends Exception {
    public int code;
    public String errMessage;

    public WrapperException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}
