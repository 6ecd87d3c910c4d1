/*
 * Runs every printing flow for pickings, batches, products and attachments against an Odoo-style
 * ERP server. It fetches the report actions or label formats a record offers, shows them in a
 * chooser and routes the user's choice one of three ways: to the server's direct-print routes when
 * the PrintNode preference is on, to a download printed through Android's print framework, or, for
 * ZPL, to a Zebra printer over Bluetooth. Public entry points go through checkPrintNodeEnabled
 * first and store picking, batch or finishAction in fields that later callbacks read, so one
 * helper instance serves one flow at a time. Server calls are asynchronous, so each step continues
 * in nested callbacks and the stored finishAction runs when a flow ends.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.odoo.Attachment;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpError;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.RemoteDPCPrintResult;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment.MuitiSelectionModel;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.framents.LabelFormatSelectionFragment;
import com.bririzo.merp.ui.warehouse.framents.LabelFormatSelectionFragment.FormatSelection;
import com.bririzo.merp.ui.warehouse.framents.PrintAttachmentsDialogFragment;
import com.bririzo.merp.ui.warehouse.model.ErpRecordWithQty;
import com.bririzo.merp.ui.warehouse.model.Print;
import com.bririzo.merp.ui.warehouse.model.PrintNodeAttachLine;
import com.bririzo.merp.ui.warehouse.model.PrintNodeResponse;
import com.bririzo.merp.ui.warehouse.model.PrintnodeWorkstation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.ZldLabel;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.Header;

public class PrintHelper {

    /**
     * User-context key that putPrintContext strips out before the context is sent with a
     * direct-print request.
     */
    private static final String ALLOWED_COMPANY_IDS = "allowed_company_ids";

    /**
     * Label format code used when no default format comes back from the company or settings
     * lookup, or when PrintNode is off. It also marks the entry preselected in the product format
     * chooser.
     */
    private final String DEFAULT_ODOO_PRINT_LABEL_FORMAT = "2x7xprice";

    /**
     * Host activity, package-private. It supplies strings, toasts, dialogs, the fragment manager,
     * system services and the UI thread for every callback in this class.
     */
    AppCompatActivity activity;
    /**
     * Source of view definitions, report lists and default label formats. It is bound to the same
     * activity in the constructor.
     */
    private InternalTransferRepository repository;
    /**
     * Callback run by finishAction() when a flow completes. Each entry point that takes a callback
     * overwrites it, so the last caller's callback is the one that runs. The no-callback picking
     * overload leaves it unchanged.
     */
    private Runnable finishAction;
    /**
     * Set only by choosePrintDialogBatch and never cleared. Once it is non-null, attachment
     * searches and wizard contexts use the wave model instead of stock.picking.
     */
    private StockPickingWave batch;
    /**
     * Set by the choosePrintDialog overloads. isPrintLastShippingLabel reads it to decide whether
     * the report chooser shows the shipping-label button.
     */
    private StockPicking picking;

    /**
     * The repository shares the helper's activity. No network call happens until an entry point is
     * called.
     */
    public PrintHelper(AppCompatActivity activity) {
        this.activity = activity;
        this.repository = new InternalTransferRepositoryImp(activity);
    }

    /**
     * Overload without a product id, so the chooser shows no default-label entry.
     */
    public void choosePrintDialog(final StockPicking picking, Runnable finishAction) {
        choosePrintDialog(picking, null, finishAction);
    }

    /**
     * After the PrintNode gate, stores the callback and picking, loads the stock.picking reports
     * and opens printPicking's chooser. A non-null productId adds a last entry that prints that
     * product's default label.
     */
    public void choosePrintDialog(final StockPicking picking, ErpId productId, Runnable finishAction) {
        checkPrintNodeEnabled(() -> {
            this.finishAction = finishAction;
            this.picking = picking;
            loadView("stock.picking", prints -> printPicking(picking.getId().longValue(), prints, productId, finishAction));
        });
    }

    /**
     * Variant without a finish callback. The stored finishAction keeps its previous value, and the
     * chooser's dismiss action is an empty runnable.
     */
    public void choosePrintDialog(final StockPicking picking) {
        checkPrintNodeEnabled(() -> {
            this.picking = picking;
            loadView("stock.picking", prints -> printPicking(picking.getId().longValue(), prints, () -> {
            }));
        });
    }

    /**
     * Gate in front of each print flow. The runnable runs at once when PrintNode printing is
     * enabled or the user earlier ticked the hide option. Otherwise a warning appears: yes opens
     * the printing-package page, no continues with the runnable, and the hide checkbox state is
     * saved for the next call.
     */
    private void checkPrintNodeEnabled(Runnable runnable) {
        if (isPrintNodeEnabled()) {
            runnable.run();
        } else if (ErpPreference.doNotShowDialogChecked(activity)) {
            runnable.run();
        } else {
            DialogUtil.showWarningDialogWithHideOptions(activity,
                    activity.getString(R.string.warning), activity.getString(R.string.direct_print_not_installed_message),
                    activity.getString(R.string.toggle_yes), activity.getString(R.string.toggle_no),
                    this::openBasicPrintingPackageLink, runnable,
                    hideDialog -> ErpPreference.setDoNotShowDialogChecked(activity, hideDialog));
        }
    }

    /**
     * One-entry chooser. Picking index 0 prints the product's label with the default format
     * through loadViewAndPrint. Dismissing does nothing.
     */
    public void printDefaultLabel(long productId) {
        DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.print_label),
                Collections.singletonList(activity.getString(R.string.default_label)), index -> {
                    switch (index) {
                        case 0:
                            loadViewAndPrint("product.product", productId, true);
                            break;
                    }
                }, () -> {
                });
    }

    /**
     * Opens the printing-package product page in whatever app handles ACTION_VIEW for that URI.
     */
    private void openBasicPrintingPackageLink() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://shop.example/product/basic-printing-package"));
        activity.startActivity(i);
    }

    /**
     * Runs the stored field callback when one is set. finish(Runnable) runs a passed-in callback
     * instead, and several paths call both.
     */
    final void finishAction() {
        if (finishAction != null) {
            finishAction.run();
        }
    }

    /**
     * Batch entry point. On V10 or V11 only, the server's print_picking button is called on the
     * wave. V10 just reports that the job was sent to PrintNode, and V11 executes a returned
     * PrintAction. Later versions use the generic report chooser built from the wave model's
     * reports.
     */
    public void choosePrintDialogBatch(final StockPickingWave batch, Runnable finishAction) {
        checkPrintNodeEnabled(() -> {
            this.finishAction = finishAction;
            this.batch = batch;
            if (ErpService.getInstance().isV10() || ErpService.getInstance().isV11Only()) {
                ErpService.getInstance().getDataService().callButton(StockPickingWave.getModel(),
                        Collections.singletonList(this.batch.getId()), "print_picking", null,
                        new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                                if (ErpService.getInstance().isV10()) {
                                    Toast.makeText(activity, R.string.sent_to_printnode, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The context names stock.picking as the active model while
                                    // carrying the batch id.
                                    ActiveActionContext actionContext = new ActiveActionContext(batch.getId(), "stock.picking");
                                    // A result that is not a PrintAction, including null, ends the
                                    // flow with no message.
                                    PrintAction printAction = result.result instanceof PrintAction ?
                                            (PrintAction) result.result : null;
                                    if (printAction != null) {
                                        printAction.execute(activity, batch, actionContext.createContext());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable call, String error) {
                                // Transport failure and server-side failure both end with the same
                                // generic error toast.
                                Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail(ErpBaseResponse result) {
                                Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                loadView(StockPickingWave.getModel(), prints -> printPicking(batch.getId().longValue(), prints, finishAction));
            }
        });
    }

    /**
     * Overload that passes no finish callback, so the stored finishAction is reset to null.
     */
    public void loadViewAndPrint(String model, long id, boolean useDefaultFormat) {
        loadViewAndPrint(model, id, null, useDefaultFormat);
    }

    /**
     * On V15+ for product.product, labels go through the product.label.layout wizard. With
     * useDefaultFormat and PrintNode on, the format comes from the company default or the settings
     * default, depending on the stored module version; a null answer falls back to
     * DEFAULT_ODOO_PRINT_LABEL_FORMAT. With PrintNode off the default is used directly. Without
     * useDefaultFormat the wizard's format list is loaded and offered. Other models and older
     * servers use the plain report chooser.
     */
    public void loadViewAndPrint(String model, long id, Runnable finishAction, boolean useDefaultFormat) {
        checkPrintNodeEnabled(() -> {
            this.finishAction = finishAction;
            if (ErpService.getInstance().isV15AndHigher() && model.equals("product.product")) {
                if (useDefaultFormat) {
                    if (isPrintNodeEnabled()) {
                        Consumer<FormatSelection> labelConsumer = format -> {
                            String formatCode = format != null ? format.getCode() : DEFAULT_ODOO_PRINT_LABEL_FORMAT;
                            createProductLabelLayout(id, formatCode, null);
                        };
                        // The stored direct-print module version decides whether the default
                        // format is read per company, using the session's company id, or from
                        // global settings.
                        if (DirectPrintVersion.usesCompanyDefaultLabels(ErpPreference.getDirectPrintModuleVersion(activity))) {
                            repository.getCompanyDefaultPrintLabelFormat(ErpService.getInstance().getSession().getCompanyId(), labelConsumer);
                        } else {
                            repository.getSettingsDefaultPrintLabelFormat(labelConsumer);
                        }
                    } else {
                        createProductLabelLayout(id, DEFAULT_ODOO_PRINT_LABEL_FORMAT, null);
                    }
                } else {
                    // Each entry of the print_format selection is a [code, label] pair. formats
                    // collects the labels, which are shown to the user. An empty selection ends
                    // the flow with no dialog.
                    Consumer<List<List<String>>> labelConsumer = printFormatTuples -> {
                        if (!printFormatTuples.isEmpty()) {
                            List<String> formats = new ArrayList<>();
                            for (List<String> printFormat : printFormatTuples) {
                                formats.add(printFormat.get(1));
                            }
                            if ("product.product".equals(model)) {
                                // Example: [["dymo","Dymo"],["2x7xprice","2 x 7 with price"]]
                                // gives two selections, and defaultSelection is the second because
                                // its code matches the default constant. If no code matches,
                                // defaultSelection is null.
                                List<FormatSelection> formatSelections = Stream.of(printFormatTuples)
                                        .map(tuple -> new FormatSelection(tuple.get(0), tuple.get(1))).toList();
                                FormatSelection defaultSelection = Stream.of(formatSelections)
                                        .findIndexed((i, s) -> DEFAULT_ODOO_PRINT_LABEL_FORMAT.equals(s.getCode()))
                                        .map(IntPair::getSecond)
                                        .orElse(null);

                                // The format fragment returns the chosen selection, an optional
                                // ZLD label and a quantity. These go straight into
                                // createProductLabelLayout for this product.
                                Consumer<List<ZldLabel>> uiConsumer = labels -> showPrintActionProduct(formatSelections, labels, defaultSelection,
                                        (selection, label, qty) -> createProductLabelLayout(id, selection.getCode(), label, qty));
                                // Published ZLD labels are fetched only when at least one format
                                // is flagged as ZLD. Otherwise the fragment receives a null label
                                // list.
                                boolean customLabelFound = Stream.of(formatSelections).anyMatch(FormatSelection::isZld);

                                if (customLabelFound) {
                                    loadZldLabels(uiConsumer);
                                } else {
                                    uiConsumer.accept(null);
                                }
                            } else {
                                // In the plain list chooser, the picked index maps back to the
                                // tuple's code. The zld_label code first asks the user to pick a
                                // published label by name and wraps its id and name in a ZldLabel.
                                showPrintAction(formats, index -> {
                                    String printFormat = printFormatTuples.get(index).get(0);
                                    if (printFormat.equals("zld_label")) {
                                        showLabelFromZPLDesignerDialog(pair -> {
                                            ZldLabel zldLabel = new ZldLabel();
                                            zldLabel.put("id", pair.getKey());
                                            zldLabel.put("name", pair.getValue());
                                            createProductLabelLayout(id, printFormat, zldLabel);
                                        });
                                    } else {
                                        createProductLabelLayout(id, printFormat, null);
                                    }
                                });
                            }
                        }
                    };

                    // The location of the print_format selection depends on the server version:
                    // the V18 models map with a typed print-format accessor, the V16/V17 fields
                    // map, or the form view's fields on older servers. Only the V18 branch checks
                    // for missing entries, and it does nothing when they are absent.
                    if (ErpService.getInstance().isV18andHigher()) {
                        repository.loadViewsV18("product.label.layout", result -> {
                            if (result.getModels().get("product.label.layout") != null
                                    && result.getModels().get("product.label.layout").getPrintFormat() != null) {
                                labelConsumer.accept(result.getModels().get("product.label.layout").getPrintFormat().getSelection());
                            }
                        });
                    } else if (ErpService.getInstance().isV16AndHigher()) {
                        repository.loadViewsV16("product.label.layout",
                                result -> labelConsumer.accept(result.getModels().get("product.label.layout").get("print_format").getSelection("selection")));
                    } else {
                        repository.loadViews("product.label.layout",
                                result -> labelConsumer.accept(result.getFieldsViews().getForm().getFields().get("print_format").getSelection("selection")));
                    }
                }
            } else {
                // Non-product models, and any model on servers older than V15, list the model's
                // reports and print the chosen one for this id.
                loadView(model, prints -> showPrintAction(id, prints));
            }
        });
    }

    /**
     * Quantity defaults to one label.
     */
    public void createProductLabelLayout(long id, String format, ZldLabel zldLabel) {
        createProductLabelLayout(id, format, zldLabel, 1);
    }

    /**
     * Creates a product.label.layout wizard record and processes it. If the ZLD label's model is
     * "Product Template", the variant's template is resolved, a layout line is created for it, and
     * the layout targets product.template. Any other ZLD label creates a line for the
     * product.product id. Without a ZLD label, only quantity and format are sent, and the product
     * travels in the context. Failures in the template or line lookups end silently through the
     * empty runnables.
     */
    public void createProductLabelLayout(long id, String format, ZldLabel zldLabel, int quantity) {
        // When a default workstation is stored, that workstation's printer is read first and set
        // as printer_id. If that read fails, a warning is logged and the layout is created without
        // a printer. The new layout id then goes to processPrintOdoo15 together with the same
        // context.
        BiConsumer<ErpRecord, Map<String, Object>> createLayout = (labelLayout, context) -> {
            ErpIdPair defaultWorkstation = ErpPreference.getDefaultWorkstation(activity);
            if (defaultWorkstation != null) {
                loadPrinterFromWorkstation(defaultWorkstation.getKey(), pair -> {
                    if (pair == null) {
                        Logger.w("PrintHelper", "Failed to load printer from workstation, printerId is null");
                    } else {
                        labelLayout.put("printer_id", pair.getKey().longValue());
                    }
                    ErpService.getInstance().getDataService().createModel(labelLayout, "product.label.layout", context,
                            new JsonResponseHandler<ErpNewRecordResponse>() {
                                @Override
                                public void onSuccess(ErpNewRecordResponse result) {
                                    processPrintOdoo15(context, result.getResult(), zldLabel);
                                }
                            });
                });
            } else {
                ErpService.getInstance().getDataService().createModel(labelLayout, "product.label.layout", context,
                        new JsonResponseHandler<ErpNewRecordResponse>() {
                            @Override
                            public void onSuccess(ErpNewRecordResponse result) {
                                processPrintOdoo15(context, result.getResult(), zldLabel);
                            }
                        });
            }
        };

        if (zldLabel != null) {
            ErpIdPair modelId = zldLabel.getModelId();
            // The match is on the display value of model_id, compared with the literal English
            // name.
            if (!ValueHelper.isEmpty(modelId) && modelId.getValue().equals("Product Template")) {
                loadProductTemplateId(id, productTemplateId -> {
                    ErpRecord labelLayoutLine = new ErpRecord();
                    labelLayoutLine.put("product_tmpl_id", productTemplateId);
                    labelLayoutLine.put("quantity", quantity);
                    createProductLabelLayoutLine(labelLayoutLine, labelLayoutLineId -> {
                        ErpRecord labelLayout = new ErpRecord();
                        labelLayout.put("active_model", "product.template");
                        labelLayout.put("custom_quantity", quantity);
                        labelLayout.put("is_dpc_enabled", true);
                        // picking_quantity is set to custom only when FieldsProvider reports that
                        // field on product.label.layout.
                        if (FieldsProvider.getInstance().isContainsField("product.label.layout", "picking_quantity")) {
                            labelLayout.put("picking_quantity", "custom");
                        }
                        labelLayout.put("print_format", format);
                        // The x2many values use Odoo's (6, false, ids) replace command:
                        // product_ids is emptied, product_tmpl_ids holds the one template and
                        // product_tmpl_line_ids holds the new line, so the wizard prints only that
                        // template at the custom quantity.
                        labelLayout.put("product_ids", new Object[]{new Object[]{6, false, new Object[]{}}});
                        labelLayout.put("product_line_ids", new Object[]{});
                        labelLayout.put("product_tmpl_ids", new Object[]{new Object[]{6, false, new Object[]{productTemplateId}}});
                        labelLayout.put("product_tmpl_line_ids", new Object[]{new Object[]{6, false, new Object[]{labelLayoutLineId}}});
                        labelLayout.put("zld_label_id", zldLabel.getId());

                        // The context mirrors a wizard opened from the template form: the active
                        // record, model and ids, plus the default template ids.
                        Map<String, Object> context = new HashMap<>();
                        context.put("active_id", productTemplateId);
                        context.put("active_ids", new Object[]{productTemplateId});
                        context.put("active_model", "product.template");
                        context.put("default_product_tmpl_ids", new Object[]{productTemplateId});
                        createLayout.accept(labelLayout, context);
                    }, () -> {
                    });
                }, () -> {
                });
            } else {
                ErpRecord labelLayoutLine = new ErpRecord();
                labelLayoutLine.put("product_id", id);
                labelLayoutLine.put("quantity", quantity);
                createProductLabelLayoutLine(labelLayoutLine, labelLayoutLineId -> {
                    ErpRecord labelLayout = new ErpRecord();
                    labelLayout.put("active_model", "product.product");
                    labelLayout.put("custom_quantity", quantity);
                    labelLayout.put("is_dpc_enabled", true);
                    if (FieldsProvider.getInstance().isContainsField("product.label.layout", "picking_quantity")) {
                        labelLayout.put("picking_quantity", "custom");
                    }
                    labelLayout.put("print_format", format);
                    // Mirror of the template branch for a variant: product_ids and
                    // product_line_ids hold the product and its new line, and the template fields
                    // are emptied.
                    labelLayout.put("product_ids", new Object[]{new Object[]{6, false, new Object[]{id}}});
                    labelLayout.put("product_tmpl_ids", new Object[]{new Object[]{6, false, new Object[]{}}});
                    labelLayout.put("product_line_ids", new Object[]{new Object[]{6, false, new Object[]{labelLayoutLineId}}});
                    labelLayout.put("product_tmpl_line_ids", new Object[]{});
                    labelLayout.put("zld_label_id", zldLabel.getId());

                    Map<String, Object> context = new HashMap<>();
                    context.put("active_id", id);
                    context.put("active_ids", new Object[]{id});
                    context.put("active_model", "product.product");
                    context.put("default_product_ids", new Object[]{id});
                    createLayout.accept(labelLayout, context);
                }, () -> {
                });
            }
        } else {
            // Without a ZLD label no layout line is created. The product reaches the wizard only
            // through default_product_ids in the context, as a one-element ErpId list.
            ErpRecord labelLayout = new ErpRecord();
            labelLayout.put("custom_quantity", quantity);
            labelLayout.put("print_format", format);
            Map<String, Object> context = new HashMap<>();
            context.put("default_product_ids", Collections.singletonList(new ErpId(id)));
            createLayout.accept(labelLayout, context);
        }
    }

    /**
     * Reads only printer_id of the given printnode.workstation record and passes the first
     * returned record's printer to the consumer. Transport and server failures pass null, which
     * the caller logs and tolerates.
     */
    private void loadPrinterFromWorkstation(ErpId workstationId, Consumer<ErpIdPair> printerConsumer) {
        Set<String> printerFields = Set.of("printer_id");
        ErpService.getInstance().getDataService().loadModelData("printnode.workstation", Collections.singletonList(workstationId), printerFields,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        PrintnodeWorkstation printnodeWorkstation = new PrintnodeWorkstation(result.getResult().get(0));
                        printerConsumer.accept(printnodeWorkstation.getPrinterId());
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorData) {
                        printerConsumer.accept(null);
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        printerConsumer.accept(null);
                    }
                });
    }

    /**
     * Creates a product.label.layout.line with an empty context. The new id goes to onSuccess; a
     * null id, a transport error or a server error runs onFailure instead.
     */
    private void createProductLabelLayoutLine(ErpRecord labelLayoutLine, Consumer<ErpId> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().createModel(labelLayoutLine, "product.label.layout.line", new HashMap<>(),
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse result) {
                        if (result.getResult() != null) {
                            onSuccess.accept(result.getResult());
                        } else {
                            onFailure.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable call, String error) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Requests only product_tmpl_id of the variant, namely the variant's known fields intersected
     * with that single name. It passes the template id on. An empty result, an empty template
     * value or any error runs onFailure.
     */
    private void loadProductTemplateId(long productId, Consumer<ErpId> onSuccess, Runnable onFailure) {
        Set<String> fields = ProductVariant.fields(ProductVariant.getIntersectionFields(ProductVariant.getFields(),
                "product_tmpl_id"));
        ErpService.getInstance().getDataService().loadModelData("product.product", Collections.singletonList(productId), fields,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult())) {
                            ProductVariant productVariant = new ProductVariant(result.getResult().get(0));
                            ErpIdPair productTemplate = productVariant.getProductTemplate();
                            if (!ValueHelper.isEmpty(productTemplate)) {
                                onSuccess.accept(productTemplate.getKey());
                            } else {
                                onFailure.run();
                            }
                        } else {
                            onFailure.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorData) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFailure.run();
                    }
                });
    }

    /**
     * The domain is in Odoo prefix form, so [A, "|", B, C] reads as A and (B or C): published
     * labels for either product model. All matches are loaded unsorted. Empty results and every
     * error yield an empty list, so the consumer never receives null.
     */
    private void loadZldLabels(Consumer<List<ZldLabel>> onResult) {
        Object[] domain = new Object[]{OEDomain.eq("is_published", true), "|", OEDomain.eq("model_id", "product.product"),
                OEDomain.eq("model_id", "product.template")};

        ErpService.getInstance().getDataService().loadData("zld.label", ZldLabel.fields(ZldLabel.getFIELDS()), null, domain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult().getRecords())) {
                            onResult.accept(ValueHelper.convertRecords(result.getResult().getRecords(), ZldLabel::new));
                        } else {
                            onResult.accept(Collections.emptyList());
                        }
                    }

                    @Override
                    public void onFailure(Throwable call, String error) {
                        onResult.accept(Collections.emptyList());
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onResult.accept(Collections.emptyList());
                    }
                });
    }


    /**
     * Same domain as loadZldLabels, but name_search with empty text returns (id, name) pairs.
     * These are shown in a chooser titled "Reports", and the picked pair goes to the consumer. An
     * empty result shows nothing and never calls the consumer.
     */
    private void showLabelFromZPLDesignerDialog(Consumer<ErpIdPair> consumer) {
        Object[] domain = new Object[]{OEDomain.eq("is_published", true), "|", OEDomain.eq("model_id", "product.product"),
                OEDomain.eq("model_id", "product.template")};

        ErpService.getInstance().getDataService().nameSearch("", "zld.label", domain, new HashMap<>(),
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> result) {
                        if (!ValueHelper.isEmpty(result.result)) {
                            List<ErpIdPair> idPairs = result.result;
                            List<String> stringArray = idPairs.stream().map(ErpIdPair::getValue)
                                    .collect(Collectors.toList());
                            DialogUtil.showChooseOneDialog(activity, "Reports", stringArray, index -> {
                                consumer.accept(idPairs.get(index));
                            }, () -> {
                            });
                        }
                    }
                }, true);
    }

    /**
     * On V17+ for non-admin users, the form view toolbar's print entries are read first, and only
     * their ids are requested. Admins and older servers get the full list, filtered in loadViews.
     */
    public void loadView(String model, Consumer<List<Print>> printsConsumer) {
        if (ErpService.getInstance().isV17AndHigher() && !ErpPreference.isAdmin(activity)) {
            repository.loadViewsV18(model, fieldsViewsResponse -> {
                List<ErpId> allowedPrints = fieldsViewsResponse.getViews().getForm().getToolbar().getPrints().stream()
                        .map(ErpRecord::getId)
                        .collect(Collectors.toList());
                loadViews(model, allowedPrints, printsConsumer);
            });
        } else {
            loadViews(model, null, printsConsumer);
        }
    }

    /**
     * With an id list, the repository returns just those reports. Without one, the full list is
     * filtered: the pricelist report goes on V14 only, the packages report goes unless package
     * tracking is on, and the reception report always goes. A null or empty list is passed on
     * unchanged.
     */
    private void loadViews(String model, List<ErpId> allowedPrints, Consumer<List<Print>> printsConsumer) {
        InternalTransferRepository transferRepository = repository;
        if (allowedPrints != null) {
            transferRepository.loadView(model, allowedPrints, printsConsumer);
        } else {
            transferRepository.loadView(model, prints -> {
                boolean trackingPackage = ErpPreference.isTrackingPackage(activity);
                if (!ValueHelper.isEmpty(prints)) {
                    prints = Stream.of(prints).filter(print ->
                            (!ErpService.getInstance().isV14Only() || (!"product.report_pricelist".equals(print.getReportName())))
                                    && (trackingPackage || (!"stock.report_picking_packages".equals(print.getReportName())))
                                    && !"stock.report_reception".equals(print.getReportName())).toList();
                }
                printsConsumer.accept(prints);
            });
        }
    }

    /**
     * Overload without a product, so no default-label entry.
     */
    private void printPicking(long id, List<Print> prints, Runnable finishAction) {
        printPicking(id, prints, null, finishAction);
    }

    /**
     * Chooser order is the reports, then Print attachments, then Default label when productId is
     * set. Example with three reports and a product: size 5, index 4 prints the default label, 3
     * opens attachments, and 0–2 print reports. Without a product, size is 4 and index 3 is
     * attachments. Dismissing runs finishAction. The extra shipping-label button is present only
     * when isPrintLastShippingLabel holds.
     */
    private void printPicking(long id, List<Print> prints, ErpId productId, Runnable finishAction) {
        List<String> printList = new ArrayList<>();

        for (Print print : prints) {
            printList.add(print.getDisplayName());
        }
        printList.add(activity.getString(R.string.print_attachments));
        if (productId != null) {
            printList.add(activity.getString(R.string.default_label));
        }
        DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.print_label), printList, i -> {
            if (productId != null) {
                if (i == printList.size() - 1) {
                    loadViewAndPrint("product.product", productId.longValue(), true);
                    return;
                } else if (i == printList.size() - 2) {
                    printLabelAttachments(id);
                    return;
                }
            }
            // With a product this is only reached for indexes below size-2. Those are reports,
            // which go to the server check when PrintNode is on and to a local download otherwise.
            if (i != printList.size() - 1) {
                if (isPrintNodeEnabled()) {
                    checkPrint(id, prints.get(i));
                } else {
                    this.downloadAction(id, prints.get(i));
                }
            } else {
                printLabelAttachments(id);
            }
        }, finishAction, R.string.print_sipping_label, isPrintLastShippingLabel() ? () -> printLastShippingLabel(picking) : null);
    }

    /**
     * Same routing as printPicking's report entries, but with no attachment or default-label rows.
     * An empty list shows a toast, and the inner overload then returns without a dialog.
     */
    private void showPrintAction(long id, List<Print> prints) {
        if (ValueHelper.isEmpty(prints)) {
            Toast.makeText(activity, activity.getString(R.string.not_found_print_action), Toast.LENGTH_SHORT).show();
        }
        List<String> printList = new ArrayList<>();

        for (Print print : prints) {
            printList.add(print.getDisplayName());
        }
        showPrintAction(printList, i -> {
            if (isPrintNodeEnabled()) {
                checkPrint(id, prints.get(i));
            } else {
                this.downloadAction(id, prints.get(i));
            }
        });
    }

    /**
     * No formats means no dialog. Otherwise the format fragment is shown with the tag "dialog",
     * and the listener receives the user's choice.
     */
    private void showPrintActionProduct(List<FormatSelection> formats, List<ZldLabel> zldLabels, FormatSelection defaultSelection,
                                        LabelFormatSelectionFragment.Listener listener) {
        if (ValueHelper.isEmpty(formats)) {
            return;
        }
        LabelFormatSelectionFragment.newInstance(formats, zldLabels, defaultSelection, listener).show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Shared single-choice chooser. An empty list returns without showing anything; dismissing
     * runs the stored finishAction.
     */
    private void showPrintAction(List<String> printList, Consumer<Integer> ind) {
        if (ValueHelper.isEmpty(printList)) {
            return;
        }
        DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.print_label), printList, ind, this.finishAction);
    }

    /**
     * Calls process on the new layout record. A PrintAction result is sent to /report/print when
     * PrintNode is on, and downloaded through /report/download otherwise. A WindowAction whose
     * name equals the localized configure-document-layout string shows a warning instead. Any
     * other result, and any failure, ends silently.
     */
    private void processPrintOdoo15(Map<String, Object> context, ErpId labelId, ZldLabel zldLabel) {
        ErpService.getInstance().getDataService().callButton("product.label.layout", Collections.singletonList(labelId), "process", context,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                        if (result.result instanceof PrintAction) {
                            PrintAction action = (PrintAction) result.result;
                            if (isPrintNodeEnabled()) {
                                printActionV15(action, zldLabel);
                            } else {
                                downloadAction(prepareDataOdoo15Wizard(action), action.getName(), action.reportType, zldLabel);
                            }
                        } else if ((result.result instanceof WindowAction)
                                && ((WindowAction) result.result).getName().equals(activity.getString(R.string.configure_your_document_layout))) {
                            showConfigureDocumentLayoutDialog();
                        }
                    }
                });
    }

    /**
     * OK-only warning dialog. The OK action does nothing beyond closing it.
     */
    private void showConfigureDocumentLayoutDialog() {
        DialogUtil.confirmDialog(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.configure_your_document_layout_message)
                .setOkAction(() -> {
                })
                .hideNegativeBtn()
                .show();
    }

    /**
     * Public entry for printing a record's attachments; the callback is handed to checkPrintLabel.
     */
    public void printLabelAttachments(long id, Runnable finishAction) {
        checkPrintLabel(id, finishAction);
    }

    /**
     * Internal entry with a no-op callback, used from the report chooser.
     */
    private void printLabelAttachments(long id) {
        printLabelAttachments(id, () -> {
        });
    }

    /**
     * The data service prints the picking's last shipping label. The completion toast appears only
     * when PrintNode is on.
     */
    private void printLastShippingLabel(StockPicking picking) {
        ErpService.getInstance().getDataService().printLastShippingLabel(picking, activity, () -> {
            if (isPrintNodeEnabled()) {
                Toast.makeText(activity, R.string.message_shipping_label_was_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only when PrintNode is on, a picking is set, its code is outgoing, and its state is
     * neither draft nor cancelled.
     */
    private boolean isPrintLastShippingLabel() {
        if (isPrintNodeEnabled() && picking != null && picking.getPickingCode().equals(StockPickingCode.OUTGOING) &&
                !picking.getState().equals(StockPickingState.DRAFT) && !picking.getState().equals(StockPickingState.CANCELLED)) {
            return true;
        }
        return false;
    }

    /**
     * Read from preferences on every call, so a toggle takes effect without recreating the helper.
     */
    private boolean isPrintNodeEnabled() {
        return ErpPreference.printNodeEnabled(activity);
    }

    /**
     * On V12+, /report/check is asked first with the direct-print params. A body of "true" sends
     * the same params to /report/print. Any other body falls back to a local download, runs
     * finishAction and shows an access-rights toast. HTTP 404 opens the update dialog; other
     * failures show the toast and run finishAction. Below V12 the report is downloaded directly.
     */
    private void checkPrint(long id, Print print) {
        if (ErpService.getInstance().isV12AndHigher()) {
            ErpService.getInstance().getDataService().postBaseRequest("/report/check",
                    prepareDirectPrintData(id, print), new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                            if (statusCode == 404) {
                                updateDPCDialog();
                            } else {
                                Toast.makeText(activity, R.string.printing_access_right, Toast.LENGTH_SHORT).show();
                                finishAction();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Exact comparison, so any other body, such as "True", counts as
                            // refused.
                            boolean result = responseString.equals("true");
                            if (result) {
                                printAction(prepareDirectPrintData(id, print));
                            } else {
                                downloadAction(id, print);
                                finishAction();
                                Toast.makeText(activity, R.string.printing_access_right, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, true);
        } else {
            downloadAction(id, print);
        }
    }

    /**
     * Sends the wizard's report to /report/print, along with the user context and default
     * workstation. A failure with status 418 is reported as sent to PrintNode; other failures are
     * silent. A success body is parsed as PrintNodeResponse: when it is not successful, the report
     * is downloaded instead, and the server message is shown either way. The progress dialog
     * closes in onFinish, and finishAction is not run on this path.
     */
    private void printActionV15(PrintAction printAction, ZldLabel zplLabels) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.printing_label, activity);

        RequestParams requestParams = prepareDataOdoo15Wizard(printAction);
        putPrintContext(requestParams);

        ErpService.getInstance().getDataService().postBaseRequest("/report/print", requestParams,
                new TextHttpResponseHandler("UTF-8") {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        if (i == 418) {
                            Events.evenInfoMenu("sent_to_printnode");
                            Toast.makeText(activity, activity.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            PrintNodeResponse fromJson = GsonHelper.getGson().fromJson(responseString, PrintNodeResponse.class);
                            if (!fromJson.isSuccess()) {
                                downloadAction(printAction, zplLabels);
                            }
                            Toast.makeText(activity, fromJson.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (JsonSyntaxException e) {
                            Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Same /report/print call for prints chosen from the report list. Unlike printActionV15, it
     * runs finishAction after both failure and success and never falls back to a download.
     */
    private void printAction(RequestParams requestParams) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.printing_label, activity);
        ErpService.getInstance().getDataService().postBaseRequest("/report/print", requestParams,
                new TextHttpResponseHandler("UTF-8") {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        if (i == 418) {
                            Events.evenInfoMenu("sent_to_printnode");
                            Toast.makeText(activity, activity.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                        }
                        finishAction();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            PrintNodeResponse fromJson = GsonHelper.getGson().fromJson(responseString, PrintNodeResponse.class);
                            Toast.makeText(activity, fromJson.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (JsonSyntaxException e) {
                            Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        finishAction();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Downloads the wizard's report. A "zpl" report type, or any ZLD label, sends the file's text
     * to a Bluetooth printer; everything else is printed as PDF and then finishAction runs. A
     * failed download shows the PrintNode suggestion dialog.
     */
    private void downloadAction(PrintAction printAction, ZldLabel zldLabel) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.printing_label, activity);
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", prepareDataOdoo15Wizard(printAction),
                new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        showSnackBar();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        if ("zpl".equals(printAction.reportType) || (zldLabel != null)) {
                            try {
                                loadPrintList(Collections.singletonList(getStringFromFile(file.getPath())), null);
                            } catch (Exception e) {
                                Toast.makeText(activity, activity.getString(R.string.processing_attachments_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            printPdf(file.getPath());
                            finishAction();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Public variant that takes prepared params. The type string and label choose ZPL or PDF
     * exactly as in the PrintAction variant.
     */
    public void downloadAction(RequestParams requestParams, String printName, String printType, ZldLabel zplLabels) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.printing_label, activity);
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", requestParams,
                new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        showSnackBar();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        if ("zpl".equals(printType) || (zplLabels != null)) {
                            try {
                                loadPrintList(Collections.singletonList(getStringFromFile(file.getPath())), null);
                            } catch (Exception e) {
                                Toast.makeText(activity, activity.getString(R.string.processing_attachments_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            printPdf(file.getPath());
                            finishAction();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Download path for report-list prints. The params come from prepareData with the report's
     * name and type. Only the exact type "zpl" goes to Bluetooth; all others go to the PDF print
     * manager.
     */
    public void downloadAction(long id, Print print) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.printing_label, activity);
        RequestParams requestParams = prepareData(id, print.getReportName(), print.getReportType());
        String format = print.getReportType();
        String reportName = print.getReportName();
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", requestParams,
                new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        showSnackBar();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        if ("zpl".equals(format)) {
                            try {
                                loadPrintList(Collections.singletonList(getStringFromFile(file.getPath())), null);
                            } catch (Exception e) {
                                Toast.makeText(activity, activity.getString(R.string.processing_attachments_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            printPdf(file.getPath());
                            finishAction();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Shown when a download fails. It suggests printing through PrintNode and offers a button that
     * opens the PrintNode app page; both buttons and the dialog opening log analytics events.
     */
    final void showSnackBar() {
        Events.evenInfoMenu("open_printnode_dialog");

        DialogUtil.confirmDialog(activity)
                .setMessage(R.string.print_file_via_printnode)
                .setOkAction(R.string.open_odoo_market, () -> {
                    Events.evenInfoMenu("open_odoo_apps");
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://links.example/printnode-app"));
                    activity.startActivity(i);
                })
                .setTitle(R.string.cant_print_zpl)
                .setNegativeAction(R.string.ok, () -> Events.evenInfoMenu("close_printnode_dialo"))
                .show();
    }

    /**
     * Builds the /report/print or /report/download params for a wizard PrintAction. Action data
     * becomes JSON and then URL-encoded options; the context becomes URL-encoded JSON. The
     * context's active_ids are joined into the path only when there are no options. The posted
     * data is the JSON array [url, type, printerId, false, sourceDocument]; printerId stays false
     * unless a default workstation is stored and the context has printer_id.
     */
    private RequestParams prepareDataOdoo15Wizard(PrintAction printAction) {
        RequestParams params = new RequestParams();
        putCsrfToken(params);
        String type = printAction.getReportTypeString();
        String optionsData = ValueHelper.isEmpty(printAction.data) ? null : GsonHelper.getGson().toJson(printAction.data);
        String contextData = null;
        String activeIds = null;
        Object printerId = false;
        Object sourceDocument = null;
        try {
            if (optionsData != null) {
                // UTF-8 URL encoding keeps the JSON's braces and quotes intact inside the query
                // string.
                optionsData = URLEncoder.encode(optionsData, StandardCharsets.UTF_8.name());
            }
            HashMap<String, Object> context = printAction.getContext();
            if (context != null) {
                // The copy takes the workstation id, so the action's own context map is not
                // modified.
                Map<String, Object> userContext = new HashMap<>(context);
                if (putDefaultWorkstation(userContext)) {
                    if (context.containsKey("printer_id")) {
                        printerId = context.get("printer_id");
                    }
                }
                if (userContext.get("source_document") != null) {
                    sourceDocument = userContext.get("source_document");
                }
                activeIds = joinActiveIds(context.get("active_ids"));
                contextData = URLEncoder.encode(GsonHelper.getGson().toJson(userContext), StandardCharsets.UTF_8.name());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: type qweb-pdf, report name "x", no options, active_ids [3,4], context C gives
        // "/report/pdf/x/3,4?context=C" with data type qweb-pdf.
        String reportEndpoint = reportEndpoint(type);
        params.put("data", GsonHelper.getGson().toJson(
                printPayload(buildReportUrl(reportEndpoint, printAction.getReportName(), optionsData, activeIds, contextData),
                        normalizeReportType(type), printerId, false, sourceDocument)));
        return params;
    }

    /**
     * The token is added only when the service holds one.
     */
    private void putCsrfToken(RequestParams params) {
        String token = ErpService.getInstance().getToken();
        if (token != null) {
            params.put("csrf_token", token);
        }
    }

    /**
     * Adds the stored default workstation id as a long and reports whether one was stored.
     * prepareDataOdoo15Wizard uses that result to decide whether to forward printer_id.
     */
    private boolean putDefaultWorkstation(Map<String, Object> context) {
        ErpIdPair defaultWorkstation = ErpPreference.getDefaultWorkstation(activity);
        if (defaultWorkstation == null) {
            return false;
        }
        context.put("printnode_workstation_id", defaultWorkstation.getKey().longValue());
        return true;
    }

    /**
     * Attaches the session's user context as the JSON "context" parameter, without
     * allowed_company_ids and with the default workstation added. Nothing is added when there is
     * no session or user context.
     */
    private void putPrintContext(RequestParams requestParams) {
        ErpSession session = ErpService.getInstance().getSession();
        if (session != null && session.getUserContext() != null) {
            Map<String, Object> context = new HashMap<>(session.getUserContext());
            context.remove(ALLOWED_COMPANY_IDS);
            putDefaultWorkstation(context);
            requestParams.put("context", GsonHelper.getGson().toJson(context));
        }
    }

    /**
     * prepareData plus the session print context. Used for both the /report/check and
     * /report/print posts of one report.
     */
    private RequestParams prepareDirectPrintData(long id, Print print) {
        RequestParams params = prepareData(id, print.getReportName(), print.getReportType());
        putPrintContext(params);
        return params;
    }

    /**
     * Example: "qweb-pdf" and "qweb-html" give "pdf", "qweb-text" gives "text", and null gives
     * "text".
     */
    static String reportEndpoint(String type) {
        return rendersAsPdf(type) ? "pdf" : "text";
    }

    /**
     * Example: "qweb-html" becomes "qweb-pdf", while "qweb-text" and null pass through unchanged.
     */
    static String normalizeReportType(String type) {
        return rendersAsPdf(type) ? "qweb-pdf" : type;
    }

    /**
     * Substring test, so any type containing pdf or html counts, whatever its prefix.
     */
    private static boolean rendersAsPdf(String type) {
        return type != null && (type.contains("pdf") || type.contains("html"));
    }

    /**
     * Gson serializes this as a JSON array, so element order is the contract: url, type, printer,
     * merge flag, source document. Null entries are kept as positions.
     */
    static Object[] printPayload(String url, String type, Object printerId, Object mergePdfs, Object sourceDocument) {
        return new Object[]{url, type, printerId, mergePdfs, sourceDocument};
    }

    /**
     * Examples: ("pdf","r",null,"12,13",null) gives /report/pdf/r/12,13. ("pdf","r","O",ids,"C")
     * gives /report/pdf/r?options=O&context=C, and the ids are dropped. ("text","r",null,"12","C")
     * gives /report/text/r/12?context=C.
     */
    static String buildReportUrl(String reportEndpoint, String name, String optionsData, String activeIds, String contextData) {
        String url = "/report/" + reportEndpoint + "/" + name;
        if (optionsData != null) {
            return url + "?options=" + optionsData + (contextData != null ? "&context=" + contextData : "");
        }
        if (!ValueHelper.isEmpty(activeIds)) {
            url += "/" + activeIds;
        }
        if (contextData != null) {
            url += "?context=" + contextData;
        }
        return url;
    }

    /**
     * Numbers are written as longs and ErpIds as their string value; other elements and empty
     * values are skipped, and commas go only between kept values. Example: [5, 7.0, "x"] gives
     * "5,7". An empty iterable gives "", and a non-iterable gives null.
     */
    static String joinActiveIds(Object activeIds) {
        if (!(activeIds instanceof Iterable)) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (Object activeId : (Iterable<?>) activeIds) {
            String value = null;
            if (activeId instanceof Number) {
                value = Long.toString(((Number) activeId).longValue());
            } else if (activeId instanceof ErpId) {
                value = ((ErpId) activeId).stringValue();
            }
            if (!ValueHelper.isEmpty(value)) {
                if (joined.length() > 0) {
                    joined.append(",");
                }
                joined.append(value);
            }
        }
        return joined.toString();
    }

    /**
     * Params for a report chosen from a list. They contain the CSRF token, a fixed token parameter
     * on every version except V12, and data. On V15+ data is the five-element payload with null
     * printer, merge flag and source; older versions get [url, type]. Example: id 42,
     * "stock.report_deliveryslip", "qweb-pdf" gives /report/pdf/stock.report_deliveryslip/42 with
     * type qweb-pdf. On V18+ the session context without allowed companies, plus the workstation,
     * is added.
     */
    private RequestParams prepareData(long id, String name, String type) {
        RequestParams params = new RequestParams();
        ErpService erpService = ErpService.getInstance();
        putCsrfToken(params);
        if (!erpService.isV12()) {
            params.put("token", "dummy-because-api-expects-one");
        }
        String reportEndpoint = reportEndpoint(type);
        String url = buildReportUrl(reportEndpoint, name, null, Long.toString(id), null);
        String dataType = normalizeReportType(type);
        params.put("data", GsonHelper.getGson().toJson(erpService.isV15AndHigher()
                ? printPayload(url, dataType, null, null, null)
                : new Object[]{url, dataType}));
        if (erpService.isV18andHigher() && erpService.getSession() != null &&
                erpService.getSession().getUserContextWithoutAllowedCompanies() != null) {
            Map<String, Object> context = new HashMap<>(erpService.getSession().getUserContextWithoutAllowedCompanies());
            putDefaultWorkstation(context);
            params.put("context", GsonHelper.getGson().toJson(context));
        }
        return params;
    }

    /**
     * With PrintNode on, the attach wizard's default lines and printer are loaded for the record,
     * and the quantity dialog passes the chosen lines and printer to printAttachmentsWithQty. No
     * lines gives a toast and the callback; a wizard load failure is ignored. With PrintNode off,
     * the record's ir.attachment rows are searched and shown in a multi-select.
     */
    public void checkPrintLabel(long id, Runnable finishAction) {
        if (isPrintNodeEnabled()) {
            loadPrintNodeAttachLines(ErpId.erpIdWithData(id),
                    (printer, printNodeAttachLines) -> {
                        if (!ValueHelper.isEmpty(printNodeAttachLines)) {
                            PrintAttachmentsDialogFragment.newInstance(printNodeAttachLines, printer,
                                            (lines, printerId) -> printAttachmentsWithQty(ErpId.erpIdWithData(id), printerId, lines))
                                    .show(activity.getSupportFragmentManager(), "dialog");
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.no_attachments_found), Toast.LENGTH_SHORT).show();
                            finish(finishAction);
                        }
                    },
                    () -> {
                    });
            return;
        }
        // The batch field, not the id, decides the attachment model, so a helper used once for a
        // batch keeps searching the wave model afterwards.
        String attachmentsModel = batch != null ? StockPickingWave.getModel() : "stock.picking";
        Object[] checkPrintLabelDomain = new Object[]{OEDomain.eq("res_model", attachmentsModel), OEDomain.eq("res_id", id)};
        ErpService.getInstance().getDataService().loadSearchData("ir.attachment", Attachment.fields(Attachment.FIELDS),
                null, checkPrintLabelDomain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        List<Attachment> attachments = ValueHelper.convertRecords(result.getResult().getRecords(), Attachment.converter());
                        if (!ValueHelper.isEmpty(attachments)) {
                            callChooisePrint(attachments, finishAction);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.no_attachments_found), Toast.LENGTH_SHORT).show();
                            // Runs the passed-in callback, then the stored one.
                            finish(finishAction);
                            finishAction();
                        }
                    }
                }, true);
    }

    private void printAttachmentsWithQty(ErpId id, ErpId printerId, List<ErpRecordWithQty<PrintNodeAttachLine>> lines) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
        ErpRecord erpRecord = new ErpRecord();
        List<List<Object>> linesList = new ArrayList<>();
        for (ErpRecordWithQty<PrintNodeAttachLine> lineWithQty : lines) {
            linesList.add(Arrays.asList(4, lineWithQty.getRecord().getId(), false));
            ErpRecord quantityLines = new ErpRecord();
            quantityLines.put("quantity", lineWithQty.getQty());
            linesList.add(Arrays.asList(1, lineWithQty.getRecord().getId(), quantityLines));
        }
        erpRecord.put("attach_line_ids", linesList);
        erpRecord.put("printer_id", printerId);
        erpRecord.put("with_custom_qty", true);

        Map<String, Object> context = new HashMap<>();
        context.put("active_model", batch != null ? StockPickingWave.getModel() : "stock.picking");
        context.put("active_id", id);
        context.put("active_ids", Collections.singletonList(id));

        createPrintNodeAttachUniversalWizard(erpRecord, context,
                wizardId -> printPrintNodeAttachUniversalWizard(wizardId,
                        erpAction -> {
                            DialogUtil.hideDialog(progress);
                            HashMap<String, Object> params = erpAction != null ? erpAction.getParams() : null;
                            if (!ValueHelper.isEmpty(params) && params.containsKey("message") && params.containsKey("type")) {
                                Object message = params.get("message");
                                if ("success".equals(params.get("type")) && message instanceof String) {
                                    Toast.makeText(activity, (String) message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, () -> DialogUtil.hideDialog(progress)),
                () -> DialogUtil.hideDialog(progress));
    }

    /**
     * Creates the wizard record and passes its id to the consumer, even when that id is null.
     * Transport and server failures run failConsumer.
     */
    private void createPrintNodeAttachUniversalWizard(ErpRecord record, Map<String, Object> context, Consumer<ErpId> successConsumer, Runnable failConsumer) {
        ErpService.getInstance().getDataService().createModel(record, "printnode.attach.universal.wizard", context,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse result) {
                        successConsumer.accept(result.getResult());
                    }

                    @Override
                    public void onFailure(Throwable call, String error) {
                        failConsumer.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        failConsumer.run();
                    }
                });
    }

    /**
     * Calls do_print on the wizard. An ErpAction result is passed on; anything else passes null.
     * Errors run failConsumer.
     */
    private void printPrintNodeAttachUniversalWizard(ErpId wizardId, Consumer<ErpAction> successConsumer, Runnable failConsumer) {
        ErpService.getInstance().getDataService().callButton("printnode.attach.universal.wizard",
                Collections.singletonList(wizardId), "do_print", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                        if (result != null && (result.result instanceof ErpAction)) {
                            successConsumer.accept((ErpAction) result.result);
                        } else {
                            successConsumer.accept(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable call, String error) {
                        failConsumer.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        failConsumer.run();
                    }
                });
    }

    /**
     * Multi-select of the attachments, with ZPL files preselected. With PrintNode on and V13+, all
     * selected ids go to remote_dpc_print. Otherwise, selections whose name contains ".ZPL" in any
     * case are fetched and sent over Bluetooth; if none is ZPL, only the first selection is
     * downloaded and printed by content type. An empty selection runs both callbacks.
     */
    private void callChooisePrint(List<Attachment> attachments, Runnable finishAction) {
        if (!ValueHelper.isEmpty(attachments)) {
            ModelMultiDialogFragment fragment = ModelMultiDialogFragment.newInstance(null, activity.getString(R.string.print_label), true);
            fragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
                @Override
                public void pickedMultiple(List<ErpIdPair> items) {
                    if (!ValueHelper.isEmpty(items)) {
                        if (ErpPreference.printNodeEnabled(activity) && ErpService.getInstance().isV13AndHigher()) {
                            printAttachments(items);
                        } else {
                            List<ErpIdPair> labels = new ArrayList<>();
                            boolean isZpl = false;
                            for (ErpIdPair pair : items) {
                                // Upper-casing makes the match case-insensitive, so "label.zpl"
                                // also counts.
                                String ername = pair.getValue().toUpperCase();
                                if (ername.contains(".ZPL")) {
                                    labels.add(pair);
                                    isZpl = true;
                                }
                            }
                            if (isZpl) {
                                loadLabels(labels, finishAction);
                            } else {
                                loadPDF(items.get(0));
                            }
                        }
                    } else {
                        finish(finishAction);
                        finishAction();
                    }
                }
            });
            fragment.setData(getAttachmentsList(attachments));
            fragment.show(this.activity.getSupportFragmentManager(), "Dialog");
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_attachments_found), Toast.LENGTH_SHORT).show();
            finish(finishAction);
            finishAction();
        }
    }

    /**
     * The second MuitiSelectionModel argument marks ZPL attachments, using the same
     * case-insensitive name test as the selection handler.
     */
    private ArrayList<MuitiSelectionModel> getAttachmentsList(List<Attachment> attachments) {
        ArrayList<MuitiSelectionModel> muitiSelectionModels = new ArrayList<>();
        for (Attachment att : attachments) {
            muitiSelectionModels.add(new MuitiSelectionModel(new ErpIdPair(att.getId(), att.getName()), att.getName().toUpperCase().contains(".ZPL")));
        }
        return muitiSelectionModels;
    }

    /**
     * Two chained reads: wizard defaults give the printer and line ids, then the lines themselves
     * are read. The success consumer receives the printer, possibly null, with the loaded lines.
     * Either step failing runs failConsumer.
     */
    private void loadPrintNodeAttachLines(ErpId id, BiConsumer<ErpIdPair, List<PrintNodeAttachLine>> successConsumer, Runnable failConsumer) {
        loadPrintNodeAttachUniversalWizard(id, (printer, attachLineIds) -> loadPrintNodeAttachLines(attachLineIds, attachLines -> successConsumer.accept(printer, attachLines), failConsumer),
                failConsumer);
    }

    /**
     * Gets the defaults of a new printnode.attach.universal.wizard through an onchange call, with
     * a context pointing at the picking or wave. V17 uses nested field specs: attach_line_ids with
     * no subfields and printer_id with display_name. Other versions use flat dotted field keys.
     * The returned attach_line_ids is a list of three-element command tuples whose second element
     * is the line id.
     */
    private void loadPrintNodeAttachUniversalWizard(ErpId id, BiConsumer<ErpIdPair, List<ErpId>> successConsumer, Runnable failConsumer) {
        HashMap<String, Object> fields = new HashMap<>();
        if (ErpService.getInstance().isV17()) {
            fields.put("attach_line_ids", Collections.singletonMap("fields", Collections.emptyMap()));
            Map<String, Object> printerId = new HashMap<>();
            printerId.put("fields", Collections.singletonMap("display_name", new ErpRecord()));
            fields.put("printer_id", printerId);
        } else {
            fields.put("attach_line_ids", "");
            fields.put("attach_line_ids.mimetype", "");
            fields.put("attach_line_ids.attachment_id", "");
            fields.put("printer_id", "1");
        }

        Map<String, Object> context = new HashMap<>();
        context.put("active_model", batch != null ? StockPickingWave.getModel() : "stock.picking");
        context.put("active_id", id);
        context.put("active_ids", Collections.singletonList(id));
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction("printnode.attach.universal.wizard",
                new ErpRecord(), ErpService.getInstance().isV17() ? Collections.emptyList() : null, fields,
                context, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                        ErpIdPair printer = null;
                        // A missing result, an empty value map or no attach_line_ids key gives a
                        // null printer and an empty list, not a failure.
                        if (result != null && (result.result != null) && !ValueHelper.isEmpty(result.result.getValue())
                                && result.result.getValue().containsKey("attach_line_ids")) {
                            Object attachLineIdsTuplesObj = result.result.getValue().get("attach_line_ids");
                            List<ErpId> attachLineIdsList = new ArrayList<>();
                            if (attachLineIdsTuplesObj instanceof List) {
                                List<?> attachLineIdsTuples = (List) attachLineIdsTuplesObj;
                                for (Object idsTuple : attachLineIdsTuples) {
                                    if (idsTuple instanceof List) {
                                        List<?> idsTupleList = (List) idsTuple;
                                        // Only three-element tuples whose id parses as a positive
                                        // long are kept. Example: [[4,15,false],[4,0,false],[5]]
                                        // gives [15].
                                        if (idsTupleList.size() == 3) {
                                            Long attachLineId = ValueHelper.dataToLongObject(idsTupleList.get(1));
                                            if (attachLineId != null && attachLineId > 0) {
                                                attachLineIdsList.add(ErpId.erpIdWithData(attachLineId));
                                            }
                                        }
                                    }
                                }
                            }
                            if (result.result.getValue().containsKey("printer_id")) {
                                Object printerTuple = result.result.getValue().get("printer_id");
                                Object printerIdValue = null;
                                Object printerDisplayName = null;
                                // printer_id can arrive as [id, name] or as a map with id and
                                // display_name. A printer is built only when the id parses as a
                                // long and the name is a String; otherwise printer stays null.
                                if (printerTuple instanceof List && ((List) printerTuple).size() == 2) {
                                    printerIdValue = ((List) printerTuple).get(0);
                                    printerDisplayName = ((List) printerTuple).get(1);
                                } else if (printerTuple instanceof Map) {
                                    printerIdValue = ((Map) printerTuple).containsKey("id") ?
                                            ((Map<?, ?>) printerTuple).get("id") : null;
                                    printerDisplayName = ((Map) printerTuple).containsKey("display_name") ?
                                            ((Map<?, ?>) printerTuple).get("display_name") : null;
                                }
                                Long printerId = printerIdValue != null ? ValueHelper.dataToLongObject(printerIdValue) : null;
                                if (printerId != null && printerDisplayName instanceof String) {
                                    printer = new ErpIdPair(ErpId.erpIdWithData(printerId), (String) printerDisplayName);
                                }
                            }

                            successConsumer.accept(printer, attachLineIdsList);
                        } else {
                            successConsumer.accept(null, Collections.emptyList());
                        }
                    }

                    @Override
                    public void onFailure(Throwable call, String error) {
                        failConsumer.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        failConsumer.run();
                    }
                });
    }

    /**
     * Reads the printnode.attach.line records by id with PrintNodeAttachLine's fields. A null
     * result gives an empty list, and errors run failConsumer.
     */
    private void loadPrintNodeAttachLines(List<ErpId> attachLineIdsList, Consumer<List<PrintNodeAttachLine>> successConsumer, Runnable failConsumer) {
        ErpService.getInstance().getDataService().loadModelData("printnode.attach.line", attachLineIdsList,
                PrintNodeAttachLine.fields(PrintNodeAttachLine.FIELDS), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (result != null && (result.getResult() != null)) {
                            successConsumer.accept(ValueHelper.convertRecords(result.getResult(), PrintNodeAttachLine::new));
                        } else {
                            successConsumer.accept(Collections.emptyList());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorData) {
                        failConsumer.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        failConsumer.run();
                    }
                });
    }

    /**
     * Shown when the server route or method for direct printing is missing. The button opens the
     * PrintNode app page and logs an analytics event.
     */
    private void updateDPCDialog() {
        DialogUtil.confirmDialog(activity)
                .setTitle(R.string.update_is_required)
                .setMessage(R.string.update_print_node_message)
                .setOkAction(R.string.check_the_app, () -> {
                    Events.evenInfoMenu("open_odoo_apps");
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://links.example/printnode-app"));
                    activity.startActivity(i);
                }).show();
    }

    /**
     * Calls ir.attachment.remote_dpc_print with the selected ids as one positional list argument.
     * Success toasts the server's message and runs finishAction. A server error whose data message
     * contains "has no attribute", while PrintNode is on, opens the update dialog; other server
     * errors toast a generic error. The progress dialog closes in onFinish.
     */
    private void printAttachments(List<ErpIdPair> labels) {
        ErpDataService service = ErpService.getInstance().getDataService();
        final ProgressDialog progress = DialogUtil.showProgress(R.string.printing_label, activity);
        JsonResponseHandler<ErpGenericResponse<RemoteDPCPrintResult>> responseHandler = new JsonResponseHandler<ErpGenericResponse<RemoteDPCPrintResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<RemoteDPCPrintResult> result) {
                Toast.makeText(activity, result.result.getMessage(), Toast.LENGTH_SHORT).show();
                finishAction();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                ErpError error = result.getError();
                if (ErpPreference.printNodeEnabled(activity) && error != null && error.getData() != null &&
                        error.getData().getMessage().contains("has no attribute")) {
                    updateDPCDialog();
                } else {
                    Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progress);
            }
        };
        // The decorator replaces response parsing so the body is read straight into the generic
        // result type with the shared Gson instance.
        ResponseHandlerDecorator<ErpGenericResponse<RemoteDPCPrintResult>> responseHandlerDecorator = new ResponseHandlerDecorator<ErpGenericResponse<RemoteDPCPrintResult>>(responseHandler) {
            @Override
            public ErpGenericResponse<RemoteDPCPrintResult> parseResponse(JsonReader jsonReader) throws JsonIOException, JsonSyntaxException {
                // The anonymous TypeToken subclass keeps the full generic type, which a plain
                // class literal would lose to erasure.
                Type resultType = new TypeToken<ErpGenericResponse<RemoteDPCPrintResult>>() {
                }.getType();
                return GsonHelper.getGson().fromJson(jsonReader, resultType);
            }
        };
        service.callKW("ir.attachment", "remote_dpc_print",
                Collections.singletonList(Stream.of(labels).map(erpIdPair -> erpIdPair.getKey().longValue()).toList()), null,
                responseHandlerDecorator, true);
    }

    /**
     * Lists bonded devices by name and returns the chosen one. The consumer gets null when there
     * is no adapter, no bonded device, or the chooser is dismissed; the first two cases also show
     * a toast.
     */
    public void getBluetoothPrinter(Consumer<BluetoothDevice> function) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(activity, activity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
            function.accept(null);
        } else {
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            List<BluetoothDevice> bluetoothList = new ArrayList<>(devices);
            if (ValueHelper.isEmpty(bluetoothList)) {
                Toast.makeText(activity, activity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
                function.accept(null);
                return;
            }
            List<String> bluetoothDevices = new ArrayList<>();
            for (BluetoothDevice device : bluetoothList) {
                bluetoothDevices.add(device.getName());
            }
            DialogUtil.showChooseOneDialog(activity, activity.getString(R.string.please_choose_the_printer), bluetoothDevices, index -> {
                BluetoothDevice selectedDevice = bluetoothList.get(index);
                function.accept(selectedDevice);
            }, () -> function.accept(null));
        }
    }

    /**
     * Uses the stored default printer address when one is set. Otherwise the user picks a bonded
     * device, the codes are sent, and that device's address and name become the new default.
     * Dismissing the chooser sends nothing.
     */
    private void loadPrintList(List<String> zplCodes, Runnable finishAction) {
        if (!ValueHelper.isEmpty(ErpPreference.getDefaultPrinter(activity))) {
            sendZplOverBluetooth(ErpPreference.getDefaultPrinter(activity), zplCodes, finishAction);
        } else {
            getBluetoothPrinter(function -> {
                if (function != null) {
                    sendZplOverBluetooth(function.getAddress(), zplCodes, finishAction);
                    ErpPreference.setDefaultPrinter(activity, function.getAddress());
                    ErpPreference.setDefaultPrinterName(activity, function.getName());
                }
            });
        }
    }

    /**
     * Runs on a new thread. It opens an insecure Bluetooth connection with a 5000 ms read timeout,
     * writes each code's bytes with a 500 ms pause after each, then closes. On success the UI
     * thread hides the progress dialog and runs both callbacks. Any exception is handed to
     * failConnectToPrinter on the UI thread.
     */
    private void sendZplOverBluetooth(String printerAddress, List<String> zplCodes, Runnable finishAction) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.printing_label, activity);
        new Thread(() -> {
            try {
                Connection printer = new BluetoothConnectionInsecure(printerAddress);
                printer.setMaxTimeoutForRead(5000);

                // The thread is fresh for each call, so Looper.prepare runs once per thread, and
                // the looper is quit after the connection closes.
                Looper.prepare();
                printer.open();
                for (String zplCode : zplCodes) {
                    // getBytes uses the platform's default charset.
                    printer.write(zplCode.getBytes());
                    Thread.sleep(500);
                }
                printer.close();
                Looper.myLooper().quit();
                activity.runOnUiThread(() -> {
                    DialogUtil.hideDialog(progress);
                    finish(finishAction);
                    finishAction();
                });
            } catch (Exception ex) {
                activity.runOnUiThread(() -> failConnectToPrinter(zplCodes, ex.getMessage(), progress, finishAction));
                ex.printStackTrace();
            }
        }).start();
    }

    /**
     * Clears the stored default printer and calls loadPrintList again. That makes the user pick a
     * printer, and the same codes are sent to the new choice. The toast appears only when the
     * exception carried a message.
     */
    private void failConnectToPrinter(List<String> zplCodes, String message, ProgressDialog progress, Runnable finishAction) {
        DialogUtil.hideDialog(progress);
        if (!ValueHelper.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        ErpPreference.resetDefaultPrinter(activity);
        loadPrintList(zplCodes, finishAction);
    }

    /**
     * Converts attachment ids to ints and, on a worker thread, requests
     * /web/content/<id>?download=true for each with the session id. Every successful file's text
     * is appended to zplCodes. After the loop, the UI thread hides the progress dialog and passes
     * zplCodes to loadPrintList.
     */
    private void loadLabels(List<ErpIdPair> pairs, Runnable finishAction) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, activity);
        List<Integer> ids = new ArrayList<>();
        List<String> zplCodes = new ArrayList<>();
        for (ErpIdPair pair : pairs) {
            ids.add(pair.getKey().intValue());
        }
        Map<String, String> sessionParams = new HashMap<>();
        sessionParams.put("session_id", ErpService.getInstance().getSession().getSessionId());
        new Thread(() -> {
            for (Integer id : ids) {
                String url = "/web/content/" + id + "?download=true";
                ErpService.getInstance().getDataService().getRequest(url, sessionParams, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        Toast.makeText(activity, activity.getString(R.string.loading_attachments_error), Toast.LENGTH_SHORT).show();
                        DialogUtil.hideDialog(progress);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        try {
                            String zpl = getStringFromFile(file.toString());
                            zplCodes.add(zpl);
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.processing_attachments_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, false);
            }
            activity.runOnUiThread(() -> {
                DialogUtil.hideDialog(progress);
                loadPrintList(zplCodes, finishAction);
            });
        }).start();
    }

    /**
     * The file goes to the system print manager through PdfDocumentAdapter under the job name
     * "Document" with default attributes. Any exception shows a toast.
     */
    final void printPdf(String path) {
        PrintManager printMgr = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        try {
            printMgr.print("Document", new PdfDocumentAdapter(path), new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the file to a bitmap and prints it scaled to fit the page through the androidx print
     * helper.
     */
    private void printImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        androidx.print.PrintHelper printHelper = new androidx.print.PrintHelper(activity);
        printHelper.setScaleMode(androidx.print.PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap("document", bitmap);
    }

    /**
     * Renders the file's text as HTML in an off-screen WebView. Printing starts in onPageFinished
     * because the print adapter prints what the WebView has rendered. Returning false from
     * shouldOverrideUrlLoading keeps navigation inside the WebView.
     */
    private void printHtml(String path) {
        WebView webView = new WebView(activity);
        WebViewClient viewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view1, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printMgr = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                printMgr.print("Document", webView.createPrintDocumentAdapter("Document"), new PrintAttributes.Builder().build());
            }
        };
        try {
            webView.setWebViewClient(viewClient);
            webView.loadDataWithBaseURL(null, getStringFromFile(path), "text/HTML", "UTF-8", null);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads one attachment with the session id; V17+ uses ?filename=<name>, older servers
     * ?download=true. The first non-empty Content-Type header picks the printer: image goes to
     * printImage, text/html to printHtml, pdf to printPdf, and anything else gets a format-error
     * toast. With no such header the file is printed as PDF. The progress dialog closes on both
     * outcomes.
     */
    private void loadPDF(ErpIdPair pair) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, activity);
        Map<String, String> sessionParams = new HashMap<>();
        sessionParams.put("session_id", ErpService.getInstance().getSession().getSessionId());
        String url = ErpService.getInstance().isV17AndHigher() ? "/web/content/" + pair.getKey().longValue() + "?filename=" + pair.getValue() :
                "/web/content/" + pair.getKey().longValue() + "?download=true";
        ErpService.getInstance().getDataService().getRequest(url, sessionParams, new FileAsyncHttpResponseHandler(activity) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                DialogUtil.hideDialog(progress);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                DialogUtil.hideDialog(progress);
                Stream.of(headers).findIndexed((i, header) -> header.getName().equals("Content-Type") && !ValueHelper.isEmpty(header.getValue()))
                        .map(IntPair::getSecond)
                        .map(Header::getValue)
                        .ifPresentOrElse(
                                contentType -> {
                                    if (contentType.contains("image")) {
                                        printImage(file.getPath());
                                    } else if (contentType.contains("text/html")) {
                                        printHtml(file.getPath());
                                    } else if (contentType.contains("pdf")) {
                                        printPdf(file.getPath());
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.print_file_format_error), Toast.LENGTH_SHORT).show();
                                    }
                                },
                                () -> printPdf(file.getPath())
                        );
            }
        }, true);
    }

    /**
     * Null-safe runner for a passed-in callback, unlike finishAction(), which runs the stored
     * field.
     */
    private void finish(Runnable finishAction) {
        if (finishAction != null) {
            finishAction.run();
        }
    }

    /**
     * Re-joins lines with "\n", so every line ends in a newline, "\r\n" becomes "\n", and an empty
     * stream gives "". Uses the default charset.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file into memory as one string, through convertStreamToString.
     */
    private static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    }

}
