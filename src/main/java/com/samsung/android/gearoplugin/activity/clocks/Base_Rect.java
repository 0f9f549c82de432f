/*
 * Draws one textured, colour-tinted square with OpenGL ES 2.0. The constructor copies four
 * interleaved vertices into a native-order direct FloatBuffer and stores the handles of an already
 * linked program and its attribute and uniform locations. drawSquare then activates that program
 * and points both the position and texture-coordinate attributes into the same buffer at different
 * offsets. It sets the colour and matrix uniforms, binds the texture on unit 0 and draws the four
 * vertices as a triangle strip. Every GL call needs a current GL context on the calling thread.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class Base_Rect
{
    private FloatBuffer mSquareDataBuffer;

    private int mProgramHandle;
    private int mPositionHandle;
    private int mTextureHandle;
    private int mMVPMatrixHandle;
    private int mColorHandle;

    private static final int mPositionDataSize = 3;
    private static final int mBytesPerFloat = 4;
    private static final int mPositionOffset = 0;
    /**
     * Each vertex is 5 floats of 4 bytes, so the stride is 20 bytes, while mUVOffset is counted in
     * floats because FloatBuffer positions are float indices.
     */
    private static final int mStrideBytes = 20;
    private int mUVOffset = 3;

    public Base_Rect(int mProgramHandle, int mPositionHandle, int mTextureHandle, int mMVPMatrixHandle, int mColorHandle)
    {
        // Interleaved vertex data: x, y, z, u, v
        final float[] SquareDataArray =
                {
                        -1.0f, -1.0f, 1.0f,
                        0.0f, 1.0f,

                        -1.0f, 1.0f, 1.0f,
                        0.0f, 0.0f,

                        1.0f, -1.0f, 1.0f,
                        1.0f, 1.0f,

                        1.0f, 1.0f, 1.0f,
                        1.0f, 0.0f
                };

        // A direct buffer in native byte order lets GL read the vertex memory in place; 20 floats
        // times 4 bytes gives 80 bytes.
        mSquareDataBuffer = ByteBuffer.allocateDirect(SquareDataArray.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

        ((Buffer) mSquareDataBuffer.put(SquareDataArray)).position(0);
        this.mProgramHandle=mProgramHandle;
        this.mPositionHandle = mPositionHandle;
        this.mTextureHandle = mTextureHandle;
        this.mMVPMatrixHandle = mMVPMatrixHandle;
        this.mColorHandle = mColorHandle;
    }

    /**
     * color must hold at least 4 floats, taken as RGBA, and mMVPMatrix at least 16, read
     * column-major because transpose is false.
     */
    public void drawSquare(float[] mMVPMatrix, int textureID, float[] color)
    {
        //start GLProgram
        GLES20.glUseProgram(mProgramHandle);

        ((Buffer) mSquareDataBuffer).position(mPositionOffset);

        //GLAttributePointer & Enable
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, mStrideBytes, mSquareDataBuffer);
        // The attribute reads from the buffer position set just before this call, so the position
        // must be set before each glVertexAttribPointer.
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        ((Buffer) mSquareDataBuffer).position(mUVOffset);

        //GLAttributePointer & Enable
        GLES20.glVertexAttribPointer(mTextureHandle, 2, GLES20.GL_FLOAT, false, mStrideBytes, mSquareDataBuffer);
        GLES20.glEnableVertexAttribArray(mTextureHandle);

        //use color
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        //activate texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

        // The strip order gives two triangles that cover the square: (-1,-1), (-1,1), (1,-1), then
        // (1,1). v is 1 at the bottom edge, which maps top-down bitmap rows the right way up.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinds the program after the draw, so the next caller must bind its own program.
        GLES20.glUseProgram(0);
    }
}
