/*
 * Keeps local settings such as layout and canvas sizes, camera window placement, pen style and
 * recording options in one SharedPreferences file, reached through the single INSTANCE. Each typed
 * getter forwards to one of four get overloads, which reads the file and returns a default for a
 * missing key. Each setter forwards to a matching set overload that writes with its own editor and
 * apply(). Per-type settings build their key by appending an int, usually an ActionType code, to a
 * fixed prefix. Camera preview settings are read and written as a group through
 * CameraPreviewParams.
 */
package wkb.core.export;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import net.calritix.camerapreview.CameraPreviewParams;

import wkb.core.R;
import wkb.core.AppContext;

/**
 * 本地临时配置信息设置
 *
 */
public enum Config {
    /**
     * This is the sole enum constant, so the JVM creates exactly one Config.
     */
    INSTANCE;


    /** 屏幕宽度  */
    private final String SCREEN_WIDTH = "SCREEN_WIDTH";

    /** 屏幕高度  */
    private final String SCREEN_HEIGHT = "SCREEN_HEIGHT";

    /** 布局文件宽度  */
    private final String BASE_CONTAINER_WIDTH = "BASE_CONTAINER_WIDTH";

    /** 布局文件高度  */
    private final String BASE_CONTAINER_HEIGHT = "BASE_CONTAINER_HEIGHT";

    /** 布局文件宽度  */
    private final String CANVAS_CONTAINER_WIDTH = "CANVAS_CONTAINER_WIDTH";

    /** 布局文件高度  */
    private final String CANVAS_CONTAINER_HEIGHT = "CANVAS_CONTAINER_HEIGHT";

    /** 画板容器背景  */
    private final String CANVAS_BG = "CANVAS_CONTAINER_BG";

    /** 画板宽度  */
    private final String CANVAS_WIDTH = "CANVAS_WIDTH";

    /** 画板高度  */
    private final String CANVAS_HEIGHT = "CANVAS_HEIGHT";

    /** 聊天区域宽度  */
    private final String CHAT_WIDTH = "CHAT_WIDTH";

    /** 聊天区域高度  */
    private final String CHAT_HEIGHT = "CHAT_HEIGHT";

    //----------笔画设置
    /** 笔画颜色 pen color  */
    private final String PEN_COLOR="PEN_COLOR";
    /** 笔画粗细 pen width  */
    private final String PEN_WIDTH="PEN_WIDTH";
    /** 形状填充 shape fill  */
    private final String SHAPE_FILL="SHAPE_FILL";

    private final String WEIKE_WIDTH="WEIKE_WIDTH";
    private final String WEIKE_HEIGHT="WEIKE_HEIGHT";
    private final String WEIKE_COLUMN="WEIKE_COLUMN";
    private final String PROJECT_WIDTH="PROJECT_WIDTH";
    private final String PROJECT_HEIGHT="PROJECT_HEIGHT";
    private final String PROJECT_COLUMN="PROJECT_COLUMN";

    /**
     * Used only as a prefix: getTempActionTiomeout appends a type and setTempActionTimeout appends
     * a menu item id. The two ints must match for a read to see a write.
     */
    private final String TEMP_ACTION_TIMEOUT="TEMP_ACTION_TIMEOUT";

    private final String CAMERA_LEFT="CAMERA_LEFT";

    private final String CAMERA_TOP="CAMERA_TOP";

    private final String CAMERA_WIDTH="CAMERA_WIDTH";

    private final String CAMERA_HEIGHT="CAMERA_HEIGHT";

    private final String POINTER_COLOR = "POINTER_COLOR";

    private final String OBJECT_SEEKBAR_VALUE = "OBJECT_SEEKBAR_VALUE";

    private final String OBJECT_EDITABLE="OBJECT_EDITABLE";

    /**
     * Holds a drawable resource id; see getCursorType.
     */
    private final String CURSOR_TYPE = "CURSOR_TYPE";
    //教室区域各种尺寸
    private final String ASPECT_RATIO="ASPECT_RATIO";
    // 当前课件屏幕尺寸
    private final String CURRENT_ASPECT_RATIO="CURRENT_ASPECT_RATIO";

    //录屏质量
    private final String RECORD_QUALITY="RECORD_QUALITY";
    //录屏宽度
    private final String RECORD_SIZE_WIDTH="RECORD_SIZE_WIDTH";
    //录屏高度
    private final String RECORD_SIZE_HEIGHT="RECORD_SIZE_HEIGHT";

    /** 视频弹窗是否使用前置摄像头  */
    private final String CAMERA_FACING_FRONT = "CAMERA_FACING_FRONT";

    /**
     * Name of the preferences file that every get and set overload here uses.
     */
    private String PREF_NAME = "creativelocker.pref";

