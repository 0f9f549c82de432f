/*
 * Renders queued particles with OpenGL ES 2.0 for a GLSurfaceView. Callers pass pixel positions to
 * reserveDrawingParticle, which converts them to the -1..1 range and queues them in the inner
 * GLParticle. Each drawFrame builds one matrix from projection, camera and a growing rotation.
 * GLParticle.draw then draws each queued entry as a textured, blended quad, empties the queue
 * under mObjParticleSync and draws one fixed extra quad. onSurfaceCreated must run first, since it
 * builds the program, texture, lock and pool vector. onSurfaceChanged then supplies the projection
 * and view size.
 */
package com.samsung.td.particlesystem.GL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.samsung.td.math_lib.math.VECTOR3;
import com.samsung.td.particlesystem.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLParticleRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MyGLRenderer";

    private GLParticle mSquare;

    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjMatrix = new float[16];
    private final float[] mVMatrix = new float[16];
    private final float[] mViewPortMatrix = new float[16];
    private final float[] mRotationMatrix = new float[16];

    /**
     * In degrees. drawFrame adds 0.05 per frame, so one full turn takes 7200 frames.
     */
    public volatile float mAngle = 0;

    /**
     * Stays false until onSurfaceCreated has built mSquare, and drawFrame returns early until
     * then.
     */
    boolean mIsSurfaceCreated;
    Resources mResources;
    /**
     * Created in onSurfaceCreated, so it is null before the surface exists. GLParticle.draw holds
     * it while walking and clearing the particle queue.
     */
    public Object mObjParticleSync;

    /**
     * One vector that reserveDrawingParticle refills on each call instead of allocating.
     */
    VECTOR3 mVec3Pool;
    int mViewWidth;
    int mViewHeight;

    public GLParticleRenderer(Resources res) {
        mIsSurfaceCreated = false;
        mResources = res;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Runs on the GL thread with a current context, which the GLParticle constructor needs to
        // compile shaders and upload the texture. The clear color has alpha 0, so cleared pixels
        // are transparent.
        mVec3Pool = new VECTOR3();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        mSquare = new GLParticle();
        mIsSurfaceCreated = true;
        mObjParticleSync = new Object();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        drawFrame();
    }

    public void drawFrame(){

        if(mIsSurfaceCreated == false){
            return;
        }

        mAngle+=0.05f;

        // Draw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Set the camera position (View matrix)
        Matrix.setLookAtM(mVMatrix, 0, 0f, 0f, -3, 0f, 0f, 0f, 0f, 1f, 0.0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

        // Create a rotation transformation for the square
        Matrix.setRotateM(mRotationMatrix, 0, mAngle, 0, 0, -1.0f);

        // Combine the rotation matrix with the projection and camera view
        float[] scratch = new float[16];
        // The rotation is on the left of projection times view, so it turns the already projected
        // image about the clip-space z axis, around the view center.
        Matrix.multiplyMM(scratch, 0, mRotationMatrix, 0, mMVPMatrix, 0);
        // Copied through scratch because multiplyMM must not write into one of its own inputs.
        System.arraycopy(scratch, 0, mMVPMatrix, 0, 16);

        // Draw square
        mSquare.draw(mMVPMatrix);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // Stored for reserveDrawingParticle, which divides pixel positions by them.
        mViewWidth = width;
        mViewHeight = height;

        // A 1080 by 1920 view gives 0.5625, so x spans -0.5625 to 0.5625 and y spans -1 to 1 at
        // the near plane. With near 3, far 7 and the eye at z -3 looking at the origin, world z
        // from 0 to 4 is in range.
        float ratio = (float) width / height;

        // this projection matrix is applied to object coordinates
        // in the drawFrame() method
        Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
    }

    /**
     * Returns the name from glCreateShader after compiling, and callers follow it with
     * checkGlError.
     */
    public static int loadShader(int type, String shaderCode){

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    public static void checkGlError(String glOperation) {
        int error;
        // The loop throws on the first pending error, so only that error is logged and reported.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    /**
     * Must run on the GL thread. It leaves the new texture bound to GL_TEXTURE_2D and returns its
     * name. Linear minification needs no mipmaps.
     */
    public static int loadGLTextureFromBitmap(final Bitmap bitmap) {

        // Create Linear Filtered Texture
        int[] textures = new int[1];

        // Generate texture ID
        GLES20.glGenTextures(1, textures, 0);

        // Bind texture ID
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        // Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_REPEAT);

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // Throws if a call above, or an error left from earlier GL work, is pending.
        checkGlError("loadGLTextureFromBitmap");

        return textures[0];
    }

    /**
     * Takes pixel coordinates: with a 1080-wide view, x 0 maps to -1, 540 to 0 and 1080 to 1, y
     * likewise with mViewHeight, and z passes unchanged. Requires onSurfaceCreated and
     * onSurfaceChanged to have run. It adds without taking mObjParticleSync while draw clears the
     * queue under it, so callers on other threads hold that lock around this call.
     */
    public void reserveDrawingParticle(final VECTOR3 pos,
                                       final float size,
                                       final int color,
                                       final float alpha){

        mVec3Pool.setValue(pos.x / mViewWidth * 2 - 1,
                pos.y / mViewHeight * 2 - 1,
                pos.z);

        mSquare.reserveDrawingParticle(mVec3Pool, size, color, alpha);
    }

    public void release(){
        mSquare.release();
    }

    /**
     * Holds the GL program, vertex data, texture and pending-particle queue, and is built on the
     * GL thread by onSurfaceCreated.
     */
    class GLParticle {

        private FloatBuffer vertexBuffer;
        private FloatBuffer textureCoordsBuffer;
        private ShortBuffer drawListBuffer;
        private int mProgram;
        private int mHandlPositione;
        private int mHandlTextureCoords;
        private int mHandleSize;
        private int mHandleColor;
        private int mHandleParticlePosition;

        private int mHandlTexture0;
        private int mParticleTextureID;

        private int mMVPHandleMatrix;

        /**
         * A unit quad centered on the origin, which the shader scales by size and offsets by
         * centerPosition.
         */
        float squareCoords[] = { -0.5f,  0.5f, 0.0f,   // top left
                                             -0.5f, -0.5f, 0.0f,   // bottom left
                                              0.5f, -0.5f, 0.0f,   // bottom right
                                              0.5f,  0.5f, 0.0f }; // top right

        /**
         * The top-left vertex takes t 0, and GLUtils uploads the bitmap's top row at t 0, so the
         * image is upright.
         */
        float textureCoords[] = { 0, 0,
                0, 1,
                1, 1,
                1, 0};

        /**
         * Two triangles, 0-1-2 and 0-2-3, cover the quad with six indices.
         */
        private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

        float color[] = { 0.2f, 0.709803922f, 0.898039216f, 1.0f };

        /**
         * centerPosition has w 0, so the w of aPosition is kept. uMVPMatrix is uploaded
         * column-major, so it multiplies the position from the left.
         */
        private final String vertexShaderCode =
                "uniform mat4 uMVPMatrix; \n" +
                "attribute vec4 aPosition; \n" +
                "attribute vec2 aTextureCoord; \n" +
                "uniform float size; \n" +
                "uniform vec3 centerPosition; \n" +
                "varying vec2 vTextureCoord; \n" +
                "void main() { \n" +
                "  gl_Position = uMVPMatrix * (vec4(centerPosition, 0) + aPosition * vec4(size, size, size, 1)); \n" +
                "  vTextureCoord = aTextureCoord; \n" +
                "}\n";

        /**
         * The output is texel times vColor, so vColor both tints the sprite and scales its alpha.
         */
        private final String fragmentShaderCode =
                "precision mediump float; \n" +
                "uniform sampler2D sTexture; \n" +
                "uniform vec4 vColor; \n" +
                "varying vec2 vTextureCoord; \n" +
                "void main() { \n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord) * vColor; \n" +
                "} \n";

        /**
         * Needs a current GL context. It links the program, looks up locations by the names in the
         * shader strings and uploads the particle bitmap as a texture.
         */
        public GLParticle() {

            // initialize vertex byte buffer for shape coordinates
            ByteBuffer bb = ByteBuffer.allocateDirect(
                    // (number of coordinate values * 4 bytes per float)
                    squareCoords.length * 4);
            // use the device hardware's native byte order
            bb.order(ByteOrder.nativeOrder());

            // create a floating point buffer from the ByteBuffer
            vertexBuffer = bb.asFloatBuffer();
            // add the coordinates to the FloatBuffer
            vertexBuffer.put(squareCoords);
            // set the buffer to read the first coordinate
            vertexBuffer.position(0);

            // initialize textureCoordsBuffer for shape
            bb = ByteBuffer.allocateDirect(
                    // (number of coordinate values * 4 bytes per float)
                    textureCoords.length * 4);
            // use the device hardware's native byte order
            bb.order(ByteOrder.nativeOrder());

            // create a floating point buffer from the ByteBuffer
            textureCoordsBuffer = bb.asFloatBuffer();
            // add the coordinates to the FloatBuffer
            textureCoordsBuffer.put(textureCoords);
            // set the buffer to read the first coordinate
            textureCoordsBuffer.position(0);

            // initialize byte buffer for the draw list
            ByteBuffer dlb = ByteBuffer.allocateDirect(
                    // (# of coordinate values * 2 bytes per short)
                    drawOrder.length * 2);
            dlb.order(ByteOrder.nativeOrder());
            drawListBuffer = dlb.asShortBuffer();
            drawListBuffer.put(drawOrder);
            drawListBuffer.position(0);

            // prepare shaders and OpenGL program
            int vertexShader = loadShader(
                    GLES20.GL_VERTEX_SHADER,
                    vertexShaderCode);
            checkGlError("loadShader vertexShader");

            int fragmentShader = loadShader(
                    GLES20.GL_FRAGMENT_SHADER,
                    fragmentShaderCode);
            checkGlError("loadShader fragmentShader");

            mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
            GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
            GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
            GLES20.glLinkProgram(mProgram);                  // creates OpenGL program executables

            checkGlError("glLinkProgram");
            // A name missing from the linked program yields -1, and glUniform calls on -1 are
            // ignored.
            mHandlTexture0 = GLES20.glGetUniformLocation(mProgram, "sTexture");

            mHandlPositione = GLES20.glGetAttribLocation(mProgram, "aPosition");
            checkGlError("glGetAttribLocation-aPosition");

            mHandlTextureCoords = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
            checkGlError("glGetAttribLocation-aTextureCoord");

            mHandleColor = GLES20.glGetUniformLocation(mProgram, "vColor");
            mHandleSize = GLES20.glGetUniformLocation(mProgram, "size");
            mHandleParticlePosition = GLES20.glGetUniformLocation(mProgram, "centerPosition");
            mMVPHandleMatrix = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            checkGlError("glGetUniformLocation-Init3");

            // Decoded with default options, so it is density-scaled, unlike ParticleDrawer's copy,
            // which sets inScaled false.
            final Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.particle);

            mParticleTextureID = loadGLTextureFromBitmap(bitmap);
            // Recycling here is possible because texImage2D has already copied the pixels into GL.
            bitmap.recycle();
            mParticleDrawingQueue = new ArrayList<ParticleProperty>();
        }

        ArrayList<ParticleProperty> mParticleDrawingQueue;

        /**
         * One queued particle, whose position is in the normalized -1..1 form rather than pixels.
         */
        class ParticleProperty{
            VECTOR3 mPos;
            float mSize;
            int mColor;
            float mAlpha;

            ParticleProperty(final VECTOR3 pos, float size, int color, float alpha){
                mPos = new VECTOR3(pos);
                mSize = size;
                mColor = color;
                mAlpha = alpha;
            }
        }

        void reserveDrawingParticle(final VECTOR3 pos,
                                    final float size,
                                    final int color,
                                    final float alpha){

            mParticleDrawingQueue.add(new ParticleProperty(pos, size, color, alpha));
        }

        protected void draw(float[] mvpMatrix){

            // Add program to OpenGL environment
            GLES20.glUseProgram(mProgram);
            // With depth testing off, quads are blended in queue order.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            // blend 한다.
            GLES20.glEnable( GLES20.GL_BLEND );
            // Source color is added unscaled while the destination keeps 1 minus source alpha.
            // With source alpha 0.25, 75 percent of the background stays and the full sprite color
            // is added on top.
            GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );


            // Enable a handle to the square vertices
            GLES20.glEnableVertexAttribArray(mHandlPositione);

            // Prepare the square settings
            GLES20.glVertexAttribPointer(mHandlPositione, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
            checkGlError("glVertexAttribPointer-Vertex");

            // Enable a handle to the texture coordinates
            GLES20.glEnableVertexAttribArray(mHandlTextureCoords);

            // Prepare the texturecoordinates
            GLES20.glVertexAttribPointer(mHandlTextureCoords, 2, GLES20.GL_FLOAT, false, 8, textureCoordsBuffer);
            checkGlError("glVertexAttribPointer2-TextureCoords");
            // Unit 0 is activated and bound, and 0 goes into sTexture below, so the sampler reads
            // this texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            checkGlError("glActiveTexture");

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mParticleTextureID);
            checkGlError("glBindTexture");

            // Bind the texture sampler to texture unit 0
            GLES20.glUniform1i(mHandlTexture0, 0);
            checkGlError("glUniform1i - mHandlTexture0");


            // resultMatrix is mvp times this scale, so quad and center offset shrink by 0.2 first:
            // a center at 1 ends 0.2 world units out.
            float[] transMatrix = new float[16];
            Matrix.setIdentityM(transMatrix, 0);
            Matrix.scaleM(transMatrix,0, 0.2f, 0.2f, 0.2f);
            float[] resultMatrix = new float[16];
            Matrix.multiplyMM(resultMatrix,0, mvpMatrix, 0, transMatrix, 0);

            // Uploaded once for all quads, since only position, color and size change per
            // particle.
            GLES20.glUniformMatrix4fv(mMVPHandleMatrix, 1, false, resultMatrix, 0);
            checkGlError("glUniformMatrix4fv");

            // draw particle
            final float toNormalizedColor = (1/255f);
            float[] fColorBuf = new float[4];

            synchronized (mObjParticleSync) {
                for(Iterator<ParticleProperty> itrParticleProperty = mParticleDrawingQueue.iterator(); itrParticleProperty.hasNext();){

                    ParticleProperty particleProperty = itrParticleProperty.next();

                    GLES20.glUniform3f(mHandleParticlePosition, particleProperty.mPos.x
                                                                              , particleProperty.mPos.y
                                                                              , particleProperty.mPos.z);

                    fColorBuf[0] = Color.red(particleProperty.mColor)     * toNormalizedColor;
                    fColorBuf[1] = Color.green(particleProperty.mColor)   * toNormalizedColor;
                    fColorBuf[2] = Color.blue(particleProperty.mColor)    * toNormalizedColor;
                    // Multiplies the color's alpha by mAlpha, both on a 0..255 scale. Alpha 255
                    // with mAlpha 128 gives 1 × 0.502 = 0.502. mAlpha 0 leaves the background
                    // intact and simply adds the sprite.
                    fColorBuf[3] = Color.alpha(particleProperty.mColor)   * toNormalizedColor * (particleProperty.mAlpha * toNormalizedColor);

                    GLES20.glUniform4fv(mHandleColor, 1, fColorBuf, 0);
                    // Scaled by 0.1 here and by 0.2 in the matrix. mSize 10 gives size 1, a quad 1
                    // unit wide that becomes 0.2 after the scale.
                    GLES20.glUniform1f(mHandleSize, particleProperty.mSize * 0.1f);
                    GLES20.glDrawElements( GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

                }
                // Cleared inside the lock, so each reserved particle is drawn in one frame only.
                mParticleDrawingQueue.clear();
            }

            // After the queue, one more quad is drawn every frame at center (0,1,0) with a fixed
            // color and size 3, even when the queue was empty.
            GLES20.glUniform3f(mHandleParticlePosition, 0, 1, 0);

            fColorBuf[0] = 0.5f;
            fColorBuf[1] = 0.1f;
            fColorBuf[2] = 0.7f;
            fColorBuf[3] = 0.7f;

            GLES20.glUniform4fv(mHandleColor, 1, fColorBuf, 0);
            GLES20.glUniform1f(mHandleSize, 3);
            GLES20.glDrawElements( GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);


            // Disable vertex array
            GLES20.glDisableVertexAttribArray(mHandlPositione);
            GLES20.glDisableVertexAttribArray(mHandlTextureCoords);
        }

        /**
         * Drops pending particles only and leaves the program and texture as they are.
         */
        void release(){
            mParticleDrawingQueue.clear();
        }

    }

}
