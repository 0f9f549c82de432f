/*
 * Holds a 4x4 float matrix in values[row][col] and builds transforms for a row-vector convention:
 * a point is multiplied as [x y z 1] times the matrix, and translation sits in row 3. The builders
 * and operators write into this instance and return this, so calls chain, e.g. new
 * MATRIX().Scale(2).Multiple(new MATRIX().Translation(1, 0, 0)). The two products compute every
 * element into temporaries before writing, so an operand may be the receiver itself. Export
 * methods flatten the grid in row or column order, wrap it in a direct native-order FloatBuffer,
 * or convert to and from the nine values of android.graphics.Matrix.
 */
package com.samsung.td.math_lib.math;

import android.graphics.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 4x4행렬.
 */
public class MATRIX {

    /**
     * Shared identity instance. The reference is final but its values array is not, and
     * getIdentitedMatrix hands out this same object, so any in-place operation on the returned
     * matrix changes the identity seen by every later caller.
     */
    final static MATRIX iMAT = new MATRIX(new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
    },false);
    /**
     * Returns the shared iMAT object rather than a copy; use getIentity or new MATRIX().Identity()
     * when the result will be modified or chained.
     */
    public static MATRIX getIdentitedMatrix(){
        return iMAT;
    }

    /**
     * Row-major grid: values[r][c] is row r, column c. Every operation here assumes the 4x4 shape
     * set by this initializer. The initializer runs before any constructor body, which is what
     * lets the constructors call Copy directly.
     */
    public float[][] values = new float[4][4];

    /**
     * Leaves all sixteen entries at Java's default 0.0f, so the matrix starts as the zero matrix,
     * not the identity; callers normally chain a builder such as Identity or Translation next.
     */
    public MATRIX() {
    }

    /**
     * Replaces the values array with a fresh one before copying, so any array previously taken
     * from this.values keeps its old contents and is no longer linked to this matrix.
     */
    public MATRIX getMatrix(MATRIX mat) {
        values = new float[4][4];
        Copy(mat);
        return this;
    }
    /**
     * Same fresh-array step as the MATRIX overload, then fills it from the flat array according to
     * bTransPosed.
     */
    public MATRIX getMatrix(float [] fMat, boolean bTransPosed) {
        values = new float[4][4];
        Copy(fMat,bTransPosed);
        return this;
    }

    /**
     * Element-by-element copy of all sixteen entries. Passing this as mat rewrites each entry with
     * itself. mat must be non-null and hold a 4x4 values array.
     */
    public MATRIX Copy(MATRIX mat) {
        values[0][0] = mat.values[0][0];
        values[0][1] = mat.values[0][1];
        values[0][2] = mat.values[0][2];
        values[0][3] = mat.values[0][3];

        values[1][0] = mat.values[1][0];
        values[1][1] = mat.values[1][1];
        values[1][2] = mat.values[1][2];
        values[1][3] = mat.values[1][3];

        values[2][0] = mat.values[2][0];
        values[2][1] = mat.values[2][1];
        values[2][2] = mat.values[2][2];
        values[2][3] = mat.values[2][3];

        values[3][0] = mat.values[3][0];
        values[3][1] = mat.values[3][1];
        values[3][2] = mat.values[3][2];
        values[3][3] = mat.values[3][3];

        return this;
    }

    /**
     * 4x4행렬을 카피한다.
     * @param fMat 원본 배렬
     * @param bTransPosed 전치배렬여부
     * @return 계산값자기
     */
    public MATRIX Copy(float[] fMat, boolean bTransPosed) {
        // In the transposed branch fMat is read column by column: fMat[0..3] becomes column 0, so
        // fMat[12] lands in values[0][3]. fMat needs at least 16 elements in either branch; a
        // shorter array throws ArrayIndexOutOfBoundsException partway through, leaving earlier
        // entries already overwritten.
        if (bTransPosed){
            values[0][0] = fMat[0];
            values[0][1] = fMat[4];
            values[0][2] = fMat[8];
            values[0][3] = fMat[12];

            values[1][0] = fMat[1];
            values[1][1] = fMat[5];
            values[1][2] = fMat[9];
            values[1][3] = fMat[13];

            values[2][0] = fMat[2];
            values[2][1] = fMat[6];
            values[2][2] = fMat[10];
            values[2][3] = fMat[14];

            values[3][0] = fMat[3];
            values[3][1] = fMat[7];
            values[3][2] = fMat[11];
            values[3][3] = fMat[15];

        }else{
            // Plain row-major read: fMat[4*r + c] goes to values[r][c], the same layout getArray
            // produces, so new MATRIX(m.getArray(), false) reproduces m.
            values[0][0] = fMat[0];
            values[0][1] = fMat[1];
            values[0][2] = fMat[2];
            values[0][3] = fMat[3];

            values[1][0] = fMat[4];
            values[1][1] = fMat[5];
            values[1][2] = fMat[6];
            values[1][3] = fMat[7];

            values[2][0] = fMat[8];
            values[2][1] = fMat[9];
            values[2][2] = fMat[10];
            values[2][3] = fMat[11];

            values[3][0] = fMat[12];
            values[3][1] = fMat[13];
            values[3][2] = fMat[14];
            values[3][3] = fMat[15];
        }
        return this;
    }
    /**
     * MATRIX설정
     * @param fMat 원본배렬
     * @param bTransPosed 전치행렬여부
     */
    public MATRIX(float[] fMat, boolean bTransPosed) {
        // Works because the values field initializer has already allocated the 4x4 array when this
        // body runs.
        Copy(fMat,bTransPosed);
    }



    /**
     * @param mat 원본 행렬
     */
    public MATRIX(MATRIX mat) {
        Copy(mat);
    }

    /**
     * Ttransslation행렬 계산
     * @param x 이동량
     * @param y 이동량
     * @param z 이동량
     * @return 계산값자기
     */
    public MATRIX Translation(float x, float y, float z) {
        // Builds a pure translation, overwriting every entry. Offsets go in row 3, matching the
        // row-vector convention: (px, py, pz, 1) times this matrix gives (px+x, py+y, pz+z, 1).
        // For example, Translation(2, 3, 4) moves the origin to (2, 3, 4).
        this.values[0][0] = 1;
        this.values[0][1] = 0.0f;
        this.values[0][2] = 0.0f;
        this.values[0][3] = 0;
        this.values[1][0] = 0.0f;
        this.values[1][1] = 1;
        this.values[1][2] = 0.0f;
        this.values[1][3] = 0;
        this.values[2][0] = 0.0f;
        this.values[2][1] = 0.0f;
        this.values[2][2] = 1;
        this.values[2][3] = 0;
        this.values[3][0] = x;
        this.values[3][1] = y;
        this.values[3][2] = z;
        this.values[3][3] = 1;    //1065353216 = 00111111 10000000 00000000 00000000...

        return this;
    }


    /**
     * 행렬합
     * @param mat 행렬
     * @return 계산값자기
     */
    public MATRIX sum(MATRIX mat) {
        // Adds mat entry by entry, including row 3 and column 3, so summing two translations gives
        // values[3][3] = 2 rather than a combined translation; use Multiple to compose transforms.
        values[0][0] += mat.values[0][0];
        values[0][1] += mat.values[0][1];
        values[0][2] += mat.values[0][2];
        values[0][3] += mat.values[0][3];

        values[1][0] += mat.values[1][0];
        values[1][1] += mat.values[1][1];
        values[1][2] += mat.values[1][2];
        values[1][3] += mat.values[1][3];

        values[2][0] += mat.values[2][0];
        values[2][1] += mat.values[2][1];
        values[2][2] += mat.values[2][2];
        values[2][3] += mat.values[2][3];

        values[3][0] += mat.values[3][0];
        values[3][1] += mat.values[3][1];
        values[3][2] += mat.values[3][2];
        values[3][3] += mat.values[3][3];
        return this;
    }

    /**
     * Translation행렬 설치
     * @param vecPos 이동량
     * @return 계산값자기
     */
    public MATRIX Translation(VECTOR3 vecPos) {
        // Same layout as the float overload, reading the offsets from vecPos; vecPos must be
        // non-null.
        this.values[0][0] = 1;
        this.values[0][1] = 0.0f;
        this.values[0][2] = 0.0f;
        this.values[0][3] = 0;
        this.values[1][0] = 0.0f;
        this.values[1][1] = 1;
        this.values[1][2] = 0.0f;
        this.values[1][3] = 0;
        this.values[2][0] = 0.0f;
        this.values[2][1] = 0.0f;
        this.values[2][2] = 1;
        this.values[2][3] = 0;
        this.values[3][0] = vecPos.x;
        this.values[3][1] = vecPos.y;
        this.values[3][2] = vecPos.z;
        this.values[3][3] = 1;    //1065353216 = 00111111 10000000 00000000 00000000...

        return this;
    }

    /**
     * 임의의 축을 중심으로 하는 회전행렬을 계산한다.
     * @param pV 회전축
     * @param angle 각도(라디안)
     * @return 계산값
     */
    public MATRIX RotationAxis(VECTOR3 pV, float angle) {
        // v only aliases pV; it is read and never modified, so the caller's axis vector is
        // unchanged.
        VECTOR3 v;
        float s, c;

        v = pV;
        s = (float)Math.sin(angle);
        c = (float)Math.cos(angle);
        // t = 1 - cos(angle) is the weight of the axis outer product. The result is a pure
        // rotation only when pV has unit length, and this method does not normalize it. Check with
        // axis (0,0,1): values[0][0] = c, values[0][1] = s, values[1][0] = -s, which is exactly
        // what RotationZ builds.
        float t = 1.0f - c;

        // Entries are laid out for row vectors: row i is the image of basis axis i. The s terms
        // change sign across the diagonal (e.g. +s*v.z at [0][1] and -s*v.z at [1][0]), giving the
        // transpose of the column-vector rotation formula.
        values[0][0] = v.x * v.x * t + c;
        values[0][1] = t * v.x * v.y + s * v.z;
        values[0][2] = t * v.x * v.z - s * v.y;
        values[0][3] = 0.0f;

        values[1][0] = t * v.x * v.y - s * v.z;
        values[1][1] = v.y * v.y * t + c;
        values[1][2] = t * v.y * v.z + s * v.x;
        values[1][3] = 0.0f;

        values[2][0] = t * v.x * v.z + s * v.y;
        values[2][1] = t * v.y * v.z - s * v.x;
        values[2][2] = v.z * v.z * t + c;
        values[2][3] = 0.0f;

        // The last row and column are reset, so any previous translation in this matrix is
        // discarded.
        values[3][0] = 0;
        values[3][1] = 0;
        values[3][2] = 0;
        values[3][3] = 1;

        return this;
    }

    /**
     * Rotation about the y axis with rows as images of the axes. With angle = PI/2 (s = 1, c = 0),
     * row 0 becomes (0, 0, -1), so the point (1, 0, 0) maps to (0, 0, -1).
     */
    public MATRIX RotationY(float angle) {
        float s, c;

        s = (float)Math.sin(angle);
        c = (float)Math.cos(angle);

        values[0][0] = c;
        values[0][1] = 0;
        values[0][2] = -s;
        values[0][3] = 0;

        values[1][0] = 0;
        values[1][1] = 1;
        values[1][2] = 0;
        values[1][3] = 0;

        values[2][0] = s;
        values[2][1] = 0;
        values[2][2] = c;
        values[2][3] = 0;

        values[3][0] = 0;
        values[3][1] = 0;
        values[3][2] = 0;
        values[3][3] = 1;

        return this;
    }

    /**
     * Rotation about the x axis. Row 1 is (0, c, s), so at angle PI/2 the point (0, 1, 0) maps to
     * (0, 0, 1).
     */
    public MATRIX RotationX(float angle) {
        float s, c;

        s = (float)Math.sin(angle);
        c = (float)Math.cos(angle);

        values[0][0] = 1;
        values[0][1] = 0;
        values[0][2] = 0;
        values[0][3] = 0;

        values[1][0] = 0;
        values[1][1] = c;
        values[1][2] = s;
        values[1][3] = 0;

        values[2][0] = 0;
        values[2][1] = -s;
        values[2][2] = c;
        values[2][3] = 0;

        values[3][0] = 0;
        values[3][1] = 0;
        values[3][2] = 0;
        values[3][3] = 1;

        return this;
    }

    /**
     * Rotation about the z axis. Row 0 is (c, s, 0), so at angle PI/2 the point (1, 0, 0) maps to
     * (0, 1, 0).
     */
    public MATRIX RotationZ(float angle) {
        float s, c;

        s = (float)Math.sin(angle);
        c = (float)Math.cos(angle);

        values[0][0] = c;
        values[0][1] = s;
        values[0][2] = 0;
        values[0][3] = 0;

        values[1][0] = -s;
        values[1][1] = c;
        values[1][2] = 0;
        values[1][3] = 0;

        values[2][0] = 0;
        values[2][1] = 0;
        values[2][2] = 1;
        values[2][3] = 0;

        values[3][0] = 0;
        values[3][1] = 0;
        values[3][2] = 0;
        values[3][3] = 1;
        return this;
    }

    /**
     * Per-axis scale on the diagonal with values[3][3] = 1, so w is never scaled. A zero factor
     * collapses that axis and the matrix has no inverse.
     */
    public MATRIX Scale(float x, float y, float z) {
        values[0][0] = x;
        values[0][1] = 0;
        values[0][2] = 0;
        values[0][3] = 0;

        values[1][0] = 0;
        values[1][1] = y;
        values[1][2] = 0;
        values[1][3] = 0;

        values[2][0] = 0;
        values[2][1] = 0;
        values[2][2] = z;
        values[2][3] = 0;

        values[3][0] = 0;
        values[3][1] = 0;
        values[3][2] = 0;
        values[3][3] = 1;

        return this;
    }

    /**
     * Uniform scale of x, y and z only. This differs from Multiple(s), which also multiplies
     * values[3][3] and any translation.
     */
    public MATRIX Scale(float s) {
        values[0][0] = s;
        values[0][1] = 0;
        values[0][2] = 0;
        values[0][3] = 0;

        values[1][0] = 0;
        values[1][1] = s;
        values[1][2] = 0;
        values[1][3] = 0;

        values[2][0] = 0;
        values[2][1] = 0;
        values[2][2] = s;
        values[2][3] = 0;

        values[3][0] = 0;
        values[3][1] = 0;
        values[3][2] = 0;
        values[3][3] = 1;

        return this;
    }
    /**
     * Allocates a direct buffer of 4 bytes per float in the platform's native byte order, so
     * native graphics code can read it without byte swapping.
     */
    private FloatBuffer getPointer(float[] fArr) {
        //a float has 4 bytes so we allocate for each float four bytes
        ByteBuffer vbb = ByteBuffer.allocateDirect(fArr.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer MatrixBuffer = vbb.asFloatBuffer();
        MatrixBuffer.put(fArr);
        // put advanced the position to the end; resetting it to 0 makes readers start at the first
        // element.
        MatrixBuffer.position(0);
        return MatrixBuffer;
    }
    /**
     * Capacity comes from size, not from fArr. FloatBuffer.put throws BufferOverflowException when
     * fArr.length exceeds size, and any spare capacity past fArr stays zero.
     */
    private FloatBuffer getPointer(float[] fArr,int size) {
        //a float has 4 bytes so we allocate for each float four bytes
        ByteBuffer vbb = ByteBuffer.allocateDirect(size * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer MatrixBuffer = vbb.asFloatBuffer();
        MatrixBuffer.put(fArr);
        MatrixBuffer.position(0);
        return MatrixBuffer;
    }

    /**
     * Flattens row by row into a new array (index 4*r + c). Because translation is in row 3,
     * indices 12 to 14 hold the offsets.
     */
    public float[] getArray(){
        float[] fArr = {
                values[0][0], values[0][1], values[0][2], values[0][3],
                values[1][0], values[1][1], values[1][2], values[1][3],
                values[2][0], values[2][1], values[2][2], values[2][3],
                values[3][0], values[3][1], values[3][2], values[3][3]
        };
        return fArr;
    }

    /**
     * Flattens column by column into a new array, so index 4*c + r holds values[r][c]. This is the
     * order that Copy(fArr, true) reads back.
     */
    public float[] getArray_T(){
        float[] fArr = {
                values[0][0],
                values[1][0],
                values[2][0],
                values[3][0],
                values[0][1],
                values[1][1],
                values[2][1],
                values[3][1],
                values[0][2],
                values[1][2],
                values[2][2],
                values[3][2],
                values[0][3],
                values[1][3],
                values[2][3],
                values[3][3]
        };
        return fArr;
    }

    //android.graphics.Matrix(3x3)의 값을 전치하여 4x4행렬에 설정한다. z성분은 단위값으로 둔다.
    public MATRIX setValueFromAndroidMat(Matrix mat) {
        // getValues fills nine entries in row-major order of the 3x3. Index 2 and index 5 are its
        // x and y translation, and index 6 and index 7 are its perspective terms.
        float[] f = new float[9];
        mat.getValues(f);
        // The 3x3 indices 0, 1, 2 map onto 4x4 indices 0, 1, 3 and are transposed in the process.
        // A Matrix translated by (5, 7) gives f[2] = 5 and f[5] = 7, which land in values[3][0]
        // and values[3][1], the same slots Translation uses.
        values[0][0] = f[0];
        values[0][1] = f[3];
        values[0][2] = 0;
        values[0][3] = f[6];

        values[1][0] = f[1];
        values[1][1] = f[4];
        values[1][2] = 0;
        values[1][3] = f[7];

        // The z row is forced to the identity, and column 2 is zeroed in the other rows, so z
        // passes through unchanged and affects nothing else.
        values[2][0] = 0;
        values[2][1] = 0;
        values[2][2] = 1;
        values[2][3] = 0;

        values[3][0] = f[2];
        values[3][1] = f[5];
        values[3][2] = 0;
        values[3][3] = f[8];

        return this;
    }

    /**
     * Inverse of setValueFromAndroidMat: it reads rows and columns 0, 1 and 3 back in transposed
     * order. The nine values fit Matrix.setValues, so a round trip restores the original 3x3
     * values; anything in row or column 2 is dropped.
     */
    public float[] getArrayForAndroidMat(){
        float[] fArr = {
                values[0][0], values[1][0], values[3][0],
                values[0][1], values[1][1], values[3][1],
                values[0][3], values[1][3], values[3][3]
        };
        return fArr;
    }

    /**
     * Same 0, 1, 3 selection without transposing, so translation comes out at indices 6 and 7
     * instead of 2 and 5.
     */
    public float[] getArrayForAndroidMatTransposed(){
        float[] fArr = {
                values[0][0], values[0][1], values[0][3],
                values[1][0], values[1][1], values[1][3],
                values[3][0], values[3][1], values[3][3]
        };
        return fArr;
    }



    /**
     * Row-major order like getArray, packed into a new direct buffer on every call, so each call
     * allocates native memory.
     */
    public FloatBuffer GetBuffer() {
        float[] fArr = {
                values[0][0], values[0][1], values[0][2], values[0][3],
                values[1][0], values[1][1], values[1][2], values[1][3],
                values[2][0], values[2][1], values[2][2], values[2][3],
                values[3][0], values[3][1], values[3][2], values[3][3]
        };
        return getPointer(fArr);
    }

    /**
     * Overwrites all sixteen entries, so it also resets a matrix that was previously used for
     * anything else.
     */
    public MATRIX Identity() {
        values[0][0] = 1;
        values[0][1] = 0;
        values[0][2] = 0;
        values[0][3] = 0;

        values[1][0] = 0;
        values[1][1] = 1;
        values[1][2] = 0;
        values[1][3] = 0;

        values[2][0] = 0;
        values[2][1] = 0;
        values[2][2] = 1;
        values[2][3] = 0;

        values[3][0] = 0;
        values[3][1] = 0;
        values[3][2] = 0;
        values[3][3] = 1;
        return this;
    }

    /**
     * Creates a new identity on every call, unlike getIdentitedMatrix, so the result may be
     * modified freely.
     */
    public static MATRIX getIentity(){
        MATRIX identityMatrix = new MATRIX();
        return identityMatrix.Identity();
    }
    /**
     * 행렬곱 (this * mulMat).
     * @param mulMat  행렬
     * @return 계산값자기
     */

    public MATRIX Multiple(MATRIX mulMat) {
        // Computes this * mulMat. Under the row-vector convention the result applies this first
        // and mulMat second: Scale(2).Multiple(Translation(1,0,0)) maps (1,0,0) to (2,0,0) and
        // then to (3,0,0).
        float _00 = values[0][0] * mulMat.values[0][0]
                + values[0][1] * mulMat.values[1][0]
                + values[0][2] * mulMat.values[2][0]
                + values[0][3] * mulMat.values[3][0];
        float _01 = values[0][0] * mulMat.values[0][1]
                + values[0][1] * mulMat.values[1][1]
                + values[0][2] * mulMat.values[2][1]
                + values[0][3] * mulMat.values[3][1];
        float _02 = values[0][0] * mulMat.values[0][2]
                + values[0][1] * mulMat.values[1][2]
                + values[0][2] * mulMat.values[2][2]
                + values[0][3] * mulMat.values[3][2];
        float _03 = values[0][0] * mulMat.values[0][3]
                + values[0][1] * mulMat.values[1][3]
                + values[0][2] * mulMat.values[2][3]
                + values[0][3] * mulMat.values[3][3];

        float _10 = values[1][0] * mulMat.values[0][0]
                + values[1][1] * mulMat.values[1][0]
                + values[1][2] * mulMat.values[2][0]
                + values[1][3] * mulMat.values[3][0];
        float _11 = values[1][0] * mulMat.values[0][1]
                + values[1][1] * mulMat.values[1][1]
                + values[1][2] * mulMat.values[2][1]
                + values[1][3] * mulMat.values[3][1];
        float _12 = values[1][0] * mulMat.values[0][2]
                + values[1][1] * mulMat.values[1][2]
                + values[1][2] * mulMat.values[2][2]
                + values[1][3] * mulMat.values[3][2];
        float _13 = values[1][0] * mulMat.values[0][3]
                + values[1][1] * mulMat.values[1][3]
                + values[1][2] * mulMat.values[2][3]
                + values[1][3] * mulMat.values[3][3];

        float _20 = values[2][0] * mulMat.values[0][0]
                + values[2][1] * mulMat.values[1][0]
                + values[2][2] * mulMat.values[2][0]
                + values[2][3] * mulMat.values[3][0];
        float _21 = values[2][0] * mulMat.values[0][1]
                + values[2][1] * mulMat.values[1][1]
                + values[2][2] * mulMat.values[2][1]
                + values[2][3] * mulMat.values[3][1];
        float _22 = values[2][0] * mulMat.values[0][2]
                + values[2][1] * mulMat.values[1][2]
                + values[2][2] * mulMat.values[2][2]
                + values[2][3] * mulMat.values[3][2];
        float _23 = values[2][0] * mulMat.values[0][3]
                + values[2][1] * mulMat.values[1][3]
                + values[2][2] * mulMat.values[2][3]
                + values[2][3] * mulMat.values[3][3];

        float _30 = values[3][0] * mulMat.values[0][0]
                + values[3][1] * mulMat.values[1][0]
                + values[3][2] * mulMat.values[2][0]
                + values[3][3] * mulMat.values[3][0];
        float _31 = values[3][0] * mulMat.values[0][1]
                + values[3][1] * mulMat.values[1][1]
                + values[3][2] * mulMat.values[2][1]
                + values[3][3] * mulMat.values[3][1];
        float _32 = values[3][0] * mulMat.values[0][2]
                + values[3][1] * mulMat.values[1][2]
                + values[3][2] * mulMat.values[2][2]
                + values[3][3] * mulMat.values[3][2];
        float _33 = values[3][0] * mulMat.values[0][3]
                + values[3][1] * mulMat.values[1][3]
                + values[3][2] * mulMat.values[2][3]
                + values[3][3] * mulMat.values[3][3];

        // Writes start only after all sixteen products are in locals. Writing in place earlier
        // would corrupt later sums that still read row entries, and this ordering keeps
        // m.Multiple(m) correct.
        values[0][0] = _00;
        values[0][1] = _01;
        values[0][2] = _02;
        values[0][3] = _03;

        values[1][0] = _10;
        values[1][1] = _11;
        values[1][2] = _12;
        values[1][3] = _13;

        values[2][0] = _20;
        values[2][1] = _21;
        values[2][2] = _22;
        values[2][3] = _23;

        values[3][0] = _30;
        values[3][1] = _31;
        values[3][2] = _32;
        values[3][3] = _33;

        return this;
    }
    /**
     * 앞에서 행렬을 곱한다 (mulMat * this).
     * @param mulMat  행렬
     * @return 계산값자기
     */
    public MATRIX PreMultiple(MATRIX mulMat) {
        // Computes mulMat * this into a buffer. With row vectors, mulMat's transform is applied
        // before this matrix's. All reads finish before any write, so mulMat may be this.
        float[] buf = {
                mulMat.values[0][0] * values[0][0] + mulMat.values[0][1] * values[1][0] + mulMat.values[0][2] * values[2][0] + mulMat.values[0][3] * values[3][0],
                mulMat.values[0][0] * values[0][1] + mulMat.values[0][1] * values[1][1] + mulMat.values[0][2] * values[2][1] + mulMat.values[0][3] * values[3][1],
                mulMat.values[0][0] * values[0][2] + mulMat.values[0][1] * values[1][2] + mulMat.values[0][2] * values[2][2] + mulMat.values[0][3] * values[3][2],
                mulMat.values[0][0] * values[0][3] + mulMat.values[0][1] * values[1][3] + mulMat.values[0][2] * values[2][3] + mulMat.values[0][3] * values[3][3],

                mulMat.values[1][0] * values[0][0] + mulMat.values[1][1] * values[1][0] + mulMat.values[1][2] * values[2][0] + mulMat.values[1][3] * values[3][0],
                mulMat.values[1][0] * values[0][1] + mulMat.values[1][1] * values[1][1] + mulMat.values[1][2] * values[2][1] + mulMat.values[1][3] * values[3][1],
                mulMat.values[1][0] * values[0][2] + mulMat.values[1][1] * values[1][2] + mulMat.values[1][2] * values[2][2] + mulMat.values[1][3] * values[3][2],
                mulMat.values[1][0] * values[0][3] + mulMat.values[1][1] * values[1][3] + mulMat.values[1][2] * values[2][3] + mulMat.values[1][3] * values[3][3],

                mulMat.values[2][0] * values[0][0] + mulMat.values[2][1] * values[1][0] + mulMat.values[2][2] * values[2][0] + mulMat.values[2][3] * values[3][0],
                mulMat.values[2][0] * values[0][1] + mulMat.values[2][1] * values[1][1] + mulMat.values[2][2] * values[2][1] + mulMat.values[2][3] * values[3][1],
                mulMat.values[2][0] * values[0][2] + mulMat.values[2][1] * values[1][2] + mulMat.values[2][2] * values[2][2] + mulMat.values[2][3] * values[3][2],
                mulMat.values[2][0] * values[0][3] + mulMat.values[2][1] * values[1][3] + mulMat.values[2][2] * values[2][3] + mulMat.values[2][3] * values[3][3],

                mulMat.values[3][0] * values[0][0] + mulMat.values[3][1] * values[1][0] + mulMat.values[3][2] * values[2][0] + mulMat.values[3][3] * values[3][0],
                mulMat.values[3][0] * values[0][1] + mulMat.values[3][1] * values[1][1] + mulMat.values[3][2] * values[2][1] + mulMat.values[3][3] * values[3][1],
                mulMat.values[3][0] * values[0][2] + mulMat.values[3][1] * values[1][2] + mulMat.values[3][2] * values[2][2] + mulMat.values[3][3] * values[3][2],
                mulMat.values[3][0] * values[0][3] + mulMat.values[3][1] * values[1][3] + mulMat.values[3][2] * values[2][3] + mulMat.values[3][3] * values[3][3],
        };
        // Copies buf back in row-major order; buf[4*r + c] is the new values[r][c].
        values[0][0] = buf[0];
        values[0][1] = buf[1];
        values[0][2] = buf[2];
        values[0][3] = buf[3];

        values[1][0] = buf[4];
        values[1][1] = buf[5];
        values[1][2] = buf[6];
        values[1][3] = buf[7];

        values[2][0] = buf[8];
        values[2][1] = buf[9];
        values[2][2] = buf[10];
        values[2][3] = buf[11];

        values[3][0] = buf[12];
        values[3][1] = buf[13];
        values[3][2] = buf[14];
        values[3][3] = buf[15];
        return this;
    }

    /**
     * 모든항에 스칼라를 곱한다.
     * @param fVal float스칼라
     * @return 계산값자기
     */
    public MATRIX Multiple(float fVal) {
        // Scales all sixteen entries, including translation and values[3][3]. After a perspective
        // divide by w, a uniform factor cancels out.
        values[0][0] *= fVal;
        values[0][1] *= fVal;
        values[0][2] *= fVal;
        values[0][3] *= fVal;

        values[1][0] *= fVal;
        values[1][1] *= fVal;
        values[1][2] *= fVal;
        values[1][3] *= fVal;

        values[2][0] *= fVal;
        values[2][1] *= fVal;
        values[2][2] *= fVal;
        values[2][3] *= fVal;

        values[3][0] *= fVal;
        values[3][1] *= fVal;
        values[3][2] *= fVal;
        values[3][3] *= fVal;

        return this;
    }

    /**
     * Maps normalized device coordinates to the viewport for row vectors: x' = x*w/2 + w/2 and y'
     * = -y*h/2 + h/2, so x = -1 gives 0, and y = 1 gives 0 (top). z in [0, 1] is mapped to [minZ,
     * maxZ] through values[2][2] and values[3][2].
     */
    public MATRIX ViewPort(float width, float height, float minZ, float maxZ) {
        float VPWidth = width * 0.5f;
        float VPHeighth = height * 0.5f;

        values[0][0] = VPWidth;
        values[0][1] = 0.0f;
        values[0][2] = 0.0f;
        values[0][3] = 0.0f;

        values[1][0] = 0.0f;
        values[1][1] = -VPHeighth;
        values[1][2] = 0.0f;
        values[1][3] = 0.0f;

        values[2][0] = 0.0f;
        values[2][1] = 0.0f;
        values[2][2] = (maxZ - minZ);
        values[2][3] = 0.0f;

        values[3][0] = VPWidth;
        values[3][1] = VPHeighth;
        values[3][2] = minZ;
        values[3][3] = 1.0f;

        return this;
    }

    /**
     * Remaps z linearly as (z - minZ) / (maxZ - minZ): with minZ = 1 and maxZ = 5, z = 3 becomes
     * 0.5. When minZ equals maxZ the float division gives Infinity or NaN; no exception is thrown.
     */
    public MATRIX Cliping(float minZ, float maxZ) {
        values[0][0] = 1.0f;
        values[0][1] = 0.0f;
        values[0][2] = 0.0f;
        values[0][3] = 0.0f;

        values[1][0] = 0.0f;
        values[1][1] = 1.0f;
        values[1][2] = 0.0f;
        values[1][3] = 0.0f;

        values[2][0] = 0.0f;
        values[2][1] = 0.0f;
        values[2][2] = 1.0f / (maxZ - minZ);
        values[2][3] = 0.0f;

        values[3][0] = 0.0f;
        values[3][1] = 0.0f;
        values[3][2] = -minZ / (maxZ - minZ);
        values[3][3] = 1.0f;

        return this;
    }


    /**
     * 왼손좌표계의 원근투영행렬을 계산한다.
     * @param fovY 시야각도
     * @param aspect 종횡비
     * @param nearZ 가까운 클리핑면
     * @param farZ 먼 클리핑면
     * @return 계산값자기
     */
    public MATRIX PerspectiveFovLH(float fovY, float aspect, float nearZ, float farZ) {

        // Both scales come from the cotangent of half the vertical field of view (fovY in
        // radians). With fovY = PI/2, tan(PI/4) = 1, so yScale = 1, and with aspect = 2, xScale =
        // 0.5.
        float
                xScale = (1.0f / (float)Math.tan(fovY * 0.5f) / aspect),
                yScale = (1.0f / (float)Math.tan(fovY * 0.5f));

        values[0][0] = xScale;
        values[0][1] = 0.0f;
        values[0][2] = 0.0f;
        values[0][3] = 0.0f;

        values[1][0] = 0.0f;
        values[1][1] = yScale;
        values[1][2] = 0.0f;
        values[1][3] = 0.0f;

        values[2][0] = 0.0f;
        values[2][1] = 0.0f;
        // values[2][3] = 1 copies view z into w, so the later divide by w makes z/w = f/(f-n) -
        // n*f/((f-n)*z). That gives 0 at z = nearZ and 1 at z = farZ; for example n = 1 and f =
        // 101 give 1.01 and -1.01 in the two z slots.
        values[2][2] = farZ / (farZ - nearZ);
        values[2][3] = 1.0f;

        values[3][0] = 0.0f;
        values[3][1] = 0.0f;
        values[3][2] = -nearZ * farZ / (farZ - nearZ);
        values[3][3] = 0.0f;

        return this;
    }

    /**
     * 왼손좌표계의 원근투영행렬(깊이 반전)
     * @param fovY 시야각도
     * @param aspect 종횡비
     * @param nearZ 가까운 클리핑면
     * @param farZ 먼 클리핑면
     * @return 계산값자기
     */
    public MATRIX PerspectiveFovLH_InversedDepth(float fovY, float aspect, float nearZ, float farZ) {

        float
                yScale = (1.0f / (float)Math.tan(fovY * 0.5f)),
                xScale = (1.0f / (float)Math.tan(fovY * 0.5f) / aspect);

        values[0][0] = yScale;
        values[0][1] = 0.0f;
        values[0][2] = 0.0f;
        values[0][3] = 0.0f;

        values[1][0] = 0.0f;
        values[1][1] = xScale;
        values[1][2] = 0.0f;
        values[1][3] = 0.0f;

        values[2][0] = 0.0f;
        values[2][1] = 0.0f;
        // Depth is reversed compared with PerspectiveFovLH: after the divide by w = z, z/w =
        // (n*f/z - n)/(f - n), which is 1 at z = nearZ and 0 at z = farZ. Equal nearZ and farZ
        // divide by zero.
        values[2][2] = -nearZ / (farZ - nearZ);
        values[2][3] = 1.0f;

        values[3][0] = 0.0f;
        values[3][1] = 0.0f;
        values[3][2] = nearZ * farZ / (farZ - nearZ);
        values[3][3] = 0.0f;

        return this;
    }

    /**동차좌표 변환행렬(회전+이동)의 역행렬을 계산한다.
     @return 결과행렬
     */
    public MATRIX homogeneousCoordinatesInverse(){
        // buf holds the original values because transposing in place would overwrite entries that
        // are still needed.
        MATRIX buf = new MATRIX().Copy(this);

        // The inverse is valid only when the upper 3x3 is orthonormal (a rotation with no scale or
        // shear): its transpose is then its inverse. Column 3 is not written, so it must already
        // be (0, 0, 0, 1).
        values[0][0] = buf.values[0][0];
        values[0][1] = buf.values[1][0];
        values[0][2] = buf.values[2][0];

        values[1][0] = buf.values[0][1];
        values[1][1] = buf.values[1][1];
        values[1][2] = buf.values[2][1];

        values[2][0] = buf.values[0][2];
        values[2][1] = buf.values[1][2];
        values[2][2] = buf.values[2][2];

        // New translation = -t times the transposed rotation, i.e. each entry is minus the dot
        // product of the old translation with row k of the old rotation. For Translation(2, 3, 4)
        // the rotation is the identity, and row 3 becomes (-2, -3, -4).
        values[3][0] = -buf.values[0][0] * buf.values[3][0] - buf.values[0][1] * buf.values[3][1] - buf.values[0][2] * buf.values[3][2];
        values[3][1] = -buf.values[1][0] * buf.values[3][0] - buf.values[1][1] * buf.values[3][1] - buf.values[1][2] * buf.values[3][2];
        values[3][2] = -buf.values[2][0] * buf.values[3][0] - buf.values[2][1] * buf.values[3][1] - buf.values[2][2] * buf.values[3][2];
        return this;
    }
    /**
     * 전치행렬로 만든다.
     * @return 계산값자기
     */
    public MATRIX Transpose() {
        // Copy first, because swapping entries directly would overwrite values[j][i] before it is
        // read; the diagonal is rewritten unchanged.
        MATRIX buf = new MATRIX().Copy(this);

        values[0][0] = buf.values[0][0];
        values[0][1] = buf.values[1][0];
        values[0][2] = buf.values[2][0];
        values[0][3] = buf.values[3][0];

        values[1][0] = buf.values[0][1];
        values[1][1] = buf.values[1][1];
        values[1][2] = buf.values[2][1];
        values[1][3] = buf.values[3][1];

        values[2][0] = buf.values[0][2];
        values[2][1] = buf.values[1][2];
        values[2][2] = buf.values[2][2];
        values[2][3] = buf.values[3][2];

        values[3][0] = buf.values[0][3];
        values[3][1] = buf.values[1][3];
        values[3][2] = buf.values[2][3];
        values[3][3] = buf.values[3][3];

        return this;
    }
    /**
     * 왼손좌표계의 뷰행렬을 계산한다.
     * @param eyePoint
     * @param At
     * @param up
     * @return 결과배렬
     */
    public MATRIX MatrixLookAtLH(VECTOR3 eyePoint, VECTOR3 At, VECTOR3 up) {
        // Builds a camera basis: v is the forward direction from eyePoint to At, r is right, and u
        // is the recomputed up. The up argument only needs to be non-parallel to v and need not be
        // unit length.
        VECTOR3 r, u, v;//right, up, view

        /*normalize */
        v = VEC3_Calc.sub(At, eyePoint);
        // The view direction and the right axis are normalized, so u, the cross product of two
        // perpendicular unit vectors, is unit length as well.
        v.Normalize();
        // up x v yields the right axis for this left-handed setup. If up is parallel to the view
        // direction the cross product is the zero vector, and the basis degenerates.
        r = VEC3_Calc.cross(up, v);
        r.Normalize();
        // u is recomputed from v and r so that all three axes are mutually perpendicular even when
        // up was not perpendicular to v.
        u = VEC3_Calc.cross(v, r);

        // The basis vectors go into columns, so multiplying a row vector by this matrix takes its
        // dot product with r, u and v. This is the transpose of the camera's world orientation.
        values[0][0] = r.x;
        values[0][1] = u.x;
        values[0][2] = v.x;
        values[0][3] = 0;

        values[1][0] = r.y;
        values[1][1] = u.y;
        values[1][2] = v.y;
        values[1][3] = 0;

        values[2][0] = r.z;
        values[2][1] = u.z;
        values[2][2] = v.z;
        values[2][3] = 0;

        // Row 3 moves the eye to the origin: for p = eyePoint, the dot product with r gives r.eye,
        // and adding -r.eye yields 0, likewise for u and v.
        values[3][0] = -VEC3_Calc.dot(r, eyePoint);
        values[3][1] = -VEC3_Calc.dot(u, eyePoint);
        values[3][2] = -VEC3_Calc.dot(v, eyePoint);
        values[3][3] = 1;

        return this;
    }

    /**행렬을 로그로 출력한다.
     * @param op log태그
     * @param str log메시지
     */

    public void printLog(String op, String str) {
        // Logs at info level under tag op: str first, then one line per row with entries separated
        // by spaces. The string is built on every call, even when info logging is disabled.
        Log.i(op, str + "\n" + values[0][0] + " " + values[0][1] + " " + values[0][2] + " " + values[0][3] + " \n"
                + values[1][0] + " " + values[1][1] + " " + values[1][2] + " " + values[1][3] + " \n"
                + values[2][0] + " " + values[2][1] + " " + values[2][2] + " " + values[2][3] + " \n"
                + values[3][0] + " " + values[3][1] + " " + values[3][2] + " " + values[3][3] + " \n");
    }

    /**
     * y = height 평면에 대한 반사행렬
     * @param height 반사면의 높이
     * @return 계산값자기
     */
    public MATRIX reflex(float height) {
        // Mirror across the plane y = height for row vectors: y' = -y + 2*height, with x, z and w
        // unchanged. For height = 1, y = 0 maps to 2 and y = 1 stays at 1.
        values[0][0] = 1;
        values[0][1] = 0;
        values[0][2] = 0;
        values[0][3] = 0;

        values[1][0] = 0;
        values[1][1] = -1;
        values[1][2] = 0;
        values[1][3] = 0;

        values[2][0] = 0;
        values[2][1] = 0;
        values[2][2] = 1;
        values[2][3] = 0;

        values[3][0] = 0;
        values[3][1] = 2 * height;
        values[3][2] = 0;
        values[3][3] = 1;

        return this;
    }
}
