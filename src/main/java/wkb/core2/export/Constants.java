/*
 * Shared constant codes: view tag strings, cursor styles, file types, "1"/"0" string flags, canvas
 * aspect ratio codes, a timeout option table, video import results, message keys and codes, and
 * presentation callback states. Config uses CURSOR_ARROW_RED and SCREEN_1 as defaults, and its
 * temporary-action timeout strings line up with the keys of the timeout table.
 */
package wkb.core2.export;

import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {

    public static final String TAG_IMAGE_0 = "tag_image_0";
    public static final String TAG_IMAGE_1 = "tag_image_1";
    public static final String TAG_IMAGE_2 = "tag_image_2";
    public static final String VIEW_TAG_MOVABLEVIEW = "VIEW_TAG_MOVABLEVIEW";
    public static final String VIEW_TAG_CUSORVIEW = "VIEW_TAG_CUSORVIEW";
    public static final String VIEW_TAG_MP4VIEW = "VIEW_TAG_MP4VIEW";
    public static final String VIEW_TAG_SUPERMP4VIEW = "VIEW_TAG_SUPERMP4VIEW";
    public static final String VIEW_TAG_CAMERAVIEW = "VIEW_TAG_CAMERAVIEW";
    public static final String VIEW_TAG_POINTERVIEW = "VIEW_TAG_POINTERVIEW";
    public final static String VIEW_TAG_WIDGET = "VIEW_TAG_WIDGET";

    /**
     * Cursor style codes from 1 to 7. Config.getCursorType falls back to CURSOR_ARROW_RED when no
     * style is stored.
     */
    public final static int CURSOR_ARROW_RED = 1;
    public final static int CURSOR_ARROW_WHITE = 2;
    public final static int CURSOR_ARROW_BLACK = 3;
    public final static int CURSOR_POINT_RED_LARGE = 4;
    public final static int CURSOR_POINT_RED = 5;
    public final static int CURSOR_HAND = 6;
    public final static int CURSOR_SPOT_LIGHT = 7;

    public static final int FILE_TYPE_MP3 = 1;
    public static final int FILE_TYPE_PDF = 2; // pdf

    /**
     * String flags for values kept as text rather than booleans.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    /**
     * Config stores these aspect ratio codes as plain ints and defaults to SCREEN_1.
     */
    public static final int SCREEN_1 = 1;
    public static final int SCREEN_4_3 = 43;
    public static final int SCREEN_16_9 = 169;

    /**
     * Maps option keys to milliseconds in insertion order, so "10" maps to 10000. The final
     * modifier fixes only the reference; entries can still be added or changed.
     */
    public static final Map<String, Integer> tempActionTimeout = new LinkedHashMap<String, Integer>() {
        {
            put("0", 0);
            put("1", 1000);
            put("2", 2000);
            put("3", 3000);
            put("4", 4000);
            put("5", 5000);
            put("10", 10000);
        }
    };
    // 视频格式错误
    public static final int VIDEO_FORMAT_ERROR = 0;
    // 视频已导入
    public static final int VIDEO_HAS_IMPORTED = 1;
    //视频导入成功
    public static final int VIDEO_IMPORT_SUCCESS = 2;
    //视频导入失败
    public static final int VIDEO_IMPORT_ERROR = 3;

    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;

    public static final String MSG_TYPE = "wkb.core.handler.msgType";
    public static final String ACTION_TYPE = "wkb.core.handler.actionType";
    public static final String PAGE_UPDATE_INFO = "wkb.core.handler.page.update.info";
    public static final String ACTION_EVENT_INFO = "wkb.core.handler.action.event.info";

    /**
     * 通知操作类型切换完成
     */
    public static final int MSG_ACTIONTYPE_CHANGE = 10010;
    /**
     * 通知Action数量的改变
     */
    public static final int MSG_ACTIONCOUNT_CHANGE = 10011;
    /**
     * 页面切换
     */
    public static final int MSG_PAGE_CHANGE = 10012;
    /**
     * 画布切换
     */
    public static final int MSG_CANVAS_ASPECTRATIO_CHANGE = 10013;

    /**
     * Message codes run without gaps from 10010 to 10021, so a new code needs a value outside that
     * range.
     */
    public static final int MSG_PAGE_SIZE_CHANGE = 10014;

    public static final int MSG_COLOR_CHANGE = 10015;

    public static final int MSG_RESET = 10016;
    public static final int MSG_PAGE_SCALE = 10017;
    public static final int MSG_PAGE_DELETE = 10018;
    public static final int MSG_PAGE_INSERT = 10019;
    public static final int MSG_PAGE_CHANGE_POSITION = 10020;
    public static final int MSG_IMAGEACTION_ONLONGPRESS = 10021;

    // PPT回调消息
    public static final int PPT_STATE_MEDIAAVAILABLE = 200; // PPT下载成功
    public static final int PPT_STATE_PAGECHANGE = 201; // PPT翻页
    public static final int ONLINEPPT_READY = 202; // 推送PPT(在线PPT)
}
