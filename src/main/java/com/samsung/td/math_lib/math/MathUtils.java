package com.samsung.td.math_lib.math;

import android.graphics.Color;

import java.util.Random;

/**
 * The random helpers use the static mRandom, which is created only in the constructor. Call
 * getInstance() before any of them. Each new MathUtils replaces mRandom.
 */
public class MathUtils {

	/**
	 * 180 * 0.0174532 = 3.141576, slightly below PI. RADIAN_2_DEG * PI comes to about 180.
	 */
	public static final float DEG_2_RADIAN = 0.0174532f;
	public static final float RADIAN_2_DEG = 57.29578f;
	public static final float PI = (float) Math.PI;
	public static final float PI_2 = PI * 2.0f;
	public static final float PI_HALF = (PI / 2.0f);
	/**
	 * Four times PI, about 12.566.
	 */
	public static final float PI_4 = PI * 4.0f;
	public static final float CHAR_2_NOMALIZED = (1.0f / 255.0f);	// char형(0~255)을 float 0~1로 바꾸기 위한 값
	public static final float fZERO = 0.0f;

	public static MathUtils		mMathUtils = null;
	public static Random		mRandom = null;
	
	public static final VECTOR3	VECTOR3_ZERO = new VECTOR3(0.0f, 0.0f, 0.0f);
	public static final VECTOR3	VECTOR3_ONE = new VECTOR3(1.0f, 1.0f, 1.0f);
	public static final VECTOR3	VECTOR3_X = new VECTOR3(1.0f, 0.0f, 0.0f);
	public static final VECTOR3	VECTOR3_Y = new VECTOR3(0.0f, 1.0f, 0.0f);
	public static final VECTOR3	VECTOR3_Z = new VECTOR3(0.0f, 0.0f, 1.0f);
	
	/**
	 * 싱글톤 인스턴스를 리턴
	 * <pre>
	 * 처음 호출될 때 생성함
	 * </pre>
	 */
	public static MathUtils getInstance() {
		// The first call creates the instance and, through the constructor, mRandom. There is no
		// locking here.
		if (mMathUtils == null) {
			mMathUtils = new MathUtils();
		}

		return mMathUtils;
	}
	
	/**
	 * Constructor
	 * <pre>
	 * 내부 동작을 위해 생성 (Random 생성)
	 * </pre>
	 */
	MathUtils() {
		mRandom = new Random();
	}

	// short형 선형 보간
	// MathUtils.lerp(fA,fB,fAlpha)
	public static short lerp(short sA, short sB, float fAlpha) {
		// The float result is cast to short, so the fraction is truncated toward zero: lerp(0, 10,
		// 0.25f) gives 2. Here alpha is the last argument, while in the lerp(float t, ...)
		// overloads t comes first.
		return (short) (sA + (sB - sA) * fAlpha);
	}

	// int형 선형 보간
	// MathUtils.lerp(fA,fB,fAlpha)
	public static int lerp(int a, int b, float fAlpha) {
		// Truncation happens after a is added, so lerp(1, 0, 0.5f) gives (int)0.5 = 0. lerp(0.5f,
		// 1, 0) gives 1.
		return (int) (a + (b - a) * fAlpha);
	}

	/**
	 * 2개의 수 중에서 큰 값을 리턴해줌
	 * @param fA float
	 * @param fB float
	 * @return float
	 */
	public static float Max(float fA, float fB) {
		return (fA > fB ? fA : fB);
	}

	/**
	 * 2개의 수 중에서 작은 값을 리턴해줌
	 * @param fA float
	 * @param fB float
	 * @return float
	 */
	public static float Min(float fA, float fB) {
		return (fA < fB ? fA : fB);
	}

	// 미분계산시 unstable 해지는 현상을 막기 위해 사용
	// -fEpsilon < data < fEpsilon 이면 0 을 리턴
	public static float nearZero(float data, float fEpsilon) {
		// Both bounds are exclusive, so data equal to fEpsilon is returned unchanged.
		return ( data < fEpsilon && data > -fEpsilon ) ? 0.f : data;
	}

	/**
	 * Approximative check for equal to zero
	 * @param data
	 * @param fEpsilon
	 * @return
	 */
	public static boolean isZero(float data, float fEpsilon) {
		return ( data < fEpsilon && data > -fEpsilon ) ? true: false;
	}

	/**
	 * fMin <= fVal <= fMax 의 범위로 만들어줌
	 * @param fMin float
	 * @param fMax float
	 * @param fVal float
	 * @return float
	 */
	public static float range(float fMin, float fMax, float fVal) {
		// When fMin > fMax the fMax check runs last and wins. For fMin <= fMax, range(0, 1, 1.5f)
		// gives 1.
		if (fMin >= fVal) {
			fVal = fMin;
		}

		if (fMax <= fVal) {
			fVal = fMax;
		}
		return fVal;
	}

