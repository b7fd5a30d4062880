/*
 * Draws the camera's external texture unchanged, pairing GlUtil's external-texture fragment shader
 * with NoFilter's quad and rotation.
 */
package com.ixrito.wkbcamera.opengl.filters;

import android.content.Context;

import wkb.core2.opengllive.eglcore.gles.GlUtil;

/**
 * The camera picture as it is.
 */
public class BaseFilter extends NoFilter {

    public BaseFilter(Context context) {
    }

    @Override
    protected String getFragmentShader() {
        return GlUtil.EXTERNAL_FRAGMENT_SHADER;
    }
}
