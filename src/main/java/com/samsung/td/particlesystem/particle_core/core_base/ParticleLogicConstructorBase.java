/*
 * Defines one particle effect's logic: subclasses create particle properties through
 * setNewPropertyToParticle and receive pre-update, update, expiry and draw callbacks from
 * ParticleEmitterBase. mParticlesArray holds the particles registered to this constructor, and the
 * capacity methods compare its size against mMaxParticleNum, treating DISCARD particles as already
 * gone. An optional matrix and the color presets built by setColorArray are kept for the emitter
 * and subclasses to use.
 */
package com.samsung.td.particlesystem.particle_core.core_base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.samsung.td.math_lib.math.MATRIX;
import com.samsung.td.particlesystem.GL.ParticleDrawer;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ParticleLogicConstructorBase {
	/**
	 * Optional extra transform; null means particles use only the emitter's world-view-projection.
	 */
	protected MATRIX mMat = null;
	/**
	 * Starts at Integer.MAX_VALUE, so capacity is unbounded until setMaxParticleNum lowers it.
	 */
	protected int mMaxParticleNum;
	protected ArrayList<ParticlePropertyBase> mParticlesArray;
	
	protected Matrix mMatPool1;
	protected Matrix mMatPool2;
	protected Matrix mMatPool3;

	protected Bitmap mBitmapParticle;
	protected int[][] mParticleColorSet;
	protected Paint[] mColorPntPresetArray;


	public ParticleLogicConstructorBase() {
		super();
		mMaxParticleNum = Integer.MAX_VALUE;
		mParticlesArray = new ArrayList<ParticlePropertyBase>();

		mMatPool1 = new Matrix();
		mMatPool1.reset();

		mMatPool2 = new Matrix();

		mMatPool1.reset();
		mMatPool3 = new Matrix();
		mMatPool3.reset();
	}
	
    public ParticleLogicConstructorBase setMaxParticleNum(int maxParticleNum) {
        mMaxParticleNum = maxParticleNum;
        // Shrinking below the live count marks just enough non-DISCARD particles, from the front
        // of the list, as DISCARD so they fade out and stop counting. Example: 10 live, max set to
        // 6, empty capacity -4, so the first four are marked and capacity becomes 0; nothing is
        // removed at once.
        int needToRemove = getEmptyCapacityNum();
        if(needToRemove < 0){
            for(ParticlePropertyBase p : mParticlesArray) {
                if(needToRemove >= 0){
                    break;
                }

                if(p.getParticleCycleMode() != ParticlePropertyBase.PARTICLE_CYCLE_DISCARD){
                    p.setParticleCycleMode(ParticlePropertyBase.PARTICLE_CYCLE_DISCARD);
                    needToRemove ++;
                }
            }
        }

        return this;
	}

	public int getMaxParticleNum(){
		return mMaxParticleNum;
	}

	public ArrayList<ParticlePropertyBase> getParticlesArray(){
		return mParticlesArray;
	}

	public ParticleLogicConstructorBase setMatrix(MATRIX mat) {
		// null clears the transform; otherwise a new MATRIX built from mat is kept.
		mMat = (mat == null) ? null : new MATRIX(mat);
		
		return this;
	}

	public ParticleLogicConstructorBase setColorArray(int[][] colorArray) {
		// Each row must hold at least four ints; all four are kept, but only the first three feed
		// the Paint presets.
		mParticleColorSet = new int[colorArray.length][];

		// copy color
		for (int i = 0; i < colorArray.length; i++) {
			mParticleColorSet[i] = new int[4];
			for (int j = 0; j < 4; j++) {
				mParticleColorSet[i][j] = colorArray[i][j];
			}
		}

		mColorPntPresetArray = new Paint[colorArray.length];

		// set color filter
		for (int i = 0; i < colorArray.length; i++) {
			mColorPntPresetArray[i] = new Paint();
			// Opaque color from the row's RGB; SRC_IN paints it only where the drawn bitmap has
			// pixels, keeping the bitmap's alpha.
			int color = Color.argb(255, colorArray[i][0],
					colorArray[i][1], colorArray[i][2]);

			ColorFilter pcf = new PorterDuffColorFilter(color,
					PorterDuff.Mode.SRC_IN);
			mColorPntPresetArray[i].setColorFilter(pcf);
		}
		
		return this;
	}

	public int[][] getColorArrayRef() {
		return mParticleColorSet;
	}

	public MATRIX getMatrixRef() {
		return mMat;
	}

	public abstract void onDrawParticle(Canvas canvas, Paint pnt, ParticleDrawer pd, ParticleEmitterBase emitter, ParticlePropertyBase p);

    public abstract void onUpdateEachParticles(ParticlePropertyBase p);

    public abstract void onPreUpdateEachParticles(ParticlePropertyBase p);

    public abstract void onExpiredParticlesLife(ParticlePropertyBase p);

    /**
     * Called with null from onAddParticles to create a particle and with an existing one by the
     * emitter to recycle it; returns the particle to use.
     */
    public abstract ParticlePropertyBase setNewPropertyToParticle(ParticlePropertyBase p);

	public void onRemoveParticle(ParticlePropertyBase p){
		p.onRemoveParticle();
	}

    /**
     * Counts every listed particle, DISCARD ones included, unlike getEmptyCapacityNum.
     */
    public int getCapacityNum(){
        return getMaxParticleNum()-getParticlesArray().size();
    }

    /**
     * Max minus the particles not in DISCARD mode; negative once the limit is set below the live
     * count.
     */
    public int getEmptyCapacityNum() {

        int dyingParticle = 0;
        for(ParticlePropertyBase p : mParticlesArray){
            if(p.getParticleCycleMode() == ParticlePropertyBase.PARTICLE_CYCLE_DISCARD){
                dyingParticle ++;
            }
        }

        int particleNum = mParticlesArray.size()-dyingParticle;

        return  getMaxParticleNum()-particleNum;
    }

    /**
     * Each new particle goes into the emitter's list, while ParticlePropertyBase's constructor
     * registers it in this constructor's list.
     */
    public void onAddParticles(ArrayList<ParticlePropertyBase> particlesArray, int addingParticleNum, ParticleEmitterBase particleEmitterBase) {
        for (int i = 0; i < addingParticleNum; i++) {
            ParticlePropertyBase p = setNewPropertyToParticle(null);

            particlesArray.add(p);
        }
    }


    /**
     * Lifetime below 1 covers unborn, birthing and aging particles; getDeadParticleNum counts the
     * rest, dying ones included.
     */
    public int getLivingParticleNum(){
        int num=0;
        for(ParticlePropertyBase p : mParticlesArray){
            if(p.getLifeTime() < 1f){
                num++;
            }
        }
        return num;
    }

    public int getDeadParticleNum(){
        int num=0;
        for(ParticlePropertyBase p : mParticlesArray){
            if(p.getLifeTime() >= 1f){
                num++;
            }
        }
        return num;
    }

    /**
     * Updates existing particles in place, passing positions through transformCoord and directions
     * through transformNormal.
     */
    public ParticleLogicConstructorBase applyMatrixOnExistParticles(MATRIX mat){
        ArrayList<ParticlePropertyBase> arr = getParticlesArray();
        for(Iterator<ParticlePropertyBase> iter = arr.iterator();iter.hasNext();){
            ParticlePropertyBase p = iter.next();
            p.getPositionRef().transformCoord(mat);
            p.getDirectionRef().transformNormal(mat);
        }

        return this;
    }
}
