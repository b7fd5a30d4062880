/*
 * Persists display, canvas, pen, camera and page settings as typed key-value pairs in Android
 * SharedPreferences, with one preferences file per prefix key. getInstance caches one Config per
 * prefix in a concurrent map, and destroyInstance drops it from that cache. Every typed get or set
 * fetches the file again through ViewHost.INSTANCE's context, so that context must exist before
 * any access, and the object itself holds no setting values. Fixed keys cover screen, canvas, chat
 * and camera layout. Per-tool and per-object keys are built by appending an int id or tag to a
 * base key.
 */
package wkb.core2.export;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ViewHost;

import net.calritix.camerapreview.CameraParams;

public class Config {

    /**
     * Nested holder for the per-prefix cache; the JVM initialises the map only when the holder
     * class is first used.
     */
    private static class ConfigHolder {
        private static final Map<String, Config> INSTANCES = new ConcurrentHashMap<String, Config>();

        /**
         * Removes only the cached object; the preferences file it names is left as is, so a later
         * getInstance with the same prefix reads the same stored values. A null prefix throws
         * NullPointerException from ConcurrentHashMap.
         */
        public static void destroyInstance(String prefixKey) {
            Config instance = INSTANCES.get(prefixKey);
            if (instance != null) {
                INSTANCES.remove(prefixKey);
            }
        }

        /**
         * Returns the cached instance or builds and caches a new one. Config keeps no values of
         * its own, so any instance for the same prefix reads and writes the same file.
         */
        public static Config getInstance(String prefixKey) {
            Config instance = INSTANCES.get(prefixKey);
            if (instance == null) {
                instance = new Config(prefixKey);
                INSTANCES.put(prefixKey, instance);
            }
            return instance;
        }

    }

    public final static void destroyInstance(String prefixKey) {
        ConfigHolder.destroyInstance(prefixKey);
    }

    public final static Config getInstance(String prefixKey) {
        return ConfigHolder.getInstance(prefixKey);
    }

    // key值
    private final String PREF_NAME;
    private final String SCREEN_WIDTH; // 屏幕宽度
    private final String SCREEN_HEIGHT; // 屏幕高度
    private final String DISPLAY_WIDTH; // 屏幕显示宽度
    private final String DISPLAY_HEIGHT; // 屏幕显示高度
    private final String BASE_CONTAINER_WIDTH; // 背景容器宽度
    private final String BASE_CONTAINER_HEIGHT; // 背景容器高度
    private final String CANVAS_CONTAINER_WIDTH; // 非背景容器宽度
    private final String CANVAS_CONTAINER_HEIGHT; // 非背景容器高度
    private final String CANVAS_WIDTH; // 画板宽度
    private final String CANVAS_HEIGHT; // 画板高度
    /**
     * Stored under "CANVAS_CONTAINER_BG", not under its own name. Changing any of these key
     * strings leaves values already saved under the old key unread.
     */
    private final String CANVAS_BG; // 画布背景色
    private final String PEN_COLOR; // 画笔颜色
    private final String PEN_WIDTH; // 画笔宽度
    private final String SHAPE_FILL; // 是否填充
    private final String CHAT_WIDTH; // 聊天区域宽度
    private final String CHAT_HEIGHT; // 聊天区域高度
    private final String WEIKE_WIDTH; // 微课车区域宽度
    private final String WEIKE_HEIGHT; // 微课车区域高度
    private final String WEIKE_COLUMN; // 微课车列数
    private final String PROJECT_WIDTH; // 作品夹区域宽度
    private final String PROJECT_HEIGHT; // 作品夹区域高度
    private final String PROJECT_COLUMN; // 作品夹列数
    private final String TEMP_ACTION_TIMEOUT; // 临时操作模式时长
    private final String CAMERA_LEFT; // 摄像头定位,左坐标
    private final String CAMERA_TOP; // 摄像头定位,上坐标
    private final String CAMERA_WIDTH; // 摄像头宽度
    private final String CAMERA_HEIGHT; // 摄像头高度
    private final String POINTER_COLOR; // 指示器颜色
    /**
     * Base for per-tag keys; the tag number is appended directly, with no separator.
     */
    private final String OBJECT_SEEKBAR_VALUE;

