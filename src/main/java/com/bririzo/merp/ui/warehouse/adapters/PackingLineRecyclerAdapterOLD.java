/*
 * Renders a stock picking's lines in a RecyclerView as a mix of title rows and pack-operation
 * cards, with the layout for each row chosen by the PackingItem header flag. Title rows only get
 * their text. Card rows get product, owner, lot, carrier and quantity texts, and the done and
 * to-do figures depend on RFID mode, the server version and whether the model's field set contains
 * "qty_done". The same done/to-do comparison picks the card background. The adapter shows the
 * caller's list directly, so setFocusOperation and any change made through getItems reorder what
 * is displayed.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.util.ClickableSpannableString;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Adapter for displaying list of packaging operations
 */
@SuppressWarnings("javadoc")
public class PackingLineRecyclerAdapterOLD extends RecyclerView.Adapter<PackingLineRecyclerAdapterOLD.ViewHolder>
{
	/**
	 * Key read with getIntValue on each operation; in RFID mode a count above zero shows the
	 * locate link.
	 */
	public static final String FIELD_SCANNED_RFID_TAG_ITEMS_COUNT = "PackOperation.scannedRfidTagItemsCount";
	/**
	 * Kept by reference rather than copied: setFocusOperation mutates it and getItems returns it.
	 */
	private final List<PackingItem> packOperations;
	private StockPicking stockPicking;
	/**
	 * View type ids compared in onCreateViewHolder and returned by getItemViewType (1 for titles,
	 * 2 for cards).
	 */
	private static int TYPE_TITLE = 1;
	private static int TYPE_CARD = 2;
	private Context mContext;
	private ClickListener listener;
	/**
	 * Fixed per adapter; it changes the focus insert slot, the to-do source, the reserved-qty
	 * block and the locate link.
	 */
	private final boolean isRfid;

	public PackingLineRecyclerAdapterOLD(Context context, StockPicking picking, List<PackingItem> items, PackingLineRecyclerAdapterOLD.ClickListener itemClickListener, boolean isRfid) {
		this.mContext = context;
		this.stockPicking = picking;
		this.packOperations = items;
		this.listener = itemClickListener;
		this.isRfid = isRfid;
	}

	/**
	 * Set focus to operation
	 * @param index - operation position in list
	 */
	public void setFocusOperation(int index)
	{
		// Moves the item instead of swapping: in RFID mode it goes to slot 0, otherwise to slot 1
		// so that slot 0 stays in place. Example, non-RFID: [H, A, B, C] with index 3 becomes [H,
		// C, A, B]. An out-of-range index throws, and non-RFID mode needs at least two items,
		// because otherwise add(1) runs on an empty list.
		PackingItem packOperation = this.packOperations.remove(index);
		this.packOperations.add(isRfid ? 0 : 1, packOperation);
		// A full refresh is used because every row between the two slots shifts by one.
		notifyDataSetChanged();
	}

	private Context getContext() {
		return mContext;
	}

