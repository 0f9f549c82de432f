package com.samsung.android.lib.pedocalibrator.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * PedoCalibrationManager는 pedometer calibrator 기능을 제공하는 public class로, Pedometer calibrator시나리오 기반으로 pedometer calibrator 기능을 제공한다.
 * <br><div>----</div>
 * PedoCalibrationManager is a basic class of pedometer calibrator. PedoCalibrationManager
 * provides pedometer calibrator service.
 * 
 */

public class PedoCalibrationManager implements IPedoCalibrationEvent {
	/** USER_PROFILE_HEIGHT 인 경우 flag 값으로 height를 변경한다. */
	public static final int USER_PROFILE_HEIGHT = 1;

	/** USER_PROFILE_WEIGHT 인 경우 flag 값으로 weight를 변경한다. */
	public static final int USER_PROFILE_WEIGHT = 2;
	
	/** USER_PROFILE_GENDER 인 경우 flag 값으로 gender를 변경한다. */
	public static final int USER_PROFILE_GENDER = 4;
	
	/**
	 * Previous pedometer sample as it was passed to the calibrator: its distance holds the
	 * scale-factor-adjusted total, which is also the value finally handed back to the caller.
	 */
	private final Context mContext;
	private final IPedoCalibrationListener mPedoCalListener;
	private final PedoCalibrator mPedoCalibrator;
	private PedoCalSFBean mSFBean = new PedoCalSFBean();
	private PedometerContextBean mPrePedoInfo = new PedometerContextBean();
	/**
	 * mPreDistance and mCalibratedDist are the running state of getCalibratedPedoDistance, and
	 * only initialize() resets them.
	 */
	private double mPreDistance;
	private double mCalibratedDist;
	
	private int mDebug;
	
	/**
	 * Only startTimerForTesting uses this timer.
	 */
	private Timer mTimer = null;
	private TimerTask mTestTimerTask = null;
	
	
	/**
	* PedoCalibrationManager 객체를 생성한다.<br>
	* <div>--------</div>
	* Create PedoCalibrationManager instance.<br>
	*
	* @param context Calling application's context.
	* @param pedoCalListener {@linkplain com.samsung.android.lib.pedocalibrator.core.IPedoCalibrationListener} callback listener<br>
*{@linkplain com.samsung.android.lib.pedocalibrator.core.IPedoCalibrationListener}
	*/
	public PedoCalibrationManager(Context context, IPedoCalibrationListener pedoCalListener) {
		mContext = context;
		mPedoCalListener = pedoCalListener;
		
		ContextAwareStep.getInstance().registerHandler(this);
		StepLengthEstimationStep.getInstance().registerHandler(this);
		StepLengthCompensationStep.getInstance().registerHandler(this);
		
		mPedoCalibrator = new PedoCalibrator();
		
		// initialize() calls into mPedoCalibrator, so it has to run after the calibrator is
		// created.
		initialize();
		
		mDebug = 0;
		
		mSFBean = new PedoCalSFBean();
	}

	public final void initialize() {
		PdcLogger.trace();

		mPrePedoInfo = new PedometerContextBean();

		mPreDistance = 0;
		mCalibratedDist = 0;

		mPedoCalibrator.initialize();
	}

	/**
	 * calibrator 모듈이 동작을 시작한다.<br>
	 * <div>-------</div>
	 * enable the calibrator module
	 */
	public final void enable() {
		PdcLogger.debug(getVersion());
		PdcLogger.trace();

		// Loading first sets the calibrator's shared bean, so the initialize() that follows passes
		// the stored factors on to StepLengthEstimationStep.
		loadScaleFactor();
		initialize();
	}
	
	/**
	 * Every 5000 ms, after a first 5000 ms delay, raises SF[0] by 0.01 and pushes the array to the
	 * listener.
	 */
	private void startTimerForTesting() {
		mTestTimerTask = new TimerTask() {
			@Override
			public void run() {
				float[] sf = mSFBean.getSF();
				sf[0] += 0.01;
				mSFBean.setSF(sf);
				PdcLogger.info("SF = " + Double.toString(mSFBean.getSF()[0]));
				mPedoCalListener.updatePedoCalibrationSF(mSFBean.getSF());
			}
		};
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(mTestTimerTask, 5000, 5000);
	}
	
