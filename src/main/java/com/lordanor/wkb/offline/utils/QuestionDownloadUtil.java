/*
 * Downloads a question's images in the background, saves them as PNG files, and then stores the
 * question and its images in the local database for one owner. A shared instance keeps the ids of
 * questions in progress in taskList. download adds an id, the AsyncTask removes it when it ends,
 * and isTaskOver reports whether it is gone. The task runs onPreExecute, then doInBackground, then
 * onPostExecute. A registered OnDownloadListener is told at the start, after each image, and on
 * success.
 */
package com.lordanor.wkb.offline.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionImageDaoHelper;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.entity.QuestionImage;
import com.lordanor.wkb.util.BitmapUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class QuestionDownloadUtil {

    private static final String TAG = "QuestionDownloadUtil";

    /**
     * One listener is shared by every download, so setting a new one also redirects the callbacks
     * of tasks already running.
     */
    private OnDownloadListener onDownloadListener;

    public QuestionDownloadUtil setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }

    /**
     * Ids of questions whose download has started and not yet ended. This plain ArrayList is
     * changed only in download and onPostExecute, both on the main thread, since AsyncTask.execute
     * must be called there.
     */
    private List<String> taskList;

    private QuestionDownloadUtil() {
        taskList = new ArrayList<>();
    }
    private static class QuestionDownloadUtilHolder {
        private static final QuestionDownloadUtil INSTANCE = new QuestionDownloadUtil();
    }

    public static final QuestionDownloadUtil getInstance() {
        return QuestionDownloadUtilHolder.INSTANCE;
    }

    /**
     * 下载题目图片并存入数据库
     * @param ownerid 用户ID
     * @param question 题目
     */
    public void download(int ownerid, Question question) {
        // A question already being downloaded is skipped. So is one the database already holds for
        // this owner, so a stored question is not fetched again.
        if (taskList.contains(question.getQuestid())) {
            Log.d("######", "已加入任务队列");
            return;
        }

        List<TeachQuestion> teachQuestionList = TeachQuestionDaoHelper.getInstance().queryByUserAndId(ownerid, question.getQuestid());
        if (teachQuestionList != null && teachQuestionList.size() > 0) {
            return;
        }

        // The id is registered before the task starts, so a second call for it returns early. URLs
        // are collected in image order because doInBackground pairs URL i with image i of the
        // question.
        taskList.add(question.getQuestid());
        List<QuestionImage> images = question.getImages();

        String[] urlArray = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            urlArray[i] = images.get(i).getUri();
        }

        // A question with no images still runs the task: the loop does nothing, "ok" is returned,
        // and the question row is stored with no image rows.
        new Downloader(ownerid, question).execute(urlArray);
    }

    /**
     * True when the id is not in the list, which also holds for an id that was never downloaded. A
     * null id is looked up as "null".
     */
    public boolean isTaskOver(String questId) {
        return !taskList.contains("" + questId);
    }

    private class Downloader extends AsyncTask<String, Integer, String> {

        private int ownerid;
        private Question question;

        public Downloader(int ownerid, Question question) {
            this.ownerid = ownerid;
            this.question = question;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() enter");
            // Runs on the main thread before downloading and first removes any stored data for
            // this question id. The id must be numeric, or Integer.valueOf throws.
            TeachQuestionDaoHelper.getInstance().deleteQuestionDataByQuestId(Integer.valueOf(question.getQuestid()));
            if (onDownloadListener != null) {
                onDownloadListener.onPreExecute(Integer.parseInt(question.getQuestid()));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "doInBackground(String... params) enter");

            // Images are fetched one after another. The first malformed URL or IO error ends the
            // whole task with null, and files saved up to then stay on disk.
            for (int i = 0; i < params.length; i++) {
                URL aURL = null;
                try {
                    aURL = new URL(params[i]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + "");
                    return null;
                }

                HttpURLConnection conn = null;
                InputStream input = null;
                try {
                    conn = (HttpURLConnection) aURL.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    input = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    String name = question.getImages().get(i).getFileid();

                    // Files are named by the image's fileid, and onPostExecute builds the same
                    // path for the database row.
                    String imagePath = AppConfig.imagesDir + "questions"+ File.separator + name +".png";
                    BitmapUtils2.saveBitmapToFile(BaseApplication.context(),imagePath,bitmap,100);

                    input.close();
                    // Progress is sent after each saved image as i * 100 / n, so with 4 images the
                    // listener sees 0, 25, 50 and 75, never 100. Completion is reported through
                    // onComplete instead.
                    publishProgress((int) (i * 100.0F / params.length));
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    return null;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            Log.i(TAG, "onProgressUpdate(Integer... progresses) enter" + progresses[0]);
            if (onDownloadListener != null) {
                onDownloadListener.onDownloading(progresses[0]);
            }
        }

        @Override
        protected void onCancelled() {
            Log.i(TAG, "onCancelled() called");
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute(Result result) called");
            // A failed download only drops the id from taskList. Nothing is stored and the
            // listener gets no further callback.
            if (result == null) {
                taskList.remove(question.getQuestid());
                return;
            }

            // 将题目及其图片信息存入数据库

            final TeachQuestion teachQuestion = new TeachQuestion();
            teachQuestion.setQuestid(question.getQuestid());
            teachQuestion.setType(question.getType());
            teachQuestion.setQuestdesc(question.getQuestdesc());
            teachQuestion.setOptionnum(question.getOptionnum());
            teachQuestion.setDeletestate("0");

            StringBuilder sb = new StringBuilder();
            // Joins the correct answers with commas and no trailing comma, e.g. {"A", "C"} becomes
            // "A,C"; an empty array gives an empty string.
            for (int i = 0; i < question.getCorrect().length; i++){
                if (i == question.getCorrect().length -1){
                    sb.append(question.getCorrect()[i]);
                } else{
                    sb.append(question.getCorrect()[i] + ",");
                }
            }
            teachQuestion.setCorrect(sb.toString());

            teachQuestion.setOwnerid(ownerid);

            // Image rows are added before the question row.
            for (QuestionImage image : question.getImages()){
                TeachQuestionImage teachImage = new TeachQuestionImage();
                teachImage.setFileid(image.getFileid());
                teachImage.setWidth(image.getWidth());
                teachImage.setHeight(image.getHeight());
                teachImage.setUrl(image.getUri());
                teachImage.setQuestid(question.getQuestid());
                teachImage.setPath(AppConfig.imagesDir + "questions" + File.separator + image.getFileid() + ".png");

                TeachQuestionImageDaoHelper.getInstance().addData(teachImage);
            }

            TeachQuestionDaoHelper.getInstance().addData(teachQuestion);

            // The id leaves taskList before onComplete is called, so isTaskOver already returns
            // true inside the callback.
            taskList.remove(question.getQuestid());
            if (onDownloadListener != null) {
                onDownloadListener.onComplete(Integer.parseInt(question.getQuestid()));
            }
        }
    }

    public interface OnDownloadListener {

        /**
         * 执行前执行的操作
         */
        void onPreExecute(int questId);

        /**
         * 执行当前执行的操作
         */
        void onDownloading(int progress);

        /**
         * 执行完成后执行的操作
         */
        void onComplete(int questId);

    }

}
