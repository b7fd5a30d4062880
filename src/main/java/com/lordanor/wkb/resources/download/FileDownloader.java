package com.lordanor.wkb.resources.download;

import c.j.a.a_2;
import c.j.a.s;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;

/**
 * Builds tasks that send the stored cookie and access token, and forwards completed, error,
 * pending and progress events to one shared callback.
 */
public class FileDownloader
{
	private DownloadCallback callback;

	public a_2 createTask(String url, String path)
	{
		a_2 task = s.f().a(url);

		task.a(path, false);

		task.f(300);
		task.a(400);

		task.addHeader("Cookie", BaseApplication.get("WKZJ_COOKIES", ""));

		task.addHeader("x-access-token", AppContext.getToken());

		task.a(new c.j.a.n()
		{
			@Override
			protected void completed(a_2 task)
			{
				super.completed(task);

				// With no callback set, events are dropped.
				if (callback != null)
				{
					callback.completed(task);
				}
			}

			@Override
			protected void connected(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes)
			{
				super.connected(task, etag, isContinue, soFarBytes, totalBytes);
			}

			@Override
			protected void error(a_2 task, Throwable e)
			{
				super.error(task, e);

				if (callback != null)
				{
					callback.error(task, e.getMessage());
				}
			}

			@Override
			protected void paused(a_2 task, int soFarBytes, int totalBytes)
			{
				super.paused(task, soFarBytes, totalBytes);
			}

			@Override
			protected void pending(a_2 task, int soFarBytes, int totalBytes)
			{
				super.pending(task, soFarBytes, totalBytes);

				if (callback != null)
				{
					callback.pending(task);
				}
			}

			@Override
			protected void progress(a_2 task, int soFarBytes, int totalBytes)
			{
				super.progress(task, soFarBytes, totalBytes);

				if (callback != null)
				{
					// Sent as a percentage: 512 of 2048 bytes gives 25.0. With totalBytes 0 the
					// float division yields NaN or Infinity and does not throw.
					callback.progress(task, ((float) soFarBytes / (float) totalBytes) * 100);
				}
			}

			@Override
			protected void warn(a_2 task)
			{
				super.warn(task);
			}
		});

		return task;
	}

	public FileDownloader setCallback(DownloadCallback callback)
	{
		this.callback = callback;

		return this;
	}

	public interface DownloadCallback
	{
		public void completed(a_2 task);

		public void pending(a_2 task);

		public void progress(a_2 task, float progress);

		public void error(a_2 task, String message);
	}
}
