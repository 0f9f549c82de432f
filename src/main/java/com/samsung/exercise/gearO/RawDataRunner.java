/*
 * Gathers GPS fixes, barometric pressure and accelerometer step data into one RawDataSet and hands
 * a copy of it to the Callback once per second. When the file at fp exists, it replays recorded
 * data through RawDataSimulator instead. In live mode, start() creates a HandlerThread whose
 * looper receives the location updates, the sensor events and three one-second messages that
 * reschedule themselves. The pedometer library turns accelerometer samples into steps. Those
 * steps, together with GPS fixes, go to PedoCalibrationManager, whose scale-factor results come
 * back through mPedoCalibrationListener. stop() undoes the live-mode setup.
 */
package com.samsung.exercise.gearO;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.lib.pedocalibrator.core.GpsContextBean;
import com.samsung.android.lib.pedocalibrator.core.IPedoCalibrationListener;
import com.samsung.android.lib.pedocalibrator.core.PedoCalibrationManager;
import com.samsung.android.lib.pedocalibrator.core.PedometerContextBean;
import com.sec.pedometer.Pedometer;
import com.sec.pedometer.StepInfo;
import com.sec.pedometer.UserInfo;

import java.io.File;

public class RawDataRunner {
	
	/**
     * called when any raw data sendor returns values
     */
	protected interface Callback {
		void onDataChanged(RawDataSet pdr);
		void onGpsSettingOff();
		void onGpsStatusChanged(int gpsStatus);
        void onSFChanged(float[] SFInfo);
        void onSimulationOff();
	}
	
	private Callback mCallback = null;
	private LocationMonitorLog lml = null;
	
	/**
	 * Set by flushGpsStatus so that the next status tick reports even an unchanged status; cleared
	 * once reported.
	 */
	private boolean isGpsStatusCallbackNeeded;
    private boolean isScaleFactorStatusCallbackNeeded;
    /**
     * Gate for scale-factor reports; start() clears it, so setScaleFactorUpdateEnabled(true) only
     * takes effect when called after start().
     */
    private boolean isScaleFactorUpdateStatusEnable;
	
	/**
	 * Period of all three worker messages, and the step by which emitted timestamps advance.
	 */
	private static final int CALLBACK_TIME_MILLIS = 1000;

    // message
    private static final int MSG_GENERATE_DATA = 1;
    private static final int MSG_GPS_SIGNAL_NORMAL = 2;
    private static final int MSG_PEDO_SF_ARRAY = 3;
	
	/**
	 * Minimum accumulated accelerometer time, in ms, before a step detection call.
	 */
	private static final int SAMPLING_TIME_THRESHOLD= 19;
    /**
     * A running GPS with no fix for longer than this many ms is reported as unavailable.
     */
    private static final int GPS_LOST_THRESHOLD = 3000;
	/**
	 * Capacity of the pressure window; once it is full, older readings are shifted out.
	 */
	private static final int PRESSURE_ARRAY_SIZE = 10;
	
	private static final int SF_ARRAY_SIZE = 20;
	
	/**
	 * The values 1, 2 and 4 are distinct bits, so they can be combined with bitwise OR.
	 */
	public static final int RAW_GPS = 1;
	public static final int RAW_BAROMETER = 2;
	public static final int RAW_PEDOMETER = 4;
	
	private LocationManager lm;
	private SensorManager sm;
	
	private HandlerThread mThread;
	private WorkerHandler mHandler;
	
	Pedometer pedometerlib = Pedometer.getInstance();
	
	private PedoCalibrationManager mPdcManager;
	
	private Pedometer pedoLib = Pedometer.getInstance();
	/**
	 * Whether this file exists decides in start() between replay and live sensors;
	 * RawDataSimulator reads the same path.
	 */
	private File fp = new File( Environment.getExternalStorageDirectory().getPath() 
	+ File.separator + "SimulationData" + File.separator + "raw.txt" );
	
	private boolean isBarometerSupported = false;
	private boolean isPedometerSupported = false;
	private boolean useBarometer = false;
	private boolean usePedometer = false;
	private boolean isRunning = false;
	private boolean isGpsOn = false;
	/**
	 * Set by each fix and cleared by each data tick, so a tick with no fix during the preceding
	 * second writes the invalid-position markers.
	 */
	private boolean existNewGpsFix = false;
	private boolean isSimulationSupported = false;
	/**
	 * Number of valid readings at the front of mPressureArray; reset to 0 after each tick averages
	 * them.
	 */
	private int mPressureCount = 0;
	
