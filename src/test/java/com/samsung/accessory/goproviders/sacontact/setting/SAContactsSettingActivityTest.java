package com.samsung.accessory.goproviders.sacontact.setting;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.widget.ListView;

import com.samsung.accessory.goproviders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G3: the contacts storage setting screen opens with its list of storage locations. */
@RunWith(RobolectricTestRunner.class)
public class SAContactsSettingActivityTest {

    @Test
    public void screenShowsTheStorageList() {
        // the phone has a Google account to keep contacts in
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accountManager).addAuthenticator(new AuthenticatorDescription("com.google",
                RuntimeEnvironment.getApplication().getPackageName(), R.string.account_phone, 0, 0, 0));
        shadowOf(accountManager).addAccount(new Account("me@example.com", "com.google"));
        SAContactsSettingActivity activity = Robolectric.buildActivity(SAContactsSettingActivity.class).setup().get();
        assertNotNull((ListView) activity.findViewById(android.R.id.list));
    }
}
