/*
 * Shows ErpIdPair values in a list with one trimmed value per row, and grows the list in batches.
 * A caller hands a batch to setPortion, then appendCachedData adds every entry of that batch to
 * the adapter. cacheInBackground loads nothing itself and always returns false, so new rows come
 * only from batches supplied from outside.
 */
package com.bririzo.merp.ui.action.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.commonsware.cwac.adapter.EndlessAdapter;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import java.util.List;

public class ModelPickerAdapter extends ArrayAdapter<ErpIdPair> implements EndlessAdapter{

    /**
     * Last batch given to setPortion; it stays stored after appendCachedData, so each further call
     * appends the same entries again until it is replaced.
     */
    private List<ErpIdPair> mPortion;

    public ModelPickerAdapter(@NonNull Context context) {
        super(context, R.layout.list_item_tree);
    }

    /**
     * Reuses a recycled row when one is given; a null item leaves the row's text unchanged.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_model_picker, parent, false);
        }

        ErpIdPair item = getItem(position);
        TextView itemName = convertView.findViewById(R.id.item_name);
        if(item != null) {
            itemName.setText(item.getValue().trim());
        }
        return convertView;
    }

    @Override
    public void appendCachedData() {
        if(mPortion != null) {
            for(ErpIdPair item: mPortion) {
                add(item);
            }
        }
    }

    @Override
    public boolean cacheInBackground() {
        return false;
    }

    public void setPortion(List<ErpIdPair> portion) {
        mPortion = portion;
    }
}
