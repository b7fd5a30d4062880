package com.ixrito.wkbcamera.opengl.filters;

import android.content.Context;

/**
 * The camera picture as it is.
 */
public class BaseFilter extends NoFilter {

    public BaseFilter(Context context) {
    }

    @Override
    protected String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
    }
}
