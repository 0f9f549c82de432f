package com.samsung.accessory.saproviders.sacalendar.utils;

import android.content.Context;

/**
 * Supports reading and keeping some working value from shared preference.
 * <p>
 * The value of {@link #mStartTime} and {@link #mEndTime} save the time that the sync start and end.
 * And the {@link #mSequence} increases by one when a request is consumed.
 */
public class GearInfo {
  /**
   * Long.MAX_VALUE marks "no sync start stored", so any real start time compares lower.
   */
  private static final long EMPTY_START_TIME_MILLIS = Long.MAX_VALUE;

  private long mStartTime = EMPTY_START_TIME_MILLIS;
  private long mEndTime = 0;
  private final Context mContext;
  /**
   * -1 before any request, so the first increaseSequence yields 0.
   */
  private long mSequence = -1;
  private int mMaxTextSize;
  private int mMaxEventCount;
  private int mMaxAllDayEventCount;
  private boolean mSupportReminder;
  private boolean mSupportSync;

  /**
   * Constructor of {@link GearInfo}.
   * @param context The Context the calling
   */
  public GearInfo(Context context) {
    this.mContext = context;
    // Values load from shared preferences only once; later writes by other instances are not seen
    // here.
    init();
  }

  /**
   * Increase Sequence value by one. And write into the shared preference.
   */
  public void increaseSequence() {
    // Pre-increment, so the field and the stored value both hold the new number.
    setSequence(++mSequence);
  }

  /**
   * Reads and returns the max size of the note(description).
   * @return {@code int} the max size of the note(description).
   */
  public int getMaxTextSize() {
    return mMaxTextSize;
  }

  /**
   * Reads and returns the max count of the events.
   * @return {@code int} the max count of the events.
   */
  public int getMaxEventCount() {
    return mMaxEventCount;
  }

  /**
   * Set the max count of the events and write into the shared preference.
   * @param maxEventCount the max count of the events
   */
  public void setMaxEventCount(int maxEventCount) {
    this.mMaxEventCount = maxEventCount;
    // The key "MaxEvet" must match the one read in init(); changing it in only one place loses the
    // stored value.
    SAPrefsUtils.setSharedPreference(mContext, "MaxEvet", mMaxEventCount);
  }

  /**
   * Reads and returns the max count of the all day events.
   * @return the max count of the all day events
   */
  public int getMaxAllDayEventCount() {
    return mMaxAllDayEventCount;
  }

  /**
   * Set the max count of the all day events and write into the shared preference.
   * @param maxAllDayEventCount the max count of the all day events
   */
  public void setMaxAllDayEventCount(int maxAllDayEventCount) {
    this.mMaxAllDayEventCount = maxAllDayEventCount;
    SAPrefsUtils
        .setSharedPreference(mContext, "MaxAlldayEvent", mMaxAllDayEventCount);
  }

  /**
   * Reads and returns the state of the reminder support.
   * @return {@code true} if support reminder.
   */
  public boolean isSupportReminder() {
    return mSupportReminder;
  }

  /**
   * Set the state of the reminder support and write into the shared preference.
   * @param supportReminder the state of the reminder support
   */
  public void setSupportReminder(String supportReminder) {
    // Only "on", in any letter case, enables reminders; null or any other text disables them. The
    // raw string is stored, not the boolean.
    this.mSupportReminder = "on".equalsIgnoreCase(supportReminder);
    SAPrefsUtils.setSharedPreference(mContext, "Reminder", supportReminder);
  }

  /**
   * Reads and returns the start time of the sync.
   * @return {@code long} the start time of the sync
   */
  public long getStartTime() {
    return mStartTime;
  }

  /**
   * Set the start time of the sync and write into the shared preference.
   * @param startTime the start time of the sync
   */
  public void setStartTime(long startTime) {
    this.mStartTime = startTime;
    SAPrefsUtils
        .setSharedPreference(mContext, "SyncStartTime", mStartTime);
  }

  /**
   * Return the end time of the sync.
   * @return mEndTime
   */
  public long getEndTime() {
    return mEndTime;
  }

  /**
   * Set the end time of the sync and write into the shared preference.
   * @param endTime the end time of the sync
   */
  public void setEndTime(long endTime) {
    this.mEndTime = endTime;
    SAPrefsUtils.setSharedPreference(mContext, "SyncEndTime", mEndTime);
  }

  /**
   * Reads and returns the sequence of the sync.
   * @return get the sequence of the sync
   */
  public long getSequence() {
    return mSequence;
  }

  /**
   * Set sequence of the sync and write into the shared preference.
   * @param sequence the sequence of the sync
   */
  public void setSequence(long sequence) {
    this.mSequence = sequence;
    SAPrefsUtils.setSharedPreference(mContext, "Sequence", mSequence);
  }

  /**
   * Reads and returns the sync state (on or off).
   * @return {@code true} if sync is on, otherwise {@code false}
   */
  public boolean isSupportSync() {
    return mSupportSync;
  }

  /**
   * Set whether sync is supported and write it into the shared preference if it changed.
   * @param supportSync {@code true} if sync is supported
   */
  public void setSupportSync(boolean supportSync) {
    // Writes only on a change, so repeated calls with the same value cost no preference write.
    if (mSupportSync != supportSync) {
      this.mSupportSync = supportSync;
      SAPrefsUtils.setSharedPreference(mContext, "preference_support_sync",
          mSupportSync);
    }
  }

  /**
   * Defaults when nothing is stored: start MAX_VALUE, end 0, sequence -1, text 101, events 1500,
   * all-day 750, reminder "on".
   */
  private void init() {
    mStartTime = SAPrefsUtils.getSharedPreference(
        mContext, "SyncStartTime", EMPTY_START_TIME_MILLIS);
    mEndTime = SAPrefsUtils
        .getSharedPreference(mContext, "SyncEndTime", 0L);
    mSequence =
        SAPrefsUtils.getSharedPreference(mContext, "Sequence", -1L);
    mMaxTextSize =
        SAPrefsUtils.getSharedPreference(mContext, "MaxText", 101);
    mMaxEventCount =
        SAPrefsUtils.getSharedPreference(mContext, "MaxEvet", 1500);
    mMaxAllDayEventCount =
        SAPrefsUtils.getSharedPreference(mContext, "MaxAlldayEvent", 750);
    String reminderString =
        SAPrefsUtils.getSharedPreference(mContext, "Reminder",
            "on");
    mSupportReminder = "on".equalsIgnoreCase(reminderString);
    // The default is the field's initial false, since init runs before any setter could change it.
    mSupportSync = SAPrefsUtils.getSharedPreference(mContext,
        "preference_support_sync", mSupportSync);
  }
}
