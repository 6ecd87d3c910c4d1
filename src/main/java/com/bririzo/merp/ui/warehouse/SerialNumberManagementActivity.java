/*
 * Opens the serial-number screen for one pack operation. newInstance puts the serial id list, the
 * input option, the operation, the remaining quantity and the input-picking flag into the intent.
 * On first creation, onCreate reads them back and places one of three
 * SerialNumbersManagementFragment variants, chosen by device. The EMDK variant is used when
 * MerpEMDKProvider reports support, otherwise the N2S variant when either the N2 or the SKU
 * scanner is enabled, otherwise the plain one.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementEMDKFragment;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementFragment;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementN2SFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;

import java.io.Serializable;
import java.util.List;

/**
 * Shows the serial numbers of one pack operation, the serial counterpart of LotManagementActivity.
 * The input fragment is chosen by the scanner hardware.
 */
public class SerialNumberManagementActivity extends ErpBaseUserActivity {

    private static final String EXTRA_LOT_LIST = "SerialNumberManagementActivity.EXTRA_LOT_LIST";
    private static final String EXTRA_INPUT_OPTION = "SerialNumberManagementActivity.EXTRA_INPUT_OPTION";
    private static final String EXTRA_OPERATION = "SerialNumberManagementActivity.EXTRA_OPERATION";
    private static final String EXTRA_TOTAL_QTY = "SerialNumberManagementActivity.EXTRA_TOTAL_QTY";
    private static final String EXTRA_INPUT_TYPE = "SerialNumberManagementActivity.EXTRA_INPUT_TYPE";

    private boolean mIsInputPickingType;

    /**
     * inputOption: 1 create only, 2 choose existing only, 3 create and choose. totalQty is the
     * number of serials the operation still needs.
     */
    public static Intent newInstance(Context context, List<ErpId> lotList, int inputOption,
                                     PackOperation packOperation, float totalQty,
                                     boolean isInputPickingType) {
        final Intent intent = new Intent(context, SerialNumberManagementActivity.class);
        // The list must be Serializable, or this cast throws ClassCastException.
        intent.putExtra(EXTRA_LOT_LIST, (Serializable) lotList);
        intent.putExtra(EXTRA_INPUT_OPTION, inputOption);
        intent.putExtra(EXTRA_OPERATION, packOperation);
        intent.putExtra(EXTRA_TOTAL_QTY, totalQty);
        intent.putExtra(EXTRA_INPUT_TYPE, isInputPickingType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lot management layout is reused; the fragment goes into its
        // id_lot_management_content container.
        setContentView(R.layout.activity_lot_management);

        // This is read outside the savedInstanceState check because onCreateOptionsMenu needs it
        // after every creation, including recreation, when the fragment itself is restored by the
        // fragment manager.
        mIsInputPickingType = getIntent().getBooleanExtra(EXTRA_INPUT_TYPE, false);

        // On recreation the fragment manager restores the chosen fragment with its arguments, so
        // the extras are not read again.
        if (savedInstanceState == null) {
            List<ErpId> lotIdList = (List<ErpId>) getIntent().getSerializableExtra(EXTRA_LOT_LIST);
            int inputOption = getIntent().getIntExtra(EXTRA_INPUT_OPTION, 0);
            PackOperation packOperation = (PackOperation) getIntent().getSerializableExtra(EXTRA_OPERATION);
            // Absent extras read as inputOption 0 and totalQty 0.
            float totalQty = getIntent().getFloatExtra(EXTRA_TOTAL_QTY, 0);
            // EMDK support is checked first, so on a device that has it the N2 and SKU scanner
            // settings are not consulted.
            SerialNumbersManagementFragment fragment = MerpEMDKProvider.isEMDKSupported() ?
                    SerialNumbersManagementEMDKFragment.newInstance(lotIdList, inputOption, packOperation, totalQty) :
                    DeviceUtil.isN2ScannerEnabled() || DeviceUtil.isSKUScannerEnabled() ?
                            SerialNumbersManagementN2SFragment.newInstance(lotIdList, inputOption, packOperation, totalQty) :
                            SerialNumbersManagementFragment.newInstance(lotIdList, inputOption, packOperation, totalQty);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_lot_management_content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Automatic creation of serials is offered only for input picking types.
        if (mIsInputPickingType) {
            getMenuInflater().inflate(R.menu.menu_managment_lot, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
