/*
 * Shows a dialog for adding or editing one sale or purchase order line: quantity, taxes and, on
 * newer servers, a packaging and its quantity. Values from newInstance travel in the argument
 * bundle and are read back in onCreate, while the line being edited, the applied tax ids and the
 * listener come through setters that must run before the dialog is built. Edits to quantity,
 * packaging or packaging quantity are debounced through OnChangeDataHandler, which asks the
 * listener to recompute the line and writes the answer back through updateData. The Add/Apply and
 * Next buttons hand the final quantity, taxes, packaging and packaging quantity to the listener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import static com.bririzo.merp.ui.warehouse.analytics.Events.eventSaleOrPurchaseOrderEditLineDialog;
import static com.bririzo.merp.util.ValueHelper.dataToFloat;
import static com.bririzo.merp.util.ValueHelper.eq;
import static com.bririzo.merp.util.ValueHelper.floatToString;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputEditText;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class SaleOrderCountDialogFragment extends DialogFragment {

    private static final String IS_DECIMAL = "IS_DECIMAL";
    private static final String EXTRA_PRODUCT = "EXTRA_PRODUCT";
    private static final String EXTRA_TAXES = "EXTRA_TAXES";
    private static final String EXTRA_PACKAGINGS = "EXTRA_PACKAGINGS";
    private static final String EXTRA_APPLIED_PACKAGING = "EXTRA_APPLIED_PACKAGING";
    private static final String EXTRA_PACKAGING_QTY = "EXTRA_PACKAGING_QTY";
    private static final String EXTRA_IS_SALE_ORDER = "EXTRA_IS_SALE_ORDER";
    /**
     * These message codes are read by OnChangeDataHandler as the literals 1, 2 and 3 and must stay
     * equal to them.
     */
    private static final int HANDLER_KEY_PRODUCT_QTY = 1;
    private static final int HANDLER_KEY_PACKAGING = 2;
    private static final int HANDLER_KEY_PACKAGING_QTY = 3;
    private ErpRecord product;
    private boolean isDecimal;
    boolean isSaleOrder;
    /**
     * Null means a new line is being added; non-null switches the title, the positive button
     * label, drops the Next button and seeds quantity and taxes from the line.
     */
    private Pair<OrderLine, Integer> clickedLinePair;
    private Optional<List<Long>> appliedTaxIds;

    /**
     * Taxes shown as initially applied; replaced when the taxes picker returns a selection.
     */
    private final List<ErpIdPair> appliedTaxes = new ArrayList<>();
    /**
     * Filled only by the taxes picker; the buttons send these when non-empty, otherwise
     * appliedTaxes.
     */
    private final List<ErpIdPair> pickedTaxes = new ArrayList<>();
    private List<ErpIdPair> taxes;

    private List<ErpIdPair> packagings;
    private ErpIdPair appliedPackaging;
    ErpIdPair selectedPackaging;
    private float packagingQty;
    TextInputEditText packagingQtyView;
    EditText quantityView;
    private TextInputEditText etPackaging;

    /**
     * True while updateData writes views, so the text watchers do not schedule another
     * recalculation and start an endless handler-listener-updateData loop.
     */
    private boolean fieldsUpdate = false;
    /**
     * Bound to the main looper so its messages are handled on the UI thread.
     */
    private final Handler onChangeDataHandler = new OnChangeDataHandler(this, Looper.getMainLooper());

    /**
     * Package-private, like isSaleOrder, selectedPackaging and the two quantity views, because
     * OnChangeDataHandler reads it.
     */
    ButtonsClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            product = (ErpRecord) getArguments().getSerializable(EXTRA_PRODUCT);
            isDecimal = getArguments().getBoolean(IS_DECIMAL);
            isSaleOrder = getArguments().getBoolean(EXTRA_IS_SALE_ORDER, false);
            taxes = (List<ErpIdPair>) getArguments().getSerializable(EXTRA_TAXES);
            packagings = (List<ErpIdPair>) getArguments().getSerializable(EXTRA_PACKAGINGS);
            appliedPackaging = (ErpIdPair) getArguments().getSerializable(EXTRA_APPLIED_PACKAGING);
            packagingQty = getArguments().getFloat(EXTRA_PACKAGING_QTY, 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View customView = getActivity().getLayoutInflater().inflate(R.layout.order_line_add_product_dialog, null);
        builder.setView(customView);
        builder.setCancelable(false);

        // An empty packaging-quantity field is read as 0, the same way OnChangeDataHandler reads
        // it.
        builder.setPositiveButton(clickedLinePair != null ? R.string.apply : R.string.add, (dialog1, which) -> {
            Editable packagingQtyText = packagingQtyView.getText();
            float qty = packagingQtyText != null ? dataToFloat(packagingQtyText.toString()) : 0;
            mListener.positiveClick(dataToFloat(quantityView.getText().toString()), pickedTaxes.isEmpty() ? appliedTaxes : pickedTaxes, selectedPackaging, qty);
            hideKeyboard(quantityView);
        });

        // Next is offered only when adding a new line, not when editing.
        if(clickedLinePair == null){
            builder.setNeutralButton(R.string.form_btn_label_next, (dialog1, which) -> {
                Editable packagingQtyText = packagingQtyView.getText();
                float qty = packagingQtyText != null ? dataToFloat(packagingQtyText.toString()) : 0;
                mListener.nextBtnClick(dataToFloat(quantityView.getText().toString()), pickedTaxes.isEmpty() ? appliedTaxes : pickedTaxes, selectedPackaging, qty);
                hideKeyboard(quantityView);
            });
        }

        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), the dialog closes only through its buttons or the
        // close icon.
        dialog.setCanceledOnTouchOutside(false);

        initFields(customView, dialog);

        return dialog;
    }

    public static SaleOrderCountDialogFragment newInstance(ErpRecord product, boolean isDecimal, ArrayList<ErpIdPair> taxes,
                                                           List<ErpIdPair> packagings, ErpIdPair appliedPackaging, float packagingQty, boolean isSo) {
        SaleOrderCountDialogFragment fragment = new SaleOrderCountDialogFragment();
        Bundle args = setArguments(product, isDecimal, taxes,
                isEmpty(packagings) ? null : new ArrayList<>(packagings), appliedPackaging, packagingQty, isSo);
        fragment.setArguments(args);
        return fragment;

    }

    private void initFields(View view, final AlertDialog dialog) {
        TextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        View taxesLayout = view.findViewById(R.id.taxes_layout);
        TextInputEditText etTaxes = view.findViewById(R.id.et_taxes);
        View packagingQtyLayout = view.findViewById(R.id.packaging_qty_layout);
        View packagingLayout = view.findViewById(R.id.packaging_layout);
        TextView qtyHelper = view.findViewById(R.id.qty_helper);
        EditText productName = view.findViewById(R.id.product_name_text_view);
        ImageButton btnClearPackaging = view.findViewById(R.id.btn_clear_packaging);
        ImageButton btnClose = view.findViewById(R.id.btn_close);
        packagingQtyView = view.findViewById(R.id.et_packaging_qty);
        quantityView = view.findViewById(R.id.product_quantity_text_view);
        etPackaging = view.findViewById(R.id.et_packaging);

        productName.setText(product.getDisplayName());

        btnClose.setOnClickListener(v -> {
            mListener.negativeClick();
            hideKeyboard(quantityView);
            dismiss();
        });

        // Initial quantity comes from the edited line, else from the product's "quantity" field,
        // else 1. The watcher is added later, so these writes schedule no recalculation.
        if (clickedLinePair != null) {
            quantityView.setText(floatToString(clickedLinePair.first.getQuantity()));
        } else {
            if (product.contains("quantity")) {
                quantityView.setText(floatToString(product.getFloatValue("quantity")));
            } else {
                quantityView.setText("1");
            }
        }

        if (isDecimal) {
            quantityView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            quantityView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The product is cast to ProductVariant, so any record passed to newInstance must be one.
        // Servers reported as version 11 or higher get both available and on-hand quantities;
        // older ones get only the on-hand quantity.
        if (ErpService.getInstance().isV11AndHigher()) {
            qtyHelper.setText(getString(R.string.SO_PO_available_on_hand_quantity_format,
                    ValueHelper.getStringBeautyFormat(((ProductVariant) product).getAvailableQty()),
                    ValueHelper.getStringBeautyFormat((((ProductVariant) product).getQTYAvailable()))));
        } else {
            qtyHelper.setText(getString(R.string.SO_PO_on_hand_quantity_format,
                    ValueHelper.getStringBeautyFormat((((ProductVariant) product).getQTYAvailable()))));
        }


        etTaxes.setOnClickListener(v -> {
            hideKeyboard(quantityView);
            eventSaleOrPurchaseOrderEditLineDialog(isSaleOrder, "open_taxes_dialog");
            showChooseTaxesDialog(taxes, appliedTaxes, list -> {
                pickedTaxes.clear();
                pickedTaxes.addAll(list);
                setTaxes(list, etTaxes);
            });
        });

        if (clickedLinePair != null) {
            tvTitle.setText(R.string.edit_product);
        }

        // With no tax list the taxes row is hidden. When adding a line, appliedTaxIds from
        // setAppliedTaxes is read here, so that setter must have been called.
        if (!isEmpty(taxes)) {
            if (clickedLinePair != null) {
                if (clickedLinePair.first.getTaxId().isPresent()) {
                    clickedLinePair.first.getTaxId().ifPresent(aLong -> {
                        getAppliedTaxesFromIds(aLong);
                        setTaxes(appliedTaxes, etTaxes);
                    });
                } else {
                    setTaxes(new ArrayList<>(), etTaxes);
                }
            } else {
                appliedTaxIds.ifPresent(aLong -> {
                    getAppliedTaxesFromIds(aLong);
                    setTaxes(appliedTaxes, etTaxes);
                });
            }
        } else {
            taxesLayout.setVisibility(View.GONE);
        }

        quantityView.selectAll();
        quantityView.requestFocus();
        openKeyBoard();

        quantityView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Positive button is enabled only while the quantity text is non-empty; this also
                // runs for programmatic writes from updateData.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!s.toString().equals(""));
                if (!fieldsUpdate) {
                    // Removing the pending message before posting a new one restarts the 400 ms
                    // delay, so a burst of typing yields one recalculation after the last
                    // keystroke.
                    onChangeDataHandler.removeMessages(HANDLER_KEY_PRODUCT_QTY);
                    onChangeDataHandler.sendEmptyMessageDelayed(HANDLER_KEY_PRODUCT_QTY, 400);
                }
            }
        });

        // Packaging controls appear only for servers reported as version 15 or higher that have at
        // least one packaging; otherwise both rows are hidden.
        if (ErpService.getInstance().isV15AndHigher() && !isEmpty(packagings)) {
            // A packaging quantity of 0 leaves the field blank, and the text is set before its
            // watcher is attached, so it schedules nothing.
            if (packagingQty != 0) {
                packagingQtyView.setText(floatToString(packagingQty));
            }

            packagingQtyView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!fieldsUpdate) {
                        onChangeDataHandler.removeMessages(HANDLER_KEY_PACKAGING_QTY);
                        onChangeDataHandler.sendEmptyMessageDelayed(HANDLER_KEY_PACKAGING_QTY, 400);
                    }
                }
            });

            packagingQtyLayout.setVisibility(View.VISIBLE);
            packagingLayout.setVisibility(View.VISIBLE);

            etPackaging.setOnClickListener(v -> {
                PopupMenu popupMenu = new PopupMenu(requireContext(), v);

                for (ErpIdPair packaging : packagings) {
                    popupMenu.getMenu().add(packaging.getValue());
                }

                // The picked item is matched back to a packaging by its display text; with
                // duplicate names the first match wins, and no match clears the field. Re-picking
                // the same packaging still schedules a recalculation.
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (!isEmpty(item.getTitle())) {
                        Stream.of(packagings)
                                .findIndexed((i, e) -> eq(item.getTitle().toString(), e.getValue()))
                                .map(it -> it.getSecond())
                                .ifPresentOrElse(erpIdPair -> {
                                    selectedPackaging = erpIdPair;
                                    etPackaging.setText(selectedPackaging.getValue());
                                    if (!fieldsUpdate) {
                                        onChangeDataHandler.removeMessages(HANDLER_KEY_PACKAGING);
                                        onChangeDataHandler.sendEmptyMessageDelayed(HANDLER_KEY_PACKAGING, 400);
                                    }
                                }, () -> etPackaging.setText(""));
                    }
                    return true;
                });

                popupMenu.show();
            });

            btnClearPackaging.setOnClickListener(v -> etPackaging.setText(""));

            etPackaging.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Only clearing the text (via the clear button, a failed match or updateData)
                    // resets selectedPackaging and schedules a recalculation; non-empty text only
                    // shows the clear button.
                    if (isEmpty(charSequence)) {
                        btnClearPackaging.setVisibility(View.GONE);
                        selectedPackaging = null;
                        if (!fieldsUpdate) {
                            onChangeDataHandler.removeMessages(HANDLER_KEY_PACKAGING);
                            onChangeDataHandler.sendEmptyMessageDelayed(HANDLER_KEY_PACKAGING, 400);
                        }
                    } else {
                        btnClearPackaging.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Preselects the initially applied packaging by key; the non-empty text set here
            // triggers no recalculation.
            if (!isEmpty(appliedPackaging)) {
                Stream.of(packagings).findIndexed((i, e) -> eq(e.getKey(), appliedPackaging.getKey()))
                        .ifPresent(ip -> {
                            selectedPackaging = ip.getSecond();
                            etPackaging.setText(selectedPackaging.getValue());
                        });
            }
        } else {
            packagingQtyLayout.setVisibility(View.GONE);
            packagingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from OnChangeDataHandler's callback on the UI thread. A null argument leaves its view
     * untouched, and a packaging not found in the list (compared as a whole pair) keeps the
     * current selection. Setting quantity text still updates the positive button, but fieldsUpdate
     * stops any new recalculation message.
     */
    final void updateData(ErpIdPair packaging, Float quantity, Float packagingQty) {
        fieldsUpdate = true;
        if (!isEmpty(packaging)) {
            Stream.of(packagings).findIndexed((i, e) -> eq(packaging, e))
                    .ifPresent(ip -> {
                        selectedPackaging = ip.getSecond();
                        etPackaging.setText(selectedPackaging.getValue());
                    });
        }

        if (quantity != null) {
            quantityView.setText(floatToString(quantity));
        }

        if (packagingQty != null) {
            packagingQtyView.setText(floatToString(packagingQty));
        }

        fieldsUpdate = false;
    }

    /**
     * Rebuilds appliedTaxes in the order of the ids, taking the first tax with an equal key; ids
     * with no match are skipped. For example, ids [7, 3] against taxes with keys 3 and 7 give [tax
     * 7, tax 3].
     */
    private void getAppliedTaxesFromIds(List<Long> ids) {
        appliedTaxes.clear();
        for (Long tax : ids) {
            for (ErpIdPair t : taxes) {
                if (t.getKey().longValue() == tax.longValue()) {
                    appliedTaxes.add(t);
                    break;
                }
            }
        }
    }

    private void setTaxes(List<ErpIdPair> list, TextInputEditText etTaxes) {
        if (!list.isEmpty()) {
            // Names are joined with ", " and no prefix or suffix, e.g. two taxes named A and B
            // show as "A, B".
            etTaxes.setText(list.stream()
                    .map(ErpIdPair::getValue)
                    .collect(Collectors.joining(", ", "", "")));
        } else {
            etTaxes.setText("");
        }
    }

    public void setClickedLinePair(Pair<OrderLine, Integer> linePair) {
        clickedLinePair = linePair;
    }

    public void setAppliedTaxes(Optional<List<Long>> taxes) {
        appliedTaxIds = taxes;
    }

    public void setButtonsClickListener(ButtonsClickListener buttonsClickListener) {
        mListener = buttonsClickListener;
    }

    private static Bundle setArguments(ErpRecord product, boolean isDecimal, ArrayList<ErpIdPair> taxes,
                                       ArrayList<ErpIdPair> packagings, ErpIdPair appliedPackaging, float packagingQty, boolean isSo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_PRODUCT, product);
        arguments.putBoolean(IS_DECIMAL, isDecimal);
        arguments.putSerializable(EXTRA_TAXES, taxes);
        arguments.putSerializable(EXTRA_PACKAGINGS, packagings);
        arguments.putSerializable(EXTRA_APPLIED_PACKAGING, appliedPackaging);
        arguments.putFloat(EXTRA_PACKAGING_QTY, packagingQty);
        arguments.putBoolean(EXTRA_IS_SALE_ORDER, isSo);
        return arguments;
    }

    /**
     * The multi-select picker opens with convertTaxes marking current choices. On confirmation it
     * logs an analytics event, replaces the contents of the passed appliedTaxes list (the field
     * itself here), then hands the selection to the callback.
     */
    private void showChooseTaxesDialog(List<ErpIdPair> taxes, List<ErpIdPair> appliedTaxes, Consumer<List<ErpIdPair>> appliedTaxCallback) {
        ModelMultiDialogFragment dialogFragment = ModelMultiDialogFragment.newInstance(null, getString(R.string.taxes), true);

        dialogFragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> list) {
                eventSaleOrPurchaseOrderEditLineDialog(isSaleOrder, "apply_taxes_in_taxes_dialog");
                appliedTaxes.clear();
                appliedTaxes.addAll(list);
                appliedTaxCallback.accept(list);
            }
        });
        dialogFragment.setData(convertTaxes(taxes, appliedTaxes));

        dialogFragment.show(getParentFragmentManager(), "Dialog");
    }

    /**
     * Open Keyboard. Work only about fragment
     */
    private void openKeyBoard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard up for the quantity field that just took focus when
            // the dialog opens.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hide Keyboard. Work only about fragment
     */
    public void hideKeyboard(@Nullable View view) {
        if (getActivity() == null) {
            return;
        }
        // With no view given, the activity's focused view supplies the window token; if nothing
        // has focus there is nothing to hide.
        if (view == null) {
            view = getActivity().getCurrentFocus();
            if (view == null) {
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Yields one entry per tax in allTaxes order, flagged as selected when it equals any applied
     * tax; applied taxes missing from allTaxes are dropped.
     */
    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> convertTaxes(List<ErpIdPair> allTaxes, List<ErpIdPair> appliedTaxes) {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> models = new ArrayList<>();
        for (ErpIdPair tax : allTaxes) {
            boolean isApplied = false;
            for (ErpIdPair appliedTax : appliedTaxes) {
                if (eq(tax, appliedTax)) {
                    isApplied = true;
                }
            }
            models.add(new ModelMultiDialogFragment.MuitiSelectionModel(tax, isApplied));
        }
        return models;
    }
}
