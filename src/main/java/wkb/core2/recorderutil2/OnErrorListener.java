/*
 * Callback that receives a MessageCode string when recording fails.
 */
package wkb.core2.recorderutil2;

public interface OnErrorListener {
	void onError(String message);
}
