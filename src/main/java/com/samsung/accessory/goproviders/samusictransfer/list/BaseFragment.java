/*
 * A base fragment that logs each lifecycle step and turns on options-menu callbacks. Menu
 * creation, preparation and item selection are forwarded to mMusicMenu, which subclasses assign.
 * Subclasses must set mMusicMenu before calling super.onCreateOptionsMenu, or no menu items are
 * added on that pass. Selections reach the menu only while the fragment is resumed.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.accessory.goproviders.samusictransfer.ui.menu.IMusicMenu;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

/**
 * Fragment 기본 구현 Class.
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Music Transfer UI를 위한 Menu Manager.
     */
    protected IMusicMenu mMusicMenu;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework never calls the options-menu callbacks below for this
        // fragment.
        setHasOptionsMenu(true);
        // Logs only whether state is being restored, not the saved contents.
        iLog.d(TAG, this + " onCreate() - savedInstanceState: " + (savedInstanceState != null));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        iLog.d(TAG, this + " onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iLog.d(TAG, this + " onViewCreated view " + view
                + " savedInstanceState " + savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        iLog.d(TAG, this + " onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        iLog.d(TAG, this + " onResume()");
    }

    @Override
    public void onPause() {
        // Teardown methods log before super, while setup methods log after it.
        iLog.d(TAG, this + " onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        iLog.d(TAG, this + " onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        iLog.d(TAG, this + " onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        iLog.d(TAG, this + "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        iLog.d(TAG, this + " onDetach()");
        super.onDetach();
    }

    @CallSuper
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        iLog.d(TAG, this + " onCreateOptionsMenu menu : " + menu);
        // A subclass that leaves mMusicMenu null gets no items from it.
        if (mMusicMenu != null) {
            mMusicMenu.onCreateOptionsMenu(menu, inflater);
        }
        // CallSuper marks that overriding subclasses must call this, since this is where the menu
        // group is inflated.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        iLog.d(TAG, this + " onPrepareOptionsMenu menu : " + menu);
        if (mMusicMenu != null) {
            // Preparation is forwarded without the resumed check that item selection uses.
            mMusicMenu.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        iLog.d(TAG, this + " onOptionsItemSelected item : " + item);
        boolean handled = false;
        if (mMusicMenu != null) {
            // When the fragment is not resumed, this returns false so the framework keeps passing
            // the item to other handlers.
            if (isResumed()) {
                handled = mMusicMenu.onOptionsItemSelected(item);
            }
        }
        iLog.d(TAG, this + " onOptionsItemSelected() - item id: " + item.getItemId() + " handled: " + handled);
        return handled;
    }
}
