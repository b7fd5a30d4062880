/*
 * Creates library download tasks preset with the stored cookie and access-token headers and a
 * listener that turns byte counts into a percentage. Completed, error, pending and progress events
 * are forwarded to one DownloadCallback, while connected, paused and warn only reach the library
 * defaults. The callback field is read at event time, so setCallback also affects tasks created
 * earlier.
 */
package com.lordanor.wkb.resources.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;

public class FileDownloader
{
	private DownloadCallback callback;

	public BaseDownloadTask createTask(String url, String path)
	{
		BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(url);

		// false means path names the target file itself, not a directory.
		task.setPath(path, false);

		// Allows at most 300 progress callbacks per download and updates the speed at most every
		// 400 ms.
		task.setCallbackProgressTimes(300);
		task.setMinIntervalUpdateSpeed(400);

		// An empty string is passed as the default when WKZJ_COOKIES was never stored.
		task.addHeader("Cookie", BaseApplication.get("WKZJ_COOKIES", ""));

		task.addHeader("x-access-token", AppContext.getToken());

		task.setListener(new com.liulishuo.filedownloader.FileDownloadSampleListener()
		{
			@Override
			protected void completed(BaseDownloadTask task)
			{
				super.completed(task);

				// Events that arrive before setCallback are dropped.
				if (callback != null)
				{
					callback.completed(task);
				}
			}

			@Override
			protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes)
			{
				super.connected(task, etag, isContinue, soFarBytes, totalBytes);
			}

			@Override
			protected void error(BaseDownloadTask task, Throwable e)
			{
				super.error(task, e);

				if (callback != null)
				{
					// Only the Throwable's message is handed on to the callback.
					callback.error(task, e.getMessage());
				}
			}

			@Override
			protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
			{
				super.paused(task, soFarBytes, totalBytes);
			}

			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
			{
				super.pending(task, soFarBytes, totalBytes);

				if (callback != null)
				{
					callback.pending(task);
				}
			}

			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
			{
				super.progress(task, soFarBytes, totalBytes);

				if (callback != null)
				{
					// Converts to a percentage, for example 512 of 2048 bytes gives 25.0.
					callback.progress(task, ((float) soFarBytes / (float) totalBytes) * 100);
				}
			}

			@Override
			protected void warn(BaseDownloadTask task)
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
		public void completed(BaseDownloadTask task);

		public void pending(BaseDownloadTask task);

		public void progress(BaseDownloadTask task, float progress);

		public void error(BaseDownloadTask task, String message);
	}
}
