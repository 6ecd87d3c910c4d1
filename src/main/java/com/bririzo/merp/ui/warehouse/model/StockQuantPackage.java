/*
 * Wraps a package record from the ERP server and builds the search domains used to pick a
 * container to put a package into. Static helpers choose the model name and field list from the
 * server version reported by ErpService, and prefer any list registered in FieldsProvider. Package
 * names arrive as chains such as "A > B > C", and the chain helpers split on ">" to get the
 * package's own name, the outermost name or a multi-line display. getDestinationContainerDomain
 * and getDestinationContainerScanDomain build on one shared term builder and differ only in the
 * prefix operators they add around those terms.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StockQuantPackage extends ErpRecord {
    /**
     * Full field list for servers where isV19andHigher is true; getFields removes the FIELDS_V19
     * names from it for older servers.
     */
    public static String[] FIELDS = new String[]{
            "id", "name", "display_name", "company_id",
            "owner_id", "location_id", "quant_ids",
            "package_use", "package_type_id",
            "shipping_weight", "package_dest_id",
            "parent_path", "complete_name"
    };

    /**
     * Names that getFields strips from FIELDS when the server is below version 19.
     */
    private static final List<String> FIELDS_V19 = Arrays.asList(
            "package_dest_id", "parent_path", "complete_name"
    );

    /**
     * Splits chain names on '>' and absorbs the spaces around it, so "A > B" and "A>B" both give
     * ["A", "B"].
     */
    private static final String CHAIN_SEPARATOR_REGEX = "\\s*>\\s*";
    /**
     * Put before each nested package name by formatPackageChain to show its depth visually.
     */
    private static final String NESTED_PACKAGE_PREFIX = "↳ ";
    public static final String ACTION_VIEW_PICKING = "action_view_picking";
    public static final String MODEL = "stock.quant.package";
    public static final String MODEL_V19 = "stock.package";
    public static final String FIELD_QUANTS = "quant_ids";
    public static final String FIELD_MOVE_LINE_IDS = "move_line_ids";
    public static final String FIELD_PACKAGE_DEST = "package_dest_id";
    public static final String FIELD_PACKAGE_USE = "package_use";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_LOCATION_DEST = "location_dest_id";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_OWNER = "owner_id";
    public static final String FIELD_PACKAGE_TYPE = "package_type_id";
    public static final String FIELD_SHIPPING_WEIGHT = "shipping_weight";
    public static final String FIELD_PICKING_IDS = "picking_ids";
    public static final String FIELD_PARENT_PATH = "parent_path";
    public static final String FIELD_COMPLETE_NAME = "complete_name";
    private static final String PARENT_PATH_SEPARATOR = "/";
    /**
     * Fields of this model that hold a reference to another record.
     */
    public static final Set<String> RELATION_FIELDS = new HashSet<>(
            Arrays.asList(
                    FIELD_COMPANY, FIELD_OWNER, FIELD_LOCATION,
                    FIELD_PACKAGE_TYPE, FIELD_PACKAGE_DEST
            )
    );

    /**
     * The model name depends on the server version: stock.package from 19 on, stock.quant.package
     * before. getFields also uses it as the FieldsProvider key.
     */
    public static String getModel(){
        if (ErpService.getInstance().isV19andHigher()){
            return MODEL_V19;
        }
        return MODEL;
    }

    /**
     * Puts each package of the chain on its own line and prefixes each nested one with the arrow:
     * "WH > P1 > P2" becomes "WH", "↳ P1" and "↳ P2" on three lines. Empty input, a single name,
     * or a server below 19 returns the input unchanged.
     */
    public static String formatPackageChain(String packageChainName) {
        if (ValueHelper.isEmpty(packageChainName) || !ErpService.getInstance().isV19andHigher()) {
            return packageChainName;
        }
        String[] pathParts = packageChainName.split(CHAIN_SEPARATOR_REGEX);
        if (pathParts.length < 2) {
            return packageChainName;
        }

        StringBuilder formattedChain = new StringBuilder(pathParts[0]);
        for (int index = 1; index < pathParts.length; index++) {
            formattedChain.append("\n").append(NESTED_PACKAGE_PREFIX).append(pathParts[index]);
        }
        return formattedChain.toString();
    }

    /**
     * Returns the last chain segment, trimmed, so "P1 > P2" gives "P2". The value comes from name,
     * or from display_name when name is empty; if both are empty, that empty value is returned as
     * is.
     */
    public String getOwnName() {
        String fullPackageName = ValueHelper.isEmpty(getName()) ? getDisplayName() : getName();
        if (ValueHelper.isEmpty(fullPackageName)) {
            return fullPackageName;
        }
        String[] pathParts = fullPackageName.split(CHAIN_SEPARATOR_REGEX);
        return pathParts[pathParts.length - 1].trim();
    }

    /**
     * Returns the first chain segment, trimmed; getOutermostContainer uses it to name the root
     * package.
     */
    private static String getOutermostPackageName(String packageChainName) {
        if (ValueHelper.isEmpty(packageChainName)) {
            return packageChainName;
        }
        return packageChainName.split(CHAIN_SEPARATOR_REGEX)[0].trim();
    }

    /**
     * Appends the terms one after another with no operator, which prefix-notation domains read as
     * an AND of all of them.
     */
    public static Object[] getDestinationContainerDomain(ErpId currentPackageId,
                                                         Collection<ErpId> excludedQuantPackageIds,
                                                         ErpId selectedLocationId) {
        List<Object> domain = new ArrayList<>();
        for (List<Object> term : getDestinationContainerTerms(currentPackageId, excludedQuantPackageIds,
                selectedLocationId)) {
            domain.addAll(term);
        }
        return domain.toArray();
    }

    /**
     * Same filter as getDestinationContainerDomain, except that a package whose id is in
     * scannablePackageIds passes regardless of the other terms.
     */
    public static Object[] getDestinationContainerScanDomain(ErpId currentPackageId,
                                                             Collection<ErpId> excludedQuantPackageIds,
                                                             ErpId selectedLocationId,
                                                             Collection<ErpId> scannablePackageIds) {
        List<List<Object>> terms = getDestinationContainerTerms(currentPackageId, excludedQuantPackageIds,
                selectedLocationId);
        List<Object> domain = new ArrayList<>();
        if (scannablePackageIds != null && !scannablePackageIds.isEmpty()) {
            // A leading "|" ORs the id-in condition with the AND group that follows.
            domain.add("|");
            domain.add(OEDomain.in("id", new ArrayList<Object>(scannablePackageIds)));
        }
        // Under a leading "|", the terms would no longer be ANDed implicitly, so n terms need n-1
        // explicit "&". Three terms give ["|", in, "&", "&", t1, t2, t3].
        for (int index = 1; index < terms.size(); index++) {
            domain.add("&");
        }
        // Each inner list is one complete operand, even the two-token "!" term, so the operator
        // count above matches.
        for (List<Object> term : terms) {
            domain.addAll(term);
        }
        return domain.toArray();
    }

    /**
     * Returns each filter as a separate operand list so that callers can count them. The filters
     * are: not inside the current package's own subtree, not one of the excluded ids, and a
     * location that fits the selected one.
     */
    private static List<List<Object>> getDestinationContainerTerms(ErpId currentPackageId,
                                                                   Collection<ErpId> excludedQuantPackageIds,
                                                                   ErpId selectedLocationId) {
        // With no selected location, false is compared, so the location term then only admits
        // packages that have no location.
        Object locationValue = selectedLocationId == null ? false : selectedLocationId;
        List<List<Object>> terms = new ArrayList<>();
        if (currentPackageId != null) {
            // child_of includes the package itself, so the negation keeps a package from being
            // placed inside itself or any of its children.
            terms.add(Arrays.<Object>asList("!", OEDomain.childOf("id", currentPackageId)));
        }
        if (excludedQuantPackageIds != null && !excludedQuantPackageIds.isEmpty()) {
            terms.add(Collections.<Object>singletonList(
                    OEDomain.notIn("id", new ArrayList<Object>(excludedQuantPackageIds))
            ));
        }
        // The two "|" prefixes form a three-way OR: location unset, location equal to the selected
        // one, or location_dest_id equal to it.
        terms.add(Arrays.<Object>asList(
                "|", "|",
                OEDomain.eq(FIELD_LOCATION, false),
                OEDomain.eq(FIELD_LOCATION, locationValue),
                OEDomain.eq(FIELD_LOCATION_DEST, locationValue)
        ));
        return terms;
    }

    public StockQuantPackage(ErpRecord erpRecord) {
        super(erpRecord);
    }
    /**
     * Builds a package from just an id and name pair, as getContainer and getOutermostContainer
     * do.
     */
    public StockQuantPackage(ErpIdPair erpIdPair) {
        super(erpIdPair);
    }

    public ErpIdPair getOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public List<ErpId> getQuants() {
        return getToManyData(FIELD_QUANTS);
    }

    public List<ErpId> getPickingIds() {
        return getToManyData(FIELD_PICKING_IDS);
    }

    /**
     * Maps the stored string to the enum; an unknown or missing value gives null.
     */
    public PackageUse getPackageUse() {
        return PackageUse.get(getStringValue(FIELD_PACKAGE_USE));
    }

    public ErpIdPair getPackageType() {
        return getErpIdPair(FIELD_PACKAGE_TYPE);
    }

    public float getShippingWeight() {
        return getFloatValue(FIELD_SHIPPING_WEIGHT);
    }

    public ErpIdPair getPackageDest() {
        return getErpIdPair(FIELD_PACKAGE_DEST);
    }

    public enum PackageUse {
        DISPOSABLE("disposable"),
        REUSABLE("reusable");

        private final String value;

        PackageUse(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Exact, case-sensitive match. Null, or text matching neither value, returns null rather
         * than throwing.
         */
        public static PackageUse get(String value) {
            for (PackageUse packageUse: PackageUse.values()) {
                if (packageUse.value.equals(value)) {
                    return packageUse;
                }
            }
            return null;
        }
    }

    /**
     * Returns null when package_dest_id is empty, otherwise a package holding only that id and
     * name.
     */
    public StockQuantPackage getContainer() {
        ErpIdPair containerId = getPackageDest();
        return ValueHelper.isEmpty(containerId) ? null : new StockQuantPackage(containerId);
    }

    // Builds the outermost package from the first parent_path id and the first name of the chain.
    public StockQuantPackage getOutermostContainer() {
        String[] parentPathIds = getParentPathIds();
        // Needs at least two ids. A parent_path of "7/12/" gives ["7", "12"], so the root is 7;
        // with a single id the package is itself outermost, and null is returned.
        if (parentPathIds.length > 1) {
            String completeName = getStringValue(FIELD_COMPLETE_NAME);
            // complete_name is preferred because it carries the full chain that the root name is
            // taken from.
            String displayName = ValueHelper.isEmpty(completeName) ? getDisplayName() : completeName;
            try {
                ErpId rootId = ErpId.erpIdWithData(Long.parseLong(parentPathIds[0]));
                String rootName = getOutermostPackageName(displayName);
                return new StockQuantPackage(new ErpIdPair(rootId, rootName));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Splits parent_path on "/" and drops blank pieces, so leading or trailing slashes add no
     * empty ids; an empty path gives an empty array.
     */
    private String[] getParentPathIds() {
        String parentPath = getStringValue(FIELD_PARENT_PATH);
        if (ValueHelper.isEmpty(parentPath)) {
            return new String[0];
        }
        List<String> result = new ArrayList<>();
        for (String part : parentPath.split(PARENT_PATH_SEPARATOR)) {
            if (!part.trim().isEmpty()) {
                result.add(part.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * A FieldsProvider list for the current model name takes precedence. Otherwise servers at 19
     * or higher get all of FIELDS, and older servers get FIELDS without package_dest_id,
     * parent_path and complete_name.
     */
    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(getModel())){
            return FieldsProvider.getInstance().getFields(getModel());
        }
        if (ErpService.getInstance().isV19andHigher()) {
            return FIELDS;
        }
        List<String> fields = new ArrayList<>(Arrays.asList(FIELDS));
        fields.removeAll(FIELDS_V19);
        return fields.toArray(new String[0]);
    }
}