	private Integer mGpsSignal = LocationMonitor.GPS_STATUS_UNAVAILABLE;
	private Integer mPrevGpsSignal = LocationMonitor.GPS_STATUS_UNKNOWN;
	
	private float[] mPressureArray = new float[PRESSURE_ARRAY_SIZE];
	private float[] mAccl = new float[3];
	private float[] mScaleFactorInfoArray = new float[SF_ARRAY_SIZE];
	/**
	 * Wall-clock time of the latest fix; while it is still 0, the elapsed time is far above the
	 * threshold, so the status checks report unavailable.
	 */
	private long mPrevGpsTime = 0;
	/**
	 * Nanosecond timestamp of the previous accelerometer event; 0 means none has arrived since
	 * start().
	 */
	private long mPrevAcclTime = 0;
	/**
	 * Advanced by exactly 1000 ms per tick instead of reading the clock, so consecutive snapshots
	 * stay evenly spaced even if message delivery drifts.
	 */
	private long mRdrInitialTime = 0;

	private int mSamplingTime = 0;

	private StepInfo mStepinfo= new StepInfo();
	/**
	 * Live record written by the listeners; only copies of it leave the class.
	 */
	private RawDataSet mLastData = new RawDataSet();
	
	/***
	 * Simulation
	 */
	private RawDataSimulator rds;
	private RawDataSimulator.Callback mSimulCallback = new RawDataSimulator.Callback() {
		
		@Override
		public void onGetRawData(RawDataSet lastData) {
			lml.generalLog("Simulation Data changed");
			mCallback.onDataChanged(new RawDataSet(lastData));
		}
		
		@Override
		public void onEOF() {
			mCallback.onSimulationOff();
		}
	};
	
	/**
	 * Asks LocationManager directly, unlike the isGpsOn field, which follows fixes and
	 * provider-disabled events while running.
	 */
	public boolean isGpsOn() {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public boolean isBarometerSupported() {
		return isBarometerSupported;
	}
	
	public boolean isPedometerSupported() {
		return isPedometerSupported;
	}
	
	
    /**
     * Only detects sensor support and builds the helpers; nothing is registered until start().
     */
    public RawDataRunner (Context context, Callback callback) {
		mCallback = callback;
		lml = LocationMonitorLog.getInstance();
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		
		isBarometerSupported = sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
		isPedometerSupported = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
		mPdcManager = new PedoCalibrationManager(context, mPedoCalibrationListener);
		rds = new RawDataSimulator(mSimulCallback);
    }
	
	public void setScaleFactorUpdateEnabled(boolean updateEnabled) {
		if (updateEnabled) {
			lml.generalLog("setScaleFactorUpdate is Enabled!");
			isScaleFactorUpdateStatusEnable = true;
		} else {
			lml.generalLog("setScaleFactorUpdate is disabled!");
			isScaleFactorUpdateStatusEnable = false;
		}
	}
	
    /***
     * Start RawDataRundner Thread
     * @param type Flag to choose raw data
     * @param wearableConnected Curent wearable status
     */
    public void start(int type, boolean wearableConnected, float userheight, float userweight)
    {
    	// Rechecked on every start; the same flag later tells stop() whether live state exists to
    	// tear down.
    	isSimulationSupported = fp.exists();
        isGpsStatusCallbackNeeded = false;
        isScaleFactorStatusCallbackNeeded = false;
        isScaleFactorUpdateStatusEnable =false;
    	
    	lml.generalLog("isSimulationSupported ="+isSimulationSupported);
    	
    	if(isSimulationSupported) {  // Simulation Running
    		rds.start();
    		lml.generalLog("Simulation start!!");
    	}
    
    	else {
        	// Location updates, sensor events and the periodic messages are all delivered on this
        	// looper, so they never run concurrently with each other.
        	mThread = new HandlerThread("LocationMonitor-RDR");
        	mThread.start();
        	mHandler = new WorkerHandler(mThread.getLooper());
        	
        	existNewGpsFix = false;
        	mPressureCount = 0;
        	mPrevAcclTime = 0;

        	mLastData = new RawDataSet();
        	useBarometer = isBarometerSupported;
        	usePedometer = isPedometerSupported;
        	mRdrInitialTime = System.currentTimeMillis();
        	mSamplingTime = 0;
        	
        	
			// A connected wearable in walk, run or other mode turns on both barometer and
			// pedometer, overriding the support-based defaults set just above.
			if (wearableConnected == true  && (type == LocationMonitor.TYPE_WALK || type == LocationMonitor.TYPE_RUN || type == LocationMonitor.TYPE_OTHERS) ){
				useBarometer = true;
        		usePedometer = true;
        	}
			
			// Checked after the wearable override, so cycling always ends with the pedometer off.
			if (type == LocationMonitor.TYPE_CYCLE) {
        		usePedometer = false;
        	}
        	
        	
        	// Seeds the status so that snapshots carry OFF or UNAVAILABLE before the first status
        	// tick runs.
        	isGpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        	if (isGpsOn) {
        		mLastData.gpsStatus = LocationMonitor.GPS_STATUS_UNAVAILABLE;
        		mGpsSignal = LocationMonitor.GPS_STATUS_UNAVAILABLE;
        		mPrevGpsSignal = LocationMonitor.GPS_STATUS_UNKNOWN;
        	} else {
        		mLastData.gpsStatus = LocationMonitor.GPS_STATUS_OFF;
        		mGpsSignal = LocationMonitor.GPS_STATUS_OFF;
        		mPrevGpsSignal = LocationMonitor.GPS_STATUS_UNKNOWN;
        	}
        	mPrevGpsTime = 0;
        	// A minimum time and distance of 0 ask for every fix the provider produces, delivered
        	// on the worker looper.
        	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocListener, mThread.getLooper());
        	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GPS_SIGNAL_NORMAL), CALLBACK_TIME_MILLIS);
			
