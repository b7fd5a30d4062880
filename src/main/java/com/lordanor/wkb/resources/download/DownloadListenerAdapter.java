package com.lordanor.wkb.resources.download;

import c.j.a.a_2;

/**
 * Every override is empty, so subclasses override only the events they need.
 */
public class DownloadListenerAdapter extends c.j.a.g_2
{
	@Override
	protected void a(a_2 task, long soFarBytes, long totalBytes)
	{

	}

	@Override
	protected void c(a_2 task, long soFarBytes, long totalBytes)
	{

	}

	@Override
	protected void b(a_2 task, long soFarBytes, long totalBytes)
	{

	}

	@Override
	protected void completed(a_2 task)
	{

	}

	@Override
	protected void error(a_2 task, Throwable e)
	{

	}

	@Override
	protected void warn(a_2 task)
	{

	}

	@Override
	protected void blockComplete(a_2 task)
	{

	}
}
