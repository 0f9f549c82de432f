/*
 * Animates particles that drift randomly around the emitter, burst outward from it, or fly into a
 * flat shape sampled from the opaque pixels of one of several bitmaps. The constructor turns each
 * bitmap into a FormingMap of target points, keyed by its position in the array.
 * setParticlePropertyByMode gives each particle a start position, target, colour, size, speed and
 * lifetime that depend on its mode. onUpdateEachParticles then uses the lifetime to fade the
 * particle and to move or interpolate it each frame. setCurrentFormingIndex and
 * setParticleModeToAllParticles raise mParticlePropertyUpdated, and
 * applyPropertyChangesOnExistParticles re-runs the setup on live particles only while that flag is
 * set.
 */
package com.samsung.td.particlesystem.particle_core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.samsung.td.math_lib.interpolater.EasingSineFunc;
import com.samsung.td.math_lib.interpolater.IEasing;
import com.samsung.td.math_lib.math.MATRIX;
import com.samsung.td.math_lib.math.MathUtils;
import com.samsung.td.math_lib.math.VECTOR3;
import com.samsung.td.particlesystem.GL.ParticleDrawer;
import com.samsung.td.particlesystem.particle_core.core_base.ParticleEmitterBase;
import com.samsung.td.particlesystem.particle_core.core_base.ParticleLogicConstructorBase;
import com.samsung.td.particlesystem.particle_core.core_base.ParticlePropertyBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class ParticleLogicConstructorForming extends ParticleLogicConstructorBase {
  /**
   * Mode ids are stored per particle as a char. getParticleCycleModeFromAnimMode maps them to
   * cycle modes: spreading recycles, the three forming modes hold, and every other id runs once.
   */
  static final int PARTICLE_ANIM_FORMING_STATIC_CAPTURING = 5;
  public static final int PARTICLE_ANIM_FORMING_STATIC = 4;
  public static final int PARTICLE_ANIM_FORMING_DYNAMIC = 6;
  public static final int PARTICLE_ANIM_EXPLOSION_STATIC = 3;
  public static final int PARTICLE_ANIM_EXPLOSION = 2;
  public static final int PARTICLE_ANIM_SPREADING = 1;
  /**
   * Only particles created from scratch get this mode; existing particles change mode through
   * setParticleModeToAllParticles.
   */
  int mDefaultParticleMode = PARTICLE_ANIM_SPREADING;
  /**
   * Keys are the indexes of the constructor's bitmap array. mCurrentFormingIndex must be one of
   * these keys, because the forming setup calls into the looked-up map without a null check.
   */
  HashMap<Integer, FormingMap> mFormingMapArray = new HashMap<Integer, FormingMap>();
  protected Random mRand;
  /**
   * Each setup draws a size from getRangedVal between this minimum and the maximum, then
   * multiplies it by mExtraParticleScale.
   */
  protected float mParticleSizeMinimum;
  protected float mParticleSizeMaximum;
  int mCurrentFormingIndex;
  protected float mExtraParticleScale;
  protected float mFormingShapeScale;
  /**
   * The capture window is centred on mCaptureLifeTime and is mCaptureTimeLengh wide. The defaults,
   * 0.5 and 1.0, give the window [0, 1], which holds every pixel.
   */
  protected float mCaptureTimeLengh;
  protected float mCaptureLifeTime;
  /**
   * Radius of the random jitter added to each axis of a new forming particle's start point; 0
   * starts the particle exactly on its target.
   */
  protected float mRandomDistanceForFormingOriginPos;
  protected float mFormingDurationSecond;
  /**
   * Never set in the constructor, so it stays 0 and alpha-based delaying adds no time until
   * setFormingTimeDiffScale is called.
   */
  protected float mFormingTimeDiffScale;
  /**
   * Each of these arrays is a {from, to} range that is sampled again at every particle setup.
   */
  protected float[] mParticleSpreadingDurationSecond;
  protected float[] mParticleExplosionDurationSecond;
  protected float[] mParticleExplosionSpeed;
  protected float[] mParticleSpreadingSpeed;
  protected float[] mParticleDeclation;
  protected float[] mExplosionRadial;
  IEasing mFormingEasingFunction;
  IEasing.EEasing mFormingEasingGraph;
  IEasing mExplosionEasingFunction;
  IEasing.EEasing mExplosionEasingGraph;
  /**
   * Outer radius of the shell that spreading particles start on (inner radius 0.3). Static
   * explosions start between 0.8 and 1.0 times this radius.
   */
  float mEmiterRadial;
  /**
   * Both flags are set together by setCurrentFormingIndex.
   */
  boolean mIsReferingColorFromMapimage;
  boolean mIsUsingAlphaAsDelaying;
  static final String TAG = "ParticleLibrary";
  /* object pool */
  protected VECTOR3 mVec3Pool1;
  protected VECTOR3 mVec3Pool2;
  protected VECTOR3 mVec3Pool3;
  /**
   * There is no setter for this flag, so it stays false. When true, setFormingMap and
   * removeUsdedFormingElement edit the maps' element lists.
   */
  boolean mOptimazedFindingFormingMapMode;
  protected int mMapImageHeight;
  protected int mMapImageWidht;
  boolean mParticlePropertyUpdated;
  protected float mParticleDeacceleration;

  /**
   * Builds one FormingMap per bitmap, each at scale 1, then sets the defaults. Colour rows are
   * read as {r, g, b, a}, so the two rows here are opaque white and red with zero alpha. The last
   * call re-modes any particles the base already holds; particles created later start in
   * mDefaultParticleMode.
   */
  public ParticleLogicConstructorForming(Bitmap[] resizedFormingMap) {
    for (int ix = 0; ix < resizedFormingMap.length; ix++) {
      FormingMap forming = new FormingMap(resizedFormingMap[ix], 1.0f);
      mFormingMapArray.put(ix, forming);
    }

    setParticleGenSize(100, 200);
    setEmiterRadial(5);
    mRand = new Random();
    mCurrentFormingIndex = 0;
    mExtraParticleScale = 1.2f;
    mFormingShapeScale = 1.0f;
    mParticlePropertyUpdated = true;
    mCaptureTimeLengh = 1.0f;
    mCaptureLifeTime = 0.5f;
    mOptimazedFindingFormingMapMode = false;
    mRandomDistanceForFormingOriginPos = 0;
    mFormingDurationSecond = 1.0f;
    mParticleSpreadingDurationSecond = new float[] { 2.0f, 2.8f };
    mParticleExplosionDurationSecond = new float[] { 0.5f, 0.8f };
    mParticleExplosionSpeed = new float[] { 0.01f, 0.017f };
    mParticleSpreadingSpeed = new float[] { 0.004f, 0.006f };
    mParticleDeclation = new float[] { 0.004f, 0.005f };
    mExplosionRadial = new float[] { 4.0f, 5.0f };
    setFromingEasing(EasingSineFunc.getInstance(), IEasing.EEasing.Out);
    setExplosionEasing(EasingSineFunc.getInstance(), IEasing.EEasing.InOut);

    setColorArray(new int[][] { { 255, 255, 255, 255 }, { 255, 0, 0, 0 } });
    mVec3Pool1 = new VECTOR3();
    mVec3Pool2 = new VECTOR3();
    mVec3Pool3 = new VECTOR3();
    setParticleModeToAllParticles(PARTICLE_ANIM_SPREADING, false);
  }

  /**
   * Sets the curve used by onUpdateEachParticles to move forming particles from their origin to
   * their destination.
   */
  public ParticleLogicConstructorForming setFromingEasing(IEasing easingFuntion, IEasing.EEasing easingGraph) {
    mFormingEasingFunction = easingFuntion;
    mFormingEasingGraph = easingGraph;
    return this;
  }

  /**
   * Sets the curve for the default update branch, which is used by static explosions and dynamic
   * forming.
   */
  public ParticleLogicConstructorForming setExplosionEasing(IEasing easingFuntion, IEasing.EEasing easingGraph) {
    mExplosionEasingFunction = easingFuntion;
    mExplosionEasingGraph = easingGraph;
    return this;
  }

  public float getParticleSizeMaximum() {
    return mParticleSizeMaximum;
  }

  public float getParticleSizeMinimum() {
    return mParticleSizeMinimum;
  }

  /**
   * Sets the size range; the one-argument overload below sets a fixed size.
   */
  public ParticleLogicConstructorForming setParticleGenSize(float minimum, float maximum) {
    mParticleSizeMinimum = minimum;
    mParticleSizeMaximum = maximum;
    return this;
  }

  public ParticleLogicConstructorForming setParticleGenSize(float size) {
    mParticleSizeMinimum = size;
    mParticleSizeMaximum = size;
    return this;
  }

  public HashMap<Integer, FormingMap> getFormingMapArray() {
    return mFormingMapArray;
  }

  @Override
  public ParticlePropertyBase setNewPropertyToParticle(ParticlePropertyBase bornParticle) {
    ParticlePropertyBase resultProperty = bornParticle;
    if (bornParticle == null) {
      resultProperty = setParticlePropertyByMode((ParticlePropertyForming)bornParticle);
      onUpdateEachParticles(resultProperty);
    } else {
      if (bornParticle.getParticleCycleMode() != 0) {
        resultProperty = setParticlePropertyByMode((ParticlePropertyForming)bornParticle);
      }
    }

    return resultProperty;
  }

  /**
   * propertyUpdating tells a live particle (true) from a new one (false). Live particles keep
   * their current colour and position as the start of a transition. New particles get fresh
   * positions and a lifetime of -1, which makes them fade in.
   */
  ParticlePropertyForming setParticlePropertyByMode(ParticlePropertyForming particleProperty) {
    MathUtils mu = MathUtils.getInstance();
    boolean propertyUpdating = true;
    // A colour row is drawn on every call. Only a new particle also stores this index, which later
    // picks its preset paint in onDrawParticle.
    int colorIndex = mu.getRangedVal(0, mParticleColorSet.length - 1);
    if (particleProperty == null) {
      propertyUpdating = false;
      particleProperty = new ParticlePropertyForming(this);
      particleProperty.setParticleMode(mDefaultParticleMode);
    }

    float size;
    int color;
    VECTOR3 pos;
    if (propertyUpdating == false) particleProperty.mParticleColorIndex = (char) colorIndex;

    final char curMode = particleProperty.getParticleMode();
    switch (curMode) {
    case PARTICLE_ANIM_FORMING_STATIC_CAPTURING:
    case PARTICLE_ANIM_FORMING_STATIC:
    case PARTICLE_ANIM_FORMING_DYNAMIC:
      // Each call draws a fresh random target point, so setting up a live forming particle again
      // also moves its target.
      FormingMap formingMap = mFormingMapArray.get(mCurrentFormingIndex);
      FormingMap.FormingElement node = formingMap.getRandomFormingElement();
      particleProperty.mUsingFormingElement = node;

      // Alpha always comes from the colour set, even when RGB comes from the pixel, because the
      // pixel's alpha is used as a delay or capture time.
      int alpha = mParticleColorSet[colorIndex][3];

      if (mIsReferingColorFromMapimage) {
        color = Color.argb(alpha, Color.red(node.values), Color.green(node.values), Color.blue(node.values));
      } else
        color = Color.argb(alpha, mParticleColorSet[colorIndex][0], mParticleColorSet[colorIndex][1], mParticleColorSet[colorIndex][2]);
      size = mu.getRangedVal(mParticleSizeMinimum, mParticleSizeMaximum) * mExtraParticleScale;

      // This is the particle's own position vector. For a live particle it stays where it is and
      // becomes the new origin at the copy below.
      VECTOR3 posFormingOrigin = particleProperty.getPositionRef();

      if (propertyUpdating) {
        particleProperty.setColor(particleProperty.getCurrentColor(), color).setSize(particleProperty.getCurrentSize(), size);
      } else {
        // Example: node (0.1, -0.2), shape scale 2 and jitter 0 give (0.2, -0.4, 0), so the
        // particle starts on its target.
        posFormingOrigin.setValue(node.x * mFormingShapeScale + mu.getRangedVal(-1.0f, 1.0f) * mRandomDistanceForFormingOriginPos, node.y
            * mFormingShapeScale + mu.getRangedVal(-1.0f, 1.0f) * mRandomDistanceForFormingOriginPos, mu.getRangedVal(-1.0f, 1.0f)
            * mRandomDistanceForFormingOriginPos);
        particleProperty.setColor(color).setSize(size).setSpeed(0f);
      }

      // All three forming modes map to the hold cycle, so looking up FORMING_STATIC gives the same
      // result as the particle's own mode.
      particleProperty.setParticleCycleMode(getParticleCycleModeFromAnimMode(PARTICLE_ANIM_FORMING_STATIC));

      particleProperty.setFormingMap(node);
      particleProperty.getPosFormingDestinationRef().setValue(node.x * mFormingShapeScale, node.y * mFormingShapeScale, 0f);
      particleProperty.getPosFormingOgriginRef().copy(posFormingOrigin);

      switch (particleProperty.getParticleMode()) {
      // Dynamic forming aims the direction at the target and scales speed by the distance. For
      // example, a distance of 2 gives speed 0.02. The length check avoids dividing by zero when
      // the particle already sits on its target. In onUpdateEachParticles this mode has no case of
      // its own and takes the default branch.
      case PARTICLE_ANIM_FORMING_DYNAMIC:
        mVec3Pool1.copy(particleProperty.getPosFormingDestinationRef()).subtraction(posFormingOrigin);
        final float length = mVec3Pool1.Length();
        if (length > 0f) mVec3Pool1.multiple(1.0f / length);
        particleProperty.getDirectionRef().setValue(mVec3Pool1);
        particleProperty.setSpeed(0.01f * length);
        break;
      case PARTICLE_ANIM_FORMING_STATIC:
        // Only static forming sets a lifetime speed here. Capturing particles keep whatever aging
        // speed they had.
        particleProperty.setLifeTimeSpeedByDuration(mFormingDurationSecond);
        break;
      }
      break;
    case PARTICLE_ANIM_SPREADING:
      // The start point is a random direction scaled to between 0.3 and mEmiterRadial. The
      // direction below is not normalized, so the actual step per update is speed times a length
      // of up to √3.
      size = mu.getRangedVal(mParticleSizeMinimum, mParticleSizeMaximum) * mExtraParticleScale;

      color = Color.argb(mParticleColorSet[colorIndex][3], mParticleColorSet[colorIndex][0],
          mParticleColorSet[colorIndex][1], mParticleColorSet[colorIndex][2]);
      pos = particleProperty.getPositionRef();
      pos.setValue(mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f)).Normalize()
          .multiple(mu.getRangedVal(0.3f, mEmiterRadial)).addition(0, 0, 0);

      if (propertyUpdating) {
        // A live particle blends from its current colour, but its size jumps straight to the new
        // value.
        particleProperty.setColor(particleProperty.getCurrentColor(), color).setSize(size);
      } else {
        particleProperty.setColor(color).setSize(size);
      }

      particleProperty.setLifeTimeSpeedByDuration(mu.getRangedVal(mParticleSpreadingDurationSecond[0], mParticleSpreadingDurationSecond[1]))
          .setSpeed(mu.getRangedVal(mParticleSpreadingSpeed[0], mParticleSpreadingSpeed[1]))
          .setParticleCycleMode(getParticleCycleModeFromAnimMode(PARTICLE_ANIM_SPREADING));
      particleProperty.getDirectionRef().setValue(mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f));
      break;
    case PARTICLE_ANIM_EXPLOSION:
    default:
      // The static case below runs next. Its size, colour, new-particle position, destination and
      // lifetime speed replace the ones chosen here. The deacceleration, speed, direction and
      // cycle mode set here stay.
      size = mu.getRangedVal(mParticleSizeMinimum, mParticleSizeMaximum) * mExtraParticleScale;

      color = Color.argb(mParticleColorSet[colorIndex][3], mParticleColorSet[colorIndex][0],
          mParticleColorSet[colorIndex][1], mParticleColorSet[colorIndex][2]);
      pos = particleProperty.getPositionRef();

      if (propertyUpdating) {
        particleProperty.setColor(particleProperty.getCurrentColor(), color).setSize(particleProperty.getCurrentSize(), size);
      } else {
        float explosionRad = MathUtils.getInstance().getRangedVal(mExplosionRadial[0], mExplosionRadial[1]);
        pos.setValue(mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f)).Normalize()
            .multiple(mu.getRangedVal(explosionRad * 0.8f, explosionRad)).addition(0, 0, 0);
        particleProperty.setColor(color).setSize(size);
      }

      particleProperty.setDeacceleration(mu.getRangedVal(mParticleDeclation[0], mParticleDeclation[1]))
          .setLifeTimeSpeedByDuration(mu.getRangedVal(mParticleExplosionDurationSecond[0], mParticleExplosionDurationSecond[1]))
          .setSpeed(mu.getRangedVal(mParticleExplosionSpeed[0], mParticleExplosionSpeed[1]))
          .setParticleCycleMode(getParticleCycleModeFromAnimMode(PARTICLE_ANIM_EXPLOSION));
      particleProperty.getDirectionRef().setValue(mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f));
      // continues with the static explosion setup
    case PARTICLE_ANIM_EXPLOSION_STATIC:
      size = mu.getRangedVal(mParticleSizeMinimum, mParticleSizeMaximum) * mExtraParticleScale;

      color = Color.argb(mParticleColorSet[colorIndex][3], mParticleColorSet[colorIndex][0],
          mParticleColorSet[colorIndex][1], mParticleColorSet[colorIndex][2]);
      pos = particleProperty.getPositionRef();

      if (propertyUpdating) {
        particleProperty.setColor(particleProperty.getCurrentColor(), color).setSize(particleProperty.getCurrentSize(), size);
      } else {
        // New particles start on a shell between 0.8 and 1.0 times the emitter radius.
        float rad = mEmiterRadial;
        pos.setValue(mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f), mu.getRangedVal(-1.0f, 1.0f)).Normalize()
            .multiple(mu.getRangedVal(rad * 0.8f, rad)).addition(0, 0, 0);
        particleProperty.setColor(color).setSize(size);
      }

      // The destination is pushed outward from the start point by a random explosion radius. For
      // example, a start point (3, 0, 0) with rad 4 gives a destination of (7, 0, 0), and the
      // origin is the start point itself.
      mVec3Pool1.setValue(pos).Normalize();
      float rad = MathUtils.getInstance().getRangedVal(mExplosionRadial[0], mExplosionRadial[1]);
      particleProperty.getPosFormingDestinationRef().setValue(mVec3Pool1.x * rad + pos.x, mVec3Pool1.y * rad + pos.y,
          mVec3Pool1.z * rad + pos.z);
      particleProperty.getPosFormingOgriginRef().copy(pos);

      particleProperty.setParticleCycleMode(getParticleCycleModeFromAnimMode(PARTICLE_ANIM_EXPLOSION));
      particleProperty.setLifeTimeSpeedByDuration(mu.getRangedVal(mParticleExplosionDurationSecond[0], mParticleExplosionDurationSecond[1]));
      break;
    }

    // Capturing particles start at lifetime 1, which puts them at their target. Others start at 0
    // (live, full opacity, halfway along the forming ease) or at -1 (new, invisible, at the
    // origin).
    if (curMode == PARTICLE_ANIM_FORMING_STATIC_CAPTURING) {
      particleProperty.setLifeTime(1.0f);
    } else {
      if (propertyUpdating)
        particleProperty.setLifeTime(0.0f);
      else
        particleProperty.setLifeTime(-1.0f);
    }
    return particleProperty;
  }

  /**
   * Aims each live forming particle again at its current node, using the current shape scale, and
   * makes its present position the new origin. resetMoving=true sets lifetime to -1, which
   * restarts both the fade-in and the whole path. false sets 0, which keeps it opaque and starts
   * the ease at t=0.5.
   */
  public ParticleLogicConstructorForming resetFormingPos(boolean resetMoving) {
    ArrayList<ParticlePropertyBase> particleArray = getParticlesArray();
    for (ParticlePropertyBase property : particleArray) {
      ParticlePropertyForming particleProperty = (ParticlePropertyForming) property;
      FormingMap.FormingElement node = particleProperty.getUsingFormingMap();

      if (isParticleFormingMode(particleProperty) && property.getParticleCycleMode() != 0) {
        particleProperty.getPosFormingDestinationRef().setValue(node.x * mFormingShapeScale, node.y * mFormingShapeScale, 0f);
        particleProperty.getPosFormingOgriginRef().copy(particleProperty.getPositionRef());
        if (resetMoving) {
          particleProperty.setLifeTime(-1.0f);
        } else {
          particleProperty.setLifeTime(0);
        }
      }
    }
    return this;
  }

  @Override
  public void onPreUpdateEachParticles(ParticlePropertyBase particle) {
    ParticlePropertyForming particleProperty = (ParticlePropertyForming) particle;
    FormingMap.FormingElement forminProperty = particleProperty.getUsingFormingMap();
    if (forminProperty != null && mIsUsingAlphaAsDelaying && isParticleFormingMode(particleProperty)) {
      float scale = getFormingTimeDiffScale();
      float alpha = Color.alpha(forminProperty.values);
      float alphaProgress = alpha * 0.00392156862745098f * 1.0f;
      particle.addLifeTime(particle.getAgingSpeed() * (alphaProgress * scale));
    }
  }

  /**
   * Returns true for the static, dynamic and capturing forming modes.
   */
  boolean isParticleFormingMode(ParticlePropertyForming particleProperty) {
    boolean isFormingMode = false;
    switch (particleProperty.getParticleMode()) {
    case PARTICLE_ANIM_FORMING_DYNAMIC:
    case PARTICLE_ANIM_FORMING_STATIC:
    case PARTICLE_ANIM_FORMING_STATIC_CAPTURING:
      isFormingMode = true;
      break;
    }

    return isFormingMode;
  }

  @Override
  public void onUpdateEachParticles(ParticlePropertyBase particle) {
    ParticlePropertyForming particleProperty = (ParticlePropertyForming) particle;
    float totalLifeTime = particleProperty.getLifeTime();
    float lifetime = totalLifeTime;
    final float factorLifeEnd = Math.max(Math.min(1f + lifetime, 1f), 0);
    lifetime = Math.max(Math.min(lifetime, 1f), 0);
    final float factorDying = Math.max(Math.min(totalLifeTime - 1f, 1f), 0);
    int color = MathUtils.lerpColor(lifetime, particleProperty.mColorStart, particleProperty.mColorEnd);
    float size = MathUtils.lerp(lifetime, particleProperty.mSizeStart, particleProperty.mSizeEnd);
    int alpha = Color.alpha(color);
    // 0.00393 is slightly above 1/255, so alpha 255 gives about 1.002 here. Later, 255 times that
    // truncates back to 255.
    float opa = 0.00393f * alpha;
    float opacity = opa * factorLifeEnd * (1f - factorDying);
    size = size * EasingSineFunc.getInstance().easeOut(factorDying, 1.0f, -0.5f, 1.0f);

    particleProperty.mCurrentColor = Color.argb((int) (255.0f * opacity), Color.red(color), Color.green(color), Color.blue(color));
    particleProperty.mCurrentSize = size;
    switch (particleProperty.getParticleMode()) {
    // The default branch also handles static explosions and dynamic forming. It eases from origin
    // to destination with progress = L/2, capped at 1, so the move ends at L = 2.
    case PARTICLE_ANIM_EXPLOSION_STATIC:
    default:
      float progress = Math.min(0.5f * totalLifeTime, 1.0f);
      float eased = mExplosionEasingFunction.ease(progress, 0.0f, 1.0f,1.0f, mExplosionEasingGraph);
      mVec3Pool1.copy(particleProperty.getPosFormingOgriginRef()).interpolation(particleProperty.getPosFormingDestinationRef(),
          eased);
      Log.i(TAG, "Explosion Interpolation Val = " + eased);
      particle.setPosition(mVec3Pool1);
      // then moves along its direction
    case PARTICLE_ANIM_SPREADING:
    case PARTICLE_ANIM_EXPLOSION:
      // Spreading and explosion particles ignore origin and destination and just step along
      // direction × speed on each update.
      mVec3Pool1.copy(particle.getDirectionRef()).multiple(particle.getSpeed());
      particle.getPositionRef().addition(mVec3Pool1);
      break;
    case PARTICLE_ANIM_FORMING_STATIC_CAPTURING:
      // A pixel is shown only if 1 - alpha/255 falls inside the capture window clamped to [0, 1].
      // Example: a centre of 0.3 and length 0.2 give [0.2, 0.4]. A pixel with alpha 179 gives
      // about 0.298, so it is fully shown and placed at its target. Pixels outside the window are
      // hidden and keep moving along the forming ease.
      float timeFrom = Math.max(mCaptureLifeTime - mCaptureTimeLengh * 0.5f, 0.0f);
      float timeTo = Math.min(mCaptureLifeTime + mCaptureTimeLengh * 0.5f, 1.0f);
      float alpha1 = Color.alpha(particleProperty.getUsingFormingMap().values);
      float opa1 = alpha1 * 0.00392156862745098f * 1.0f;
      float relTime = 1.0f - opa1;
      if (relTime >= timeFrom && relTime <= timeTo) {
        opacity = 1.0f;
        lifetime = 1.0f;
      } else {
        lifetime = 0.0f;
        opacity = 0.0f;
      }
      particleProperty.mCurrentColor = Color.argb((int) (255.0f * opacity), Color.red(color), Color.green(color), Color.blue(color));
      // then positioned like the static forming
    case PARTICLE_ANIM_FORMING_STATIC:
      // At a clamped lifetime of 1 or more the particle snaps to its destination. Otherwise t = (1
      // + L) / 2, so L = -1 means the origin, L = 0 the halfway point of the ease, and L = 1 the
      // destination.
      if (lifetime >= 1.0f) {
        particle.setPosition(particleProperty.getPosFormingDestinationRef());
      } else {
        float t = Math.min((1f + totalLifeTime) * 0.5f, 1.0f);
        eased = mFormingEasingFunction.ease(t, 0.0f, 1.0f, 1.0f, mFormingEasingGraph);
        mVec3Pool1.copy(particleProperty.getPosFormingOgriginRef()).interpolation(particleProperty.getPosFormingDestinationRef(),
            eased);
        particle.setPosition(mVec3Pool1);
      }
      break;
    }
  }

  @Override
  public void onExpiredParticlesLife(ParticlePropertyBase particle) {
  }

  @Override
  public void onDrawParticle(Canvas canvas, Paint pnt, ParticleDrawer ptclDrawer, ParticleEmitterBase particleEmitter,
      ParticlePropertyBase particle) {
    ParticlePropertyForming particleProperty = (ParticlePropertyForming) particle;
    VECTOR3 pos = particleProperty.getTransformedPositionRef();

    final float zPos = pos.z;
    float colorZRatio = 0.8f;
    final float depthRatio = Math.min(colorZRatio + zPos, 1.0f);
    float alpha = Color.alpha(particleProperty.mCurrentColor) * particleEmitter.getAlpha() * depthRatio;
    int color = Color.argb((int) alpha, Color.red(particleProperty.mCurrentColor), Color.green(particleProperty.mCurrentColor),
        Color.blue(particleProperty.mCurrentColor));

    float size = particleProperty.mCurrentSize;
    pnt.setColor(color);

    float correctSizeDepth = size * zPos * 0.07f;

    if (zPos < 0)
      return;

    switch (particleProperty.getParticleMode()) {
    case PARTICLE_ANIM_FORMING_STATIC:
    case PARTICLE_ANIM_FORMING_STATIC_CAPTURING:
    case PARTICLE_ANIM_EXPLOSION_STATIC:
      if (alpha > 0f) {
        int colorPresetIndex = particleProperty.mParticleColorIndex;
        Paint newPnt = mColorPntPresetArray[colorPresetIndex];
        newPnt.setAlpha(pnt.getAlpha());
        ptclDrawer.drawBitmapBasedParticle(canvas, newPnt, pos, correctSizeDepth);
      }
      break;
    default:
      if (alpha > 0f) {
        int colorPresetIndex = particleProperty.mParticleColorIndex;
        Paint newPnt = mColorPntPresetArray[colorPresetIndex];
        newPnt.setAlpha(pnt.getAlpha());
        ptclDrawer.drawBitmapBasedParticle(canvas, newPnt, pos, correctSizeDepth);
      }
    }
  }

  /**
   * Only stores the settings and raises the update flag. Particles pick up the new map, scale and
   * flags the next time they are set up, for example through applyPropertyChangesOnExistParticles.
   */
  public ParticleLogicConstructorForming setCurrentFormingIndex(int index, float formingShapeScale,
      boolean isUsingImageColorForParticle, boolean isUsingAlphaAsDelaying) {
    mIsReferingColorFromMapimage = isUsingImageColorForParticle;
    mIsUsingAlphaAsDelaying = isUsingAlphaAsDelaying;
    mCurrentFormingIndex = index;
    mFormingShapeScale = formingShapeScale;
    mParticlePropertyUpdated = true;
    return this;
  }

  public int getCurrentFormingIndex() {
    return mCurrentFormingIndex;
  }

  public float getFormingDestinationShapeScale() {
    return mFormingShapeScale;
  }

  /**
   * Skips particles whose cycle mode is 0 and particles already in typeMode. With propertyUpdate
   * false, only the mode and cycle mode change, and positions and targets wait for a later setup.
   * The flag is raised either way, so the next applyPropertyChangesOnExistParticles call sets up
   * every particle again.
   */
  public ParticleLogicConstructorForming setParticleModeToAllParticles(int typeMode, boolean propertyUpdate) {
    ParticlePropertyForming particleProperty;

    ArrayList<ParticlePropertyBase> particleArray = getParticlesArray();
    for (ParticlePropertyBase property : particleArray) {
      particleProperty = (ParticlePropertyForming) property;
      if (particleProperty.getParticleCycleMode() != 0
          && particleProperty.getParticleMode() != typeMode) {
        particleProperty.setParticleMode(typeMode);
        particleProperty.setParticleCycleMode(getParticleCycleModeFromAnimMode(typeMode));
        if (propertyUpdate) setNewPropertyToParticle(particleProperty);
      }
    }

    mParticlePropertyUpdated = true;
    return this;
  }

  public ParticleLogicConstructorForming setFormingRandomOriginPosDistance(float distanceWeightFromFormingPos) {
    mRandomDistanceForFormingOriginPos = distanceWeightFromFormingPos;
    return this;
  }

  public float getFormingRandomPosWeight() {
    return mRandomDistanceForFormingOriginPos;
  }

  /**
   * Affects only particles created after this call.
   */
  public ParticleLogicConstructorForming setDefaultParticleMode(int type) {
    mDefaultParticleMode = type;
    return this;
  }

  public int getDefaultParticleMode() {
    return mDefaultParticleMode;
  }

  /**
   * Sets every particle's lifetime to floatReleaseTiming first. Particles that are then switched
   * to capturing get a lifetime of 1 from their setup, so only the skipped ones keep this value.
   * The two capture fields are read only in onUpdateEachParticles, so setting them after the
   * switch still takes effect on the next frame.
   */
  public ParticleLogicConstructorForming setCapturingFormedShapeMode(float floatReleaseTiming, float randomDistortionWeight) {
    ArrayList<ParticlePropertyBase> particleArray = getParticlesArray();
    for (ParticlePropertyBase property : particleArray) {
      property.setLifeTime(floatReleaseTiming);
    }
    setParticleModeToAllParticles(PARTICLE_ANIM_FORMING_STATIC_CAPTURING, true);
    mCaptureTimeLengh = randomDistortionWeight;
    mCaptureLifeTime = floatReleaseTiming;

    return this;
  }

  /**
   * Spreading recycles, the forming modes hold, and explosions and any unknown id run once.
   */
  public char getParticleCycleModeFromAnimMode(int type) {
    char resultMode = ParticlePropertyBase.PARTICLE_CYCLE_ONCE;
    switch (type) {
    case PARTICLE_ANIM_SPREADING:
      resultMode = ParticlePropertyBase.PARTICLE_CYCLE_RECYCLABLE;
      break;
    case PARTICLE_ANIM_FORMING_STATIC_CAPTURING:
    case PARTICLE_ANIM_FORMING_DYNAMIC:
    case PARTICLE_ANIM_FORMING_STATIC:
      resultMode = ParticlePropertyBase.PARTICLE_CYCLE_HOLD;
      break;
    }
    return resultMode;
  }

  /**
   * Each pass draws new random colours, sizes and forming targets for the live particles and then
   * clears the flag. Further calls do nothing until a mode or forming change raises it again.
   */
  public ParticleLogicConstructorForming applyPropertyChangesOnExistParticles() {
    if (mParticlePropertyUpdated) {
      ArrayList<ParticlePropertyBase> particleArray = getParticlesArray();
      for (ParticlePropertyBase property : particleArray) {
        setNewPropertyToParticle(property);
      }
      mParticlePropertyUpdated = false;
    }

    return this;
  }

  @Override
  public ParticleLogicConstructorForming applyMatrixOnExistParticles(MATRIX matrix) {
    ArrayList<ParticlePropertyBase> particleArray = getParticlesArray();
    for (ParticlePropertyBase property : particleArray) {
      ParticlePropertyForming particleProperty = (ParticlePropertyForming) property;
      particleProperty.getPositionRef().transformCoord(matrix);
      particleProperty.getDirectionRef().transformNormal(matrix);

      particleProperty.getPosFormingOgriginRef().transformCoord(matrix);
      particleProperty.getPosFormingDestinationRef().transformCoord(matrix);
    }

    return this;
  }

  /**
   * Only sets each particle's aging speed from decaySeconds; no particle is removed here.
   */
  public void clearParticlesSmoothly(float decaySeconds) {
    ParticlePropertyForming particleProperty;

    ArrayList<ParticlePropertyBase> particleArray = getParticlesArray();
    for (ParticlePropertyBase property : particleArray) {
      particleProperty = (ParticlePropertyForming) property;
      particleProperty.setAgingSpeedByDuration(decaySeconds);
    }
  }

  public ParticleLogicConstructorForming setParticleScale(float scale) {
    mExtraParticleScale = scale;
    return this;
  }

  public ParticleLogicConstructorForming setFormingDuration(float second) {
    mFormingDurationSecond = second;
    return this;
  }

  /**
   * These range setters write into the arrays in place and do not raise the update flag. Live
   * particles keep their old values until they are next set up.
   */
  public ParticleLogicConstructorForming setParticleSpreadingDuration(float spreadDurationFrom, float spreadDurationTo) {
    mParticleSpreadingDurationSecond[0] = spreadDurationFrom;
    mParticleSpreadingDurationSecond[1] = spreadDurationTo;
    return this;
  }

  public ParticleLogicConstructorForming setParticleExplosionDuration(float explosionDurationFrom, float explosionDurationTo) {
    mParticleExplosionDurationSecond[0] = explosionDurationFrom;
    mParticleExplosionDurationSecond[1] = explosionDurationTo;
    return this;
  }

  public ParticleLogicConstructorForming setParticleExplosionSpeed(float explosionSpeedFrom, float explosionSpeedTo) {
    mParticleExplosionSpeed[0] = explosionSpeedFrom;
    mParticleExplosionSpeed[1] = explosionSpeedTo;
    return this;
  }

  public ParticleLogicConstructorForming setParticleSpreadingSpeed(float spreadSpeedFrom, float spreadSpeedTo) {
    mParticleSpreadingSpeed[0] = spreadSpeedFrom;
    mParticleSpreadingSpeed[1] = spreadSpeedTo;
    return this;
  }

  public ParticleLogicConstructorForming setParticleExplosionDeclation(float deacceleratedFrom, float deacceleratedTo) {
    mParticleDeclation[0] = deacceleratedFrom;
    mParticleDeclation[1] = deacceleratedTo;
    return this;
  }

  public ParticleLogicConstructorForming setExplosionRadial(float radialFrom, float radialTo) {
    mExplosionRadial[0] = radialFrom;
    mExplosionRadial[1] = radialTo;
    return this;
  }

  public float getFormingDuration() {
    return mFormingDurationSecond;
  }

  /**
   * Scale for the alpha-based extra aging in onPreUpdateEachParticles.
   */
  public ParticleLogicConstructorForming setFormingTimeDiffScale(float scale) {
    mFormingTimeDiffScale = scale;
    return this;
  }

  public float getFormingTimeDiffScale() {
    return mFormingTimeDiffScale;
  }

  public float getParticleScale() {
    return mExtraParticleScale;
  }

  public ParticleLogicConstructorForming setEmiterRadial(float emitterRadial) {
    mEmiterRadial = emitterRadial;
    return this;
  }

  public float getEmiterRadial() {
    return mEmiterRadial;
  }

  /**
   * Target points taken from one bitmap. Every pixel with non-zero alpha becomes an element that
   * holds its centred, scaled coordinates and its ARGB value.
   */
  public class FormingMap {
    int mMapWidth;
    int mMapHeight;

    ArrayList<FormingElement> mFormingElementArray = new ArrayList<FormingMap.FormingElement>();

    FormingMap(Bitmap bitmap32pix, float scale) {
      setFormingMapFromBitmap(bitmap32pix, scale);
    }

    /**
     * x and y are both divided by the width, so the width spans [-0.5, 0.5) × scale and the aspect
     * ratio is kept. y is negated so that image rows going down map to +y going up. Example: in a
     * 32×32 image, pixel (0, 0) becomes (-0.5, 0.5) and pixel (16, 16) becomes (0, 0).
     */
    void setFormingMapFromBitmap(Bitmap bitmap32pix, float scale) {
      int bmpWidth = bitmap32pix.getWidth();
      int bmpHeight = bitmap32pix.getHeight();
      mMapWidth = bmpWidth;
      mMapHeight = bmpHeight;

      float originOffsetX = mMapWidth * 0.5f;
      float originOffsetY = mMapHeight * 0.5f;
      float newScale = scale / (float) bmpWidth;

      // get color set from bitmap
      int[] colors = new int[bmpWidth * bmpHeight];
      bitmap32pix.getPixels(colors, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

      for (int iy = 0; iy < bmpHeight; iy++) {
        int dstIdx = iy * bmpWidth;
        for (int ix = 0; ix < bmpWidth; ix++) {
          char alpha = (char) Color.alpha(colors[dstIdx + ix]);

          // Fully transparent pixels are skipped, so a bitmap with no opaque pixels gives an empty
          // list.
          if (alpha > 0) {
            FormingElement node = new FormingElement();
            node.values = colors[dstIdx + ix];
            node.x = (ix - originOffsetX) * newScale;
            node.y = (iy - originOffsetY) * -newScale;
            node.formingMap = this;

            mFormingElementArray.add(node);
          }
        }
      }
    }

    /**
     * Picks an element uniformly at random and returns null when the list is empty. The forming
     * setup reads the result directly, so the selected map needs at least one opaque pixel.
     */
    public FormingElement getRandomFormingElement() {
      FormingElement result = null;

      if (mFormingElementArray.size() > 0) {
        result = mFormingElementArray.get(Math.abs(mRand.nextInt(mFormingElementArray.size())));
      } else if (mOptimazedFindingFormingMapMode) {
        ArrayList<ParticlePropertyBase> particles = getParticlesArray();
        while (result != null) {
          ParticlePropertyForming property = (ParticlePropertyForming) particles.get(Math.abs(mRand.nextInt(particles.size() - 1)));
          result = property.getUsingFormingMap();
        }
      }

      return result;
    }

    /**
     * values is the source pixel. Its alpha serves as a delay or capture time, and its RGB is used
     * as the particle colour when image colours are on.
     */
    public class FormingElement {
      public float x;
      public float y;

      public int values;
      public FormingMap formingMap;
    }

    public ArrayList<FormingElement> getFormingElementArray() {
      return mFormingElementArray;
    }
  }

  /**
   * Per-particle state. Start and end colours and sizes are blended by lifetime, and the forming
   * origin and destination are the two ends of the interpolated path.
   */
  public class ParticlePropertyForming extends ParticlePropertyBase {

    int mColorStart;
    int mColorEnd;
    int mCurrentColor;
    float mSizeStart;
    float mSizeEnd;
    float mCurrentSize;

    float mDeacceleration;

    FormingMap.FormingElement mUsingFormingElement = null;

    VECTOR3 mPosFormingDestination = new VECTOR3();
    VECTOR3 mPosFormingOrigin = new VECTOR3();

    char mParticleMode;

    public ParticlePropertyForming(ParticleLogicConstructorBase ref) {
      super(ref);
    }

    /**
     * Returns false only for null. In optimized mode it first drops the particle's previous
     * element from that element's list. It then appends the new element to its map's list and
     * records it as the one in use.
     */
    public boolean setFormingMap(FormingMap.FormingElement formingElement) {
      boolean isSuccess = false;

      if (formingElement != null) {
        if (mOptimazedFindingFormingMapMode) {
          removeUsdedFormingElement();

          formingElement.formingMap.mFormingElementArray.add(formingElement);
          mUsingFormingElement = formingElement;
        }
        isSuccess = true;
      }

      return isSuccess;
    }

    public ParticlePropertyForming setPosFormingDestination(VECTOR3 posFormingDestination) {
      mPosFormingDestination.copy(posFormingDestination);
      return this;
    }

    public VECTOR3 getPosFormingDestinationRef() {
      return mPosFormingDestination;
    }

    public ParticlePropertyForming setPosFormingOgrigin(VECTOR3 posFormingOgrigin) {
      mPosFormingOrigin.copy(posFormingOgrigin);
      return this;
    }

    public VECTOR3 getPosFormingOgriginRef() {
      return mPosFormingOrigin;
    }

    /**
     * Does anything only in optimized mode with an element in use. It removes that element from
     * its map's list and clears the reference.
     */
    public boolean removeUsdedFormingElement() {
      boolean isSuccess = false;
      if (mOptimazedFindingFormingMapMode && mUsingFormingElement != null) {
        mUsingFormingElement.formingMap.getFormingElementArray().remove(mUsingFormingElement);
        mUsingFormingElement = null;
        isSuccess = true;
      }
      return isSuccess;
    }

    /**
     * The current size starts at sizeStart until the next update blends it.
     */
    public ParticlePropertyForming setSize(float sizeStart, float sizeEnd) {
      mSizeStart = sizeStart;
      mSizeEnd = sizeEnd;
      mCurrentSize = sizeStart;
      return this;
    }

    public ParticlePropertyForming setSize(float size) {
      setSize(size, size);
      return this;
    }

    /**
     * The current colour starts at colorStart until the next update blends it.
     */
    public ParticlePropertyForming setColor(int colorStart, int colorEnd) {
      mColorStart = colorStart;
      mColorEnd = colorEnd;
      mCurrentColor = colorStart;
      return this;
    }

    public ParticlePropertyForming setParticleMode(int particleMode) {
      // Mode ids fit in a char, so the narrowing cast keeps them unchanged.
      mParticleMode = (char)particleMode;
      return this;
    }

    public char getParticleMode() {
      return mParticleMode;
    }

    public float getDeacceleration() {
      return mDeacceleration;
    }

    public ParticlePropertyForming setDeacceleration(float deacceleration) {
      mDeacceleration = deacceleration;
      return this;
    }

    public float getCurrentSize() {
      return mCurrentSize;
    }

    public int getCurrentColor() {
      return mCurrentColor;
    }

    public FormingMap.FormingElement getUsingFormingMap() {
      return mUsingFormingElement;
    }

    public ParticlePropertyForming setColor(int colorARGB) {
      return setColor(colorARGB, colorARGB);
    }

    @Override
    public ParticlePropertyForming onRemoveParticle() {
      super.onRemoveParticle();
      removeUsdedFormingElement();
      return this;
    }
  }
}
