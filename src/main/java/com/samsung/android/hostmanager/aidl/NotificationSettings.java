/*
 * Holds eight boolean notification flags and carries them across Binder as a Parcelable. The
 * AlertType enum maps pop-up styles to the ints 0, 1 and 2. A settings object starts from the
 * no-argument defaults, from either boolean constructor, or from a Parcel through CREATOR and
 * readFromParcel. In the Parcel it takes eight bytes, one per flag, in a fixed order shared by
 * writeToParcel and readFromParcel.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettings implements Parcelable {
    /**
     * These match AlertType.value(), for callers that pass the alert type as a plain int.
     */
    public static final int ALERTTYPE_FULL_SCREEN_POPUP = 0;
    public static final int ALERTTYPE_MINI_POPUP = 1;
    public static final int ALERTTYPE_NO_ALERT = 2;

	private boolean isOn;
	private boolean gestureDetail;
	private boolean indicateOnoff;
	private boolean showWhileUsingPhone;
	private boolean screenOnoff;
	private boolean showWhileWearingGear;
    private boolean silentPhoneAlert;
    private boolean smartRelay;
    
    public enum AlertType {
        FULL_SCREEN_POPUP(0),
        MINI_POPUP(1),
        NO_ALERT(2);

        private final int value;

        private AlertType(int value) {
            this.value = value;
        }

        /**
         * Maps an int back to its constant. Any value outside 0 to 2, such as 7 or -1, falls back
         * to FULL_SCREEN_POPUP instead of failing.
         */
        public static AlertType forValue(int value) {
            switch (value) {
                case 0:
                    return FULL_SCREEN_POPUP;
                case 1:
                    return MINI_POPUP;
                case 2:
                    return NO_ALERT;
            }
            return FULL_SCREEN_POPUP;
        }

        public int value() {
            return value;
        }

        /**
         * Returns a readable label for logs. The default branch repeats the FULL_SCREEN_POPUP
         * text, so each constant gets a non-empty string.
         */
        public static String getStringForLogging(AlertType type) {
            String result = "";
            switch (type) {
                case FULL_SCREEN_POPUP:
                    result = "Full screen pop-ups";
                    break;
                case MINI_POPUP:
                    result = "Mini pop-ups";
                    break;
                case NO_ALERT:
                    result = "No pop-ups";
                    break;
                default:
                    result = "Full screen pop-ups";
            }
            return result;
        }
    }
    
	/**
	 * Defaults: isOn, gestureDetail, indicateOnoff and showWhileWearingGear are enabled.
	 * showWhileUsingPhone, screenOnoff, silentPhoneAlert and smartRelay are disabled.
	 */
	public NotificationSettings() {
		this.isOn = true;
		this.showWhileUsingPhone = false;
		this.screenOnoff = false;
		this.gestureDetail = true;
		this.indicateOnoff = true;
		this.showWhileWearingGear = true;
		this.silentPhoneAlert = false;
	    this.smartRelay = false;
	}

	/**
	 * Seven-flag form without smartRelay, which is set to false. The parameter order
	 * (showWhileUsingPhone and screenOnoff before gestureDetail) differs from the field
	 * declaration order. Swapped booleans still compile, so check each argument's position.
	 */
	public NotificationSettings(boolean isOn, boolean showWhileUsingPhone, boolean screenOnoff, boolean gestureDetail, boolean indicateOnoff, boolean showWhileWearingGear, boolean silentPhoneAlert) {
		this.isOn = isOn;
		this.showWhileUsingPhone = showWhileUsingPhone;
		this.screenOnoff = screenOnoff;
		this.gestureDetail = gestureDetail;
		this.indicateOnoff = indicateOnoff;
		this.showWhileWearingGear = showWhileWearingGear;
		this.silentPhoneAlert = silentPhoneAlert;
	    this.smartRelay = false;
	}

	public NotificationSettings(boolean isOn, boolean showWhileUsingPhone, boolean screenOnoff, boolean gestureDetail, boolean indicateOnoff, boolean showWhileWearingGear, boolean silentPhoneAlert, boolean smartRelay) {
        this.isOn = isOn;
        this.showWhileUsingPhone = showWhileUsingPhone;
        this.screenOnoff = screenOnoff;
        this.gestureDetail = gestureDetail;
        this.indicateOnoff = indicateOnoff;
        this.showWhileWearingGear = showWhileWearingGear;
        this.silentPhoneAlert = silentPhoneAlert;
        this.smartRelay = smartRelay;
    }

	protected NotificationSettings(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public String toString() {
		return "isOn: " + isOn + ", showWhileUsingPhone: " + showWhileUsingPhone + ", screenOnoff: " + screenOnoff + ", gestureDetail: " + gestureDetail + ", indicateOnoff: " + indicateOnoff 
		        + ", showWhileWearingGear: " + showWhileWearingGear + ", silentPhoneAlert: " + silentPhoneAlert+ ", smartRelay: " + smartRelay;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Byte order: isOn, showWhileUsingPhone, screenOnoff, gestureDetail, indicateOnoff,
	 * showWhileWearingGear, silentPhoneAlert, smartRelay. This follows the constructor parameter
	 * order, not the field declaration order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte((byte) (isOn ? 1 : 0));
		out.writeByte((byte) (showWhileUsingPhone ? 1 : 0));
		out.writeByte((byte) (screenOnoff ? 1 : 0));
		out.writeByte((byte) (gestureDetail ? 1 : 0));
		out.writeByte((byte) (indicateOnoff ? 1 : 0));
		out.writeByte((byte) (showWhileWearingGear ? 1 : 0));
		out.writeByte((byte) (silentPhoneAlert ? 1 : 0));
        out.writeByte((byte) (smartRelay ? 1 : 0));
	}

	/**
	 * Must read the same eight bytes in the same order. Only a byte equal to 1 reads as true.
	 */
	public void readFromParcel(Parcel in) {
		this.isOn = in.readByte() == 1;
		this.showWhileUsingPhone = in.readByte() == 1;
		this.screenOnoff = in.readByte() == 1;
		this.gestureDetail = in.readByte() == 1;
		this.indicateOnoff = in.readByte() == 1;
		this.showWhileWearingGear = in.readByte() == 1;
		this.silentPhoneAlert = in.readByte() == 1;
        this.smartRelay = in.readByte() == 1;
	}

	public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {
		@Override
		public NotificationSettings createFromParcel(Parcel source) {
			return new NotificationSettings(source);
		}

		@Override
		public NotificationSettings[] newArray(int size) {
			return new NotificationSettings[size];
		}
	};

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	/**
	 * getDetailByGesture and getIndicationOnoff expose gestureDetail and indicateOnoff under
	 * different names.
	 */
	public boolean getDetailByGesture() {
		return gestureDetail;
	}

	public void setDetailByGesture(boolean gestureDetail) {
		this.gestureDetail = gestureDetail;
	}

	public boolean getScreenOnoff() {
		return screenOnoff;
	}

	public void setScreenOnoff(boolean screenOnoff) {
		this.screenOnoff = screenOnoff;
	}

	public boolean getIndicationOnoff() {
		return indicateOnoff;
	}

	public void setIndicationOnoff(boolean indicateOnoff) {
		this.indicateOnoff = indicateOnoff;
	}

	public boolean getShowWhileUsingPhone() {
		return showWhileUsingPhone;
	}

	public void setShowWhileUsingPhone(boolean showWhileUsingPhone) {
		this.showWhileUsingPhone = showWhileUsingPhone;
	}

	public boolean getShowWhileWearingGear() {
		return showWhileWearingGear;
	}

	public void setShowWhileWearingGear(boolean showWhileWearingGear) {
		this.showWhileWearingGear = showWhileWearingGear;
	}

	public boolean getSilentPhoneAlert() {
		return silentPhoneAlert;
	}

	public void setSilentPhoneAlert(boolean silentPhoneAlert) {
		this.silentPhoneAlert = silentPhoneAlert;
	}
	
	public boolean getSmartRelay() {
        return smartRelay;
    }

    public void setSmartRelay(boolean smartRelay) {
        this.smartRelay = smartRelay;
    }
}
