/*
 * Builds and launches intents for HMSecondFragmentActivity, naming the fragment to show by its
 * class name in the "class" extra. An optional IntentHandler adds further extras before launch.
 * The for-result variant casts the context to Activity, so it needs an Activity context.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.samsung.android.gearoplugin.constant.GlobalConst;

// usage : create the HMSecondFragmentActivity and open specific fragment class
public abstract class Navigator {

    public static Intent getSecondLvlIntent(Context context, Class clsFragment,
                                            IntentHandler handler) {
        Intent i = new Intent(context, HMSecondFragmentActivity.class);
        i.putExtra("class", clsFragment.getName());
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The handler runs after the "class" extra is set, so it can add extras or replace that
        // one.
        if (handler != null) {
            handler.addDataToIntent(i);
        }
        return i;
    }

    public static void startSecondLvlFragment(Context context, Class clsFragment,
                                              IntentHandler handler) {
        context.startActivity(getSecondLvlIntent(context, clsFragment, handler));
    }

    public static void startActivityFromResult(Context context, Class clsFragment,
                                               IntentHandler handler) {
        ((Activity) context).startActivityForResult(getSecondLvlIntent(context, clsFragment, handler), GlobalConst.ACTIVITY_FLAG_REQUEST_SECONDFRAGMENTACTIVITY);
    }

    public static void startSecondLvlFragment(Context context, Class clsFragment) {
        startSecondLvlFragment(context, clsFragment, null);
    }

    public interface IntentHandler {
        void addDataToIntent(Intent i);
    }
}
