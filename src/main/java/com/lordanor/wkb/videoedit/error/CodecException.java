/*
 * Signals codec setup failures as an IOException; the two-argument form prefixes the message with
 * "SetupException: " and keeps the cause.
 */
package com.lordanor.wkb.videoedit.error;

import java.io.IOException;

public class CodecException extends IOException {
    public CodecException(String detailMessage) {
        super(detailMessage);
    }

    public CodecException(String detailMessage, Throwable throwable) {
        super("SetupException: " + detailMessage, throwable);
    }
}
