/*
 * Shows a tutorial page with a muted video of the hardware keys and text blocks that take turns
 * being highlighted in step with the video. The instance reference, handler and step counter are
 * static, and each new fragment replaces the instance and the handler. onViewCreated finds the
 * text views and dims them, and onResume loads the video and its listeners. startVideo resets the
 * counter, starts the video and posts the first focus message. The handler then highlights one
 * block per message and posts the next after a delay from PAGE_DURATIION, stopping after the
 * fourth step. When the video ends, the completion listener calls stopViedoPlay then startVideo,
 * so video and text run again from the start.
 */
package com.samsung.android.gearoplugin.activity.setupwizard.tutorial;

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

public class TutorialHWSpecFragment extends Fragment {
    private static final String TAG = TutorialHWSpecFragment.class.getSimpleName();
    /**
     * Each constructor sets this field, and getInstance and the handler reach the fragment through
     * it. onDestroy clears it only while it still points at the fragment being destroyed.
     */
    protected static volatile TutorialHWSpecFragment mTutorialHWSpecFragment;

    public static Handler handler;
    /**
     * Delays in milliseconds between focus steps, indexed by mPageNumber % 3 before the increment:
     * step 0 waits 2000, step 1 waits 2920, and step 2 waits 2900.
     */
    public static int[] PAGE_DURATIION = {2000, 2920, 2900};
    /**
     * Counts text focus steps and is shared by all instances. startVideo and stopViedoPlay reset
     * it to 0.
     */
    public static int mPageNumber = 0;
    private static final int TEXT_FOCUS = 0;

    private boolean mIsStarted = false;
    private ImageView mFakeImage;
    private MutedVideoView mVideoView;
    private TextView mDescription_1, mSubTitle_1, mDescription_2, mSubTitle_2, mDescription_3;
    private View mView;

    /**
     * A Handler built with no arguments binds to the looper of the constructing thread. Each new
     * fragment therefore replaces the shared handler and becomes the instance that getInstance
     * returns.
     */
    public TutorialHWSpecFragment() {
        handler = new MyHandler();
        mTutorialHWSpecFragment = this;
    }

