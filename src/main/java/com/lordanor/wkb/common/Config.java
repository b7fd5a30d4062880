/*
 * Stores screen, container and canvas sizes, pen and shape settings, camera window bounds and
 * other UI values as key-value pairs through AppContext.set and AppContext.get. They are exposed
 * as getter and setter pairs on a single enum constant. Nothing is cached in the enum: each getter
 * reads AppContext with its own default, mostly 0, so a value read before it is set comes back as
 * that default. Settings kept per path or action type append the type number to the key.
 */
package com.lordanor.wkb.common;

import android.content.Context;
import android.graphics.Color;

import com.lordanor.wkb.AppContext;

/**
 * An enum with one constant gives one shared instance. Its fields are only key names, so it holds
 * no state of its own.
 */
public enum Config {
    INSTANCE;

    /**
     * The context argument is ignored; every call returns INSTANCE.
     */
    public Config getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * 屏幕宽、高
     */
    private final String SCREEN_WIDTH = "SCREEN_WIDTH";
    private final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public void setScreenWidth(int width) {AppContext.set(SCREEN_WIDTH, width);}
    /**
     * Returns 0 until setScreenWidth has stored a value; the other size getters behave the same
     * way.
     */
    public int getScreenWidth() {return AppContext.get(SCREEN_WIDTH, 0);}
    public void setScreenHeight(int height) {AppContext.set(SCREEN_HEIGHT, height);}
    public int getScreenHeight() {return AppContext.get(SCREEN_HEIGHT, 0);}


    /**
     * 容器宽、高
     */
    private final String BASE_CONTAINER_WIDTH = "BASE_CONTAINER_WIDTH";
    private final String BASE_CONTAINER_HEIGHT = "BASE_CONTAINER_HEIGHT";
    public void setBaseContainerWidth(int width) {AppContext.set(BASE_CONTAINER_WIDTH, width);}
    public int getBaseContainerWidth() {return AppContext.get(BASE_CONTAINER_WIDTH, 0);}
    public void setBaseContainerHeight(int height) {AppContext.set(BASE_CONTAINER_HEIGHT, height);}
    public int getBaseContainerHeight() {return AppContext.get(BASE_CONTAINER_HEIGHT, 0);}

    /**
     * 白板画布容器宽、高
     */
    private final String CANVAS_CONTAINER_WIDTH = "CANVAS_CONTAINER_WIDTH";
    private final String CANVAS_CONTAINER_HEIGHT = "CANVAS_CONTAINER_HEIGHT";
    public void setCanvasContainerWidth(int width) {AppContext.set(CANVAS_CONTAINER_WIDTH, width);}
    public int getCanvasContainerWidth() {return AppContext.get(CANVAS_CONTAINER_WIDTH, 0);}
    public void setCanvasContainerHeight(int height) {AppContext.set(CANVAS_CONTAINER_HEIGHT, height);}
    public int getCanvasContainerHeight() {return AppContext.get(CANVAS_CONTAINER_HEIGHT, 0);}

    /**
     * 白板背景
     */
    private final String CANVAS_BG = "CANVAS_CONTAINER_BG";
    /**
     * The stored key is the string CANVAS_CONTAINER_BG rather than the field's name. The default 0
     * is the value Android uses for no resource.
     */
    public void setCanvasBg(int res) {AppContext.set(CANVAS_BG, res);}
    public int getCanvasBg() {return AppContext.get(CANVAS_BG, 0);}

    /**
     * 白板宽、高
     */
    private final String CANVAS_WIDTH = "CANVAS_WIDTH";
    private final String CANVAS_HEIGHT = "CANVAS_HEIGHT";
    public void setCanvasWidth(int width) {AppContext.set(CANVAS_WIDTH, width);}
    public int getCanvasWidth() {return AppContext.get(CANVAS_WIDTH, 0);}
    public void setCanvasHeight(int height) {AppContext.set(CANVAS_HEIGHT, height);}
    public int getCanvasHeight() {return AppContext.get(CANVAS_HEIGHT, 0);}


    private final String CHAT_WIDTH = "CHAT_WIDTH";
    private final String CHAT_HEIGHT = "CHAT_HEIGHT";
    /**
     * Chat size follows the same key and default-0 pattern as the canvas size above.
     */
    public int getChatWidth() {return AppContext.get(CHAT_WIDTH, 0);}
    public void setChatWidth(int width) {AppContext.set(CHAT_WIDTH, width);}
    public int getChatHeight() {return AppContext.get(CHAT_HEIGHT, 0);}
    public void setChatHeight(int height) {AppContext.set(CHAT_HEIGHT, height);}

    /**
     * 画笔颜色，宽度，形状-是否填充
     */
    private final String PEN_COLOR = "PEN_COLOR";
    private final String PEN_WIDTH = "PEN_WIDTH";
    private final String SHAPE_FILL = "SHAPE_FILL";
    /**
     * The key is PEN_COLOR followed by the decimal pathType, so pathType 2 reads and writes
     * PEN_COLOR2. Each path type keeps its own colour, defaulting to Color.BLACK.
     */
    public void setPenColor(int pathType, int color) {AppContext.set(PEN_COLOR + pathType, color);}
    public int getPenColor(int pathType) {return AppContext.get(PEN_COLOR + pathType, Color.BLACK);}
    /**
     * Stored as a float under PEN_WIDTH plus pathType, defaulting to 3F when none is set.
     */
    public void setPenWidth(int pathType, float width) {AppContext.set(PEN_WIDTH + pathType, width);}
    public float getPenWidth(int pathType) {return AppContext.get(PEN_WIDTH + pathType, 3F);}
    /**
     * Fill flag per path type; it is false unless set.
     */
    public void setShapeFill(int pathType, boolean fill) {AppContext.set(SHAPE_FILL + pathType, fill);}
    public boolean getShapeFill(int pathType) {return AppContext.get(SHAPE_FILL + pathType, false);}

