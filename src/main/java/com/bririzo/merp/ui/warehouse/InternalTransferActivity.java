/*
 * On a first start only, onCreate places InternalTransferFragment with the warehouse from the
 * intent; after re-creation the fragment manager brings it back. openBottomSheetList fills the
 * sheet with strings; a pick hides the sheet and its shadow, then reports the chosen position.
 * Back presses reach the tagged fragment first.
 */
package com.bririzo.merp.ui.warehouse;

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
import com.bririzo.merp.ui.warehouse.framents.InternalTransferFragment;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.List;

/**
 * Hosts InternalTransferFragment, and the bottom sheet its choice lists open in.
 */
public class InternalTransferActivity extends ErpBaseUserActivity {
    public static final String WAREHOUSE_EXTRA = "InternalTransferActivity.WAREHOUSE_EXTRA";
    public static final String PICKING_CODE_EXTRA = "InternalTransferActivity.PICKING_CODE_EXTRA";

    private BottomSheetBehavior mBehavior;
    private View mShadowView;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackPressHandlerKt.addBackPressHandler(this, this::handleBackPress);
        setContentView(R.layout.activity_internal_transfer);

        // FLAG_FULLSCREEN hides the status bar, so the transfer screen takes the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mShadowView = findViewById(R.id.shadowView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Hidden until openBottomSheetList; a drag keeps it expanded, so only a pick closes it.
        mBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // On re-creation the restored fragment is already in place, and replacing it would discard
        // its state.
        if (savedInstanceState == null) {
            displayTransferLayout((Warehouse) getIntent().getSerializableExtra(WAREHOUSE_EXTRA));
        }
    }

    public View getShadowView() {
        return mShadowView;
    }

    public void openBottomSheetList(List<String> data, Consumer<Integer> callback) {
        // The sheet and shadow are hidden before the callback runs. A callback that opens another
        // list therefore leaves that list showing, instead of having it hidden straight away.
        ItemAdapter adapter = new ItemAdapter(data, position -> {
            mShadowView.setVisibility(View.GONE);
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            callback.accept(position);
            return null;
        });
        // Each call sets a new adapter, so the previous list and its callback are dropped.
        mRecyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so that scrolling the list does not move the bottom
        // sheet.
        mRecyclerView.setNestedScrollingEnabled(false);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mShadowView.setVisibility(View.VISIBLE);
    }

    private void displayTransferLayout(Warehouse warehouse) {
        setTitle(getString(R.string.internal_transfer));

        InternalTransferFragment fragment = new InternalTransferFragment();
        Bundle args = new Bundle();
        args.putSerializable(InternalTransferFragment.ARG_WAREHOUSE, warehouse);
        fragment.setArguments(args);
        // The tag lets handleBackPress find the fragment. commitAllowingStateLoss lets the commit
        // run even after state is saved, though the transaction is then lost if the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, BackListenerFragment.TAG_BACK_LISTENER)
                .commitAllowingStateLoss();
    }

    /**
     * Back goes to the visible tagged fragment first; false leaves the press unhandled.
     */
    private boolean handleBackPress() {
        Fragment topFragment = getSupportFragmentManager()
                .findFragmentByTag(BackListenerFragment.TAG_BACK_LISTENER);
        // isVisible is false for a tagged fragment that is hidden or not on screen, so back then
        // falls through unhandled.
        if (topFragment instanceof BackListenerFragment && topFragment.isVisible()) {
            return ((BackListenerFragment) topFragment).onBackPressed();
        }
        return false;
    }
}
