/*
 * Runs the music transfer settings screen: a row that opens track selection, an auto-sync switch,
 * and, when the host reports a native music player, a row for choosing playlists to sync. State
 * lives in a private SharedPreferences file. A listener registered between onResume and onPause
 * mirrors changes to three of its keys into the views. Toggling the switch writes the auto-enabled
 * setting and then either shows a power-consumption dialog or sends an auto-enabled-changed action
 * straight to AgentUtils. updateUi refreshes all views from the preferences on each resume.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.AutoActivity;
import com.samsung.accessory.goproviders.samusictransfer.ManualActivity;
import com.samsung.accessory.goproviders.samusictransfer.SendActivity;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.utils.TipsCardUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class MainFragment extends Fragment {
	public static final String TAG = MainFragment.class.getSimpleName();

	private Switch mAutoSyncSwitch;
	private SharedPreferences mPreference;
	private View mPlaylistToSyncLayout;
	private TextView mPlaylistToSyncSubText;
	private TextView mManualSubText;

	/**
	 * Reacts only to the auto-enabled, playlist-count and send-state keys. Because it touches
	 * views, it is registered only while the fragment is resumed.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener
			mOnSharedPreferenceChangeListener
			= new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			iLog.d(TAG, "onSharedPreferenceChanged() -  sharedPreferences : "
					+ sharedPreferences + ", key : " + key);
			if ("music_auto_transfer_enabled".equalsIgnoreCase(key)) {
				mAutoSyncSwitch.setChecked(mPreference.getBoolean(
						"music_auto_transfer_enabled", false));
			} else if ("music_auto_transfer_playlists_size".equalsIgnoreCase(key)) {
				updatePlaylistToSyncSubText();
			} else if ("send_state".equalsIgnoreCase(key)) {
				updateSubText();
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same preference file is read by the listener, updateUi and the playlist summary.
		mPreference = getActivity().getApplicationContext().getSharedPreferences(
				"com.samsung.accessory.goproviders_music_preferences", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.music_transfer_fragment_main, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Context context = getActivity().getApplicationContext();
		final String deviceName = UiUtils.getGearName(context);
		iLog.d(TAG, "onViewCreated gearName: " + deviceName);

		final TextView headerMusic = (TextView) view.findViewById(R.id.list_sub_header_text);
		headerMusic.setText(R.string.music_player);

		View selectTracksLayout = view.findViewById(R.id.select_tracks_layout);
		// While the send state is NONE, the click opens ManualActivity for choosing tracks; in any
		// other state it opens SendActivity.
		selectTracksLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SAMTransferLogUtil.insertSALog("403", "4010");
				final Context context = getActivity().getApplicationContext();
				final Intent intent = new Intent();
				int state = TransferPreferenceUtils.getSendState(context);
				Class<?> klass = (state == TransferPreferenceUtils.SendState.NONE) ?
						ManualActivity.class : SendActivity.class;
				intent.setClass(context, klass);
				startActivity(intent);
			}
		});
		mManualSubText = (TextView) view.findViewById(R.id.text2);
		// For a watch-type device name, the row gets a different title and its subtitle is hidden;
		// updateSubText still sets text on the hidden view.
		if (UiUtils.isWatchString(deviceName)) {
			final TextView manualMainText = (TextView) view.findViewById(R.id.text1);
			manualMainText.setText(R.string.add_tracks);
			mManualSubText.setVisibility(View.GONE);
		}

		mAutoSyncSwitch = (Switch) view.findViewById(R.id.auto_sync_switch);
		// This initial state comes from isAutoEnabled, but onResume later resets it from the
		// music_auto_transfer_enabled key through updateUi.
		mAutoSyncSwitch.setChecked(TransferPreferenceUtils.isAutoEnabled(getActivity().getApplicationContext()));
		mAutoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final Activity activity = getActivity();
				final Context context = activity.getApplicationContext();
				final FragmentManager fm = getFragmentManager();
				// The setting is written before any branch, so it holds even when the dialog is
				// shown instead of notifying the service.
				TransferPreferenceUtils.setAutoEnabled(context, isChecked);
				boolean checked = TransferPreferenceUtils.isDialogInfoChecked(context);
				iLog.d(TAG, "onCheckedChanged isChecked: " + isChecked + ", isDialogChecked: " + checked);
				// The dialog appears only when turning the switch on, when the info has not been
				// acknowledged, when no dialog with the same tag is showing (which prevents
				// duplicates), and when the device name is not watch-type. In every other case,
				// including turning the switch off, the change goes straight to the service agent.
				if (isChecked && !checked &&
						fm.findFragmentByTag(GearMessageFactory.POWER_CONSUMPTION_TAG) == null
						&& !UiUtils.isWatchString(deviceName)) {
					final Bundle bundle = new Bundle();
					bundle.putInt("extra_result_code", GearMessageFactory.ResultCode.POWER_CONSUMPTION);
					final DialogFragment fragment = AlertDialogFragment.newInstance(bundle);
					fragment.show(fm, GearMessageFactory.POWER_CONSUMPTION_TAG);
				} else {
					iLog.d(TAG, "onCheckedChanged isChecked: " + isChecked);
					final Intent intent = new Intent();
					intent.setComponent(new ComponentName(context, TransferService.class));
					intent.setAction("com.samsung.accessory.goproviders.samusictransfer.service.action.CHAGE_AUTO_ENABLED");
					AgentUtils.getInstance(context).onStartCommand(intent);
				}
				// mPlaylistToSyncLayout is null when there is no native music player.
				if (mPlaylistToSyncLayout != null) {
					mPlaylistToSyncLayout.setEnabled(isChecked);
				}
				SAMTransferLogUtil.insertSALog("403", "4011",
						isChecked ? "a" : "b");
				// Logs the value read back from preferences, which may differ from isChecked if
				// setAutoEnabled writes a different key.
				SAMTransferLogUtil.insertSALog("403", "4014",
						mPreference.getBoolean("music_auto_transfer_enabled", false) ? 1L : 0L);
			}
		});

		final View autoSyncLayout = view.findViewById(R.id.auto_sync_layout);
		autoSyncLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the switch from code triggers the listener above, so a tap on the whole
				// row acts like a tap on the switch.
				mAutoSyncSwitch.setChecked(!mAutoSyncSwitch.isChecked());
			}
		});

		// Copies the switch state into a separate key each time the view is created.
		SharedPreferences.Editor edit = mPreference.edit();
		edit.putBoolean("music_transfer_auto_sync", mAutoSyncSwitch.isChecked());
		edit.apply();

		final Activity activity = getActivity();
		// Treated as false when the host activity does not implement DeviceManager.
		final boolean hasNativeMusicPlayer = activity instanceof DeviceManager ?
				((DeviceManager) activity).hasNativeMusicPlayer() : false;

		final TextView autoSyncSubText = (TextView) view.findViewById(R.id.auto_sync_text2);
		final Resources res = getResources();
		// Picks one of four help strings by device-name type and player presence; the non-watch
		// strings are formatted with the charging_battery_power integer resource.
		autoSyncSubText.setText(UiUtils.isWatchString(deviceName) ?
				res.getString(hasNativeMusicPlayer ?
						R.string.auto_sync_help_text_watch :
						R.string.auto_sync_no_music_help_text_watch) :
				res.getString(hasNativeMusicPlayer ?
								R.string.auto_sync_help_text :
								R.string.auto_sync_no_music_help_text,
						res.getInteger(R.integer.charging_battery_power)
				));

		// Without a native player, the playlist views stay hidden and their fields stay null; the
		// null checks in the switch listener and in updatePlaylistToSyncSubText rely on this.
		if (hasNativeMusicPlayer) {
			view.findViewById(R.id.playlist_to_sync_divider).setVisibility(View.VISIBLE);
			mPlaylistToSyncLayout = view.findViewById(R.id.playlist_to_sync_layout);
			mPlaylistToSyncLayout.setVisibility(View.VISIBLE);
			mPlaylistToSyncLayout.setEnabled(mAutoSyncSwitch.isChecked());
			mPlaylistToSyncLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Context context = getActivity().getApplicationContext();
					final Intent intent = new Intent(context, AutoActivity.class);
					startActivityForResult(intent, 1);
					// Logs the stored playlist count, -1 when none is stored.
					SAMTransferLogUtil.insertSALog("403", "4015",
							String.valueOf(mPreference.getInt(
									"music_auto_transfer_playlists_size", -1)));
				}
			});
			mPlaylistToSyncSubText = (TextView) view.findViewById(R.id.playlist_to_sync_sub_text);
			updatePlaylistToSyncSubText();
		}

		TipsCardUtils.checkTipsCardCondition(context);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registering before updateUi and then refreshing catches changes made while the fragment
		// was paused.
		mPreference.registerOnSharedPreferenceChangeListener(
				mOnSharedPreferenceChangeListener);
		updateUi();
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause so no callback updates views after the pause.
		mPreference.unregisterOnSharedPreferenceChangeListener(
				mOnSharedPreferenceChangeListener);
		super.onPause();
	}

	private void updateUi() {
		// May fire the switch's change listener when the stored value differs from the current
		// switch state.
		mAutoSyncSwitch.setChecked(mPreference.getBoolean("music_auto_transfer_enabled", false));
		updateSubText();
		updatePlaylistToSyncSubText();
	}

	private void updateSubText() {
		final int state = TransferPreferenceUtils.getSendState(getActivity().getApplicationContext());
		iLog.d(TAG, "updateSubText state: " + state);
		if (mManualSubText != null) {
			// NONE shows the prompt to select tracks; any other state shows the transferring text.
			mManualSubText.setText((state == TransferPreferenceUtils.SendState.NONE) ?
					R.string.select_tracks_to_copy_to_your_gear : R.string.music_transfer_transferring);
		}
	}

	/**
	 * Builds the summary from stored preferences: a count of -1 (no key stored) shows the
	 * recently-added label, 0 shows none, and n joins the n stored names with ", ". For example, a
	 * count of 2 with names A and B gives "A, B". Does nothing but log when the playlist views
	 * were never set up.
	 */
	private void updatePlaylistToSyncSubText() {
		if (mPlaylistToSyncSubText == null) {
			iLog.w(TAG, "updatePlaylistToSyncSubText - subText is null");
		} else {
			final Resources res = getResources();
			final StringBuilder sb = new StringBuilder();
			final int count = mPreference.getInt("music_auto_transfer_playlists_size", -1);
			iLog.d(TAG, "updatePlaylistToSyncSubText count : " + count);
			switch (count) {
				case -1:
					sb.append(res.getString(R.string.recently_added));
					break;
				case 0:
					sb.append(res.getString(R.string.media_none));
					break;
				default:
					for (int i = 0; i < count; i++) {
						int playlistId;
						try {
							playlistId = mPreference.getInt("music_auto_transfer_playlists_ids_" + i, -1);
						} catch (ClassCastException e) {
							// Older preferences may have stored the id as a long
							playlistId = (int) mPreference.getLong("music_auto_transfer_playlists_ids_" + i, -1L);
						}
						// Default playlists get a name derived from their id through UiUtils;
						// others use the name stored under the same index.
						final String playlistName = UiUtils.isDefaultPlaylist(playlistId) ?
								UiUtils.getDefaultPlaylistName(res, playlistId) :
								mPreference.getString("music_auto_transfer_playlists_name_" + i, null);
						sb.append(playlistName);
						if (i != (count - 1)) {
							sb.append(", ");
						}
						iLog.d(TAG, "updatePlaylistToSyncSubText index: " + i
								+ ", playlistName: " + playlistName);
					}
					break;
			}
			mPlaylistToSyncSubText.setText(sb.toString());
		}
	}
}
