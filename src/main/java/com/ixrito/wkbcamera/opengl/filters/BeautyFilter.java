/*
 * Smooths the camera picture: the fragment shader averages a 5x5 grid of samples spaced two texels
 * apart, weighting each by how close its colour is to the centre. onDraw feeds it the texel size
 * and a strength taken from the level.
 */
package com.ixrito.wkbcamera.opengl.filters;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Skin smoothing: each pixel is mixed with the average of its similar-coloured neighbours, more
 * strongly at a higher level (0 to 10).
 */
public class BeautyFilter extends NoFilter {

    private int level;

    public BeautyFilter(Context context) {
    }

    public void setBeutyLevel(int level) {
        // Clamps to 0..10, so 15 becomes 10 and -3 becomes 0.
        this.level = Math.max(0, Math.min(10, level));
    }

    @Override
    protected String getFragmentShader() {
        // A neighbour's weight is 1 minus four times its colour distance, floored at 0, so a
        // distance of 0.1 weighs 0.6 and one of 0.25 or more counts for nothing. The centre's own
        // weight of 1 keeps the divisor above zero.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "uniform vec2 texelStep;\n" +
                "uniform float strength;\n" +
                "void main() {\n" +
                "    vec4 centre = texture2D(sTexture, vTextureCoord);\n" +
                "    vec3 sum = centre.rgb;\n" +
                "    float weight = 1.0;\n" +
                "    for (int x = -2; x <= 2; x++) {\n" +
                "        for (int y = -2; y <= 2; y++) {\n" +
                "            if (x == 0 && y == 0) continue;\n" +
                "            vec3 c = texture2D(sTexture, vTextureCoord + vec2(float(x), float(y)) * texelStep * 2.0).rgb;\n" +
                "            float w = 1.0 - min(distance(c, centre.rgb) * 4.0, 1.0);\n" +
                "            sum += c * w;\n" +
                "            weight += w;\n" +
                "        }\n" +
                "    }\n" +
                "    gl_FragColor = vec4(mix(centre.rgb, sum / weight, strength), centre.a);\n" +
                "}\n";
    }

    @Override
    protected void onDraw(int program) {
        // width and height come from onSizeChanged; Math.max keeps the step finite before a size
        // has been set.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texelStep"),
                1.0f / Math.max(width, 1), 1.0f / Math.max(height, 1));
        // Level 5 gives strength 0.5, an even mix of the original pixel and the smoothed average;
        // level 0 leaves the picture unchanged.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "strength"), level / 10.0f);
    }
}
