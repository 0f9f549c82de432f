/*
 * Holds an operator-info result as a Parcelable value object: a result string and int code, nine
 * tri-state Boolean flags, three string lists, and two more strings. The public constructor or the
 * setters fill it, writeToParcel flattens it, and CREATOR rebuilds it through the Parcel
 * constructor, which must read each value back in exactly the order writeToParcel wrote it. Each
 * nullable Boolean travels as a single byte so that null survives the trip alongside true and
 * false. Getters and setters hand over the stored references without copying them.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SetOperatorInfoResponse implements Parcelable {

    private String mResult;
    private int mResultCode;
    /**
     * Each Boolean field in this class is tri-state: null means not set, and the Parcel encoding
     * keeps null distinct from true and false.
     */
    private Boolean mEsSupport;
    private Boolean mOnlineSupport;
    private Boolean mQrSupport;
    private Boolean mOfflineSupport;
    /**
     * The list fields may be null. Parcel.writeStringList records a null list as a length of -1,
     * and createStringArrayList reads that back as null, so null survives marshalling.
     */
    private ArrayList<String> mSmdpAddress = null;
    private ArrayList<String> mSmdsAddress = null;
    private ArrayList<String> mEsAddress = null;
    private Boolean mCallforking;
    private Boolean mExtendedAuthSupport = null;
    private String mOperatorName;
    private Boolean mOneNumberQueryAllowed = null;
    private Boolean mManageSubscriptionSupport = null;
    private Boolean mUnSubscribeSupport = null;
    private String mGmFeature;

    /**
     * Stores every argument as given, with no null checks and no copies, so later changes to a
     * passed list show in this object. The parameter order differs from the Parcel order: here
     * callforking comes before esAddress, so match arguments by name.
     */
    public SetOperatorInfoResponse(String result, int resultCode, Boolean esSupport, Boolean onlineSupport, Boolean qrSupport,
                           Boolean offlineSupport, ArrayList<String> smdpAddress, ArrayList<String> smdsAddress, Boolean callforking,
                           ArrayList<String> esAddress, Boolean extendedAuthSupport, String operatorName, Boolean oneNumberQueryAllowed,
                         Boolean manageSubscriptionSupport,Boolean unSubscribeSupport,String gmFeature) {
        mResult = result;
        mResultCode = resultCode;
        mEsSupport = esSupport;
        mOnlineSupport = onlineSupport;
        mQrSupport = qrSupport;
        mOfflineSupport = offlineSupport;
        mSmdpAddress = smdpAddress;
        mSmdsAddress = smdsAddress;
        mCallforking = callforking;
        mEsAddress = esAddress;
        mExtendedAuthSupport = extendedAuthSupport;
        mOperatorName = operatorName;
        mOneNumberQueryAllowed = oneNumberQueryAllowed;
        mManageSubscriptionSupport = manageSubscriptionSupport;
        mUnSubscribeSupport = unSubscribeSupport;
        mGmFeature = gmFeature;
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel, reading fields in that method's
     * exact order. Swapping any two reads would shift every later value into the wrong field or
     * read the wrong type.
     */
    protected SetOperatorInfoResponse(Parcel in) {
        mResult = in.readString();
        mResultCode = in.readInt();
        byte tmpMESSupport = in.readByte();
        // Decodes the byte written by writeToParcel: 0 gives null, 1 gives true, and any other
        // value gives false. For example, a stored false is written as 2, read back here, fails
        // the == 1 test and becomes false.
        mEsSupport = tmpMESSupport == 0 ? null : tmpMESSupport == 1;
        byte tmpMOnlineSupport = in.readByte();
        mOnlineSupport = tmpMOnlineSupport == 0 ? null : tmpMOnlineSupport == 1;
        byte tmpMQRSupport = in.readByte();
        mQrSupport = tmpMQRSupport == 0 ? null : tmpMQRSupport == 1;
        byte tmpMOfflineSupport = in.readByte();
        mOfflineSupport = tmpMOfflineSupport == 0 ? null : tmpMOfflineSupport == 1;
        mSmdpAddress = in.createStringArrayList();
        mSmdsAddress = in.createStringArrayList();
        byte tmpMCallforking = in.readByte();
        mCallforking = tmpMCallforking == 0 ? null : tmpMCallforking == 1;
        mEsAddress = in.createStringArrayList();
        byte tmpExtendedAuthSupport = in.readByte();
        mExtendedAuthSupport = tmpExtendedAuthSupport == 0 ? null : tmpExtendedAuthSupport == 1;
        mOperatorName = in.readString();
        byte tmpMOneNumberQueryAllowed = in.readByte();
        mOneNumberQueryAllowed = tmpMOneNumberQueryAllowed == 0 ? null : tmpMOneNumberQueryAllowed == 1;
        byte tmpMManageSubscriptionSupport = in.readByte();
        mManageSubscriptionSupport = tmpMManageSubscriptionSupport == 0 ? null : tmpMManageSubscriptionSupport == 1;
        byte tmpMUnSubscribeSupport = in.readByte();
        mUnSubscribeSupport = tmpMUnSubscribeSupport == 0 ? null : tmpMUnSubscribeSupport == 1;
        mGmFeature = in.readString();
    }

    /**
     * This is Android's unmarshalling entry point for this type. createFromParcel delegates to the
     * Parcel constructor, and newArray allocates an array of nulls of the requested size.
     */
    public static final Creator<SetOperatorInfoResponse> CREATOR = new Creator<SetOperatorInfoResponse>() {
        @Override
        public SetOperatorInfoResponse createFromParcel(Parcel in) {
            return new SetOperatorInfoResponse(in);
        }

        @Override
        public SetOperatorInfoResponse[] newArray(int size) {
            return new SetOperatorInfoResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. Any field that is added, removed or moved
        // must be changed in the Parcel constructor in the same way.
        dest.writeString(mResult);
        dest.writeInt(mResultCode);
        // Encodes the nullable Boolean as one byte: null writes 0, true writes 1 and false writes
        // 2. Unboxing happens only after the null check, so a null field never throws here.
        dest.writeByte((byte) (mEsSupport == null ? 0 : mEsSupport ? 1 : 2));
        dest.writeByte((byte) (mOnlineSupport == null ? 0 : mOnlineSupport ? 1 : 2));
        dest.writeByte((byte) (mQrSupport == null ? 0 : mQrSupport ? 1 : 2));
        dest.writeByte((byte) (mOfflineSupport == null ? 0 : mOfflineSupport ? 1 : 2));
        dest.writeStringList(mSmdpAddress);
        dest.writeStringList(mSmdsAddress);
        dest.writeByte((byte) (mCallforking == null ? 0 : mCallforking ? 1 : 2));
        dest.writeStringList(mEsAddress);
        dest.writeByte((byte) (mExtendedAuthSupport == null ? 0 : mExtendedAuthSupport ? 1 : 2));
        dest.writeString(mOperatorName);
        dest.writeByte((byte) (mOneNumberQueryAllowed == null ? 0 : mOneNumberQueryAllowed ? 1 : 2));
        dest.writeByte((byte) (mManageSubscriptionSupport == null ? 0 : mManageSubscriptionSupport ? 1 : 2));
        dest.writeByte((byte) (mUnSubscribeSupport == null ? 0 : mUnSubscribeSupport ? 1 : 2));
        dest.writeString(mGmFeature);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * mResultCode has no setter and is assigned only by the two constructors.
     */
    public int getResultCode() {
        return mResultCode;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public Boolean getEsSupport() {
        return mEsSupport;
    }

    public void setEsSupport(Boolean esSupport) {
        mEsSupport = esSupport;
    }

    public Boolean getOnlineSupport() {
        return mOnlineSupport;
    }

    public void setOnlineSupport(Boolean onlineSupport) {
        mOnlineSupport = onlineSupport;
    }

    public Boolean getQrSupport() {
        return mQrSupport;
    }

    public void setQrSupport(Boolean qrSupport) {
        mQrSupport = qrSupport;
    }

    public Boolean getOfflineSupport() {
        return mOfflineSupport;
    }

    public void setOfflineSupport(Boolean offlineSupport) {
        mOfflineSupport = offlineSupport;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object.
     */
    public ArrayList<String> getSmdpAddress() {
        return mSmdpAddress;
    }

    public void setSmdpAddress(ArrayList<String> smdpAddress) {
        mSmdpAddress = smdpAddress;
    }

    /**
     * mSmdsAddress has a getter but no setter. After construction, it changes only through edits
     * to the list this getter returns.
     */
    public ArrayList<String> getSmdsAddress() {
        return mSmdsAddress;
    }

    public Boolean getCallforking() {
        return mCallforking;
    }

    public void setCallforking(Boolean callforking) {
        mCallforking = callforking;
    }

    public Boolean getExtendedAuthSupport() {
        return mExtendedAuthSupport;
    }

    public void setExtendedAuthSupport(Boolean extendedAuthSupport) {
        mExtendedAuthSupport = extendedAuthSupport;
    }

    public void setOneNumberQueryAllowed(Boolean oneNumberQueryAllowed) {
        mOneNumberQueryAllowed = oneNumberQueryAllowed;

    }

    public Boolean getOneNumberQueryAllowed() {
        return mOneNumberQueryAllowed;
    }

    public ArrayList<String> getESAddress() {
        return mEsAddress;
    }

    public void setESAddress(ArrayList<String> esAddress) {
        mEsAddress = esAddress;
    }

    public String getOperatorName() {
        return mOperatorName;
    }

    public void setOperatorName(String operatorName) {
        mOperatorName = operatorName;
    }

    public Boolean getManageSubscriptionSupport() {
        return mManageSubscriptionSupport;
    }

    public void setManageSubscriptionSupport(Boolean manageSubscriptionSupport) {
        this.mManageSubscriptionSupport = manageSubscriptionSupport;
    }

    public Boolean getUnSubscribeSupport() {
        return mUnSubscribeSupport;
    }

    public void setUnSubscribeSupport(Boolean unSubscribeSupport) {
        this.mUnSubscribeSupport = unSubscribeSupport;
    }

    public String getGmFeature() {
        return mGmFeature;
    }

    public void setGmFeature(String gmFeature) {
        this.mGmFeature = gmFeature;
    }

    @Override
    public String toString() {
        // Prints every field. Null fields appear as the text null, and lists print through
        // ArrayList.toString, for example [a, b].
        return "{Result : " + mResult + ", ResultCode : " + mResultCode + ", EsSupport : " + mEsSupport + ", OnlineSupport : "
                + mOnlineSupport + ", QrSupport : " + mQrSupport + ", OfflineSupport : " + mOfflineSupport + ", SmdpAddress : "
                + mSmdpAddress + ", SmdsAddress : " + mSmdsAddress + ", Callforking : " + mCallforking + " , EsAddress : " + mEsAddress
                + ", ExtendedAuthSupport : " + mExtendedAuthSupport + " OperatorName : " + mOperatorName
                + ", OneNumberQueryAllowed : " + mOneNumberQueryAllowed + ", ManageSubscriptionSupport : " + mManageSubscriptionSupport
                + ", UnSubscribeSupport : " + mUnSubscribeSupport + ", GmFeature : " + mGmFeature + "}";
    }

}
