/*
 * Shows stock quantities as inventory-count rows and turns each button press into an action code
 * sent to a TransferPickingListener. Lists enter through setData or submitList, which replace
 * every element with its copy() before the ListAdapter diffs them with BaseErpRecordDiffCallback.
 * onBindViewHolder reads the current InventoryOdoo15Settings and the RFID flag to decide which
 * quantity fields show, which label the set button takes and which colour marks the row.
 * setSettings rebinds all rows when the settings differ, while setDateFormat takes effect only at
 * the next bind. Plus and minus send adjusted copies; the other actions send the bound item
 * itself.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.InventoryOdoo15ListItemBinding;
import com.bririzo.merp.ui.util.BaseErpRecordDiffCallback;
import com.bririzo.merp.ui.warehouse.model.InventoryOdoo15Settings;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ValueHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryOdoo15Adapter extends ListAdapter<StockQuantity, InventoryOdoo15Adapter.ViewHolder>
		implements ListDataAdapter<StockQuantity>, ErpDataAdapter<StockQuantity> {
	/**
	 * Action codes passed to TransferPickingListener.onPerformAction together with the affected
	 * row's item.
	 */
	public final static int CLEAR_ACTION = 1;
	public final static int SET_ACTION = 2;
	public final static int HISTORY_ACTION = 3;
	public final static int APPLY_ACTION = 4;
	public final static int PLUS_ACTION = 5;
	public final static int MINUS_ACTION = 6;
	public final static int SET_TO_ZERO_ACTION = 7;
	public final static int INFO_ACTION = 8;
	public final static int FOCUS_ACTION = 9;

	private final Context mContext;
	private final TransferPickingListener<StockQuantity> mListener;
	private ColorStateList colorStateList;
	/**
	 * When true, the on-hand, difference and available fields and their titles are set to GONE on
	 * every row, whatever the settings say.
	 */
	private final boolean isRFIDInventory;
	private DateFormat dateFormat;
	/**
	 * Starts with all three options off, so rows show quantities, the apply button and the plain
	 * set label until setSettings supplies other values.
	 */
	private InventoryOdoo15Settings settings = new InventoryOdoo15Settings(false, false, false);

	public InventoryOdoo15Adapter(Context context, List<StockQuantity> list,
	                              TransferPickingListener<StockQuantity> mListener, boolean isRFIDInventory) {
		super(new BaseErpRecordDiffCallback<>());
		mContext = context;
		this.mListener = mListener;
		this.isRFIDInventory = isRFIDInventory;
		setData(list);
	}

	/**
	 * Same as the public constructor, but the caller supplies the AsyncDifferConfig instead of the
	 * default diff callback.
	 */
	InventoryOdoo15Adapter(Context context, List<StockQuantity> list,
	                       TransferPickingListener<StockQuantity> mListener, boolean isRFIDInventory,
	                       @NonNull AsyncDifferConfig<StockQuantity> asyncConfig) {
		super(asyncConfig);
		mContext = context;
		this.mListener = mListener;
		this.isRFIDInventory = isRFIDInventory;
		setData(list);
	}

	@Override
	public void submitList(List<StockQuantity> list) {
		super.submitList(copyOf(list));
	}

	@Override
	public void setData(List<StockQuantity> list) {
		submitList(list);
	}

	@Override
	public List getItems() {
		return getCurrentList();
	}

	/**
	 * A null list yields an empty list, so submitting null clears the rows.
	 */
	private List<StockQuantity> copyOf(List<StockQuantity> list) {
		List<StockQuantity> copied = new ArrayList<>();
		if (list != null) {
			for (StockQuantity item : list) {
				copied.add(item.copy());
			}
		}
		return copied;
	}

	public void setSettings(InventoryOdoo15Settings settings) {
		// Only a differing settings object triggers a rebind of every row, from 0 through
		// getItemCount(); equal settings are ignored.
		if (!this.settings.equals(settings)) {
			this.settings = settings;
			notifyItemRangeChanged(0, getItemCount());
		}
	}

	public void setDateFormat(DateFormat format) {
		this.dateFormat = format;
	}

	private Context getContext() {
		return mContext;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Resolves the theme colour darkBlue20 into a single-entry ColorStateList whose empty
		// state array matches every state; onBindViewHolder uses it as the tint of focused rows.
		TypedValue typedValue = new TypedValue();
		mContext.getTheme().resolveAttribute(R.attr.darkBlue20, typedValue, true);
		int[][] states = new int[][] {
				new int[] {}
		};
		final int[] colors = new int[] {
				typedValue.data
		};
		colorStateList = new ColorStateList(states, colors);

		View view = inflater.inflate(R.layout.inventory_odoo15_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull InventoryOdoo15Adapter.ViewHolder holder, int position) {
		StockQuantity item = getItem(position);
		holder.binding.tvName.setText(item.getProduct().getValue());
		holder.binding.tvLocation.setText(item.getLocation().getValue());
		// The unit of measure is optional and a missing one shows as an empty string, whereas
		// product and location are read without a null check.
		String uom = item.getUnitsOfMeasure() != null ? item.getUnitsOfMeasure().getValue() : "";
		if (isRFIDInventory) {
			holder.binding.tvOnHand.setVisibility(View.GONE);
			holder.binding.tvOnHandTitle.setVisibility(View.GONE);
			holder.binding.tvDifference.setVisibility(View.GONE);
			holder.binding.tvDifferenceTitle.setVisibility(View.GONE);
			holder.binding.tvAvailable.setVisibility(View.GONE);
			holder.binding.tvAvailableTitle.setVisibility(View.GONE);
		}

		holder.binding.tvOnHand.setText(ValueHelper.getStringBeautyFormat(item.getQuantity()));
		// Precedence: RFID gives GONE; otherwise the hide-quantity setting gives INVISIBLE, which
		// keeps the layout space; otherwise VISIBLE.
		holder.binding.tvOnHand.setVisibility(isRFIDInventory ? View.GONE : isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);
		holder.binding.tvOnHandTitle.setVisibility(isRFIDInventory ? View.GONE : isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);
		holder.binding.tvCountedQty.setText(ValueHelper.getStringBeautyFormat(item.getInventoryQty()));
		holder.binding.tvDifference.setText(ValueHelper.getStringBeautyFormat(item.getInventoryDiffQty()));
		holder.binding.tvDifference.setVisibility(isRFIDInventory ? View.GONE : isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);
		holder.binding.tvDifferenceTitle.setVisibility(isRFIDInventory ? View.GONE : isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);
		holder.binding.tvAvailable.setText(ValueHelper.getStringBeautyFormat(item.getAvailableQty()));
		holder.binding.tvAvailable.setVisibility(isRFIDInventory ? View.GONE : isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);
		holder.binding.tvAvailableTitle.setVisibility(isRFIDInventory ? View.GONE : isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);
		holder.binding.tvUom.setText(uom);

		ValueHelper.setValue(holder.binding.tvLot, item.getLot());
		ValueHelper.setValue(holder.binding.tvPackage, item.getPackage());
		ValueHelper.setValue(holder.binding.tvOwner, item.getOwner());
		ValueHelper.setValue(holder.binding.tvUser, item.getUser());
		// The inventory date is read by key. bindDate hides either date when the date itself or
		// the date format is missing.
		bindDate(holder.binding.tvDate, item.getDateValue("inventory_date"));
		bindDate(holder.binding.tvExpirationDate, item.getLotExpirationDate());

		// Minus is enabled only when the counted text just set parses above zero: "0" disables it
		// and "2" enables it.
		holder.binding.ibMinus.setEnabled(ValueHelper.dataToFloat(
				holder.binding.tvCountedQty.getText().toString()) > 0f);

		// A set count offers Clear and, unless settings hide it, Apply. An unset count offers Set,
		// or Set to zero when counting starts from zero, and never shows Apply.
		if (item.isInventorySet()) {
			holder.binding.actionSet.setText(R.string.title_clear);
			holder.binding.actionApply.setVisibility(isHideApplyButton() ? View.GONE : View.VISIBLE);
			holder.binding.tvDifference.setVisibility(!isRFIDInventory ? View.VISIBLE : View.GONE);
		} else {
			holder.binding.actionSet.setText(isStartCountFromZero() ? R.string.set_to_zero : R.string.set);
			holder.binding.actionApply.setVisibility(View.GONE);
			holder.binding.tvDifference.setVisibility(!isRFIDInventory ? View.INVISIBLE : View.GONE);
		}
		holder.binding.tvDifference.setVisibility(isRFIDInventory ? View.GONE : isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);

		// Listeners are reattached on every bind and capture this row's item. Plus sends a copy
		// with the count raised by one, and the shown item stays unchanged until a new list
		// arrives.
		holder.binding.ibPlus.setOnClickListener(v -> {
			StockQuantity copy = item.copy();
			copy.setInventoryQty(item.getInventoryQty() + 1);
			mListener.onPerformAction(copy, PLUS_ACTION);
		});
		holder.binding.ibMinus.setOnClickListener(v -> {
			// The count is clamped at zero: 0.5 becomes -0.5 and is sent as 0.
			float newQty = item.getInventoryQty() - 1;
			newQty = newQty >= 0 ? newQty : 0;
			StockQuantity copy = item.copy();
			copy.setInventoryQty(newQty);
			mListener.onPerformAction(copy, MINUS_ACTION);
		});
		holder.binding.actionSet.setOnClickListener(v -> {
			// This is the same check that chose the label above, so the code sent matches the
			// label shown: Clear sends CLEAR_ACTION, and Set sends SET_ACTION or
			// SET_TO_ZERO_ACTION.
			if (item.isInventorySet()) {
				mListener.onPerformAction(item, CLEAR_ACTION);
			} else {
				mListener.onPerformAction(item, isStartCountFromZero() ? SET_TO_ZERO_ACTION : SET_ACTION);
			}
		});
		holder.binding.actionApply.setOnClickListener(v -> mListener.onPerformAction(item, APPLY_ACTION));
		holder.binding.actionHistory.setOnClickListener(v -> mListener.onPerformAction(item, HISTORY_ACTION));
		holder.binding.btnInfo.setOnClickListener(v -> mListener.onPerformAction(item, INFO_ACTION));
		// Tapping the row asks for focus only when the item is not already focused, so repeated
		// taps on the focused row send nothing.
		holder.binding.getRoot().setOnClickListener(v -> {
			if (!item.isFocus()) {
				mListener.onPerformAction(item, FOCUS_ACTION);
			}
		});
		// Tapping the counted quantity goes through onItemClick instead of an action code.
		holder.binding.tvCountedQty.setOnClickListener(v -> mListener.onItemClick(item));

		// Row state colour, with an on-hand quantity of 10: an unset count is light gray, a count
		// of 10 uses the fill drawables, 12 (over) uses dark red, and 8 (under) uses the default
		// line with the yellow button background.
		if (!item.isInventorySet()) {
			holder.binding.stateView.setBackgroundResource(R.color.light_gray);
			holder.binding.buttonsPanel.setBackgroundResource(R.drawable.adj_btns_background);
		} else if (item.getInventoryQty() == item.getQuantity()) {
			holder.binding.stateView.setBackgroundResource(R.drawable.packing_line_fill);
			holder.binding.buttonsPanel.setBackgroundResource(R.drawable.adj_btns_background_fill);
		} else if (item.getQuantity() < item.getInventoryQty()) {
			holder.binding.stateView.setBackgroundResource(R.color.dark_red);
			holder.binding.buttonsPanel.setBackgroundResource(R.drawable.adj_btns_background_red);
		} else {
			holder.binding.stateView.setBackgroundResource(R.drawable.packing_line_default);
			holder.binding.buttonsPanel.setBackgroundResource(R.drawable.adj_btns_background_yellow);
		}
		// With quantities hidden, the state bar becomes invisible and the buttons panel falls back
		// to the neutral background, so the colour cannot reveal how the count compares with the
		// on-hand quantity.
		holder.binding.stateView.setVisibility(isHideProductQuantity() ? View.INVISIBLE : View.VISIBLE);

		if (isHideProductQuantity()) {
			holder.binding.buttonsPanel.setBackgroundResource(R.drawable.adj_btns_background);
		}

		// Focused rows take the darkBlue20 tint; all others clear it, because holders are reused.
		if (item.isFocus()) {
			holder.binding.mainView.setBackgroundTintList(colorStateList);
		} else {
			holder.binding.mainView.setBackgroundTintList(null);
		}

	}

	/**
	 * Shows the formatted date, or removes the view with GONE when the date or the date format is
	 * null.
	 */
	private void bindDate(TextView target, Date date) {
		if (date != null && dateFormat != null) {
			target.setText(dateFormat.format(date));
			target.setVisibility(View.VISIBLE);
		} else {
			target.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the view binding created once per inflated row; onBindViewHolder reaches every view
	 * through it.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final InventoryOdoo15ListItemBinding binding;
		public ViewHolder(View view) {
			super(view);
			binding = InventoryOdoo15ListItemBinding.bind(view);
		}

	}

	/**
	 * These read the current settings object on each bind, so a change through setSettings appears
	 * once its rebind runs.
	 */
	private boolean isHideProductQuantity() {
		return settings.isHideProductQuantity();
	}

	private boolean isHideApplyButton() {
		return settings.isHideApplyButton();
	}

	private boolean isStartCountFromZero() {
		return settings.isStartCountFromZero();
	}

}
