/*
 * Drives a RecyclerView picker that mixes header rows and selectable rows, built from either
 * ErpIdPair lists or ErpRecord lists. Every constructor flattens its input into mIntegratedList of
 * PickerDialogItem, and puts any suggested entries (mInitialStockPickingItems) first under their
 * own header. getItemCount, getItemViewType, onBindViewHolder and getItem all index that one list,
 * and a row counts as a header when its header text is non-empty. Clicks pass a position in
 * mIntegratedList to ItemClickListener. The text flags and isManufacturing are read only while
 * binding, so they affect rows bound after they are set.
 */
package com.bririzo.merp.ui.action.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class ModelPickerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ErpIdPair> mList;
    /**
     * Suggested entries shown above the full list; each click also checks them to decide whether
     * the analytics event fires.
     */
    private final List<ErpIdPair> mInitialStockPickingItems;
    /**
     * Rows as displayed, headers included; each build starts it afresh, and its positions are the
     * ones the click listener reports.
     */
    private List<PickerDialogItem> mIntegratedList;
    private ItemClickListener itemClickListener;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int HEADER = 0;
    private final int ITEM = 1;
    /**
     * When true and suggestions exist, createIntegratedList shows only the suggested section and
     * leaves mList out.
     */
    private boolean showOnlySuggestedItems;
    /**
     * Custom header labels; null falls back to the "all available" and "suggested" strings.
     */
    private String primaryHeader;
    private String secondaryHeader;
    private boolean showSecondText;
    private boolean showThirdText;
    /**
     * Makes record rows take production-based labels on v14 and higher; only onBindViewHolder
     * reads it.
     */
    private boolean isManufacturing;

    //This adapter can be used with a dialog picker with headers

    public ModelPickerRecyclerAdapter(Context context, List<ErpIdPair> list,
                                      List<ErpIdPair> initialStockPickingItems,
                                      ItemClickListener itemClickListener){
        mContext = context;
        mList = list;
        this.mInitialStockPickingItems = initialStockPickingItems;
        this.itemClickListener = itemClickListener;
        createIntegratedList();
    }

    public ModelPickerRecyclerAdapter(Context context, List<ErpIdPair> list,
                                      List<ErpIdPair> initialStockPickingItems,
                                      ItemClickListener itemClickListener, boolean showOnlySuggestedItems){
        mContext = context;
        mList = list;
        this.mInitialStockPickingItems = initialStockPickingItems;
        this.itemClickListener = itemClickListener;
        // Set before the build because createIntegratedList reads this flag while building.
        this.showOnlySuggestedItems = showOnlySuggestedItems;
        createIntegratedList();
    }

    //Use this constructor to add two textviews with the recycler view for non-headered dialog items
    public ModelPickerRecyclerAdapter(Context context, List<? extends ErpRecord> list, String firstFieldName,
                                      ItemClickListener itemClickListener, List<ErpIdPair> initialStockPickingItems) {
        // The delegated constructor builds a pair-based list from an empty mList; the call below
        // replaces it with record-based rows.
        this(context, new ArrayList<>(), initialStockPickingItems, itemClickListener);

        createIntegratedListForErpRecord(list, firstFieldName);
    }

    //Use this constructor to add three textviews with the recycler view for non-headered dialog items
    public ModelPickerRecyclerAdapter(Context context, List<? extends ErpRecord> list, String firstFieldName,
                                      String thirdFieldName, ItemClickListener itemClickListener, List<ErpIdPair> initialStockPickingItems) {
        this(context, new ArrayList<>(), initialStockPickingItems, itemClickListener);

        createIntegratedListForErpRecord(list, firstFieldName, thirdFieldName);
    }

    //Use this constructor for manufacturing records, whose names are taken from the production fields
    public ModelPickerRecyclerAdapter(Context context, List<? extends ErpRecord> list,
                                      ItemClickListener itemClickListener, List<ErpIdPair> initialStockPickingItems,
                                      boolean isManufacturing) {
        this(context, new ArrayList<>(), initialStockPickingItems, itemClickListener);

        // A null firstFieldName gives rows no second text; isManufacturing can be set after the
        // build because only binding reads it.
        createIntegratedListForErpRecord(list, null);
        this.isManufacturing = isManufacturing;
    }

    /**
     * Customisable recycler for dialog picker items to add separate headers, so list would have:
     * 1. secondary header
     * 2. secondary items
     * 3. primary header
     * 4. primary items
     */
    public ModelPickerRecyclerAdapter(Context context, List<ErpIdPair> primaryItems,
                                      List<ErpIdPair> secondaryItems,
                                      String primaryHeaderName,
                                      String secondaryHeaderName,
                                      ItemClickListener itemClickListener) {
        // The delegated call already builds the list with default headers, so the list is built
        // again below once the custom names are stored; primaryItems become mList and
        // secondaryItems become the suggestions.
        this(context, primaryItems, secondaryItems, itemClickListener);

        this.primaryHeader = primaryHeaderName;
        this.secondaryHeader = secondaryHeaderName;

        createIntegratedList();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(viewType == HEADER) {
            View headerView = inflater.inflate(R.layout.list_item_multi_picking_header, parent, false);
            return new ViewHolderHeader(headerView);
        } else {
            View itemView = inflater.inflate(R.layout.list_item_model_picker, parent, false);
            return new ViewHolderItem(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PickerDialogItem pickerDialogItem = mIntegratedList.get(position);

        int viewType = holder.getItemViewType();
        if (viewType == HEADER) {
            ViewHolderHeader header = (ViewHolderHeader) holder;
            header.textViewHeader.setText(pickerDialogItem.getName());
            // Hides the separator only at position 0, so a list that opens with a header has no
            // line above it.
            header.viewSeparator.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
        } else {
            ViewHolderItem item = (ViewHolderItem) holder;
            // Manufacturing records on v14 and higher take the first label available:
            // reservation_state shows the material-availability string, then the product name,
            // then the company name; if none is set, the text is left as it was, which on a
            // recycled holder is the previous row's label.
            if (ErpService.getInstance().isV14AndHigher() && pickerDialogItem.isRecord() && isManufacturing) {
                if (pickerDialogItem.record.getStringValue("reservation_state") != null) {
                    item.itemName.setText(getContext().getString(new MrpProducation(pickerDialogItem.getRecord()).getMaterialAvailabity().getResource()));
                } else if (pickerDialogItem.record.getErpIdPair("product_id") != null) {
                    item.itemName.setText(new MrpProducation(pickerDialogItem.getRecord()).getProductId().getValue());
                } else if (pickerDialogItem.record.getErpIdPair("company_id") != null) {
                    item.itemName.setText(new MrpProducation(pickerDialogItem.getRecord()).getCompany().getValue());
                }
            } else {
                item.itemName.setText(pickerDialogItem.getName());
            }
            if (pickerDialogItem.isRecord() && pickerDialogItem.record.getDateValue(StockProductionLot.getLifeExpirationDateField()) != null) {
                item.tvText2.setText(mContext.getString(ErpService.getInstance().isV14AndHigher() ?
                                R.string.expiration_date_format : R.string.best_before_format_3,
                        ValueHelper.applyDateTimeTranslation(mContext, pickerDialogItem.record.getDateValue(StockProductionLot.getLifeExpirationDateField()), ErpFieldType.DATE, ErpService.getInstance().getSession().getTimeZone())));
                item.tvText2.setVisibility(View.VISIBLE);
            } else {
                item.tvText2.setVisibility(View.GONE);
            }
            // Settles tvText2's visibility for every item row: it shows the item's precomputed
            // second text only when setShowSecondText(true) was called and that text is non-null.
            if (showSecondText && pickerDialogItem.getSecondText() != null) {
                item.tvText2.setText(pickerDialogItem.getSecondText());
                item.tvText2.setVisibility(View.VISIBLE);
            } else {
                item.tvText2.setVisibility(View.GONE);
            }
            // The same rule for the third line, driven by setShowThirdText and the quantity text.
            if (showThirdText && pickerDialogItem.getThirdText() != null) {
                item.tvText3.setText(pickerDialogItem.getThirdText());
                item.tvText3.setVisibility(View.VISIBLE);
            } else {
                item.tvText3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mIntegratedList.size();
    }

    public void setShowSecondText(boolean showSecondText) {
        this.showSecondText = showSecondText;
    }

    public void setShowThirdText(boolean showThirdText) {
        this.showThirdText = showThirdText;
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder{
        TextView itemName;
        TextView tvText2;
        TextView tvText3;

        public ViewHolderItem(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            tvText2 = itemView.findViewById(R.id.tv_text2);
            tvText3 = itemView.findViewById(R.id.tv_text3);
            // The position counts header rows, so callers resolve it with getItem. With three
            // suggestions in the pair layout, row 0 is the header and rows 1 to 3 are suggestions,
            // so positions up to the suggestion count trigger the analytics event; header rows
            // have no click listener.
            itemView.setOnClickListener(view -> {
                if (!ValueHelper.isEmpty(mInitialStockPickingItems) &&
                        getAdapterPosition() <= mInitialStockPickingItems.size()) {
                    AmplitudeAnalytics.INSTANCE.trackSelectContent("suggested", mContext);
                }
                itemClickListener.onItemClick(getAdapterPosition());
            });
        }
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView textViewHeader;
        View viewSeparator;
        public ViewHolderHeader(@NonNull View itemView) {
            super(itemView);
            textViewHeader = itemView.findViewById(R.id.textViewHeaderLabel);
            viewSeparator = itemView.findViewById(R.id.separator);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (mIntegratedList.get(position).isHeader()) ? HEADER : ITEM;
    }

    /**
     * Maps a click position back to its pair or record; header rows count as positions.
     */
    public PickerDialogItem getItem(int position){
        return mIntegratedList.get(position);
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * Builds one of three layouts: nothing when both lists are empty; only the suggested header
     * and suggestions when showOnlySuggestedItems is set; otherwise the suggested section, if any,
     * followed by mList. For example, suggestions [A, B] and mList [C] give [Suggested, A, B, All
     * available, C], while with no suggestions the result is just [C] with no header.
     */
    private void createIntegratedList(){
        mIntegratedList = new ArrayList<>();
        if(ValueHelper.isEmpty(mList) && ValueHelper.isEmpty(mInitialStockPickingItems)){
            return;
        } else if (!ValueHelper.isEmpty(mInitialStockPickingItems) && showOnlySuggestedItems) {
            mIntegratedList.add(new PickerDialogItem(getContext().getString(R.string.suggested)));
            // Suggested pairs are marked non-primary, so isPrimary tells them apart from mList
            // entries.
            mIntegratedList.addAll(PickerDialogItem.ofRecords(mInitialStockPickingItems, false));
        } else {
            String primaryHeader = this.primaryHeader == null ? getContext().getString(R.string.all_available) : this.primaryHeader;
            String secondaryHeader = this.secondaryHeader == null ? getContext().getString(R.string.suggested) : this.secondaryHeader;

            if(!ValueHelper.isEmpty(mInitialStockPickingItems)) {
                mIntegratedList.add(new PickerDialogItem(secondaryHeader));
                mIntegratedList.addAll(PickerDialogItem.ofRecords(mInitialStockPickingItems, false));
                mIntegratedList.add(new PickerDialogItem(primaryHeader));
            }

            mIntegratedList.addAll(PickerDialogItem.ofRecords(mList, true));
        }
    }

    private void createIntegratedListForErpRecord(List<? extends ErpRecord> mList, String firstFieldName){
        createIntegratedListForErpRecord(mList, firstFieldName, null);
    }

    /**
     * Leaves the list empty when the record list is empty, even if suggestions exist. Otherwise
     * each suggestion, in suggestion order, adds the first record ValueHelper.eq matches it with,
     * and a suggestion with no match adds nothing. Every record is then listed again under the
     * "all available" header, so matched records appear in both sections.
     */
    private void createIntegratedListForErpRecord(List<? extends ErpRecord> mList, String firstFieldName, String thirdFieldName){
        mIntegratedList = new ArrayList<>();

        if(mList.isEmpty()){
            return;
        } else{
            if(!ValueHelper.isEmpty(mInitialStockPickingItems)) {
                mIntegratedList.add(new PickerDialogItem(getContext().getString(R.string.suggested)));
                for(ErpIdPair pair: mInitialStockPickingItems){
                    for(ErpRecord record: mList){
                        if(ValueHelper.eq(pair, record)){
                            // A null firstFieldName passes null, so the suggested row gets no
                            // second text.
                            if(firstFieldName != null) {
                                mIntegratedList.add(new PickerDialogItem(record, record.getStringValue(firstFieldName), thirdFieldName, mContext));
                            } else {
                                mIntegratedList.add(new PickerDialogItem(record, null, thirdFieldName, mContext));
                            }
                            break;
                        }
                    }
                }

                mIntegratedList.add(new PickerDialogItem(getContext().getString(R.string.all_available)));
            }

            mIntegratedList.addAll(PickerDialogItem.ofRecords(mList, firstFieldName, thirdFieldName, mContext));
        }
    }

    public interface ItemClickListener{
        void onItemClick(int position);
    }

    /**
     * One displayed row. Each constructor fills only one of pair, record or header, and the second
     * and third texts are computed once at construction, not at bind time.
     */
    public static class PickerDialogItem{
        private final ErpRecord record;
        private final ErpIdPair pair;
        private final String header;
        /**
         * Only the pair constructor changes this; every other row stays primary.
         */
        private boolean isPrimary = true;
        private String secondText;
        private String thirdText;

        /**
         * Item rows pass an empty header, which makes isHeader false for them.
         */
        private PickerDialogItem(ErpIdPair pair, ErpRecord record, String header){
            this.record = record;
            this.pair = pair;
            this.header = header;
        }

        PickerDialogItem(ErpIdPair pair, boolean isPrimary){
            this(pair, null, "");
            this.isPrimary = isPrimary;
        }

        PickerDialogItem(ErpRecord record){
            this(null, record, "");
        }

        /**
         * With a non-null firstFieldName, the second text is chosen in this order: a set
         * expiration date, formatted in the session time zone with the v14-and-higher or older
         * label; then the location, for records with a non-null location_id and no origin field;
         * then the record's string value of firstFieldName.
         */
        PickerDialogItem(ErpRecord record, String firstFieldName, Context context) {
            this(null, record, "");
            if (firstFieldName != null) {
                if (record.contains(StockProductionLot.getLifeExpirationDateField()) && record.getDateValue(StockProductionLot.getLifeExpirationDateField()) != null) {
                    secondText = context.getString(ErpService.getInstance().isV14AndHigher() ?
                                    R.string.expiration_date_format : R.string.best_before_format_3,
                            ValueHelper.applyDateTimeTranslation(context, record.getDateValue(StockProductionLot.getLifeExpirationDateField()), ErpFieldType.DATE, ErpService.getInstance().getSession().getTimeZone()));
                } else if (!record.contains("origin") && record.contains("location_id") && record.getErpIdPair("location_id") != null) {
                    //Records without an origin show their location
                    String location = record.getErpIdPair("location_id").getValue();
                    secondText = context.getString(R.string.location_format, location);
                } else {
                    secondText = record.getStringValue(firstFieldName);
                }
            }
        }

        /**
         * Adds a quantity line when the record contains thirdFieldName, formatting that field's
         * string value with the quantity label.
         */
        PickerDialogItem(ErpRecord record, String firstFieldName, String thirdFieldName, Context context){
            this(record, firstFieldName, context);
            if(record.contains(thirdFieldName)){
                thirdText = context.getString(R.string.quantity_format, record.getStringValue(thirdFieldName));
            }
        }

        PickerDialogItem(String header){
            this(null, null, header);
        }

        /**
         * Maps each element by its runtime type: pairs become item rows carrying isPrimary,
         * records become plain rows without second or third text, and strings become header rows.
         * Elements of any other type are dropped, and order is kept.
         */
        public static List<PickerDialogItem> ofRecords(List<?> list, boolean isPrimary){
            List<PickerDialogItem> result = new ArrayList<>();
            for(Object item: list){
                if(item instanceof ErpIdPair){
                    result.add(new PickerDialogItem(((ErpIdPair) item), isPrimary));
                } else if (item instanceof ErpRecord){
                    result.add(new PickerDialogItem((ErpRecord)item));
                } else if (item instanceof String){
                    result.add(new PickerDialogItem(((String) item)));
                }
            }

            return result;
        }

        public static List<PickerDialogItem> ofRecords(List<? extends ErpRecord> list, String firstFieldName, String thirdFieldName, Context context){
            List<PickerDialogItem> result = new ArrayList<>();
            for(ErpRecord record: list){
                result.add(new PickerDialogItem(record, firstFieldName, thirdFieldName, context));
            }

            return result;
        }

        public boolean isPair(){
            return pair != null;
        }

        public boolean isRecord() {
            return record != null;
        }

        public ErpIdPair getPair(){
            return pair;
        }

        public ErpRecord getRecord() {
            return record;
        }

        /**
         * A header built from an empty string would therefore render as an item row.
         */
        public boolean isHeader(){
            return !header.isEmpty();
        }

        /**
         * The label falls back from the pair's value to the record's name, then to the header
         * text.
         */
        public String getName(){
            if(pair != null){
                return pair.getValue();
            }

            if(record != null){
                return record.getName();
            }

            return header;
        }

        public String getSecondText() {
            return secondText;
        }

        public String getThirdText() {
            return thirdText;
        }

        public boolean isPrimary() {
            return isPrimary;
        }
    }
}
