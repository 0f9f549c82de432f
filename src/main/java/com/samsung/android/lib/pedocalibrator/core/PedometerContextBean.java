package com.samsung.android.lib.pedocalibrator.core;

/**
 * <strong>Pedometer Context Bean</strong>
 * POJO for Pedometer Context. 
 */
public class PedometerContextBean implements Cloneable {
	protected static final int NOT_UPDATED = 0;
	protected static final int UPDATED = 1;
	
	/**
	 * Nothing here keeps totalStepCnt equal to the sum of the walk, run and updown counts. Each
	 * count is set on its own.
	 */
	private long totalStepCnt = 0;
	private long walkStepCnt = 0;
	private long runStepCnt = 0;
	private long updnStepCnt = 0;
	
	private double distance = 0.0;
	private double speed = 0.0;
	private double walkingFreq = 0.0;	
	/**
	 * updated holds NOT_UPDATED or UPDATED. status starts at 3, the same value the calibration
	 * states start from and treat as having no step bins.
	 */
	private int updated = PedometerContextBean.NOT_UPDATED;	
	private int status = 3;
	private double stepLength;	


	
	/**
	 * get Total Step Count
	 */	
	public final long getTotalStepCnt() {
		return totalStepCnt;
	}
	
	/**
	 * set Total Step Count
	 */	
	public final void setTotalStepCnt(final long step) {
		totalStepCnt = step;
	}
	
	/**
	 * get Walk Step Count
	 */
	public final long getWalkStepCnt() {
		return walkStepCnt;
	}
	
	/**
	 * set Walk Step Count
	 */	
	public final void setWalkStepCnt(final long step) {
		walkStepCnt = step;
	}
	
	/**
	 * get Run Step Count
	 */
	public final long getRunStepCnt() {
		return runStepCnt;
	}
	
	/**
	 * set Run Step Count
	 */	
	public final void setRunStepCnt(final long step) {
		runStepCnt = step;
	}
	
	/**
	 * get UpDn Step Count
	 */
	public final long getUpDnStepCnt() {
		return updnStepCnt;
	}
	
	/**
	 * set UpDn Step Count
	 */	
	protected final void setUpDnStepCnt(final long step) {
		updnStepCnt = step;
	}
	
	/**
	 * get Distance
	 */
	public final double getDistance() {
		return distance;
	}
	
	/**
	 * set Distance
	 */	
	public final void setDistance(final double distance) {
		this.distance = distance;
	}
	
	/**
	 * get Current Speed
	 */
	public final double getSpeed() {
		return speed;
	}

	/**
	 * set Current Speed
	 */	
	public final void setSpeed(final double speed) {
		this.speed = speed;
	}
	
	/**
	 * get Walking Frequency
	 */	
	public final double getWalkingFreq() {
		return walkingFreq;
	}
	
	/**
	 * set Walking Frequency
	 */	
	public final void setWalkingFreq(final double walkingFreq) {
		this.walkingFreq = walkingFreq;
	}	
	
	/**
	 * set context is updated or not
	 */		
	protected final void setUpdated(final int updated) {
		this.updated = updated;
	}
	
	/**
	 * get context is updated or not
	 */		
	protected final int isUpdated() {
		return updated;
	}
	
	/**
	 * set stepping status
	 */			
	public final void setStepStatus(final int status) {
		this.status = status;
	}
	
	/**
	 * get stepping status
	 */		
	public final int getStepStatus() {
		return status;
	}
	
	public final void setStepLength(final double stepPonderiation){
		stepLength=stepPonderiation;
	}
	
	/**
	 * get step length
	 */		
	public final double getStepLength() {
		return stepLength;
	}
	

	@Override
	public PedometerContextBean clone() {
		final PedometerContextBean obj = new PedometerContextBean();
		obj.setWalkingFreq(this.walkingFreq);
		obj.setRunStepCnt(this.runStepCnt);
		obj.setWalkStepCnt(this.walkStepCnt);
		obj.setUpDnStepCnt(this.updnStepCnt);
		obj.setDistance(this.distance);
		obj.setSpeed(this.speed);
		obj.setStepStatus(this.status);
		obj.setTotalStepCnt(this.totalStepCnt);
		obj.setUpdated(this.updated);
		obj.setStepLength(this.stepLength);
		return obj;
	}	
}
