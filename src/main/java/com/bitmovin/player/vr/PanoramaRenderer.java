/*
 * Draws panoramic video into a GLSurfaceView by rendering one full-screen quad per eye and letting
 * the shaders turn each pixel into a view direction that samples an external OES video texture.
 * The constructor fills client-side vertex and index buffers. onSurfaceCreated then compiles the
 * shaders, looks up attribute and uniform locations, uploads the quad to GPU buffers, creates the
 * VideoTexture and hands its SurfaceTexture to the listener, so setListener must come before it.
 * Each onDrawFrame reports elapsed seconds to the update callbacks and builds an inverse
 * projection rotated by the player's viewing direction. It then latches the newest video frame and
 * calls drawEye once, or twice in stereo.
 */
package com.bitmovin.player.vr;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.bitmovin.player.api.PlayerAPI;
import com.bitmovin.player.config.vr.VRContentType;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.vr.gl.Shader;
import com.bitmovin.player.vr.gl.ShaderProgram;
import com.bitmovin.player.vr.gl.Uniform;
import com.bitmovin.player.vr.gl.VideoTexture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves both the GLSurfaceView callbacks and VrRenderer, whose callback registration is backed by
 * updateCallbacks.
 */
class PanoramaRenderer implements GLSurfaceView.Renderer, VrRenderer {

    // Vertex data
    static private float[] quadVertices = {
            -1f, -1f,
            1f, -1f,
            1f, 1f,
            -1f, 1f,
    };

    /**
     * The triangles (0,1,2) and (0,2,3) cover the four corners above, so drawEye draws exactly 6
     * indices.
     */
    static private short[] quadIndices = {
            0, 1, 2,
            0, 2, 3,
    };

    /**
     * Direct, native-order copies of the arrays, which glBufferData can read; they are filled once
     * in the constructor and uploaded in onSurfaceCreated.
     */
    private FloatBuffer vertexData;
    private ShortBuffer indexData;

    /**
     * lastFrameTime stays 0 until the first frame, which makes the first delta 0 ms instead of the
     * whole epoch time.
     */
    private long lastFrameTime;
    private long deltaTime;
    private long currentTime;

    /**
     * Written by onSurfaceChanged; drawEye splits viewportWidth between the eyes on every draw.
     */
    private int viewportWidth;
    private int viewportHeight;

    // Default viewing direction
    private static final ViewingDirection defaultDirection = new ViewingDirection(0, 0, 0);

    // Buffers
    private int vertexBufferId;
    /**
     * Buffer names from glGenBuffers in onSurfaceCreated, meaningful only inside that GL context.
     */
    private int indexBufferId;

    // Attributes
    private int positionAttribLocation;

    // Shader Programs
    private ShaderProgram shaderProgram;

    // Uniforms
    private Uniform eyeUniform;
    private Uniform samplerUniform;
    private Uniform projInverseUniform;
    private Uniform contentTypeUniform;
    /**
     * These four distortion uniforms feed the vertex shader's Distort function, and drawEye sets
     * them on every draw.
     */
    private Uniform distortionCoefficientsUniform;
    private Uniform distortionMaxFovSquaredUniform;
    private Uniform distortionFovOffsetUniform;
    private Uniform distortionFovScaleUniform;

    // Distortion shader program params
    private float[] distortionCoefficients = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * With every coefficient 0, DistortionFactor returns 1 and Distort gives back ((u*scale -
     * offset) + offset) / scale = u, so these defaults leave the vertices undistorted for any
     * nonzero scale.
     */
    private float distortionMaxFovSquared = 1;
    /**
     * Indexed by the eye number 0 or 1 in drawEye, while fovScale is shared by both eyes.
     */
    private float[][] eyeFovOffsets = {{1, 1}, {1, 1}};
    private float[] fovScale = {1, 1};

    // Texture
    private VideoTexture videoTexture;
    /**
     * Told about the SurfaceTexture only at the end of onSurfaceCreated; if it is null then, no
     * notification is sent.
     */
    private TextureListener listener;

    /**
     * Read every frame for the stereo flag, the content type and the viewing direction.
     */
    private PlayerAPI player;
    /**
     * Being a HashSet, a callback added twice is stored once, and the order of onUpdate calls is
     * undefined.
     */
    private Set<UpdateCallback> updateCallbacks;

    /**
     * Makes no GL calls; every GL object is created later in onSurfaceCreated on the renderer
     * thread.
     */
    public PanoramaRenderer(PlayerAPI player) {
        this.player = player;
        this.updateCallbacks = new HashSet<>();

        // Create vertex
        vertexData = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexData.put(quadVertices)).position(0);

