/*
 * Shows the colli details of one stock picking full screen. The picking arrives as a serializable
 * Intent extra, its reference becomes the title and its id is passed to ColliDetailsFragment. Back
 * first unwinds the fragment back stack and only then finishes with RESULT_OK.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.warehouse.framents.ColliDetailsFragment;
import com.bririzo.merp.ui.warehouse.model.StockPicking;

public class ColliDetailsActivity extends WarehouseBaseActivity {

    private static final String EXTRA_PICKING = "ColliDetailsActivity.EXTRA_PICKING";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackPressHandlerKt.addBackPressHandler(this, this::handleBackPress);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_colli_details);

        // Requires the Intent from newInstance; without EXTRA_PICKING the cast gives null and the
        // next line throws.
        StockPicking record = (StockPicking) getIntent().getSerializableExtra(EXTRA_PICKING);
        setTitle(record.getReference());
        setActionBarSubTitle("");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, ColliDetailsFragment.newInstance(record.getId()), null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu leaves this screen with no option items.
        menu.clear();
        return true;
    }

    /**
     * Returns true in both branches, so every back press is consumed here; with two back-stack
     * entries, for example, it takes three presses to finish.
     */
    private boolean handleBackPress(){
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStack();
        else {
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    public static Intent newInstance(Context context, StockPicking record){
        Intent intent = new Intent(context, ColliDetailsActivity.class);
        intent.putExtra(EXTRA_PICKING, record);
        return intent;
    }
}
