/*
 * Copies a float array, such as a matrix, into a direct buffer in native byte order, rewound to
 * position 0 so OpenGL calls read it from the first element.
 */
package com.samsung.td.math_lib.math;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MatrixEX extends Matrix{

    public static FloatBuffer getPointer(float[] matrixIn){
        // 4 bytes per float
        ByteBuffer bb = ByteBuffer.allocateDirect(matrixIn.length * 4);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer MatrixBuffer = bb.asFloatBuffer();
        MatrixBuffer.put(matrixIn);
        ((Buffer) MatrixBuffer).position(0);

        return MatrixBuffer;
    }
}
