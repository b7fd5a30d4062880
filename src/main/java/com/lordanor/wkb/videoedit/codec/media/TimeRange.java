/*
 * Start and end pair, volatile so a write on one thread is visible to others.
 */
package com.lordanor.wkb.videoedit.codec.media;

public class TimeRange {
    public volatile long start;

    public volatile long end;
}
