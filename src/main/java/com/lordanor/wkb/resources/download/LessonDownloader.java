/*
 * Downloads a lesson plan's resources into the plan's own folder under the lesson pack directory
 * and records the plan, its files and its questions in the database. attach registers a
 * LessonDownloadState by lppid and requests the plan detail. handleLessonData then parses each
 * resource into a group with its file row, questions and optional URL, adds the pack URL, and
 * starts all URLs together as one queue. Each task carries its holder and tags, so the shared
 * taskListener can route progress to the holder and count completions. When the count and the
 * folder's entry count both reach the URL count, the plan is saved unless one with that lppid is
 * already stored.
 */
package com.lordanor.wkb.resources.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.dao.LessonFileDaoHelper;
import com.lordanor.wkb.db.dao.LessonPlanDaoHelper;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.resources.adapter.DownloadHolder;
import com.lordanor.wkb.resources.adapter.LessonPlanHolder;
import com.lordanor.wkb.resources.callback.AdapterAttachable;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ResponseHandler.ResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.config.RequestSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonDownloader implements AdapterAttachable
{
	/**
	 * Keyed by lppid; a second attach for the same lppid replaces the earlier state.
	 */
	private Map<String, LessonDownloadState> plans;

	// Task tags: 9526 = lppid, 9527 = file id, 9528 = task index
	private DownloadListenerAdapter taskListener = new DownloadListenerAdapter()
	{
		@Override protected void pending(BaseDownloadTask task, long currentOffset, long currentTotal)
		{
			super.pending(task, currentOffset, currentTotal);

			((LessonPlanHolder) task.getTag()).showProgress(task);
		}

		@Override
		protected void connected(BaseDownloadTask task, String etag, boolean connectModel, long
				currentOffset, long currentTotal)
		{
			super.connected(task, etag, connectModel, currentOffset, currentTotal);

			LessonPlanHolder holder = (LessonPlanHolder) task.getTag();

			// Hands the etag and the task's target path to the holder once the server connection
			// is made.
			holder.onFileSaved(etag, task.getTargetFilePath());
		}

		@Override
		protected void paused(BaseDownloadTask task, long currentOffset, long allTotal)
		{
			super.paused(task, currentOffset, allTotal);

			((LessonPlanHolder) task.getTag()).onProgress(task.getId());
		}

		@Override
		protected void progress(BaseDownloadTask task, long currentOffset, long currentTotal)
		{
			super.progress(task, currentOffset, currentTotal);

			// The holder updates progress per file slot by this queue position, not by task id.
			int index = (int) task.getTag(9528);

			((LessonPlanHolder) task.getTag()).updateProgress(index, currentOffset, currentTotal);
		}

		@Override
		protected void completed(BaseDownloadTask task)
		{
			super.completed(task);

			int index = (int) task.getTag(9528);

			((LessonPlanHolder) task.getTag()).updateProgress(index, 100L, 100L);

			// The completion count lives in the plan's state and is shared by all tasks of that
			// plan, so the state must still be in plans here.
			String lppid = (String) task.getTag(9526);

			LessonDownloadState plan = plans.get(lppid);

			plan.downloadedCount = plan.downloadedCount + 1;

			// Only the completion that brings the count to the total with every file present in
			// the folder shows success and saves; for example 3 URLs need 3 completions and 3
			// folder entries.
			if (isDownloadComplete(lppid))
			{
				((LessonPlanHolder) task.getTag()).showSuccess(task);

				saveLessonPlan(lppid);
			}
		}

		@Override
		protected void error(BaseDownloadTask task, Throwable e)
		{
			super.error(task, e);

			// The library reports an error only after the 10 automatic retries set on each task
			// are used up.
			com.socks.library.KLog.d("LessonDownloadUtil", new Object[]{"error=" + e.getMessage()});

			((LessonPlanHolder) task.getTag()).onError(e, task.getId());
		}

		@Override
		protected void warn(BaseDownloadTask task)
		{
			// The library calls warn when an equal task is already pending or running, and the
			// holder's state is reset.
			super.warn(task);

			((LessonPlanHolder) task.getTag()).resetState();
		}
	};

	public LessonDownloader()
	{
		plans = new HashMap<>();
	}

	/**
	 * Per-plan state built by attach and filled by parseResource and handleLessonData; fileUrls
	 * holds only the resources to download plus the pack, and its size is the expected file count.
	 */
	class LessonDownloadState
	{
		LessonPlan plan;

		List<LessonResourceGroup> groups;

		Map<String, String> fileUrls;

		/**
		 * Raised once per completed task and compared with fileUrls.size() to detect the end.
		 */
		int downloadedCount = 0;

		/**
		 * Set by attach; every task of the plan is tagged with this holder.
		 */
		LessonPlanHolder holder;

		public LessonDownloadState(LessonPlan plan)
		{
			String lppid = plan.getLppid();

			this.plan = plan;

			groups = new ArrayList<>();
			fileUrls = new HashMap<>();
		}

		public void addGroup(LessonResourceGroup group)
		{
			groups.add(group);
		}

		public void addFileUrl(String guid, String url)
		{
			// A repeated id replaces the earlier URL, so that file is counted and downloaded once.
			fileUrls.put(guid, url);
		}
	}

	/**
	 * One resource of a plan: its LessonFile row and the questions parsed from its detail, saved
	 * together by saveLessonPlan.
	 */
	class LessonResourceGroup
	{
		LessonFile file;

		List<LessonQuestion> questions;

		public LessonResourceGroup()
		{
			questions = new ArrayList<>();
		}

		public void setFile(LessonFile file)
		{
			this.file = file;
		}

		public void addQuestions(List<LessonQuestion> questionList)
		{
			questions.addAll(questionList);
		}
	}

	/**
	 * Types "10" and "20" read choiceoptionnum and choiceanswer; every other type gets "2" options
	 * and reads torfanswer.
	 */
	private LessonQuestion buildQuestion(String fileid, String parenttlid, JSONObject questionObject) throws
			JSONException
	{
		LessonQuestion question = new LessonQuestion();

		question.setFileid(fileid);
		question.setTlid(questionObject.getString("tlid"));
		question.setParenttlid(parenttlid);

		String questionType = questionObject.getString("questiontype");

		question.setQuestiontype(questionType);

		if ("10".equals(questionType) || "20".equals(questionType))
		{
			question.setChoiceoptionnum(questionObject.getString("choiceoptionnum"));
			question.setChoiceanswer(questionObject.getString("choiceanswer"));
		}
		else
		{
			question.setChoiceoptionnum("2");
			question.setTorfanswer(questionObject.getString("torfanswer"));
		}

		// 接口返回的sortnum用于标识question的序号
		if (!questionObject.has("sortnum"))
		{
			// Without sortnum the order number is 1; otherwise the string is parsed, so "3" gives
			// 3.
			question.setOrdernum(1L);
		}
		else
		{
			question.setOrdernum(Long.valueOf(questionObject.getString("sortnum")));
		}

		return question;
	}

	/**
	 * Maps a file id to its target in the plan folder, lessonPackDir plus lppid plus a separator:
	 * "pack" gives pack.zip, a type "10" file gives its id plus "_ppt.zip", and others their entry
	 * path such as f1.mp4. An id that matches no group returns the folder itself, which is why
	 * callers pass "" to get the folder.
	 */
	private String resolveLocalPath(String lppid, String fileid)
	{
		String localPath = AppConfig.lessonPackDir + lppid + File.separator;

		if ("pack".equals(fileid))
		{
			return localPath + "pack.zip";
		}

		LessonDownloadState state = plans.get(lppid);

		for (LessonResourceGroup resourceGroup : state.groups)
		{
			if (resourceGroup.file.getFileid().equals(fileid))
			{
				if ("10".equals(resourceGroup.file.getFiletype()))
				{
					return localPath + resourceGroup.file.getFileid() + "_ppt.zip";
				}
				else
				{
					return localPath + resourceGroup.file.getFilepath();
				}
			}
		}

		return localPath;
	}

	/**
	 * Builds a file's path inside the plan folder: id f1 with type "20" and ext mp4 gives f1.mp4,
	 * "10" gives f1_ppt/index.html, "40" gives f1/index.html, "60" gives f1_paper/index.html, and
	 * any other type gives "".
	 */
	private String buildEntryPath(String id, String filetype, String ext)
	{
		switch (filetype)
		{
			case "20":
			case "30":
			case "50":
			case "70":
				return id + "." + ext;
			case "10":
				return id + "_ppt" + File.separator + "index.html";
			case "40":
				return id + File.separator + "index.html";
			case "60":
				return id + "_paper" + File.separator + "index.html";
		}

		return "";
	}

	/**
	 * Types "60" and "70" give the parent first, with parent id "-1", then each sonlist entry
	 * linked to the parent's tlid, so a parent A with two children yields three questions; other
	 * types yield one.
	 */
	private List<LessonQuestion> parseQuestions(String fileid, JSONObject resDetailObject) throws JSONException
	{
		List<LessonQuestion> questions = new ArrayList<>();

		String tlid = resDetailObject.getString("tlid");

		String type = resDetailObject.getString("questiontype");

		switch (type)
		{
			case "60":
			case "70":
				questions.add(buildQuestion(fileid, "-1", resDetailObject));

				JSONArray array = resDetailObject.getJSONArray("sonlist");

				for (int i = 0, length = array.length(); i < length; i++)
				{
					JSONObject questionObject = array.getJSONObject(i);

					questions.add(buildQuestion(fileid, tlid, questionObject));
				}

				break;
			default:
				questions.add(buildQuestion(fileid, "-1", resDetailObject));

				break;
		}

		return questions;
	}

	private boolean isDownloadComplete(String lppid)
	{
		LessonDownloadState state = plans.get(lppid);

		int totalCount = state.fileUrls.size();

		String localPath = resolveLocalPath(lppid, "");

		File downloadDir = new File(localPath);

		// Both the completion counter and the number of entries in the plan folder must equal the
		// URL count; a missing folder or a plain file fails.
		return downloadDir.exists() && downloadDir.isDirectory() && downloadDir.list().length == totalCount &&
				state.downloadedCount == totalCount;
	}

	private LessonPlan findLessonPlan(String lppid)
	{
		return LessonPlanDaoHelper.getInstance().queryByLppid(lppid);
	}

	/**
	 * Expects data.resourcelist and data.lppinfo with filepassword and uri; a missing key throws
	 * JSONException, which attach shows as a toast.
	 */
	private void handleLessonData(String lppid, JSONObject respondObject) throws JSONException
	{
		JSONObject dataObject = respondObject.getJSONObject("data");

		JSONArray resourceListArray = dataObject.getJSONArray("resourcelist");

		for (int i = 0, length = resourceListArray.length(); i < length; i++)
		{
			JSONObject resourceListObject = resourceListArray.getJSONObject(i);

			parseResource(lppid, resourceListObject);
		}

		// The filepassword value is kept on the plan through setTiger and stored with it by
		// saveLessonPlan.
		String tiger = dataObject.getJSONObject("lppinfo").getString("filepassword");

		LessonDownloadState state = plans.get(lppid);

		state.plan.setTiger(tiger);

		String packUrl = dataObject.getJSONObject("lppinfo").getString("uri");
		// The pack is always one of the downloads, so the total is the resource URLs plus one.
		state.addFileUrl("pack", packUrl);

		// The holder receives the number of files about to be downloaded.
		state.holder.setProgress(state.fileUrls.size());

		com.liulishuo.filedownloader.FileDownloadQueueSet queueSet = new com.liulishuo.filedownloader.FileDownloadQueueSet(taskListener);

		List<BaseDownloadTask> tasks = new ArrayList<>();

		int sort = 0;

		String lessonDir = resolveLocalPath(lppid, "");

		// An lppid that resolves outside lessonPackDir, such as "..", stops the download before
		// any task is created.
		if (!isInsideDir(AppConfig.lessonPackDir, lessonDir))
		{
			throw new JSONException("Invalid lesson id: " + lppid);
		}

		for (String fileid : state.fileUrls.keySet())
		{
			String localFile = resolveLocalPath(lppid, fileid);

			// Each target must lie strictly inside the plan folder; an id with no group resolves
			// to the folder itself and fails this check.
			if (!isInsideDir(lessonDir, localFile))
			{
				throw new JSONException("Invalid file path: " + fileid);
			}

			BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(state.fileUrls.get(fileid));

			// The default tag holds the holder, which every taskListener callback casts back to
			// LessonPlanHolder.
			task.setAutoRetryTimes(10);
			task.setTag(state.holder);
			task.setTag(9526, lppid);
			task.setTag(9527, fileid);
			// Positions follow HashMap key order, so they run 0 to n-1 but in no fixed resource
			// order.
			task.setTag(9528, sort);
			task.setPath(localFile, false);

			tasks.add(task);

			com.socks.library.KLog.d("LessonDownloadUtil", new Object[]{state.fileUrls.get(fileid)});

			sort++;
		}

		// downloadTogether queues the tasks to run in parallel, and nothing starts until start is
		// called.
		queueSet.downloadTogether(tasks);
		queueSet.start();
	}

	/**
	 * Compares canonical paths so ".." and symbolic links are resolved first; the trailing
	 * separator keeps /a/pack from accepting /a/packX/y, and the base itself never passes. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();

			String prefix = base.endsWith(File.separator) ? base : base + File.separator;

			return target.startsWith(prefix) && target.length() > prefix.length();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Saves only if no plan with this lppid is stored; one new UUID links the plan, its files and
	 * questions, files are numbered from 1 in group order, and the plan's order number is the
	 * current time in milliseconds.
	 */
	private void saveLessonPlan(String lppid)
	{
		LessonDownloadState state = plans.get(lppid);

		LessonPlan plan = state.plan;

		LessonPlan recordedPlan = findLessonPlan(plan.getLppid());

		if (recordedPlan == null)
		{
			String guid = UUID.randomUUID().toString();

			long fileOrder = 1;

			for (LessonResourceGroup group : state.groups)
			{
				LessonFile file = group.file;

				file.setOrdernum(fileOrder++);
				file.setGuid(guid);

				LessonFileDaoHelper.getInstance().addData(file);

				for (LessonQuestion question : group.questions)
				{
					question.setGuid(guid);

					String type = question.getQuestiontype();

					if (!"10".equals(type) && !"20".equals(type))
					{
						question.setChoiceoptionnum("2");
					}

					// Deleting by file id, guid and tlid first leaves a single row when the same
					// tlid appears twice.
					LessonQuestionDaoHelper.getInstance().deleteByTlid(question.getFileid(), question.getGuid(),
							question.getTlid());

					LessonQuestionDaoHelper.getInstance().addData(question);
				}
			}

			plan.setGuid(guid);
			plan.setOrdernum(System.currentTimeMillis());

			LessonPlanDaoHelper.getInstance().addData(plan);
		}
	}

	/**
	 * Every resource becomes a group with a LessonFile, including type "80", which gets no URL.
	 */
	private void parseResource(String lppid, JSONObject resourceObject) throws JSONException
	{
		LessonDownloadState state = plans.get(lppid);

		String fileid = resourceObject.getString("resid");
		String filename = resourceObject.getString("filename");
		String filetype = resourceObject.getString("filetype");
		String ext = "";

		if (resourceObject.has("ext"))
		{
			ext = resourceObject.getString("ext");
		}

		LessonResourceGroup group = new LessonResourceGroup();

		state.addGroup(group);

		LessonFile file = new LessonFile();

		file.setLessonid(lppid);
		file.setFileid(fileid);
		file.setFilename(filename);
		file.setFiletype(filetype);
		file.setFilepath(buildEntryPath(fileid, filetype, ext));

		group.setFile(file);

		// default matches any type other than "80", "40" and "60" wherever it stands; only those
		// types read url and join the downloads, while "40" reads resdetail as one object and "60"
		// as an array of question sets.
		switch (filetype)
		{
			case "80":
				break;
			default:
				String urlAddress = resourceObject.getString("url");

				file.setDownloadurl(urlAddress);

				state.addFileUrl(fileid, urlAddress);

				break;
			case "40":
				JSONObject resDetailObject = resourceObject.getJSONObject("resdetail");

				group.addQuestions(parseQuestions(fileid, resDetailObject));

				break;
			case "60":
				JSONArray resDetailArray = resourceObject.getJSONArray("resdetail");

				for (int i = 0, length = resDetailArray.length(); i < length; i++)
				{
					JSONObject detailObject = resDetailArray.getJSONObject(i);

					group.addQuestions(parseQuestions(fileid, detailObject));
				}

				break;
		}
	}

	private void showMessage(String message)
	{
		BaseApplication.showToast(message);
	}

	/**
	 * The state must be in plans before the request, because handleLessonData looks it up by
	 * lppid. Each state keeps the holder it was attached with, and handleLessonData reports to
	 * that holder.
	 */
	@Override public void attach(DownloadHolder holder)
	{
		// Requires a LessonPlanHolder; any other DownloadHolder throws ClassCastException.
		LessonPlanHolder view = (LessonPlanHolder) holder;

		LessonPlan plan = view.getLessonPlan();

		LoginUserBean user = BaseApplication.getLoginUserBean();

		// The plan is stamped with the logged-in user's id before its state is stored.
		plan.setOwnerid(user.getUserid());

		LessonDownloadState state = new LessonDownloadState(plan);

		state.holder = view;

		plans.put(plan.getLppid(), state);

		RequestSender.getLessonPlanDetail(user.getToken(), plan.getLppid(), new ResponseHandler().setResultListener(new ResultListener()
		{
			// Only a JSON response starts downloads; an error or a string result does nothing.
			@Override public void onError()
			{

			}

			@Override public void onResult(String message)
			{

			}

			@Override public void onResult(JSONObject respondObject)
			{
				try
				{
					handleLessonData(plan.getLppid(), respondObject);
				}
				catch (JSONException e)
				{
					// Parse failures and rejected paths both end here as a toast with the
					// exception message.
					showMessage(e.getMessage());
				}
			}
		}));
	}
}
