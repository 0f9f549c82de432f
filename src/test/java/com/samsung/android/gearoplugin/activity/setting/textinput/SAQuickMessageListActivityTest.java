/*
 * Adds a text template through the quick message screen while a real HostManager service is bound
 * through Robolectric's bind-service shadow. The service is bound and the looper idled before the
 * screen opens. The test then types into the add dialog and confirms it. The result is checked
 * twice: by querying SATextTemplateProvider directly for the body, and by scanning the screen's
 * list adapter.
 */
package com.samsung.android.gearoplugin.activity.setting.textinput;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A text template added on the phone screen is stored by the host manager for the watch. */
@RunWith(RobolectricTestRunner.class)
public class SAQuickMessageListActivityTest {
    /**
     * The bind action the shadow maps, in the app's own package, to the HostManager binder.
     */
    private static final String ACTION = "com.samsung.android.hostmanager.service.IUHostManager";

    @Test
    public void addedTemplateIsStoredThroughTheHostManagerAndListed() {
        Application app = RuntimeEnvironment.getApplication();
        HostManager service = Robolectric.setupService(HostManager.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(ACTION)));
        // init binds the service, and idling delivers the connection before the screen opens.
        HostManagerInterface.getInstance().init(app);
        ShadowLooper.idleMainLooper();

        Intent intent = Navigator.getSecondLvlIntent(app, SAQuickMessageListActivity.class,
                new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent i) {
                        // Opens the screen for the text_template kind of quick message.
                        i.putExtra("quickMessageType", "text_template");
                    }
                });
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The add button shows an AlertDialog whose custom view is the EditText.
        activity.findViewById(R.id.quick_message_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText("Running late");
        // The positive button saves the text. Idling lets the save and the list refresh finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Queries the provider directly with a body selection and no URI. A count of exactly one
        // means the text was stored once.
        try (Cursor cursor = new SATextTemplateProvider(app).query(null, SATextTemplateProvider.PROJECTION,
                "body = ?", new String[]{"Running late"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        ListView list = activity.findViewById(R.id.quick_message_list);
        boolean listed = false;
        // Adapter items are compared as strings with equals. |= keeps listed true once any item
        // matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= "Running late".equals(list.getAdapter().getItem(i));
        }
        assertEquals(true, listed);
    }
}