    private final String OBJECT_EDITABLE;
    private final String CURSOR_TYPE;
    private final String ASPECT_RATIO;
    private final String CURRENT_ASPECT_RATIO;
    private final String CAMERA_FACING_FRONT;

    /**
     * Every key string is the same in all instances. Only PREF_NAME depends on the prefix, so
     * instances are kept apart by file, not by key.
     */
    private Config(String prefixKey) {
        SCREEN_WIDTH = "SCREEN_WIDTH";
        SCREEN_HEIGHT = "SCREEN_HEIGHT";
        DISPLAY_WIDTH = "DISPLAY_WIDTH";
        DISPLAY_HEIGHT = "DISPLAY_HEIGHT";
        BASE_CONTAINER_WIDTH = "BASE_CONTAINER_WIDTH";
        BASE_CONTAINER_HEIGHT = "BASE_CONTAINER_HEIGHT";
        CANVAS_CONTAINER_WIDTH = "CANVAS_CONTAINER_WIDTH";
        CANVAS_CONTAINER_HEIGHT = "CANVAS_CONTAINER_HEIGHT";
        CANVAS_WIDTH = "CANVAS_WIDTH";
        CANVAS_HEIGHT = "CANVAS_HEIGHT";
        CANVAS_BG = "CANVAS_CONTAINER_BG";
        PEN_COLOR = "PEN_COLOR";
        PEN_WIDTH = "PEN_WIDTH";
        SHAPE_FILL = "SHAPE_FILL";
        CHAT_WIDTH = "CHAT_WIDTH";
        CHAT_HEIGHT = "CHAT_HEIGHT";
        WEIKE_WIDTH = "WEIKE_WIDTH";
        WEIKE_HEIGHT = "WEIKE_HEIGHT";
        WEIKE_COLUMN = "WEIKE_COLUMN";
        PROJECT_WIDTH = "PROJECT_WIDTH";
        PROJECT_HEIGHT = "PROJECT_HEIGHT";
        PROJECT_COLUMN = "PROJECT_COLUMN";
        TEMP_ACTION_TIMEOUT = "TEMP_ACTION_TIMEOUT";
        CAMERA_LEFT = "CAMERA_LEFT";
        CAMERA_TOP = "CAMERA_TOP";
        CAMERA_WIDTH = "CAMERA_WIDTH";
        CAMERA_HEIGHT = "CAMERA_HEIGHT";
        POINTER_COLOR = "POINTER_COLOR";
        OBJECT_SEEKBAR_VALUE = "OBJECT_SEEKBAR_VALUE";
        OBJECT_EDITABLE = "OBJECT_EDITABLE";
        CURSOR_TYPE = "CURSOR_TYPE";
        ASPECT_RATIO = "ASPECT_RATIO";
        CURRENT_ASPECT_RATIO = "CURRENT_ASPECT_RATIO";
        CAMERA_FACING_FRONT = "CAMERA_FACING_FRONT";
        // For example, prefix "room1" gives the file name "room1creativelocker.pref".
        PREF_NAME = prefixKey + "creativelocker.pref";
    }

    // 是否只能单向移动Object
    public boolean geOnewaymovement() {
        // Shares the literal key "onewaymovement" with setOnewaymovement. Returns false until that
        // setter has run.
        return get("onewaymovement", false);
    }