	/**
	 * fVal 이 fMin ~ fMax 범위 내부에 있을 때만 true
	 * @param fMin float
	 * @param fMax float
	 * @param fVal float
	 * @return boolean
	 */
	public static boolean isInRange(float fMin, float fMax, float fVal) {
		// Both ends are inclusive, and NaN gives false.
		if (fVal >= fMin && fVal <= fMax) {
			return true;
		}
		return false;
	}

	/**
	 * float 배열 중 최대값을 찾아 쥼
	 * @param adVal - 대상 float 배열
	 * @param iMaxIndex - 가장 큰 몇 번째 index 확인을 위함(참조형[] 이므로 1번째 데이터만을 사용)
	 * @return 가장 큰 값
	 */
	public static float findMaxNumber(float[] adVal, int[] iMaxIndex) {
		// adVal must have at least one element. Ties keep the first index because the comparison
		// is strict. Only iMaxIndex[0] is written, and a null iMaxIndex is allowed.
		int iMax = 0;
		float dMax = adVal[0];

		for (int i = 1; i < adVal.length; i++) {
			if (dMax < adVal[i]) {
				iMax = i;
				dMax = adVal[i];
			}
		}

		if (iMaxIndex != null) {
			iMaxIndex[0] = iMax;
		}

		return dMax;
	}

	/**
	 * float 배열 중 최소값을 찾아 쥼
	 * @param adVal - 대상값
	 * @param iMinIndex - 가장 작은 놈의 index 확인을 위함(참조형[] 이므로 1번째 데이터만을 사용)
	 * @return 가장 작은 값
	 */
	public static float findMinNumber(float[] adVal, int[] iMinIndex) {
		// adVal must have at least one element. Ties keep the first index, and only iMinIndex[0]
		// is written.
		int iMin = 0;
		float dMin = adVal[0];

		for (int i = 1; i < adVal.length; i++) {
			if (dMin > adVal[i]) {
				iMin = i;
				dMin = adVal[i];
			}
		}

		if (iMinIndex != null) {
			iMinIndex[0] = iMin;
		}

		return dMin;
	}

	/**
	 * 두 성분으로 이루어진 벡터의 길이
	 * @param leng1
	 * @param leng2
	 * @return
	 */
	public static float distance(float leng1, float leng2) {
		return (float) Math.sqrt(leng1 * leng1 + leng2 * leng2);
	}
	
	/**
	 * 세 성분으로 이루어진 벡터의 길이
	 * @param leng1
	 * @param leng2
	 * @param leng3
	 * @return
	 */
	public static float distance(float leng1, float leng2, float leng3) {
		return (float) Math.sqrt(leng1 * leng1 + leng2 * leng2 + leng3 * leng3);
	}

	/**
	 *
	 *원점에서의 거리를 sigma 값에 따라 정규화된 가우스 분포(0 <= g(x) <= 1) 값을 산출함
	 * @param fSigma float
	 * @param fDist float
	 * @return float
	 */
	public static float gaussFunc(float fSigma, float fDist) {
		// Gives 1 at fDist 0 and exp(-0.5), about 0.607, at fDist = fSigma. With fSigma 0 the
		// result is NaN at fDist 0 and 0 elsewhere.
		return (float) Math.exp(-(fDist * fDist / (2.f * (fSigma * fSigma))));
	}

	/**
	 * 선형 보간
	 * <pre>
	 *  t는 첫번째 인자 a는 두번째 인자 b는 세번째 인자
	 *  예상값으로 t:0 일때 a이고 t:1 일때 b인 값을 리턴하나
	 *  t가 0보다 작거나 1보다 클경우 원하는 값이 나오지 않을수 있음
	 * </pre>
	 * @param t float 0~1
	 * @param a
	 * @param b
	 * @return
	 */
	public static float lerp(float t, float a, float b) {
		return a + (b-a)*t;
	}

	/**
	 * int형 선형 보간
	 * <pre>
	 *  t는 첫번째 인자 a는 두번째 인자 b는 세번째 인자
	 *  예상값으로 t:0 일때 a이고 t:1 일때 b인 값을 리턴하나
	 *  t가 0보다 작거나 1보다 클경우 원하는 값이 나오지 않을수 있음
	 * </pre>
	 * @param t float 0~1
	 * @param a int
	 * @param b
	 * @return int
	 */
	public static int lerp(float t, int a, int b) {
		// Truncation happens before a is added, so t = 0.5, a = 255, b = 0 gives (int)(-127.5) +
		// 255 = 128.
		return (int)((b-a)*t) + a;
	}

