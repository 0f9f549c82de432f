/*
 * Shows and edits weather settings on a preference screen: the temperature unit, the auto-refresh
 * interval, the current-location entry and a link to the city list. Settings are read from and
 * written to the DBRetriever mCP as the SettingInfo in mSettingsInfo, while the
 * InternalNetworkRetriever mFP starts current-location lookups. setWeatherDataService must supply
 * both before getSettingInfo, setSettingInfo or a lookup runs. onCreate builds the rows and fills
 * them through init, and later resumes and widget-update broadcasts refill them through setValues.
 * Dropdown callbacks write changes back at once, and location results arrive as messages on
 * getLocDataHandler or as bundles in receiveSuccessResponse.
 */
package com.samsung.accessory.saweather.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.samsung.accessory.saweather.R;
import com.samsung.accessory.saweather.common.BroadcastIntentUtil;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.accessory.saweather.ui.citylist.CityListActivity;
import com.samsung.accessory.saweather.ui.preference.WGPDropDownPreference;
import com.samsung.accessory.saweather.ui.preference.WGPPreference;
import com.samsung.android.app.watchmanager.plugin.libfactory.preference.PreferenceFactory;
import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.resource.activity.IActivityVisibleState;
import com.samsung.android.weather.resource.broadcast.IntentUtil;
import com.samsung.android.weather.resource.util.ToastUtil;
import com.samsung.android.weather.resource.view.dialog.CommonDialog;
import com.samsung.android.weather.resource.view.dialog.WeatherDialogInterface;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;
import com.samsung.android.weather.serviceinterface.RetrieverData;

import java.text.DateFormat;
import java.util.Date;

/**
 * Preference fragment that answers its own row clicks and exposes a visibility flag through
 * IActivityVisibleState, so async results can tell whether the screen is still showing.
 */
