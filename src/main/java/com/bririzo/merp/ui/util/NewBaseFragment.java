/*
 * Base `Fragment` that starts first-draw tracing before creation. On API 26 and later it turns off
 * the default focus highlight of any view with id `drawer`. It also supplies helpers that show or
 * hide the soft keyboard through the host activity, and each helper does nothing when detached.
 */
package com.bririzo.merp.ui.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.util.UntilFirstDrawTracerKt;
import com.bririzo.merp.util.analytics.AnalyticsScreen;

public class NewBaseFragment extends Fragment implements AnalyticsScreen {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before `super.onCreate`, so it is in place before the fragment's own
        // creation runs.
        UntilFirstDrawTracerKt.traceUntilFirstDraw(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View drawer = view.findViewById(R.id.drawer);
        // `setDefaultFocusHighlightEnabled` exists only from API 26 (O).
        if (drawer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            drawer.setDefaultFocusHighlightEnabled(false);
        }
    }

    public void openKeyBoard() {
        if (getActivity() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // This toggles the keyboard, so calling it while the keyboard is already showing
                // can hide it.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    public void hideKeyboard(View v) {
        if (getActivity() != null) {
            // With no view given, the currently focused view is used. If nothing has focus,
            // nothing is hidden.
            if (v == null) {
                v = getActivity().getCurrentFocus();
                if (v == null) {
                    return;
                }
            }

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @NonNull
    @Override
    public String getAnalyticsScreenKey() {
        // The default key is empty; subclasses override it to name their screen.
        return "";
    }
}
