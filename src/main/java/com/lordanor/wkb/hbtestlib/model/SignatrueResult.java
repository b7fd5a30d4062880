/*
 * Mutable holder of two strings, Path and Status, both null until set; the setters store values
 * without any checks.
 */
package com.lordanor.wkb.hbtestlib.model;

public class SignatrueResult {
    private String Path;
    private String Status;

    public String getPath() {
        return Path;
    }

    public String getStatus() {
        return Status;
    }

    public void setPath(String path) {
        Path = path;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
