package com.samsung.accessory.goproviders.sacontact.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts storage setting screen lists the phone's accounts, and a tapped one becomes the storage. */
@RunWith(RobolectricTestRunner.class)
public class SAContactsSettingActivityTest {

    /** The phone has no account to keep contacts in: the screen still opens, with only the add-account row. */
    @Test
    public void screenOpensWithoutAccounts() {
        SAContactsSettingActivity activity = Robolectric.buildActivity(SAContactsSettingActivity.class).setup().get();

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
    }

    @Test
    public void tappedAccountBecomesTheStorage() {
        // the phone has a Google account to keep contacts in
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accountManager).addAuthenticator(new AuthenticatorDescription("com.google",
                RuntimeEnvironment.getApplication().getPackageName(), R.string.account_phone, 0, 0, 0));
        shadowOf(accountManager).addAccount(new Account("me@example.com", "com.google"));
        SAContactsSettingActivity activity = Robolectric.buildActivity(SAContactsSettingActivity.class).setup().get();

        View row = ((ListView) activity.findViewById(android.R.id.list)).getChildAt(0);
        TextView name = row.findViewById(R.id.label2);
        assertEquals("me@example.com", name.getText().toString());
        assertTrue(name.isShown() && name.getHeight() > 0);
        row.findViewById(R.id.default_storage_list_container).performClick();

        assertTrue(((RadioButton) row.findViewById(R.id.radioButton)).isChecked());
        String stored = activity.getSharedPreferences("contacts_shared_preference", Activity.MODE_PRIVATE)
                .getString("contacts_default_account_preference", "");
        assertEquals("me@example.com/com.google", stored);
    }

    /** The phone has more Google accounts than the screen holds; the list opens on the first, the default. */
    private static ListView accounts(int count) {
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accountManager).addAuthenticator(new AuthenticatorDescription("com.google",
                RuntimeEnvironment.getApplication().getPackageName(), R.string.account_phone, 0, 0, 0));
        for (int i = 0; i < count; i++) {
            shadowOf(accountManager).addAccount(new Account("me" + i + "@example.com", "com.google"));
        }
        SAContactsSettingActivity activity = Robolectric.buildActivity(SAContactsSettingActivity.class).setup().get();
        return activity.findViewById(android.R.id.list);
    }

    /** The user scrolls the list to the given position; the screen draws its rows again. */
    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(View row) {
        return ((RadioButton) row.findViewById(R.id.radioButton)).isChecked();
    }

    /** The user scrolls down and taps an account that the screen shows: that row is the checked one. */
    @Test
    public void accountTappedAfterScrollingIsChecked() {
        ListView list = accounts(20);
        scrollTo(list, 5);
        assertEquals(5, list.getFirstVisiblePosition());

        View row = list.getChildAt(0);
        row.findViewById(R.id.default_storage_list_container).performClick();

        assertTrue(checked(row));
        assertEquals("me5@example.com", ((TextView) row.findViewById(R.id.label2)).getText().toString());
    }

    /** The user taps the second account, scrolls down and back up: the second account is still the checked one. */
    @Test
    public void chosenAccountStaysCheckedAfterScrolling() {
        ListView list = accounts(20);
        list.getChildAt(1).findViewById(R.id.default_storage_list_container).performClick();

        scrollTo(list, 19);
        scrollTo(list, 0);

        assertEquals("me1@example.com", ((TextView) list.getChildAt(1).findViewById(R.id.label2)).getText().toString());
        assertTrue(checked(list.getChildAt(1)));
        assertFalse(checked(list.getChildAt(0)));
    }
}
