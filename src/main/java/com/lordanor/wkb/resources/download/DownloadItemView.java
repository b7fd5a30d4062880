/*
 * Holds one audio row's image, sector progress and text views together with its AudioBean, so
 * DownloadManager can switch which view is visible as that row's download moves from pending to
 * progress to finished.
 */
package com.lordanor.wkb.resources.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.AudioBean;
import com.timqi.sectorprogressview.SectorProgressView;

public class DownloadItemView
{
	private TextView textView;
	private ImageView imageView;
	private SectorProgressView progressView;

	/**
	 * Read by DownloadManager both for the guid that names the target file and as the record saved
	 * on completion.
	 */
	public AudioBean audio;

	public DownloadItemView(ImageView imageView, SectorProgressView progressView, TextView textView, AudioBean audio)

	{
		this.imageView = imageView;
		this.progressView = progressView;
		this.textView = textView;
		this.audio = audio;
	}

	public void showText()
	{
		imageView.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);

	}

	/**
	 * Takes a percentage as computed by FileDownloader, for example 25.0 for a quarter of the
	 * bytes.
	 */
	public void setProgress(float progress)
	{
		progressView.setSectorProgress(0, progress);
	}

	public void showDownloadError(String error)
	{
		BaseApplication.showToast(BaseApplication.context().getString(R.string.no_download), 0);
	}

	/**
	 * Hides the text and image so only the sector progress shows while a task is pending or
	 * running.
	 */
	public void showProgress()
	{
		imageView.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}
}
