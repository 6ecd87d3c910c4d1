/*
 * A test screen that drives a Zebra RFID handler from on-screen buttons and the reader's physical
 * trigger. The activity creates the handler with itself as both context and listener, and
 * registers it as a lifecycle observer so the handler follows the activity's lifecycle. Each
 * button calls one handler method and shows the returned string in testStatus. The trigger starts
 * inventory on press and stops it on release, and a successful connection shows the reader
 * configuration.
 */
package com.bririzo.merp.ui.rfid;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.rfid.handler.RfidListener;
import com.bririzo.merp.ui.rfid.handler.impl.zebra.ZebraRfidHandler;
import com.bririzo.merp.util.RfidTagData;

import java.util.List;

/**
 * Test screen for the Zebra RFID reader handler.
 */

public class ZebraRFIDActivity extends ErpBaseActivity implements RfidListener {

    public static final String TAG = "RFID_SAMPLE";

    ZebraRfidHandler rfidHandler;
    private TextView testStatus;
    private TextView textrfid;

    public TextView statusTextViewRFID = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Views are bound before the handler is created, so any listener callback it makes finds
        // textrfid and testStatus already set.
        statusTextViewRFID = (TextView) findViewById(R.id.textStatus);
        textrfid = (TextView) findViewById(R.id.textViewdata);
        testStatus = (TextView) findViewById(R.id.testStatus);

        //Creating the RFID Handler
        rfidHandler = new ZebraRfidHandler(this,this);
        //Adding RFID Handler to Observer
        getLifecycle().addObserver(rfidHandler);

        // Click listeners run on the UI thread, so each handler result can be written straight to
        // testStatus.
        findViewById(R.id.button_config).setOnClickListener(v -> {
            String status = rfidHandler.getConfig();
            testStatus.setText(status);
        });

        findViewById(R.id.button).setOnClickListener(v -> {
            String status = rfidHandler.Test1();
            testStatus.setText(status);
        });

        findViewById(R.id.button2).setOnClickListener(v -> {
            String status = rfidHandler.Test2();
            testStatus.setText(status);
        });

        findViewById(R.id.button3).setOnClickListener(v -> {
            String status = rfidHandler.Defaults();
            testStatus.setText(status);
        });
    }

    //Event triggered by physical trigger button
    @Override
    public void handleTriggerPress(boolean pressed) {
        if (pressed) {
            // The trigger event is not assumed to arrive on the UI thread, so clearing the text is
            // posted there, while performInventory is called on the caller's thread.
            runOnUiThread(()->textrfid.setText(""));
            rfidHandler.performInventory();
        }
        else
            rfidHandler.stopInventory();
    }

    /**
     * Tag has been Successfully found
     * @param tags  - returns list of RFID Tags Found
     */
    @Override
    public void handleRfidTagData(List<RfidTagData> tags) {

    }

    /**
     * Shows the reader configuration as soon as the link is up; the update is posted to the UI
     * thread for the same reason as in handleTriggerPress.
     */
    @Override
    public void connected() {
        // SDK has helped to successfully associate with RFID Reader
        runOnUiThread(()->testStatus.setText(rfidHandler.getConfig()));
    }

    @Override
    public void disconnected() {

    }

    @Override
    public void handleTagRelativeDistance(short relativeDistance) {

    }

}
