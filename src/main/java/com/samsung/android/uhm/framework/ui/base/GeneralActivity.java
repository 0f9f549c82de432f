/*
 * Base screen that hosts one fragment at a time in the general_layout container, under an action
 * bar built by ActionBarHelper. onCreate builds the bar, calls customizeActionBar for subclasses,
 * then sets the title padding after a 100 ms delay. showFragment chooses commit or
 * commitAllowingStateLoss from isSaveInstanceState, which onSaveInstanceState sets and
 * onRestoreInstanceState clears. Permissions are checked on create and on each resume through a
 * PermissionHelper built with this activity as its PermissionInterface.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.HMSettingSendHelpMessage_Solis;
import com.samsung.android.gearoplugin.commonui.UIUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.PermissionHelper;
import com.samsung.android.gearoplugin.util.PermissionInterface;
import com.samsung.android.gearoplugin.util.SALogUtil;

public class GeneralActivity extends FragmentActivity implements ActionBarHelper.ActionBarListener, PermissionInterface {
    private static String TAG = GeneralActivity.class.getSimpleName();
    private ActionBarHelper mActionBarHelper;
    private PermissionHelper permissionHelper;
    /**
     * True between onSaveInstanceState and onRestoreInstanceState; while true, fragment
     * transactions are committed with state loss allowed.
     */
    protected boolean isSaveInstanceState = false;
    /**
     * Subclasses set a nonzero drawable id before super.onCreate runs; zero leaves the helper's
     * default selector.
     */
    protected int mActionBarButtonSelectorId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // checkForPermission creates a helper when none exists; the next line then replaces it
        // with a new one.
        checkForPermission();
        permissionHelper = new PermissionHelper(this, this);
        brandGlowEffect();
        setContentView(R.layout.general_layout);

        mActionBarHelper = new ActionBarHelper(this);

        // Applied before createActionBar so the bar is built with this selector.
        if (mActionBarButtonSelectorId != 0) {
            mActionBarHelper.setActionBarButtonSelectorId(mActionBarButtonSelectorId);
        }
        mActionBarHelper.createActionBar();
        // Tints the back-arrow drawable with the theme text color before it is set as the up
        // button.
        UIUtils.setColorFilter(getResources().getColor(R.color.daynight_dark_theme_text_color),
                getResources().getDrawable(R.drawable.plugin_winset_ic_ab_back));
        mActionBarHelper.setActionBarUpButton(R.drawable.plugin_winset_ic_ab_back);
        mActionBarHelper.setActionBarListener(this);

        // Hook called after the bar exists, so overrides can change it; the base version does
        // nothing.
        customizeActionBar();

        //to set padding after setting title
        Handler handler = new Handler();
        // Runs after 100 ms so the padding is computed once the title set during creation is in
        // place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "action::postDelayed()");
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleRightPadding();
                }
            }
        }, 100);

    }

    public void showFragment(BaseFragment fragmentClass) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.general_layout, fragmentClass);
        // A plain commit after onSaveInstanceState throws IllegalStateException, so the state-loss
        // variant is used once state has been saved.
        if (isSaveInstanceState) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        ft.show(fragmentClass);
    }

    public ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    /** The window's own title is hidden behind the helper's bar: a screen's setTitle shows there. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before onCreate creates the helper, only the window title changes; a null title is not
        // passed on.
        if (mActionBarHelper != null && title != null) {
            mActionBarHelper.setActionBarTitle(title.toString());
        }
    }

    protected void customizeActionBar() {

    }

    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // Rechecks permissions each time the screen comes back, since they can change while it is
        // in the background.
        checkForPermission();
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed starts");
        // An IllegalStateException from the base back handling is printed and swallowed, so the
        // screen stays as it is instead of crashing.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onBackPressed ends");
    }


    public void closeScreen() {
        // When the "class" extra contains HMSettingSendHelpMessage_Solis's class name, a fixed
        // logging event is recorded before closing; finish runs in every case, including a missing
        // extra.
        String classTest = getIntent().getStringExtra("class");
        if (classTest != null) {
            if (classTest.contains(HMSettingSendHelpMessage_Solis.class.getName())) {
                Log.d(TAG, " HMSettingSendHelpMessage_Solis CloseScreen ");

                SALogUtil.insertSALog(
                        "300",
                        1000L,
                        "");
            }
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isSaveInstanceState = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isSaveInstanceState = false;
    }

    void brandGlowEffect() {
        // Only on API level 19 and below; the platform overscroll glow and edge drawables are
        // looked up by name in the "android" package and tinted with the boundary color.
        if (Build.VERSION.SDK_INT <= 19) {
            Drawable androidGlow;
            int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
            androidGlow = getResources().getDrawable(glowDrawableId);
            androidGlow.setColorFilter((getResources().getColor(R.color.boundry_effect_color)), PorterDuff.Mode.SRC_IN);
            int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
            Drawable androidEdge;
            androidEdge = getResources().getDrawable(edgeDrawableId);
            androidEdge.setColorFilter((getResources().getColor(R.color.boundry_effect_color)), PorterDuff.Mode.SRC_IN);
        }
    }

    private void checkForPermission() {
        Log.d(TAG, "checkForPermission()");
        // Lazily creates the helper so the call at the start of onCreate works before the field is
        // set. The permission list is read, but only its size is logged.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this, this);
        }
        permissionHelper.getPermissionList();
        if (permissionHelper.getPermissionList() != null) {

            Log.d(TAG, "get permission list size: " + permissionHelper.getPermissionList().size());

            if (permissionHelper.getPermissionList().size() > 0) {
            }
        }
    }

    /**
     * PermissionInterface callbacks; here they only log, and subclasses override them to react.
     */
    public void permissionGranted() {
        Log.i(TAG, "permissionGranted()");
    }

    @Override
    public void permissionDenied() {
        Log.i(TAG, "permissionDenied()");
    }
}
