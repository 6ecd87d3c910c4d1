/*
 * Contract for a licensing back end. An init method supplies the Context before other calls.
 * Status checks, product lookup, activation and deactivation report their outcome through
 * PolicyListener, PolicyOperationListener or a product listener instead of return values.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;

import com.bririzo.merp.enterprise.edd.EddLicensingManager;

public interface IPolicyManager {

    void init(Context context, PolicyListener listener);

    void init(Context context);

    void checkSubscriptionStatus(PolicyListener listener);

    void checkProducts(EddLicensingManager.ProductIdListener listener);

    boolean isActivated();

    boolean isSubscriptionActivated();

    String getDeviceIdentifier();

    SubscriptionStatus getSubscriptionStatus();

    void activateSubscription(String key, PolicyOperationListener listener);

    void deactivateSubscription(PolicyOperationListener listener);

    void destroy();

    interface PolicyListener {

        void finish(boolean success);
    }

    interface PolicyOperationListener {

        void success();

        void fail(String error);
    }
}
