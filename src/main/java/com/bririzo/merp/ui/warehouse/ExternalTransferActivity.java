/*
 * Hosts the external transfer screen together with a bottom-sheet picker list. onCreate reads the
 * warehouse and picking type from the Intent, prepares the list and the sheet (hidden at first)
 * and hands both values to ExternalTransferFragment as arguments. openBottomSheetList shows a list
 * of choices and reports the tapped position back. Back presses are forwarded to the fragment
 * found under the shared back-listener tag.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.warehouse.adapters.ItemAdapter;
import com.bririzo.merp.ui.warehouse.framents.ExternalTransferFragment;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.List;

public class ExternalTransferActivity extends ErpBaseUserActivity {
    public static final String TAG = "External_Transfer";

    /**
     * These key strings carry the InternalTransferActivity prefix; PICKING_TYPE_EXTRA is also
     * reused as a fragment argument key below.
     */
    public static final String WAREHOUSE_EXTRA = "InternalTransferActivity.WAREHOUSE_EXTRA";
    public static final String PICKING_TYPE_EXTRA = "InternalTransferActivity.PICKING_CODE_EXTRA";

    private BottomSheetBehavior mBehavior;
    private View mShadowView;
    private RecyclerView mRecyclerView;

    @Override
    public String getAnalyticsScreenKey() {
        return "external_transfers";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackPressHandlerKt.addBackPressHandler(this, this::handleBackPress);
        setContentView(R.layout.activity_internal_transfer);
        Warehouse warehouse = (Warehouse) getIntent().getSerializableExtra(WAREHOUSE_EXTRA);
        StockPickingType pickingType = (StockPickingType) getIntent().getSerializableExtra(PICKING_TYPE_EXTRA);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mShadowView = findViewById(R.id.shadowView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // Starts hidden; it becomes visible only when openBottomSheetList expands it.
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View bottomSheet, int newState) {
                switch (newState) {
                    // Any drag snaps the sheet back to expanded, so the user cannot swipe it away;
                    // it is hidden only when an item is tapped.
                    case BottomSheetBehavior.STATE_DRAGGING:
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        displayTransferLayout(warehouse, pickingType);

    }

    /**
     * Each call replaces the adapter with a new list. On a tap the shadow and sheet are hidden
     * before callback runs, so a callback that opens another list leaves that new sheet expanded.
     * The returned null satisfies the adapter's listener return type.
     */
    public void openBottomSheetList(List<String> data, Consumer<Integer> callback) {
        ItemAdapter adapter = new ItemAdapter(data, position -> {
            mShadowView.setVisibility(View.GONE);
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            callback.accept(position);
            return null;
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The shadow view is shown alongside the expanded sheet and hidden again in the tap
        // handler.
        mShadowView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void displayTransferLayout(Warehouse warehouse, StockPickingType pickingType){
        setTitle(getString(R.string.external_transfer));

        // Built on every call, but discarded below when a fragment already occupies the container.
        ExternalTransferFragment externalTransferFragment = new ExternalTransferFragment();
        Bundle args = new Bundle();
        // Argument keys: the warehouse goes under a literal string and the picking type reuses
        // PICKING_TYPE_EXTRA; any reader of these arguments needs these exact keys.
        args.putSerializable("ExternalTransferFragment.WAREHOUSE", warehouse);
        args.putSerializable(PICKING_TYPE_EXTRA, pickingType);
        externalTransferFragment.setArguments(args);
        // handleBackPress looks the fragment up by this same tag, so both strings must stay
        // identical. After a restore the restored fragment is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.id_content) != null) return;
        getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.id_content,
                        externalTransferFragment,
                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commitAllowingStateLoss();
    }


    /**
     * Returns the fragment's own answer only when the tagged fragment exists, is a
     * BackListenerFragment and is visible; in every other case it returns false.
     */
    private boolean handleBackPress(){
        Fragment topFragment = getSupportFragmentManager()
                .findFragmentByTag("com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER");
        if (topFragment instanceof BackListenerFragment){
            BackListenerFragment backListenerFragment = (BackListenerFragment) topFragment;
            if (topFragment.isVisible()){
                return backListenerFragment.onBackPressed();
            }
        }
        return false;
    }

    /**
     * onCreate casts both extras and passes them on, so an omitted extra arrives at the fragment
     * as null.
     */
    public static Intent newInstance(Context context, Warehouse warehouse, StockPickingType pickingType){
        Intent intent = new Intent(context, ExternalTransferActivity.class);
        intent.putExtra(WAREHOUSE_EXTRA, warehouse);
        intent.putExtra(PICKING_TYPE_EXTRA, pickingType);
        return intent;
    }
}
