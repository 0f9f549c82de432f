/*
 * Combines several animation helpers, stored under integer keys, into one matrix. update starts
 * from identity, multiplies in each helper's rotation in HashMap iteration order, which is not key
 * order, and builds a total scale as the product of all scales and a total offset as the sum of
 * all positions; it then applies that scale and that translation. The result stays in mMatResult
 * and must be refreshed by calling update after any helper changes.
 */
package com.samsung.td.math_lib.math;

import java.util.HashMap;
import java.util.Map;

public class MatrixAnimationHelperGroup {
    HashMap<Integer, MatrixAnimationHelper> mMatrixAnimationHelperArray;
    /**
     * Scratch matrix reused for each rotation, scale and translation step.
     */
    MATRIX mMatrixPool;

    MATRIX mMatResult;
    VECTOR3 mVec3Pool, mVec3Pool2;

    public MatrixAnimationHelperGroup(){
        mMatrixAnimationHelperArray = new HashMap<Integer, MatrixAnimationHelper>();
        mMatrixPool = new MATRIX();

        mMatResult = new MATRIX();
        mVec3Pool = new VECTOR3();
        mVec3Pool2 = new VECTOR3();
    }

    public MatrixAnimationHelperGroup reset(VECTOR3 posInit, float scaleInit, VECTOR3 axisInit, float angleInit){
        for(Map.Entry<Integer, MatrixAnimationHelper> mapElem : mMatrixAnimationHelperArray.entrySet()){
            Integer key = mapElem.getKey();
            MatrixAnimationHelper matHelper = mapElem.getValue();

            matHelper.reset(posInit, scaleInit, axisInit, angleInit);
        }

        // The helpers' matrices are not combined here; the result stays identity until update
        // runs.
        mMatResult.Identity();
        return this;
    }
    public MatrixAnimationHelperGroup reset(){
        return reset(MathUtils.VECTOR3_ZERO, 1.0f, MathUtils.VECTOR3_Y, 0.0f);
    }

    public MatrixAnimationHelperGroup addHelper(int index, MatrixAnimationHelper matHelper){
        // A helper already stored under the same index is replaced.
        mMatrixAnimationHelperArray.put(Integer.valueOf(index), matHelper);
        return this;
    }

    public MatrixAnimationHelper getHelperByKey(int index){
        // Returns null when no helper has this index.
        return mMatrixAnimationHelperArray.get(Integer.valueOf(index));
    }

    public MatrixAnimationHelper removeHelper(int index){
        return mMatrixAnimationHelperArray.remove(Integer.valueOf(index));
    }

    public MatrixAnimationHelperGroup update(){
        // Scale starts at one and offset at zero, so an empty group yields the identity matrix.
        mVec3Pool2.setValue(1.0f, 1.0f, 1.0f);
        mMatResult.Identity();

        mVec3Pool.setValue(0.0f, 0.0f, 0.0f);

        for (Map.Entry<Integer, MatrixAnimationHelper> mapElem : mMatrixAnimationHelperArray.entrySet()) {
            Integer key = mapElem.getKey();
            MatrixAnimationHelper matHelper = mapElem.getValue();

            // Scales multiply per axis: (2,2,2) and (0.5,1,1) give (1,2,2).
            mVec3Pool2.multiple(matHelper.getScaleRef());
            mVec3Pool.addition(matHelper.getPosRef());
            mMatrixPool.RotationAxis(matHelper.getAxisRef(), matHelper.getAngle());
            mMatResult.Multiple(mMatrixPool);
        }
        // The combined scale and translation are applied after all rotations, and only once.
        mMatrixPool.Scale(mVec3Pool2.x, mVec3Pool2.y, mVec3Pool2.z);
        mMatResult.Multiple(mMatrixPool);

        mMatrixPool.Translation(mVec3Pool);
        mMatResult.Multiple(mMatrixPool);
        return this;
    }

    public MATRIX getMatrixRef(){
        return mMatResult;
    }

    public MatrixAnimationHelperGroup clear(){
        mMatrixAnimationHelperArray.clear();
        return this;
    }
}