        // Create indices buffer
        indexData = ByteBuffer.allocateDirect(quadIndices.length * 4).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) indexData.put(quadIndices)).position(0);
    }

    /**
     * Runs each time a GL context is created, so every shader, buffer and texture is rebuilt for
     * that context.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        // Opaque green shows in any pixel the quad does not cover.
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClearDepthf(1.0f);
        // The quad sits at z = 1, the far plane, so its window depth is 1.0; with depth testing
        // on, the default GL_LESS would reject it against the cleared depth of 1.0.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Create shader programs

        Shader vertexShader = new Shader(GLES20.GL_VERTEX_SHADER, "precision mediump float;\n" +
                "\n" +
                "attribute vec2 aVertexPosition;\n" +
                "uniform mat4 uProjInverse;\n" +
                "varying vec3 vDirection;\n" +
                "\n" +
                "uniform float uDistortionCoefficients[12];\n" +
                "uniform float uDistortionMaxFovSquared;\n" +
                "uniform vec2 uDistortionFovOffset;\n" +
                "uniform vec2 uDistortionFovScale;\n" +
                "\n" +
                "float DistortionFactor(float rSquared) {\n" +
                "    float ret = 0.0;\n" +
                "    rSquared = min(uDistortionMaxFovSquared, rSquared);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[11]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[10]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[9]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[8]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[7]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[6]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[5]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[4]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[3]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[2]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[1]);\n" +
                "    ret = rSquared * (ret + uDistortionCoefficients[0]);\n" +
                "    return ret + 1.0;\n" +
                "}\n" +
                "\n" +
                "vec4 Distort(vec4 point) {\n" +
                "    vec3 pointNdc = point.xyz / point.w;\n" +
                "    vec2 pointUnitSquare = (pointNdc.xy + vec2(1.0)) / 2.0;\n" +
                "    vec2 pointTanAngle = pointUnitSquare * uDistortionFovScale - uDistortionFovOffset;\n" +
                "    float radiusSquared = dot(pointTanAngle, pointTanAngle);\n" +
                "    float distortionFactor = DistortionFactor(radiusSquared);\n" +
                "    vec2 distortedPointTanAngle = pointTanAngle * distortionFactor;\n" +
                "    vec2 distortedPointUnitSquare = (distortedPointTanAngle + uDistortionFovOffset)\n" +
                "        / uDistortionFovScale;\n" +
                "    vec3 distortedPointNdc = vec3(distortedPointUnitSquare * 2.0 - vec2(1.0), pointNdc.z);\n" +
                "    return vec4(distortedPointNdc, 1.0) * point.w;\n" +
                "}\n" +
                "\n" +
                "void main(void) {\n" +
                "  gl_Position = Distort(vec4(aVertexPosition, 1.0, 1.0));\n" +
                "  vec4 projective_direction = uProjInverse * gl_Position;\n" +
                "  vDirection = projective_direction.xyz / projective_direction.w;\n" +
                " }");
        // Maps the direction to a longitude theta = atan(x, -z) and a latitude phi, then to an
        // equirectangular lookup u = theta/2π mod 1, v = phi/π + 0.5. Looking along -z gives theta
        // 0 and phi 0, so it samples (0, 0.5). In TAB mode, v is halved and moved, into 0.5..1 for
        // eye 0 and 0..0.5 for eye 1.
        Shader fragmentShader = new Shader(GLES20.GL_FRAGMENT_SHADER, "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "\n" +
                "#define PI 3.1415926535897932384626433832795\n" +
                "#define TwoPI 6.283185307179586476925286766559\n" +
                "#define FourPI 12.566370614359172953850573533118\n" +
                "\n" +
                "varying vec3 vDirection;\n" +
                "uniform float uEye;\n" +
                "uniform float uContentType;\n" +
                "uniform samplerExternalOES uSampler;\n" +
                "\n" +
                "vec4 directionToColor(vec3 direction, float uEye, float uContentType) {\n" +
                "  float theta = atan(direction.x, direction.z * -1.0);\n" +
                "  float phi = atan(direction.y * -1.0, length(direction.xz));\n" +
                "  if (abs(direction.x) < 1e-4 * abs(direction.z)) {\n" +   // nearing singularity
                "    theta = 0.5*PI * (1.0 - sign(direction.z * -1.0));\n" + // choose 0 or PI depending on sign of z
                "  }\n" +
                "  if (abs(direction.y) < 1e-4 * length(direction.xz)) {\n" + // nearing singularity
                "    phi = 0.0;\n" +
                "  }\n" +
                "  if (uContentType == 1.) {\n" + // SBS
                "    return texture2D(uSampler, vec2((mod((theta / FourPI) + TwoPI, 1.0) - 0.0333333333333) + (uEye / 2.), phi / PI + 0.5));\n" +
                "  } else if (uContentType == 2.) {\n" + // TAB
                "    return texture2D(uSampler, vec2(mod(theta / TwoPI, 1.0), ((phi / PI + 0.5) + (1. - uEye))/ 2.));\n" +
                "  } else {\n" +
                "    return texture2D(uSampler, vec2(mod(theta / TwoPI, 1.0), phi / PI + 0.5));\n" +
                "  }\n" +
                "}\n" +
                "void main(void) {\n" +
                "  gl_FragColor = directionToColor(vDirection, uEye, uContentType);\n" +
                "}");

        // The vertex shader puts each quad corner at the far plane, applies Distort, and maps the
        // result through uProjInverse to a world direction, divided by w, that is interpolated per
        // pixel as vDirection.
        this.shaderProgram = new ShaderProgram(vertexShader, fragmentShader);

        // Attributes
        positionAttribLocation = GLES20.glGetAttribLocation(shaderProgram.getProgramId(), "aVertexPosition");

        // Uniforms
        eyeUniform = new Uniform("uEye", Uniform.UniformType.U1f, shaderProgram.getProgramId());
        samplerUniform = new Uniform("uSampler", Uniform.UniformType.U1i, shaderProgram.getProgramId());
        projInverseUniform = new Uniform("uProjInverse", Uniform.UniformType.UMatrix4fv, shaderProgram.getProgramId());
        contentTypeUniform = new Uniform("uContentType", Uniform.UniformType.U1f, shaderProgram.getProgramId());
        // Each name must match a declaration in the shader sources, with a matching type:
        // float[12] for the coefficients and vec2 for the offset and scale.
        distortionCoefficientsUniform = new Uniform("uDistortionCoefficients", Uniform.UniformType.U1fv, shaderProgram.getProgramId());
        distortionMaxFovSquaredUniform = new Uniform("uDistortionMaxFovSquared", Uniform.UniformType.U1f, shaderProgram.getProgramId());
        distortionFovOffsetUniform = new Uniform("uDistortionFovOffset", Uniform.UniformType.U2fv, shaderProgram.getProgramId());
        distortionFovScaleUniform = new Uniform("uDistortionFovScale", Uniform.UniformType.U2fv, shaderProgram.getProgramId());

        // One call makes both buffer names: the first holds the vertices, the second the indices.
        int buffers[] = new int[2];
        GLES20.glGenBuffers(2, buffers, 0);
        vertexBufferId = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // 8 floats at 4 bytes each make 32 bytes of vertex data.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, quadVertices.length * 4, vertexData, GLES20.GL_STATIC_DRAW);
        indexBufferId = buffers[1];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, indexBufferId);
        // 6 shorts at 2 bytes each make 12 bytes; the upload target does not fix the buffer's
        // role, and drawEye binds this name as GL_ELEMENT_ARRAY_BUFFER when drawing.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, quadIndices.length * 2, indexData, GLES20.GL_STATIC_DRAW);

        // Create the video texture
        videoTexture = new VideoTexture();

        // A listener set after this point gets no texture until the surface is created again.
        if (listener != null) {
            listener.onSurfaceTextureAvailable(videoTexture.getSurfaceTexture()); // texture is now ready
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Kept for drawEye, whose per-eye glViewport overrides the full viewport set here on every
        // frame.
        viewportWidth = width;
        viewportHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {

        currentTime = System.currentTimeMillis();
        if(lastFrameTime == 0){
            lastFrameTime = currentTime;
        }

        // The result is in milliseconds, e.g. 16 ms between frames, and it is 0 on the first
        // frame.
        deltaTime = currentTime - lastFrameTime;

        lastFrameTime = currentTime;

        for (UpdateCallback callback : updateCallbacks){
            // Converted to seconds, so 16 ms arrives as 0.016; a callback that adds or removes
            // callbacks here would change the set during iteration.
            callback.onUpdate(deltaTime / 1000d);
        }

        // Perspective matrix
        float fovY = 90.f;
        float[] perspective = new float[16];
        Matrix.setIdentityM(perspective, 0);
        // A 90 degree vertical FOV with the aspect of one eye's viewport, width/height, and half the
        // width in stereo. With width 1920 and height 1080, the aspect is about 1.78, or 0.89 per
        // eye. This runs before onSurfaceChanged has set a nonzero height, so the division has no
        // guard against a zero height.
        Matrix.perspectiveM(perspective, 0, fovY, (float)viewportWidth / (player.isStereo() ? 2.0f : 1.0f) / (float)viewportHeight, .1f, 10.f);

        // The yaw, pitch and roll below are passed to rotateM, which takes degrees.
        ViewingDirection viewingDirection = resolveViewingDirection();
        float[] camXAxisRotM = new float[16];
        Matrix.setIdentityM(camXAxisRotM, 0);

        float[] camYAxisRotM = new float[16];
        Matrix.setIdentityM(camYAxisRotM, 0);

        float[] camZAxisRotM = new float[16];
        Matrix.setIdentityM(camZAxisRotM, 0);

        Matrix.rotateM(camYAxisRotM, 0, (float)viewingDirection.getYaw(), 0, 1f, 0);
        Matrix.rotateM(camXAxisRotM, 0, (float)viewingDirection.getPitch(), 1f, 0, 0);
        Matrix.rotateM(camZAxisRotM, 0, (float)viewingDirection.getRoll(), 0, 0, 1f);

        float[] camRotM = new float[16];
        Matrix.setIdentityM(camRotM, 0);

        float[] camYawPitchRotM = new float[16];
        Matrix.setIdentityM(camYawPitchRotM, 0);

        // camRotM = yaw * pitch * roll, so a vector is rolled first, then pitched, then yawed.
        Matrix.multiplyMM(camYawPitchRotM, 0, camYAxisRotM, 0, camXAxisRotM, 0);
        Matrix.multiplyMM(camRotM, 0, camYawPitchRotM, 0, camZAxisRotM, 0);

        float[] projInv = new float[16];
        Matrix.invertM(projInv, 0, perspective, 0);

        float[] projInverse= new float[16];
        // Undoes the projection to get a view-space point, then rotates it into world space; the
        // vertex shader's division by w finishes the direction.
        Matrix.multiplyMM(projInverse, 0, camRotM, 0, projInv, 0);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Only a newly decoded frame is latched, otherwise the previous frame is drawn again.
        if(videoTexture.isFrameAvailable()){
            videoTexture.updateTexImage();
        }

        // Both eyes use the same projInverse, so they differ only in the eye uniform, the FOV
        // offset and the viewport.
        drawEye(0, projInverse);
        if (player.isStereo()) {
            drawEye(1, projInverse);
        }
    }

    /**
     * Sets all program state for one eye and draws the quad; it depends on onSurfaceCreated having
     * made the program, buffers and texture.
     */
    private void drawEye(int eye, float[] projInverse) {
        GLES20.glUseProgram(shaderProgram.getProgramId());

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture.getTextureId());

        ((Buffer) vertexData).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // Two floats per vertex, tightly packed (stride 0), read from offset 0 of the bound vertex
        // buffer.
        GLES20.glVertexAttribPointer(positionAttribLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(positionAttribLocation);

        eyeUniform.setValue(eye);
        // Sampler unit 0 matches the GL_TEXTURE0 unit bound above.
        samplerUniform.setValue(0.0f);

        // With no source item, or no content type, the code falls back to SINGLE, i.e. 0 in the
        // shader.
        VRContentType contentType = player.getConfig().getSourceItem() != null
                ? player.getConfig().getSourceItem().getVrConfiguration().getVrContentType()
                : null;
        switch (contentType != null ? contentType : VRContentType.SINGLE) {
            case SINGLE:
                contentTypeUniform.setValue(0.0f);
                break;
            case SBS:
                contentTypeUniform.setValue(1.0f);
                break;
            case TAB:
                contentTypeUniform.setValue(2.0f);
                break;
            // Any other enum value leaves uContentType at whatever it was last set to.
            default:
                break;
        }

        projInverseUniform.setValues(projInverse);

        distortionCoefficientsUniform.setValues(distortionCoefficients);
        distortionMaxFovSquaredUniform.setValue(distortionMaxFovSquared);
        distortionFovOffsetUniform.setValues(eyeFovOffsets[eye]);
        distortionFovScaleUniform.setValues(fovScale);

        // A width of 1920 in stereo gives eye 0 x=0 w=960 and eye 1 x=960 w=960; in mono, eye 0
        // gets the full width; an odd width such as 1921 leaves the last column undrawn.
        GLES20.glViewport(viewportWidth / 2 * eye, 0, viewportWidth / (player.isStereo() ? 2 : 1), viewportHeight);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // Six unsigned-short indices from offset 0 of the index buffer draw the two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, 0);
    }

    /**
     * Must be called before onSurfaceCreated for the listener to receive the SurfaceTexture.
     */
    public void setListener(TextureListener listener) {
        this.listener = listener;
    }

    @Override
    public void addUpdateCallback(UpdateCallback callback){
        this.updateCallbacks.add(callback);
    }

    @Override
    public void removeUpdateCallback(UpdateCallback callback){
        // Removing a callback that was never added has no effect.
        this.updateCallbacks.remove(callback);
    }

    public void setPlayer(PlayerAPI player) {
        // Takes effect from the next frame, since every frame reads the player afresh.
        this.player = player;
    }

    /**
     * Falls back to zero yaw, pitch and roll when there is no player or it reports no direction.
     */
    private ViewingDirection resolveViewingDirection() {
        if (player != null && player.getViewingDirection() != null) {
            return player.getViewingDirection();
        } else {
            return defaultDirection;
        }
    }
}
