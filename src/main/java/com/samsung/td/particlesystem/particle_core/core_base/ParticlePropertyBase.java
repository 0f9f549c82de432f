/*
 * Holds one particle's state: a lifetime the emitter advances by birth, aging and dying speeds, a
 * position and direction with a scalar speed, a transformed position for drawing, a color index
 * and a cycle mode deciding what happens at the end of life. A particle adds itself to its logic
 * constructor's list when created and leaves it in onRemoveParticle. Speeds are per update, and
 * the ByDuration setters derive them from a duration and a frame rate.
 */
package com.samsung.td.particlesystem.particle_core.core_base;

import com.samsung.td.math_lib.math.VECTOR3;

public abstract class ParticlePropertyBase {
	/**
	 * Read by ParticleEmitterBase.updateParticles: DISCARD and ONCE particles are removed once
	 * dead, HOLD ones stay at 1, RECYCLABLE ones restart at -1.
	 */
	public static final char PARTICLE_CYCLE_DISCARD=0;
	public static final char PARTICLE_CYCLE_ONCE=1;	// paticle only used once
	public static final char PARTICLE_CYCLE_HOLD=2;	// particle will always be LIFE_TIME=1
	public static final char PARTICLE_CYCLE_RECYCLABLE=3;

	ParticleLogicConstructorBase mParticleLogicConstructor;

	/**
	 * Scale used by the emitter: -1 or below unborn, up to 0 birthing, 0 to 1 aging, 1 to 2 dying,
	 * 2 dead.
	 */
	public float mLifeTime;
	public float mAgingSpeed;
    public float mBirthSpeed;
    public float mDyingSpeed;

	public boolean mIsDiscarded;

	public VECTOR3 mPosition;

    public VECTOR3 mPositionTransformed;

	public VECTOR3 mDir;
	public float mSpeed;

	public char mParticleColorIndex;

	public char mParticleCycleMode;


	/**
	 * Defaults leave the particle unborn at -1 with all three speeds at 0.1, because
	 * setLifeTimeSpeed overwrites the setAgingSpeedByDuration(1f) value, with speed 10 and ONCE
	 * mode.
	 */
	public ParticlePropertyBase(ParticleLogicConstructorBase particleLogicConstructor) {
		mParticleLogicConstructor = particleLogicConstructor;
		// Registration happens here, so a created particle counts toward its constructor's
		// capacity at once.
		particleLogicConstructor.getParticlesArray().add(this);

		mLifeTime = -1f;
		setAgingSpeedByDuration(1f);
		mPosition = new VECTOR3();
        mPositionTransformed = new VECTOR3();
		mDir = new VECTOR3();
		mIsDiscarded = true;
		mSpeed = 10f;
		setLifeTimeSpeed((float) 0.1f);
		mParticleColorIndex = 0;

        setParticleCycleMode(PARTICLE_CYCLE_ONCE);
	}

	public ParticlePropertyBase setLifeTime(float lifeTime) {
		this.mLifeTime = lifeTime;

		return this;
	}

	public ParticlePropertyBase addLifeTime(float lifeTimeDiff) {
		mLifeTime += lifeTimeDiff;

		return this;
	}

	public float getLifeTime() {
		return mLifeTime;
	}

	public ParticlePropertyBase setPosition(VECTOR3 pos){
		mPosition.copy(pos);

		return this;
	}

	public VECTOR3 getPositionRef() {
		return mPosition;
	}

    public VECTOR3 getTransformedPositionRef(){
        return mPositionTransformed;
    }

	public ParticlePropertyBase setAgingSpeed(float agingSpeed) {
		mAgingSpeed = agingSpeed;

		return this;
	}

	public ParticlePropertyBase setAgingSpeedByDuration(float duration, float fps){
		// One over duration times fps: 2 seconds at 60 fps gives 1/120 per update, so aging from 0
		// to 1 takes 120 updates; a zero duration or fps yields float Infinity.
		mAgingSpeed = 1f/(duration*fps);

		return this;
	}

	public ParticlePropertyBase setAgingSpeedByDuration(float duration){
		return setAgingSpeedByDuration(duration, 60f);
	}

	public float getAgingSpeed(){
		return mAgingSpeed;
	}

    public ParticlePropertyBase setBirthSpeed(float agingSpeed) {
        mBirthSpeed = agingSpeed;

        return this;
    }

    public ParticlePropertyBase setBirthSpeedByDuration(float duration, float fps){
        mBirthSpeed = 1f/(duration*fps);

        return this;
    }

    public ParticlePropertyBase setBirthSpeedByDuration(float duration){
        return setBirthSpeedByDuration(duration, 60f);
    }

    public float getBirthSpeed(){
        return mBirthSpeed;
    }

    public ParticlePropertyBase setDyingSpeed(float agingSpeed) {
        mDyingSpeed = agingSpeed;

        return this;
    }

    public ParticlePropertyBase setDyingSpeedByDuration(float duration, float fps){
        mDyingSpeed = 1f/(duration*fps);

        return this;
    }

    public ParticlePropertyBase setDyingSpeedByDuration(float duration){
        return setDyingSpeedByDuration(duration, 60f);
    }

    public float getDyingSpeed(){
        return mDyingSpeed;
    }

    public ParticlePropertyBase setLifeTimeSpeed(float lifeTimeSpeed){
        // One step for all three phases; 0.1 crosses each phase in 10 updates.
        mBirthSpeed = lifeTimeSpeed;
        mAgingSpeed = lifeTimeSpeed;
        mDyingSpeed = lifeTimeSpeed;

        return this;
    }

    public ParticlePropertyBase setLifeTimeSpeedByDuration(float duration, float fps){
        mBirthSpeed = 1f/(duration*fps);
        mAgingSpeed = mBirthSpeed;
        mDyingSpeed = mBirthSpeed;

        return this;
    }

    public ParticlePropertyBase setLifeTimeSpeedByDuration(float duration){
        return setLifeTimeSpeedByDuration(duration, 60f);
    }

	public ParticlePropertyBase setDirection(VECTOR3 dir){
		mDir.copy(dir);

		return this;
	}

	public VECTOR3 getDirectionRef() {
		return mDir;
	}

    public ParticlePropertyBase setSpeed(float speed){
        mSpeed = speed;

        return this;
    }

    public float getSpeed(){
        return mSpeed;
    }

	public ParticleLogicConstructorBase getparticleLogicConstructor() {
		return mParticleLogicConstructor;
	}

	public ParticlePropertyBase onRemoveParticle() {
		// Only the constructor's list is touched; the emitter removes the particle from its own
		// list itself.
		mParticleLogicConstructor.getParticlesArray().remove(this);

		return this;
	}

    public ParticlePropertyBase setParticleCycleMode(char mode){
        mParticleCycleMode = mode;

        return  this;
    }

    public boolean isDead(){
        // True once the lifetime passes 1, so dying particles count, whereas the emitter's dead
        // branch starts at 2.
        return getLifeTime() > 1f;
    }

    /**
     * The char mode widens to int, and the emitter's switch compares it against the char
     * constants.
     */
    public int getParticleCycleMode(){ return mParticleCycleMode; }
}
