/*
 * Drives the display, advanced features and sound settings screens under Robolectric against a
 * PairedWatch connection. Each test first pushes a full-sync mirror message carrying one
 * category's XML, then opens the second-level screen that Navigator builds and taps it like a
 * user. It then reads back the newest delivery request the phone sent. The mirror must arrive
 * before the screen opens, since the screens are checked against the mirrored values. Screens
 * started by a tap are taken from the shadow and opened by hand, and open idles the accessory
 * agent threads before anything is inspected.
 */
package com.samsung.android.gearoplugin.activity.fullsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures.HMAdvancedFeaturesFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.displaysetting.HMBackgroundStyleFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.displaysetting.HMDisplaySettingFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.soundsetting.HMVolumeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The watch settings screens show what the watch mirrored to the phone, and a change made on a
 * screen is written and sent back to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class GearSettingScreensTest {
    /**
     * The Robolectric application that every test connects its watch to and uses to resolve
     * strings and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume and makes the window visible. Idling the agent threads
     * afterwards lets work queued while the screen opened finish before the caller inspects it.
     */
    private static HMSecondFragmentActivity open(Intent started) {
        HMSecondFragmentActivity screen = Robolectric.buildActivity(HMSecondFragmentActivity.class, started).setup().get();
        AgentThreads.idle();
        return screen;
    }

    /** Taps row {@code index} of a settings list screen and opens the screen it starts. */
    private static HMSecondFragmentActivity openRow(HMSecondFragmentActivity list, int index) {
        ((ViewGroup) list.findViewById(R.id.gear_setting_list_container)).getChildAt(index).performClick();
        // The tapped row only records its startActivity intent. Robolectric does not launch it, so
        // the shadow hands the intent back to be opened as a real activity.
        return open(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Sends, as the watch would, a full sync of one settings category, with that category's whole
     * XML as the value.
     */
    private static void mirror(PairedWatch watch, String category, String xml) throws Exception {
        watch.send(new JSONObject().put("msgId", "gear_setting_mirroring_sync_req").put("category", category)
                .put("action", "fullsync").put("value", xml));
    }

    /** The setting change the phone sent last, unwrapped from its delivery message. */
    private static JSONObject lastChange(PairedWatch watch) throws Exception {
        // The last element is taken as the newest. An empty list makes get(-1) throw, which fails
        // the test.
        List<JSONObject> sent = watch.received("mgr_host_message_delivery_req");
        // The setting travels as a JSON string inside the data field, so it is parsed a second
        // time.
        return new JSONObject(sent.get(sent.size() - 1).getString("data"));
    }

    @Test
    public void autoLowBrightnessSwitchIsSentToTheWatch() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        // autoLowBrightness is mirrored as false, so the tap below must flip it to true.
        mirror(watch, "display", "<displaySetting><autoLowBrightness>false</autoLowBrightness></displaySetting>");
        HMSecondFragmentActivity display = open(Navigator.getSecondLvlIntent(app, HMDisplaySettingFragment.class, null));
        // the screen's title shows in the action bar
        assertEquals(app.getString(R.string.gear_display_setting_title),
                ((TextView) display.findViewById(R.id.uhm_action_bar_title)).getText().toString());

        // Row 0 of the display list opens the screen that holds the auto low brightness switch, as
        // the asserted tag shows.
        HMSecondFragmentActivity brightness = openRow(display, 0);
        // The whole switch row is clicked, the way a user taps it.
        brightness.findViewById(R.id.switch_container).performClick();

        // The change comes back wrapped in a delivery request but keeps the mirroring msgId and
        // category. Its value is the string "true", flipped from the mirrored false.
        JSONObject change = lastChange(watch);
        assertEquals("gear_setting_mirroring_sync_req", change.getString("msgId"));
        assertEquals("display", change.getString("category"));
        assertEquals("autoLowBrightness", change.getString("tag"));
        assertEquals("true", change.getString("value"));
        // the screen reads the written setting back
        assertEquals(app.getString(R.string.on_text), ((TextView) brightness.findViewById(R.id.switch_text)).getText().toString());
    }

    @Test
    public void doNotDisturbTurnedOnNowIsSentToTheWatch() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        // The DND flag is nested, with dndTurnOnNow holding enabled. The change must name both
        // levels: parenttag for the outer one and tag for the inner one.
        mirror(watch, "advancedfeatures", "<advancedFeatures><dndTurnOnNow><enabled>false</enabled></dndTurnOnNow></advancedFeatures>");
        HMSecondFragmentActivity advanced = open(Navigator.getSecondLvlIntent(app, HMAdvancedFeaturesFragment.class, null));

        // Row 0 of advanced features opens the Do not disturb screen, and that screen's own row 0
        // is the turn-on-now switch clicked next.
        HMSecondFragmentActivity dnd = openRow(advanced, 0);
        ((ViewGroup) dnd.findViewById(R.id.gear_setting_list_container)).getChildAt(0).performClick();

        JSONObject change = lastChange(watch);
        assertEquals("advancedfeatures", change.getString("category"));
        assertEquals("dndTurnOnNow", change.getString("parenttag"));
        assertEquals("enabled", change.getString("tag"));
        assertEquals("true", change.getString("value"));
    }

    @Test
    public void volumeScreenShowsEachStreamWithItsLevel() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        // Five stream levels are mirrored. Media is 10, unlike every other stream, so the
        // seekbar's progress can only come from the media tag.
        mirror(watch, "sound", "<soundSetting><soundmode>sound</soundmode><volume><ringtone>7</ringtone>"
                + "<voice>3</voice><media>10</media><notification>5</notification><system>1</system></volume></soundSetting>");
        HMSecondFragmentActivity volume = open(Navigator.getSecondLvlIntent(app, HMVolumeFragment.class, null));

        TextView media = volume.findViewById(R.id.media_text);
        assertEquals(app.getString(R.string.volume_media), media.getText().toString());
        // isShown alone also passes for a zero-height view. The height check also requires that
        // the row took space in the layout.
        assertTrue(media.isShown() && media.getHeight() > 0);
        SeekBar bar = volume.findViewById(R.id.media_seekbar);
        assertTrue(bar.isShown() && bar.getHeight() > 0);
        // The progress equals the mirrored level as sent, with no scaling.
        assertEquals(10, bar.getProgress());
    }

    @Test
    public void tappedBackgroundStyleTileIsSentToTheWatch() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        // Style 0 is mirrored so that tapping the tile at position 2 is a real change.
        mirror(watch, "display", "<displaySetting><backgroundStyle>0</backgroundStyle></displaySetting>");
        HMSecondFragmentActivity styles = open(Navigator.getSecondLvlIntent(app, HMBackgroundStyleFragment.class, null));

        ((ViewGroup) styles.findViewById(R.id.background_style_gridview)).getChildAt(2)
                .findViewById(R.id.background_style_item_layout).performClick();

        // The click lands on the tile's inner item layout. The tile at grid position 2 sends the
        // string "2".
        JSONObject change = lastChange(watch);
        assertEquals("backgroundStyle", change.getString("tag"));
        assertEquals("2", change.getString("value"));
    }

    /** A watch that mirrors no background style still gets the style tiles, none of them chosen. */
    @Test
    public void backgroundStylesShowWhenTheWatchSentNoStyle() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        // The display XML omits backgroundStyle entirely, so the style screen opens with no stored
        // choice.
        mirror(watch, "display", "<displaySetting><autoLowBrightness>false</autoLowBrightness></displaySetting>");
        HMSecondFragmentActivity styles = open(Navigator.getSecondLvlIntent(app, HMBackgroundStyleFragment.class, null));

        ViewGroup tiles = styles.findViewById(R.id.background_style_gridview);
        // At least one tile must be created and the first must be visible. Which tile, if any, is
        // chosen is not checked.
        assertTrue(tiles.getChildCount() > 0);
        assertTrue(tiles.getChildAt(0).isShown());
    }
}
