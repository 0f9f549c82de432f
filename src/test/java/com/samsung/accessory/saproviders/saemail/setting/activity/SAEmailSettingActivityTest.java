package com.samsung.accessory.saproviders.saemail.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S4: the email settings screen lists the accounts; the signature screen stores the signature. */
@RunWith(RobolectricTestRunner.class)
public class SAEmailSettingActivityTest {

    @Test
    public void settingsScreenShowsTheAccountList() {
        Activity activity = Robolectric.buildActivity(SAEmailSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.account_settings_list);
        assertNotNull(list);
        assertNotNull(activity.findViewById(R.id.account_settings_signature));
    }

    @Test
    public void doneStoresTheEditedSignature() {
        Intent intent = new Intent().putExtra("signature", "Sent from my watch");
        SAEmailSettingSignatureActvity activity = Robolectric
                .buildActivity(SAEmailSettingSignatureActvity.class, intent).setup().get();
        EditText edit = activity.findViewById(R.id.signature_editText);
        assertEquals("Sent from my watch", edit.getText().toString());

        edit.setText("Regards");
        shadowOf(activity).clickMenuItem(R.string.done);

        assertEquals("Regards", SAEmailPreferences.getPreferences(activity).getSignturePref());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