public class WeatherSettingsFragment extends PreferenceFragment implements IActivityVisibleState, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String    LOG_TAG                           = "SETTING";
    private static final String    TEXT_PADDING                      = "    ";
    private static final String    KEY_UNIT                          = "unit";
    private static final String    KEY_AUTOREFRESH                   = "autorefresh";
    private static final String    KEY_SET_CURRENT_CITY              = "setcurrentcity";
    public static final String     KEY_SHOW_CITY_LIST                = "showcitylistscreen";
    private DBRetriever            mCP                               = null;
    private InternalNetworkRetriever               mFP                                        = null;
	/**
	 * Row widgets found by key in setView; cleanResource nulls them, so code that runs late has to
	 * test them before use.
	 */
	private WGPDropDownPreference  unit_preferences                  = null;
    private WGPDropDownPreference  autorefresh_preferences           = null;
    private WGPPreference         useCurrentCity_preferences        = null;
    /**
     * ch_location starts at 99 and location is copied from the stored current-city flag in
     * setValues; onPause compares the two to decide whether to report a change.
     */
    private int ch_location = 99;
    private int location;
    /**
     * Button code of the last click in the auto-refresh confirmation dialog, stored through
     * setButtenTypeCheck.
     */
    private int CheckType = 0;

	/**
	 * True from onCreate and onResume until onPause; the location handler shows toasts and dialogs
	 * only while it is true.
	 */
	private boolean                   mIsVisible                      = false;

	public Dialog                     mLoadingDialog                  = null;

	public  Dialog					  mPopupDialog 					  = null;
	public Dialog      				  mNetworkErrorDialog 			  = null;
	private Handler getDataHandler = new Handler();
	private Handler mMoveHandler = new Handler();
	/**
	 * True from onCreate until the end of the first onResume, so rows filled by init are not
	 * refilled at once and auto-refresh selections made in that window are ignored.
	 */
	private boolean                   isCreating                      = false;
	/**
	 * Working copy of the stored settings; callbacks change it, persist it with setSettingInfo and
	 * then usually clear its change set.
	 */
	private SettingInfo		  mSettingsInfo					  = null;
	/**
	 * Intent extras read in init; settingvalue and globalSetting are passed on when the
	 * current-location screen is opened.
	 */
	private String                    settingvalue                    = null;
	String                            settingMode                     = null;
	boolean                           globalSetting                   = false;


	/** Setter & Getter - start **/
    public void setWeatherDataService(InternalNetworkRetriever fp, DBRetriever cp) {
        // Stores the retrievers the fragment depends on; setValues skips reading until at least
        // one is set.
        mFP = fp;
        mCP = cp;
    }
	/** Setter & Getter - end **/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference XML is loaded before init, so findPreference in setView can find the
        // rows.
        this.addPreferencesFromResource(R.xml.menusettings_actionbar);
        isCreating = true;
        setActivityVisibleState(true);
        init();
    }

    @Override
    public void onDestroy() {
	    super.onDestroy();
        cleanResource();
	}
	@Override
	public void onResume() {
	    SLog.d(LOG_TAG, "onResume] " + isCreating);

        super.onResume();
        // init in onCreate has just filled the rows, so only later resumes reread the settings.
        if (!isCreating) {
            setValues();
        }
        isCreating = false;

        setActivityVisibleState(true);
        // Registered here and unregistered in onPause, so widget updates refresh the rows only
        // while the fragment is resumed.
        getActivity().registerReceiver(mFPResponseReceiver,
                new IntentFilter("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
	}

    /**
     * Drops row references and dialogs and empties the handlers, so no posted work reaches the
     * fragment after onDestroy.
     */
    public void cleanResource() {
        SLog.d(LOG_TAG, "cleanResource is called");
        unit_preferences = null;
        autorefresh_preferences = null;
        useCurrentCity_preferences = null;

        // removeCallbacksAndMessages(null) removes every pending callback and message on that
        // handler before the reference is cleared.
        if (getDataHandler != null)  {
            getDataHandler.removeCallbacksAndMessages(null);
            getDataHandler = null;
        }

        if(getLocDataHandler != null)  {
            getLocDataHandler.removeCallbacksAndMessages(null);
            getLocDataHandler = null;
        }

        if (mMoveHandler != null)  {
            mMoveHandler.removeCallbacksAndMessages(null);
            mMoveHandler = null;
        }
        mLoadingDialog = null;
        mPopupDialog = null;
        mNetworkErrorDialog = null;
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean isActivityVisible() {
		return mIsVisible;
	}

	@Override
	public void setActivityVisibleState(boolean onoff) {
		mIsVisible = onoff;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from a child screen is passed up to the host activity, which then closes.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
		// Request code 0 rereads the intent extras and rebuilds the rows.
		if (requestCode == 0) {
			init();
		}
        // After request 1203, a lookup starts only if the location check is not 3003 and the
        // stored current-city flag is still 0.
        if (1203 == requestCode && DeviceUtil.getLocationCheck(getActivity()) != 3003
                && mSettingsInfo.getCheckCurrentCityLocation() == 0) {
            getCurrentLocation();
        }
	}

	@Override
	public void onPause() {
		super.onPause();

        // A result is set only if ch_location has moved off its initial 99 and differs from the
        // stored flag; it then carries ch_location as the "flags" extra.
        if (ch_location != 99 && location != ch_location) {
            SLog.i(LOG_TAG, "onPause] location setting changed in menusettings");
            Intent intent = new Intent();
            intent.putExtra("flags", ch_location);
            int CURRENT_LOCATION_SETTING_CHANGED = 19200;
            getActivity().setResult(CURRENT_LOCATION_SETTING_CHANGED, intent);
        }
		setActivityVisibleState(false);
        // Pairs with the registration in onResume; unregistering without a prior register would
        // throw.
        getActivity().unregisterReceiver(mFPResponseReceiver);
	}

	/**
	 * Reads the launch extras, then builds the rows and fills them from storage; it is safe to
	 * call again because setView clears the item lists first.
	 */
	public void init() {
		settingMode = getActivity().getIntent().getStringExtra("SETTING_MODE");
		settingvalue = getActivity().getIntent().getStringExtra("PACKAGE");
		globalSetting = getActivity().getIntent().getBooleanExtra("from_settings", false);
		setView();
		setValues();
	}


	private void setView() {
	    try {
			// Temperature Scale
			unit_preferences = (WGPDropDownPreference) findPreference(KEY_UNIT);
			if (unit_preferences != null) {
	            // clearItems stops the list from doubling when init runs more than once; row
	            // values are 0 for Celsius and 1 for Fahrenheit.
	            unit_preferences.clearItems();
				unit_preferences.addItem(getString(R.string.centigrade) + TEXT_PADDING, 0);
				unit_preferences.addItem(getString(R.string.farenheit) + TEXT_PADDING, 1);
				unit_preferences.setCallback(mUnitCallBack);
                setSummaryColor(unit_preferences, true);
			}

			autorefresh_preferences = (WGPDropDownPreference) findPreference(KEY_AUTOREFRESH);
			if (autorefresh_preferences != null) {
	            autorefresh_preferences.clearItems();
				// Values 0 to 5 match the row positions, so setValues can use the stored refresh
				// time as the selected position.
				autorefresh_preferences.addItem(getString(R.string.refresh_time_none), 0);
				autorefresh_preferences.addItem(getString(R.string.refresh_time_hour), 1);
				autorefresh_preferences.addItem(getString(R.string.refresh_time_3h), 2);
				autorefresh_preferences.addItem(getString(R.string.refresh_time_6h), 3);
				autorefresh_preferences.addItem(getString(R.string.refresh_time_12h), 4);
				autorefresh_preferences.addItem(getString(R.string.refresh_time_24h), 5);
				autorefresh_preferences.setCallback(mAutorefreshCallBack);

                setSummaryColor(autorefresh_preferences, true);
			}
			useCurrentCity_preferences = (WGPPreference) findPreference(KEY_SET_CURRENT_CITY);
			if (useCurrentCity_preferences != null) {
				useCurrentCity_preferences.setOnPreferenceClickListener(this);
                setSummaryColor(useCurrentCity_preferences, true);
			}
			PreferenceScreen useCityList_preferences = (PreferenceScreen) findPreference(KEY_SHOW_CITY_LIST);
            if (useCityList_preferences != null) {
                // On Gear Fit devices the city-list row is removed; elsewhere clicks on it go to
                // onPreferenceClick.
                if (DeviceUtil.isGearFit(getActivity().getApplicationContext())) {
                    getPreferenceScreen().removePreference(useCityList_preferences);
                } else {
                    useCityList_preferences.setOnPreferenceClickListener(this);
                }
			}
		} catch (NullPointerException e) {
            e.printStackTrace();
			SLog.e(LOG_TAG, "setView : preference is null");
		}
	}

    private void setSummaryColor(Preference preference, boolean color) {
        // The summary is recoloured only on Samsung devices, and a NoSuchMethodError from a plugin
        // library that lacks the call is ignored, leaving the default colour.
        if (DeviceUtil.isSamsungDevice(getActivity().getApplicationContext())) {
            try {
                PreferenceFactory.get().setSummaryColorToColorPrimaryDark(preference, color);
            } catch (java.lang.NoSuchMethodError e) {
            }
        }
    }

	public void setValues() {
	    SLog.i(LOG_TAG, "setValues");
		// Either retriever being set leads to a read through mCP, so getSettingInfo needs mCP even
		// when only mFP was given.
		if(mFP != null)
		{
			mSettingsInfo = getSettingInfo();
		}
        if(mCP != null)
        {
            mSettingsInfo = getSettingInfo();
        }

		// With no settings there is nothing to show, so the rows keep whatever they held before.
		if (mSettingsInfo == null) {
            SLog.e(LOG_TAG, "setValues] settingInfo is null");
			return;
		}

        location = mSettingsInfo.getCheckCurrentCityLocation();
		int unit = mSettingsInfo.getTempScale();
		int autorefresh = mSettingsInfo.getAutoRefreshTime();

		if (unit_preferences != null) {
			// Stored scale 1 selects row 0 (Celsius) and any other value selects row 1; for
			// example, a stored 0 shows Fahrenheit.
			unit_preferences.setSelectedPos(unit == 1 ? 0 : 1);
		}

		if (autorefresh_preferences != null) {
			autorefresh_preferences.setSelectedPos(autorefresh);
		}

		if (useCurrentCity_preferences != null) {
		    // The row reads On if either the use-location popup flag or the current-city flag is
		    // 1.
		    if (mSettingsInfo.getShowUseLocationPopup() == 1 || mSettingsInfo.getCheckCurrentCityLocation() == 1) {
                useCurrentCity_preferences.setSummary(R.string.on_text);
            } else {
                useCurrentCity_preferences.setSummary(R.string.off_text);
            }
		}

	}

	private void getCurrentLocation() {
        // Without a network connection only a toast appears and no lookup starts.
        if (!DeviceUtil.checkNetworkConnected(getActivity())) {
            ToastUtil.makeText(getActivity(), R.string.message_network_unavailable);
        } else {
            getLocationInfo();
        }
	}
    private void getLocationInfo() {
        hideAllDialog();
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        @SuppressWarnings("deprecation")
        boolean gpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The progress dialog appears only when GPS or network location is enabled, but the lookup
        // is requested through mFP either way.
        if (gpsEnable) {
            showLocatingDialog();
        }
        mFP.getCurrentLocation(true);
    }
	/**
	 * Handles lookup and data results; every message, known or not, ends with init, so the rows
	 * are rebuilt after each one.
	 */
	Handler getLocDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.GET_DATA_OK) {
			    // On a data result the detail screen for the last selected location is opened and
			    // this activity closes.
			    hideLoadingDialog();
				SettingInfo setting = mCP.getSettingInfo();
	            if(setting != null) {
	                Intent intent = IntentUtil.makeAppDetailIntent(getActivity().getApplicationContext(), setting.getLastSelLocation());
	                startActivity(intent);
	                getActivity().finish();
	            } else {
	                SLog.e(LOG_TAG, "Setting information is null!");
	            }
			} else if (msg.what == Constants.GET_DATA_NETWORK_ERROR) {
                // A network error gives a toast only while the screen is visible.
                if (isActivityVisible()) {
                    hideAllDialog();
                    ToastUtil.makeText(getActivity(), R.string.message_network_connnection_failed);
                }
			} else if (msg.what == Constants.GET_CURRENT_LOCATION_ERROR) {
			    hideLoadingDialog();
                if (isActivityVisible()) {
                    // Dialog 1015 offers a retry: positive runs getLocationInfo again, which first
                    // hides all dialogs, and negative hides them.
                    mPopupDialog = CommonDialog.showDialog(getActivity(), 1015,
                        new WeatherDialogInterface() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        getLocationInfo();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        hideAllDialog();
                                        break;
                                    default:
                                        break;
                                    }
                            }

                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        });
                }
			} else if (msg.what == Constants.GET_CURRENT_LOCATION_OK) {
				SLog.i(LOG_TAG, "GET_CURRENT_LOCATION_OK");

				// The found location is stored under the fixed key "cityId:current", so it takes
				// the current-city slot, and the current-city flag is then set to 1 and saved.
				WeatherInfo detailInfo = (WeatherInfo) msg.obj;
				// The city count is fetched only for the log line.
				int CityListCount = getCityCount();
				SLog.d(LOG_TAG, "MS@CityListCount : " + CityListCount);
				detailInfo.setKey("cityId:current");
				saveData(detailInfo);
				hideAllDialog();
                mSettingsInfo.setCheckCurrentCityLocation(1);
                setSettingInfo();
                mSettingsInfo.clearChanges();
			} else if (msg.what == 999) {
				hideAllDialog();
				getActivity().setResult(999, null);
				getActivity().finish();
			}
			init();
		}
	};
    public void showLocatingDialog() {
        // The screen stays on while locating; the dismiss listener clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The dialog is created once and reused; the dismiss listener nulls the field, so the next
        // call builds a new one.
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialog.show(getActivity(), null,
                    getString(R.string.dialog_gps_progressing), true, true);
            mLoadingDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoadingDialog = null;
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        // The dialog can still be cancelled with back, because ProgressDialog.show was called with
        // cancelable true, but not by touching outside it.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    /**
     * dismiss can throw if the window is already gone, so the error is logged and the field is
     * cleared either way.
     */
    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception ex) {
            	SLog.eng("", "AddCityActivity.hideLoadingDialog() " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
            mLoadingDialog = null;
        }
    }

	/**
	 * Turns a unit row choice into a stored scale and saves it; returning false leaves the row
	 * update to setSelectedItem.
	 */
	WGPDropDownPreference.Callback mUnitCallBack = new WGPDropDownPreference.Callback() {

		@Override
		public boolean onItemSelected(int pos, Object value) {

			int result = -1;

			if (mSettingsInfo == null) {
                SLog.d(LOG_TAG, "onItemSelected] SettingInfo is null");
				return false;
			}

			int from = mSettingsInfo.getTempScale();
			// The row value is inverted: value 0 (Celsius) stores scale 1 and value 1 stores scale
			// 0, matching the mapping in setValues.
			int to = Integer.parseInt(value.toString()) == 0 ? 1 : 0;

            mSettingsInfo.setTempScale(to);
			result = setSettingInfo();

            SLog.d(LOG_TAG, "onItemSelected] from=" + from + " > to=" + to + ", Update Result=" + result);

			// A save result of -1 is passed up as the activity result and the screen closes; any
			// other result moves the row and clears the change set.
			if (-1 == result) {
				getActivity().setResult(result);
				getActivity().finish();
			} else {
                unit_preferences.setSelectedItem(pos, false);
                mSettingsInfo.clearChanges();
			}

			return false;
		}
	};

	WGPDropDownPreference.Callback mAutorefreshCallBack = new WGPDropDownPreference.Callback() {

		@Override
		public boolean onItemSelected(int pos, Object value) {

			// Selections during creation or before settings load are ignored and return false.
			if (isCreating || mSettingsInfo == null) {
                SLog.d(LOG_TAG, "mAutorefreshCallBack] " + isCreating + " || SettingInfo is null");
				return false;
			}

			int result = -1;
			final int refreshTime = Integer.parseInt(value.toString());

            // Turning refresh on from off asks for confirmation first when the provider type is
            // local or the vendor is US and a SIM is present; other changes are saved at once.
            if ((isLocalAreaCPType() || DeviceUtil.isUSVender()) && DeviceUtil.isSimEnabled(getActivity())
                    && Integer.parseInt(value.toString()) != 0
                    && mSettingsInfo.getAutoRefreshTime() == 0) {
                // Off => On
                CommonDialog.showDialog(getActivity(), 1012,
                    new WeatherDialogInterface() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // Dismissing, cancelling or declining the dialog puts the list back on
                            // row 0 (off) unless the new interval was saved. A refused switch-on
                            // then never shows as active.
                            if (autorefresh_preferences != null && mSettingsInfo != null
                                    && mSettingsInfo.getAutoRefreshTime() == 0) {
                                autorefresh_preferences.setSelectedPos(0);
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            SLog.d(LOG_TAG, "mAutorefreshCallBack] " + button);
                            // The pressed button is recorded before it is handled, so
                            // getButtenTypeCheck reflects the last click.
                            setButtenTypeCheck(button);
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The next refresh time is computed through Utils.getNextTime
                                    // and stored with the new interval in one save.
                                    mSettingsInfo.setAutoRefreshTime(refreshTime);
                                    long autoref = Utils.getNextTime(getActivity(), true, false);
                                    mSettingsInfo.setAutoRefNextTime(autoref);
                                    int result = setSettingInfo();
                                    SLog.d(LOG_TAG, "mAutorefreshCallBack] #1 RefreshTime=" + refreshTime + ", Result=" + result);
                                    if (-1 == result) {
                                        getActivity().setResult(result);
                                        getActivity().finish();
                                    } else {
                                        autorefresh_preferences.setSelectedItem(pos, false);
                                        mSettingsInfo.clearChanges();
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                case DialogInterface.BUTTON_NEUTRAL:
                                    // Declining leaves the stored interval at 0 and moves the row
                                    // back to off.
                                    if (autorefresh_preferences != null) {
                                        autorefresh_preferences.setSelectedPos(0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            if (autorefresh_preferences != null) {
                                autorefresh_preferences.setSelectedPos(0);
                            }

                        }
                    });
            } else {
                // Turning refresh off stores 0 and a freshly computed next time, then saves; a
                // result of -1 closes the screen.
                if (refreshTime == 0) { // Off
                    mSettingsInfo.setAutoRefreshTime(refreshTime);
                    long autoref = Utils.getNextTime(getActivity(), true, false);
                    mSettingsInfo.setAutoRefNextTime(autoref);
                    result = setSettingInfo();
                    SLog.d(LOG_TAG, "mAutorefreshCallBack] #2 RefreshTime=" + refreshTime + ", Result=" + result);
                    if (-1 == result) {
                        getActivity().setResult(result);
                        getActivity().finish();
                    } else {
                        autorefresh_preferences.setSelectedItem(pos, false);
                        mSettingsInfo.clearChanges();
                    }

                } else {
                    // Changing between nonzero intervals saves the new interval and next time the
                    // same way, without the confirmation dialog.
                    mSettingsInfo.setAutoRefreshTime(refreshTime);
                    long autoref = Utils.getNextTime(getActivity(), true, false);
                    mSettingsInfo.setAutoRefNextTime(autoref);
                    result = setSettingInfo();
                    SLog.d(LOG_TAG, "mAutorefreshCallBack] #3 RefreshTime=" + refreshTime + ", Result=" + result);
                    if (-1 == result) {
                        getActivity().setResult(result);
                        getActivity().finish();
                    } else {
                        autorefresh_preferences.setSelectedItem(pos, false);
                    }
                }
            }
			return false;
		}
	};
    /**
     * Dismisses the loading, network-error and popup dialogs, ignoring any exception from a window
     * that is already gone.
     */
    private void hideAllDialog() {
	    hideLoadingDialog();
        if (mNetworkErrorDialog != null) {
            try {
                mNetworkErrorDialog.dismiss();
            } catch (Exception e) {
          }
        }
        if(mPopupDialog != null) {
            try {
                mPopupDialog.dismiss();
            } catch (Exception e) {
        }
        }
    }

	private void saveData(WeatherInfo detailInfo) {
		// A full database while inserting returns 999 as the activity result and closes the
		// screen; other insert results are ignored.
		if (Constants.DB_ERROR_MEMORY_FULL == Utils.insertInfo(getActivity(), mCP, detailInfo)) {
			getActivity().setResult(999, null);
			getActivity().finish();
		}
	}

	/**
	 * Maps a count of -1 or 0 to 999 and any other count to 0; for example, 3 gives 0.
	 */
	private int checkResultCode(int countResult) {
		int tempResultCode = 0;
		if (-1 == countResult) {
			tempResultCode = 999;
		} else if (countResult == 0) {
			tempResultCode = 999;
		}
		return tempResultCode;
	}

    /**
     * True only for provider types KOR, CMA and JPN; a null type gives false.
     */
    public boolean isLocalAreaCPType() {
        String cptype = WeatherCscFeature.getConfigCpType();
        if (cptype != null
                && (cptype.equals("KOR") || cptype.equals("CMA") || cptype
                        .equals("JPN"))) {
            SLog.d(LOG_TAG, "Local cp type");
            return true;
        }
        return false;
    }

    /**
     * Rereads and shows the settings each time the widget-update broadcast arrives.
     */
    private BroadcastReceiver mFPResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SLog.d(LOG_TAG, "mFPResponseReceiver onReceive");
            setValues();
        }
    };
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    SLog.i(LOG_TAG, "onPreferenceChange");
		// Rows here report through their own callbacks or click listeners, so change events are
		// only logged and refused.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SLog.d(LOG_TAG, "onPreferenceClick : " + preference.getKey());
		if (preference.getKey().equals(KEY_SET_CURRENT_CITY)) {
			Intent intent = new Intent(getActivity(), WeatherSettingsUseCurrentLocation.class);
			// The launch extras are forwarded only when a package name was given or the screen
			// came from global settings.
			if (settingvalue != null || globalSetting) {
				intent.putExtra("PACKAGE", settingvalue);
				intent.putExtra("from_settings", globalSetting);
			}
			startActivity(intent);
		}

		if (preference.getKey().equals(KEY_SHOW_CITY_LIST)) {
			// The city list opens after a 250 ms delay posted on the current thread's looper.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(), CityListActivity.class);
					startActivity(intent);
				}
			}, 250);
		}
		return false;
	}

	/**
	 * Records the dialog button code; getButtenTypeCheck returns it.
	 */
	public void setButtenTypeCheck(int Check) {
		CheckType = Check;
	}

	public int getButtenTypeCheck() {
		return CheckType;
	}

    /**
     * Formats a millisecond timestamp as a time of day using the device's locale and 12 or 24 hour
     * setting.
     */
    public String checkDateFormat(long setTime) {
        DateFormat timeformat = android.text.format.DateFormat.getTimeFormat(getActivity());
        Date date = new Date(setTime);
        return timeformat.format(date);
    }

    /**
     * Handles a result bundle from the data service by its type; geoposition and local results are
     * not acted on.
     */
    public void receiveSuccessResponse(Bundle resultData) {
        RetrieverData data = new RetrieverData(resultData);
        int nType = data.getType();
        SLog.d(LOG_TAG, "receiveSuccessResponse] type=" + nType);
        if (nType == WeatherDataServiceConstant.TYPE.SETTING.ordinal()) {
            // A received SettingInfo is shown and then providers are notified through a broadcast;
            // a null one is ignored.
            SettingInfo settingInfo = data.unpackData(SettingInfo.class);
            if (settingInfo != null) {
                SLog.d(LOG_TAG, "receiveSuccessResponse] SettingInfo is not null, " + isCreating);
                mSettingsInfo = settingInfo;
                // setValues rereads from mCP whenever a retriever is set, so the shown values come
                // from storage rather than the unpacked copy in that case.
                setValues();

                BroadcastIntentUtil.sendBroadCastToProvider(getActivity().getApplicationContext(), "WeatherSettingsFragment");
            }

        } else if (nType == WeatherDataServiceConstant.TYPE.CURRENTLOC.ordinal()) {
            WeatherInfo receivedData = data.unpackData(WeatherInfo.class);
            // The received location is inserted only when there is no current city yet or its
            // location string differs.
            WeatherInfo currentCity = mCP.getCity("cityId:current", true);
            if (currentCity != null && currentCity.getLocation().equals(receivedData.getLocation())) {
                SLog.d(LOG_TAG, "receiveSuccessResponse] exist current location");
            } else {
                SLog.d(LOG_TAG, "receiveSuccessResponse] save current location, "
                        + ((currentCity != null) ? (currentCity.getLocation() + ", " + currentCity.getName()) : "null"));

                Utils.insertInfo(getActivity().getApplicationContext(), mCP, receivedData);
            }
        } else if (nType == WeatherDataServiceConstant.TYPE.GEOPOSITION.ordinal()) {
            // Geoposition responses are not handled here
        } else if (nType == WeatherDataServiceConstant.TYPE.LOCAL.ordinal()) {
            SLog.d(LOG_TAG, "receiveSuccessResponse] type=WeatherDataServiceConstant.TYPE.LOCAL");
            return;
        }
    }

    /**
     * Reads the stored settings through mCP; needs mCP to be set.
     */
    public SettingInfo getSettingInfo() {
        SLog.d(LOG_TAG, "getSettingInfo]");
        return mCP.getSettingInfo();
    }

    /**
     * Persists mSettingsInfo through mCP and returns its result code; callers treat -1 as failure.
     */
    public int setSettingInfo() {
        SLog.d(LOG_TAG, "setSettingInfo]");
        return mCP.setSettingInfo(mSettingsInfo);
    }

    public int getCityCount() {
        SLog.d(LOG_TAG, "getCityCount]");
        return mCP.getCityCount();
    }

    /**
     * Passes coordinates and a language to mFP to resolve a position; needs mFP to be set.
     */
    public void getGeoPosition(String latitude, String longitude, String language) {
        SLog.d(LOG_TAG, "getGeoPosition]");
        mFP.getGeoPosition(latitude, longitude, language);
    }
}
