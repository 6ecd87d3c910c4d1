/*
 * Sets up the putaway screen. On first creation it places PutawayFragment in the content area
 * under the back-listener tag, and it routes every system back press to that tagged fragment
 * through BackListenerFragment.dispatchOnBackPressed. It also offers a bottom-sheet chooser that
 * takes a list of labels and a callback for the chosen position. The settings item inherited from
 * WarehouseBaseActivity opens the settings screen of the putaway zone.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.annimon.stream.function.Consumer;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivityPutawayBinding;
import com.bririzo.merp.databinding.BottomSheetListLayoutBinding;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.warehouse.adapters.ItemAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.framents.PutawayFragment;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

import java.util.List;

/**
 * Hosts PutawayFragment. Back goes to the tagged fragment (the list or an open line) first.
 */
public class PutawayActivity extends WarehouseBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lambda calls getSupportFragmentManager() on each press rather than once, so it
        // dispatches to whichever fragment holds the tag at that moment.
        BackPressHandlerKt.addBackPressHandler(this,
                () -> BackListenerFragment.dispatchOnBackPressed(getSupportFragmentManager()));

        ActivityPutawayBinding binding = ActivityPutawayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setActionBarTitle(R.string.title_putaway);

        // On recreation the fragment manager restores PutawayFragment with its tag, so replacing
        // it again would discard the restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, new PutawayFragment(), BackListenerFragment.TAG_BACK_LISTENER)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the items in a bottom sheet; a tap closes it and hands the position to the callback.
     */
    public void openBottomSheetList(List<String> items, Consumer<Integer> callback) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        BottomSheetListLayoutBinding sheet = BottomSheetListLayoutBinding.inflate(getLayoutInflater());
        sheet.textView.setText(R.string.warehouse_choose);
        sheet.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The sheet is dismissed before the callback runs, so the callback sees it already closed.
        // The value passed on is the adapter position of the tapped label within items.
        sheet.recyclerView.setAdapter(new ItemAdapter(items, position -> {
            dialog.dismiss();
            callback.accept(position);
            return null;
        }));
        dialog.setContentView(sheet.getRoot());
        dialog.show();
    }

    @Override
    protected void openSettingsDialog() {
        Events.eventPutawayList("settings");
        // PutawayFragment rereads its settings on resume, so no result is needed.
        startActivity(WarehouseSettingsActivity.newInstance(this, StockPickingZone.PUTAWAY));
    }
}
