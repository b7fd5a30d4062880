/*
 * Carries one video through upload. upload starts a resumable OSS upload of the file and registers
 * this task as its listener, so OSS callbacks pass through here before reaching the caller's
 * listener. Progress and errors are forwarded unchanged. On success, the task parses the callback
 * server's reply and reports any value other than success 1, or any parsing failure, as an error.
 * The video record and outer listener are kept in fields for later callbacks, so one instance
 * serves a single upload.
 */
package com.lordanor.wkb.hbtestlib.service;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.hbtestlib.utils.HBApi;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HBUploadTask implements HBOssService.UploadListener {
    /**
     * Listener supplied by the caller; in the service it advances the queue on every onSuccess or
     * onError.
     */
    private HBOssService.UploadListener uploadListener;
    /**
     * Database record of the video being uploaded, set by upload.
     */
    private WeikeBean video;
    private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (responseBody != null) {
                Log.d("######", new String(responseBody));
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    int code = obj.getInt("code");

                    if (1 == code) {
                        JSONObject data = obj.getJSONObject("data");
                        String resid = data.getString("resid");

                        if (resid != null && !"0".equals(resid)) {
                            video.setIsUploaded("1");
                            video.setResid(resid);
                            WeikeBeanDaoHelper.getInstance().update(video);

                            uploadListener.onSuccess("done");
                        } else {
                            uploadListener.onError("resid is 0");
                        }
                    }

                    if (9 == code && obj.has("data")) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        String msg = obj.getString("msg");
                        String dataCode = dataObj.getString("code");
                        int status = -1;
                        switch (dataCode) {
                            case "01":
                                status = 0;
                                break;
                            case "02":
                                status = 1;
                                break;
                            case "03":
                                status = 3;
                                break;
                            case "04":
                                status = 2;
                                break;
                        }

                        switch (status) {
                            case 0:
                            case 1:
                            case 2:
                                video.setState("102");
                                WeikeBeanDaoHelper.getInstance().update(video);
                                uploadListener.onError(msg);
                                break;
                            case 3:
                                video.setState("100");
                                WeikeBeanDaoHelper.getInstance().update(video);
                                uploadListener.onError(msg);
                                Log.d("######", "其他老师正在录制");
                                break;

                        }
                    }

                    if (101 == code) {
                        Log.d("######", "登陆过期");
                    }

                } catch (JSONException e) {
                    Log.d("######", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onError(String error) {
        uploadListener.onError(error);
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        uploadListener.onProgress(currentSize, totalSize);
    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            BaseApplication.getLoginUserBean().getHbUserId().intValue();

            // The body is the callback server's reply as relayed by HBOssService, expected to be
            // JSON with an integer "success".
            JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.getInt("success");
            // When success is not 1, the raw result is reported through onError so the service's
            // queue advances.
            if (code == 1) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                String fileid = dataObj.getString("fileid");
                String thumb_big = dataObj.getString("thumb_big");
                String thumb_small = dataObj.getString("thumb_small");

                RequestParams api = new RequestParams();
                HBApi.getVideoSignature().then(s -> {
                });
            } else {
                uploadListener.onError(responseBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uploadListener.onError(e.getMessage());
        }
    }

    /**
     * Call once per instance; a second call would replace video and listener for callbacks still
     * pending from the first upload.
     */
    public void upload(HBParams params, WeikeBean video, HBOssService.UploadListener uploadListener) {
        this.video = video;
        this.uploadListener = uploadListener;

        // A new OSS client for each upload, configured from params.
        HBOssService ossService = new HBOssService(params);
        // Registering this task rather than the outer listener routes the server reply through
        // onSuccess above.
        ossService.setUploadListener(this);
        // The object key is basePath + MD5 + ".mp4"; for example, prefix "a/" and MD5 "abc" give
        // "a/abc.mp4".
        ossService.asyncResumableUpload(params.basePath + params.guid + ".mp4", params.filepath);
    }
}
