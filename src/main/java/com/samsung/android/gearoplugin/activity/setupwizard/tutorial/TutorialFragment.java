/*
 * Runs a four-page tutorial in a swipeable pager and moves between the pages with a back and a
 * forward button. The adapter creates one page fragment for each position, reduced modulo the page
 * count. The page listener keeps mCurrentPosition and mPrevPosition. On each page change it starts
 * the video on the selected page's getInstance object, stops the videos on the other pages, and
 * updates the buttons. The back button reads mCurrentPosition, while the forward button reads the
 * pager directly. onResume repeats the same start and stop step for whichever page is current.
 */
package com.samsung.android.gearoplugin.activity.setupwizard.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.AutoScrollViewPager;
import com.samsung.android.gearoplugin.commonui.LoopingPagerAdapter;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.pm.peppermint.fragment.CustomIndicator;
import com.samsung.android.gearoplugin.util.SALogUtil;

public class TutorialFragment extends Fragment {
    private static final String TAG = TutorialFragment.class.getSimpleName();
    /**
     * These ids are the pager positions 0 to 3, and the adapter, both buttons and both listeners
     * all switch on them. NUM_OF_TUTORIAL_PAGES must stay equal to the number of ids.
     */
    public static final int FRAGMENT_ID_HOME_STRUCTURE = 0;
    public static final int FRAGMENT_ID_HW_SPEC = 1;
    public static final int FRAGMENT_ID_WEARING = 2;
    public static final int FRAGMENT_ID_NOTIFICATION = 3;

    private AutoScrollViewPager mViewPager;
    private TutorialPagerAdapter mTutorialPagerAdapter;
    /**
     * Holds the page from the previous onPageSelected call, so that handler can tell which way a
     * swipe went when it logs. It starts at 0 because the pager opens on page 0.
     */
    private int mPrevPosition = 0;
    /**
     * Only onPageSelected writes this field. The back button uses it rather than asking the pager.
     */
    private int mCurrentPosition = 0;
    private SetupwizardBottomLayout mBottomButtonLayout = null;
    private CustomIndicator mCustomIndicator;

    LinearLayout mIndicatorFrame;
    /**
     * A single count is shared by the adapter's getCount and getRealCount, by the modulo in
     * getItem and onPageSelected, and by the indicator.
     */
    private static int NUM_OF_TUTORIAL_PAGES = 4;

    /**
     * Builds a fresh page fragment for each position the pager asks for. It reports four pages as
     * both its count and its real count.
     */
    public class TutorialPagerAdapter extends FragmentStatePagerAdapter
            implements LoopingPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Reduces the position to a page id, so position 5 gives 1, the hardware spec page. A
            // negative position gives a negative remainder in Java and falls through to the
            // default case.
            switch (position % NUM_OF_TUTORIAL_PAGES) {
                case FRAGMENT_ID_HOME_STRUCTURE:
                    fragment = new TutorialHomeStructureFragment();
                    // These calls go to the object that getInstance returns, not to the fragment
                    // created on the previous line.
                    TutorialHomeStructureFragment.getInstance().stopViedoPlay();
                    TutorialHomeStructureFragment.getInstance().startVideo();
                    break;
                case FRAGMENT_ID_HW_SPEC:
                    fragment = new TutorialHWSpecFragment();
                    break;
                case FRAGMENT_ID_WEARING:
                    fragment = new TutorialWearingFragment();
                    break;
                case FRAGMENT_ID_NOTIFICATION:
                    fragment = new TutorialNotificationFragment();
                    break;
                default:
                    fragment = new TutorialHomeStructureFragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_OF_TUTORIAL_PAGES;
        }

        @Override
        public int getRealCount() {
            return NUM_OF_TUTORIAL_PAGES;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated");
        // The cast requires the layout's viewpager view to be an AutoScrollViewPager, which also
        // supplies setPagingEnabled.
        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);

        mIndicatorFrame = (LinearLayout) view.findViewById(R.id.pagesContainer);

        mBottomButtonLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);
        mBottomButtonLayout.setTouchLayoutAsItemLayout();
        mBottomButtonLayout.setButtonBackgroundColor(Color.parseColor("#252525"));
        mBottomButtonLayout.setBottomDividerColor(Color.parseColor("#252525"));

        mBottomButtonLayout.setDividerVisibility(View.GONE);
        // Button index 1 moves forward one page and logs the step. On the last page it logs "Done"
        // and closes the activity instead of moving.
        mBottomButtonLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem();
                if (position == FRAGMENT_ID_HOME_STRUCTURE) {
                    SALogUtil.insertSALog("522", 5136L, "Next_HS");
                    mViewPager.setCurrentItem(FRAGMENT_ID_HW_SPEC);
                } else if (position == FRAGMENT_ID_HW_SPEC) {
                    SALogUtil.insertSALog("523", 5139L, "Next_Key");
                    mViewPager.setCurrentItem(FRAGMENT_ID_WEARING);
                } else if (position == FRAGMENT_ID_WEARING) {
                    SALogUtil.insertSALog("523", 5139L, "Next_Key");
                    mViewPager.setCurrentItem(FRAGMENT_ID_NOTIFICATION);
                } else if (position == FRAGMENT_ID_NOTIFICATION) {
                    SALogUtil.insertSALog("523", 5143L, "Done");
                    launchMainFragment();
                }
            }
        });

        // Button index 0 moves back one page and logs the step. On the first page there is nowhere
        // to go, so it only logs. The button is hidden on that page anyway.
        mBottomButtonLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mCurrentPosition) {
                    case FRAGMENT_ID_NOTIFICATION:
                        SALogUtil.insertSALog("523", 5138L, "Previous_Notification");
                        mViewPager.setCurrentItem(FRAGMENT_ID_WEARING);
                        break;
                    case FRAGMENT_ID_WEARING:
                        SALogUtil.insertSALog("523", 5138L, "Previous_Key");
                        mViewPager.setCurrentItem(FRAGMENT_ID_HW_SPEC);
                        break;
                    case FRAGMENT_ID_HW_SPEC:
                        SALogUtil.insertSALog("523", 5138L, "Previous_Key");
                        mViewPager.setCurrentItem(FRAGMENT_ID_HOME_STRUCTURE);
                        break;
                    case FRAGMENT_ID_HOME_STRUCTURE:
                        SALogUtil.insertSALog("522", 5135L, "Previous_HS");
                        break;
                    default:
                        break;
                }
            }
        });
        mBottomButtonLayout.setDividerVisibility(View.GONE);
        // The back button starts hidden because the pager opens on page 0. onPageSelected shows it
        // again on any other page.
        mBottomButtonLayout.setButtonVisibility(0, View.INVISIBLE);

        mTutorialPagerAdapter = new TutorialPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mTutorialPagerAdapter);
        mViewPager.setPagingEnabled(true);
        // The page listener is added after this call, so no onPageSelected runs for the initial
        // page. The starting button state comes from the calls above.
        mViewPager.setCurrentItem(0);
        setIndicator();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the raw pager position to a page id 0 to 3 before it is compared with
                // the ids.
                mCurrentPosition = position % NUM_OF_TUTORIAL_PAGES;

                // Each case starts the selected page's video and stops the others. The wearing
                // page starts none. Each case also shows the back button on every page but the
                // first, and changes the forward label to "done" only on the last page.
                switch (mCurrentPosition) {
                    case FRAGMENT_ID_HOME_STRUCTURE:
                        TutorialHomeStructureFragment.getInstance().startVideo();
                        TutorialHWSpecFragment.getInstance().stopViedoPlay();
                        TutorialNotificationFragment.getInstance().stopViedoPlay();
                        mBottomButtonLayout.setButtonVisibility(0, View.INVISIBLE);
                        mBottomButtonLayout.setButtonText(1, getString(R.string.bnr_next));
                        // A swipe log is written only for the transitions checked here. For
                        // example, moving from page 1 to page 0 logs "Swipe Previous_Key". Moves
                        // made with setCurrentItem from the buttons also reach this listener.
                        if (mPrevPosition == FRAGMENT_ID_HW_SPEC) {
                            SALogUtil.insertSALog("523", 5141L, "Swipe Previous_Key");
                        }
                        break;
                    case FRAGMENT_ID_HW_SPEC:
                        TutorialHWSpecFragment.getInstance().startVideo();
                        TutorialHomeStructureFragment.getInstance().stopViedoPlay();
                        TutorialNotificationFragment.getInstance().stopViedoPlay();
                        mBottomButtonLayout.setButtonVisibility(0, View.VISIBLE);
                        mBottomButtonLayout.setButtonText(1, getString(R.string.bnr_next));
                        if (mPrevPosition == FRAGMENT_ID_HOME_STRUCTURE) {
                            SALogUtil.insertSALog("522", 5137L, "Swipe Next_HS");
                        } else if (mPrevPosition == FRAGMENT_ID_NOTIFICATION) {
                            SALogUtil.insertSALog("523", 5144L, "Swipe Previous_Noti");
                        }
                        break;
                    case FRAGMENT_ID_WEARING:
                        TutorialHWSpecFragment.getInstance().stopViedoPlay();
                        TutorialHomeStructureFragment.getInstance().stopViedoPlay();
                        TutorialNotificationFragment.getInstance().stopViedoPlay();
                        mBottomButtonLayout.setButtonVisibility(0, View.VISIBLE);
                        mBottomButtonLayout.setButtonText(1, getString(R.string.bnr_next));
                        break;
                    case FRAGMENT_ID_NOTIFICATION:
                        TutorialNotificationFragment.getInstance().startVideo();
                        TutorialHomeStructureFragment.getInstance().stopViedoPlay();
                        TutorialHWSpecFragment.getInstance().stopViedoPlay();
                        mBottomButtonLayout.setButtonVisibility(0, View.VISIBLE);
                        mBottomButtonLayout.setButtonText(1, getString(R.string.done));
                        if (mPrevPosition == FRAGMENT_ID_WEARING) {
                            SALogUtil.insertSALog("523", 5140L, "Swipe Next_Key");
                        }
                        break;
                    default:
                        break;
                }
                // Stores the page just handled so the next call can compare against it.
                mPrevPosition = mCurrentPosition;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when no view has been created yet. The switch uses getCurrentItem without a
        // modulo, so it relies on positions 0 to 3.
        if (mViewPager != null) {
            switch (mViewPager.getCurrentItem()) {
                case FRAGMENT_ID_HOME_STRUCTURE:
                    TutorialHomeStructureFragment.getInstance().startVideo();
                    TutorialHWSpecFragment.getInstance().stopViedoPlay();
                    TutorialNotificationFragment.getInstance().stopViedoPlay();
                    break;
                case FRAGMENT_ID_HW_SPEC:
                    TutorialHWSpecFragment.getInstance().startVideo();
                    TutorialHomeStructureFragment.getInstance().stopViedoPlay();
                    TutorialNotificationFragment.getInstance().stopViedoPlay();
                    break;
                case FRAGMENT_ID_WEARING:
                    TutorialHWSpecFragment.getInstance().stopViedoPlay();
                    TutorialHomeStructureFragment.getInstance().stopViedoPlay();
                    TutorialNotificationFragment.getInstance().stopViedoPlay();
                    break;
                case FRAGMENT_ID_NOTIFICATION:
                    TutorialNotificationFragment.getInstance().startVideo();
                    TutorialHomeStructureFragment.getInstance().stopViedoPlay();
                    TutorialHWSpecFragment.getInstance().stopViedoPlay();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finishing the host activity is what ends the tutorial after the last page.
     */
    private void launchMainFragment() {
        getActivity().finish();
    }

    /**
     * Builds the dot indicator inside mIndicatorFrame, linked to the pager, with one dot per page.
     * It must run after onViewCreated has found both views.
     */
    private void setIndicator() {
        if (mViewPager != null) {
            mCustomIndicator = new CustomIndicator(getContext(), mIndicatorFrame, mViewPager, R.drawable.indicator_circle_orange);
            mCustomIndicator.setPageCount(NUM_OF_TUTORIAL_PAGES);
            mCustomIndicator.setSize(R.dimen.ppmt_card_indicator_size);
            mCustomIndicator.setSpacingRes(R.dimen.ppmt_card_indicator_space);
            mCustomIndicator.show();
        }
    }
}
