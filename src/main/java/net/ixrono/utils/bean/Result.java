package net.ixrono.utils.bean;

import org.json.JSONObject;

/**
 * A server reply {code, msg, data}; data is null when the reply has no object under it.
 */
public class Result {
	private int code;
	private String msg;
	private JSONObject data;

	public Result(int code, String msg, JSONObject data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public JSONObject getData() {
		return data;
	}
}
