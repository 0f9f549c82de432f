/*
 * Runs a two-tip chain through TipsManager. The runestone tip is linked ahead of the
 * home-structure tip, its flag is cleared and the home-structure flag is set, all before show is
 * called. After show and five seconds of main-looper time, the card must carry the home-structure
 * tip. Closing that card must hide it and clear the tip's flag.
 */
package com.samsung.android.gearoplugin.activity.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsManager;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.activity.tips.ui.HomeStructureTip;
import com.samsung.android.gearoplugin.activity.tips.ui.RunestoneTip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The tips card shows the first tip that may be shown; closing it moves on. */
@RunWith(RobolectricTestRunner.class)
public class TipsManagerTest {

    @Test
    public void aTipThatMayNotShowIsSkippedAndClosingTheShownOneEndsTheChain() {
        Application app = RuntimeEnvironment.getApplication();
        TipView view = new TipView(app, null);
        // Both tips are built on the same TipView, so whichever tip the chain picks fills this one
        // view.
        TipInterface runestone = new RunestoneTip(view, TipsSetting.TIPS_PRIORITY_7);
        TipInterface homeStructure = new HomeStructureTip(view, TipsSetting.TIPS_PRIORITY_6);
        runestone.setNext(homeStructure);
        // A false flag on the head of the chain is what makes the manager pass over it to the
        // linked tip.
        TipsSetting.setFlag(app, false, TipsSetting.FROM_RUNESTONE_TIP);
        TipsSetting.setFlag(app, true, TipsSetting.FROM_HOMESTRUCTURE_TIP);

        TipsManager manager = new TipsManager(runestone);
        manager.show();
        // Runs any main-looper work that show posts with a delay of up to five seconds before the
        // checks read the view.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertTrue(manager.isShowingCurrentTips());
        // Priority 6 rather than 7 shows that the runestone tip was skipped.
        assertEquals(TipsSetting.TIPS_PRIORITY_6, manager.getCurrentTipsPriority());
        assertEquals(app.getString(R.string.tips_title),
                ((android.widget.TextView) view.findViewById(R.id.title)).getText().toString());

        view.findViewById(R.id.exit_container).performClick();
        assertFalse(view.isShown());
        // Closing must also clear the shown tip's own flag, not just hide the card.
        assertFalse(TipsSetting.getFlag(app, TipsSetting.FROM_HOMESTRUCTURE_TIP));
    }
}
