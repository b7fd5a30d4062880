/*
 * Sends the chosen sharing scope for a saved resource to the server. execute builds a JSON body
 * from refId and the PermissionInfo and posts it with the app token. The response handler then
 * reports success with a null map, or an error message.
 */
package com.lordanor.wkb.library.wxupload.task;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.library.wxupload.media.VideoUploadInfo.PermissionInfo;
import com.lordanor.wkb.util.ResponseHandler;
import app.config.RequestSender;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PermissionTask extends RequestTask {

    private String refId;
    private PermissionInfo permissionInfo;
    /**
     * A network error gives a fixed message, a message-only reply forwards the server's text, and
     * a data reply counts as success.
     */
    private AsyncHttpResponseHandler permissionCallback = new ResponseHandler().createHandler(new ResponseHandler.ResultListener() {
        @Override
        public void onError() {
            errorCallback.onMessage("edit permission error: 服务器错误");
        }

        @Override
        public void onResult(String msg) {
            errorCallback.onMessage(msg);
        }

        @Override
        public void onResult(JSONObject data) {
            resultCallback.onResult(null);
        }
    });

    public PermissionTask(String refId, PermissionInfo permissionInfo) {
        this.refId = refId;
        this.permissionInfo = permissionInfo;
    }

    @Override
    public void execute() {
        // 编辑范围请求
        try {
            JSONObject body = new JSONObject();
            body.put("ref_id", refId);
            // Share and permission are sent as strings, and the class ids as an array of numbers.
            body.put("share", String.valueOf(permissionInfo.share));
            body.put("permission", String.valueOf(permissionInfo.permissionValue));
            body.put("class_ids", permissionInfo.toClassIdArray());
            String content = new String(body.toString().getBytes("utf-8"));
            StringEntity entity = new StringEntity(content, "utf-8");
            RequestSender.sendPermission(BaseApplication.context(), AppContext.getToken(), entity, permissionCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