    /**
     * 微课库图片宽、高、列数
     */
    private final String WEIKE_WIDTH = "WEIKE_WIDTH";
    private final String WEIKE_HEIGHT = "WEIKE_HEIGHT";
    private final String WEIKE_COLUMN = "WEIKE_COLUMN";
    /**
     * Tile width, height and column count for the lesson grid each default to 0 until set.
     */
    public void setWeikeWidth(int width) {AppContext.set(WEIKE_WIDTH, width);}
    public int getWeikeWidth() {return AppContext.get(WEIKE_WIDTH, 0);}
    public void setWeikeHeight(int height) {AppContext.set(WEIKE_HEIGHT, height);}
    public int getWeikeHeight() {return AppContext.get(WEIKE_HEIGHT, 0);}
    public void setWeikeColumn(int column) {AppContext.set(WEIKE_COLUMN, column);}
    public int getWeikeColumn() {return AppContext.get(WEIKE_COLUMN, 0);}

    /**
     * 方案库图片宽、高、列数
     */
    private final String PROJECT_WIDTH = "PROJECT_WIDTH";
    private final String PROJECT_HEIGHT = "PROJECT_HEIGHT";
    private final String PROJECT_COLUMN = "PROJECT_COLUMN";
    public void setProjectWidth(int width) {AppContext.set(PROJECT_WIDTH, width);}
    public int getProjectWidth() {return AppContext.get(PROJECT_WIDTH, 0);}
    public void setProjectHeight(int height) {AppContext.set(PROJECT_HEIGHT, height);}
    public int getProjectHeight() {return AppContext.get(PROJECT_HEIGHT, 0);}
    public void setProjectColumn(int column) {AppContext.set(PROJECT_COLUMN, column);}
    public int getProjectColumn() {return AppContext.get(PROJECT_COLUMN, 0);}

    /**
     * 动作超时时间
     */
    private final String TEMP_ACTION_TIMEOUT = "TEMP_ACTION_TIMEOUT";
    /**
     * The timeout is a String per action type, stored under TEMP_ACTION_TIMEOUT plus actionType.
     * When none is stored, getTempActionTiomeout returns a fixed text default rather than a
     * number.
     */
    public void setTempActionTimeout(int actionType, String timeout) {AppContext.set(TEMP_ACTION_TIMEOUT + actionType, timeout);}
    public String getTempActionTiomeout(int actionType) {return AppContext.get(TEMP_ACTION_TIMEOUT + actionType, "无");}


    /**
     *窗口
     */
    private final String CAMERA_LEFT = "CAMERA_LEFT";
    private final String CAMERA_TOP = "CAMERA_TOP";
    private final String CAMERA_WIDTH = "CAMERA_WIDTH";
    private final String CAMERA_HEIGHT = "CAMERA_HEIGHT";
    public void setCameraLeft(int value) {AppContext.set(CAMERA_LEFT, value);}
    public int getCameraLeft() {return AppContext.get(CAMERA_LEFT, 0);}
    public void setCameraTop(int value) {AppContext.set(CAMERA_TOP, value);}
    public int getCameraTop() {return AppContext.get(CAMERA_TOP, 0);}
    public void setCameraWidth(int value) {AppContext.set(CAMERA_WIDTH, value);}
    public int getCameraWidth() {return AppContext.get(CAMERA_WIDTH, 0);}
    public void setCameraHeight(int value) {AppContext.set(CAMERA_HEIGHT, value);}
    public int getCameraHeight() {return AppContext.get(CAMERA_HEIGHT, 0);}

    /**
     * Writes the four bounds through the single-value setters, so they land under the same keys
     * that the getters read. Each key is written separately, one after another.
     */
    public void setCameraSize (int left, int top, int width, int height) {
        setCameraLeft(left);
        setCameraTop(top);
        setCameraWidth(width);
        setCameraHeight(height);
    }

    /**
     *指示器颜色
     */
    private final String POINTER_COLOR = "POINTER_COLOR";
    /**
     * Defaults to Color.RED when nothing is stored.
     */
    public int getPointerColor() {return AppContext.get(POINTER_COLOR, Color.RED);}
    public void setPointerColor(int color) {AppContext.set(POINTER_COLOR, color);}

    /**
     * 进度条数值
     */
    private final String OBJECT_SEEKBAR_VALUE = "OBJECT_SEEKBAR_VALUE";
    /**
     * Per action type: actionType 3 uses the key OBJECT_SEEKBAR_VALUE3, and any unset type reads
     * as 60.
     */
    public void setObjectSeek(int actionType, int value) {AppContext.set(OBJECT_SEEKBAR_VALUE + actionType, value);}
    public int getObjectSeek(int actionType) {return AppContext.get(OBJECT_SEEKBAR_VALUE + actionType, 60);}
}
