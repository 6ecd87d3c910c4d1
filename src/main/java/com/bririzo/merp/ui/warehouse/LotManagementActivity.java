/*
 * Hosts lot management for one pack operation. The factory packs the lot ids, input option,
 * operation and picking-type flag into an Intent. onCreate copies them into fields and, on first
 * creation only, picks a fragment variant from the scan-mode preference and the device's scanner
 * support. Results for request 401 are forwarded to that fragment, and the options menu appears
 * only when the picking-type flag is set.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.LotManagementEMDKFragment;
import com.bririzo.merp.ui.warehouse.framents.LotManagementFragment;
import com.bririzo.merp.ui.warehouse.framents.LotManagementN2SFragment;
import com.bririzo.merp.ui.warehouse.framents.LotManagementScannerFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.util.ErpPreference;

import java.io.Serializable;
import java.util.List;

public class LotManagementActivity extends ErpBaseUserActivity {

    private static final String EXTRA_LOT_LIST = "LotManagementActivity.EXTRA_LOT_LIST";
    private static final String EXTRA_INPUT_OPTION = "LotManagementActivity.EXTRA_INPUT_OPTION";
    private static final String EXTRA_OPERATION = "LotManagementActivity.EXTRA_OPERATION";
    private static final String EXTRA_INPUT_TYPE = "LotManagementActivity.EXTRA_INPUT_TYPE";

    /**
     * Lots list to show
     */
    protected List<ErpId> mLotIdList;
    /**
     * Passed unchanged to the fragment. It is 0 when the extra is missing.
     */
    protected int mInputOption;
    protected PackOperation mPackOperation;
    /**
     * Used only to decide whether the lot menu is inflated.
     */
    protected boolean mIsInputPickingType;

    public static Intent newInstance(Context context, List<ErpId> lotList, int inputOption,
                                     PackOperation packOperation, boolean isInputPickingType) {
        final Intent intent = new Intent(context, LotManagementActivity.class);
        // The cast means the list must be Serializable at runtime, or a ClassCastException is
        // thrown here.
        intent.putExtra(EXTRA_LOT_LIST, (Serializable) lotList);
        intent.putExtra(EXTRA_INPUT_OPTION, inputOption);
        intent.putExtra(EXTRA_OPERATION, packOperation);
        intent.putExtra(EXTRA_INPUT_TYPE, isInputPickingType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lot_management);

        // Fields are re-read from the Intent on every creation, so they are set before the
        // fragment choice and before onCreateOptionsMenu.
        mLotIdList = (List<ErpId>) getIntent().getSerializableExtra(EXTRA_LOT_LIST);
        mInputOption = getIntent().getIntExtra(EXTRA_INPUT_OPTION, 0);
        mPackOperation = (PackOperation) getIntent().getSerializableExtra(EXTRA_OPERATION);
        mIsInputPickingType = getIntent().getBooleanExtra(EXTRA_INPUT_TYPE, false);

        // Only on first creation. On recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            // The checks run in order: scan-mode preference, then EMDK support, then N2 or SKU
            // scanner, then the plain fragment. The first match wins, and all variants get the
            // same three arguments.
            LotManagementFragment fragment = ErpPreference.getBarcodeScanMode(this) ?
                    LotManagementScannerFragment.newInstance(mLotIdList, mInputOption, mPackOperation) :
                    MerpEMDKProvider.isEMDKSupported() ? LotManagementEMDKFragment.newInstance(mLotIdList, mInputOption, mPackOperation) :
                            DeviceUtil.isN2ScannerEnabled() || DeviceUtil.isSKUScannerEnabled() ?
                                    LotManagementN2SFragment.newInstance(mLotIdList, mInputOption, mPackOperation) :
                                    LotManagementFragment.newInstance(mLotIdList, mInputOption, mPackOperation);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_lot_management_content, fragment ,"com.bririzo.merp.ui.warehouse.framents.InfoFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 401 is forwarded to the hosted fragment. Other results go only to super.
        if (requestCode == 401) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_lot_management_content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for input picking types. The super call still decides the
        // return value.
        if (mIsInputPickingType) {
            getMenuInflater().inflate(R.menu.menu_managment_lot, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
