package com.bririzo.merp.ui.scan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.util.ValueHelper;

/**
 * A screen that scans one code and returns it as its result. Started with a search profile, it
 * returns only a code that the search finds, together with the first record found.
 */
public abstract class BaseScannerActivity extends AppCompatActivity {

    private static final String EXTRA_SEARCH_PROFILE = "com.bririzo.merp.ui.scan.EXTRA_SEARCH_PROFILE";
    private static final String RESULT_EXTRA_BARCODE = "com.bririzo.merp.ui.scan.RESULT_EXTRA_BARCODE";
    private static final String RESULT_EXTRA_FOUND_RECORD = "com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD";

    protected ItemSearchTask.SearchProfile mSearchProfile;
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchProfile = (ItemSearchTask.SearchProfile) getIntent().getSerializableExtra(EXTRA_SEARCH_PROFILE);
    }

    /**
     * Arms the scanner for the next code.
     */
    protected abstract void startScan();

    protected void foundCode(String code) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_EXTRA_BARCODE, code));
        finish();
    }

    /**
     * A code that the search does not find is refused, and the scanner is armed again.
     */
    protected void searchItems(final String code) {
        mSearchTask = new ItemSearchTask(this, code, mSearchProfile) {
            @Override
            protected void onPostExecute(ItemSearchTask.SearchResult result) {
                if (mSearchTask != this) {
                    return;
                }
                mSearchTask = null;
                if (result != null && !ValueHelper.isEmpty(result.records)) {
                    setResult(RESULT_OK, new Intent()
                            .putExtra(RESULT_EXTRA_BARCODE, code)
                            .putExtra(RESULT_EXTRA_FOUND_RECORD, result.records.get(0)));
                    finish();
                } else {
                    Toast.makeText(BaseScannerActivity.this, R.string.no_results_found, Toast.LENGTH_LONG).show();
                    startScan();
                }
            }
        }.execute();
    }
}
