/*
 * Looks up a scanned code in the ERP on a background thread by trying each search profile in turn
 * and returning the matching records wrapped in a SearchResult. A plain barcode stops at the first
 * profile that yields records. GS1 and HIBC codes are first parsed, and the part that fits each
 * profile's model is searched. Their per-profile results go into a shared aggregate, and the GS1
 * aggregate then passes through the packaging-to-product promoter. Profiles also share state
 * across the loop: a zero-stripped product barcode is carried into a later lot search, and a found
 * packaging or UoM adds its product to the lot profiles' domains. Server errors from failed loads
 * are kept for getError.
 */
package com.bririzo.merp.ui.scan.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.DataService;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpError;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.scan.HIBCBarcodeParseResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeParseResultKt;
import com.bririzo.merp.ui.scan.HIBCValidator;
import com.bririzo.merp.ui.scan.ProfileResolver;
import com.bririzo.merp.ui.scan.SearchOrder;
import com.bririzo.merp.ui.scan.filter.ItemSearchTaskErpRecordFilter;
import com.bririzo.merp.ui.scan.filter.strategy.ErpRecordFilterStrategyRegistry;
import com.bririzo.merp.ui.scan.gs1.PackagedProductLoader;
import com.bririzo.merp.ui.scan.gs1.PackagingToProductPromoter;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductUoM;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The background step yields one SearchResult: a single match, a GS1/HIBC aggregate, or null when
 * a plain barcode matches nothing.
 */
public class ItemSearchTask extends AsyncTask<Void, Void, ItemSearchTask.SearchResult> {
    protected final Context mContext;
    /**
     * Trimmed in the constructors when non-empty; a null or empty code is stored unchanged.
     */
    protected String mCode;
    /**
     * In the main constructor these are reordered by SearchOrder; the shorter constructor keeps
     * the caller's order.
     */
    protected final SearchProfile[] mSearchProfiles;
    private final ProfileResolver profileResolver;
    /**
     * Set only by loadData's onFail and never cleared, so it holds the last server error seen by
     * this task.
     */
    protected ErpError mError;
    private boolean isNameSearch = false;
    private boolean isGS1Barcode = false;
    private boolean isHIBCBarcode = false;
    /**
     * Aggregate for GS1 scans: code 0, empty model and null records, with each profile's match
     * appended to gs1Results.
     */
    private final SearchResult gs1Result = new SearchResult(0, "", null);
    /**
     * Same shape as gs1Result, but collects HIBC matches in hibcResults.
     */
    private final SearchResult hibcResult = new SearchResult(0, "", null);
    private final DataService dataService = new DataService();
    private final FieldsProvider fieldsProvider = FieldsProvider.getInstance();
    /**
     * Narrows the server's records against the searched codes, using the default strategy
     * registry.
     */
    private final ItemSearchTaskErpRecordFilter postFilter = new ItemSearchTaskErpRecordFilter(ErpRecordFilterStrategyRegistry.getDefault(dataService, fieldsProvider));
    /**
     * The promoter fetches products by id through loadProductById, which blocks until loadData
     * returns.
     */
    private final PackagingToProductPromoter packagingToProductPromoter = new PackagingToProductPromoter(
            PackagedProductLoader.blocking(this::loadProductById)
    );

    /**
     * The resolver both reorders the profiles through SearchOrder and, in doInBackground, may swap
     * or drop each one.
     */
    public ItemSearchTask(Context context, String barcode, boolean isNameSearch, boolean isGS1Barcode, boolean isHIBCBarcode, ProfileResolver profileResolver, SearchProfile... profiles) {
        mContext = context;
        mCode = !ValueHelper.isEmpty(barcode) ? barcode.trim() : barcode;
        mSearchProfiles = profiles != null ? SearchOrder.of(profileResolver, Arrays.asList(profiles)).toArray(new SearchProfile[0]) : null;
        this.profileResolver = profileResolver;
        this.isNameSearch = isNameSearch;
        this.isGS1Barcode = isGS1Barcode;
        this.isHIBCBarcode = isHIBCBarcode;
    }

