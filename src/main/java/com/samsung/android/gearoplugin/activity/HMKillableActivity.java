package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.DataCacheManager;

import java.util.ArrayList;

/**
 * Base of the plugin's main screen: the drawer (registered watches and options) around the
 * content (the tabs, the connection status and the pager), the watch it shows (mDeviceId) and the
 * registry rows of the registered watches. A subclass says how it disconnects and which icons it
 * shows.
 */
public abstract class HMKillableActivity extends FragmentActivity {
    private static final String TAG = HMKillableActivity.class.getSimpleName();

    protected String mDeviceId;
    protected boolean isFinishedByUser = false;
    /** Set once the registry rows were re-read, so the drawer and title follow them. */
    protected boolean afterDBUpdate = false;
    protected MainDrawerLayout mDrawerLayout;
    protected View mContent;
    protected View mDrawerNavIcon;
    protected TabLayout mTabLayout;
    protected ListView mDeviceListView;
    protected ListView mOptionListView;
    private final DataCacheManager mDataCacheManager = new DataCacheManager();

    /**
     * The drawer of the main screen; setContentView puts the screen's content in its content frame.
     */
    public static class MainDrawerLayout extends DrawerLayout {
        public MainDrawerLayout(Context context) {
            super(context);
        }

        public MainDrawerLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setContentView(View content) {
            ViewGroup frame = findViewById(R.id.drawer_content_frame);
            if (content.getParent() == frame) {
                return;
            }
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            frame.addView(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() deviceId " + mDeviceId);
        setContentView(R.layout.hm_main_drawer_layout);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDeviceListView = findViewById(R.id.drawer_device_list);
        mOptionListView = findViewById(R.id.drawer_option_list);
        mContent = getLayoutInflater().inflate(R.layout.hm_root_activity_content, mDrawerLayout, false);
        mDrawerLayout.setContentView(mContent);
        mDrawerNavIcon = findViewById(R.id.drawer_nav_icon);
        mTabLayout = findViewById(R.id.tabs);
    }

    public void setDeviceId(String deviceID) {
        mDeviceId = deviceID;
    }

    public ArrayList<DeviceRegistryData> getCachedAllDeviceData() {
        return mDataCacheManager.getCachedAllDeviceData(this);
    }

    public int getNumOfRegisteredDevices() {
        ArrayList<DeviceRegistryData> list = getCachedAllDeviceData();
        return list == null ? 0 : list.size();
    }

    /** Marks the shown watch as the last launched one in the registry and re-reads the rows. */
    protected void updateDeviceDB() {
        if (mDeviceId != null) {
            new RegistryDbManagerWithProvider().updateDeviceLastLaunchRegistryData(mDeviceId, this);
        }
        mDataCacheManager.resetCachedAllDeviceData(this);
        afterDBUpdate = true;
        initializeActionbarTitle();
    }

    /** The title of the screen is the name of the watch it shows. */
    protected void initializeActionbarTitle() {
        TextView title = findViewById(R.id.root_title);
        if (title == null) {
            return;
        }
        String name = null;
        ArrayList<DeviceRegistryData> list = getCachedAllDeviceData();
        if (list != null) {
            for (DeviceRegistryData data : list) {
                if (data.deviceBtID != null && data.deviceBtID.equals(mDeviceId)) {
                    name = data.deviceName;
                }
            }
        }
        title.setText(name != null ? name : getString(R.string.gearmanager_app_name));
    }

    protected abstract void disconnect(Handler hostManagerInterfaceHandler);

    public abstract int getDeviceStatus();

    protected abstract Drawable getSelectedAppIcon();

    protected abstract Drawable getNormalAppIcon();

    /**
     * Page up/down and move home/end keys scroll the scroll view scrollId of root.
     */
    public static void setKeyListener(View root, int scrollId, Activity activity) {
        if (root == null) {
            return;
        }
        final ScrollView scrollView = root.findViewById(scrollId);
        if (scrollView == null) {
            return;
        }
        scrollView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_PAGE_UP:
                        return scrollView.pageScroll(View.FOCUS_UP);
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                        return scrollView.pageScroll(View.FOCUS_DOWN);
                    case KeyEvent.KEYCODE_MOVE_HOME:
                        return scrollView.fullScroll(View.FOCUS_UP);
                    case KeyEvent.KEYCODE_MOVE_END:
                        return scrollView.fullScroll(View.FOCUS_DOWN);
                    default:
                        return false;
                }
            }
        });
    }
}
