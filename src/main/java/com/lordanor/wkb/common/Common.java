/*
 * Holds shared constants: a port number, a user id string, message type names whose values equal
 * their own names, and three answer states numbered 0 to 2 as plain ints.
 */
package com.lordanor.wkb.common;

public class Common {
	public static final int PORT = 12125;
	public final static String T_USERID = "0";
	public final static String MSG_TYPE_MEMBER = "MSG_TYPE_MEMBER";
	public final static String MSG_TYPE_START = "MSG_TYPE_START";
	public final static String MSG_TYPE_END = "MSG_TYPE_END";
	public final static String MSG_TYPE_QSTN = "MSG_TYPE_QSTN";
	public final static String MSG_TYPE_ANSWER = "MSG_TYPE_ANSWER";
	public final static String MSG_TYPE_SUBMIT = "MSG_TYPE_SUBMIT";
	public final static String MSG_TYPE_CONNECTED = "MSG_TYPE_CONNECTED";
	public final static String MSG_TYPE_DISCONNECTED = "MSG_TYPE_DISCONNECTED";

	public final static int ANSWER_STATUS_NONE = 0;
	public final static int ANSWER_STATUS_RIGHT = 1;
	public final static int ANSWER_STATUS_WRONG = 2;

}
