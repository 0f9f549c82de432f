/*
 * Provides GL helpers for the quad renderer: a pool of texture names, direct float buffers for a
 * unit quad and its three rotations plus texture coordinates, and a perspective matrix builder.
 * initTexture must run before setObjectVertex, which issues GL calls through the stored context,
 * and before ids are taken from the pool. The first mBaseUsed names are reserved and reached
 * through getBase; the rest are handed out by getAvailable and returned with freeId, with
 * mUsedIndex as a high-water mark.
 */
package com.sec.android.crop.glcore;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class TUtils {
    private static final float M_PI = 3.141592653589f;

    private int[]   mTextureIds = null;
    private boolean[]   mIsTexture = null;
    private final int mBaseUsed = 3;
    private static final int mMaxTexture = 1024;	
    private int   mUsedIndex = 0;
    private GL11    mGl = null;

    /**
     * Unit quad centered at the origin in fan order TL, TR, BR, BL; GlObject's hit test reads
     * corners 0 and 2 from it.
     */
    final float vertices[] = {
            -0.5f, 0.5f, 0.0f, 
            0.5f, 0.5f, 0.0f,  
            0.5f, -0.5f, 0.0f,
            -0.5f, -0.5f, 0.0f 
    };

    /**
     * Same corners starting one step further round, so the texture appears rotated when drawn with
     * the same texture coordinates.
     */
    private final float vertices90[] = {
            -0.5f, -0.5f, 0.0f, 
            -0.5f, 0.5f, 0.0f,  
            0.5f, 0.5f, 0.0f,
            0.5f, -0.5f, 0.0f 
    };

    private final float vertices180[] = {
            0.5f, -0.5f, 0.0f, 
            -0.5f, -0.5f, 0.0f,  
            -0.5f, 0.5f, 0.0f,
            0.5f, 0.5f, 0.0f 
    };

    private final float vertices270[] = {
            0.5f, 0.5f, 0.0f, 
            0.5f, -0.5f, 0.0f,  
            -0.5f, -0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f 
    };

    private final float texCoords[] = {
            0f, 0f,
            1.0f, 0f,
            1.0f, 1.0f,
            0f, 1.0f 
    };

    FloatBuffer mVertexBuffer;
    FloatBuffer mVertexBuffer90;
    FloatBuffer mVertexBuffer180;
    FloatBuffer mVertexBuffer270;
    FloatBuffer mCoordBuffer;

    /**
     * GL reads the buffer's native memory, so it must be direct and in native byte order; the
     * position is reset because put leaves it at the end.
     */
    static FloatBuffer getFloatBufferFromFloatArray(float array[]) {
        ByteBuffer tempBuffer = ByteBuffer.allocateDirect(array.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer buffer = tempBuffer.asFloatBuffer();
        buffer.put(array);
        ((Buffer) buffer).position(0);

        return buffer;
    }

    /**
     * Deletes any names made on the previous context, then creates 1027 names; mUsedIndex 0 means
     * no pool slot has been handed out yet.
     */
    void initTexture(GL11 gl) {
        if (mGl != null) {
            if (mTextureIds != null) {
                if (mTextureIds.length > 0)
                    mGl.glDeleteTextures(mTextureIds.length, mTextureIds, 0);
            }
        }
        mTextureIds = null;
        mGl = gl;

        mTextureIds = new int[mMaxTexture + mBaseUsed];
        mIsTexture = new boolean[mMaxTexture + mBaseUsed];
        for (int i = mBaseUsed; i < mMaxTexture + mBaseUsed; i++) {
            mIsTexture[i] = false;
        }

        gl.glGenTextures(mMaxTexture + mBaseUsed, mTextureIds, 0);

        mUsedIndex = 0;
    }

    /**
     * Acts only for the context that created the pool; it drops the flags without deleting names,
     * so later getAvailable calls return -1.
     */
    void finalizeTexture(GL11 gl) {
        if (mGl == gl) {
            mIsTexture = null;
            mUsedIndex = 0;
        }
    }

    void clearTexture() {
        if (mIsTexture != null) {
            for (int i = mBaseUsed; i < mMaxTexture + mBaseUsed; i++) {
                mIsTexture[i] = false;
            }
        }
        mUsedIndex = 0;
    }

    /**
     * Reuses the first free slot below the high-water mark; otherwise raises the mark by one.
     * Example: with base 3, mUsedIndex 2 and slots 3 and 4 taken, slot 5 is returned and
     * mUsedIndex becomes 3. Any exception, including running past 1027 slots, yields -1.
     */
    public int getAvailable() {
        int i;
        try {
            for (i = mBaseUsed; i < mUsedIndex + mBaseUsed; i++) {
                if (mIsTexture[i] == false) {
                    mIsTexture[i] = true;
                    return mTextureIds[i];
                }
            }

            mUsedIndex++;
            mIsTexture[i] = true;
            return mTextureIds[i];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    void freeId(int gltexture) {
        if (mTextureIds != null) {
            int i;
            for (i = mBaseUsed; i < mUsedIndex + mBaseUsed; i++) {
                if (mIsTexture[i]) {
                    if (mTextureIds[i] == gltexture) {
                        mIsTexture[i] = false;
                        break;
                    }
                }
            }
            // The id was in the top used slot, so trailing free slots are trimmed. Example: base 3
            // and mUsedIndex 4, freeing slot 6, lowers the mark past every free slot at the top.
            // An id not found leaves i past the end and trims nothing.
            if (i + 1 == mUsedIndex + mBaseUsed) {
                for (i = mUsedIndex + mBaseUsed - 1; i >= mBaseUsed; i--) {
                    if (mIsTexture[i] == false)
                        mUsedIndex--;
                    else
                        break;
                }
            }
        }
    }

    /**
     * Maps reserved indices 0 to 2 to their GL names; any larger index gives -1.
     */
    int getBase(int glTextureId) {
        return ((glTextureId < mBaseUsed)
                ? mTextureIds[glTextureId] : -1);
    }

    /**
     * Converts the full vertical angle to half of it in radians. Example: fovy 90 and znear 1 give
     * ymax 1; with aspect 2, xmax is 2.
     */
    static void glhPerspectivef2(float[] result, float fovyInDegrees, float aspectRatio,
            float znear, float zfar) {
        float ymax, xmax;
        ymax = znear * (float) Math.tan(M_PI * fovyInDegrees / 360.0);
        xmax = ymax * aspectRatio;
        glhFrustumf2(result, -xmax, xmax, -ymax, ymax, znear, zfar);
    }

    /**
     * Fills a column-major frustum projection matrix; index 11 holds -1 so that w becomes -z for
     * the perspective divide.
     */
    private static void glhFrustumf2(float[] result, float left, float right, float bottom, float top, float znear, float zfar) {
        float temp, temp2, temp3, temp4;
        temp = 2.0f * znear;
        temp2 = right - left;
        temp3 = top - bottom;
        temp4 = zfar - znear;
        result[0] = temp / temp2;
        result[1] = 0.0f;
        result[2] = 0.0f;
        result[3] = 0.0f;
        result[4] = 0.0f;
        result[5] = temp / temp3;
        result[6] = 0.0f;
        result[7] = 0.0f;
        result[8] = (right + left) / temp2;
        result[9] = (top + bottom) / temp3;
        result[10] = (-zfar - znear) / temp4;
        result[11] = -1.0f;
        result[12] = 0.0f;
        result[13] = 0.0f;
        result[14] = (-temp * zfar) / temp4;
        result[15] = 0.0f;
    }

    void setObjectVertex() {
        mVertexBuffer = getFloatBufferFromFloatArray(vertices);
        mVertexBuffer90 = getFloatBufferFromFloatArray(vertices90);
        mVertexBuffer180 = getFloatBufferFromFloatArray(vertices180);
        mVertexBuffer270 = getFloatBufferFromFloatArray(vertices270);
        mCoordBuffer = getFloatBufferFromFloatArray(texCoords);

        mGl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);

        // Sets up texture unit 1 with its own coordinate array and linear filtering on whatever
        // texture is bound there, then makes unit 0 active again so later texture calls affect
        // unit 0.
        mGl.glActiveTexture(GL11.GL_TEXTURE1);
        mGl.glClientActiveTexture(GL11.GL_TEXTURE1);
        mGl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
        int filter = GL10.GL_LINEAR;
        mGl.glTexParameteri(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, filter);

        mGl.glTexParameteri(GL10.GL_TEXTURE_2D, 
                GL10.GL_TEXTURE_MIN_FILTER, filter);

        mGl.glClientActiveTexture(GL11.GL_TEXTURE0);
        mGl.glActiveTexture(GL11.GL_TEXTURE0);
    }
}
