/*
 * Decides whether to show or hide a send-tracks tip through HostManagerConnection.
 * checkTipsCardCondition reads two flags from the music preference file and requests the tip only
 * when auto sync is unchecked and music has changed. setDisableTipsCard always clears the tip.
 * Each call builds and binds a new connection, setting the flag before binding.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.accessory.goproviders.HostManagerConnection;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class TipsCardUtils
{
  private static final String TAG = TipsCardUtils.class.getSimpleName();
  public static final String KEY_IS_FROM_TIPS_CARD = "isFromTips";
  
  public static void checkTipsCardCondition(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences("com.samsung.accessory.goproviders_music_preferences", 0);
    
    boolean autoSyncChecked = preferences.getBoolean(TransferPreferenceUtils.Key.TipsCard.AUTO_SYNC_CHECKED, false);
    boolean musicChanged = preferences.getBoolean(TransferPreferenceUtils.Key.TipsCard.MUSIC_CHANGED, false);
    // Both keys default to false, so the tip is requested only after the changed flag has been
    // stored as true.
    if ((!autoSyncChecked) && (musicChanged))
    {
      HostManagerConnection hostManager = new HostManagerConnection(context, HostManagerConnection.FOR_SEND_TRACKS_TIP);
      hostManager.setTipFlag(true);
      hostManager.bindHostManager();
    }
  }
  
  public static void setDisableTipsCard(Context context)
  {
    iLog.d(TAG, "setDisableTipsCard");
    HostManagerConnection hostManager = new HostManagerConnection(context, HostManagerConnection.FOR_SEND_TRACKS_TIP);
    hostManager.setTipFlag(false);
    hostManager.bindHostManager();
  }
}