    private Config() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private SharedPreferences getPreferences(){
        return AppContext.INSTANCE.getContext().getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Same lookup, but for a file name chosen by the caller.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private SharedPreferences getPreferences(String prefName){
        return AppContext.INSTANCE.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Java picks the overload from the default's static type, so get(key, 0) reads an int and
     * get(key, 3f) reads a float. SharedPreferences throws ClassCastException when a key holds
     * another type, so each key must be read with the type it was written with.
     */
    public float get(String key, float defValue){
        return getPreferences().getFloat(key, defValue);
    }
    public int get(String key,int defValue){
        return getPreferences().getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    /**
     * Returns null for a missing key when defValue is null.
     */
    public String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }


    public int getBaseContainerHeight() {
        return get(BASE_CONTAINER_HEIGHT, 0);
    }


    public int getBaseContainerWidth() {
        return get(BASE_CONTAINER_WIDTH, 0);
    }


    public int getCameraHeight() {
        return get(CAMERA_HEIGHT, 0);
    }


    /**
     * Reads CAMERA_LEFT, which is a separate key from camera-preview-params:left.
     */
    public int getCameraLeft() {
        return get(CAMERA_LEFT, 0);
    }

    /**
     * Reads the preview-params group. Missing keys give a 300x200 box at (0, 0), min width 260,
     * front camera on and full screen off. Screen, wrapper and maxWidth always come from the
     * separate screen and base-container keys, so maxWidth equals the base container width.
     */
    public CameraPreviewParams  getCameraPreviewParams(){
        CameraPreviewParams  params = new CameraPreviewParams();
        params.left = get("camera-preview-params:left", 0);
        params.top = get("camera-preview-params:top", 0);
        params.width = get("camera-preview-params:width", 300);
        params.height = get("camera-preview-params:height", 200);
        // setCameraPreviewParams never writes this key, so it reads 260 unless it is set through
        // set(String, int).
        params.minWidth = get("camera-preview-params:minWidth", 260);
        params.showFrontCamera = get("camera-preview-params:showFrontCamera", true);
        params.isFullScreen = get("camera-preview-params:isFullScreen", false);
        // The fallback getScreenWidth() is read before the lookup, even when the key exists. With
        // no screen size stored, the fallback is 0.
        params.previewWidth = get("camera-preview-params:previewWidth", getScreenWidth());
        params.previewHeight = get("camera-preview-params:previewHeight", getScreenHeight());
        params.frontPreviewWidth = get("camera-preview-params:frontPreviewWidth", getScreenWidth());
        params.frontPreviewHeight = get("camera-preview-params:frontPreviewHeight", getScreenHeight());
        params.screenWidth = getScreenWidth();
        params.screenHeight = getScreenHeight();
        params.wrapperWidth = getBaseContainerWidth();
        params.wrapperHeight = getBaseContainerHeight();
        params.maxWidth = getBaseContainerWidth();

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

    /**
     * Defaults to 1, while the layout sizes around it default to 0.
     */
    public int getCanvasAspectRatio() {
        return get(ASPECT_RATIO, 1);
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

    public int getCurrentCanvasAspectRatio() {
        return get(CURRENT_ASPECT_RATIO, 1);
    }

    public int getCursorType() {
        // The default is the resource id of R.drawable.cursor_red. Stored values come from
        // setCursorType as resource ids.
        return get(CURSOR_TYPE, R.drawable.cursor_red);
    }

    public Config getInstance() {
        return INSTANCE;
    }

    /**
     * The key is the prefix plus the decimal type, so TEXT 300003 gives OBJECT_EDITABLE300003. The
     * default is true.
     */
    public boolean getObjectEditable(int type) {
        return get(OBJECT_EDITABLE+type, true);
    }


    public int getObjectSeek(int type) {
        // Returns 60 for a type never written.
        return get(OBJECT_SEEKBAR_VALUE+type, 60);
    }


    //--------------------------笔 画参数  start--------------------------
    public int getPenColor(int type){
        // For IMAGE 300001 the key is PEN_COLOR300001, and the default is Color.BLACK.
        return get(PEN_COLOR+type,Color.BLACK);
    }
    /** 笔画粗细 pen width  */
    public float getPenWidth(int type){
        // The 3f literal selects the float overload, which matches setPenWidth's float write.
        return get(PEN_WIDTH+type,3f);
    }
    /** 形状填充 shape fill  */
    public boolean getShapeFill(int type){
        return get(SHAPE_FILL+type,false);
    }
    //--------------------------笔 画参数  end---------------------------

    public int getPointerColor() {
        return get(POINTER_COLOR, Color.RED);
    }

    public String getRecordQuality() {
        // Quality is kept as a string, with "01" as the default.
        return get(RECORD_QUALITY, "01");
    }

    public int getRecordSizeHeight() {
        return get(RECORD_SIZE_HEIGHT, 1080);
    }

    /**
     * With no stored size, recording defaults to 1920 by 1080.
     */
    public int getRecordSizeWidth() {
        return get(RECORD_SIZE_WIDTH, 1920);
    }

    public int getScreenHeight() {
        return get(SCREEN_HEIGHT, 0);
    }

    /**
     * Stays 0 until setScreenWidth has stored a value, and several camera preview defaults fall
     * back to it.
     */
    public int getScreenWidth() {
        return get(SCREEN_WIDTH, 0);
    }

    public String getTempActionTiomeout(int type) {
        // Returns the fixed default string literal when nothing was stored for this type.
        return get(TEMP_ACTION_TIMEOUT+type, "\u4e0d\u81ea\u52a8\u6d88\u5931");
    }

    /**
     * Each set overload opens its own editor. apply() updates the in-memory values at once and
     * writes to disk in the background without reporting failure.
     */
    public void set(String key, float value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);

        editor.apply();
    }

    public void set(String key, int value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);

        editor.apply();
    }

    public void set(String key, String value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);

        editor.apply();
    }

    public void set(String key, boolean value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);

        editor.apply();
    }

