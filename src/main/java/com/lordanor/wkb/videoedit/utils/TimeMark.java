/*
 * Fixed record for one track mark: type 1 cut points use value and get start and end of -1, while
 * type 2 ranges use start and end and get value 10.
 */
package com.lordanor.wkb.videoedit.utils;

public class TimeMark {
    private int id;
    private int type;
    private float value;
    private float start;
    private float end;

    public TimeMark(int id, int type, float value) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.start = -1;
        this.end = -1;
    }

    public TimeMark(int id, int type, float start, float end) {
        this.id = id;
        this.type = type;
        this.value = 10;
        this.start = start;
        this.end = end;
    }

    public float getEnd() {
        return end;
    }

    public int getId() {
        return id;
    }

    public float getValue() {
        return value;
    }

    public float getStart() {
        return start;
    }

    public int getType() {
        return type;
    }
}
