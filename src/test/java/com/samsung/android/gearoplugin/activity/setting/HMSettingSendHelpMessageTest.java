package com.samsung.android.gearoplugin.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;

import android.content.ComponentName;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.hostmanager.service.HostManager;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** U7: the SOS screen shows its switch and the row of the people it sends to, and its contacts sort by name. */
@RunWith(RobolectricTestRunner.class)
public class HMSettingSendHelpMessageTest {

    @Test
    public void sendHelpScreenShowsItsRecipientsRow() {
        Application app = RuntimeEnvironment.getApplication();
        HostManager service = Robolectric.setupService(HostManager.class);
        String action = "com.samsung.android.hostmanager.service.IUHostManager";
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        HostManagerInterface.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        Intent intent = Navigator.getSecondLvlIntent(app, HMSettingSendHelpMessage.class, null);
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.setting_safety_list), activity.getTitle().toString());
        TextView recipients = activity.findViewById(R.id.sending_message_to).findViewById(R.id.text);
        assertEquals(app.getString(R.string.settings_sos_contact), recipients.getText().toString());
        assertTrue(recipients.isShown() && recipients.getHeight() > 0);
        assertTrue(activity.findViewById(R.id.switch_btn).isShown());
    }

    @Test
    public void emergencyContactsSortByNameKeepingTheirNumbers() {
        SOSContact[] contacts = {
                new SOSContact("Zoe", "555-0100", "1", "11"),
                new SOSContact("adam", "555-0199", "2", "22")};
        java.util.Arrays.sort(contacts, SOSContact.ALPHABETICAL_ORDER);
        assertEquals("adam", contacts[0].getContactName());
        assertEquals("555-0199", contacts[0].getContactNumber());
    }
}
