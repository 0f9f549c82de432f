/*
 * Owns a list of particles, each tied to a ParticleLogicConstructorBase that creates, updates and
 * draws it, and drives each particle's lifetime forward once per updateParticles call.
 * addParticles fills the list up to the constructor's free capacity. updateParticles moves each
 * lifetime from unborn (-1 or below) through birth, aging and dying to dead (2). Unborn particles
 * start in batches gated by a tic delay, and dead ones are recycled, held or removed according to
 * their cycle mode. draw first transforms every position by the world and view-projection
 * matrices, then hands each particle to its constructor's onDrawParticle.
 */
package com.samsung.td.particlesystem.particle_core.core_base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.samsung.td.math_lib.math.MATRIX;
import com.samsung.td.math_lib.math.VEC3_Calc;
import com.samsung.td.math_lib.math.VECTOR3;
import com.samsung.td.particlesystem.GL.ParticleDrawer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ParticleEmitterBase {

	/**
	 * Scratch matrices reused by presentParticlesToScreen on every draw instead of allocating;
	 * mMatPool1 holds world times view-projection while mMatPool2 holds the per-particle product.
	 */
	MATRIX mMatPool1;
	MATRIX mMatPool2;
	MATRIX mMatWorld;
	boolean mDepthSortingEnable;

	VECTOR3 mVec3Pool1;
	VECTOR3 mVec3Pool2;
	VECTOR3 mVec3Pool3;

    /**
     * Number of updates to wait between generation batches; 0 lets unborn particles start on every
     * update.
     */
    int mParticleGenerationTicDelay;
    /**
     * Delay counter: 0 means a batch may start on this update, and any other value counts up
     * toward the delay in computeParticleTicDelay.
     */
    int mParticleGenerationTic;
    /**
     * Cap on how many unborn particles one updateParticles call may start.
     */
    int mParticleGenerationNumPerTic;

    float mAlpha;
    float mAgingSpeed;

    public ParticleEmitterBase(Context context) {
		init(context);
	}

	protected void init(Context context) {
		mRand = new Random();
		mParticleProperties = new ArrayList<ParticlePropertyBase>();
		mMatWorld = MATRIX.getIentity();

		setAlpha(1f);

		setDepthSortingEnable(true);
		mVec3Pool1 = new VECTOR3();
		mVec3Pool2 = new VECTOR3();
		mVec3Pool3 = new VECTOR3();

		mMatPool1 = new MATRIX();
		mMatPool2 = new MATRIX();

		// No delay and up to 100 started per update until callers change them.
		setParticleGenerationTicDelay(0);
		setParticleGenerationNumPerTic(100);
	}

    public ParticleEmitterBase setParticleGenerationTicDelay(int ticDelay){
        mParticleGenerationTicDelay = ticDelay;
        // Resetting the counter lets the next update start a batch at once instead of waiting out
        // an old count.
        mParticleGenerationTic = 0;

        return this;
    }

    public int getParticleGenerationDelay(){
        return  mParticleGenerationTicDelay;
    }

    public ParticleEmitterBase setParticleGenerationNumPerTic(int particleNumPerTic){
        mParticleGenerationNumPerTic = particleNumPerTic;
        return this;
    }

    public int getParticleGenerationNumPerTic() {
        return mParticleGenerationNumPerTic;
    }

    public ParticleEmitterBase setAlpha(float alpha){
        // Clamped to [0,1], so 1.5 becomes 1 and -0.2 becomes 0; drawParticles skips all drawing
        // at 0.
        mAlpha = Math.max(Math.min(alpha, 1f), 0f);
        return this;
    }

    public float getAlpha(){
        return mAlpha;
    }

	Random mRand;

	ArrayList<ParticlePropertyBase> mParticleProperties;

	public ArrayList<ParticlePropertyBase> getParticlePropertyArray() {
		return mParticleProperties;
	}

	public ParticleEmitterBase setWorldMatrix(MATRIX matWorld) {
		mMatWorld.Copy(matWorld);

		return this;
	}

	public ParticleEmitterBase setDepthSortingEnable(boolean depthSortingEnable) {
		mDepthSortingEnable = depthSortingEnable;
		return this;
	}

	public boolean isDepthsortingEnable() {
		return mDepthSortingEnable;
	}

	public MATRIX getWorldMatrix() {
		// Returns a new MATRIX built from mMatWorld rather than the field itself.
		MATRIX copiedMatrix = new MATRIX(mMatWorld);

		return copiedMatrix;
	}

	public int addParticles(ParticleLogicConstructorBase particleLogicConstructor){
		// Asks for the constructor's whole maximum; the overload below trims it to the free slots.
		return addParticles(particleLogicConstructor.getMaxParticleNum(), particleLogicConstructor);
	}

	public int addParticles(int additionalParticleNum,
			ParticleLogicConstructorBase particleLogicConstructor) {

        // Free capacity treats DISCARD particles as gone, so new ones can be added while discarded
        // ones still fade out. Example: max 5 with 5 particles, 2 of them DISCARD, a request for 4
        // adds 2. A zero or negative capacity adds nothing and is returned as is.
        int possibleToAddParticleNum = Math.min(additionalParticleNum,
                particleLogicConstructor.getEmptyCapacityNum());

        if(possibleToAddParticleNum > 0){
            particleLogicConstructor.onAddParticles(mParticleProperties, possibleToAddParticleNum, this);
        }

        return possibleToAddParticleNum;
	}

    /**
     * Pre-warms the constructor's particles by giving each a random lifetime in [-1,1) and moving
     * it along mDir as if it had aged that many updates. Example: lifetime 0.5 with aging speed
     * 1/60 gives 30 updates, so the position moves 30 times mSpeed along mDir; a negative lifetime
     * moves it backward.
     */
    public void makeParticleInProgress(ParticleLogicConstructorBase particleLogicConstructor){
        float lifeTime;
        float iterationNum;
        for(ParticlePropertyBase p : mParticleProperties){
            if(p.getparticleLogicConstructor() == particleLogicConstructor){
                lifeTime = mRand.nextFloat()*2f-1f;
                iterationNum = lifeTime/p.getAgingSpeed();

                p.setLifeTime(lifeTime);
                VECTOR3 v = VEC3_Calc.mul(p.mDir, p.mSpeed*iterationNum);
                p.mPosition.addition(v);
                particleLogicConstructor.onUpdateEachParticles(p);
            }
        }
    }

	
	/**
	 * Once a batch sets the counter to 1, each update raises it until it equals the delay, and the
	 * next update resets it to 0 so a batch may start; with delay 3, batches start on every fourth
	 * update.
	 */
	void computeParticleTicDelay(){
		// delay
		if(mParticleGenerationTic != 0) {
			if(mParticleGenerationTic < mParticleGenerationTicDelay){
				mParticleGenerationTic ++;
			} else {
				mParticleGenerationTic = 0;
			}
		}
	}

	/* update particles array(position, lifetime) */
	public ParticleEmitterBase updateParticles() {
        // Runs before the loop so the counter is settled for this update when unborn particles
        // check it.
        computeParticleTicDelay();

		// particles update
        int particleGeneratedNumPerTic = 0;
		for (Iterator<ParticlePropertyBase> i = mParticleProperties.iterator(); i.hasNext();) {
			ParticlePropertyBase p = i.next();

            ParticleLogicConstructorBase pl = p.getparticleLogicConstructor();
            pl.onPreUpdateEachParticles(p);

			// lifeTime keeps the value from before this update; the branches below read it, not
			// the advanced value. The dying clamp reads the advanced value.
			float lifeTime = p.getLifeTime();
			// Dead: RECYCLABLE particles restart at -1 with fresh properties from the constructor,
			// HOLD particles stay, and any other mode removes the particle from the constructor's
			// list and this one; onExpiredParticlesLife runs in all three cases, after removal for
			// removed ones.
			if (/*isDead*/lifeTime >= 2f) {// when the life of this particle is dead
                switch(p.getParticleCycleMode()){
                    case ParticlePropertyBase.PARTICLE_CYCLE_RECYCLABLE:
                        p.setLifeTime(-1f);
                        pl.setNewPropertyToParticle(p);
                        break;

                    case ParticlePropertyBase.PARTICLE_CYCLE_HOLD:
                        break;

                    default:
                        pl.onRemoveParticle(p);
                        i.remove();
                        break;
                }

                pl.onExpiredParticlesLife(p);
            } else if (/*isDying*/lifeTime >= 1.0f) {
                switch(p.getParticleCycleMode()){
                    case ParticlePropertyBase.PARTICLE_CYCLE_HOLD:
                        p.setLifeTime(1f);
                        break;

                    default:
                        p.setParticleCycleMode(ParticlePropertyBase.PARTICLE_CYCLE_DISCARD);
                    case ParticlePropertyBase.PARTICLE_CYCLE_DISCARD:
                    case ParticlePropertyBase.PARTICLE_CYCLE_RECYCLABLE:
                        p.addLifeTime(p.mDyingSpeed);
                        break;
                }

                // Caps the advanced value at 2 so the next update sees exactly the dead threshold.
                if(p.getLifeTime() > 2f){
                    p.setLifeTime(2f);
                }
            } else if (/*isAging*/lifeTime >= 0.0f) {
				p.addLifeTime(p.mAgingSpeed);

                if(lifeTime > 1f){
                    p.setLifeTime(1f);
                }
			} else if (/*isBirthing*/lifeTime > -1f) {
                p.addLifeTime(p.mBirthSpeed);

                if(lifeTime > 1f){
                    p.setLifeTime(1f);
                }
			} else if(mParticleGenerationTic == 0 || particleGeneratedNumPerTic > 0) {
                if(mParticleGenerationTicDelay > 0){
                    mParticleGenerationTic = 1;
                }
                if(particleGeneratedNumPerTic < mParticleGenerationNumPerTic) {
                    p.addLifeTime(p.mBirthSpeed);
                    particleGeneratedNumPerTic ++;
                }
            }

            // Tested against the value from before the update, so a particle started on this
            // update gets its first onUpdateEachParticles call on the next one, and unborn ones
            // get none.
            if(lifeTime > -1f){
                pl.onUpdateEachParticles(p);
            }

		}

		return this;
	}

	/* present particles */
	protected void presentParticlesToScreen(MATRIX matVP) {
		// transform all particle position
		mMatPool1.Copy(mMatWorld);
		// World is multiplied by matVP; matWVP aliases mMatPool1, so the per-particle product must
		// go into mMatPool2 or it would overwrite this base.
		mMatPool1.Multiple(matVP);
		MATRIX matWVP = mMatPool1;

		MATRIX matParticleWorld;
        MATRIX matWWVP;
		for (ParticlePropertyBase p : mParticleProperties){
			matParticleWorld = p.getparticleLogicConstructor().getMatrixRef();

			// A constructor with no matrix (setMatrix(null)) uses the emitter's product alone;
			// otherwise its matrix is applied first, then multiplied by WVP.
			if(matParticleWorld == null){
                matWWVP = mMatPool2;
                mMatPool2.Copy(matWVP);
            } else {
                mMatPool2.Copy(matParticleWorld);
                mMatPool2.Multiple(matWVP);
                matWWVP = mMatPool2;
            }

            // The result goes to mPositionTransformed, leaving mPosition untouched for the next
            // update.
            p.mPositionTransformed.copy(p.getPositionRef()).transformCoord(matWWVP);
		}

		if (mDepthSortingEnable) {
			// depth sorting is not implemented
		}
	}

	protected void drawParticles(Canvas canvas, Paint pnt, ParticleDrawer particleDrawer) {

        // At zero alpha nothing is drawn and the canvas is never saved.
        if (mAlpha > 0f) {
            pnt.setAntiAlias(true);
            // save and restore bracket all onDrawParticle calls, so canvas state they change is
            // undone once drawing ends.
            canvas.save();

            for (ParticlePropertyBase p : mParticleProperties) {

                ParticleLogicConstructorBase pl = p.getparticleLogicConstructor();
                pl.onDrawParticle(canvas, pnt, particleDrawer, this, p);
            }

            canvas.restore();
        }
	}

	public ParticleEmitterBase draw(MATRIX matVP,
			Canvas canvas, Paint pnt, ParticleDrawer particleDrawer) {
		// Transforming first makes mPositionTransformed current for this frame's onDrawParticle
		// calls.
		presentParticlesToScreen(matVP);
		
		// A null Paint is replaced by a new one and a given Paint is reset, dropping settings from
		// earlier use before anti-aliasing is turned on.
		if(pnt == null){
			pnt = new Paint();
		} else {
			pnt.reset();
		}

		drawParticles(canvas, pnt, particleDrawer);


		return this;
	}

    /**
     * Scales each current particle's aging speed, so 2 halves the remaining aging time; particles
     * added later keep their own speed.
     */
    public ParticleEmitterBase emplifyingAgingSpeed(float emplifyingSpeed){
        for(ParticlePropertyBase p : mParticleProperties){
            p.mAgingSpeed *= emplifyingSpeed;
        }

        return this;
    }

    /**
     * Overwrites the aging speed of current particles only.
     */
    public ParticleEmitterBase setAgingSpeed(float agingSpeed){
        for(ParticlePropertyBase p : mParticleProperties){
            p.mAgingSpeed = agingSpeed;
        }

        return this;
    }

    public ParticleEmitterBase clearParticles(){
        for(Iterator<ParticlePropertyBase> iter = mParticleProperties.iterator(); iter.hasNext(); ){
            ParticlePropertyBase p = iter.next();
            // Each particle leaves its constructor's list through onRemoveParticle before leaving
            // this list.
            p.getparticleLogicConstructor().onRemoveParticle(p);
            iter.remove();
        }

        mParticleProperties.clear();

        return this;
    }

    /**
     * mode is one of the char constants in ParticlePropertyBase.
     */
    public ParticleEmitterBase applyCyclemodeToAllParticles(char mode){
        for(Iterator<ParticlePropertyBase> iter = mParticleProperties.iterator(); iter.hasNext(); ){
            ParticlePropertyBase p = iter.next();
            p.setParticleCycleMode(mode);
        }

        return this;
    }

    public boolean isParticleCleared(){
        return !(mParticleProperties.size() > 0);
    }
}
