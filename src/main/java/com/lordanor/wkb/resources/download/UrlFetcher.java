/*
 * Asks the server for an audio file's download URL by guid and reports either the URL or a failure
 * message through two callbacks. The setters return this so both can be chained before fetchUrl.
 * Every response path calls exactly one callback: an error or a plain-string result goes to the
 * failure side, and a JSON reply reaches the URL side only when its code is 1 and data.url is
 * present.
 */
package com.lordanor.wkb.resources.download;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ResponseHandler.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.RequestSender;

public class UrlFetcher
{
	/**
	 * Both callbacks are called without null checks, so both must be set before fetchUrl.
	 */
	private UrlCallback urlCallback;
	private FailureCallback failureCallback;

	public UrlFetcher setFailureCallback(FailureCallback failureCallback)
	{
		this.failureCallback = failureCallback;

		return this;
	}

	public UrlFetcher setUrlCallback(UrlCallback callback)
	{
		urlCallback = callback;

		return this;
	}

	public void fetchUrl(String guid)
	{
		RequestSender.getAudioUrl(AppContext.getToken(), guid, new ResponseHandler().setResultListener
				(new ResultListener()
				{
					@Override
					public void onError()
					{
						failureCallback.onFailure("服务器错误");
					}

					@Override
					public void onResult(String message)
					{
						failureCallback.onFailure(message);
					}

					@Override
					public void onResult(JSONObject object)
					{
						try
						{
							// A code other than 1 is reported through the failure callback.
							if (1 == object.getInt("code"))
							{
								JSONObject data = object.getJSONObject("data");

								String url = data.getString("url");

								urlCallback.onUrlReady(url);
							}
							else
							{
								failureCallback.onFailure("服务器错误");
							}

						}
						catch (JSONException e)
						{
							// A missing code, data or url key ends here and is reported with the
							// exception message.
							e.printStackTrace();

							failureCallback.onFailure(e.getMessage());
						}
					}
				}));
	}

	public interface UrlCallback
	{
		public void onUrlReady(String url);
	}

	public interface FailureCallback
	{
		public void onFailure(String message);
	}
}
