package net.calritix.camerapreview;

/**
 * Settings and layout state of the floating camera preview. One object is shared by the board,
 * the preview window and its decoder, which all read and update it.
 */
public class CameraParams {
    /** render type: IMAGEVIEWRENDER, GLSURFACEVIEWRENDER or STREAMRENDER */
    public String src;
    public String label;

    public boolean active;
    public boolean portrait;
    public boolean front;
    public boolean frontFacing;
    public boolean showFrontCamera;
    public boolean fullScreen;
    public int cameraId;
    public int cameraRate;
    public int frameRate;
    public int orientation;

    /** true while the front camera is open; its frame size is kept in zoomedWidth/zoomedHeight */
    public boolean zoomed;
    public int zoomedWidth;
    public int zoomedHeight;
    public int normalWidth;
    public int normalHeight;

    /** true while the window is fitted to the whole preview area */
    public boolean zoomIn;

    public int left;
    public int top;
    public int width;
    public int height;
    public int minWidth;
    public int minSize;
    public int maxWidth;
    public int maxHeight;
    public int savedLeft;
    public int savedTop;
    public int savedWidth;
    public int savedHeight;

    public int widthMain;
    public int heightMain;
    public int sizeMain;
    public int widthAlt;
    public int heightAlt;
    public int sizeAlt;

    public int screenWidth;
    public int canvasWidth;
    public int canvasHeight;
    public int previewWidth;
    public int previewHeight;
    public int frontPreviewWidth;
    public int frontPreviewHeight;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLandscape(boolean landscape) {
        this.portrait = !landscape;
    }
}
