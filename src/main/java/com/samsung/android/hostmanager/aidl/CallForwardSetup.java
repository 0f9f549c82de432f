/*
 * Bundles a call-forwarding configuration (support flag, type, carrier, MCC and MNC, SIM policy,
 * forward and disable numbers, carrier request, SMS forwarding, primary number and multi-SIM data)
 * for transfer over Binder. The fifteen fields are written by writeToParcel and restored by
 * readFromParcel in the same fixed order, with the five booleans encoded as single bytes.
 * Instances come from the full constructor or from a Parcel through CREATOR; setters allow later
 * edits of most fields, and toString renders every field on its own line.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class CallForwardSetup implements Parcelable {
	
	private boolean mCfSupport;
	private String mCfType;
	private String mCarrier;
	private String mMcc;
	private String mMnc;
	private String mSimPolicy;
	private boolean mFreeSrv;
	private String mFwdNum;
	private String mDisableNum;
	private String mCarrierReq;
	private boolean mSmsFwd;
	private boolean mSupportPrimary;
	private String mPrimaryNum;
	private boolean mMultiSim;
	private String mMultiSimCategory;
        
	/**
	 * Delegates to readFromParcel, so the parcel must have been written by writeToParcel of this
	 * class with the same field layout.
	 */
	public CallForwardSetup(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Takes every field positionally; five booleans and ten strings sit side by side, so swapping
	 * two arguments of the same type still compiles.
	 */
	public CallForwardSetup(boolean cfSupport, String cfType, String carrier,
			String mcc, String mnc, String simPolicy, boolean freeSrv,
			String fwdNum, String disableNum, String carrierReq, boolean smsFwd,
			boolean supportPrimary, String primaryNum, boolean multiSim, String multiSimCategory) {
		super();
		this.mCfSupport = cfSupport;
		this.mCfType = cfType;
		this.mCarrier = carrier;
		this.mMcc = mcc;
		this.mMnc = mnc;
		this.mSimPolicy = simPolicy;
		this.mFreeSrv = freeSrv;
		this.mFwdNum = fwdNum;
		this.mDisableNum = disableNum;
		this.mCarrierReq = carrierReq;
		this.mSmsFwd = smsFwd;
		this.mSupportPrimary = supportPrimary;
		this.mPrimaryNum = primaryNum;
		this.mMultiSim = multiSim;
		this.mMultiSimCategory = multiSimCategory;
	}
	
	public void setCfSupport(boolean cfSupport){
		this.mCfSupport = cfSupport;
	}
	public void setCfType(String cfType){
		this.mCfType = cfType;
	}
	public void setCarrier(String carrier){
		this.mCarrier = carrier;
	}
	public void setMcc(String mcc){
		this.mMcc = mcc;
	}
	public void setMnc(String mnc){
		this.mMnc = mnc;
	}
	public void setSimPolicy(String simPolicy){
		this.mSimPolicy = simPolicy;
	}
	
	public void setFreeSrv(boolean freeSrv){
		this.mFreeSrv = freeSrv;
	}
	
	public void setFwdNum(String fwdNum){
		this.mFwdNum = fwdNum;
	}
	
	public void setDisableNum(String disableNum){
		this.mDisableNum = disableNum;
	}
	
	public void setCarrierReq(String carrierReq){
		this.mCarrierReq = carrierReq;
	}
	
	public void setSmsFwd(boolean smsFwd){
		this.mSmsFwd = smsFwd;
	}
	
	public void setSupportPrimary(boolean supportPrimary){
		this.mSupportPrimary = supportPrimary;
	}
	
	public void setPrimaryNum(String primaryNum){
		this.mPrimaryNum = primaryNum;
	}
	
	public void setMultiSim(boolean multiSim){
		this.mMultiSim = multiSim;
	}
	
	public boolean getCfSupport(){
		return this.mCfSupport;
	}
	
	public String getCfType(){
		return this.mCfType;
	}
	
	public String getCarrier(){
		return this.mCarrier;
	}
	
	public String getMcc(){
		return this.mMcc;
	}
	
	public String getMnc(){
		return this.mMnc;
	}
	
	public  String getSimPolicy(){
		return this.mSimPolicy;
	}
	
	public boolean getFreeSrv(){
		return this.mFreeSrv;
	}
	
	public String getFwdNum(){
		return this.mFwdNum;
	}
	
	public  String getDisableNum(){
		return this.mDisableNum;
	}
	
	public String getCarrierReq(){
		return this.mCarrierReq;
	}
	
	public boolean getSmsFwd(){
		return this.mSmsFwd;
	}
	
	public boolean getSupportPrimary(){
		return this.mSupportPrimary;
	}
	
	public String getPrimaryNum(){
		return this.mPrimaryNum;
	}
	public boolean getMultiSim(){
		return this.mMultiSim;
	}

	/**
	 * Has no setter, so this value is set only by the constructor or readFromParcel.
	 */
	public String getMultiSimCategory(){
		return this.mMultiSimCategory;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as a byte, 1 for true and 0 for false; readFromParcel turns them
		// back by comparing with 1.
		dest.writeByte((byte) (mCfSupport ? 1 : 0));
		dest.writeString(mCfType);
		dest.writeString(mCarrier);
		dest.writeString(mMcc);
		dest.writeString(mMnc);
		dest.writeString(mSimPolicy);
		dest.writeByte((byte) (mFreeSrv ? 1 : 0));
		dest.writeString(mFwdNum);
		dest.writeString(mDisableNum);
		dest.writeString(mCarrierReq);
		dest.writeByte((byte) (mSmsFwd ? 1 : 0));
		dest.writeByte((byte) (mSupportPrimary ? 1 : 0));
		dest.writeString(mPrimaryNum);
		dest.writeByte((byte) (mMultiSim ? 1 : 0));
		dest.writeString(mMultiSimCategory);
	}

	/**
	 * Reads fields in the exact sequence of writeToParcel: byte, five strings, byte, three
	 * strings, two bytes, string, byte, string. Any byte other than 1 decodes as false.
	 */
	public void readFromParcel(Parcel in) {
		mCfSupport = in.readByte() == 1;
		mCfType = in.readString();
		mCarrier = in.readString();
		mMcc = in.readString();
		mMnc = in.readString();
		mSimPolicy = in.readString();
		mFreeSrv = in.readByte() == 1;
		mFwdNum = in.readString();
		mDisableNum = in.readString();
		mCarrierReq = in.readString();
		mSmsFwd = in.readByte() == 1;
		mSupportPrimary = in.readByte() == 1;
		mPrimaryNum = in.readString();
		mMultiSim = in.readByte() == 1;
		mMultiSimCategory = in.readString();
	}

	public static final Creator<CallForwardSetup> CREATOR = new Creator<CallForwardSetup>() {

		@Override
		public CallForwardSetup createFromParcel(Parcel in) {
			return new CallForwardSetup(in);
		}

		@Override
		public CallForwardSetup[] newArray(int size) {
			return new CallForwardSetup[size];
		}
	};
	/**
	 * Builds a multi-line dump with a header line, one "name : value" line per field and a dashed
	 * footer; null strings appear as the text null through concatenation.
	 */
	public String toString() {
		String string = "";
		string  = "\n[-- CallForwardSetup --]";
		string += "\nmCfSupport : " + mCfSupport;
		string += "\nmCfType : " + mCfType;
		string += "\nmCarrier : " + mCarrier;
		string += "\nmMcc : " + mMcc;
		string += "\nmMnc : " + mMnc;
		string += "\nmSimPolicy : " + mSimPolicy;
		string += "\nmFreeSrv : " + mFreeSrv;
		string += "\nmFwdNum : " + mFwdNum;
		string += "\nmDisableNum : " + mDisableNum;
		string += "\nmCarrierReq : " + mCarrierReq;
		string += "\nmSmsFwd : " + mSmsFwd;
		string += "\nmSupportPrimary : " + mSupportPrimary;
		string += "\nmPrimaryNum : " + mPrimaryNum;
		string += "\nmMultiSim : " + mMultiSim;
		string += "\nmMultiSimCategory : " + mMultiSimCategory;
		string += "\n-------------------------";
		return string;
	}
}
