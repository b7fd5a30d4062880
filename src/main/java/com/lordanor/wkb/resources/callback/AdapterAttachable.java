/*
 * Lets a downloader take a list holder and start its download work.
 */
package com.lordanor.wkb.resources.callback;

import com.lordanor.wkb.resources.adapter.DownloadHolder;

public interface AdapterAttachable
{
	public void attach(DownloadHolder holder);
}
