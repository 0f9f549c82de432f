/*
 * Maps a tip priority to a new tip instance bound to the given TipView. Priorities 0 through 14
 * each select one tip, and any other value yields null. Only some tips receive the Context; the
 * rest take what they need from the TipView. Priority 13 is not a fixed class: it is delegated to
 * TipsSetting.setS1orADTTips, so that method decides the result.
 */
package com.samsung.android.gearoplugin.activity.tips.setting;

import android.content.Context;

import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.ui.ApplicationRecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.ui.ApplicationUpdateTip;
import com.samsung.android.gearoplugin.activity.tips.ui.AutoSwitchTip;
import com.samsung.android.gearoplugin.activity.tips.ui.GearUpdateRecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.ui.HomeStructureTip;
import com.samsung.android.gearoplugin.activity.tips.ui.LearnMoreTip;
import com.samsung.android.gearoplugin.activity.tips.ui.NetworkNotAvailableTip;
import com.samsung.android.gearoplugin.activity.tips.ui.NoeSIMTip;
import com.samsung.android.gearoplugin.activity.tips.ui.NotificationTip;
import com.samsung.android.gearoplugin.activity.tips.ui.RestoreTip;
import com.samsung.android.gearoplugin.activity.tips.ui.RunestoneTip;
import com.samsung.android.gearoplugin.activity.tips.ui.SamsungAccountTip;
import com.samsung.android.gearoplugin.activity.tips.ui.SendTrackTip;
import com.samsung.android.gearoplugin.activity.tips.ui.SimChangeDetectedTip;

public class TipsFactory {

    /**
     * Callers must handle null, because a negative priority or one above 14 falls through to
     * default; for example, getTips(view, ctx, 15) returns null.
     */
    public static TipInterface getTips(TipView tipView, Context context, int priority) {
        TipInterface tip = null;
        switch (priority) {
            case 0:
                tip = new LearnMoreTip(tipView,priority);
                break;
            case 1:
                tip = new GearUpdateRecommendationTip(tipView,priority);
                break;
            case 2:
                // Cases 2, 3, 4 and 9 pass the Context as well as the TipView.
                tip = new SimChangeDetectedTip(tipView, context,priority);
                break;
            case 3:
                tip = new NoeSIMTip(tipView, context,priority);
                break;
            case 4:
                tip = new NetworkNotAvailableTip(tipView, context,priority);
                break;
            case 5:
                tip = new HomeStructureTip(tipView,priority);
                break;
            case 6:
                tip = new RunestoneTip(tipView,priority);
                break;
            case 7:
                tip = new RestoreTip(tipView,priority);
                break;
            case 8:
                tip = new ApplicationRecommendationTip(tipView,priority);
                break;
            case 9:
                tip = new SamsungAccountTip(tipView, context,priority);
                break;
            case 10:
                tip = new ApplicationUpdateTip(tipView,priority);
                break;
            case 11:
                tip = new SendTrackTip(tipView, priority);
                break;
            case 12:
                tip = new NotificationTip(tipView,priority);
                break;
            case 13:
                // The tip is chosen by TipsSetting.setS1orADTTips rather than here, and it gets
                // the same view, context and priority.
                tip = TipsSetting.setS1orADTTips(tipView, context,priority);
                break;
            case 14:
                tip = new AutoSwitchTip(tipView,priority);
                break;
            default:
                break;
        }

        return tip;
    }
}