    public void setBaseContainerHeight(int value) {
        set(BASE_CONTAINER_HEIGHT, value);
    }


    public void setBaseContainerWidth(int value) {
        set(BASE_CONTAINER_WIDTH, value);
    }


    public void setCameraHeight(int value) {
        set(CAMERA_HEIGHT, value);
    }


    public void setCameraLeft(int value) {
        set(CAMERA_LEFT, value);
    }

    /**
     * Writes ten fields under the camera-preview-params prefix. It leaves out minWidth and the
     * screen, wrapper and maxWidth fields, which getCameraPreviewParams recomputes.
     */
    public void setCameraPreviewParams(CameraPreviewParams params){
        set("camera-preview-params:left", params.left);
        set("camera-preview-params:top", params.top);
        set("camera-preview-params:width", params.width);
        set("camera-preview-params:height", params.height);
        set("camera-preview-params:showFrontCamera", params.showFrontCamera);
        set("camera-preview-params:isFullScreen", params.isFullScreen);
        set("camera-preview-params:previewWidth", params.previewWidth);
        set("camera-preview-params:previewHeight", params.previewHeight);
        set("camera-preview-params:frontPreviewWidth", params.frontPreviewWidth);
        set("camera-preview-params:frontPreviewHeight", params.frontPreviewHeight);
    }

    /**
     * Calls four separate setters, each with its own apply(), so the values are not written as one
     * batch. A reader between the calls can see a mix of old and new values.
     */
    public void setCameraSize(int left, int top, int width, int height) {
        setCameraLeft(left);
        setCameraTop(top);
        setCameraWidth(width);
        setCameraHeight(height);
    }

    public void setCameraTop(int value) {
        set(CAMERA_TOP, value);
    }

    public void setCameraViewFacingFront(boolean frontFacing) {
        set(CAMERA_FACING_FRONT, frontFacing);
    }

    public void setCameraWidth(int value) {
        set(CAMERA_WIDTH, value);
    }

    public void setCanvasAspectRatio(int value) {
        set(ASPECT_RATIO, value);
    }

    public void setCanvasBg(int value) {
        set(CANVAS_BG, value);
    }

    public void setCanvasContainerHeight(int value) {
        set(CANVAS_CONTAINER_HEIGHT, value);
    }

    public void setCanvasContainerWidth(int value) {
        set(CANVAS_CONTAINER_WIDTH, value);
    }

    public void setCanvasHeight(int value) {
        set(CANVAS_HEIGHT, value);
    }

    public void setCanvasWidth(int value) {
        set(CANVAS_WIDTH, value);
    }

    public void setChatHeight(int value) {
        set(CHAT_HEIGHT, value);
    }

    public void setChatWidth(int value) {
        set(CHAT_WIDTH, value);
    }
    public void setCurrentCanvasAspectRatio(int value) {
        set(CURRENT_ASPECT_RATIO, value);
    }

    /**
     * Expects a drawable resource id.
     */
    public void setCursorType(int resId) {
        set(CURSOR_TYPE, resId);
    }

    public void setObjectEditable(int type,boolean value) {
        set(OBJECT_EDITABLE+type, value);
    }


    /**
     * Uses the same prefix-plus-type key as getObjectSeek.
     */
    public void setObjectSeek(int type, int value) {
        set(OBJECT_SEEKBAR_VALUE+type, value);
    }

    //--------------------------笔 画参数  start--------------------------
    public void setPenColor(int type,int color){
        set(PEN_COLOR+type,color);
    }
    /** 笔画粗细 pen width  */
    public void setPenWidth(int type,float width){
        set(PEN_WIDTH+type,width);
    }
    /** 形状填充 shape fill  */
    public void setShapeFill(int type,boolean fill){
        set(SHAPE_FILL+type,fill);
    }
    //--------------------------笔 画参数  end---------------------------

    public void setPointerColor(int value) {
        set(POINTER_COLOR, value);
    }


    public void setRecordQuality(String value) {
        set(RECORD_QUALITY, value);
    }


    public void setRecordSizeHeight(int value) {
        set(RECORD_SIZE_HEIGHT, value);
    }


    public void setRecordSizeWidth(int value) {
        set(RECORD_SIZE_WIDTH, value);
    }


    public void setScreenHeight(int value) {
        set(SCREEN_HEIGHT, value);
    }


    public void setScreenWidth(int value) {
        set(SCREEN_WIDTH, value);
    }

    /**
     * The menuItemId is appended to the prefix, so getTempActionTiomeout must be given the same
     * number to read the value back.
     */
    public void setTempActionTimeout(int menuItemId,String value) {
        set(TEMP_ACTION_TIMEOUT+menuItemId, value);
    }

}
