/*
 * Uploads one local file to object storage through a signed form post. prepare stores the task id,
 * signature method, file path and listeners, and it must run before begin. begin requests a
 * signature from the server; doUpload turns the returned fields into form parameters and runs
 * FormPostUtil.formPost off the main thread through ServiceAysnTask. uploadCompleteHandler then
 * parses the reply and reports the outcome to the UploadListener.
 */
package com.lordanor.wkb.project.upload;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.project.listener.PostListener;
import com.lordanor.wkb.project.listener.UploadListener;

import app.config.RequestSender;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    private String uploadTaskId;
    private String signatureMethod;
    private String currentFilePath;
    private String extension;
    private PostListener postListener;
    private UploadListener uploadListener;
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    private void doUpload(JSONObject resultObj) {
        try {
            JSONObject data = resultObj.getJSONObject("data");

            // Each upload gets a random object name. The key is dir/name plus extension: dir u1
            // with extension .png gives u1/, then the uuid, then .png.
            String newFileName = UUID.randomUUID().toString();

            // 参数
            HashMap<String, String> textParams = new HashMap<String, String>();
            textParams.put("OSSAccessKeyId", data.getString("accessid"));
            textParams.put("policy", data.getString("policy"));
            textParams.put("Signature", data.getString("signature"));
            //这里我设置文件名称一样
            textParams.put("key", String.format("%s/%s%s", data.getString("dir"),
                    newFileName, extension));
            textParams.put("success_action_status", "200");
            textParams.put("callback", data.getString("callback"));
            textParams.put("Content-Disposition", String.format(
                    "attachment;filename=%s%s", newFileName, extension));

            HashMap<String, String> fileParams = new HashMap<String, String>();
            fileParams.put("file", currentFilePath);

            new ServiceAysnTask(new ServiceAysnTask.Callback() {
                @Override
                public void getResult(Object result) {
                    // The reflective call returns formPost's response text as an Object.
                    String resultStr = (String) result;
                    uploadCompleteHandler(resultStr);
                }
            }, FormPostUtil.class, "formPost")
                    .execute(uploadTaskId, data.getString("host"), textParams, fileParams, postListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadCompleteHandler(String result_json) {
        try {
            JSONObject result = new JSONObject(result_json);
            // Only code 1 is reported as completed; any other code, or a failed post (a null
            // result), is reported as an error. isRunning is cleared whatever the outcome.
            if (result.getInt("code") == 1) {
                JSONObject data = result.getJSONObject("data");
                if (uploadListener != null) {
                    uploadListener.onComplete(uploadTaskId, data);
                }
            } else if (uploadListener != null) {
                uploadListener.onError(uploadTaskId);
            }
            isRunning.set(false);
        } catch (Exception e) {
            e.printStackTrace();
            isRunning.set(false);
            if (uploadListener != null) {
                uploadListener.onError(uploadTaskId);
            }
        }
    }

    public void begin() {
        isRunning.set(true);
        RequestSender.requestSignature(AppContext.getToken(), signatureMethod,
                new ResponseHandler()
                        .setResultListener(new ResponseHandler.ResultListener() {
                            // A non-JSON signature response is handled as an error.
                            @Override
                            public void onResult(String data) {
                                onError();
                            }

                            @Override
                            public void onError() {
                                // A signature failure clears isRunning and reports the task id; no
                                // post is sent.
                                isRunning.set(false);
                                if (uploadListener != null) {
                                    uploadListener.onError(uploadTaskId);
                                }
                            }

                            @Override
                            public void onResult(JSONObject data) {
                                doUpload(data);
                            }
                        }));
    }

    /**
     * Must be called before begin. The extension is taken from the last dot inclusive, so
     * /x/cover.gnp gives .gnp, which is uploaded as .png. A path with no dot makes substring
     * throw.
     */
    public void prepare(String taskId, String signatureMethod, String filepath, UploadListener uploadListener, PostListener postListener) {
        this.uploadTaskId = taskId;
        this.signatureMethod = signatureMethod;
        this.currentFilePath = filepath;
        this.uploadListener = uploadListener;
        this.postListener = postListener;

        extension = currentFilePath.substring(currentFilePath.lastIndexOf("."),
                currentFilePath.length());
        if (".gnp".equals(extension)) {
            extension = ".png";
        }
    }

    /**
     * Posts a prepared entity with the app token; it does not use the upload fields.
     */
    public void saveResource(Context context, StringEntity entity, AsyncHttpResponseHandler handler) {
        RequestSender.postEntity(context, AppContext.getToken(), entity, handler);
    }
}
