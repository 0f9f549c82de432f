package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Settings fragment that pages through the SOS help screens; how many pages appear depends on
 * watch HFP support, Glympse support and the selected safety solution.
 */
public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private static String TAG = HMSettingSendHelpMessage_Solis.class.getSimpleName();

    private TextView mFaketext2 ;
    /**
     * Static, so these values are shared by every instance; updatescreen() reloads
     * selected_safety_mode from the DB.
     */
    private static String selected_safety_mode = "";
    private static int safety_solution_available = 0;
    private static int safety_solution_install = 0;
    private Activity mContext = null;
    private TextView mFaketext ;

    private boolean isGlympseSupported = true;
    private  int pagerMaxHeight = 0;
    private class HMSettingSendHelpMessageAdapter extends PagerAdapter {
        final private LayoutInflater mInflater;

        public HMSettingSendHelpMessageAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            Log.i(TAG, "instantiateItem()");
            Log.d(TAG, "position : " + position);
            // This default layout stays in use only for a position outside 0 to 3.
            View rootView = mInflater.inflate(R.layout.activity_settings_send_help_message_viewpager_gear3, null);
            switch (position) {
                case 0:
                    rootView = mInflater.inflate(R.layout.setting_sos_gearo_page1_solis, null);
                    break;
                case 1:
                    // Without Glympse, page 2 takes the no-Glympse layout and page 3 reuses the
                    // page-4 layout, so the flow still ends on the final page.
                    if (!isGlympseSupported) {
                        Log.i(TAG, " 2nd position isGlympseSupported = TRUE ");
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page2_no_glympse, null);
                    } else {
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page2_solis, null);
                        Log.i(TAG, " 2nd position isGlympseSupported = FALSE ");
                    }
                    break;

                case 2:
                    if (!isGlympseSupported) {
                        Log.i(TAG, " 3rd position isGlympseSupported = TRUE ");
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page4_solis, null);
                    } else {
                        Log.i(TAG, " 3rd position isGlympseSupported = FALSE ");
                        rootView = mInflater.inflate(R.layout.setting_sos_gearo_page3_solis, null);
                    }
                    break;

                case 3:
                    rootView = mInflater.inflate(R.layout.setting_sos_gearo_page4_solis, null);
                    break;


            }
            ((ViewPager) container).addView(rootView, 0);
            // The inflated view is its own page key, which is why isViewFromObject compares by
            // identity.
            return rootView;
        }


        @Override
        public int getCount() {
            // Page counts: no HFP gives 2 pages without Glympse or 3 with it; with HFP, a
            // non-Samsung solution gives 1 page, otherwise 3 or 4 by Glympse support.
            int numpages = 3;
            // Checked on every call, so the count follows the device that is currently connected.
            boolean isSupportWatchHFP = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext), "support.hfp");

            if (!isSupportWatchHFP) {
                if (!isGlympseSupported) {
                    numpages = 2;
                    Log.i(TAG, " GLYMPSE_WITHOUT_HFP = 2 ");
                } else {
                    numpages = 3;
                    Log.i(TAG, " WC1_NUM_PAGES = 3 ");
                }

            } else {
                // A non-Samsung safety solution that is available and installed shows a single page
                if ((selected_safety_mode != null) && (!selected_safety_mode.equalsIgnoreCase("samsung")) && safety_solution_available == 1 && safety_solution_install == 1) {
                    numpages = 1;
                    Log.i(TAG, " ADT_NUM_PAGES = 1 ");
                } else {
                    Log.i(TAG, " NUM_PAGES = 4 ");
                    if (!isGlympseSupported) {
                        numpages = 3;
                        Log.i(TAG, " GLYMPSE_WITH_HFP = 3 ");
                    } else {
                        numpages = 4;
                        Log.i(TAG, " NUM_PAGES = 4 ");
                    }
                }
            }

            return numpages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            Log.i(TAG, "isViewFromObject()");

            return view == object;
        }

        @Override
        public void startUpdate(View container) {

            Log.i(TAG, "startUpdate()");
        }

        @Override
        public void finishUpdate(View container) {

            Log.i(TAG, "finishUpdate()");
            // Runs after every pager transaction, so the layout visibility and the tallest height
            // are refreshed on each page change.
            updatescreen();

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter keeps no state of its own for the pager to restore.
            return null;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public int getItemPosition(Object object) {

          return super.getItemPosition(object);


        }

    };

    private void updatescreen() {
        // Any failure here, such as a view that is missing from the current layout, is logged and
        // ignored.
        try {
            Log.i(TAG, "updatescreen()");
            LinearLayout SOSlayout;
            LinearLayout NS_SOSlayout;
            ImageView SOSimage = (ImageView) getActivity().findViewById(R.id.safety_image);
            ViewGroup.LayoutParams layoutParams = SOSimage.getLayoutParams();
            // With no stored choice, the mode falls back to "samsung".
            selected_safety_mode = HostManagerUtils.getDBString(mContext,
                    "pref_emergency_user_select", "samsung");
            SOSlayout = (LinearLayout) getActivity().findViewById(R.id.pager2);
            NS_SOSlayout = (LinearLayout) getActivity().findViewById(R.id.ns_sos_munual);
            if ((selected_safety_mode != null)
                    && selected_safety_mode.equalsIgnoreCase("samsung")) {

                SOSlayout.setVisibility(View.VISIBLE);
                NS_SOSlayout.setVisibility(View.GONE);

            } else {

                SOSlayout.setVisibility(View.VISIBLE);
                NS_SOSlayout.setVisibility(View.GONE);
            }


            // pagerMaxHeight only grows: measured heights of 120 and then 90 leave it at 120.
            if (pagerMaxHeight < mFaketext.getMeasuredHeight()) {
                pagerMaxHeight = mFaketext.getMeasuredHeight();
            }
            if (pagerMaxHeight < mFaketext2.getMeasuredHeight()) {
                pagerMaxHeight = mFaketext2.getMeasuredHeight();
            }
            Log.d(TAG, "image height : " + layoutParams.height);
            Log.d(TAG, "text height : " + mFaketext.getMeasuredHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