    /**
     * Creates a fragment only when none is currently held. One made here has no views, so text
     * and video calls on it leave the screen unchanged, though the counter and handler still
     * change.
     */
    public static TutorialHWSpecFragment getInstance() {
        if (mTutorialHWSpecFragment == null || !(mTutorialHWSpecFragment instanceof TutorialHWSpecFragment)) {
            synchronized (TutorialHWSpecFragment.class) {
                if (mTutorialHWSpecFragment == null || !(mTutorialHWSpecFragment instanceof TutorialHWSpecFragment)) {
                    mTutorialHWSpecFragment = new TutorialHWSpecFragment();
                }
            }
        }
        return mTutorialHWSpecFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() starts");
        // Reloads the video from the view saved in onViewCreated. Before a view exists, mView is
        // null and nothing is loaded.
        setVideoView(mView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_hw_spec, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // Kept so onResume can find the video view later.
        mView = view;
        mFakeImage = (ImageView) view.findViewById(R.id.fake_image);
        mDescription_1 = (TextView) view.findViewById(R.id.description_1);
        mDescription_2 = (TextView) view.findViewById(R.id.description_2);
        mDescription_3 = (TextView) view.findViewById(R.id.description_3);
        mSubTitle_1 = (TextView) view.findViewById(R.id.sub_title_1);
        mSubTitle_2 = (TextView) view.findViewById(R.id.sub_title_2);

        // Step 0 dims every text block, so the page opens with nothing highlighted.
        setTextFocus(0);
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
        // The identity check leaves the field alone if a newer fragment has already replaced it.
        if (mTutorialHWSpecFragment == this) {
            mTutorialHWSpecFragment = null;
        }
        stopViedoPlay();
        // After 500 ms it shows the placeholder image again, hides the video view and drops the
        // reference. A later setVideoView call looks the video view up again.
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
        // Resetting the counter before the first message makes each run begin at step 0.
        mPageNumber = 0;
        setTextFocus(0);
        if (mVideoView != null) {
            mVideoView.start();
        }
        startTextAnimation();
    }

    /**
     * Dims the text, resets the counter, pauses and rewinds the video, and removes any pending
     * focus message so no highlight change arrives after the stop.
     */
    public void stopViedoPlay() {
        Log.d(TAG, "stopViedoPlay()");
        setTextFocus(0);
        mPageNumber = 0;
        if (mVideoView != null) {
            mVideoView.pause();
            mVideoView.seekTo(0);
        }

        if (handler != null) {
            handler.removeMessages(TEXT_FOCUS);
        }
    }

    // Steps the highlighted text block along with the video; stops after the last block.
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TEXT_FOCUS:
                    // Trace from startVideo: step 0 highlights nothing and waits 2000 ms, step 1
                    // waits 2920 ms, step 2 waits 2900 ms, and step 3 highlights and posts nothing
                    // more, leaving mPageNumber at 4 until the next reset.
                    int pNum = mPageNumber % 4;
                    Log.d(TAG, "handler()mPageNumber = " + pNum);
                    // The focus change goes through getInstance, so it lands on the fragment held
                    // in the static field.
                    TutorialHWSpecFragment.getInstance().setTextFocus(pNum);
                    if (mPageNumber % 4 == 3) {
                        handler.removeMessages(TEXT_FOCUS);
                        mPageNumber++;
                    } else {
                        if (handler != null) {
                            handler.removeMessages(TEXT_FOCUS);
                            handler.sendEmptyMessageDelayed(TEXT_FOCUS, PAGE_DURATIION[mPageNumber % 3]);
                            mPageNumber++;
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    private void setVideoView(View view) {
        if (view != null) {
            mVideoView = (MutedVideoView) view.findViewById(R.id.tutorial_video_view);
            // The video comes from a raw resource addressed by package name. getActivity must be
            // non-null here, which holds for a resumed fragment.
            String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.tutorial_key;
            Uri uri = Uri.parse(uriPath);
            mVideoView.setVideoURI(uri);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "onPrepared()");
                    // Once the video is prepared, the first rendered frame hides the placeholder
                    // image after 300 ms. Returning true marks that event as handled, and other
                    // events return false.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d(TAG, "onInfo()");
                            boolean returnValue = false;
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFakeImage.setVisibility(View.GONE);
                                    }
                                }, 300);
                                returnValue = true;
                            }
                            return returnValue;
                        }
                    });
                }
            });
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the video, the text steps and the video restart together,
                    // which makes the page loop.
                    stopViedoPlay();
                    startVideo();
                }
            });

            // Undoes the GONE set by onDestroy's delayed task.
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.requestLayout();
        }
    }

    public void startTextAnimation() {
        Log.d(TAG, "startTextAnimation()");
        if (handler != null) {
            // Removing pending messages first keeps repeated calls from running two step chains at
            // once.
            handler.removeMessages(TEXT_FOCUS);
            handler.sendEmptyMessage(TEXT_FOCUS);
        }
    }

    public void setTextFocus(int position) {
        // Colours are read through the activity's static getInstance. If that is null, or any text
        // view is missing, no colour changes.
        Context context = SetupWizardTutorialActivity.getInstance();
        if (context != null) {
            if (mDescription_1 != null && mDescription_2 != null && mDescription_3 != null &&
                    mSubTitle_1 != null && mSubTitle_2 != null) {
                // Position 0 dims all blocks, 1 highlights the first subtitle and description, 2
                // the second pair, and 3 the second subtitle with the third description. Any other
                // value changes nothing.
                switch (position) {
                    case 0:
                        mSubTitle_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mSubTitle_2.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_2.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_3.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        break;

                    case 1:
                        mSubTitle_1.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                        mDescription_1.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                        mSubTitle_2.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_2.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_3.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        break;

                    case 2:
                        mSubTitle_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mSubTitle_2.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                        mDescription_2.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                        mDescription_3.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        break;

                    case 3:
                        mSubTitle_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_1.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mSubTitle_2.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                        mDescription_2.setTextColor(context.getResources().getColor(R.color.tutorial_dim_text_color));
                        mDescription_3.setTextColor(context.getResources().getColor(R.color.tutorial_normal_text_color));
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
