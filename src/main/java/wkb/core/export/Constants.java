/*
 * Holds shared constants: int message and mode codes, string flag values, and an ordered table of
 * timeout choices keyed by display label. Nothing here is computed, so callers only compare
 * against these values.
 */
package wkb.core.export;

import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {
    /**
     * Message codes run from 10010 to 10016 and are all distinct, so any one of them identifies a
     * message type on its own; a new code must not reuse a value in this range.
     */
    public static final int MSG_ACTIONCOUNT_CHANGE = 10011;
    public static final int MSG_ACTIONTYPE_CHANGE = 10010;
    public static final int MSG_CANVAS_ASPECTRATIO_CHANGE = 10013;
    public static final int MSG_COLOR_CHANGE = 10015;
    public static final int MSG_PAGE_CHANGE = 10012;
    public static final int MSG_PAGE_SIZE_CHANGE = 10014;
    public static final int MSG_RESET = 10016;
    /**
     * 失败
     */
    public static final int FAILURE=0;
    /**
     * 成功
     */
    public static final int SUCCESS=1;
    /**
     * 这个值=0
     */
    public static final String FALSE="0";
    /**
     * 这个值=1
     */
    public static final String TRUE="1";
    public static final int FILE_TYPE_MP3 = 1;
    public static final int FILE_TYPE_PDF = 2;

    public static final int CURSOR_ARROW_RED = 1;//小箭头
    public static final int CURSOR_ARROW_WHITE = 2;//白色大箭头
    public static final int CURSOR_ARROW_BLACK = 3;//黑色大箭头
    public static final int CURSOR_POINT_RED_LARGE = 4;//红色大圆点
    public static final int CURSOR_POINT_RED = 5;//红色小圆点
    public static final int CURSOR_HAND = 6;//手

    /**
     * Screen values are plain codes, not ratios: 169 and 43 cannot be divided to get a
     * width-to-height ratio.
     */
    public static final int SCREEN_16_9 = 169;
    public static final int SCREEN_4_3 = 43;
    public static final int SCREEN_1 = 1;

    public static final int VIDEO_FORMAT_ERROR = 0;
    public static final int VIDEO_HAS_IMPORTED = 1;
    public static final int VIDEO_IMPORT_SUCCESS = 2;

    public static final String ACTION_TYPE = "wkb.core.handler.actionType";
    public static final String MSG_TYPE = "wkb.core.handler.msgType";

    public static final String TAG_IMAGE_0 = "tag_image_0";
    public static final String TAG_IMAGE_1 = "tag_image_1";
    public static final String TAG_IMAGE_2 = "tag_image_2";
    /**
     * LinkedHashMap keeps insertion order, so iteration yields the labels from 0 ms up to 10000 ms
     * in the listed order. The double-brace form creates an anonymous subclass, and the map stays
     * mutable even though the field is final.
     */
    public static final Map<String, Integer> tempActionTimeout = new LinkedHashMap<String, Integer>() {{
        put("不自动消失", 0);
        put("1秒后自动消失", 1000);
        put("2秒后自动消失", 2000);
        put("3秒后自动消失", 3000);
        put("4秒后自动消失", 4000);
        put("5秒后自动消失", 5000);
        put("10秒后自动消失", 10000);
    }};
}
