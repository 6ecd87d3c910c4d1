/*
 * The policy manager is taken from the licence configuration and initialised with this activity
 * before the button listener is set. The same instance serves every activation attempt until
 * onDestroy releases it.
 */
package com.bririzo.merp.ui.activation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.SplashActivity;
import com.bririzo.merp.util.Config;

/**
 * Takes a licence key and activates it through the policy manager. A refusal is shown under the
 * key; an activation restarts the app from the splash screen, so that its licence check runs again.
 */
public class ActivateSubscriptionActivity extends ErpBaseActivity {

    private IPolicyManager mManager;
    private TextInputLayout mLicenseInputLayout;
    private EditText mActivationCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_subscription);
        mLicenseInputLayout = findViewById(R.id.license_input_layout);
        mActivationCode = findViewById(R.id.edit_activation_code);

        mManager = Config.License.policyManager.createManager();
        mManager.init(this);

        findViewById(R.id.btn_activate).setOnClickListener(v -> activate());
    }

    private void activate() {
        // An earlier refusal is cleared first, so any message shown afterwards comes from this
        // attempt.
        mLicenseInputLayout.setError(null);
        // Surrounding spaces are removed; an empty field is still passed on as an empty string,
        // with no check here.
        String key = mActivationCode.getText().toString().trim();
        mManager.activateSubscription(key, new IPolicyManager.PolicyOperationListener() {
            @Override
            public void success() {
                Intent intent = new Intent(ActivateSubscriptionActivity.this, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot
                // return to this screen or to any screen beneath it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void fail(String error) {
                mLicenseInputLayout.setError(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mManager.destroy();
    }
}
