/*
 * Gives an empty body to every callback of the library's large-file listener, so a subclass such
 * as LessonDownloader's task listener overrides only the events it needs, with all byte counts
 * arriving as long.
 */
package com.lordanor.wkb.resources.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public class DownloadListenerAdapter extends com.liulishuo.filedownloader.FileDownloadLargeFileListener
{
	@Override
	protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes)
	{

	}

	@Override
	protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes)
	{

	}

	@Override
	protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes)
	{

	}

	@Override
	protected void completed(BaseDownloadTask task)
	{

	}

	@Override
	protected void error(BaseDownloadTask task, Throwable e)
	{

	}

	@Override
	protected void warn(BaseDownloadTask task)
	{

	}

	@Override
	protected void blockComplete(BaseDownloadTask task)
	{

	}
}
