/*
 * Shows the server configuration panel only when the inherited manager reports an active
 * subscription. Otherwise it shows an activate-subscription button instead, with a status message
 * chosen from the subscription status.
 */
package com.bririzo.merp.ui.login.fragments;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.SubscriptionStatus;
import com.bririzo.merp.ui.activation.ActivateSubscriptionActivity;

public class EnterpriseServerConfigFragment extends BaseServerConfigFragment {
    @Override
    protected void refreshServerPanel() {
        boolean isActivated = mManager.isActivated();
        mServerConfigPanel.setVisibility(isActivated ? View.VISIBLE : View.GONE);
        mSubscriptionButton.setVisibility(isActivated ? View.GONE : View.VISIBLE);
        // The select-user button needs both an active subscription and at least one stored user,
        // so with zero users it stays hidden even when activated.
        mSelectUserButton.setVisibility(isActivated && mUserDao.getUsersCount() > 0
                ? View.VISIBLE
                : View.GONE);
        // Posts an empty message (what 0) to the inherited handler 10 ms later, on every refresh,
        // whether or not the subscription is active.
        handler.sendEmptyMessageDelayed(0, 10);

        if (!isActivated) {
            SubscriptionStatus subscriptionStatus = mManager.getSubscriptionStatus();
            mSubscriptionButton.setText(R.string.label_ls_activate_subscription);
            mSubscriptionButton.setOnClickListener(getActivateSubscriptionListener());
            // INVALID and NOT_ACTIVATED share one message whose links are made clickable by
            // LinkMovementMethod. NO_INFORMATION and EXCEED share an error message. Any other
            // status leaves the label text unchanged.
            switch (subscriptionStatus) {
                case INVALID:
                case NOT_ACTIVATED:
                    mLabelSubscription.setText(R.string.subscribtion_activate);
                    mLabelSubscription.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case EXPIRED:
                    mLabelSubscription.setText(R.string.subscribtion_expired);
                    break;
                case NO_INFORMATION:
                case EXCEED:
                    mLabelSubscription.setText(R.string.subscribtion_error);
                    break;
            }
        }
    }

    private View.OnClickListener getActivateSubscriptionListener() {
        return v -> startActivity(new Intent(getActivity(), ActivateSubscriptionActivity.class));
    }
}
