/*
 * Holds camera preview settings in public mutable fields. CameraUtils reads showFrontCamera to
 * choose a camera and screenWidth to cap the preview width.
 */
package net.calritix.camerapreview;

/**
 * 相机预览相关参数
 */
public class CameraPreviewParams {
    public int screenWidth;
    public int screenHeight;
    public int previewWidth;
    public int previewHeight;
    public int frontPreviewWidth; // 对齐屏幕渲染的camera预览宽度
    public int frontPreviewHeight;
    public int wrapperWidth;
    public int wrapperHeight;

    public int left;
    public int top;

    public int width;
    public int height;
    public int minWidth;
    public int maxWidth;

    public boolean showFrontCamera; // 是否显示前置摄像头
    public String renderType; // 渲染方式
    public boolean isFullScreen; // 是否全屏渲染
}
