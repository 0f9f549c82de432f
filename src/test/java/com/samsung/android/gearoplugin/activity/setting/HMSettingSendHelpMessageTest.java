package com.samsung.android.gearoplugin.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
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
import org.robolectric.shadows.ShadowLooper;

/** U7: the SOS screen shows its switch and the row of the people it sends to, with their names, which sort by name. */
@RunWith(RobolectricTestRunner.class)
public class HMSettingSendHelpMessageTest {

    /** The host manager service bound as Android binds it for the screens. */
    private static Application bindHostManager() {
        Application app = RuntimeEnvironment.getApplication();
        HostManager service = Robolectric.setupService(HostManager.class);
        String action = "com.samsung.android.hostmanager.service.IUHostManager";
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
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
        HMSecondFragmentActivity agreement = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                shadowOf(sos).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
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
        java.util.Arrays.sort(contacts, SOSContact.ALPHABETICAL_ORDER);
        assertEquals("adam", contacts[0].getContactName());
        assertEquals("555-0199", contacts[0].getContactNumber());
    }

    /** The phone's address book as its contacts app serves it: phone rows by data _id. */
    public static class PhoneContacts extends ContentProvider {
        private static final Object[][] ROWS = {
                {"1", "11", "Maria Keller", "555-0101", "101"},
                {"2", "22", "Tom Ikeda", "555-0102", "102"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A data row is asked for by its uri (content://com.android.contacts/data/1), by
            // "_id = ?" or by "raw_contact_id = ?" on the data table.
            String id = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : args[0];
            int key = selection != null && selection.startsWith("raw_contact_id") ? 1 : 0;
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE});
            for (Object[] row : ROWS) {
                if (row[key].equals(id)) {
                    cursor.addRow(new Object[]{row[0], row[1], row[2], row[3], row[4],
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user adds both emergency contacts from the phone's contacts on the contact list, which stays open. */
    private static HMSecondFragmentActivity pickTwoContacts(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        HMSecondFragmentActivity contacts = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMSettingSafetyNSContact.class, null)).setup().get();
        for (String dataId : new String[]{"1", "2"}) {
            contacts.findViewById(R.id.imageButton).performClick();
            ShadowLooper.idleMainLooper();
            ListView menu = ((DialogFragment) contacts.getFragmentManager().findFragmentByTag("dialog"))
                    .getDialog().findViewById(R.id.list);
            menu.performItemClick(menu.getChildAt(1), 1, 1);
            Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
            shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, dataId)));
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return contacts;
    }

    @Test
    public void sosScreenJoinsTwoPickedContactsWithAComma() {
        Application app = bindHostManager();
        pickTwoContacts(app);

        HMSecondFragmentActivity sos = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMSettingSendHelpMessage.class, null)).setup().get();
        ShadowLooper.idleMainLooper();
        String names = contactRow(sos.getWindow().getDecorView()).getSubText();
        assertTrue(names, names.equals("Maria Keller, Tom Ikeda") || names.equals("Tom Ikeda, Maria Keller"));
    }

    /** The contact list's edit menu opens the delete screen, whose rows keep their names when the list lays out again. */
    @Test
    public void deleteScreenListsThePickedContacts() {
        Application app = bindHostManager();
        HMSecondFragmentActivity contacts = pickTwoContacts(app);
        shadowOf(contacts).clickMenuItem(R.id.edit_call_reject);
        HMSecondFragmentActivity delete = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = delete.findViewById(R.id.lv);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        assertEquals(2, list.getChildCount());
        assertEquals("Maria Keller", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
    }

    /** The contact row the user taps. */
    private static SettingDoubleTextItem contactRow(View view) {
        if (view.getId() == R.id.sending_message_to && view.hasOnClickListeners()) {
            return (SettingDoubleTextItem) view;
        }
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
