/*
 * Holds position, per-axis scale, rotation axis and angle, and builds a world matrix from them in
 * the order scale, rotation, translation. reset sets all values and rebuilds the matrix. setAxis
 * does not rebuild, so updateWorldMat must be called afterwards. The getters return the live
 * fields, so changes through them show in the next rebuild.
 */
package com.samsung.td.math_lib.math;

public class MatrixHelper{
    VECTOR3 mPos;
    VECTOR3  mAngleAxis, mScale;
    float mAngle;

    MATRIX mMatWorld;

    /**
     * Scratch vector for subclasses.
     */
    VECTOR3 mVec3Pool;

    public MatrixHelper(){
        init();
        reset();
    }

    public MatrixHelper(VECTOR3 posInit, float scaleInit,VECTOR3 axisInit, float angleInit ){
        init();
        reset(posInit, scaleInit, axisInit, angleInit);
    }

    void init(){
        mVec3Pool = new VECTOR3();

        mPos = new VECTOR3();
        mScale = new VECTOR3();

        mAngleAxis = new VECTOR3();
        mMatWorld = new MATRIX();
    }

    public MatrixHelper reset(){
        return reset(MathUtils.VECTOR3_ZERO, 1.0f, MathUtils.VECTOR3_Y, 0.0f);
    }

    public MatrixHelper reset(VECTOR3 posInit, VECTOR3 scaleInit, VECTOR3 axisInit, float angleInit ){
        mPos.copy(posInit);
        mScale.setValue(scaleInit);

        mAngleAxis.copy(axisInit);
        mAngle = angleInit;
        updateWorldMat();
        return this;
    }

    public MatrixHelper reset(VECTOR3 posInit, float scaleInit,VECTOR3 axisInit, float angleInit ){

        // The scalar becomes a uniform scale on a new vector, which the vector overload copies.
        reset(posInit, new VECTOR3(scaleInit, scaleInit, scaleInit), axisInit, angleInit);
        return this;
    }

    public MatrixHelper setAxis(VECTOR3 axisNew){
        // The matrix is not rebuilt here; call updateWorldMat for the new axis to take effect.
        mAngleAxis.copy(axisNew);
        return this;
    }

    public MatrixHelper updateWorldMat(){
        // A new temporary matrix is allocated on each rebuild.
        MATRIX matPool = new MATRIX();

        // Scale goes in first and translation last, so the object is scaled and rotated about its
        // own origin before it is moved.
        mMatWorld.Scale(mScale.x, mScale.y, mScale.z);
        matPool.RotationAxis(mAngleAxis, mAngle);
        mMatWorld.Multiple(matPool);

        matPool.Translation(mPos);
        mMatWorld.Multiple(matPool);
        return this;
    }

   public   VECTOR3 getAxisRef(){
       return mAngleAxis;
   }

    public   VECTOR3 getScaleRef(){
        return mScale;
    }

    public   VECTOR3 getPosRef(){
        return mPos;
    }

    public  float getAngle(){
        return mAngle;
    }

    public   MATRIX getMatWorldRef(){
        return mMatWorld;
    }
}
