/*
 * Downloads audio files for list rows and records finished ones in the audio table. download uses
 * the given URL, or first asks UrlFetcher for one by the audio's guid, then creates a task through
 * FileDownloader and maps that task to its row view in itemViews. One shared callback looks up the
 * view by task for every event, so the mapping must exist before a task starts. On completion a
 * valid file is hashed and saved as an AudioBean, then the row switches back to text.
 */
package com.lordanor.wkb.resources.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.resources.download.FileDownloader.DownloadCallback;
import com.lordanor.wkb.util.FileUtils3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager
{
	/**
	 * Filled by download just before each task starts, and read by every callback and by
	 * saveAudioRecord.
	 */
	private Map<BaseDownloadTask, DownloadItemView> itemViews;

	private FileDownloader downloader;

	public DownloadManager()
	{
		downloader = new FileDownloader();

		itemViews = new HashMap<>();

		// Every task this manager creates reports through this one listener.
		downloader.setCallback(listener);
	}

	private DownloadCallback listener = new DownloadCallback()
	{
		@Override
		public void completed(BaseDownloadTask task)
		{
			//生成AudioRecord数据
			saveAudioRecord(task);

			// saveAudioRecord runs first and may delete a short error reply, so the existence
			// check below then shows file_not_exist for that task.
			DownloadItemView itemView = itemViews.get(task);

			if (!new File(task.getPath()).exists())
			{
				itemView.showDownloadError(BaseApplication.context().getString(R.string.file_not_exist));

				return;
			}

			itemView.showText();
		}

		@Override
		public void error(BaseDownloadTask task, String error)
		{
			DownloadItemView itemView = itemViews.get(task);

			itemView.showDownloadError(error);
		}

		@Override
		public void pending(BaseDownloadTask task)
		{
			DownloadItemView itemView = itemViews.get(task);

			itemView.showProgress();
		}

		@Override
		public void progress(BaseDownloadTask task, float progress)
		{
			DownloadItemView itemView = itemViews.get(task);

			itemView.setProgress(progress);
		}
	};

	private void saveAudioRecord(BaseDownloadTask task)
	{
		String fileName = task.getPath();

		// A rejected file leaves no record; an accepted one is saved with its MD5 and the task's
		// total size.
		if (!isValidFile(fileName))
		{
			return;
		}

		String md5 = FileUtils3.getFileMd5(new File(fileName));

		AudioBean audio = itemViews.get(task).audio;

		// The large-file total is a long, so sizes beyond the int range are kept.
		audio.setFilesize(task.getLargeFileTotalBytes());
		audio.setMd5(md5);

		AudioBeanDaoHelper.getInstance().addData(audio);
	}

	// A file under 200 bytes is a JSON error reply from the server, not audio
	private boolean isValidFile(String fileName)
	{
		FileInputStream inputStream = null;

		try
		{
			File file = new File(fileName);

			inputStream = new FileInputStream(file);

			// available() gives the remaining bytes of the freshly opened file, so a 150-byte
			// reply is read whole into a 150-byte buffer and parsed as JSON.
			if (inputStream.available() < 200)
			{
				byte[] buffer = new byte[inputStream.available()];

				inputStream.read(buffer);

				String content = new String(buffer);

				JSONObject object = new JSONObject(content);

				// Only a reply whose code is 9 shows its msg; any short reply that parses is still
				// deleted and rejected.
				if (object.getInt("code") == 9)
				{
					BaseApplication.showToast(object.getString("msg"), 0);
				}

				file.delete();

				return false;
			}

			return true;
		}
		catch (FileNotFoundException exception)
		{
			exception.printStackTrace();

			BaseApplication.showToast(BaseApplication.context().getString(R.string.file_not_exist), 0);

			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			return false;
		}
		catch (JSONException e)
		{
			// Short content that is not JSON skips the delete and falls through to the final
			// return true, so the file is kept.
			e.printStackTrace();
		}
		finally
		{
			// Closes the stream on every path, including the early returns.
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}

		return true;
	}

	public void download(DownloadItemView itemView, final String urlString)
	{
		// A null URL means the audio's download URL is fetched first; both branches then build the
		// same target path, audioDir plus guid plus ".3pm".
		if (urlString == null)
		{
			UrlFetcher urlFetcher = new UrlFetcher();

			// A failed fetch goes straight to the row as a download error, and no task is created.
			urlFetcher.setFailureCallback(message -> itemView.showDownloadError(message)).setUrlCallback(nestUrl ->
			{

				String fileName = AppConfig.audioDir + itemView.audio.getGuid() + ".3pm";

				BaseDownloadTask task = downloader.createTask(nestUrl, fileName);

				// Registered before start so the first pending callback already finds its view.
				itemViews.put(task, itemView);

				task.start();

			});

			urlFetcher.fetchUrl(itemView.audio.getGuid());
		}
		else
		{
			String fileName = AppConfig.audioDir + itemView.audio.getGuid() + ".3pm";

			BaseDownloadTask task = downloader.createTask(urlString, fileName);

			itemViews.put(task, itemView);

			task.start();
		}
	}
}
