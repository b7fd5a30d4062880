/*
 * Uploads one file in two requests. First it posts a JSON body to signatureUrl to get an
 * UploadSignature, then it posts the file as a multipart form to the host named in that signature.
 * upload starts the chain, the signature observer's onNext calls realUpload, and the OkHttp
 * callback reports finish or error to the listener. Progress comes from a ProgressRequestBody
 * wrapped around the whole form. Subclasses supply only the content type and the file suffix.
 */
package com.lordanor.wkb.hbtestlib.upload.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.androidnetworking.common.ANRequest;
import com.rx2androidnetworking.Rx2ANRequest;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import com.google.gson.reflect.TypeToken;
import com.lordanor.wkb.hbtestlib.model.Response;
import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.bean.UploadSignature;
import com.lordanor.wkb.hbtestlib.upload.network.ProgressRequestBody;
import com.lordanor.wkb.hbtestlib.upload.network.RxSchedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部子上传类需要实现getContentType, getFileSuffix方法。
 * 先获取上传签名，再把文件上传到签名中给出的地址。
 */
public abstract class SingleUploader implements IUpload {
    private static final String TAG = "SingleUploader";
    /**
     * Set only when realUpload enqueues the request, so a cancel during the signature step finds
     * it null and skips it.
     */
    private Call uploadCall;
    private ErrorSubscriber<Response<UploadSignature>> signatureObserver;
    private FileType fileType;
    private String signatureUrl;
    private OnUploadListener onUploadListener;

    //file、filePath和uri三者必须有其中的一个
    private File file;//上传文件
    private String filePath;//本地全路径
    private Uri uri;//本地uri

    /**
     * Picks the source in priority order: file, then filePath, then the uri's path. Returns null
     * when none is set. A uri whose getPath() is null makes the File constructor throw
     * NullPointerException.
     */
    private File checkAndGenerateFile() {
        if(file != null) return file;

        if(!TextUtils.isEmpty(filePath)) {
            return new File(filePath);
        }

        if(uri != null) {
            return new File(uri.getPath());
        }

        return null;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    private void getSignature() {

        //把类型传给后台获取签名
        JSONObject jsonObject = new JSONObject();
        try {
            // The type value is fixed, so every subclass and file type makes the same signature
            // request.
            jsonObject.put("type", "wkb_video");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        signatureObserver = new ErrorSubscriber<Response<UploadSignature>>() {
            @Override
            protected void _onError() {
                // Any failure of the signature request arrives here as a bare onUploadError,
                // including a ServerException from RxSchedulers for a non-success code.
                if(onUploadListener != null) {
                    onUploadListener.onUploadError();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Response<UploadSignature> signatureResponse) {
                UploadSignature signature = signatureResponse.getData();
                // A successful reply without data ends the flow silently, with no upload, no error
                // and no finish callback.
                if(signature != null) {
                    realUpload(signature);
                }
            }
        };

        ANRequest.PostRequestBuilder jsonBuilder = Rx2AndroidNetworking.post(signatureUrl);
        jsonBuilder.addJSONObjectBody(jsonObject);
        ((Rx2ANRequest.PostRequestBuilder) jsonBuilder).build()
            .getParseObservable(new TypeToken<Response<UploadSignature>>() {})
            .compose(RxSchedulers.io_main())
            .subscribe(signatureObserver);
    }

    /**
     * Returns a random UUID string, so the same file gets a new stored name on each upload. The
     * signature argument is not read here.
     */
    protected String getFileName(UploadSignature signature) {
        //会命名具体到文件夹内具体文件名
        return UUID.randomUUID()+"";
    }

    private void realUpload(UploadSignature signature) {
        //校验当前是否对file、filePath和uri至少有一个非空引用
        File curFile = checkAndGenerateFile();
        // With no source set the method returns with no callback, so the listener has seen
        // onUploadSingleStart and nothing after it.
        if(curFile == null) return;

        // For example, a JpgUploader produces "<uuid>.jpg", and the key field below joins it with
        // the signature directory into "dir/<uuid>.jpg".
        String realFileName = getFileName(signature) + getFileSuffix();
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse(getContentType()), checkAndGenerateFile());
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        //添加参数
        builder.addFormDataPart("OSSAccessKeyId", signature.getAccessid());//id
        builder.addFormDataPart("Signature", signature.getSignature());
        builder.addFormDataPart("policy", signature.getPolicy());
        builder.addFormDataPart("key", String.format("%s/%s", signature.getDir(), realFileName));
        builder.addFormDataPart("success_action_status", "200");
        builder.addFormDataPart("callback", signature.getCallback());
        //添加文件
        builder.addFormDataPart("file", curFile.getName(), fileRequestBody);

        RequestBody requestBody = builder.build();
        // Wrapping the whole multipart body means progress counts the form fields as well as the
        // file bytes.
        RequestBody reqBody = wrapRequestBody(requestBody);

        Request.Builder builderHttp = new Request.Builder();
        builderHttp.url(signature.getHost());
        builderHttp.post(reqBody);
        Request request = builderHttp.build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        // The call is stored before enqueue so cancelUpload can cancel it. A cancelled call
        // reports through onFailure, which by then finds a null listener.
        uploadCall = client.newCall(request);
        uploadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(onUploadListener != null) {
                    onUploadListener.onUploadError();
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if(onUploadListener != null) {
                    // A 2xx reply produces two callbacks in order: onUploadSingleFinish with index
                    // 0 and the body text, then onUploadFinish. The sequential uploaders start
                    // their next file from the first one.
                    if(response.isSuccessful()) {
                        //返回的String是描述服务器的json
                        String result = response.body().string();

                        //回头应该注意下线程问题
                        onUploadListener.onUploadSingleFinish(0, fileType, result);
                        onUploadListener.onUploadFinish();
                    }
                    else {
                        onUploadListener.onUploadError();
                    }
                }
                response.close();
            }
        });
    }

    protected abstract  String getContentType();
    protected abstract  String getFileSuffix();

    /**
     * Progress is always reported as index 0 of 1, and the multi-file uploaders replace these with
     * their own position.
     */
    private RequestBody wrapRequestBody(RequestBody body) {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(body);
        progressRequestBody.setListener(new ProgressRequestBody.Listener() {
            @Override
            public void onRequestProgress(long totalSize, long uploadedSize, float progress, long speed) {
                if(onUploadListener != null) {
                    //fileCount先默认1
                    onUploadListener.onUploadProgress(0, 1, totalSize, uploadedSize, progress, speed);
                }
            }
        });
        return progressRequestBody;
    }

    @Override
    public void upload() {
        if(TextUtils.isEmpty(signatureUrl)) {
            return;
        }

        // The start callbacks fire before the signature request is sent, so a later silent return
        // still leaves the listener after these two calls.
        if(onUploadListener != null) onUploadListener.onUploadStart();
        if(onUploadListener != null) onUploadListener.onUploadSingleStart(this, 0, 1, fileType);
        //先获取签名
        getSignature();
    }

    @Override
    public void cancelUpload() {
        if(signatureObserver != null && !signatureObserver.isDisposed()) {
            signatureObserver.dispose();
        }

        if(uploadCall != null) {
            uploadCall.cancel();
        }

        // Clearing the listener silences any late callbacks. It also means a later resumeUpload
        // runs with no listener unless setOnUploadListener is called again.
        onUploadListener = null;
    }

    @Override
    public void resumeUpload(boolean reset) {
        // reset is ignored, and resuming repeats the whole flow starting with the signature
        // request.
        upload();
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }
}
