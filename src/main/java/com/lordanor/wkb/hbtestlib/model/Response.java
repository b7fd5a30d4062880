package com.lordanor.wkb.hbtestlib.model;

/**
 * Reply of the test-library API: {success, message, data}. Parsed with Gson; with the raw type,
 * data holds the JSON object as a map.
 */
public class Response<T> {
    private String success;
    private String message;
    private T data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
