/*
 * Portrait activity shown as a bottom-anchored window 80% as tall as the visible display, with the
 * action bar hidden, hosting one TutorialFragment. It publishes itself through the static mContext
 * read by getInstance() and clears that on destroy only while it is still the registered instance.
 * finish plays a slide-down exit animation.
 */
package com.samsung.android.gearoplugin.activity.setupwizard;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setupwizard.tutorial.TutorialFragment;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

public class SetupWizardTutorialActivity extends GeneralActivity {
    private static final String TAG = SetupWizardTutorialActivity.class.getSimpleName();

    /**
     * Set by each onCreate, so a newer instance replaces an older one; cleared only by the
     * instance that set it.
     */
    public static Context mContext;

    private Fragment mFragment;
    protected ActionBarHelper mActionBarHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setupwizard_tutorial);
        getWindow().setGravity(Gravity.BOTTOM);
        Rect rectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Example: a visible frame of 1080 by 2000 gives a window 1080 wide and (int)(2000 * 0.8)
        // = 1600 tall, anchored to the bottom by the gravity above.
        getWindow().getAttributes().width = rectangle.width();
        getWindow().getAttributes().height = (int)(rectangle.height() * 0.8f);
        getWindow().setBackgroundDrawableResource(R.drawable.tutorial_dialog_background);

        mActionBarHelper = getActionBarHelper();
        mActionBarHelper.hideActionBar();

        mContext = this;

        init();
    }

    /**
     * Returns the most recently created instance until it is destroyed, or null when there is none.
     */
    public synchronized static Context getInstance() {
        return mContext;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this check, an older instance destroyed after a newer one was created would
        // clear the newer reference.
        if (mContext == this) {
            mContext = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses the slide-down animation while the next
        // screen stays still.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_animation);
    }

    private void init() {
        // mFragment is set only here, so a fresh instance always creates the fragment, with an
        // empty argument bundle, replacing whatever the container holds.
        if (mFragment != null) {
            Log.d(TAG, "init()::mFragment is not null");
        } else {
            mFragment = new TutorialFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Bundle bundle = new Bundle();
            mFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, mFragment);
            fragmentTransaction.commit();
        }
    }

}
