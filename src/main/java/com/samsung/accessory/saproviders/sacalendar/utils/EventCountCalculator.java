package com.samsung.accessory.saproviders.sacalendar.utils;

import android.database.Cursor;

/**
 * Splits an event budget between all-day and timed events, given how many of each the cursors
 * hold.
 */
public class EventCountCalculator {
  private static final int MAX_TODAY_EVENT_COUNT = 100;

  private int mMaxAllDayEventCountRequested;
  private int mMaxEventCountRequested;
  private int mAllDayEventCount;
  private int mEventCount;

  private int mMaxAllDayEventCount;
  private int mMaxEventCount;

  /**
   * Constructor of {@link EventCountCalculator}.
   * @param gearInfo The object of the information of the Gear
   * @param allDayCursor All day events cursor.
   * @param eventCursor Events cursor.
   */
  public EventCountCalculator(GearInfo gearInfo,
      Cursor allDayCursor, Cursor eventCursor) {
    // Cursors are only counted, never moved or read; a null cursor counts as 0.
    this.mMaxEventCountRequested = gearInfo.getMaxEventCount();
    this.mMaxAllDayEventCountRequested = gearInfo.getMaxAllDayEventCount();
    if (allDayCursor != null) {
      this.mAllDayEventCount = allDayCursor.getCount();
    }
    if (eventCursor != null) {
      this.mEventCount = eventCursor.getCount();
    }
  }

  /**
   * Return the max count of the all day events.
   * @return max count of the all day events.
   */
  public int getMaxAllDayEventCount() {
    return mMaxAllDayEventCount;
  }

  /**
   * Return the max count of the events.
   * @return max count of the events.
   */
  public int getMaxEventCount() {
    return mMaxEventCount;
  }

  /**
   * Return the real max count of the events which is requested by the Gear.
   * @return max count of the events
   */
  public int getMaxRequestedCount() {
    return mMaxEventCountRequested;
  }

  /**
   * Calculates max count of the all day events and events to fill the max events.
   * @return Return this object.
   */
  public EventCountCalculator calculate() {
    // A requested maximum of zero or less falls back to the fixed default of 100.
    if (mMaxEventCountRequested <= 0) {
      calculateDefault();
    } else {
      calculateByRequested();
    }
    return this;
  }

  /**
   * Calculates max count of the all day events and events to fill the requested max events.
   */
  private void calculateByRequested() {
    // When everything fits, both counts are taken as they are.
    if (mAllDayEventCount + mEventCount <= mMaxEventCountRequested) {
      mMaxAllDayEventCount = mAllDayEventCount;
      mMaxEventCount = mEventCount;
    } else if (mMaxAllDayEventCountRequested == 0) {
      if (mAllDayEventCount >= mMaxEventCountRequested) {
        mMaxAllDayEventCount = mMaxEventCountRequested;
        mMaxEventCount = 0;
      } else {
        mMaxAllDayEventCount = mAllDayEventCount;
        mMaxEventCount = mMaxEventCountRequested - mAllDayEventCount;
      }
    } else if (mAllDayEventCount >= mMaxAllDayEventCountRequested) {
      mMaxAllDayEventCount = mMaxAllDayEventCountRequested;
      mMaxEventCount = mMaxEventCountRequested - mMaxAllDayEventCount;
    } else {
      mMaxAllDayEventCount = mAllDayEventCount;
      mMaxEventCount = mMaxEventCountRequested - mMaxAllDayEventCount;
    }
  }

  /**
   * Calculates max count of the all day events and events to fill the default max events.
   */
  private void calculateDefault() {
    // Overwrites the request, so getMaxRequestedCount returns 100 after calculate().
    this.mMaxEventCountRequested = MAX_TODAY_EVENT_COUNT;
    if (mAllDayEventCount + mEventCount > MAX_TODAY_EVENT_COUNT) {
      // Examples: 70 all-day and 60 timed gives 50 and 50; 70 and 20 gives 80 and 20; 30 and 90
      // gives 30 and 70.
      if (mAllDayEventCount > (MAX_TODAY_EVENT_COUNT / 2) &&
          mEventCount > (MAX_TODAY_EVENT_COUNT / 2)) {
        mMaxEventCount = (MAX_TODAY_EVENT_COUNT / 2);
        mMaxAllDayEventCount = (MAX_TODAY_EVENT_COUNT / 2);
      } else if (mAllDayEventCount > (MAX_TODAY_EVENT_COUNT / 2)) {
        mMaxAllDayEventCount = MAX_TODAY_EVENT_COUNT - mEventCount;
        mMaxEventCount = mEventCount;
      } else {
        mMaxAllDayEventCount = mAllDayEventCount;
        mMaxEventCount = MAX_TODAY_EVENT_COUNT - mAllDayEventCount;
      }
    } else {
      mMaxAllDayEventCount = mAllDayEventCount;
      mMaxEventCount = mEventCount;
    }
  }
}
