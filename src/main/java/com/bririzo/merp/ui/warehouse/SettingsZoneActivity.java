package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.adapters.HeaderAdapter;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ErpPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the operation zones whose settings can be edited; a tap opens that zone's settings. The
 * pick and pack zones are listed only when the "pick" and "pack" extras are true.
 */
public class SettingsZoneActivity extends AppCompatActivity {

    /**
     * One row of the zone list.
     */
    public static class Header {
        public final String title;
        final StockPickingZone zone;

        Header(String title, StockPickingZone zone) {
            this.title = title;
            this.zone = zone;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be chosen before setContentView, as in the other settings screens.
        if (ErpPreference.isContrastMode(this)) {
            setTheme(R.style.BririzoMaterialThemeDark);
        }
        setContentView(R.layout.activity_settings_zone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        toolbar.setTitle(R.string.action_settings);

        List<Header> headers = new ArrayList<>();
        addHeader(headers, StockPickingZone.INPUT);
        addHeader(headers, StockPickingZone.OUTPUT);
        addHeader(headers, StockPickingZone.INTERNAL);
        if (getIntent().getBooleanExtra("pick", false)) {
            addHeader(headers, StockPickingZone.PICK);
        }
        if (getIntent().getBooleanExtra("pack", false)) {
            addHeader(headers, StockPickingZone.PACK);
        }

        ListView list = findViewById(R.id.list);
        list.setAdapter(new HeaderAdapter(this, headers));
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(WarehouseSettingsActivity.newInstance(this, headers.get(position).zone)));
    }

    private void addHeader(List<Header> headers, StockPickingZone zone) {
        headers.add(new Header(getString(zone.getStringResource()), zone));
    }
}
