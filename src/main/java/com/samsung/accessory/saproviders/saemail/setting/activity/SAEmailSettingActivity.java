package com.samsung.accessory.saproviders.saemail.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * The email settings screen: which email accounts sync to the watch, and the signature of mails
 * sent from it. The content is SAEmailSettingFragment.
 */
public class SAEmailSettingActivity extends Activity {

    /** Columns read from the email app's account table: id, display name, address. */
    public static final String[] EMAIL_ACCOUNT_CONTENT_PROJECTION = new String[]{
            "_id", "displayName", "emailAddress"
    };

    private SAEmailSettingFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment colours the platform action bar dark, so a platform theme with a dark action bar (light title) is used.
        setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SAEmailSettingFragment())
                    .commit();
        }
    }

    /** Called by the fragment when it attaches. */
    public void onAttach(SAEmailSettingFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
