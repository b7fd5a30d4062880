/*
 * Turns a Throwable into a WrapperException that carries an error code and a message.
 * handleException tests the type in a fixed order and returns from the first match: HttpException,
 * then ServerException, then JSON or parse failures, then an ANError caused by malformed JSON,
 * then connection failures and any other ANError, and last everything else. The order matters
 * because ANError is matched in two branches. The class keeps no state, and each call builds a new
 * wrapper.
 */
package com.lordanor.wkb.hbtestlib.upload.network;

import android.net.ParseException;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.load.HttpException;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.lordanor.wkb.hbtestlib.upload.upload.ServerException;
import com.lordanor.wkb.hbtestlib.upload.upload.WrapperException;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * 异常处理引擎，因为异常可能来自于数据解析、服务器和网络的三方面，
 * 统一转换异常类型至WrapperException。
 * 此类包含了异常代码和异常消息两个字段。
 */
public class ExceptionEngine {
    private static final String TAG = "ExceptionEngine";
    /**
     * These status codes appear only as case labels in handleException and do not change its
     * result.
     */
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    public class ERROR {
        public static final int UNKNOWN = 1000; //未知错误
        public static final int PARSE_ERROR = 1001; //数据解析错误
        public static final int NETWORD_ERROR = 1002; //网络错误
        public static final int HTTP_ERROR = 1003; //协议出错
        public static final int TOKEN_DISMISS = 101;
        public static final int SERVER_ERROR = 9;
    }


    /**
     * Each branch builds and returns a new wrapper. A null argument fails every instanceof test
     * and so reaches the final branch.
     */
    public static WrapperException handleException(Throwable e) {
        WrapperException wrapperException;

        if(e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            wrapperException = new WrapperException(e, ERROR.HTTP_ERROR);
            // Every status, listed or not, falls through to the same default. So each HttpException
            // gets HTTP_ERROR and keeps its original message.
            switch(httpException.getStatusCode()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    wrapperException.errMessage = e.getMessage();//使用异常原始message
                    break;
            }
            return wrapperException;
        }
        else if(e instanceof ServerException) {    //服务器返回的错误
            ServerException resultException = (ServerException) e;
            // The server's code and message are copied unchanged. For example, a reply whose
            // success field is "5" is thrown by RxSchedulers as a ServerException and arrives here
            // as code 5 with the reply's message.
            wrapperException = new WrapperException(resultException, resultException.code);
            wrapperException.errMessage = resultException.message;
            return wrapperException;
        } else if(e instanceof JsonParseException || e instanceof JSONException
            || e instanceof ParseException) {
            // Gson, org.json and android.net parse failures all share PARSE_ERROR and one fixed
            // message, so the original message is not put in errMessage.
            wrapperException = new WrapperException(e, ERROR.PARSE_ERROR);
            wrapperException.errMessage = "解析数据错误";
            return wrapperException;
        } else if((e instanceof ANError) && ((ANError)e).getCause() instanceof MalformedJsonException) {
            wrapperException = new WrapperException(e, ERROR.SERVER_ERROR);
            wrapperException.errMessage = "服务器异常";
            return wrapperException;
        } else if(e instanceof ConnectException || e instanceof UnknownHostException || (e instanceof ANError)) {
            wrapperException = new WrapperException(e, ERROR.NETWORD_ERROR);
            if(e instanceof ANError) {
                // Only ANError supplies a message here. ConnectException and UnknownHostException get
                // no errMessage in this branch.
                wrapperException.errMessage = ((ANError)e).getErrorDetail();
            }
            return wrapperException;
        } else {
            // This is the fallback for any other type. errMessage is null when the exception has
            // no message.
            wrapperException = new WrapperException(e, ERROR.UNKNOWN);
            wrapperException.errMessage = e.getMessage();
            return wrapperException;
        }
    }
}