        	if (useBarometer) {
        		sm.registerListener(mSensorListener, sm.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_FASTEST, mHandler);
        	}

        	if (usePedometer) {
        		// The library and the calibration manager are prepared before the accelerometer
        		// listener is registered, because each accelerometer event may call into both.
        		pedoLib.Init(new UserInfo(userheight, userweight, 1));
        		mPdcManager.setHeight(userheight);
				mPdcManager.setGender(1);
				mPdcManager.enable();
				// The rate 20000 is a period in microseconds, i.e. 20 ms, the same value
				// onSensorChanged assumes for the first sample.
				sm.registerListener(mSensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 20000, mHandler);
        	}
        	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PEDO_SF_ARRAY), CALLBACK_TIME_MILLIS);
        	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GENERATE_DATA), CALLBACK_TIME_MILLIS);
        	isRunning = true;
    	}    	
    }

    /***
     * Stop RawDataRunner Thread
     */
    public void stop() {
    	if(!isSimulationSupported) {
    		mHandler.removeMessages(MSG_GPS_SIGNAL_NORMAL);
    		// Cleared before the queue is emptied, so a message being handled on the worker thread
    		// does not post a new one afterwards.
    		isRunning = false;
    		
    		mHandler.removeMessages(MSG_PEDO_SF_ARRAY);
    		mHandler.removeMessages(MSG_GENERATE_DATA);
        	lm.removeUpdates(mLocListener);
        	if (useBarometer || usePedometer) {
        		// One shared listener serves both sensors, so a single unregister covers them.
        		sm.unregisterListener(mSensorListener);
        		if (usePedometer) {
        			pedoLib.Finalize();
        			mPdcManager.disable();
        			
        		}
        	}
        	// A later start() builds a fresh thread and handler.
        	mThread.quit();
    	}
    }
    
    /**
     * Has effect only while running; the report comes at the next status tick.
     */
    public void flushGpsStatus() {
        if (isRunning) {
            isGpsStatusCallbackNeeded = true;
        }
    }
    
    public void flushScaleFactorInfoStatus() {
        if (isRunning) {
        	lml.generalLog("ScaleFactorInfoStatus is flushed!!");
            isScaleFactorStatusCallbackNeeded = true;
        }
    }
    
    private class WorkerHandler extends Handler {
		WorkerHandler(Looper looper) {
			super(looper);
		}
		
		@Override
        public void handleMessage(Message msg) {
			if (msg.what == MSG_GENERATE_DATA) {
				mRdrInitialTime = mRdrInitialTime + CALLBACK_TIME_MILLIS;
				mLastData.timeStamp = mRdrInitialTime;
				
				if (isRunning) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GENERATE_DATA), CALLBACK_TIME_MILLIS);
				}
				// A fix since the last tick keeps its coordinates; otherwise the position fields
				// are overwritten on every tick until a new fix arrives.
				if (existNewGpsFix) {
					existNewGpsFix = false;
				} else {
					// no new fix: mark position as invalid
					mLastData.latitude = 200.0;
					// Like the latitude, 200 lies outside any real coordinate range (±90, ±180),
					// so receivers can tell it apart from a fix.
					mLastData.longitude = 200.0;
					mLastData.altitude = 0.0f;
					mLastData.speed =  0.0f;
				}
				// Averages the readings since the last tick, at most the 10 newest: 1000, 1001 and
				// 1002 give 1001; with no new reading, the previous average stays.
				if (mPressureCount > 0) {
					float averagedPressure = 0;
					for (int i=0; i<mPressureCount; i++) {
						averagedPressure += mPressureArray[i];	
					}
					averagedPressure = averagedPressure / mPressureCount;
					mLastData.pressure = averagedPressure;
					mPressureCount = 0;
				}
				if (isRunning) {
					mCallback.onDataChanged(new RawDataSet(mLastData));
				}
			}
			
			else if (msg.what == MSG_GPS_SIGNAL_NORMAL) {
				if(isRunning) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GPS_SIGNAL_NORMAL), CALLBACK_TIME_MILLIS);
					
					synchronized(mGpsSignal) {
						// Example: a fix at t and a check at t+3500 ms gives 3500 > 3000, so the
						// status becomes unavailable; a check at t+2000 keeps it OK.
						if (isGpsOn && (System.currentTimeMillis() - mPrevGpsTime) > GPS_LOST_THRESHOLD) {
							mLastData.gpsStatus = LocationMonitor.GPS_STATUS_UNAVAILABLE;
							mGpsSignal = LocationMonitor.GPS_STATUS_UNAVAILABLE;
						} else if (!isGpsOn){
							mLastData.gpsStatus = LocationMonitor.GPS_STATUS_OFF;
							mGpsSignal = LocationMonitor.GPS_STATUS_OFF;
						} else {
							mLastData.gpsStatus = LocationMonitor.GPS_STATUS_OK;
							mGpsSignal = LocationMonitor.GPS_STATUS_OK;
						}

						// Reports only on a change or after flushGpsStatus, and remembers what it
						// reported.
						if(!mGpsSignal.equals(mPrevGpsSignal) || isGpsStatusCallbackNeeded) {
							mCallback.onGpsStatusChanged(mGpsSignal);
							mPrevGpsSignal = mGpsSignal;
							isGpsStatusCallbackNeeded = false;
						}
					}
				}
			} else if (msg.what == MSG_PEDO_SF_ARRAY) {
				if (isRunning) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PEDO_SF_ARRAY), CALLBACK_TIME_MILLIS);			
				
					// A pending report waits, rechecked each second, until updates are enabled.
					if(isScaleFactorUpdateStatusEnable && isScaleFactorStatusCallbackNeeded) {
						mCallback.onSFChanged(mScaleFactorInfoArray);
						isScaleFactorStatusCallbackNeeded = false;
					}
				}
			}
		}
	}
    
    private IPedoCalibrationListener mPedoCalibrationListener = new IPedoCalibrationListener() {
		
		@Override
		public void updatePedoCalibrationSF(float[] SF) {
			
			lml.generalLog("got from PedoCalibration ScaleFactor info Array");
            // Keeps a private copy, marks a report pending and posts an immediate message so the
            // report need not wait for the next periodic tick.
            mScaleFactorInfoArray = SF.clone();
            isScaleFactorStatusCallbackNeeded = true; 
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PEDO_SF_ARRAY,mScaleFactorInfoArray));
			
		}

		@Override
		public void notifyDebugInfo(int time, int gpsStatus,
				double pedoForwardDist_gps, double pedoForwardDist_pedo,
				double pedoDistDiff_gps, double pedoDistDiff_pedo,
				int bearingCount, double dTT, double GPSForwardDistSUM,
				double PedoForwardDistSUM, int GPS_SF_Bin,
				float Initial_SensedAccumulDist, int PedoInitialStatus,
				double LSF, double LSF_AVG, double maxF, double PCA,
				double vectorC1, double Q1, float scale_1, float scale_2) {
			
		}

		@Override
		public void updatePedoCalibrationSF(int SF_Bin,
				float Current_SensedAccumulDist, float[] SF) {
			
		}
		};

	
	private LocationListener mLocListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			// A fix also shows that GPS is back after a provider-disabled event, so the next
			// status tick can report OK.
			isGpsOn = true;
			mPrevGpsTime = System.currentTimeMillis();
			lml.generalLog("got from G");
			existNewGpsFix = true;
			mLastData.latitude = loc.getLatitude();
			mLastData.longitude = loc.getLongitude();
			mLastData.accuracy = loc.getAccuracy();
			mLastData.altitude = (float)loc.getAltitude();
			mLastData.speed = loc.getSpeed();
			
                // Fixes reach the calibration manager only when the pedometer path is active, the
                // same condition under which start() enables it.
                if (usePedometer) {
                    GpsContextBean gctx = new GpsContextBean();
                    gctx.setTimeStamp(loc.getTime()); //TimeStamp
                    gctx.setLatitude(loc.getLatitude());
                    gctx.setLongitude(loc.getLongitude());
                    gctx.setAltitude(loc.getAltitude());
                    gctx.setAccuracy(loc.getAccuracy());
                    // Without extras the satellite count is 0; if the extras lack the key,
                    // Bundle.getInt also returns 0.
                    if (loc.getExtras() == null)
                    	 gctx.setUsedSat(0);
                    else
                    	gctx.setUsedSat(loc.getExtras().getInt("satellites"));
                    gctx.setSpeed(loc.getSpeed());
                    gctx.setBearing(loc.getBearing());
                    mPdcManager.updateLocation(gctx);
                }
		}
		@Override
		public void onProviderDisabled(String provider) {
			// Ignored outside a run; after it, the next status tick reports OFF.
			if (provider.equals(LocationManager.GPS_PROVIDER) && isRunning) {
				isGpsOn = false;
				mCallback.onGpsSettingOff();
			}
		}
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	private SensorEventListener	mSensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {		
				int samplingtime;
				// The first event has no predecessor, so it is given the 20 ms period requested at
				// registration.
				if (mPrevAcclTime == 0) {
					samplingtime = 20;
				} else {
					// Timestamps are in nanoseconds: events 20,000,000 ns apart give 20 ms.
					samplingtime = (int)( (event.timestamp - mPrevAcclTime) / 1000000); 	// ms
				}
				mSamplingTime += samplingtime;
				mPrevAcclTime = event. timestamp;
				
				mAccl[0] = event.values[0] ;
				mAccl[1] = event.values[1] ;
				mAccl[2] = event.values[2] ;
				// At 20 ms per event, each event triggers a call with 20; at 10 ms per event, two
				// events add up to 20 before a call is made.
				if (mSamplingTime >= SAMPLING_TIME_THRESHOLD) {
					if(pedoLib.DetectStep(mAccl, 1013.25f, mSamplingTime)) {
						pedoLib.GetStepInfo(mStepinfo);
						new PedometerContextBean();
						PedometerContextBean pctx = new PedometerContextBean();
						pctx.setTotalStepCnt(mStepinfo.getStepCount());
						pctx.setDistance(mStepinfo.getTotalStepLength());
						pctx.setStepLength(mStepinfo.getStepLength());
						pctx.setSpeed(mStepinfo.getStepSpeed());
						pctx.setStepStatus(mStepinfo.getStepStatus());
						mPdcManager.updatePedometer(pctx);
		
						mLastData.pedoDistance = (float) pctx.getDistance();
						// The speed is scaled by 1/3.6, so 7.2 becomes 2.0.
						mLastData.pedoSpeed = (float) (pctx.getSpeed()/(3.6f));

						mLastData.activityType = mStepinfo.getStepStatus();
						mLastData.pedoFrequency = mStepinfo.getStepFrequency();
						mLastData.stepCount = mStepinfo.getStepCount();
						mSamplingTime =0;
					}
					
					mLastData.pedoSequentialStepCount = pedometerlib.GetSequentialStep();
					
					// Reset whether or not a step was found, so the next call covers only new
					// samples.
					mSamplingTime = 0;
				} 
			} else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
				// When the window is full, shifting left drops the oldest reading and keeps the 9
				// newest, then the new reading is appended.
				if (mPressureCount >= PRESSURE_ARRAY_SIZE) {
					System.arraycopy(mPressureArray, 1, mPressureArray, 0, PRESSURE_ARRAY_SIZE - 1);
					mPressureCount = PRESSURE_ARRAY_SIZE - 1;
				}
				mPressureArray[mPressureCount] = event.values[0];
				mPressureCount++;
			}
		}
	};

}
