package com.samsung.accessory.goproviders.shealthproviders.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G11: the health entry screen forwards to the health settings screen, which shows its transfer views. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void introOpensTheHealthSettingsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(app.getString(R.string.activity_start_action))).setup().get();
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GMShealthProvidersSettingActivity.class.getName(), next.getComponent().getClassName());

        GMShealthProvidersSettingActivity settings = Robolectric.buildActivity(GMShealthProvidersSettingActivity.class, next)
                .setup().get();
        TextView transferTitle = settings.findViewById(R.id.tv_data_transfer);
        assertEquals(app.getString(R.string.data_transfer).toUpperCase(), transferTitle.getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.setting_text)).getText().length() > 0);
        assertTrue(settings.findViewById(R.id.show_checkbox) instanceof CheckBox);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pedoTranslayout).getVisibility());
    }
}
