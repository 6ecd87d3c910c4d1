/*
 * Platform dialog showing an empty list that callers fill through getResultListView.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bririzo.merp.R;

public class PopupSelectionDialogFragment extends DialogFragment {

    private ListView mResultListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.popup_selection_fragment_dialog, container, false);

        mResultListView =  root.findViewById(R.id.resultsListView);

        return root;
    }

    /**
     * Returns null until onCreateView has run, so callers must wait for the view before setting an
     * adapter.
     */
    public ListView getResultListView(){
        return mResultListView;
    }
}
