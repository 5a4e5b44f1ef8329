/*
 * Links already compiled Shader objects into one GL program and exposes its id, throwing if the
 * program cannot be created or linked. The shaders stay attached, and nothing here deletes them.
 */
package com.bitmovin.player.vr.gl;

import android.opengl.GLES20;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShaderProgram {
    private static final Logger logger = LoggerFactory.getLogger(ShaderProgram.class);
    private int programId;

    public ShaderProgram(Shader... shaders) {
        this.programId = GLES20.glCreateProgram();
        // glCreateProgram returns 0 when it cannot create a program.
        if (this.programId == 0) {
            throw new RuntimeException("failed creating program");
        }
        for (Shader shader : shaders) {
            GLES20.glAttachShader(this.programId, shader.getShaderId());
        }
        GLES20.glLinkProgram(this.programId);
        int[] linkState = new int[1];
        GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, linkState, 0);
        // On a link failure the info log is written before the program is deleted, and then the
        // constructor throws.
        if (linkState[0] != GLES20.GL_TRUE) {
            logger.error("Could not link program: " + GLES20.glGetProgramInfoLog(this.programId));
            GLES20.glDeleteProgram(this.programId);
            throw new RuntimeException("failed creating program");
        }
    }

    public int getProgramId() {
        return this.programId;
    }
}
