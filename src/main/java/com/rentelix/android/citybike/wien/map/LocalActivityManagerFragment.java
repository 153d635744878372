/*
 * Hosts embedded activities inside a fragment. It creates a LocalActivityManager in onCreate and
 * forwards each later lifecycle callback to it, always after the fragment's own super call. The
 * manager's saved state is nested under one key of the fragment's bundle and handed back when the
 * fragment is re-created. getLocalActivityManager returns null until onCreate has run.
 */
package com.rentelix.android.citybike.wien.map;

import android.app.LocalActivityManager;
import android.os.Bundle;

import com.rentelix.android.citybike.wien.BaseFragment;

/**
 * A fragment that hosts activities, such as the content of a TabHost, through a
 * LocalActivityManager that follows the fragment's lifecycle.
 */
public class LocalActivityManagerFragment extends BaseFragment {
	private static final String KEY_STATE = "localActivityManagerState";
	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a first creation there is no saved bundle, so dispatchCreate receives null and starts
		// with no restored state.
		Bundle state = null;
		if (savedInstanceState != null)
			state = savedInstanceState.getBundle(KEY_STATE);
		// The second argument, true, selects single mode, in which the manager keeps only one
		// embedded activity current.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing whether the host activity is finishing lets the embedded activities learn on
		// pause that they are about to finish.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The same finishing flag goes to destroy, so the embedded activities end together with
		// their host.
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
