/*
 * Checked exception whose getMessage returns the constructor's text; the numeric code is stored
 * without an accessor.
 */
package wkb.core2.recorderutil2;

public class RecorderException extends Exception {

    private int code;

    private String msg;

    public RecorderException(String msg) {
        this.msg = msg;
    }

    public RecorderException(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
