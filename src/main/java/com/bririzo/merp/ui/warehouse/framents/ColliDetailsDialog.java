/*
 * Dialog for entering a colli count and the length, width, height and weight of a package. When
 * created with existing PackagingDetails it prefills the inputs and later edits that same object.
 * Saving publishes the details through the parent fragment manager under COLLI_KEY, with request
 * key UPDATE_COLLI_KEY when details were passed and SAVE_COLLI_KEY otherwise. Nothing is published
 * when all five inputs are empty.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.util.ValueHelper;

import java.util.Locale;

public class ColliDetailsDialog extends DialogFragment {

    /**
     * Bundle key holding the saved PackagingDetails in the result.
     */
    public static final String COLLI_KEY = "colli_key";
    /**
     * Result request key used when existing details were passed in and edited.
     */
    public static final String UPDATE_COLLI_KEY = "update_colli_key";
    /**
     * Result request key used when the dialog started empty.
     */
    public static final String SAVE_COLLI_KEY = "save_colli_key";
    private static final String PACKAGING_DETAILS_ARG = "packaging_details";

    private EditText colliText;
    private EditText heightText;
    private EditText lengthText;
    private EditText widthText;
    private EditText weightText;

    private PackagingDetails packagingDetails;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.save, (dialog, which) -> saveColli())
                .setNegativeButton(R.string.cancel, (dialog, which) -> ColliDetailsDialog.this.dismiss());
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.colli_details_dialog, null);
        colliText = dialogView.findViewById(R.id.colli_text);
        lengthText = dialogView.findViewById(R.id.length_text);
        widthText = dialogView.findViewById(R.id.width_text);
        heightText = dialogView.findViewById(R.id.height_text);
        weightText = dialogView.findViewById(R.id.weight_text);
        // Done on the last input saves and closes like the Save button; returning true consumes
        // every editor action, not only Done.
        weightText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveColli();
                ColliDetailsDialog.this.dismiss();
            }
            return true;
        });

        dialogBuilder.setView(dialogView);

        // The no-argument factory sets no arguments, so packagingDetails stays null and the dialog
        // saves as new.
        Bundle args = getArguments();
        if (args != null) {
            packagingDetails = (PackagingDetails) args.getSerializable(PACKAGING_DETAILS_ARG);
        }
        fillData();
        colliText.requestFocus();
        return dialogBuilder.create();
    }

    private void saveColli() {
        // Existing details are changed in place; otherwise a fresh object is filled.
        PackagingDetails newPackagingDetails = packagingDetails != null ? packagingDetails : new PackagingDetails();

        String colliRecord = getTextFromView(colliText);
        String heightRecord = getTextFromView(heightText);
        String lengthRecord = getTextFromView(lengthText);
        String widthRecord = getTextFromView(widthText);
        String weightRecord = getTextFromView(weightText);
        boolean isAllFieldsEmpty = ValueHelper.isEmpty(colliRecord) && ValueHelper.isEmpty(heightRecord) && ValueHelper.isEmpty(lengthRecord)
                && ValueHelper.isEmpty(widthRecord) && ValueHelper.isEmpty(weightRecord);
        // When everything is blank no result is sent, though the Save button still closes the
        // dialog.
        if (isAllFieldsEmpty) {
            return;
        }
        // A colli such as "3" is stored as Integer 3; an empty value is stored as it came from the
        // input.
        newPackagingDetails.put("x_aa_ol_colli", !(ValueHelper.isEmpty(colliRecord)) ? Integer.parseInt(colliRecord) : colliRecord);
        // Dimensions and weight are stored as trimmed text, not parsed numbers.
        newPackagingDetails.put("x_aa_ol_height", heightRecord);
        newPackagingDetails.put("x_aa_ol_length", lengthRecord);
        newPackagingDetails.put("x_aa_ol_width", widthRecord);
        newPackagingDetails.put("x_aa_ol_weight", weightRecord);

        Bundle result = new Bundle();
        result.putSerializable(COLLI_KEY, newPackagingDetails);
        // The request key tells the parent whether this was an edit or a new entry.
        getParentFragmentManager().setFragmentResult(packagingDetails != null ? UPDATE_COLLI_KEY : SAVE_COLLI_KEY, result);
    }

    /**
     * Trimming turns an input of only spaces into an empty string, so it counts as empty above.
     */
    private String getTextFromView(EditText editText) {
        Editable editable = editText.getText();
        if (editable != null) {
            return editable.toString().trim();
        }
        return null;
    }

    private void fillData() {
        if (packagingDetails != null) {
            Integer colliAmount = packagingDetails.getColli();
            if (colliAmount != null) {
                // The colli is printed with %d in the device locale; a null count leaves the input
                // blank.
                colliText.setText(String.format(Locale.getDefault(), "%d", colliAmount));
            }
            lengthText.setText(packagingDetails.getColliLength());
            widthText.setText(packagingDetails.getColliWidth());
            heightText.setText(packagingDetails.getColliHeight());
            weightText.setText(packagingDetails.getColliWeight());
        }
    }

    /**
     * Creates the dialog in edit mode, prefilled from the given details.
     */
    public static ColliDetailsDialog newInstance(PackagingDetails packagingDetails) {
        Bundle arguments = new Bundle();
        ColliDetailsDialog dialog = new ColliDetailsDialog();
        arguments.putSerializable(PACKAGING_DETAILS_ARG, packagingDetails);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Creates the dialog in new-entry mode with blank inputs.
     */
    public static ColliDetailsDialog newInstance() {
        return new ColliDetailsDialog();
    }
}
