/*
 * Creates the parts of one licensing back end: billing screen, server-config fragment and policy
 * manager.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface IPolicyFactory {

    void showBillingScreen(Context context);

    Fragment createServerConfigFragment();

    IPolicyManager createManager();
}