	private void stopTimerForTesting() {
		if (mTestTimerTask != null) {
			mTestTimerTask.cancel();
			mTestTimerTask = null;
		}
	}

	/**
	 * calibrator 모듈이 동작을 멈춘다.<br>
	 * <div>-------</div>
	 * disable the calibrator module
	 */
	public final void disable() {
		PdcLogger.trace();
		
	}

	/**
	 * pedometer 정보를 업데이트하여 스텝 길이를 추정하고 보정가중치를 계산한다.<br>
	 * <div>-------</div>
	 * To estimate the step length and compute the scale factor, the calibrator gets provider's PedometerContext.<br>
	 * 
	 * @param info provider's {@linkplain com.samsung.android.lib.pedocalibrator.core.PedometerContextBean} object
	 */
	public final void updatePedometer(PedometerContextBean info) {
		// Metres since the last sample, e.g. 10 new steps at a 0.7 m step length give 7 m.
		double distDiff = (info.getTotalStepCnt() - mPrePedoInfo.getTotalStepCnt()) * info.getStepLength();
		// Steps per second, with speed in km/h, e.g. 9 km/h at 0.8 m gives 2.5 / 0.8 = 3.125. A
		// zero step length gives NaN or infinity. NaN fails every comparison, casts to 0 and lands
		// in bin 7 (run) or bin 0 (walk).
		double wf = info.getSpeed() / (3.6 * info.getStepLength());
		
		int index;
		// Step status 4 uses the run bins 7..18. Every other status uses the walk bins 0..6, so
		// index 19 of the 20-entry array is never picked.
		if (info.getStepStatus() == 4) {	//run
			if (wf < 2.1) {
				wf = 2.1;
			} else if (wf > 4.4) {
				wf = 4.4;
			}
			
			// After clamping, tmp lies in 0..23, e.g. wf 3.0 gives tmp 9, (int)4.5 = 4, index 11.
			double tmp = 10 * wf - 21;
			if (tmp > 0) {
				index = (int) (tmp * 0.5) + 7;
			} else {
				index = (int) ((tmp - 0.5) * 0.5) + 7;
			}
			
			if (index < 7) {
				index = 7;
			} else if (index >= 19) {
				index = 18;
			}
		} else {	//walk & others
			if (wf < 1.5) {
				wf = 1.5;
			} else if (wf > 2.8) {
				wf = 2.8;
			}
			
			// After clamping, tmp lies in 0..13, e.g. wf 2.0 gives tmp 5, index 2.
			double tmp = 10 * wf - 15;
			if (tmp > 0) {
				index = (int) (tmp * 0.5);
			} else {
				index = (int) ((tmp - 0.5) * 0.5);
			}
			
			if (index < 0) {
				index = 0;
			} else if (index >= 7) {
				index = 6;
			}
		}
		
		distDiff *= mSFBean.getSF()[index];
		
		info.setDistance(mPrePedoInfo.getDistance() + distDiff);

		mPedoCalibrator.updatePedometer(info);

		mPrePedoInfo = info.clone();
		
		double calibratedDist = getCalibratedPedoDistance(info);
		// getCalibratedPedoDistance accumulates the already-scaled increment, e.g. 7 m at SF 1.1
		// adds 7.7 m.
		info.setDistance(calibratedDist);
	}
	
