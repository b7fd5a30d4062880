/*
 * Runs one video through a two-step upload: the file goes to storage through OssUploader, then the
 * returned file id is registered with the server, and the outcome is written back to the local
 * record. The task listens to OssUploader itself. It forwards progress and errors straight to the
 * caller's listener and turns storage success into the registration post. The HTTP handler reads
 * the server's reply and ends each path with onSuccess or onError on that listener. upload must be
 * called first, since it sets the video and listener the callbacks use.
 */
package com.lordanor.wkb.testlib.service;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.upload.OssUploader;
import com.lordanor.wkb.upload.UploadParams;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask implements OssUploader.UploadListener2 {

    private OssUploader.UploadListener2 uploadListener;
    private WeikeBean video;

    /**
     * Reads the registration reply. With null bytes no callback reaches the listener.
     */
    private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            if (bytes != null) {
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    int code = obj.getInt("code");
                    // Code 1: a resid of "0" is an error; otherwise the record is marked uploaded
                    // with its resid and saved before success is reported.
                    if (1 == code) {
                        JSONObject data = obj.getJSONObject("data");
                        String resId = data.getString("resid");
                        if (resId == null || "0".equals(resId)) {
                            uploadListener.onError("resid is 0");
                            return;
                        }
                        video.setIsUploaded("1");
                        video.setResid(resId);
                        WeikeBeanDaoHelper.getInstance().update(video);
                        uploadListener.onSuccess("done");
                    }
                    // Code 9 with data carries a sub-code: "01", "02" and "04" set state "102",
                    // "03" sets state "100", and any other sub-code leaves the record alone. Every
                    // branch reports msg as an error.
                    if (9 == code && obj.has("data")) {
                        JSONObject data = obj.getJSONObject("data");
                        String msg = obj.getString("msg");
                        String code_des = data.getString("code");
                        int type = -1;
                        switch (code_des) {
                            case "01":
                                type = 0;
                                break;
                            case "02":
                                type = 1;
                                break;
                            case "03":
                                type = 3;
                                break;
                            case "04":
                                type = 2;
                                break;
                        }
                        if (type == 0 || type == 1 || type == 2) {
                            video.setState("102");
                            WeikeBeanDaoHelper.getInstance().update(video);
                            uploadListener.onError(msg);
                        } else if (type == 3) {
                            video.setState("100");
                            WeikeBeanDaoHelper.getInstance().update(video);
                            uploadListener.onError(msg);
                            Log.d("######", "其他老师正在录制");
                        } else {
                            uploadListener.onError(msg);
                        }
                    }
                    // Code 101, any other code, a JSON parse error and onFailure all report an
                    // error to the listener.
                    if (101 == code) {
                        Log.d("######", "登陆过期");
                        uploadListener.onError("登陆过期");
                    } else if (1 != code && !(9 == code && obj.has("data"))) {
                        uploadListener.onError(obj.optString("msg", "code " + code));
                    }
                } catch (JSONException e) {
                    Log.d("######", e.getMessage());
                    e.printStackTrace();
                    uploadListener.onError(e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            if (bytes != null) {
                Log.d("######", new String(bytes));
            }
            uploadListener.onError(String.valueOf(throwable));
        }
    };

    /**
     * Storage errors and progress pass straight through to the service's listener.
     */
    @Override
    public void onError(String message) {
        uploadListener.onError(message);
    }

    @Override
    public void onProgress(long progress, long total) {
        uploadListener.onProgress(progress, total);
    }

    /**
     * The storage upload has finished. Only a response with code 1 leads to the registration post,
     * which carries fileid, tlid and both thumbnails. Any other code reports the raw result as an
     * error, and so does a parse failure.
     */
    @Override
    public void onSuccess(String responseBody) {
        try {
            JSONObject obj = new JSONObject(responseBody);
            int code = obj.getInt("code");
            if (1 == code) {
                JSONObject data = obj.getJSONObject("data");
                String fileId = data.getString("fileid");
                String thumb_big = data.getString("thumb_big");
                String thumb_small = data.getString("thumb_small");
                RequestParams params = new RequestParams();
                params.put("fileid", fileId);
                params.put("tlid", video.getTlid());
                params.put("thumblarge", thumb_big);
                params.put("thumbsmall", thumb_small);
                params.put("fromclient", "80");
                // The token comes from AppContext here, and the reply is handled by the handler
                // above.
                RequestSender.post(AppContext.getToken(), params, handler);
            } else {
                uploadListener.onError(responseBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uploadListener.onError(e.getMessage());
        }
    }

    /**
     * Stores the record and listener before starting, because the storage callbacks read them. The
     * object key is prefix + MD5 + ".mp4", e.g. prefix "v/" and MD5 "ab12" give "v/ab12.mp4".
     */
    public void upload(UploadParams params, WeikeBean video, OssUploader.UploadListener2 uploadListener) {
        this.video = video;
        this.uploadListener = uploadListener;
        OssUploader ossUploader = new OssUploader(params);
        ossUploader.setListener(this);
        ossUploader.upload(params.prefix + params.recordId + ".mp4", params.filePath);
    }
}