	@NonNull
	@Override
	public PackingLineRecyclerAdapterOLD.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Any view type other than TYPE_TITLE gets the card layout.
		if(viewType == TYPE_TITLE){
			v = inflater.inflate(R.layout.packing_title, parent, false);
		} else {
			v = inflater.inflate(R.layout.packing_line, parent, false);
		}
		return new ViewHolder(v);
	}

	public PackingItem getItem(int position){
		return packOperations.get(position);
	}

	@Override
	public void onBindViewHolder(@NonNull PackingLineRecyclerAdapterOLD.ViewHolder holder, int position) {
		// Title rows return early because their PackingItem was built by the title constructor and
		// has a null operation, which the card code below would dereference.
		if (this.getItemViewType(position) == TYPE_TITLE){
			PackingItem packingItem = this.getItem(position);
			holder.title.setText(packingItem.mTitle);
			holder.btnUnpack.setVisibility(View.GONE);
			return;
		}

		final PackOperation mPackOperation = this.getItem(position).mPackOperation;
		if (mPackOperation.getProduct() != null)
		{
			holder.productName.setText(mPackOperation.getProduct().getValue());
		}
		if(mPackOperation.getContact() != null){
            holder.inventoryLineOwner.setVisibility(View.VISIBLE);
			holder.inventoryLineOwner.setText(mPackOperation.getContact().getValue());
        } else{
            holder.inventoryLineOwner.setVisibility(View.GONE);
        }
		// Source location is hidden on every card in this adapter.
		holder.sourceLocation.setVisibility(View.GONE);
		// Each branch sets visibility explicitly so that a recycled holder does not keep a lot
		// from its previous row.
		if (mPackOperation.getLot() != null && mPackOperation.getLot().getValue() != null)
		{
			holder.productLot.setText(mPackOperation.getLot().getValue());
			holder.productLot.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.productLot.setVisibility(View.GONE);
		}

		// The carrier comes from the picking, so every card shows the same value.
		if(ValueHelper.isEmpty(stockPicking.getCarrier())){
			holder.pickingCarrier.setVisibility(View.GONE);
		} else{
			holder.pickingCarrier.setVisibility(View.VISIBLE);
			holder.pickingCarrier.setText(stockPicking.getCarrier().getValue());
		}

		// Set initial QTY
		holder.initialQty.setText(String.valueOf(mPackOperation.getInitialDemandOfMove()));

		// Set qty on hand
		String qtyOnHand = String.valueOf(mPackOperation.getQtyProductOnHand());
		String qtyForecasted = String.valueOf(mPackOperation.getAvailableQty());
		// The format string takes the on-hand quantity first, then the available quantity.
		holder.qtyOnHand.setText(mContext.getString(R.string.qty_on_hand_format, qtyOnHand, qtyForecasted));

		// A null field set is replaced by an empty one, so the "qty_done" checks below treat the
		// field as absent instead of throwing.
		Set<String> fieldSet = FieldsProvider.getInstance().getFieldsSet(PackOperation.getModel());
		if (fieldSet == null)
		{
			fieldSet = Collections.emptySet();
		}

		String doneQtyStr;
		// Set done QTY
		if (ErpService.getInstance().isV17() && !fieldSet.contains("qty_done"))
		{
			// When the server is V17 and the model lacks "qty_done", done counts only for picked
			// operations. Example: done 5 but not picked gives "0".
			doneQtyStr = mPackOperation.isPicked() ? ValueHelper.floatToString(mPackOperation.getDoneQTY()) : "0";
		}
		else
		{
			doneQtyStr = ValueHelper.floatToString(mPackOperation.getDoneQTY());
		}

		// Set To do QTY
		float itemQty;
		// The to-do quantity is the move's initial demand only in RFID mode on V17 without
		// "qty_done"; every other case uses the product quantity.
		if (isRfid)
		{
			if (ErpService.getInstance().isV17() && !fieldSet.contains("qty_done"))
			{
				itemQty = mPackOperation.getInitialDemandOfMove();
			}
			else
			{
				itemQty = mPackOperation.getProductQTY();
			}
		}
		else
		{
			itemQty = mPackOperation.getProductQTY();
		}

		if (isRfid)
		{
			// Reserved text uses plain String.valueOf (3 becomes "3.0"), unlike the floatToString
			// used for the done/to-do text.
			String itemQtyStr = String.valueOf(itemQty);
			// A done picking shows only the done quantity and hides the reserved block.
			if(stockPicking.isDone()){
				holder.productQty.setText(doneQtyStr);
				holder.reservedQtyContainer.setVisibility(View.GONE);
			}else {
				holder.reservedQtyContainer.setVisibility(View.VISIBLE);
				// format_done_todo takes the done string first, then the to-do string.
				holder.productQty.setText(mContext.getString(R.string.format_done_todo, doneQtyStr, ValueHelper.floatToString(itemQty)));
				holder.reservedQty.setText(itemQtyStr);
			}
		}
		else
		{
			holder.reservedQtyContainer.setVisibility(View.GONE);
			String itemQtyStr = ValueHelper.floatToString(itemQty);
			if(stockPicking.isDone()){
				holder.productQty.setText(doneQtyStr);
			}else {
				holder.productQty.setText(mContext.getString(R.string.format_done_todo, doneQtyStr, itemQtyStr));
			}
			// On V9 and V10, the initial-quantity text set earlier is overwritten with the to-do
			// quantity.
			if (ErpService.getInstance().isV9And10())
			{
				holder.initialQty.setText(itemQtyStr);
			}
		}

		//Add locate link
		if (isRfid && mPackOperation.getIntValue(FIELD_SCANNED_RFID_TAG_ITEMS_COUNT) > 0)
		{
			// The span's click passes the operation captured for this row. Setting
			// LinkMovementMethod is what makes the span receive clicks.
			ClickableSpannableString locateLink = new ClickableSpannableString(getContext().getString(R.string.label_locate), (Consumer<View>) view -> listener.onLocateClick(mPackOperation));
			holder.labelLocate.setText(locateLink);
			holder.labelLocate.setVisibility(View.VISIBLE);
			holder.labelLocate.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else
		{
			holder.labelLocate.setVisibility(View.GONE);
		}

		// Done is parsed back from its string, so the V17 unpicked "0" counts as zero. For an open
		// picking with to-do 4: done 0 gives dark blue, done 6 gives dark red (compared with the
		// raw done quantity), and done 2 gives the default. An equal quantity or a done picking
		// gives the fill drawable.
		if (!stockPicking.isDone() && itemQty != ValueHelper.dataToFloat(doneQtyStr)) {
			if(ValueHelper.dataToFloat(doneQtyStr) == 0){
				holder.backgroundView.setBackgroundResource(R.color.dark_blue_40);
			}else if(itemQty < mPackOperation.getDoneQTY()){
				holder.backgroundView.setBackgroundResource(R.color.dark_red);
			}else{
				holder.backgroundView.setBackgroundResource(R.drawable.packing_line_default);
			}
		}else{
			holder.backgroundView.setBackgroundResource(R.drawable.packing_line_fill);
		}
	}

	@Override
	public int getItemViewType(int position) {
		PackingItem packingItem = packOperations.get(position);
		return packingItem.isHeader ? TYPE_TITLE : TYPE_CARD;
	}

	@Override
	public int getItemCount() {
		return packOperations.size();
	}

	public List<PackingItem> getItems()
	{
		return packOperations;
	}

	/**
	 * One holder serves both layouts; bind code touches only title and btnUnpack on title rows and
	 * the remaining fields on card rows.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		private View view;

		private TextView title;
		private TextView btnUnpack;
		private LinearLayout backgroundView;
		private TextView productName;
		private TextView productLot;
		private TextView productQty;
		private TextView sourceLocation;
		private TextView pickingCarrier;
		private TextView qtyOnHand;
		private TextView initialQty;
		private TextView inventoryLineOwner;

		private TextView reservedQty;
		private LinearLayout reservedQtyContainer;
		private TextView labelLocate;

		public ViewHolder(View v) {
			super(v);
			title = (TextView) v.findViewById(R.id.package_title);
			btnUnpack = (TextView) v.findViewById(R.id.btn_unpack);
			backgroundView = (LinearLayout) v.findViewById(R.id.state_view);
			productName = (TextView)v.findViewById(R.id.product_name);
			productLot = (TextView)v.findViewById(R.id.product_lot);
			productQty = (TextView)v.findViewById(R.id.product_qty);
			sourceLocation = (TextView)v.findViewById(R.id.source_location);
			pickingCarrier = (TextView) v.findViewById(R.id.textViewCarrier);
			qtyOnHand = v.findViewById(R.id.qty_on_hand);
			initialQty = v.findViewById(R.id.initial_qty);
			inventoryLineOwner = v.findViewById(R.id.inventory_line_owner);

			reservedQty = v.findViewById(R.id.reserved_qty);
			reservedQtyContainer = v.findViewById(R.id.reserved_container);
			labelLocate = v.findViewById(R.id.label_locate);

			view = v;
		}
	}

	/**
	 * Package holder class
	 *
	 */
	public static class PackingItem{
		/**
		 * Null for title items; set only by the operation constructor.
		 */
		private PackOperation mPackOperation;
		private String mTitle;
		private boolean isHeader;
		private boolean isPackage;

		/**
		 * Title constructor: marks the item as a header and leaves the operation null.
		 */
		public PackingItem(String title, boolean isPackage){
			this.mTitle = title;
			this.isHeader = true;
			this.isPackage = isPackage;
		}

		/**
		 * Card constructor: isHeader stays false, which makes getItemViewType return TYPE_CARD.
		 */
		public PackingItem(PackOperation packOperation){
			this.mPackOperation = packOperation;
		}

		public PackOperation getPackOperation(){
			return mPackOperation;
		}

		public boolean isHeader() {
			return isHeader;
		}

		public boolean isPackageTitle(){
			return isPackage;
		}

		public String getTitle(){
			return mTitle;
		}
	}

	/**
	 * Implemented by the host; called from the locate span with the operation of the clicked card.
	 */
	public interface ClickListener
	{
		/**
		 * Handle locate click
		 * @param operation - pack operation
		 */
		void onLocateClick(PackOperation operation);
	}
}
