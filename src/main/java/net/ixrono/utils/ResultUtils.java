package net.ixrono.utils;

import net.ixrono.utils.bean.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtils {

	/**
	 * Parses a reply {code, msg, data}. Text that is not such an object gives code -1 with the
	 * text as msg.
	 */
	public static Result getResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			return new Result(json.optInt("code", -1), json.optString("msg"), json.optJSONObject("data"));
		} catch (JSONException | NullPointerException e) {
			return new Result(-1, response, null);
		}
	}
}
