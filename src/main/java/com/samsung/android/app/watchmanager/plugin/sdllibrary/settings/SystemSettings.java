package com.samsung.android.app.watchmanager.plugin.sdllibrary.settings;

import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

import android.os.Debug;

import com.samsung.android.app.watchmanager.plugin.libinterface.settings.SystemSettingsInterface;

/**
 * Every method returns a fixed settings key name or flag; none of them reads or writes a setting.
 */
public class SystemSettings implements SystemSettingsInterface {

	/**
	 * A settings key indicating notification listener that is enabled
	 */
	public String ENABLED_NOTIFICATION_LISTENERS() {
		return "enabled_notification_listeners";
	}

	/**
	 * Dormant Switch On/Off
	 */
	public String DORMANT_SWITCH_ONOFF() {
		return "dormant_switch_onoff";
	}

	/**
	 * Dormant Disable Notifications
	 */
	public String DORMANT_DISABLE_NOTIFICATIONS() {
		return "dormant_disable_notifications";
	}

	/**
	 * Dormant Always
	 */
	public String DORMANT_ALWAYS() {
		return "dormant_always";
	}

	/**
	 * Dormant Start Hour
	 */
	public String DORMANT_START_HOUR() {
		return "dormant_start_hour";
	}

	/**
	 * Dormant Start Min
	 */
	public String DORMANT_START_MIN() {
		return "dormant_start_min";
	}

	/**
	 * Dormant End Hour
	 */
	public String DORMANT_END_HOUR() {
		return "dormant_end_hour";
	}

	/**
	 * Dormant End Min
	 */
	public String DORMANT_END_MIN() {
		return "dormant_end_min";
	}

	/**
	 * Dormant Disable Alarm and Timer
	 */
	public String DORMANT_DISABLE_ALARM_AND_TIMER() {
		return "dormant_disable_alarm_and_timer";
	}

	/**
	 * Dormant Disable Incoming Calls
	 */
	public String DORMANT_DISABLE_INCOMING_CALLS() {
		return "dormant_disable_incoming_calls";
	}

	/**
	 * System font size
	 */
	public String FONT_SIZE() {
		return "font_size";
	}

	/**
	 * Source Key for Easy interaction
	 */
	public String EASY_INTERACTION() {
		return "easy_interaction";
	}

	public String DORMANT_ALLOW_LIST() {
		return "dormant_allow_list";
	}

	/**
	 * Master motion switch
	 */
	public String MASTER_MOTION() {
		return "master_motion";
	}

	public String MOTION_ENGINE() {
		return "motion_engine";
	}

	/**
	 * @return "0"; not provided by this library.
	 */
	public String SEM_DIRECT_ACCESS_SWITCH() {
		// All SEM_ methods return the same "0", so callers cannot tell these keys apart by value.
		// Code that needs distinct keys must not rely on them.
		return "0";
	}

	/**
	 * @return "0"; not provided by this library.
	 */
	public String SEM_TIME_KEY() {
		return "0";
	}

	/**
	 * @return "0"; not provided by this library.
	 */
	public String SEM_NOTIFICATION_REMINDER_VIBRATE() {
		return "0";
	}
	
	/**
	 * @return "0"; not provided by this library.
	 */
	public String SEM_NOTIFICATION_REMINDER_SELECTABLE() {
		return "0";
	}
	
	/**
	 * @return "0"; not provided by this library.
	 */
	public String SEM_HIGH_CONTRAST() {
		return "0";
	}
	
	/**
	 * @return "0"; not provided by this library.
	 */
	public String SEM_GREYSCALE_MODE() {
		return "0";
	}
	
	/**
	 * @return "0"; not provided by this library.
	 */
	public String SEM_ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED() {
		return "0";
	}
	
	public int isProductShip() {
		// The int from Debug.isProductShip is passed through unchanged, with no mapping to
		// boolean.
		return (int) ReflectUtil.callMethod(Debug.class, "isProductShip");
	}
}
