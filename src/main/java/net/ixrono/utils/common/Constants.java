/*
 * Shared app-wide constants covering server endpoints, MIME types, network types, request and
 * status codes, whiteboard function IDs, and two lookup maps for payment results and auto-dismiss
 * delays. Values overlap across groups: SUCCESS, API_SUCCESS, LOGIN_SUCCESS and WIFI are all 1, so
 * a code only has meaning within its own group.
 */
package net.ixrono.utils.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {
    public static final String URL = "http://www.vendor.example";
    public static final String API = "http://api.vendor.example";
    public static final String HOST = "api.vendor.example";
    public static final String PTYPE = "80";
    public static final String OSTYPE = "80";
    public static final String VERSION = "3.9.16";

    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_MP4 = "video/mp4";
    public static final String MIME_MP3 = "audio/mpeg";
    public static final String MIME_PPT = "video/animppt";
    public static final String MIME_OTHER = "*/*";

    public static final int NONET = -1;//没有网
    public static final int WIFI = 1;
    public static final int CMNET = 2;
    public static final int CMWAP = 3;


    public static final String PRODUCT_CODE = "HW800001";
    public static final String USER_TYPE_STUDENT = "50";
    public static final String USER_TYPE_TEACHER = "60";
    /**
     * Booleans encoded as the strings "1" and "0".
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    public static final int API_SUCCESS = 1;
    public static final int API_FAILURE = 9;
    /**
     * API_SUCCESS and API_FAILURE have string twins below, but API_EXPIRED has none.
     */
    public static final int API_EXPIRED = 101;
    public static final String API_SUCCESS_STR = "1";
    public static final String API_FAILURE_STR = "9";
    /**
     * Format pattern whose %s takes the user id, as in String.format(AVATAR_URI, uid).
     */
    public static final String AVATAR_URI = "http://vendor.example/avatarshow.php?uid=%s&size=big";
    public static final String INTENT_ACTION_CHECKED = "com.lordanor.action.IMAGEICON_CHECKED";

    public static final int PAY_ALIPAY = 0;
    public static final int PAY_WECHAT = 1;
    /**
     * These request codes differ from each other and from REQUEST_MEDIA_PROJECTION and
     * REQUEST_PERMISSION, so a returned result can be matched to its request. They are not in
     * numeric order.
     */
    public static final int INTENT_REQUEST_RESOURCE = 1010;
    public static final int INTENT_REQUEST_AUDIO = 1011;
    public static final int INTENT_REQUEST_BLEDEVICE = 1012;
    public static final int INTENT_REQUEST_SHARESCREEN = 1013;
    public static final int INTENT_REQUEST_VIDEO = 1014;
    public static final int INTENT_REQUEST_CROP = 1015;
    public static final int INTENT_REQUEST_CROPED = 1016;
    public static final int INTENT_REQUEST_ANIMPPT = 1017;
    public static final int INTENT_REQUEST_THUMB_INDEX = 1018;
    public static final int INTENT_REQUEST_LIVEPUSHURL = 1019;
    public static final int INTENT_REQUEST_RESOURCE_LOGIN = 1020;
    public static final int INTENT_REQUEST_VIP_LOGIN = 1021;
    public static final int INTENT_REQUEST_LIVE_CLOSE = 1022;
    public static final int INTENT_REQUEST_REGISTER_COMPLTE = 1060;
    public static final int INTENT_REQUEST_LIVEROOMLIST = 1070;
    public static final int INTENT_REQUEST_VIDEOCUT = 8001;
    public static final int INTENT_REQUEST_PROJECT_IMPORT = 7001;
    public static final int INTENT_REQUEST_UPLOAD_LOGIN = 1040;
    public static final int INTENT_REQUEST_UPLOAD_COMPLTE = 1050;
    public static final int INTENT_REQUEST_UPLOAD_QRCODE = 1049;
    public static final int INTENT_REQUEST_SAVE_CONSUMERINFO = 2010;
    public static final int INTENT_REQUEST_PAY = 2020;
    public static final int INTENT_REQUEST_REMOTE_DELETE = 3010;

    public static final int INTENT_REQUEST_CAPTURE = 1030;

    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_ERROR = 2;
    public static final int LOGIN_CANCLE = 3;
    public static final String TAG_IMAGE_0 = "tag_image_0";
    public static final String TAG_IMAGE_1 = "tag_image_1";
    public static final String TAG_IMAGE_2 = "tag_image_2";

    public static final int RESLIST_TYPE_FILE = 0;
    public static final int RESLIST_TYPE_FOLDER = 1;
    public static final int RESLIST_TYPE_GROUP = 2;
    public static final int RESLIST_TYPE_CLASS = 3;

    public static final String STATUS_SHARESCREEN = "STATUS_SHARESCREEN";
    /**
     * Raw-typed HashMap filled by an instance initializer in an anonymous subclass, so get returns
     * Object and needs a cast. final fixes only the reference, and the entries can still be
     * changed. It maps payment result status strings to user-facing messages, with a key meaning
     * "other" for unlisted errors; get does not fall back to that key on its own.
     */
    public static final Map payResult = new HashMap() {
        {
            put("9000", "订单支付成功");
            put("8000", "正在处理中");
            put("4000", "订单支付失败");
            put("5000", "重复请求");
            put("6001", "用户中途取消");
            put("6002", "网络连接出错");
            put("6004", "支付结果未知");
            put("其它", "其它支付错误");
        }
    };

    /**
     * Whiteboard function IDs offset from a base of 3300, giving 3301 to 3308.
     */
    public static final int FUNC_PENWIDTH_INCREMENT = 3300 + 1;
    public static final int FUNC_PENWIDTH_DECREMENT = 3300 + 2;
    public static final int FUNC_SELECTION = 3300 + 3;
    public static final int FUNC_CROP = 3300 + 4;

    public static final int FUNC_COLOR_YELLOW = 3300 + 5;
    public static final int FUNC_COLOR_BLUE = 3300 + 6;
    public static final int FUNC_COLOR_GREEN = 3300 + 7;
    public static final int FUNC_COLOR_ORANGE = 3300 + 8;

    /**
     * 20001 lies outside the 3300 range, so it cannot clash with the function IDs.
     */
    public static final int MSG_WRITINGBOARD_CHANGE = 20000 + 1;

    public static final int REQUEST_MEDIA_PROJECTION = 5001;

    public static final int REQUEST_PERMISSION = 6001;

    /**
     * LinkedHashMap keeps insertion order, so iterating lists the labels from no auto-dismiss (0)
     * up to ten seconds (10000), with each value a delay in milliseconds.
     */
    public static final Map<String, Integer> tempActionTimeout = new LinkedHashMap<String, Integer>() {
        {
            put("不自动消失", 0);
            put("1秒后自动消失", 1000);
            put("2秒后自动消失", 2000);
            put("3秒后自动消失", 3000);
            put("4秒后自动消失", 4000);
            put("5秒后自动消失", 5000);
            put("10秒后自动消失", 10000);
        }
    };

}