    /**
     * Leaves all three mode flags false, so every profile searches the whole trimmed code and the
     * first match is returned.
     */
    public ItemSearchTask(Context context, String barcode, SearchProfile... profiles) {
        mContext = context;
        mCode = !ValueHelper.isEmpty(barcode) ? barcode.trim() : barcode;
        mSearchProfiles = profiles;
        profileResolver = ProfileResolver.AS_IS;
    }

    public ItemSearchTask(Context context, String barcode, boolean isNameSearch, boolean isGS1Barcode, boolean isHIBCBarcode, SearchProfile... profiles) {
        // Still reorders the profiles through SearchOrder, with the AS_IS resolver.
        this(context, barcode, isNameSearch, isGS1Barcode, isHIBCBarcode, ProfileResolver.AS_IS, profiles);
    }

    /**
     * Profiles run in the stored order. Each one derives its own search value from the code, then
     * finds records by lot/serial terms, by zero-normalised GTIN, or by a plain exact match. Later
     * profiles can depend on what earlier ones found, through lotWithoutProduct and the lot
     * domains changed below.
     */
    @Override
    protected SearchResult doInBackground(Void... voids) {
        // Normalized product barcode, substituted into the domain of the next lot search
        AtomicReference<String> lotWithoutProduct = new AtomicReference<>();
        List<SearchProfile> allProfiles = Arrays.asList(mSearchProfiles);
        // This is the live list that entries are added to later in the loop, so the resolver sees
        // the matches of earlier profiles. For plain barcodes it is the HIBC list, which stays
        // empty.
        List<SearchResult> gs1ResultEntries = isGS1Barcode ? gs1Result.gs1Results : hibcResult.hibcResults;
        for (SearchProfile profile : mSearchProfiles) {
            SearchProfile activeProfile = profileResolver.resolve(profile, allProfiles, gs1ResultEntries);
            // A null from the resolver skips the profile entirely.
            if (activeProfile == null) {
                continue;
            }
            List<String> lotsAndSerials = null;
            String sourceBarcode;
            Float qty = null;
            if (activeProfile.isWeightBarcode) {
                // Characters from index 7 up to, but not including, the last one are read as
                // thousandths of a unit. For example, "2123456012349" gives mass "01234", so qty
                // is 1.234 and the item code is "2123456". A non-numeric mass leaves qty null.
                String mass = mCode.substring(7, mCode.length() - 1);
                if (ValueHelper.isNumeric(mass)) {
                    qty = Integer.parseInt(mass) / 1000.0f;
                }
                sourceBarcode = mCode.substring(0, 7);
            } else if (isGS1Barcode) {
                ElementStrings.ParseResult elementStrings = ElementStrings.parse(mCode);
                switch (activeProfile.modelName) {
                    case "product.product":
                        // Prefers the item's own GTIN, then the contained GTIN. An empty value
                        // later makes findProductWithZeroNormalization return null without a
                        // request.
                        if (elementStrings.getString(ApplicationIdentifier.GTIN) != null) {
                            sourceBarcode = elementStrings.getString(ApplicationIdentifier.GTIN);
                        } else if (elementStrings.getString(ApplicationIdentifier.CONTAINED_GTIN) != null) {
                            sourceBarcode = elementStrings.getString(ApplicationIdentifier.CONTAINED_GTIN);
                        } else {
                            sourceBarcode = "";
                        }
                        break;
                    case "stock.quant.package":
                    case "stock.package":
                        // May be null when the code carries no SSCC.
                        sourceBarcode = elementStrings.getString(ApplicationIdentifier.SSCC);
                        break;
                    case "stock.production.lot":
                    case "stock.lot":
                        String lot = elementStrings.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER);
                        String serial = elementStrings.getString(ApplicationIdentifier.SERIAL_NUMBER);

                        if (lot == null && serial == null) {
                            sourceBarcode = "";
                            break;
                        }

                        // Lot and serial become separate codes for the OR search below.
                        // sourceBarcode stays empty because that branch does not read it.
                        lotsAndSerials = new ArrayList<>(2);
                        if (lot != null) lotsAndSerials.add(lot);
                        if (serial != null) lotsAndSerials.add(serial);

                        sourceBarcode = "";
                        break;
                    case "product.packaging":
                    case "product.uom":
                        String gtin = elementStrings.getString(ApplicationIdentifier.GTIN);
                        String subItem = elementStrings.getString(ApplicationIdentifier.CONTAINED_GTIN);
                        // The contained GTIN is used when the item GTIN is null or empty.
                        sourceBarcode = ValueHelper.isEmpty(gtin) ? subItem : gtin;
                        break;
                    case "res.partner":
                        sourceBarcode = elementStrings.getString(ApplicationIdentifier.CONSIGNMENT_NUMBER);
                        break;
                    default:
                        // Models with no GS1 mapping are skipped for GS1 codes.
                        continue;
                }
            } else if (isHIBCBarcode) {
                HIBCBarcodeParseResult hibcBarcodeParseResult;

                try {
                    hibcBarcodeParseResult = HIBCValidator.INSTANCE.parseHIBCBarcode(mCode);
                    switch (activeProfile.modelName) {
                        case "product.product":
                            sourceBarcode = HIBCBarcodeParseResultKt.getProduct(hibcBarcodeParseResult);
                            break;
                        case "stock.production.lot":
                        case "stock.lot":
                            if (HIBCBarcodeParseResultKt.getLot(hibcBarcodeParseResult) != null) {
                                sourceBarcode = HIBCBarcodeParseResultKt.getLot(hibcBarcodeParseResult);
                            } else {
                                sourceBarcode = "";
                            }
                            break;
                        default:
                            continue;
                    }
                } catch (Exception ex) {
                    continue;
                }

            } else {
                // Plain scans search the whole trimmed code.
                sourceBarcode = mCode;
            }


            SearchResult currentSearchResult;

            // if lots and serials are present, search using their value in different fields related to the target model
            if (!ValueHelper.isEmpty(lotsAndSerials)) {
                // Copied so the ORed lot terms do not pile up in the profile's stored domain.
                List<Object> domain = new ArrayList<>(activeProfile.scannerSettings.getDomain());
                String[] lotLabelFields = activeProfile.scannerSettings.getBarcodeFields();

                // One equality per field/code pair. Two barcode fields with both a lot and a
                // serial give four terms joined by one OR.
                List<Object> filters = new ArrayList<>(lotLabelFields.length * lotsAndSerials.size());

                for (String field : lotLabelFields) {
                    for (String barcode : lotsAndSerials) {
                        filters.add(OEDomain.eq(field, barcode));
                    }
                }

                Collections.addAll(domain, OEDomain.or(filters));

                // When an earlier product search matched only after dropping leading zeros, that
                // normalized barcode is put into the lot domain. It is then cleared so it is used
                // once.
                if (activeProfile.modelName.equals(StockProductionLot.getModel()) && lotWithoutProduct.get() != null) {
                    domain = ValueHelper.replaceBarcodeInLotDomain(new ArrayList<>(domain), lotWithoutProduct.get());
                    lotWithoutProduct.set(null);
                }

                // Both lot and serial go in as codes, so the post-filter can accept a record
                // matching either one.
                currentSearchResult = loadData(activeProfile, domain, new HashSet<>(lotsAndSerials));
            } else if (isGS1Barcode && activeProfile.modelName.equals("product.product")) {
                // The setter stores any zero-stripped barcode for the lot profile that follows.
                currentSearchResult = findProductWithZeroNormalization(activeProfile, sourceBarcode, lotWithoutProduct::set);
            } else if (isGS1Barcode && (activeProfile.modelName.equals("product.packaging") || activeProfile.modelName.equals("product.uom"))) {
                currentSearchResult = findPackagingWithZeroNormalization(activeProfile, sourceBarcode);
            } else {
                if (activeProfile.modelName.equals(StockProductionLot.getModel()) && lotWithoutProduct.get() != null) {
                    ArrayList<Object> domain = activeProfile.scannerSettings.getDomain();
                    // Unlike the lot/serial branch, this writes the substituted domain back into
                    // the profile's settings, so it stays for later searches with the same
                    // profile.
                    activeProfile.scannerSettings.setDomain(ValueHelper.replaceBarcodeInLotDomain(domain, lotWithoutProduct.get()));
                    lotWithoutProduct.set(null);
                }

                currentSearchResult = findItem(activeProfile, sourceBarcode);
            }

            // The weight is attached only when something was found; qty is non-null only for
            // weight profiles.
            if (currentSearchResult != null && qty != null) {
                currentSearchResult.weight = qty;
            }

            // A found packaging or UoM adds its product to the domain of the lot profiles
            if (isGS1Barcode && (activeProfile.modelName.equals("product.packaging") || activeProfile.modelName.equals("product.uom")) && currentSearchResult != null) {
                for (SearchProfile tempProfile : mSearchProfiles) {
                    if (tempProfile.modelName.equals(StockProductionLot.getModel()) && !ValueHelper.isEmpty(currentSearchResult.records) && !ValueHelper.isEmpty(currentSearchResult.records.get(0).getErpIdPair("product_id"))) {
                        tempProfile.scannerSettings.getDomain().add(0, "|");
                        tempProfile.scannerSettings.getDomain().add(OEDomain.eq("product_id", currentSearchResult.records.get(0).getErpIdPair("product_id").getKey()));
                    }
                }
            }

            // Plain barcodes return the first match, GS1/HIBC barcodes collect the matches of all profiles
            if (currentSearchResult != null && !isGS1Barcode && !isHIBCBarcode) {
                // Plain barcodes return on the first non-null result; later profiles are never
                // searched.
                return currentSearchResult;
            }
            if (isGS1Barcode && currentSearchResult != null) {
                gs1Result.addGS1Entry(currentSearchResult);
            } else if (isHIBCBarcode && currentSearchResult != null) {
                hibcResult.addHIBCEntry(currentSearchResult);
            }
        }

