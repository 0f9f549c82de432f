/*
 * Shows a bundled tutorial clip in a muted video view over a placeholder image and offers a button
 * that opens the notification list screen. onResume wires the clip and its listeners into the view
 * stored by onViewCreated. Playback starts only when startVideo is called, and the completion
 * listener calls startVideo again, so the clip repeats. The button logs an analytics event and
 * starts the notification list activity, passing on the device address from the host activity's
 * intent. A static field holds the current instance for getInstance and is cleared in onDestroy.
 */
package com.samsung.android.gearoplugin.activity.setupwizard.tutorial;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearoplugin.commonui.MutedVideoView;
import com.samsung.android.gearoplugin.util.SALogUtil;

public class TutorialNotificationFragment extends Fragment {
    private static final String TAG = TutorialNotificationFragment.class.getSimpleName();

    private ImageView mFakeImage;
    private MutedVideoView mVideoView;
    private View mView;

    private TextView mDescription_1;
    private TextView mTitle;
    private Button mManageNotificationButton;

    /**
     * Set by each constructor call, so it points at the fragment built last, whether getInstance
     * or the framework built it; cleared in onDestroy only if it still refers to that fragment.
     */
    protected static volatile TutorialNotificationFragment mTutorialNotificationFragment;

    /**
     * Creates a fragment only when none is currently held.
     */
    public static TutorialNotificationFragment getInstance() {
        if (mTutorialNotificationFragment == null || !(mTutorialNotificationFragment instanceof TutorialNotificationFragment)) {
            synchronized (TutorialNotificationFragment.class) {
                if (mTutorialNotificationFragment == null || !(mTutorialNotificationFragment instanceof TutorialNotificationFragment)) {
                    mTutorialNotificationFragment = new TutorialNotificationFragment();
                }
            }
        }
        return mTutorialNotificationFragment;
    }

    public TutorialNotificationFragment() {
        mTutorialNotificationFragment = TutorialNotificationFragment.this;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() starts");
        // Runs on every resume; it does nothing until onViewCreated has stored the root view.
        setVideoView(mView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        mView = view;
        mFakeImage = (ImageView) view.findViewById(R.id.fake_image);
        mDescription_1 = (TextView) view.findViewById(R.id.description_1);

        mManageNotificationButton = view.findViewById(R.id.manage_notification_button);
        mManageNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the tap through the app's analytics helper before navigating, even when
                // no activity is attached.
                SALogUtil.insertSALog("523", 5142L, "Noti settings");
                if (getActivity() != null) {
                    // Navigator builds the intent for the second-level notification list screen;
                    // the copied device address is null if the host intent carries no such extra.
                    Intent intent = Navigator.getSecondLvlIntent(getActivity(), NotificationListActivity.class, null);
                    String deviceAddress = getActivity().getIntent().getStringExtra("device_address");
                    intent.putExtra("device_address", deviceAddress);
                    // The "OOBE" extra is sent as the string "true", not as a boolean, so the
                    // receiver must read it as a string.
                    intent.putExtra("OOBE", "true");

                    getActivity().startActivity(intent);
                } else {
                    Log.e(TAG, "Activity is null");
                }
                Log.d(TAG, "OOBE notification manage start");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Clearing only when the field still points here keeps a newer instance reachable through
        // getInstance.
        if (mTutorialNotificationFragment == this) {
            mTutorialNotificationFragment = null;
        }
        stopViedoPlay();
        // After 500 ms the placeholder image is shown again, and the video view is hidden and
        // released.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFakeImage != null) {
                    mFakeImage.setVisibility(View.VISIBLE);
                }
                if (mVideoView != null) {
                    mVideoView.setVisibility(View.GONE);
                }

                mVideoView = null;
            }
        }, 500);
    }

    public void startVideo() {
        // The view is null until onResume has wired it, so calls made before then do nothing.
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void stopViedoPlay() {
        Log.d(TAG, "stopViedoPlay()");
        if (mVideoView != null) {
            mVideoView.pause();
            // Rewinding to 0 makes the next startVideo play from the beginning.
            mVideoView.seekTo(0);
        }
    }

    private void setVideoView(View view) {
        if (view != null) {
            mVideoView = view.findViewById(R.id.tutorial_video_view);
            String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getActivity().getPackageName() + "/" + R.raw.tutorial_notification;
            Uri uri = Uri.parse(uriPath);
            mVideoView.setVideoURI(uri);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation does not start the clip here; it only registers the info
                    // listener.
                    Log.d(TAG, "onPrepared()");
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d(TAG, "onInfo()");
                            switch (what) {
                                // Hides the placeholder 300 ms after the first frame renders, so
                                // it covers the view until video frames are drawn; returning true
                                // marks the event as handled.
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mFakeImage.setVisibility(View.GONE);
                                        }
                                    }, 300);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            });
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Calling startVideo on completion plays the clip again, so it keeps looping
                    // until it is paused.
                    startVideo();
                }
            });

            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.requestLayout();
        }
    }
}
