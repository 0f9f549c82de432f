package com.samsung.android.gearoplugin.activity.clocks;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLBaseShape is the class that use OpenGL ES for drawing circle.
 *
 */
abstract class GLBaseShape {

    protected int mMVPMatrixHandle;
    protected int mPositionHandle;
    protected int mColorHandle;
    protected int mProgramHandle;
    /**
     * Lets callers look up the shader handles once and skip the lookup on later frames.
     */
    protected boolean mIsHandlesSet = false;

    protected float[] mVertex;
    protected FloatBuffer mVertexBuffer;

    /**
     * <code>setHandles</code> set handles.
     */
    public void setHandles(int programHandle, int positionHandle, int colorHandle, int matrixHandle) {
        mProgramHandle = programHandle;
        mPositionHandle = positionHandle;
        mColorHandle = colorHandle;
        mMVPMatrixHandle = matrixHandle;
        mIsHandlesSet = true;
    }

    public boolean isHandlesSet(){
        return mIsHandlesSet;
    }

    /**
     * <code>getFloatBufferFromFloatArray</code> converts float array to float buffer.
     *
     * @param array
     *            float array that will converted to float buffer
     * @return float buffer
     */
    protected FloatBuffer getFloatBufferFromFloatArray(float[] array) {
        // GL reads vertex data from native memory, so the buffer must be direct and in native byte
        // order; 4 bytes per float.
        ByteBuffer tempBuffer = ByteBuffer.allocateDirect(array.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = tempBuffer.asFloatBuffer();
        buffer.put(array);
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
