package com.bitmovin.player.vr.gl;

import android.opengl.GLES20;

/**
 * Wraps one uniform location of a linked program; the type decides which GL upload call setValue
 * and setValues use.
 */
public class Uniform {
    private int location;
    private UniformType type;

    public enum UniformType {
        U1i,
        U1f,
        U2fv,
        U1fv,
        UMatrix4fv
    }

    public Uniform(String name, UniformType dataType, int programId) {
        this.type = dataType;
        // Location is -1 when the name is not an active uniform; GL silently ignores uploads to
        // -1.
        this.location = GLES20.glGetUniformLocation(programId, name);
    }

    public void setValue(float v) {
        switch (this.type) {
            case U1i:
                GLES20.glUniform1i(this.location, (int) v);
                return;
            case U1f:
                GLES20.glUniform1f(this.location, v);
                return;
            case U2fv:
                // As in GLSL, a single value fills both components of a vec2.
                GLES20.glUniform2fv(this.location, 1, new float[]{v, v}, 0);
                return;
            case UMatrix4fv:
                // As in GLSL, a single value fills the diagonal of a mat4.
                GLES20.glUniformMatrix4fv(this.location, 1, false, new float[]{v, 0, 0, 0, 0, v, 0, 0, 0, 0, v, 0, 0, 0, 0, v}, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Array length must cover the uniform type: 2 floats for U2fv, 16 for UMatrix4fv; a U1fv array
     * is uploaded whole.
     */
    public void setValues(float[] v) {
        switch (this.type) {
            case U2fv:
                GLES20.glUniform2fv(this.location, 1, v, 0);
                return;
            case UMatrix4fv:
                GLES20.glUniformMatrix4fv(this.location, 1, false, v, 0);
                return;
            case U1fv:
                GLES20.glUniform1fv(this.location, v.length, v, 0);
                return;
            default:
                return;
        }
    }
}