        if (isGS1Barcode) {
            // The raw code and the collected entries go to the promoter, which may load products
            // by id through loadProductById.
            return packagingToProductPromoter.promoteBlocking(mCode, gs1Result);
        } else if (isHIBCBarcode) {
            return hibcResult;
        }

        // Reached only by a plain barcode that no profile matched.
        return null;
    }

    private SearchResult findPackagingWithZeroNormalization(final SearchProfile activeProfile, final String sourceBarcode) {
        // Same zero normalization as for products, but the stripped barcode is not recorded for
        // the lot search.
        return findProductWithZeroNormalization(activeProfile, sourceBarcode, null);
    }

    /**
     * Tries the barcode as given, then with one leading zero removed, then with two. For "00123"
     * the order is "00123", then "0123", then "123"; for "0123" it is "0123", then "123". A null
     * or empty barcode returns null without a request.
     */
    private SearchResult findProductWithZeroNormalization(final SearchProfile activeProfile, final String sourceBarcode, final Consumer<String> lotLoadedWithoutProduct) {
        if (sourceBarcode == null || sourceBarcode.isEmpty()) return null;

        SearchResult currentSearchResult = findItem(activeProfile, sourceBarcode);
        if (currentSearchResult != null) return currentSearchResult;

        if (sourceBarcode.startsWith("00") && sourceBarcode.length() > 2) {
            String normalizedBarcode = sourceBarcode.substring(1);
            currentSearchResult = findItem(activeProfile, normalizedBarcode);
            if (currentSearchResult != null) {
                // The consumer hears of a stripped barcode only when it matched here.
                if (lotLoadedWithoutProduct != null) lotLoadedWithoutProduct.accept(normalizedBarcode);
                return currentSearchResult;
            }

            normalizedBarcode = sourceBarcode.substring(2);
            // The consumer is told before the last search, so the stripped barcode is recorded
            // even when nothing matches.
            if (lotLoadedWithoutProduct != null) lotLoadedWithoutProduct.accept(normalizedBarcode);
            return findItem(activeProfile, normalizedBarcode);
        }

        // Also covers "00", which fails the length check above and is retried as "0".
        if (sourceBarcode.startsWith("0") && sourceBarcode.length() > 1) {
            String normalizedBarcode = sourceBarcode.substring(1);
            if (lotLoadedWithoutProduct != null) lotLoadedWithoutProduct.accept(normalizedBarcode);
            return findItem(activeProfile, normalizedBarcode);
        }

        return null;
    }

    /**
     * Find items in Odoo matching search criteria and perform an exact match
     * search on the barcode fields
     *
     * @param activeProfile profile with information about model
     * @param sourceBarcode barcode value
     * @return result wrapped with profile with code and model information
     */
    protected SearchResult findItem(SearchProfile activeProfile, String sourceBarcode) {
        List<Object> domain = new ArrayList<>();
        // Name search applies only to products and invoices. It fills the domain with id terms
        // from the server's name search instead of barcode equalities.
        if (isNameSearch && (activeProfile.modelName.equals("product.product") || activeProfile.modelName.equals("account.invoice"))) {
            runNameSearch(activeProfile, domain, sourceBarcode);
        } else {
            // The profile's base domain is ANDed with an OR of exact matches over every configured
            // barcode field.
            domain.addAll(activeProfile.scannerSettings.getDomain());
            String[] barcodeFields = activeProfile.scannerSettings.getBarcodeFields();
            List<Object> filters = new ArrayList<>();
            for (String barcodeField : barcodeFields) {
                filters.add(OEDomain.eq(barcodeField, sourceBarcode));
            }
            Collections.addAll(domain, OEDomain.or(filters));
        }

        // The single searched code lets the post-filter check the returned records.
        return loadData(activeProfile, domain, Collections.singleton(sourceBarcode));
    }

    private void runNameSearch(SearchProfile activeProfile, List<Object> domain, String sourceBarcode) {
        ErpDataService service = ErpService.getInstance().getDataService();

        // updateDomain changes the profile's stored settings, so the product search criteria stay
        // on the profile after this call.
        if (activeProfile.modelName.equals("product.product")) {
            if (activeProfile.isWeightBarcode) {
                activeProfile.scannerSettings.updateDomain(getDomainForProductSearchWeightBarcode(sourceBarcode));
            } else {
                activeProfile.scannerSettings.updateDomain(getDomainForProductSearch(sourceBarcode));
            }

        }

        service.nameSearch(
                ErpService.getInstance().isV15AndHigher() && activeProfile.modelName.equals("product.product")
                        ? "" : sourceBarcode,
                activeProfile.modelName, activeProfile.scannerSettings.getDomain(), null,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> result) {
                        try {
                            // Writes the ids in prefix notation, with n-1 OR operators before n id
                            // terms. Three ids give "|", "|", id=a, id=b, id=c. No ids leave the
                            // domain empty, and loadData then returns null.
                            for (int i = 0; i < result.result.size() - 1; i++) {
                                domain.add("|");
                            }

                            for (ErpIdPair idPair : result.result) {
                                domain.add(OEDomain.eq("id", Long.valueOf(idPair.getKey().longValue())));
                            }
                        } catch (IllegalStateException e) {
                            Toast.makeText(mContext, R.string.toast_invalid_barcode_field, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, false);
    }

    /**
     * Loads the matching records for one profile and waits on an AtomicResult for the handler's
     * outcome. Null means an empty domain, no records, a post-filter that removed everything, or a
     * failed request.
     */
    private SearchResult loadData(final ItemSearchTask.SearchProfile profile, List<Object> domain, final Set<String> codes) {
        // An empty domain returns null without sending a request.
        if (ValueHelper.isEmpty(domain)) {
            return null;
        }

        final String[] barcodeFields = profile.scannerSettings != null
                ? profile.scannerSettings.getBarcodeFields() : null;

        final AtomicResult<SearchResult> result = new AtomicResult<>();
        final JsonResponseHandler<ErpDataResponse> responseHandler = new JsonResponseHandler<ErpDataResponse>(true) {

            @Override
            public void onSuccess(ErpDataResponse erpResponse) {
                if (erpResponse.getResult().getLength() < 1) {
                    // Not found records
                    result.setResult(null);
                    return;
                }

                List<ErpRecord> records = erpResponse.getResult().getRecords();
                SearchResult searchResult = null;
                // For UoM profiles, only the first record is kept, with its "qty" set to the
                // relative factor of its unit of measure.
                if (!ValueHelper.isEmpty(records) && profile.modelName.equals("product.uom")) {
                    ProductUoM uom = new ProductUoM(records.get(0));
                    uom.put("qty", loadUnitsOfMeasure(uom.getUoMid().getKey()));
                    searchResult = new SearchResult(profile.code, profile.modelName, Collections.singletonList(uom));
                } else if (!ValueHelper.isEmpty(records) && !ValueHelper.isEmpty(codes) && !ValueHelper.isEmpty(barcodeFields)) {
                    List<ErpRecord> filteredRecords = postFilter.performFilterBlocking(profile, records, codes);
                    if (!ValueHelper.isEmpty(filteredRecords)) {
                        searchResult = new SearchResult(profile.code, profile.modelName, filteredRecords);
                    }
                } else {
                    searchResult = new SearchResult(profile.code, profile.modelName, records);
                }

                result.setResult(searchResult);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);

                result.setResult(null);
                // Only server-reported failures record an error; transport failures in onFailure
                // just yield null.
                mError = response.getError();
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                result.setResult(null);
            }
        };

        ErpPageController controller = new ErpPageController(0, 0, "");

        if (domain.isEmpty()) return null;

        Set<String> fields = new HashSet<>();
        // Profiles without explicit fields fetch only id, name and display_name. The barcode
        // fields are always added so the post-filter can compare them.
        if (ValueHelper.isEmpty(profile.mFields)) {
            fields.add("id");
            fields.add("name");
            fields.add("display_name");
        } else {
            fields.addAll(Arrays.asList(profile.mFields));
        }

        if (!ValueHelper.isEmpty(barcodeFields)) {
            Collections.addAll(fields, barcodeFields);
        }

        ErpService.getInstance().getDataService().loadData(profile.modelName, fields, null, domain, controller, responseHandler, false);

        return result.getResult();
    }

    /**
     * Loads the unit-of-measure record by id and returns the relative factor of the first record
     * in the response.
     */
    private float loadUnitsOfMeasure(ErpId uomId) {
        final AtomicResult<Float> result = new AtomicResult<>();
        HashSet<String> fields = UnitOfMeasure.fields(UnitOfMeasure.getFields());

        ErpService.getInstance().getDataService().loadModelData(UnitOfMeasure.getModel(), Collections.singleton(uomId), fields, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                UnitOfMeasure unitOfMeasure = new UnitOfMeasure(response.getResult().get(0));
                result.setResult(unitOfMeasure.getRelativeFactor());
            }
        }, false);

        return result.getResult();
    }

    /**
     * Generates a domain containing the well-known barcode fields.
     *
     * @param barcode - barcode to search items with.
     * @return Domain (set of criteria) for the search.
     */
    private Object[] getDomainForProductSearchWeightBarcode(String barcode) {
        List<Object> domain = new ArrayList<>();
        // With multi-barcode support the domain is an OR of case-insensitive matches on
        // barcode_ids and barcode. Otherwise it is a single barcode match.
        if (fieldsProvider.isContainsField(ProductBarcodeMulti.getModel(), "name")) { // Search in barcode_ids if "multi barcode" enabled
            domain.add("|");
            domain.add(OEDomain.iLike("barcode_ids", barcode));
        }
        domain.add(OEDomain.iLike("barcode", barcode));

        return domain.toArray();
    }

    /**
     * Generates a domain containing well-known barcode and internal reference
     * fields.
     *
     * @param barcode - barcode to search items with.
     * @return Domain (set of criteria) for the search.
     */
    private Object[] getDomainForProductSearch(String barcode) {
        // The two leading ORs join name, default_code and barcode. Each optional criterion brings
        // its own OR. With manufacturer_pref available, the result is three ORs followed by four
        // equality terms.
        List<Object> domain = new ArrayList<>(Arrays.asList("|", "|"));

        List<Object> criteria = new ArrayList<>();
        List<String> delimiters = new ArrayList<>();

        if (fieldsProvider.isContainsField("product.product", "manufacturer_pref")) { // Search in manufacturer code field
            delimiters.add("|");
            criteria.add(OEDomain.eq("manufacturer_pref", barcode));
        }
        if (fieldsProvider.isContainsField("product.product", "seller_ids") && fieldsProvider.isContainsField("product.supplierinfo", "product_code")) {
            delimiters.add("|"); // Search in supplier codes
            criteria.add(OEDomain.eq("seller_ids.product_code", barcode));
        }
        if (fieldsProvider.isContainsField(ProductBarcodeMulti.getModel(), "name")) { // Search in barcode_ids if "multi barcode" enabled
            delimiters.add("|");
            criteria.add(OEDomain.eq("barcode_ids", barcode));
        }
        // Add a search on product name and internal reference
        criteria.add(OEDomain.eq("name", barcode));
        criteria.add(OEDomain.eq("default_code", barcode));

        // The barcode field is searched only on v9 and higher
        if (ErpService.getInstance().isV9AndHigher()) {
            criteria.add(OEDomain.eq("barcode", barcode));
        }

        domain.addAll(delimiters);
        domain.addAll(criteria);

        return domain.toArray();
    }


    /**
     * Holds one profile's matches, or acts as the aggregate for a GS1/HIBC scan. code and
     * modelName are copied from the profile that matched.
     */
    public static class SearchResult {
        public int code;
        public String modelName;
        public List<ErpRecord> records;
        /**
         * Set only for weight-barcode profiles; null otherwise.
         */
        public Float weight;
        public List<SearchResult> gs1Results = new ArrayList<>();
        public List<SearchResult> hibcResults = new ArrayList<>();

        public SearchResult(int code, String modelName, List<ErpRecord> records) {
            this.code = code;
            this.modelName = modelName;
            this.records = records;
        }

        public void addGS1Entry(SearchResult gs1Entry) {
            this.gs1Results.add(gs1Entry);
        }

        public void addHIBCEntry(SearchResult hibcResult) {
            this.hibcResults.add(hibcResult);
        }
    }


    /**
     * Describes one searchable model: its code, the settings giving domain and barcode fields, the
     * optional field list, and whether the scan is a weight barcode. The settings' domain is
     * changed in place by several searches.
     */
    public static class SearchProfile implements Serializable {
        public int code;
        public String modelName;
        public BarcodeSettings scannerSettings;
        /**
         * When null or empty, loadData fetches only id, name and display_name.
         */
        public String[] mFields;
        public boolean isWeightBarcode;


        public SearchProfile(int code, String modelName, BarcodeSettings scannerSettings) {
            this.code = code;
            this.modelName = modelName;
            this.scannerSettings = scannerSettings;
        }

        public SearchProfile(int code, String modelName, String[] fieldNames, BarcodeSettings scannerSettings) {
            this.code = code;
            this.modelName = modelName;
            this.mFields = fieldNames;
            this.scannerSettings = scannerSettings;
        }

        public SearchProfile(int code, String modelName, String[] fieldNames, BarcodeSettings scannerSettings, boolean isWeightBarcode) {
            this(code, modelName, fieldNames, scannerSettings);
            this.isWeightBarcode = isWeightBarcode;
        }
    }

    /**
     * Uses the first non-weight product profile to fetch a product by id, with no post-filtering.
     * Returns null when no such profile exists.
     */
    private SearchResult loadProductById(ErpId erpId) {
        for (SearchProfile searchProfile : mSearchProfiles) {
            if (!searchProfile.isWeightBarcode && "product.product".equals(searchProfile.modelName)) {
                return loadData(
                        searchProfile,
                        Collections.singletonList(OEDomain.eq("id", erpId)),
                        Collections.emptySet()
                );
            }
        }

        return null;
    }

    /**
     * Returns the last server error recorded by loadData, or null if none occurred; read it after
     * the task finishes.
     */
    public ErpError getError() {
        return mError;
    }
}
