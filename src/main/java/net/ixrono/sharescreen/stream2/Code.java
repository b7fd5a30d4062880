/*
 * Integer status codes for a screen-share session, from the initial state through connection
 * success or failure, exception and disconnects.
 */
package net.ixrono.sharescreen.stream2;

public class Code {
	public static final int SHARE_STATUS_INIT = 0;
	public static final int SHARE_STATUS_CONNECTION_SUCCEEDED = 1;
	public static final int SHARE_STATUS_CONNECTION_FAILED = 2;
	public static final int SHARE_STATUS_EXCEPTION = 6;
	public static final int SHARE_STATUS_DISCONNECT = 9;
	public static final int SHARE_STATUS_CLIENT_DISCONNECT = 90;
}
