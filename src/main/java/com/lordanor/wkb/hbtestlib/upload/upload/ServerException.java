package com.lordanor.wkb.hbtestlib.upload.upload;

/**
 * A reply whose success code is not a success value.
 */
public class ServerException extends RuntimeException {
    public int code;
    public String message;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