	private double getCalibratedPedoDistance(PedometerContextBean info) {
		double curDistance = info.getDistance();
		double distDiff = curDistance - mPreDistance;
		double wf = info.getSpeed() / (3.6 * info.getStepLength());

		int index;
		float[] sf = mSFBean.getSF();
		
		if (info.getStepStatus() == 4) {	//run
			// The float bounds give the same bins as updatePedometer, e.g. 2.8f yields tmp just
			// under 13, which is still index 6.
			if (wf < PedoCalibrationConstants.PEDOCAL_RUN_GENE_MIN) {
				wf = PedoCalibrationConstants.PEDOCAL_RUN_GENE_MIN;
			} else if (wf > PedoCalibrationConstants.PEDOCAL_RUN_GENE_MAX) {
				wf = PedoCalibrationConstants.PEDOCAL_RUN_GENE_MAX;
			}
			
			double tmp = 10 * wf - 21;
			if (tmp > 0) {
				index = (int) (tmp * 0.5) + 7;
			} else {
				index = (int) ((tmp - 0.5) * 0.5) + 7;
			}
			
			if (index < 7) {
				index = 7;
			} else if (index >= 19) {
				index = 18;
			}
		} else {	//walk & others
			if (wf < PedoCalibrationConstants.PEDOCAL_WALK_GENE_MIN) {
				wf = PedoCalibrationConstants.PEDOCAL_WALK_GENE_MIN;
			} else if (wf > PedoCalibrationConstants.PEDOCAL_WALK_GENE_MAX) {
				wf = PedoCalibrationConstants.PEDOCAL_WALK_GENE_MAX;
			}
			
			double tmp = 10 * wf - 15;
			if (tmp > 0) {
				index = (int) (tmp * 0.5);
			} else {
				index = (int) ((tmp - 0.5) * 0.5);
			}
			
			if (index < 0) {
				index = 0;
			} else if (index >= 7) {
				index = 6;
			}
		}
		
		mCalibratedDist += distDiff;
		mPreDistance = curDistance;

		return mCalibratedDist;
	}
	
	/**
	 * 현재 보정 가중치를 가져온다.<br>
	 * <div>-------</div>
	 * Get the Scale Factor.<br>
	 *
	 * @return Scale Factor
	 */
	public final float[] getSF() {
		return mSFBean.getSF();
	}
	
	/**
	 * provider 의 gps 정보를 업데이트하여 준다.<br>
	 * <div>-------</div>
	 * update the gps location.<br>
	 * 
	 * @param info {@linkplain com.samsung.android.lib.pedocalibrator.core.GpsContextBean} object
	 */
	public final void updateLocation(GpsContextBean info) {
		mPedoCalibrator.updateLocation(info);
	}
	
	/**
	 * pedometer calibration 의 성능 분석을 위해서 디버깅 정보를 보내주도록 한다.<br>
	 * <div>-------</div>
	 * Set debug mode to send debug message for analyzing performance of pedometer calibrator.<br>
	 * 
	 * @param mode 1: Enable Debug Mode, 0: Disable Debug Mode
	 */
	public final void setDebugMode(int mode) {
		// Only 0 suppresses debug callbacks; any other value enables them.
		mDebug = mode;
	}
	
	/**
	 * The log line reads SF[0..2], so the array needs at least three entries. The listener
	 * receives both overloads on every update.
	 */
	private void updateScaleFactor() {
		
		PdcLogger.info(Integer.toString(mSFBean.getGeneIdx()) + ", " + 
				Float.toString(mSFBean.getGeneVal()) + ", " + 
				Float.toString(mSFBean.getSF()[0]) + ", " + 
				Float.toString(mSFBean.getSF()[1]) + ", " + 
				Float.toString(mSFBean.getSF()[2]));
		mPedoCalListener.updatePedoCalibrationSF(mSFBean.getGeneIdx(), mSFBean.getGeneVal(), mSFBean.getSF());

		mPedoCalListener.updatePedoCalibrationSF(mSFBean.getSF());
	}
	
	private void loadScaleFactorToFile() {
		SharedPreferences pref = mContext.getSharedPreferences(PedoCalibrationConstants.PrefName, Context.MODE_PRIVATE);
		// With no stored value the current bean is kept unchanged.
		String key = pref.getString(PedoCalibrationConstants.PREF_KEY_SF, "");
		if (key.equals("") || key.isEmpty() == true) {
			PdcLogger.info("sf is null");
			return;
		}

		// The string must decode to at least 80 bytes: 20 big-endian ints in thousandths, e.g. 00
		// 00 03 E8 = 1000 gives 1.0.
		byte[] buff = PdcConvertUtil.stringToByteArray(key);

		float[] sf = new float[20];
		for (int i = 0; i < 20; i++) {
			sf[i] = ((((buff[i * 4] & 0xFF) << 24) + ((buff[i * 4 + 1] & 0xFF) << 16) + ((buff[i * 4 + 2] & 0xFF) << 8) + (buff[i * 4 + 3] & 0xFF))) / 1000f;
		}

		mSFBean.setSF(sf);
		// Flag 1 is the value saveScaleFactor treats as new factors to copy.
		mSFBean.setUpdatedSF(1);
	}
	
