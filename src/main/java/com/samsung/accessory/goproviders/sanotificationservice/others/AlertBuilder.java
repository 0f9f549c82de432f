/*
 * Turns a posted notification into local feedback on the device: makeAlert reads an alert-type
 * bitmask from NotiUtil.getAlertType and the current ringer mode once, then hands both values and
 * the notification to makeVibration and makeSound. Vibration follows bit value 2 and runs in any
 * ringer mode above silent, using the notification's own pattern or a default one. Sound follows
 * bit value 1, plays only in normal ringer mode, and uses the notification's sound URI or the
 * system default notification sound on a fresh MediaPlayer.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;

/**
 *
 * create alert(sound, vibration)
 *<pre>
 * 2. prepare alert
 *    - vibration  pattern
 *    - notification sound
 * 3. make alert
 *</pre>
 */
public class AlertBuilder {
	/**
	 * Default vibration pattern
	 */
	private final static long[] DEFAULT_PATTERN = new long[]{0, 350, 250, 350};

	private String TAG = "AlertBuilder";

	private Vibrator mVibrator = null;
	private AudioManager mAudioManager = null;
	private Context mContext = null;

	/**
	 * Constructor
	 */
	public AlertBuilder(Context context) {

		mContext = context;
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}


	/**
	 * make a new alert (sound, vibration)
	 *
	 */
	public void makeAlert(StatusBarNotification sbn) {


		// null check
		final Notification notification = sbn.getNotification();
		if (notification == null) return;



		// Bitmask of requested alerts: 1 asks for sound and 2 for vibration, so 3 asks for both
		// and 0 for neither.
		int mLevel = NotiUtil.getAlertType(sbn, 0);


		// Read once so vibration and sound decide on the same ringer state.
		int audioRingerMode = mAudioManager.getRingerMode();
		NSLog.d(TAG, "makeAlert: audioRingerMode " + audioRingerMode);


		makeVibration(mLevel, audioRingerMode, notification);

		makeSound(mLevel,audioRingerMode, notification);

	}


	public void makeVibration(int mLevel, int audioRingerMode, Notification notification) {

		try {

			// bit 2 of the alert type requests vibration
			boolean hasValidVibrate = (mLevel & 2) != 0;
			NSLog.d(TAG, "makeVibration: hasValidVibrate " + hasValidVibrate);

			// RINGER_MODE_SILENT is 0, so this vibrates in both vibrate and normal mode.
			if (hasValidVibrate && audioRingerMode > 0) {
				// A pattern with fewer than two entries has no on period, so it is replaced by
				// DEFAULT_PATTERN: wait 0 ms, vibrate 350 ms, pause 250 ms, vibrate 350 ms.
				boolean hasDefaultvibration = notification.vibrate == null || notification.vibrate.length <= 1;
				NSLog.d(TAG, "makeVibration: hasDefaultvibration " + hasDefaultvibration);

				// insistent notifications repeat the pattern from index 0, others play once
				mVibrator.vibrate(hasDefaultvibration ? DEFAULT_PATTERN : notification.vibrate,
						(notification.flags & Notification.FLAG_INSISTENT) == 0 ? -1 : 0);
				NSLog.d(TAG, "makeVibration: did it");
			}

		} catch (Exception e) {
			// Any failure in vibrating is logged and swallowed, so makeAlert still goes on to play
			// the sound.
			NSLog.d(TAG, "makeVibration: catch  : " + e.getMessage());
		}

	}


	public void makeSound(int mLevel, int audioRingerMode, Notification notification) {
		// bit 1 of the alert type requests sound
		boolean hasValidSound = (mLevel & 1) != 0;
		NSLog.d(TAG, "makeSound: hasValidSound : " + hasValidSound);

		// Unlike vibration, sound is skipped in vibrate mode as well as in silent mode.
		if (hasValidSound && audioRingerMode == AudioManager.RINGER_MODE_NORMAL) {

			boolean hasDefaultSound = (notification.sound == null);
			NSLog.d(TAG, "makeSound: hasDefaultSound : " + hasDefaultSound);

			// A notification without its own sound falls back to the system default notification
			// URI.
			Uri notiSoundUri = hasDefaultSound ? Settings.System.DEFAULT_NOTIFICATION_URI : notification.sound;
			NSLog.d(TAG, "makeSound: notiSoundUri : " + notiSoundUri);

			// A new player is created for each alert; it is released in the completion listener or
			// in the exception handler below.
			MediaPlayer notiSoundPlayer = new MediaPlayer();
			try {
				// The notification stream carries the notification volume itself.
				notiSoundPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

				notiSoundPlayer.setDataSource(mContext, notiSoundUri);


				// Synchronous prepare; a source that cannot be opened throws here, and the
				// exception is caught below so the player is released.
				notiSoundPlayer.prepare();
				notiSoundPlayer.setLooping(false);
				notiSoundPlayer.start();
				NSLog.d(TAG, "makeSound: notiSoundPlayer.start()");

				notiSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						NSLog.d(TAG, "makeSound: onCompletion");
						// Stop and then release free the player when playback ends; the player
						// must not be used after this.
						notiSoundPlayer.stop();
						notiSoundPlayer.release();
					}
				});


			} catch (Exception e) {
				NSLog.d(TAG, "makeSound: Exception " + e.getMessage());
				notiSoundPlayer.release();
			}
		}
	}



	/**
	 * get audio attributes
	 */
	private AudioAttributes audioAttributesForNotification(Notification n) {
		// Keeps the notification's own attributes unless they are null or equal to the default;
		// otherwise it logs the legacy stream type and returns the default attributes.
		if (n.audioAttributes != null
				&& !Notification.AUDIO_ATTRIBUTES_DEFAULT.equals(n.audioAttributes)) {
			return n.audioAttributes;
		}

		// fall back to the default attributes
		Log.w(TAG, String.format("Invalid stream type: %d", n.audioStreamType));
		return Notification.AUDIO_ATTRIBUTES_DEFAULT;
	}
}
