/*
 * Compiles one GLSL shader of the given type on the current GL context and exposes its id for
 * ShaderProgram to attach. Before compiling, it raises mediump to highp when the device reports
 * usable high float precision, and it throws with the driver's info log if compilation fails.
 */
package com.bitmovin.player.vr.gl;

import android.opengl.GLES20;

public class Shader {
    private int shaderId;
    private int type;

    public Shader(int type, String source) {
        this.type = type;
        String adjustedSource = adjustPrecision(type, source);
        this.shaderId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(this.shaderId, adjustedSource);
        GLES20.glCompileShader(this.shaderId);
        int[] success = new int[1];
        GLES20.glGetShaderiv(this.shaderId, GLES20.GL_COMPILE_STATUS, success, 0);
        // A nonzero GL_COMPILE_STATUS means the compile succeeded, so the shader object is kept.
        if (success[0] != 0) {
            return;
        }
        // The log is read before glDeleteShader because the id is no longer valid afterwards.
        String log = GLES20.glGetShaderInfoLog(this.shaderId);
        GLES20.glDeleteShader(this.shaderId);
        throw new RuntimeException("Could not compile shader " + type + ": " + log);
    }

    public int getShaderId() {
        return this.shaderId;
    }

    // Upgrades mediump to highp when the device supports high float precision
    public static String adjustPrecision(int type, String source) {
        int[] range = new int[2];
        int[] precision = new int[1];
        GLES20.glGetShaderPrecisionFormat(type, GLES20.GL_HIGH_FLOAT, range, 0, precision, 0);
        // A zero precision or a zero range bound leaves the source unchanged. Otherwise every
        // occurrence of mediump in the text, comments included, becomes highp.
        return (precision[0] == 0 || range[0] == 0 || range[1] == 0) ? source : source.replaceAll("mediump", "highp");
    }
}
