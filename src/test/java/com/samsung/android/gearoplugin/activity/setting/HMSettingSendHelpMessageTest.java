/*
 * Exercises the SOS settings screens against a real HostManager service bound through
 * Robolectric's bind-service shadow, plus a contacts provider registered under the contacts
 * authority. Most tests call bindHostManager first, then open screens through
 * HMSecondFragmentActivity with Navigator intents. Started activities are read back from the
 * shadow and built by hand. pickTwoContacts plays the phone's contact picker by delivering a
 * phone-row URI as the activity result. sosNames reopens the SOS screen, so it reads whatever
 * contacts are stored at that moment. layOut forces a measure and layout pass so that the
 * ListViews create their row views.
 */
package com.samsung.android.gearoplugin.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImplTest;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.SafetyNotificationActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;

import android.content.ComponentName;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.hostmanager.service.HostManager;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.contacts.ContactsProviderHost;

/**
 * The SOS screen shows its switch and the row of the people it sends to, with their names, which sort by name;
 * emergency contacts are picked from the phone's contacts, created, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class HMSettingSendHelpMessageTest {

    /** The host manager service bound as Android binds it for the screens. */
    private static Application bindHostManager() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the service through its lifecycle so that onBind can return its binder.
        HostManager service = Robolectric.setupService(HostManager.class);
        String action = "com.samsung.android.hostmanager.service.IUHostManager";
        // Registers the binder so that a bindService call for this action, in the app's own
        // package, connects straight to this HostManager.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        // init binds the service. Robolectric delivers the connection on the main looper, so the
        // looper is idled before any screen needs the service.
        HostManagerInterface.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        return app;
    }

    @Test
    public void sendHelpScreenShowsItsRecipientsRow() {
        Application app = bindHostManager();
        Intent intent = Navigator.getSecondLvlIntent(app, HMSettingSendHelpMessage.class, null);
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.setting_safety_list), activity.getTitle().toString());
        TextView recipients = activity.findViewById(R.id.sending_message_to).findViewById(R.id.text);
        assertEquals(app.getString(R.string.settings_sos_contact), recipients.getText().toString());
        // A height above zero shows the row was laid out with content, not merely attached and
        // visible.
        assertTrue(recipients.isShown() && recipients.getHeight() > 0);
        assertTrue(activity.findViewById(R.id.switch_btn).isShown());
    }

    /** Turning SOS on opens the agreement, whose Next stays disabled until both boxes are ticked. */
    @Test
    public void agreementNextWaitsForTheTermsBox() {
        Application app = bindHostManager();
        HMSecondFragmentActivity sos = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMSettingSendHelpMessage.class, null)).setup().get();
        sos.findViewById(R.id.switch_container).performClick();
        // The agreement starts as another second-level activity, read from the shadow and built
        // like any other screen.
        HMSecondFragmentActivity agreement = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                shadowOf(sos).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Next is checked with no box, one box and both boxes ticked, so it must stay disabled
        // until the second tick.
        assertFalse(agreement.findViewById(R.id.buttonright).isEnabled());
        agreement.findViewById(R.id.checkBoxView1).performClick();
        assertFalse(agreement.findViewById(R.id.buttonright).isEnabled());
        agreement.findViewById(R.id.checkBoxView2).performClick();
        assertTrue(agreement.findViewById(R.id.buttonright).isEnabled());
    }

    @Test
    public void emergencyContactsSortByNameKeepingTheirNumbers() {
        SOSContact[] contacts = {
                new SOSContact("Zoe", "555-0100", "1", "11"),
                new SOSContact("adam", "555-0199", "2", "22")};
        // A case-sensitive String order would put "Zoe" first, because 'Z' sorts before 'a'.
        // "adam" coming first shows this comparator does not use that order. Sorting whole objects
        // keeps each number with its name.
        java.util.Arrays.sort(contacts, SOSContact.ALPHABETICAL_ORDER);
        assertEquals("adam", contacts[0].getContactName());
        assertEquals("555-0199", contacts[0].getContactNumber());
    }

    /** The phone's contacts provider, to which its contacts app has added Maria Keller and Tom Ikeda: their phone rows. */
    private static Uri[] phoneContacts(Application app) throws Exception {
        // The screens query the provider and, for created contacts, insert into it, so both
        // permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registers the provider under the real contacts authority, so ContactsContract URIs
        // resolve to it.
        Robolectric.setupContentProvider(ContactsProviderHost.class, ContactsContract.AUTHORITY);
        // addContact returns the rows it inserted. Element 2 carries the phone row's URI, which
        // the test later hands back as the picker's result.
        return new Uri[]{SAContactB2ContactProviderImplTest.addContact(app, "Maria Keller", "555-0101")[2].uri,
                SAContactB2ContactProviderImplTest.addContact(app, "Tom Ikeda", "555-0102")[2].uri};
    }

    private static HMSecondFragmentActivity open(Intent intent) {
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The contact list's add button, then the item of its menu at that position (0: create contact, 1: pick one). */
    private static void addMenu(HMSecondFragmentActivity contacts, int position) {
        // The add button shows a dialog fragment. Idling commits it so that findFragmentByTag can
        // find it.
        contacts.findViewById(R.id.imageButton).performClick();
        ShadowLooper.idleMainLooper();
        ListView menu = ((DialogFragment) contacts.getFragmentManager().findFragmentByTag("dialog"))
                .getDialog().findViewById(R.id.list);
        // The position also serves as the row id. getChildAt needs the menu list to already hold
        // its children.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    /** The names the SOS screen's recipients row shows. */
    private static String sosNames(Application app) {
        // A new SOS screen opens on each call, so the subtext reflects the contacts saved so far.
        // contactRow searches the whole window for the clickable recipients row.
        return contactRow(open(Navigator.getSecondLvlIntent(app, HMSettingSendHelpMessage.class, null))
                .getWindow().getDecorView()).getSubText();
    }

    /** The user adds both emergency contacts from the phone's contacts on the contact list, which stays open. */
    private static HMSecondFragmentActivity pickTwoContacts(Application app) throws Exception {
        Uri[] picked = phoneContacts(app);
        // The controller is kept, not just the activity, so the test can pause and resume it
        // around each pick.
        ActivityController<HMSecondFragmentActivity> screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMSettingSafetyNSContact.class, null)).setup();
        HMSecondFragmentActivity contacts = screen.get();
        ShadowLooper.idleMainLooper();
        for (Uri phone : picked) {
            // Menu item 1 opens the phone's contact picker through startActivityForResult.
            addMenu(contacts, 1);
            Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
            // the phone's contact picker covers the list while the user picks
            screen.pause();
            // The result arrives while the activity is paused, matching Android's order of
            // delivering results before onResume. Its data is one contact's phone-row URI.
            shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(phone));
            screen.resume();
            // Runs main-looper work scheduled within 300 ms, so posted and delayed work from this
            // pick finishes before the next pick starts.
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return contacts;
    }

    @Test
    public void sosScreenJoinsTwoPickedContactsWithAComma() throws Exception {
        Application app = bindHostManager();
        pickTwoContacts(app);

        String names = sosNames(app);
        // Either order passes, since only the comma-and-space join is checked. The names string
        // serves as the failure message.
        assertTrue(names, names.equals("Maria Keller, Tom Ikeda") || names.equals("Tom Ikeda, Maria Keller"));
    }

    /** The contact list, recreated as on a rotation, lays out its rows on the new screen, not on the one destroyed. */
    @Test
    public void recreatedContactListWorksOnItsNewScreen() throws Exception {
        Application app = bindHostManager();
        pickTwoContacts(app);
        // A second contact list is built on the stored contacts. recreate then swaps in a new
        // activity instance.
        ActivityController<HMSecondFragmentActivity> screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMSettingSafetyNSContact.class, null)).setup();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // After recreate, get returns the new activity, so the laid-out row's context must be that
        // exact instance.
        assertSame(screen.get(), layOut(screen.get().findViewById(R.id.list_view1)).getChildAt(0).getContext());
    }

    /** Lays the list out on a phone's screen. */
    private static ListView layOut(ListView list) {
        // requestLayout marks the list dirty, so the forced measure and layout below rebuild its
        // rows at exactly 1080 by 1800 pixels. ListView creates row views only during layout.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    /**
     * The contact list's edit menu opens the delete screen, whose rows keep their names when the list lays out again;
     * the user ticks Maria and deletes: Tom alone stays.
     */
    @Test
    public void deleteScreenListsThePickedContactsAndDeletesOne() throws Exception {
        Application app = bindHostManager();
        HMSecondFragmentActivity contacts = pickTwoContacts(app);
        // The shadow dispatches the edit menu item straight to the activity, with no menu shown.
        shadowOf(contacts).clickMenuItem(R.id.edit_call_reject);
        HMSecondFragmentActivity delete = open(shadowOf(contacts).getNextStartedActivity());

        ListView list = layOut(delete.findViewById(R.id.lv));
        // There are two rows with Maria first, so the delete list keeps name order.
        assertEquals(2, list.getChildCount());
        assertEquals("Maria Keller", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
        // Tapping the row's layout ticks Maria, and the delete button then removes the ticked
        // contacts.
        list.getChildAt(0).findViewById(R.id.listitem_layout_sos).performClick();
        delete.findViewById(R.id.delete_contact).performClick();
        ShadowLooper.idleMainLooper();

        // The reopened SOS screen shows only Tom, so Maria was removed from the stored SOS
        // contacts.
        assertEquals("Tom Ikeda", sosNames(app));
    }

    /** "Create contact" saves a new contact on the phone; tapping it on the list opens it, and a new name changes its row. */
    @Test
    public void createdContactIsRenamed() throws Exception {
        Application app = bindHostManager();
        // The provider must exist to save the new contact. Maria and Tom stay off the SOS list
        // because they are never picked.
        phoneContacts(app);
        HMSecondFragmentActivity contacts = open(Navigator.getSecondLvlIntent(app, HMSettingSafetyNSContact.class, null));
        // Menu item 0 starts the create-contact screen.
        addMenu(contacts, 0);
        HMSecondFragmentActivity create = open(shadowOf(contacts).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.name_field)).setText("Ana Ruiz");
        ((EditText) create.findViewById(R.id.number_field)).setText("555-0103");
        // Done sits in the action bar's custom view, not in the options menu.
        create.getActionBar().getCustomView().findViewById(R.id.menu_done).performClick();
        ShadowLooper.idleMainLooper();
        // Only Ana Ruiz shows, so the new contact was also added as an SOS recipient.
        assertEquals("Ana Ruiz", sosNames(app));

        HMSecondFragmentActivity list = open(Navigator.getSecondLvlIntent(app, HMSettingSafetyNSContact.class, null));
        // Row 0 holds the only contact, and its base layout opens the edit screen.
        layOut(list.findViewById(R.id.list_view1)).getChildAt(0).findViewById(R.id.list_entry_base).performClick();
        HMSecondFragmentActivity edit = open(shadowOf(list).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.name_field)).setText("Ana Ruiz Vega");
        edit.getActionBar().getCustomView().findViewById(R.id.menu_done).performClick();
        ShadowLooper.idleMainLooper();
        // The list is reopened so that it reads the stored name again rather than keeping the row
        // already in memory.
        list = open(Navigator.getSecondLvlIntent(app, HMSettingSafetyNSContact.class, null));
        View row = layOut(list.findViewById(R.id.list_view1)).getChildAt(0);
        assertEquals("Ana Ruiz Vega", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
    }

    /** OK on the S1 service notice opens the SOS settings, marked as S1 off. */
    @Test
    public void s1NoticeOkOpensSosSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // The notice is started with the S1 action. The test checks only the intent its OK button
        // starts.
        Intent notice = new Intent(app, SafetyNotificationActivity.class).setAction("kr.co.s1.safeservice.gearmobile.notify");
        SafetyNotificationActivity activity = Robolectric.buildActivity(SafetyNotificationActivity.class, notice).setup().get();
        activity.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent names the target screen class as a string extra. s1 is the string "false",
        // not a boolean.
        assertEquals(HMSettingSendHelpMessage_Solis.class.getName(), next.getStringExtra("class"));
        assertEquals("false", next.getStringExtra("s1"));
    }

    /** The contact row the user taps. */
    private static SettingDoubleTextItem contactRow(View view) {
        // Both checks are needed: only a view with this id that also has a click listener counts.
        if (view.getId() == R.id.sending_message_to && view.hasOnClickListeners()) {
            return (SettingDoubleTextItem) view;
        }
        // Searches depth-first with children in order. The first match wins, and null means
        // nothing matched in this subtree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SettingDoubleTextItem row = contactRow(((ViewGroup) view).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
