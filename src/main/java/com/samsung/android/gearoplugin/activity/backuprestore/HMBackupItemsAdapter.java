/*
 * Binds a list of BackupItem objects to list rows, each showing a name, a status line, a size and
 * an on/off switch. selectedList is a boolean array parallel to the items that starts all true;
 * getView sets each switch from it, and callers read or replace it through getSelectedList and
 * setSelectedList. The status line is chosen from the item's stage code and its status string,
 * falling back to the last-backup text. Row views are reused through a BackupAppHolder stored in
 * each row's tag.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.BackupUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.util.List;

public class HMBackupItemsAdapter extends BaseAdapter {

    private static final String TAG = "HMBackupItemsAdapter";
    /**
     * Held by each instance. Each constructor sets it to an inflater from its own context.
     */
    private LayoutInflater layoutInflater = null;
    boolean setWhileRefreshing = false;

    /**
     * Indexed by position in getView, so it needs at least one entry per item.
     */
    public boolean[] selectedList;
    List<BackupItem> mBackupItems;
    Context mContext;
    private Handler mHandler;

    /**
     * Sized at construction, like selectedList, so the item list must not grow past its initial
     * size. Each entry is the holder that last bound that position.
     */
    private BackupAppHolder[] mBackupAppHolder;
    private boolean isUserClicked = false;
    private boolean mIsClickable = true;

    /**
     * Caches a row's child views, so findViewById runs only once per inflated row.
     */
    public static class BackupAppHolder {
        TextView backupAppName;
        TextView appBackupStatus;
        TextView appBackupSize;
        Switch selectSwitch;
    }

	public HMBackupItemsAdapter(Context context, List<BackupItem> backupItems) {
		mBackupItems = backupItems;
		mContext = context;
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both arrays take the item count at construction time, so backupItems must be non-null.
		selectedList = new boolean[mBackupItems.size()];
        mBackupAppHolder = new BackupAppHolder[mBackupItems.size()];
        initializeSelectedList();
	}

    private void initializeSelectedList() {
        for (int i = 0; i < this.selectedList.length; i++) {
            this.selectedList[i] = true;
        }
    }

	@Override
	public int getCount() {
		return mBackupItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mBackupItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final int index = position;

        BackupAppHolder backupAppHolder = null;

		// A new row is inflated only when no recycled view is passed in; otherwise the holder
		// comes back from the view's tag.
		if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_backup_list,null);
            backupAppHolder = new BackupAppHolder();
            backupAppHolder.backupAppName = (TextView) convertView.findViewById(R.id.backup_app_name);
            backupAppHolder.appBackupStatus = (TextView) convertView.findViewById(R.id.backup_state);
            backupAppHolder.appBackupSize = (TextView) convertView.findViewById(R.id.backup_size);
            backupAppHolder.selectSwitch = (Switch) convertView.findViewById(R.id.switch_btn);
            convertView.setTag(backupAppHolder);
        }
        else {
            backupAppHolder = (BackupAppHolder) convertView.getTag();
        }
        Log.d(TAG, "getView name : " + backupAppHolder.backupAppName);
        view = convertView;
        // Recycling can place one holder under several positions; the entry for a position is
        // whichever holder bound it last.
        mBackupAppHolder[position] = backupAppHolder;
		BackupItem backupItem = mBackupItems.get(index);
		// The name scrolls as a single-line marquee, which only runs while the view is selected.
		backupAppHolder.backupAppName.setText(BackupUtils.getDisplayString(mContext, backupItem.itemName));
        backupAppHolder.backupAppName.setSelected(true);
        backupAppHolder.backupAppName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        backupAppHolder.backupAppName.setMarqueeRepeatLimit(-1);
        backupAppHolder.backupAppName.setSingleLine(true);

        String lastBackupTimeAsString;
		// A positive timestamp is formatted into the last-backed-up text; zero or below shows the
		// no-history text.
		if (backupItem.lastBackupTimeStamp > 0) {
			lastBackupTimeAsString = mContext.getResources().getString(R.string.status_last_backedup,
                    HostManagerUtils.getStringTime(mContext, backupItem.lastBackupTimeStamp));
		} else {
			lastBackupTimeAsString = mContext.getResources().getString(R.string.no_backup_history);
		}
        Log.d(TAG, backupItem.itemName + " stage=" + backupItem.stage + " status=" + backupItem.status);
		// Stage 101 shows the last-backup text. Stage 102 follows the status: null or unknown
		// shows preparing, and failed shows could-not-back-up. Stage 104 shows the last-backup
		// text for success, finished or cancel, and could-not-back-up otherwise. Stage 103 shows
		// canceling unless the status is success. Any other stage shows the last-backup text.
		if (backupItem.stage == 101) {
			backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
		} else if (backupItem.stage == 102) {
			// Every case sets the text, since a recycled row holds its previous binding's text.
			if (backupItem.status == null) {
				// no status yet, show the preparing text
				backupAppHolder.appBackupStatus.setText(mContext.getResources().getText(R.string.status_preparing));
			} else if (backupItem.status.equalsIgnoreCase("success")) {
				backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
			} else if (backupItem.status.equalsIgnoreCase("finished")) {
				backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
			} else if (backupItem.status.equalsIgnoreCase("progressing")) {
                // For example, a percentage of 0 shows preparing, while 45 fills the progress
                // string with 45.
                if (backupItem.percentage <= 0) {
                    backupAppHolder.appBackupStatus.setText(mContext.getResources().getString(R.string.status_preparing));
                } else {
                    backupAppHolder.appBackupStatus.setText(mContext.getResources().getString(R.string.status_backingup_progress_watch,
                            new Integer(backupItem.percentage)));
                }
			} else if (backupItem.status.equalsIgnoreCase("failed")) {
				backupAppHolder.appBackupStatus.setText(mContext.getResources().getString(R.string.status_couldnt_backup_data));
			} else {
				backupAppHolder.appBackupStatus.setText(mContext.getResources().getText(R.string.status_preparing));
			}
		} else if (backupItem.stage == 104) {
			// In stages 104 and 103, equalsIgnoreCase is called on status, so status must be
			// non-null there.
			if (backupItem.status.equalsIgnoreCase("success")) {
				backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
			} else if (backupItem.status.equalsIgnoreCase("finished")) {
				backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
			} else if (backupItem.status.equalsIgnoreCase("cancel")) {
				backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
			} else {
				backupAppHolder.appBackupStatus.setText(mContext.getResources().getString(R.string.status_couldnt_backup_data));
			}
		} else if (backupItem.stage == 103) {
            Log.d(TAG, "inside cancel started");
            // A success status shows the last-backup text.
            if (!backupItem.status.equalsIgnoreCase("success")) {
                backupAppHolder.appBackupStatus.setText(mContext.getResources().getString(R.string.status_canceling_backup));
            } else {
                backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
            }
		} else {
			backupAppHolder.appBackupStatus.setText(lastBackupTimeAsString);
		}
		backupAppHolder.appBackupSize.setText(BackupUtils.getBacupSizeString(backupItem.backupSize));

		// Detach the listener so that setChecked below does not trigger onCheckedChanged.
		backupAppHolder.selectSwitch.setOnCheckedChangeListener(null);
        // No checked-change listener is attached again in this method.
        backupAppHolder.selectSwitch.setChecked(this.selectedList[position]);

        // for talkback
        String app_state = "On";
        if (this.selectedList[position]) {
            app_state = "On";
        } else {
            app_state = "Off";
        }
        view.setContentDescription(backupAppHolder.backupAppName.getText() + ", " + app_state + ", " + "Switch");
        backupAppHolder.backupAppName.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        backupAppHolder.appBackupStatus.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        backupAppHolder.appBackupSize.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        return view;
	}

    /**
     * Returns the array itself, so a caller's changes show up in the next getView.
     */
    public boolean[] getSelectedList() {
        return this.selectedList;
    }

    /**
     * Stores the caller's array as is, and it needs at least getCount entries. Rows already on
     * screen change only when they are next bound.
     */
    public void setSelectedList(boolean[] selectedList) {
        this.selectedList = selectedList;
    }

    public void setUIHandler(Handler handler){
        mHandler = handler;
    }

    public void setSwitchViewEnable(boolean value){
        mIsClickable = value;
    }
}
