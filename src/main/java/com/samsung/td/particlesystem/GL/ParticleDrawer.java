/*
 * Draws a particle bitmap on an Android Canvas while no GLParticleRenderer is attached. A base
 * matrix centers the bitmap on the origin and scales it by 0.08 times the extra size. Each draw
 * then scales that by the particle size and moves it to the particle position. Once a renderer is
 * set, the canvas method draws nothing.
 */
package com.samsung.td.particlesystem.GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.samsung.td.math_lib.math.VECTOR3;
import com.samsung.td.particlesystem.R;

public class ParticleDrawer {

    Bitmap mBitmapParticle;
    Matrix mMatrixParticle;

    /**
     * Multiplies the base scale, and init sets it to 1.
     */
    float mExtraParticleSize;

    GLParticleRenderer mGlParticleRenderer;
    

    /**
     * Reused by drawBitmapBasedParticle so no Matrix is allocated per particle.
     */
    Matrix mMatPool1;
    Matrix mMatPool2;
    Matrix mMatPool3;
    VECTOR3 mVec3Pool1;
    
    public ParticleDrawer(Context context){
        init(context);
    }

    public void setGLParticleRenderer(GLParticleRenderer glTextureView){
        mGlParticleRenderer = glTextureView;
    }

    /**
     * Additional particle size
     * */
    public void setExtraParticleSize(float extraParticleSize){
        
        mExtraParticleSize = extraParticleSize;
        calculateBasicParticleMatrix();
    }

    public float getExtraParticleSize(){
        return mExtraParticleSize;
    }

    public GLParticleRenderer getGLTextureView(){
        return mGlParticleRenderer;
    }
    
    void init(Context context){
        mMatPool1 = new Matrix();
        mMatPool2 = new Matrix();
        mMatPool3 = new Matrix();
        mVec3Pool1 = new VECTOR3();
        
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Turns off density scaling, so getWidth and getHeight are the resource's own pixel size.
        o.inScaled = false;
        mBitmapParticle = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle, o);
        
        mGlParticleRenderer = null;
        // Must follow the bitmap decode, because the base matrix reads the bitmap's width and
        // height.
        setExtraParticleSize(1);
        
    }

    void calculateBasicParticleMatrix(){

        Matrix matrixBuf = new Matrix();
        mMatrixParticle = new Matrix();
        mMatrixParticle.reset();
        // Uses integer halves, so a 65-pixel bitmap moves by 32, not 32.5.
        matrixBuf.setTranslate(-mBitmapParticle.getWidth() / 2, -mBitmapParticle.getHeight() / 2);
        // setConcat(a, b) applies b first, so centering runs before scaling. A 64-pixel bitmap's
        // corner at -32 ends at -2.56 with extra size 1.
        mMatrixParticle.setConcat(matrixBuf, mMatrixParticle);
        matrixBuf.setScale(mExtraParticleSize * 0.08f, mExtraParticleSize * 0.08f);
        mMatrixParticle.setConcat(matrixBuf, mMatrixParticle);
    }
    
    public ParticleDrawer drawBitmapBasedParticle(Canvas canvas, Paint pnt, final VECTOR3 pos, final float size){

        // Only drawn on the canvas when no GL renderer is attached
        if(mGlParticleRenderer == null){
            mMatPool2.setScale(size, size);
            mMatPool1.setConcat(mMatPool2, mMatrixParticle);
            mMatPool2.setTranslate(pos.x, pos.y);
            // The final order is center, base scale, size scale, then a move to pos.x and pos.y.
            // pos.z is unused here.
            mMatPool1.setConcat(mMatPool2, mMatPool1);

            canvas.drawBitmap(mBitmapParticle, mMatPool1, pnt);
        }
        
        return this;
    }
    
}
