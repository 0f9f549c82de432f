/*
 * Finds which checked track ids no longer exist in the music tracks provider and drops them from
 * the hosting activity's selection. doInBackground copies the ids into an array and
 * getRealCursorIndex queries which of them still have rows, sorted by _id. removeDeletedItemsInDb
 * then binary-searches that sorted result to collect the missing ids. onPostExecute runs on the UI
 * thread and hands those ids to the activity when it implements MultipleItemPickerManager. A
 * fragment that is detached at either step makes the task do nothing.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RefreshSelectedItemsUpdateTask
  extends AsyncTask<List<Long>, Void, List<Long>>
{
  private final Fragment mFragment;
  
  public RefreshSelectedItemsUpdateTask(Fragment fragment)
  {
    this.mFragment = fragment;
  }
  
  protected List<Long> doInBackground(List<Long>... checkedItemIdsList)
  {
    // Only the first list argument is read, so the caller must pass at least one list.
    List<Long> checkedItemIds = checkedItemIdsList[0];
    Activity activity = this.mFragment.getActivity();
    // A detached fragment yields an empty list, which onPostExecute treats as nothing to remove.
    if (activity == null) {
      return new ArrayList<>();
    }
    Thread.currentThread().setName("AST:MUS:RefreshSelectedItemsUpdateTask");
    long[] prevList = new long[checkedItemIds.size()];
    for (int i = 0; i < checkedItemIds.size(); i++) {
      prevList[i] = checkedItemIds.get(i).longValue();
    }
    long[] realList = getRealCursorIndex(activity.getApplicationContext().getContentResolver(), prevList);
    List<Long> removedItemIds = new ArrayList<>();
    // If the query returned one row per id, nothing is missing and the search is skipped.
    if (prevList.length != realList.length) {
      removeDeletedItemsInDb(prevList, realList, checkedItemIds, removedItemIds);
    }
    Thread.currentThread().setName("AST:MUS");
    
    return removedItemIds;
  }
  
  protected void onPostExecute(List<Long> removeIds)
  {
    Activity activity = this.mFragment.getActivity();
    if ((activity == null) || (removeIds.isEmpty())) {
      return;
    }
    if ((activity instanceof MultipleItemPickerManager))
    {
      MultipleItemPickerManager multipleItemPickerManager = (MultipleItemPickerManager)activity;
      multipleItemPickerManager.removeCheckedItemIds(removeIds);
    }
    activity.invalidateOptionsMenu();
  }
  
  private void removeDeletedItemsInDb(long[] prevList, long[] realList, List<Long> checkedItemIds, List<Long> removedItemIds)
  {
    // Walks backwards, so removed ids come out in reverse order: checked [3, 7, 9] with 7 missing
    // gives [7].
    for (int i = prevList.length - 1; i >= 0; i--)
    {
      long trackId = prevList[i];
      // Binary search is valid only because the query sorts rows by _id ascending; a negative
      // result means the id has no row.
      int crsrIdx = Arrays.binarySearch(realList, trackId);
      // Ids below -10 are never reported, even though they never match a track row.
      if ((crsrIdx < 0) && (checkedItemIds.contains(Long.valueOf(trackId))) && (trackId >= -10L)) {
        removedItemIds.add(Long.valueOf(trackId));
      }
    }
  }
  
  private long[] getRealCursorIndex(ContentResolver cr, long[] list)
  {
    StringBuilder where = new StringBuilder();
    where.append("_id IN (");
    int size = list.length;
    for (int i = 0; i < size; i++)
    {
      where.append(list[i]);
      if (i < size - 1) {
        where.append(',');
      }
    }
    where.append(')');
    Cursor c = null;
    long[] ids;
    try
    {
      // The "_id" sort order is what makes realList usable by Arrays.binarySearch.
      c = cr.query(MusicContents.Audio.Tracks.CONTENT_URI, new String[] { "_id" }, where.toString(), null, "_id");
      
      // A null or empty cursor gives an empty array, so every checked id of -10 or above is then
      // reported as missing.
      if ((c != null) && (c.moveToFirst()))
      {
        size = c.getCount();
        ids = new long[size];
        int colIdx = c.getColumnIndexOrThrow("_id");
        for (int i = 0; i < size; i++)
        {
          ids[i] = c.getLong(colIdx);
          c.moveToNext();
        }
      }
      else
      {
        ids = new long[0];
      }
    }
    finally
    {
      // The cursor is closed even if reading a column throws.
      if (c != null) {
        c.close();
      }
    }
    return ids;
  }
}
