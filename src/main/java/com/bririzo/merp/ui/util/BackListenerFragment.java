package com.bririzo.merp.ui.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A mixin interface for fragments that should receive non-action-bar "back button" presses
 * (physical back button, gestures). The arbiter for non-handled key events must first find the
 * fragment (e.g. by checking an app manager by tag or any other means), interrogate it with
 * <code>instanceof</code> and dispatch the callback.
 * <p>
 * Use the {@link BackListenerFragment#TAG_BACK_LISTENER} for identifying the fragment to be
 * notified.
 */
public interface BackListenerFragment {
    String TAG_BACK_LISTENER = "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER";

    /**
     * Returns true when the fragment consumed the back press; false reports it as unhandled.
     */
    boolean onBackPressed();

    /**
     * Tests whether the currently active fragment wants to handle back events.
     *
     * @param fm    The fragment manager holding the current backstack fragment.
     * @return Whether or not the active fragment wants to handle back events.
     */
    static boolean dispatchOnBackPressed(FragmentManager fm) {
        // Only the fragment registered under TAG_BACK_LISTENER is asked. No such fragment, or one
        // not implementing this interface, yields false.
        Fragment fragment = fm.findFragmentByTag(TAG_BACK_LISTENER);

        // If the current fragment is back listener, allow it to do the handling
        return fragment instanceof BackListenerFragment
                && ((BackListenerFragment) fragment).onBackPressed();
    }
}
