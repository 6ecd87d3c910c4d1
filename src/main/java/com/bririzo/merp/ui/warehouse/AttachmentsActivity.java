/*
 * Hosts AttachPhotoDialogFragment for the LogNoteData passed in the launch intent that newInstance
 * builds. Back presses are routed to fragments through BackListenerFragment. getSubtitle exposes
 * the note's subtitle, and no options menu is shown.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.warehouse.framents.AttachPhotoDialogFragment;
import com.bririzo.merp.ui.warehouse.model.LogNoteData;

public class AttachmentsActivity  extends WarehouseBaseActivity {
    private static final String EXTRA_LOG_NOTE_DATA = "AttachmentsActivity.EXTRA_LOG_NOTE_DATA";
    private LogNoteData logNoteData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses first go to the fragments via dispatchOnBackPressed.
        BackPressHandlerKt.addBackPressHandler(this,
                () -> BackListenerFragment.dispatchOnBackPressed(getSupportFragmentManager()));

        setContentView(R.layout.activity_attachments);

        // The fragment is only added on first creation, so after recreation the restored
        // fragment is kept; logNoteData is assigned here for getSubtitle.
        logNoteData = (LogNoteData) getIntent().getSerializableExtra(EXTRA_LOG_NOTE_DATA);
        if (savedInstanceState != null) {
            return;
        }
        AttachPhotoDialogFragment fragment = AttachPhotoDialogFragment.newInstance(logNoteData);

        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the transaction can then be lost.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.AttachPhotoDialogFragment")
                .commitAllowingStateLoss();
    }

    public String getSubtitle() {
        // Relies on onCreate having read the extra, so it must not be called before onCreate.
        return logNoteData.getSubtitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being displayed.
        return false;
    }

    /**
     * The data goes in as an extra and onCreate reads it back with getSerializableExtra and a cast
     * to LogNoteData.
     */
    public static Intent newInstance(Context context, LogNoteData logNoteData) {
        Intent intent = new Intent(context, AttachmentsActivity.class);
        intent.putExtra(EXTRA_LOG_NOTE_DATA, logNoteData);
        return intent;
    }
}