	/**
	 * 선형 보간을 이용해 ARGB값을 계산하여 색값을 바로 보낸다
	 * <pre>
	 *  t는 첫번째 인자 a는 두번째 인자 b는 세번째 인자
	 *  예상값으로 t:0 일때 a이고 t:1 일때 b인 값을 리턴하나
	 *  t가 0보다 작거나 1보다 클경우 원하는 값이 나오지 않을수 있음
	 * </pre>
	 * @param t float 0~1
	 * @param a int ARGB일때의 색값
	 * @param b int same of a
	 * @return int
	 */
	public static int lerpColor(float t, int a, int b)
	{
		// Each channel is interpolated on its own with the int lerp above. Halfway between 0 and
		// 255 gives 127.
		return Color.argb(
				lerp(t, Color.alpha(a), Color.alpha(b)),
				lerp(t, Color.red(a), Color.red(b)),
				lerp(t, Color.green(a), Color.green(b)),
				lerp(t, Color.blue(a), Color.blue(b)));
	}
	
	/**
	 * 랜덤한 방향
	 * <pre>
	 * return -1 또는 1(50:50확률)
	 * </pre>
	 * @return int
	 */
	public int getRangedVal() {
		return mRandom.nextBoolean() ? -1 : 1;
	}

	/**
	 * 랜덤한 값(fRangeStart ~ fRangeEnd) 사이의 값
	 * <pre>
	 * fRangeStart ~ fRangeEnd 사이의 랜덤한 float값 리턴
	 * </pre>
	 * @param fRangeStart float
	 * @param fRangeEnd float
	 * @return float
	 */
	public float getRangedVal(float fRangeStart, float fRangeEnd) {
		// nextFloat lies in [0, 1), so the result covers [fRangeStart, fRangeEnd) and never
		// reaches fRangeEnd itself.
		return fRangeStart + mRandom.nextFloat() * (fRangeEnd - fRangeStart);
	}
	
	/**
	 * 랜덤한 방향의 정규화된 3D 벡터를 리턴
	 * <pre>
	 * 각 축의 값을 -1 ~ 1 사이의 랜덤한 두 값 사이에서 뽑은 뒤 normalize 함
	 * </pre>
	 * @return vRes
	*/
	public VECTOR3 getRandomVector3Normalized() {
		VECTOR3 vRes = new VECTOR3();
		// Each component starts between two random endpoints in [-1, 1) before Normalize is
		// applied.
		vRes.x = getRangedVal(MathUtils.mRandom.nextFloat() * 2.f - 1.f, MathUtils.mRandom.nextFloat() * 2.f - 1.f);
		vRes.y = getRangedVal(MathUtils.mRandom.nextFloat() * 2.f - 1.f, MathUtils.mRandom.nextFloat() * 2.f - 1.f);
		vRes.z = getRangedVal(MathUtils.mRandom.nextFloat() * 2.f - 1.f, MathUtils.mRandom.nextFloat() * 2.f - 1.f);
		vRes.Normalize();
		return vRes;
	}

	/**
	 * 2D 랜덤한 방향 벡터를 리턴
	 * @param fRangeStart float
	 * @param fRangeEnd float
	 * @return vRes
	 */
	public VECTOR2 getRandomVector2Normalized(float fRangeStart, float fRangeEnd) {
		VECTOR2 vRes = new VECTOR2();
		// The range is a fraction of a full turn, so 0 to 1 allows any direction and 0.25 is 90
		// degrees. cos and sin give a vector of unit length.
		float fRadian = getRangedVal(fRangeStart, fRangeEnd) * PI_2;
		vRes.x = (float)Math.cos(fRadian);
		vRes.y = (float)Math.sin(fRadian);
		return vRes;
	}

	/**
	 * @param val Trim 하고자 하는 값.
	 * @param max Trim 될 최대값.
	 * @param min Trim 될 최소값
	 * @return
	 */
	public static float trimValue(float val, float max, float min) {
		// min is applied last, so min wins when min > max. range() returns fMax in that case
		// instead.
		return Math.max(Math.min(val, max), min);
	}

	/**
	 *
	 * @param val Trim 하고자 하는 값.
	 * @param max Trim 될 최대값.
	 * @param min Trim 될 최소값
	 * @return
	 */
	public static int trimValue(int val, int max, int min) {
		return Math.max(Math.min(val, max), min);
	}

	/**
	 * 가우시안 분포 따른 랜덤한 값을 사용
	 * @param start
	 * @param end
	 * @return
	 */
	public double getGaussianRangedVal(double start, double end) {
		// nextGaussian has mean 0 and standard deviation 1, so results center on start with spread
		// (end - start) and are not bounded by [start, end].
		return start + mRandom.nextGaussian() * (end - start);
	}

	/**
	 * 랜덤한 값(min ~ max) 사이의 정수
	 * <pre>
	 * min ~ max 사이의 랜덤한 int값 리턴
	 * </pre>
	 * @param min integer
	 * @param max integer
	 * @return integer
	 */
	public int getRangedVal(int min, int max) {
		// Returns a value in [min, max) when max > min, in (max, min] when max < min, and min when
		// they are equal. For min 2 and max 5 the result is 2, 3 or 4.
		if( max < min ) {			
			min -= Math.abs(mRandom.nextInt()) % (min - max);
		}
		else if( max > min ) {			
			min += Math.abs(mRandom.nextInt()) % (max - min);
		}
		
		return min;
	}
}
