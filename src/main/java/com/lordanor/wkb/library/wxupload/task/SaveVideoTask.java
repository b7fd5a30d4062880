/*
 * Creates the server record for an uploaded video. execute builds a JSON body from VideoInfo and
 * posts it with the app token. A data reply yields the new ref_id under "refId" in the result map.
 * Every other outcome, including a body that fails to build, goes to the error callback.
 */
package com.lordanor.wkb.library.wxupload.task;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.library.wxupload.media.VideoUploadInfo.VideoInfo;
import com.lordanor.wkb.util.ResponseHandler;
import app.config.RequestSender;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SaveVideoTask extends RequestTask {

    private VideoInfo videoInfo;
    private AsyncHttpResponseHandler videoCallback = new ResponseHandler().createHandler(new ResponseHandler.ResultListener() {
        @Override
        public void onError() {
            errorCallback.onMessage("save video error: 服务器错误");
        }

        @Override
        public void onResult(String msg) {
            errorCallback.onMessage(msg);
        }

        @Override
        public void onResult(JSONObject data) {
            try {
                // A missing data object or ref_id throws and is reported with the exception
                // message.
                String refId = data.getJSONObject("data").getString("ref_id");
                Map<String, String> result = new HashMap<>();
                result.put("refId", refId);
                resultCallback.onResult(result);
            } catch (Exception ex) {
                errorCallback.onMessage(ex.getMessage());
                ex.printStackTrace();
            }
        }
    });

    public SaveVideoTask(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Returns null on any exception, for example when subject is null, and execute then reports
     * invalid video info.
     */
    private StringEntity buildBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("title", videoInfo.title);
            // Grades go as an array of names, and the subject as its name only.
            body.put("grade", videoInfo.gradeNames());
            body.put("subject", videoInfo.subject.name);
            body.put("cover", videoInfo.cover);
            body.put("describe", videoInfo.describe);
            body.put("parent", 0);
            body.put("type", 20); // 视频类型
            body.put("filename", videoInfo.filename);
            body.put("filesize", videoInfo.filesize);
            body.put("mime", videoInfo.mime);
            body.put("width", videoInfo.width);
            body.put("height", videoInfo.height);
            // Whole seconds, as load computes them.
            body.put("duration", videoInfo.duration);
            String content = new String(body.toString().getBytes("utf-8"));
            return new StringEntity(content, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void execute() {
        StringEntity body = buildBody();
        if (body == null) {
            errorCallback.onMessage("save video error: invalid video info");
            return;
        }
        RequestSender.sendSaveVideo(BaseApplication.context(), AppContext.getToken(), body, videoCallback);
    }
}
