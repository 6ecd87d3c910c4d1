/*
 * Shows a ClaimCreationFragment in full screen, either blank or filled from a Claim passed in the
 * intent.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.ClaimCreationFragment;
import com.bririzo.merp.ui.warehouse.model.Claim;

public class ClaimCreationActivity extends ErpBaseUserActivity {

    private static final String CLAIM_EXTRA_KEY = "ClaimCreationActivity.CLAIM_EXTRA_KEY";

    /**
     * No extra is set, so onCreate reads a null claim and passes null to the fragment.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, ClaimCreationActivity.class);
    }

    public static Intent newInstance(Context context, Claim claim) {
        Intent intent = new Intent(context, ClaimCreationActivity.class);
        intent.putExtra(CLAIM_EXTRA_KEY, claim);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_creation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fragment is added only on first creation. On recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Claim claim = (Claim) getIntent().getSerializableExtra(CLAIM_EXTRA_KEY);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.id_content, ClaimCreationFragment.newInstance(claim),
                            "com.bririzo.merp.ui.warehouse.ClaimCreationFragment")
                    .commitAllowingStateLoss();
        }
    }
}
