/*
 * Shows search results as rows with a fixed operations title above each ErpIdPair's value, and
 * reports taps, along with the current model string, to a TransferPickingListener. The list is
 * held by reference: both the constructor and setData store the caller's list, and setData redraws
 * every row. The model is null until setModel is called, and taps made before that pass null to
 * the listener.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import java.util.List;

public class GlobalSearchRecyclerAdapter extends RecyclerView.Adapter<GlobalSearchRecyclerAdapter.ViewHolder> {

	private String model;

	public void setModel(String model) {
		this.model = model;
	}

	public interface TransferPickingListener {
		void onItemClick(ErpIdPair record, String model);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView groupTitle;
		TextView groupValue;

		public ViewHolder(View itemView) {
			super(itemView);
			groupTitle = itemView.findViewById(R.id.group_title);
			groupValue = itemView.findViewById(R.id.group_value);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition returns NO_POSITION while the holder is being removed or the data
			// is changing; the guard drops such taps, as well as every tap when no listener was
			// given.
			int position = getAdapterPosition();
			if (mListener != null && position != RecyclerView.NO_POSITION)
				mListener.onItemClick(mItems.get(position), model);

		}
	}

	private final Context mContext;
	private List<ErpIdPair> mItems;
	private final TransferPickingListener mListener;

	public GlobalSearchRecyclerAdapter(Context mContext, List<ErpIdPair> mItems,
	                                   TransferPickingListener mListener) {
		this.mContext = mContext;
		this.mItems = mItems;
		this.mListener = mListener;
	}

	public void setData(List<ErpIdPair> items) {
		this.mItems = items;
		notifyDataSetChanged();
	}

	private Context getContext() {
		return mContext;
	}

	@NonNull
	@Override
	public GlobalSearchRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflates with the context given to the constructor rather than the parent's context.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_global_search, parent, false);
		return new GlobalSearchRecyclerAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull GlobalSearchRecyclerAdapter.ViewHolder holder, int position) {
		ErpIdPair itemModel = mItems.get(position);
		// Every row shows the same title resource; only the value differs.
		holder.groupTitle.setText(R.string.title_operations);
		holder.groupValue.setText(itemModel.getValue());
	}

	@Override
	public int getItemCount() {
		// mItems must be non-null, because a null list fails here.
		return mItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
