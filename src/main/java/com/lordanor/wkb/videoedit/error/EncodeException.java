/*
 * Signals processing failures as an IOException; the two-argument form prefixes the message with
 * "ProcessException: " and keeps the cause.
 */
package com.lordanor.wkb.videoedit.error;

import java.io.IOException;

public class EncodeException extends IOException {
    public EncodeException(String detailMessage) {
        super(detailMessage);
    }

    public EncodeException(String detailMessage, Throwable throwable) {
        super("ProcessException: " + detailMessage, throwable);
    }
}
