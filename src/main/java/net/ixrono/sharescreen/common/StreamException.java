/*
 * Checked exception whose getMessage returns the message passed in, with an optional integer code
 * that stays zero when only a message is given.
 */
package net.ixrono.sharescreen.common;

public class StreamException extends Exception {
	private int code;
	private String msg;
	public StreamException(int code, String msg){
		this.code = code;
		this.msg = msg;
	}
	public StreamException(String msg){
		this.msg = msg;
	}
	@Override
	public String getMessage() {
		return msg;
	}
	
}
