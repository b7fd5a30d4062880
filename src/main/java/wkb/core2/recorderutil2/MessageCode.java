/*
 * String error codes for OnErrorListener. AudioEncoder reports the audio-recorder code when
 * recording fails to start.
 */
package wkb.core2.recorderutil2;

public class MessageCode {
	public static final String CONFIGURE_ERROR = "1";
	public static final String AUDIORECORDER_ERROR = "2";
}
