/*
 * Plays a bundled tutorial clip in a muted video view while a timer moves a highlight across three
 * description texts. startVideo resets the step to zero, starts playback and posts message 0 to
 * the static handler. MyHandler then highlights step mPageNumber % 3 and re-posts itself after
 * that step's PAGE_DURATIION delay. stopViedoPlay clears the started flag, rewinds the clip and
 * drops pending messages; on completion both run in turn, so clip and text cycle restart together.
 * Handler, page counter and held instance are static and shared by all instances, and the video
 * view is wired in onResume from the root view stored in onViewCreated.
 */
package com.samsung.android.gearoplugin.activity.setupwizard.tutorial;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardTutorialActivity;
import com.samsung.android.gearoplugin.commonui.MutedVideoView;

public class TutorialHomeStructureFragment extends Fragment {
    private static final String TAG = TutorialHomeStructureFragment.class.getSimpleName();

    /**
     * Step highlighted whenever playback starts or stops: the first description.
     */
    private static final int TEXT_FOCUS = 0;

    /**
     * Milliseconds each step stays highlighted, indexed by step 0 to 2; one full cycle lasts 2000
     * + 5620 + 4300 = 11920 ms.
     */
    public static int[] PAGE_DURATIION = {2000, 5620, 4300};
    /**
     * Count of steps shown since the last startVideo; only its value modulo 3 is used, to pick
     * both the highlighted text and the next delay.
     */
    public static int mPageNumber = 0;

    /**
     * Replaced by a new MyHandler on every constructor call; the no-argument Handler binds to the
     * looper of the thread that constructs the fragment.
     */
    public static Handler handler;

    private ImageView mFakeImage;
    private MutedVideoView mVideoView;
    private View mView;
    /**
     * Set by startVideo and cleared by stopViedoPlay; onPrepared reads it so that a start
     * requested before the clip was ready takes effect once it is.
     */
    private boolean mIsStarted = false;

    private TextView mDescription_1;
    private TextView mDescription_2;
    private TextView mDescription_3;

    /**
     * Static so getInstance and MyHandler reach the fragment without a reference; set by each
     * constructor and cleared in onDestroy only when it still points at the destroyed fragment.
     */
    protected static volatile TutorialHomeStructureFragment mTutorialHomeStructureFragment;

    public TutorialHomeStructureFragment() {
        handler = new MyHandler();
        mTutorialHomeStructureFragment = this;
    }

    /**
     * Returns the most recently constructed fragment until it is destroyed, and creates one when
     * none is held.
     */
    public static TutorialHomeStructureFragment getInstance() {
        if (mTutorialHomeStructureFragment == null || !(mTutorialHomeStructureFragment instanceof TutorialHomeStructureFragment)) {
            synchronized (TutorialHWSpecFragment.class) {
                if (mTutorialHomeStructureFragment == null || !(mTutorialHomeStructureFragment instanceof TutorialHomeStructureFragment)) {
                    mTutorialHomeStructureFragment = new TutorialHomeStructureFragment();
                }
            }
        }
        return mTutorialHomeStructureFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "TT::onResume() starts");
        // Rewired on every resume, reloading the clip URI and listeners into the view found in the
        // stored root; mView is null until onViewCreated, and then nothing happens.
        setVideoView(mView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_home_structure, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated() starts");
        mView = view;
        mFakeImage = (ImageView) view.findViewById(R.id.fake_image);
        mDescription_1 = (TextView) view.findViewById(R.id.description_1);
        mDescription_2 = (TextView) view.findViewById(R.id.description_2);
        mDescription_3 = (TextView) view.findViewById(R.id.description_3);

        // Starts with the first text highlighted; this only takes effect if the tutorial activity
        // instance is already available.
        setTextFocus(TEXT_FOCUS);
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
        // Clears the static reference only if no newer fragment has replaced it, so a later
        // instance stays reachable through getInstance.
        if (mTutorialHomeStructureFragment == this) {
            mTutorialHomeStructureFragment = null;
        }
        // Pauses, rewinds and cancels the text timer while the views are still referenced.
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
        Log.d(TAG, "startVideo()");

        mIsStarted = true;
        mPageNumber = 0;
        setTextFocus(TEXT_FOCUS);
        if (mVideoView != null) {
            mVideoView.start();
        }
        // Posts message 0 at once, so the first text is highlighted with no delay and the timer
        // chain begins.
        startTextAnimation();
    }

    public void stopViedoPlay() {
        Log.d(TAG, "stopViedoPlay()");

        mIsStarted = false;
        setTextFocus(TEXT_FOCUS);
        if (mVideoView != null) {
            mVideoView.pause();
            mVideoView.seekTo(0);
        }
        if (handler != null) {
            // Removing message 0 breaks the handler's self-reposting chain, so the highlight stays
            // on the first text.
            handler.removeMessages(0);
        }
    }

    public void startTextAnimation() {
        if (handler != null) {
            // Dropping any pending message first keeps a single timer chain; without it, each call
            // would add a parallel chain that steps the highlight faster.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    private void setVideoView(View view) {
        if (view != null) {
            mVideoView = view.findViewById(R.id.tutorial_video_view);
            // Builds an android.resource URI from the package name and the raw clip's id, so the
            // view plays the clip packaged with the app; getActivity() must be non-null here.
            String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getActivity().getPackageName() + "/" + R.raw.tutorial_home_structure;
            Uri uri = Uri.parse(uriPath);
            mVideoView.setVideoURI(uri);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "onPrepared()");
                    // Carries out a start requested earlier; startVideo also resets the text cycle
                    // to the first step.
                    if (mIsStarted) {
                        startVideo();
                    }
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d(TAG, "onInfo()");
                            switch (what) {
                                // When the first video frame is drawn, the placeholder image is
                                // hidden 300 ms later, so it covers the view until real frames
                                // show; returning true marks the info as handled.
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
                    // Stopping and then starting rewinds the clip and resets mPageNumber and the
                    // highlight, keeping the text steps in time with the video on each loop.
                    stopViedoPlay();
                    startVideo();
                }
            });

            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.requestLayout();
        }
    }

    private void setTextFocus(int number) {
        Context context = SetupWizardTutorialActivity.getInstance();
        // Returns without change when the tutorial activity or any of the three text views is
        // missing, as before onViewCreated.
        if ((context == null) || (mDescription_1 == null) || (mDescription_2 == null) || (mDescription_3 == null)) {
            return;
        }
        // Exactly one text gets the normal colour and the other two get the dim colour; a number
        // other than 0, 1 or 2 changes nothing.
        switch (number) {
            case 0: {
                mDescription_1.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                mDescription_2.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                mDescription_3.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                break;
            }
            case 1: {
                mDescription_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                mDescription_2.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                mDescription_3.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                break;
            }
            case 2: {
                mDescription_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                mDescription_2.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                mDescription_3.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                break;
            }
        }
    }

    /**
     * Static, so it holds no fragment reference; it reaches the current fragment through
     * getInstance. If no fragment is held, getInstance creates one without views, and setTextFocus
     * then returns early.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    Log.d(TAG, "TT::handler()mPageNumber = " + (mPageNumber % 3));
                    getInstance().setTextFocus(mPageNumber % 3);
                    if (handler != null) {
                        handler.removeMessages(0);
                        // Example: with mPageNumber 4, step 1 is highlighted and the next message
                        // comes 5620 ms later; the counter becomes 5, so step 2 follows after that
                        // delay.
                        handler.sendEmptyMessageDelayed(0, PAGE_DURATIION[mPageNumber % 3]);
                        mPageNumber++;
                    }
                    break;
                }
            }
        }
    }
}
