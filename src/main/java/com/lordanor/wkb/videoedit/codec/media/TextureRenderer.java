/*
 * Wraps one of two GL filters chosen by mode: mode 1 draws the texture set by setTextureId through
 * a CropFilter, and mode 2 draws the bitmap set by setBitmap through a WaterFilter. init creates
 * the filter and passes the same four placement values to either, so it must run before draw. Any
 * other mode makes init and draw do nothing.
 */
package com.lordanor.wkb.videoedit.codec.media;

import android.graphics.Bitmap;

import wkb.core2.opengllive.eglcore.filter.CropFilter;
import wkb.core2.opengllive.eglcore.filter.WaterFilter;

/**
 * 对Renderer进行整合，根据适配类型选择正确的渲染器
 */
public class TextureRenderer {

    //当前渲染模式，1使用ImageRenderer，2使用VideoRenderer
    private int mode;
    //图片渲染器
    private CropFilter imageRenderer;
    //图片原始数据
    private Bitmap bitmap;
    //OpenGL Texture id
    private int textureId;
    //视频渲染器
    private WaterFilter videoRenderer;

    public TextureRenderer(int mode) {
        this.mode = mode;
    }

    /**
     * Null checks let this run before init or for a mode that created no filter.
     */
    public void release() {
        if (imageRenderer != null) {
            imageRenderer.release();
        }
        if (videoRenderer != null) {
            videoRenderer.release();
        }

    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void init(int screenWidth,
                     int screenHeight,
                     float scaleX,
                     float scaleY,
                     float scaleType,
                     float rotate) {
        //是图片就选择图片渲染器，反之亦然
        if (mode == 1) {
            imageRenderer = new CropFilter(screenWidth, screenHeight);
            imageRenderer.crop(scaleX, scaleY, scaleType, rotate);
        } else if (mode == 2) {
            videoRenderer = new WaterFilter(screenWidth, screenHeight);
            videoRenderer.setPosition(scaleX, scaleY, scaleType, rotate);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void draw(float[] mvpMatrix) {
        if (mode == 1) {
            imageRenderer.drawFrame(textureId, mvpMatrix);
        } else if (mode == 2) {
            videoRenderer.drawFrame(bitmap, mvpMatrix);
        }
    }
}
