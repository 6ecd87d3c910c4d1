/*
 * Drives an expandable list whose groups are records and whose children are the stock quants filed
 * under each group's id in a TreeMap. Group rows show the record's name and child rows the quant's
 * name, reusing recycled views when given. A group with no entry in the map, or an empty one,
 * shows no children.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.TreeMap;

public class QuantsAdapter extends BaseExpandableListAdapter {
    protected final Context mContext;
    private final List<? extends ErpRecord> mRecords;
    /**
     * TreeMap.get finds keys through the map's ordering of ErpId, not through equals.
     */
    private final TreeMap<ErpId, List<StockQuantity>> mQuants;

    public QuantsAdapter(Context context, List<? extends ErpRecord> records, TreeMap<ErpId, List<StockQuantity>> mQuants) {
        mContext = context;
        mRecords = records;
        this.mQuants = mQuants;
    }

    @Override
    public int getGroupCount() {
        return mRecords.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ErpRecord erpRecord = getGroup(groupPosition);

        // A missing key gives null, and null or empty both count as 0 children.
        List<StockQuantity> quantsList = mQuants.get(erpRecord.getId());
        return ValueHelper.isEmpty(quantsList) ? 0 : quantsList.size();
    }

    @Override
    public ErpRecord getGroup(int groupPosition) {
        return mRecords.get(groupPosition);
    }

    @Override
    public StockQuantity getChild(int groupPosition, int childPosition) {
        // Assumes the group has a list in the map; getChildrenCount returns 0 otherwise, so no
        // valid child position exists for such a group.
        return mQuants.get(getGroup(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The product is not unique: child 3 of group 2 and child 2 of group 3 both give 6, and
        // every child of group 0 gives 0. hasStableIds reports false.
        return groupPosition * childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled view is reused; a new one is inflated only when none is given.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_info_group, parent, false);
        }
        ErpRecord group = getGroup(groupPosition);
        TextView txtTitle = view.findViewById(R.id.group_title);
        txtTitle.setText(group.getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // A recycled view is reused; a new one is inflated only when none is given.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_info_child, parent, false);
        }
        StockQuantity child = getChild(groupPosition, childPosition);
        TextView txtTitle = view.findViewById(R.id.child_title);
        txtTitle.setText(child.getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection.
        return true;
    }
}
