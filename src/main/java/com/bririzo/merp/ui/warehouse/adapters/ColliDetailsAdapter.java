/*
 * Lists packaging (colli) rows with count, length, width, height and weight, and reports edit and
 * delete taps to an ItemClickListener. As a ListAdapter it takes whole lists and lets
 * ColliDetailsComparator diff them: rows match by id and are redrawn when equals reports a change.
 * Each ViewHolder wires its listeners once, at creation, and remembers the item from its latest
 * bind. A tap therefore reports whatever item the reused holder currently shows.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.util.ValueHelper;

import java.util.Locale;

public class ColliDetailsAdapter extends ListAdapter<PackagingDetails, ColliDetailsAdapter.ViewHolder> {
	private final ItemClickListener clickListener;

	/**
	 * Both callbacks receive the PackagingDetails bound to the tapped row.
	 */
	public interface ItemClickListener {
		void onEditClicked(PackagingDetails details);

		void onDeleteClicked(PackagingDetails details);
	}

	public ColliDetailsAdapter(ItemClickListener clickListener) {
		super(new ColliDetailsComparator());
		this.clickListener = clickListener;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_colli_details, parent, false);
		return new ViewHolder(view, clickListener);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		PackagingDetails item = getItem(position);
		// A null item leaves the holder's previous texts and remembered item in place.
		if (item != null) {
			holder.bind(item);
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView colliText;
		private final TextView lengthText;
		private final TextView widthText;
		private final TextView heightText;
		private final TextView weightText;
		/**
		 * Set on each bind and read by both click lambdas; it is null until the first bind.
		 */
		private PackagingDetails packagingDetails;

		public ViewHolder(@NonNull View itemView, ItemClickListener clickListener) {
			super(itemView);
			colliText = itemView.findViewById(R.id.colli_text);
			lengthText = itemView.findViewById(R.id.length_text);
			widthText = itemView.findViewById(R.id.width_text);
			heightText = itemView.findViewById(R.id.height_text);
			weightText = itemView.findViewById(R.id.weight_text);
			Button deleteButton = itemView.findViewById(R.id.btn_delete);
			// A tap anywhere on the row means edit; the delete button has its own listener, so its
			// taps report delete instead.
			itemView.setOnClickListener(view -> {
					clickListener.onEditClicked(packagingDetails);
			});
			deleteButton.setOnClickListener(view -> {
				clickListener.onDeleteClicked(packagingDetails);
			});
		}

		public void bind(PackagingDetails packagingDetails) {
			this.packagingDetails = packagingDetails;

			// The count is formatted with %d in the default locale, so it must be an integral
			// value and its digits follow that locale.
			colliText.setText(String.format(Locale.getDefault(), "%d", packagingDetails.getColli()));
			lengthText.setText(packagingDetails.getColliLength());
			widthText.setText(packagingDetails.getColliWidth());
			heightText.setText(packagingDetails.getColliHeight());
			weightText.setText(packagingDetails.getColliWeight());
		}
	}

	static class ColliDetailsComparator extends DiffUtil.ItemCallback<PackagingDetails> {
		@Override
		public boolean areItemsTheSame(@NonNull PackagingDetails oldItem, @NonNull PackagingDetails newItem) {
			// Rows count as the same item when their ids match; the second method then uses
			// PackagingDetails.equals to decide whether a matched row needs rebinding.
			return ValueHelper.eq(oldItem.getId(), newItem.getId());
		}

		@Override
		public boolean areContentsTheSame(@NonNull PackagingDetails oldItem, @NonNull PackagingDetails newItem) {
			return oldItem.equals(newItem);
		}
	}

}
