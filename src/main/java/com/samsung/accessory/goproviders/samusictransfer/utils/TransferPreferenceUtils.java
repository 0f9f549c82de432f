/*
 * Keeps the music transfer settings in one SharedPreferences file, which is cached statically on
 * first use. Getters and setters cover free space, send state, auto-transfer options, capability
 * versions and the auto-transfer playlist selection. Every write uses apply. The playlist
 * selection is stored as a count key plus indexed id and name keys, which
 * setAutoTransferPlaylistInfo rewrites and getAutoTrasnferPlaylist reads back. Key and
 * CapabilityFeature hold the key names and the default values used by these methods.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.accessory.goproviders.samusictransfer.service.ServiceCommand;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TransferPreferenceUtils
{
  private static final String TAG = TransferPreferenceUtils.class.getSimpleName();
  /**
   * Filled from the first context passed in; later contexts reuse the same instance.
   */
  private static SharedPreferences sSharedPreferences = null;
  
  private static SharedPreferences getPreferences(Context context)
  {
    if (sSharedPreferences == null) {
      // Mode 0 is MODE_PRIVATE; TipsCardUtils opens the same file name directly.
      sSharedPreferences = context.getSharedPreferences("com.samsung.accessory.goproviders_music_preferences", 0);
    }
    return sSharedPreferences;
  }
  
  public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    SharedPreferences pref = getPreferences(context);
    pref.registerOnSharedPreferenceChangeListener(listener);
  }
  
  public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    SharedPreferences pref = getPreferences(context);
    pref.unregisterOnSharedPreferenceChangeListener(listener);
  }
  
  public static void setFreeSpace(Context context, int freeSpace)
  {
    iLog.d(TAG, "setFreeSpace - freeSpace:" + freeSpace);
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putInt("free_space", freeSpace);
    editor.apply();
  }
  
  public static int getFreeSpace(Context context)
  {
    // Asks ServiceCommand to check free space, then returns whatever value is stored now; if none
    // has been stored, it returns 67108864.
    ServiceCommand.getInstance(context).checkFreeSpace();
    int freeSpace = getPreferences(context).getInt("free_space", 67108864);
    iLog.d(TAG, "getFreeSpace - freeSpace:" + freeSpace);
    return freeSpace;
  }
  
  public static void setSendState(Context context, @SendState int state)
  {
    iLog.d(TAG, "setSendState - state:" + state);
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putInt("send_state", state);
    editor.apply();
  }
  
  @SendState
  public static int getSendState(Context context)
  {
    // Returns SendState.NONE when nothing has been stored.
    int state = getPreferences(context).getInt("send_state", SendState.NONE);
    iLog.d(TAG, "getSendState - state:" + state);
    return state;
  }
  
  public static void setAutoSendStorageLimit(Context context, int autoSendStorageLimit)
  {
    iLog.d(TAG, "setAutoSendStorageLimit autoSendStorageLimit " + autoSendStorageLimit);
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putInt("music_auto_transfer_storage_limit", autoSendStorageLimit);
    editor.apply();
  }
  
  public static int getAutoSendStorageLimit(Context context)
  {
    // The stored value is divided by 1024 on read but stored raw by the setter: a stored 4096
    // reads as 4, the default 1024 reads as 1, and a stored 1500 reads as 1 after integer
    // division.
    return getPreferences(context).getInt("music_auto_transfer_storage_limit", 1024) / 1024;
  }
  
  /**
   * Source-only annotation that marks int parameters and return values limited to the SendState
   * constants.
   */
  @Retention(RetentionPolicy.SOURCE)
  public static @interface SendState
  {
    public static final int NONE = 0;
    public static final int MANUAL = 1;
    public static final int AUTO = 2;
  }
  
  /**
   * Writes the CapabilityFeature values under the Key.Version names; the individual getters use
   * the same numbers as their defaults.
   */
  public static void setCapabilityFeatureDefaultValue(Context context)
  {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    
    editor.putInt("music_send_playlist_version", 1);
    editor.putInt("music_auto_transfer_version", 2);
    editor.putInt("music_auto_transfer_storage_limit", 1024);
    editor.putInt("music_manual_duplicate_check_version", 1);
    editor.apply();
  }
  
  public static int getAutoSendVersion(Context context)
  {
    return getPreferences(context).getInt("music_auto_transfer_version", 2);
  }
  
  public static void setAutoSendVersion(Context context, int autoSendVersion)
  {
    iLog.d(TAG, "setAutoSendVersion autoSendVersion " + autoSendVersion);
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putInt("music_auto_transfer_version", autoSendVersion);
    editor.apply();
  }
  
  public static boolean isAutoEnabled(Context context)
  {
    return getPreferences(context).getBoolean("music_auto_transfer_enabled", false);
  }
  
  public static void setAutoEnabled(Context context, boolean isAutoEnabled)
  {
    iLog.d(TAG, "setAutoEnabled isAutoEnabled " + isAutoEnabled);
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putBoolean("music_auto_transfer_enabled", isAutoEnabled);
    editor.apply();
  }
  
  public static boolean isDialogInfoChecked(Context context)
  {
    return getPreferences(context).getBoolean("music_transfer_dialog_checked", false);
  }
  
  public static void setDialogInfoChecked(Context context, boolean checked)
  {
    iLog.d(TAG, "setDialogInfoChecked checked " + checked);
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putBoolean("music_transfer_dialog_checked", checked);
    editor.apply();
  }
  
  public static long[] getAutoTrasnferPlaylist(Context context)
  {
    SharedPreferences pref = getPreferences(context);
    // A count of -1 means no playlist selection has ever been saved.
    int count = pref.getInt("music_auto_transfer_playlists_size", -1);
    long[] playlistsIds;
    // With nothing saved, the result is a single -14, which UiUtils.getDefaultPlaylistName maps to
    // the recently added list.
    if (count == -1) {
      playlistsIds = new long[1];
    } else {
      playlistsIds = new long[count];
    }
    if (count != -1) {
      for (int i = 0; i < playlistsIds.length; i++) {
        try
        {
          // Ids are written as ints; if a key holds a long instead, the ClassCastException
          // fallback reads it and narrows it to int. A missing index reads as -1.
          playlistsIds[i] = pref.getInt("music_auto_transfer_playlists_ids_" + i, -1);
        }
        catch (ClassCastException e)
        {
          playlistsIds[i] = ((int)pref.getLong("music_auto_transfer_playlists_ids_" + i, -1L));
        }
      }
    } else {
      playlistsIds[0] = -14L;
    }
    iLog.d(TAG, "getAutoTrasnferPlaylist size: " + playlistsIds.length + ", count: " + count);
    
    return playlistsIds;
  }
  
  public static void setAutoTransferPlaylistInfo(Context context, long[] playlistIds, String[] playlistNames)
  {
    SharedPreferences pref = getPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    // The old count is read before anything is removed, so every stale indexed key is deleted even
    // when the new list is shorter.
    int count = pref.getInt("music_auto_transfer_playlists_size", -1);
    int i;
    for (i = 0; i < count; i++)
    {
      editor.remove("music_auto_transfer_playlists_ids_" + i);
      editor.remove("music_auto_transfer_playlists_name_" + i);
    }
    editor.remove("music_auto_transfer_playlists_size");
    // Applying the removals first leaves the file with no size key until the second apply below.
    editor.apply();
    
    int size = playlistIds.length;
    count = 0;
    for (i = 0; i < size; i++)
    {
      // Ids are narrowed to int; playlistNames must be at least as long as playlistIds or the
      // lookup below throws.
      int playlistId = (int)playlistIds[i];
      String playlistName = playlistNames[i];
      editor.putInt("music_auto_transfer_playlists_ids_" + count, playlistId);
      editor.putString("music_auto_transfer_playlists_name_" + count, playlistName);
      iLog.d(TAG, "setAutoTransferPlaylistInfo index: " + i + ", playlistId: " + playlistId + ", playlistName: " + playlistName);
      count++;
    }
    // The count written equals playlistIds.length, matching indexes 0 to count-1.
    editor.putInt("music_auto_transfer_playlists_size", count);
    editor.apply();
  }
  
  /**
   * Key names used by these methods; TipsCardUtils reads the TipsCard entries.
   */
  public static abstract interface Key
  {
    public static final String PREFERENCES = "com.samsung.accessory.goproviders_music_preferences";
    public static final String FREE_SPACE = "free_space";
    public static final String SEND_STATE = "send_state";
    
    public static abstract interface Version
    {
      public static final String SEND_PLAYLIST = "music_send_playlist_version";
      public static final String AUTO_TRANSFER = "music_auto_transfer_version";
      public static final String STORAGE_LIMIT = "music_auto_transfer_storage_limit";
      public static final String MANUAL_DUPLICATE_CHECK = "music_manual_duplicate_check_version";
    }
    
    public static abstract interface AutoTransfer
    {
      public static final String ENABLED = "music_auto_transfer_enabled";
      public static final String COUNT = "music_auto_transfer_playlists_size";
      public static final String IDS = "music_auto_transfer_playlists_ids_";
      public static final String NAMES = "music_auto_transfer_playlists_name_";
    }
    
    public static abstract interface DialogInfo
    {
      public static final String CHECKED = "music_transfer_dialog_checked";
    }
    
    public static abstract interface TipsCard
    {
      public static final String AUTO_SYNC_CHECKED = "music_transfer_auto_sync";
      public static final String MUSIC_CHANGED = " music_transfer_changed";
    }
  }
  
  /**
   * Values written by setCapabilityFeatureDefaultValue.
   */
  public static abstract interface CapabilityFeature
  {
    public static final int PLAYLIST_SEND_VERSION = 1;
    public static final int AUTO_TRANSFER_VERSION = 2;
    public static final int AUTO_SEND_STORAGE_LIMIT = 1024;
    public static final int MANUAL_DUPLICATE_CHECK_VERSION = 1;
  }
}