    /**
     * The static type of the default picks which SharedPreferences getter runs. Reading a key with
     * a different type from the one it was stored with throws ClassCastException. For example,
     * getPenWidth passes 2f, so its key must be written through set(String, float).
     */
    public float get(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public String get(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public int getActionType() {
        // Returns 100002 when the key was never written; getLastLineType uses the same default.
        return get("current_action_type", 100002);
    }

    public int getBaseContainerHeight() {
        // Layout getters return 0 until the matching setter has stored a value, so a 0 cannot be
        // told apart from a stored 0.
        return get(BASE_CONTAINER_HEIGHT, 0);
    }

    public int getBaseContainerWidth() {
        return get(BASE_CONTAINER_WIDTH, 0);
    }

    public int getCameraHeight() {
        return get(CAMERA_HEIGHT, 0);
    }

    public int getCameraLeft() {
        return get(CAMERA_LEFT, 0);
    }

    /**
     * Rebuilds a fresh CameraParams from storage on each call. Changes to the returned object
     * persist only if they are passed to setCameraPreviewParams.
     */
    public CameraParams getCameraPreviewParams() {
        CameraParams params = new CameraParams();
        params.left = get("camera-preview-params:leftv5", 0);
        params.top = get("camera-preview-params:topv5", 0);
        params.width = get("camera-preview-params:widthv5", 400);
        params.height = get("camera-preview-params:heightv5", 300);
        // setCameraPreviewParams does not write minWidth, so this reads 240 unless the key was
        // stored through set directly.
        params.minWidth = get("camera-preview-params:minWidthv5", 240);

        params.showFrontCamera = get("camera-preview-params:showFrontCamera", true);

        params.fullScreen = get("camera-preview-params:isFullScreen", false);

        params.cameraRate = get("camera-preview-params:cameraRate", 1);

        // The preview size falls back to the stored screen size, which is 0 until setScreenWidth
        // or setScreenHeight runs. For example, with screen width 1920 stored and no preview
        // width, previewWidth becomes 1920.
        params.previewWidth = get("camera-preview-params:previewWidth", getScreenWidth());
        params.previewHeight = get("camera-preview-params:previewHeight", getScreenHeight());

        params.frontPreviewWidth = get("camera-preview-params:frontPreviewWidth", getScreenWidth());
        params.frontPreviewHeight = get("camera-preview-params:frontPreviewHeight", getScreenHeight());

        // The screen width and canvas size come from the layout keys, not from the camera-preview
        // keys. setCameraPreviewParams does not write them back.
        params.screenWidth = getScreenWidth();
        getScreenHeight();
        params.canvasWidth = getCanvasWidth();
        params.canvasHeight = getCanvasHeight();
        getCanvasWidth();
        return params;
    }

    public int getCameraTop() {
        return get(CAMERA_TOP, 0);
    }

    public boolean getCameraViewFacingFront() {
        return get(CAMERA_FACING_FRONT, true);
    }

    public int getCameraWidth() {
        return get(CAMERA_WIDTH, 0);
    }

    public int getCanvasAspectRatio() {
        // The other stored codes are Constants.SCREEN_4_3 (43) and SCREEN_16_9 (169).
        return get(ASPECT_RATIO, Constants.SCREEN_1);
    }

    public int getCanvasBg() {
        return get(CANVAS_BG, 0);
    }

    public int getCanvasContainerHeight() {
        return get(CANVAS_CONTAINER_HEIGHT, 0);
    }

    public int getCanvasContainerWidth() {
        return get(CANVAS_CONTAINER_WIDTH, 0);
    }

    public int getCanvasHeight() {
        return get(CANVAS_HEIGHT, 0);
    }

    public int getCanvasWidth() {
        return get(CANVAS_WIDTH, 0);
    }

    public int getChatHeight() {
        return get(CHAT_HEIGHT, 0);
    }

    public int getChatWidth() {
        return get(CHAT_WIDTH, 0);
    }

    /**
     * Uses a separate key from ASPECT_RATIO, and both default to Constants.SCREEN_1. Setting one
     * leaves the other unchanged.
     */
    public int getCurrentCanvasAspectRatio() {
        return get(CURRENT_ASPECT_RATIO, Constants.SCREEN_1);
    }

    public boolean getCursorMoveup() {
        return get("cursor:moveup", true);
    }

    public int getCursorType() {
        // Returns Constants.CURSOR_ARROW_RED (1) when no cursor type is stored.
        return get(CURSOR_TYPE, Constants.CURSOR_ARROW_RED);
    }

    public int getDisplayHeight() {
        return get(DISPLAY_HEIGHT, 0);
    }

    public int getDisplayWidth() {
        return get(DISPLAY_WIDTH, 0);
    }

    public int getLastLineType() {
        return get("last_line_type", 100002);
    }

    public boolean getMultiTouchWhenWriting() {
        return get("multiTouchWhenWriting", false);
    }

    public boolean getObjectEditable(int tag) {
        // The key is the base plus the tag, so tag 5 reads "OBJECT_EDITABLE5". Objects default to
        // editable.
        return get(OBJECT_EDITABLE + String.valueOf(tag), true);
    }

    public int getObjectSeek(int tag) {
        // Tag 5 reads "OBJECT_SEEKBAR_VALUE5", and the default is 60 when nothing is stored for
        // that tag.
        return get(OBJECT_SEEKBAR_VALUE + String.valueOf(tag), 60);
    }

    public boolean getPageMovable() {
        // Page keys carry the "wkb.core2:" prefix. By default pages are movable and scalable but
        // not rotatable.
        return get("wkb.core2:page-movable", true);
    }

    public boolean getPageRotatable() {
        return get("wkb.core2:page-rotatable", false);
    }

    public boolean getPageScalable() {
        return get("wkb.core2:page-scalable", true);
    }

    public int getPenColor(int id) {
        // Id 2 reads "PEN_COLOR2". The default colour is parsed from its hex string on every call.
        return get(PEN_COLOR + String.valueOf(id), Color.parseColor("#CF2C1E"));
    }

    /**
     * Reads three slots, "PEN_COLOR<id>_1" to "_3", which the three-argument setPenColor writes
     * with penIndex 1 to 3. For example, id 2 reads "PEN_COLOR2_2" and defaults to black. These
     * slots are separate from the single key that getPenColor(int) reads.
     */
    public int[] getPenColor3(int id) {
        int[] colors = new int[3];
        colors[0] = get(PEN_COLOR + String.valueOf(id) + "_1", Color.parseColor("#CF2C1E"));
        colors[1] = get(PEN_COLOR + String.valueOf(id) + "_2", Color.parseColor("#000000"));
        colors[2] = get(PEN_COLOR + String.valueOf(id) + "_3", Color.parseColor("#0000FF"));
        return colors;
    }

    public int getPenColorIndex(int id) {
        // The key has an underscore before the id, unlike the PEN_COLOR keys. The default index is
        // 1.
        return get("PEN_COLOR_INDEX_" + String.valueOf(id), 1);
    }

    public float getPenWidth(int id) {
        // Read as a float with default 2f, so it must be stored through setPenWidth or set(String,
        // float).
        return get(PEN_WIDTH + String.valueOf(id), 2f);
    }

    public int getPointerColor() {
        return get(POINTER_COLOR, Color.RED); // 默认为红色
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private SharedPreferences getPreferences() {
        return ViewHost.INSTANCE.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE| Context.MODE_MULTI_PROCESS);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private SharedPreferences getPreferences(String prefName) {
        return ViewHost.INSTANCE.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE| Context.MODE_MULTI_PROCESS);
    }

    public int getScreenHeight() {
        return get(SCREEN_HEIGHT, 0);
    }

    public int getScreenWidth() {
        return get(SCREEN_WIDTH, 0);
    }

    public boolean getShapeDotted(int id) {
        // Uses the literal key "SHAPE_DOTTED" with the id appended, so id 4 reads "SHAPE_DOTTED4".
        return get("SHAPE_DOTTED" + String.valueOf(id), false);
    }

    public boolean getShapeFill(int id) {
        return get(SHAPE_FILL + String.valueOf(id), false);
    }

    // 书写时显示客户端Pointer
    public boolean getShowPointerForeverWhenWriting() {
        return get("showPointerForeverWhenWriting", false);
    }

    // 书写时显示客户端Pointer
    public boolean getShowPointerWhenWriting() {
        return get("showPointerWhenWriting", false);
    }

    /**
     * Stored as a string option key with default "0", and that default is one of the keys in
     * Constants.tempActionTimeout.
     */
    public String getTempActionTiomeout(int id) {
        return get(TEMP_ACTION_TIMEOUT + String.valueOf(id), "0");
    }

    /**
     * Each setter opens its own editor and applies one value. apply() updates the in-memory copy
     * at once, so a following get sees the new value, and it writes to disk asynchronously.
     */
    public void set(String key, float value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void set(String key, int value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void set(String key, String value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void set(String key, boolean value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setActionType(int actionType) {
        set("current_action_type", actionType);
    }

    public void setBaseContainerHeight(int baseContainerHeight) {
        set(BASE_CONTAINER_HEIGHT, baseContainerHeight);
    }

    public void setBaseContainerWidth(int baseContainerWidth) {
        set(BASE_CONTAINER_WIDTH, baseContainerWidth);
    }

    public void setCameraHeight(int cameraHeight) {
        set(CAMERA_HEIGHT, cameraHeight);
    }

    public void setCameraLeft(int cameraLeft) {
        set(CAMERA_LEFT, cameraLeft);
    }

    /**
     * Writes each field with its own apply, so the edits are separate rather than one batch. The
     * overload used follows each field's type and must match the getter used in
     * getCameraPreviewParams.
     */
    public void setCameraPreviewParams(CameraParams params) {
        set("camera-preview-params:leftv5", params.left);
        set("camera-preview-params:topv5", params.top);

        set("camera-preview-params:widthv5", params.width);
        set("camera-preview-params:heightv5", params.height);

        set("camera-preview-params:showFrontCamera", params.showFrontCamera);

        set("camera-preview-params:isFullScreen", params.fullScreen);

        set("camera-preview-params:cameraRate", params.cameraRate);

        set("camera-preview-params:previewWidth", params.previewWidth);
        set("camera-preview-params:previewHeight", params.previewHeight);

        set("camera-preview-params:frontPreviewWidth", params.frontPreviewWidth);
        set("camera-preview-params:frontPreviewHeight", params.frontPreviewHeight);
    }

    /**
     * Makes four separate writes through the single setters, with no combined edit.
     */
    public void setCameraSize(int cameraLeft, int cameraTop, int cameraWidth, int cameraHeight) {
        setCameraLeft(cameraLeft);
        setCameraTop(cameraTop);
        setCameraWidth(cameraWidth);
        setCameraHeight(cameraHeight);
    }

    public void setCameraTop(int cameraTop) {
        set(CAMERA_TOP, cameraTop);
    }

    public void setCameraViewFacingFront(boolean cameraFacingFront) {
        set(CAMERA_FACING_FRONT, cameraFacingFront);
    }

    public void setCameraWidth(int cameraWidth) {
        set(CAMERA_WIDTH, cameraWidth);
    }

    public void setCanvasAspectRatio(int canvasAspectRatio) {
        set(ASPECT_RATIO, canvasAspectRatio);
    }

    /**
     * Stored as an int under CANVAS_BG; getCanvasBg returns 0 when nothing is stored.
     */
    public void setCanvasBg(int bitmapUri) {
        set(CANVAS_BG, bitmapUri);
    }

    public void setCanvasContainerHeight(int canvasContainerHeight) {
        set(CANVAS_CONTAINER_HEIGHT, canvasContainerHeight);
    }

    public void setCanvasContainerWidth(int canvasContainerWidth) {
        set(CANVAS_CONTAINER_WIDTH, canvasContainerWidth);
    }

    public void setCanvasHeight(int canvasHeight) {
        set(CANVAS_HEIGHT, canvasHeight);
    }

    public void setCanvasWidth(int canvasWidth) {
        set(CANVAS_WIDTH, canvasWidth);
    }

    public void setChatHeight(int chatHeight) {
        set(CHAT_HEIGHT, chatHeight);
    }

    public void setChatWidth(int chatWidth) {
        set(CHAT_WIDTH, chatWidth);
    }

    public void setCurrentCanvasAspectRatio(int canvasAspectRatio) {
        set(CURRENT_ASPECT_RATIO, canvasAspectRatio);
    }

    public void setCursorMoveup(boolean yes) {
        set("cursor:moveup", yes);
    }

    public void setCursorType(int cursorType) {
        set(CURSOR_TYPE, cursorType);
    }

    public void setDisplayHeight(int displayHeight) {
        set(DISPLAY_HEIGHT, displayHeight);
    }

    public void setDisplayWidth(int displayWidth) {
        set(DISPLAY_WIDTH, displayWidth);
    }

    public void setLastLineType(int lastLineType) {
        set("last_line_type", lastLineType);
    }

    public void setMultiTouchWhenWriting(boolean yes) {
        set("multiTouchWhenWriting", yes);
    }

    public void setObjectEditable(int tag, boolean editable) {
        set(OBJECT_EDITABLE + String.valueOf(tag), editable);
    }

    public void setObjectSeek(int tag, int value) {
        set(OBJECT_SEEKBAR_VALUE + String.valueOf(tag), value);
    }

    /**
     * 对象只能沿一个方向移动
     *
     * @param oneway
     */
    public void setOnewaymovement(boolean oneway) {
        set("onewaymovement", oneway);
    }

    public void setPageMovable(boolean movable) {
        set("wkb.core2:page-movable", movable);
    }

    public void setPageRotatable(boolean rotatable) {
        set("wkb.core2:page-rotatable", rotatable);
    }

    public void setPageScalable(boolean scalable) {
        set("wkb.core2:page-scalable", scalable);
    }

    public void setPenColor(int id, int penColor) {
        set(PEN_COLOR + String.valueOf(id), penColor);
    }

    /**
     * The pen index is added after an underscore, so id 2 with index 3 writes "PEN_COLOR2_3". Only
     * indexes 1 to 3 are read back, by getPenColor3.
     */
    public void setPenColor(int id, int penIndex, int penColor) {
        set(PEN_COLOR + String.valueOf(id) + "_" + String.valueOf(penIndex), penColor);
    }
    public void setPenColorIndex(int id, int colorIndex) {
        set("PEN_COLOR_INDEX_" + String.valueOf(id), colorIndex);
    }
    public void setPenWidth(int id, float penWidth) {
        set(PEN_WIDTH + String.valueOf(id), penWidth);
    }

    public void setPointerColor(int pointer_color) {
        set(POINTER_COLOR, pointer_color);
    }

    public void setScreenHeight(int screenHeight) {
        set(SCREEN_HEIGHT, screenHeight);
    }

    public void setScreenWidth(int screenWidth) {
        set(SCREEN_WIDTH, screenWidth);
    }

    public void setShapeDotted(int id, boolean dotted) {
        set("SHAPE_DOTTED" + String.valueOf(id), dotted);
    }

    public void setShapeFill(int id, boolean fill) {
        set(SHAPE_FILL + String.valueOf(id), fill);
    }

    // 书写时显示客户端Pointer
    public void setShowPointerForeverWhenWriting(boolean yes) {
        set("showPointerForeverWhenWriting", yes);
    }

    // 书写时显示客户端Pointer
    public void setShowPointerWhenWriting(boolean yes) {
        set("showPointerWhenWriting", yes);
    }

    /**
     * Stores the timeout as a string; getTempActionTiomeout reads it back with default "0".
     */
    public void setTempActionTimeout(int id, String timeout) {
        set(TEMP_ACTION_TIMEOUT + String.valueOf(id), timeout);
    }
}
