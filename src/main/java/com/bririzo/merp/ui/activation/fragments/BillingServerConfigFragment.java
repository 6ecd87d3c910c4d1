/*
 * Shows or hides parts of the server configuration screen by activation state: when activated, the
 * server panel and, if users exist, the user selector appear; otherwise a subscription label
 * appears and the subscription button opens BillingActivity.
 */
package com.bririzo.merp.ui.activation.fragments;

import android.content.Intent;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.activation.BillingActivity;
import com.bririzo.merp.ui.login.fragments.BaseServerConfigFragment;

public class BillingServerConfigFragment extends BaseServerConfigFragment {

    private View.OnClickListener getActivateListener() {
        return view -> {
            Intent intent = new Intent(getActivity(), BillingActivity.class);
            startActivity(intent);
        };
    }

    @Override
    protected void refreshServerPanel() {
        // Skips all view updates while the fragment is not attached to an activity.
        if (isAdded()) {
            boolean activated = mManager.isActivated();
            mServerConfigPanel.setVisibility(activated ? View.VISIBLE : View.GONE);
            mSubscriptionButton.setVisibility(activated ? View.GONE : View.VISIBLE);

            // Short-circuit means the user count is queried only when activated.
            boolean hasUsers = activated && mUserDao.getUsersCount() > 0;
            mSelectUserButton.setVisibility(hasUsers ? View.VISIBLE : View.GONE);

            // Queues message 0 on the handler after 10 ms, on every refresh whatever the state.
            handler.sendEmptyMessageDelayed(0, 10);

            if (!activated) {
                mLabelSubscription.setVisibility(View.VISIBLE);
                mLabelSubscription.setText(R.string.subscribtion_gp);

                mSubscriptionButton.setText(R.string.label_ls_activate_subscription);
                // Each refresh installs a new listener, replacing the previous one.
                mSubscriptionButton.setOnClickListener(getActivateListener());
            }
        }

    }


}
