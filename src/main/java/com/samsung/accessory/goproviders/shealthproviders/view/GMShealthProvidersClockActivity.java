/*
 * A settings screen for the pedometer clock that lets the user toggle showing the date and pick a
 * text colour, both stored through SharedPreferencesHelper. onCreate chooses a tablet or phone
 * layout from a system property. It then loads the saved values into the checkbox and subtitle and
 * connects row clicks to setCheckShow_date and setTextColor. It also registers a
 * SettingClickBroadCast for the click-data action, which is unregistered in onDestroy. Leaving
 * through back or any menu item sends that same action before the activity finishes. Finishing on
 * gear disconnect is inherited from BaseActivity.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.SystemPropertiesProxy;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class GMShealthProvidersClockActivity extends BaseActivity {

    public static final String TAG = "SHealth_Provider - " + GMShealthProvidersSettingActivity.class.getSimpleName();
    
    private SettingClickBroadCast mClickBroadCast = new SettingClickBroadCast();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Only a property value containing "tablet" selects the tablet layout; null or any other
    	// value gives the phone layout.
    	String characteristics = SystemPropertiesProxy.get(getApplicationContext(), "ro.build.characteristics");
        if (characteristics != null && characteristics.contains("tablet")) {
            setContentView(R.layout.activity_gmpedo_clock_tablet);
        } else {
        	setContentView(R.layout.activity_gmpedo_clock);
        }
        getActionBar().setTitle(R.string.pedoclock);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.b_wmanager_actionbar_clock);
        // Must run after setContentView, or the subtitle view is not found and no text is set.
        setTextSubColor();
        
        boolean show_dateCheck = false;
		// If reading the preference fails, the value stays false and the box starts unchecked.
		try {
			show_dateCheck = SharedPreferencesHelper.getSharedHelper().getShowDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.show_checkbox);
		checkBox.setChecked(show_dateCheck);
        
        LinearLayout showDateLayout = (LinearLayout) findViewById(R.id.pedoShowlayout);
        // Tapping anywhere on the row flips the checkbox and the stored value together.
        showDateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCheckShow_date();
			}
		});
        
        LinearLayout textColorLayout = (LinearLayout) findViewById(R.id.pedoClockTextLayout);
        textColorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTextColor();
			}
		});
        
        // SettingClickBroadCast answers this action by sending a data-request action.
        IntentFilter clickFilter = new IntentFilter();
        clickFilter.addAction("sec.intent.action.RECEIVER_ACTION_CLICK_DATA");

        LocalBroadcastManager.getInstance(this).registerReceiver(mClickBroadCast, clickFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WLOG.d(TAG, "GMClocksetting onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WLOG.d(TAG, "GMClocksetting onResume()");
    }

    @Override
    public void onBackPressed() {
        // Sending internal data for click on setting
        FunctionUtil.sendDataToInternal("sec.intent.action.RECEIVER_ACTION_CLICK_DATA");
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClickBroadCast);

        WLOG.d(TAG, "GMClocksetting onDestory()");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, is handled like back: send the click action, then finish.
        FunctionUtil.sendDataToInternal("sec.intent.action.RECEIVER_ACTION_CLICK_DATA");
        finish();
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Shows a single-choice dialog of colour names. The stored value and the list index are
     * inverted. A stored 0 pre-selects index 1, and any other stored value pre-selects index 0.
     * Choosing index 0 stores 1, and any other index stores 0.
     */
    public void setTextColor() {
        String[] items = this.getResources().getStringArray(R.array.Text_colour_arry);
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        // Custom title
        mDialog.setTitle(getString(R.string.text_color));
        
        int checkedItem = 0;
        try {
            checkedItem = SharedPreferencesHelper.getSharedHelper().getTextColour();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        int checkedIndex= 0;
        if(checkedItem == 0) {
            checkedIndex = 1;
        } else {
            checkedIndex = 0;
        }
        
        mDialog.setSingleChoiceItems(items, checkedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int m_index) {
                        int select_val = 0;
                        if(m_index == 0) {
                            select_val = 1;
                        } else {
                            select_val = 0;
                        }
                        
                        try {
                            SharedPreferencesHelper.getSharedHelper().SetTextColour(select_val);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        // Refreshes the subtitle from the value just written, then closes the
                        // dialog.
                        setTextSubColor();
                        dialog.dismiss();
                    }
                });
        // Exit button setting
        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.show();
    }
    
    /**
     * Shows the stored colour's name using the same inversion as setTextColor: stored 0 shows
     * items[1] and stored 1 shows items[0]. If the read fails, the value stays 0 and items[1] is
     * shown.
     */
    public void setTextSubColor() {
        int period_index = 0;
        try {
            period_index = SharedPreferencesHelper.getSharedHelper().getTextColour();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(period_index ==  0) {
            period_index = 1;
        } else {
            period_index = 0;
        }
        String[] items= this.getResources().getStringArray(R.array.Text_colour_arry);
        TextView subTitleText = (TextView)findViewById(R.id.sub_title_text);
        if (subTitleText != null) {
            subTitleText.setText(items[period_index]);
        }
    }
    
    /**
     * Flips the checkbox and stores the new state, so a checked box becomes unchecked on screen
     * and false in preferences.
     */
    public void setCheckShow_date() {
    	boolean show_dateCheck = true;
    	CheckBox checkBox = (CheckBox) findViewById(R.id.show_checkbox);
    	show_dateCheck = checkBox.isChecked();
    	checkBox.setChecked(!show_dateCheck);
    	
    	try {
    		SharedPreferencesHelper.getSharedHelper().SetShowDate(!show_dateCheck);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