	private void loadScaleFactor() {
		PdcLogger.trace();
		loadScaleFactorToFile();
		mPedoCalibrator.updateSFBean(mSFBean);
		updateScaleFactor();
	}

	private void saveScaleFactorToFile() {
		SharedPreferences pref = mContext.getSharedPreferences(PedoCalibrationConstants.PrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		
		// Each factor is stored truncated to thousandths, e.g. 1.0239 is saved as 1023 and reloads
		// as 1.023.
		byte[] sf = new byte[4 * 20];
		for (int i = 0, size = 0; i < 20; i++, size += 4) {
			System.arraycopy(PdcConvertUtil.intToByteArr((int) (mSFBean.getSF()[i] * 1000), 4), 0, sf, size, 4);
		}
		
		String key = PedoCalibrationConstants.PREF_KEY_SF;
		String value = PdcConvertUtil.byteArrToString(sf);
		PdcLogger.info("pref = " + key + ", " + value);
		prefEditor.putString(key, value);
		prefEditor.commit();
	}

	private void saveScaleFactor(PedoCalSFBean sfBean) {
		if (sfBean == null) {
			PdcLogger.error(PedoCalibrationErrors.ERROR_CONTEXT_NULL_EXCEPTION.getMessage());
			return;
		}
		
		// Only flag 1 copies the incoming values. Otherwise the current bean is still pushed,
		// persisted and announced.
		if (sfBean.isUpdatedSF() == 1) {
			PdcLogger.debug("sf is updated");
			
			// The array is copied so later changes by the sender do not alter the stored factors.
			mSFBean.setSF(sfBean.getSF().clone());
			mSFBean.setGeneIdx(sfBean.getGeneIdx());
			mSFBean.setGeneVal(sfBean.getGeneVal());
		}
		
		mPedoCalibrator.updateSFBean(mSFBean);
		saveScaleFactorToFile();
		updateScaleFactor();
		// Flag 2 marks the factors as persisted.
		mSFBean.setUpdatedSF(2);
	}
	
	/**
	 * provider가 사용자의 키 정보를 제공하여 calibrator 에게 업데이트하고, 보정계수를 초기화한다.<br>
	 * <div>-------</div>
	 * The provider updates height information to calibrator, and Scale Factor is set as default.<br>
	 * @param height user's height
	 */
	public final void setHeight(double height) {
		SharedPreferences pref = mContext.getSharedPreferences(PedoCalibrationConstants.PrefName, Context.MODE_PRIVATE);
		String prefHeight = pref.getString(PedoCalibrationConstants.PREF_KEY_USER_PROFILE_HEIGHT, "");
		if (prefHeight.equals("") == false && prefHeight.isEmpty() == false) {
			byte[] buff = PdcConvertUtil.stringToByteArray(prefHeight);
			// Integer division gives back the whole number that was stored, so it is compared with
			// the whole part of the height.
			double h = (((((buff[0] & 0xFF) << 24) + ((buff[1] & 0xFF) << 16) + ((buff[2] & 0xFF) << 8) + (buff[3] & 0xFF)) + PedoCalibrationConstants.PREF_ENCRYPTION_KEY_02) / PedoCalibrationConstants.PREF_ENCRYPTION_KEY_01);
			if ((int) height == h) {
				PdcLogger.debug("height is not modified");
				return;
			}
		}
		SharedPreferences.Editor prefEditor = pref.edit();
		// The cast applies before the multiplication, so only the whole part of the height is
		// encoded.
		byte[] buff = PdcConvertUtil.intToByteArr((int)height * PedoCalibrationConstants.PREF_ENCRYPTION_KEY_01 - PedoCalibrationConstants.PREF_ENCRYPTION_KEY_02, 4);
		String key = PedoCalibrationConstants.PREF_KEY_USER_PROFILE_HEIGHT;
		String value = PdcConvertUtil.byteArrToString(buff);
		PdcLogger.info("pref = " + key + ", " + value);
		prefEditor.putString(key, value);
		prefEditor.commit();
		
		// Any profile change discards the learned factors.
		resetScaleFactor();
	}
	
	/**
	 * provider가 사용자의 성별 정보를 제공하여 calibrator 에게 업데이트하고, 보정계수를 초기화한다.<br>
	 * <div>-------</div>
	 * The provider updates gender information to calibrator, and Scale Factor is set as default.<br>
	 * @param gender user's gender
	 */
	public final void setGender(int gender) {
		SharedPreferences pref = mContext.getSharedPreferences(PedoCalibrationConstants.PrefName, Context.MODE_PRIVATE);
		String prefGender = pref.getString(PedoCalibrationConstants.PREF_KEY_USER_PROFILE_GENDER, "");
		if (prefGender.equals("") == false && prefGender.isEmpty() == false) {
			byte[] buff = PdcConvertUtil.stringToByteArray(prefGender);
			int g = (((((buff[0] & 0xFF) << 24) + ((buff[1] & 0xFF) << 16) + ((buff[2] & 0xFF) << 8) + (buff[3] & 0xFF)) + PedoCalibrationConstants.PREF_ENCRYPTION_KEY_02) / PedoCalibrationConstants.PREF_ENCRYPTION_KEY_01);
			if (gender == g) {
				PdcLogger.debug("gender is not modified");
				return;
			}
		}
		SharedPreferences.Editor prefEditor = pref.edit();
		byte[] buff = PdcConvertUtil.intToByteArr(gender * PedoCalibrationConstants.PREF_ENCRYPTION_KEY_01 - PedoCalibrationConstants.PREF_ENCRYPTION_KEY_02, 4);
		String key = PedoCalibrationConstants.PREF_KEY_USER_PROFILE_GENDER;
		String value = PdcConvertUtil.byteArrToString(buff);
		PdcLogger.info("pref = " + key + ", " + value);
		prefEditor.putString(key, value);
		prefEditor.commit();
		
		resetScaleFactor();
	}
	
	/**
	 * 보정계수를 초기화한다. 
	 * <br><div>----</div>
	 * Reset Scale Factor.
	 */
	public void resetScaleFactor() {
		PdcLogger.trace();

		mSFBean = new PedoCalSFBean();
		// Flag 1 makes saveScaleFactor persist and announce the default factors.
		mSFBean.setUpdatedSF(1);
		saveScaleFactor(mSFBean);
	}
	
	/**
	 * 보정가중치를 임의로 지정한다.<br>
	 * <div>-------</div>
	 * Set Arbitrary Scale Factor.<br>
	 * @param sf 20 array of arbitrary scale factor
	 */
	public final void setScaleFactor(float[] sf) {
		PdcLogger.trace();
		
		if (mSFBean == null) {
			mSFBean = new PedoCalSFBean();
		}
		
		// A null array throws here. An array shorter than 20 entries throws in
		// saveScaleFactorToFile.
		mSFBean.setSF(sf.clone());

		saveScaleFactorToFile();
		updateScaleFactor();
	}

	@Override
	public final void updateSF(PedoCalSFBean sfBean) {
		saveScaleFactor(sfBean);
	}

	@Override
	public final void updateDebugMsg(PedocalibratorState.PedoCalDebugInfo info) {
		// The mode check comes first, so a null info is ignored silently when debug mode is off.
		if (mDebug == 0) {
			return;
		}
		
		if (info == null) {
			PdcLogger.error("info is null");
			return;
		}
		
		mPedoCalListener.notifyDebugInfo(info.getStep(), info.getStatus(),
				info.gpsDistFor1Sec, info.pedoDistFor1Sec,
				info.distDiffFor4Sec, info.distDiffFor2Sec, info.headingChkCnt, info.gpsHeadingDiffSum,
				info.gpsAccumulDist, info.pedoAccumulDist,
				info.sf_bin, info.sf, info.pedoInitialStatus,
				info.wf, info.avgWf, info.bearing, info.maxBearing,
				info.vectorC1, info.Q1, info.sfLpfFactor1st, info.sfLpfFactor2nd);
	}
	/**
	 * pedometer calibrator 모듈의 버전을 결정한다.<br>
	 * <div>-------</div>
	 * This method return pedometer calibrator Version.<br>
	 *
	 * @return Version
	 */
	public final String getVersion() {
		return "16100600";
	}

}
