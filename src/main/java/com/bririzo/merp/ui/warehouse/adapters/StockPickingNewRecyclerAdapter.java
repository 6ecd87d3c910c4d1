/*
 * Binds transfer rows into cards and turns card taps, card buttons and popup choices into action
 * codes sent to a TransferPickingListener. onBindViewHolder fills each field and hides the empty
 * ones through setText. The list type and the batch-menus flag decide which buttons and anchors
 * show. showPopup builds its menu again on each tap from the picking's flags. setData replaces the
 * whole list and redraws every row. Dates are formatted in the ErpService session's time zone, so
 * that session must exist before rows bind.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ListItemStockPickingBinding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

/**
 * Transfer cards. A tap opens the transfer; the card's buttons and popup menu report an action code
 * to the listener (see StockPickingListPresenter.onPerformAction). The popup is offered on the
 * transfer lists and on the transfers of a batch; batch menus add print and validate buttons to
 * each card.
 */
public class StockPickingNewRecyclerAdapter extends BaseListAdapter<StockPicking, StockPickingNewRecyclerAdapter.ViewHolder> {

    /**
     * These are the action codes handed to the listener together with the picking. This adapter
     * never sends the values 4 to 6.
     */
    public static final int ACTION_VALIDATE = 0;
    public static final int ACTION_PRINT = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_DETAILS = 3;
    public static final int ACTION_REMOVE_FROM_BATCH = 7;
    public static final int ACTION_ADD_NEW_ITEM = 8;
    public static final int ACTION_OPEN_BATCH = 9;
    public static final int ACTION_TEAM_MODE = 10;

    private final ListType mListType;
    private final Context mContext;
    /**
     * When this is true, each card shows its own print and validate buttons and the popup leaves
     * those entries out, so each action appears in one place only.
     */
    private final boolean isBatchMenus;
    private final TransferPickingListener<StockPicking> mListener;

    /**
     * Single-list form, with no batch buttons on the cards.
     */
    public StockPickingNewRecyclerAdapter(ListType listType, Context context, List<StockPicking> items,
                                          TransferPickingListener<StockPicking> listener) {
        this(listType, context, items, false, listener);
    }

    public StockPickingNewRecyclerAdapter(ListType listType, Context context, List<StockPicking> items,
                                          boolean isBatchMenus, TransferPickingListener<StockPicking> listener) {
        mListType = listType;
        mContext = context;
        // The caller's list is held as given. Changes the caller makes to it show only after a
        // notify call, such as the one in setData.
        mItems = items;
        this.isBatchMenus = isBatchMenus;
        mListener = listener;
    }

    @Override
    public void setData(List<StockPicking> items) {
        mItems = items;
        // This is a full redraw with no diffing, so every visible row rebinds and item animations
        // are lost.
        notifyDataSetChanged();
    }

    @Override
    public List getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing, so no row binds until setData supplies
        // items.
        return mItems == null ? 0 : mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemStockPickingBinding.inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StockPicking picking = mItems.get(position);
        final ListItemStockPickingBinding binding = holder.binding;

        binding.pickingHeadline.setText(picking.getReference());

        StockPickingState state = picking.getState();
        binding.textViewState.setText(state.getResource());
        // The state enum supplies a color resource, which is resolved against this adapter's
        // context and used as the badge tint.
        binding.textViewState.setBackgroundTintList(
                ColorStateList.valueOf(ContextCompat.getColor(mContext, state.getColor())));

        ValueHelper.setValue(binding.textViewPartner, picking.getPartner());
        ValueHelper.setValue(binding.textViewDest, picking.getDestination());
        ValueHelper.setValue(binding.textViewBackOrder, picking.getBackOrder());
        ValueHelper.setValue(binding.textViewCarrier, picking.getCarrier());
        ValueHelper.setValue(binding.textViewAssignedUser, picking.getResponsibleUser());
        // Plain strings from here on go through setText, which hides a view whose text is empty so
        // the card takes no space for it.
        setText(binding.textViewSourceDocument, picking.getSourceDocument());
        setText(binding.textViewWeight, picking.getWeightWithUom());
        setText(binding.tvAvailability, picking.getStringValue(StockPicking.FIELD_PRODUCTS_AVAILABILITY));
        setText(binding.tvOrderNr, picking.getStringValue(StockPicking.FIELD_ORDER_NUMBER));
        setText(binding.tvRecipientName, picking.getStringValue(StockPicking.FIELD_RECIPIENT_NAME));
        // formatDate returns null for a missing date, and setText then hides the date row.
        setText(binding.textViewDate, formatDate(picking.getScheduledDatePicking()));

        // The priority row shows only priorities that have a label.
        int priorityRes = picking.getPriority().getResource();
        // A resource id of 0 means the priority has no label. TextView.setText(0) would throw
        // Resources.NotFoundException, so the text is set only for nonzero ids.
        if (priorityRes != 0) {
            binding.textViewPrioritiseOrders.setText(priorityRes);
        }
        binding.textViewPrioritiseOrders.setVisibility(priorityRes != 0 ? View.VISIBLE : View.GONE);
        binding.textViewPrioritiseOrdersLabel.setVisibility(priorityRes != 0 ? View.VISIBLE : View.GONE);

        // The related batch opens from the plain transfer list only.
        ErpIdPair batch = picking.getBatchId();
        if (batch != null && mListType == ListType.STOCK_PICKING) {
            binding.tvRelatedBatch.setText(batch.getValue());
            binding.tvRelatedBatch.setVisibility(View.VISIBLE);
            // The lambda captures this row's picking and is set again on every bind. Without that,
            // a reused holder would act on the row it showed before.
            binding.tvRelatedBatch.setOnClickListener(v -> mListener.onPerformAction(picking, ACTION_OPEN_BATCH));
        } else {
            binding.tvRelatedBatch.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled card from opening a batch it no longer shows.
            binding.tvRelatedBatch.setOnClickListener(null);
        }

        if (picking.isTeamModeSessionActive()) {
            String initiator = picking.getTeamModeInitiatorName();
            // With no initiator name the badge uses the generic text. Otherwise the name fills the
            // format argument of team_mode_session_active_by.
            binding.tvTeamModeBadge.setText(ValueHelper.isEmpty(initiator)
                    ? mContext.getString(R.string.team_mode_session_active)
                    : mContext.getString(R.string.team_mode_session_active_by, initiator));
            binding.tvTeamModeBadge.setVisibility(View.VISIBLE);
        } else {
            binding.tvTeamModeBadge.setVisibility(View.GONE);
        }

        // Every flag sets visibility both ways, because a reused holder may come from a row with
        // different flags. Validate also needs the picking's own isShowValidate.
        binding.batchTransfersBtnsLayout.setVisibility(isBatchMenus ? View.VISIBLE : View.GONE);
        binding.actionPrint.setVisibility(isBatchMenus ? View.VISIBLE : View.GONE);
        binding.actionValidateTransfer.setVisibility(isBatchMenus && picking.isShowValidate() ? View.VISIBLE : View.GONE);
        // Listeners are set even on hidden buttons. A GONE view takes no taps, so only the visible
        // buttons act.
        binding.actionPrint.setOnClickListener(v -> mListener.onPerformAction(picking, ACTION_PRINT));
        binding.actionValidateTransfer.setOnClickListener(v -> mListener.onPerformAction(picking, ACTION_VALIDATE));

        // Only these two list types get the popup anchor. For other types the anchor is hidden and
        // its listener cleared.
        boolean hasPopup = mListType == ListType.STOCK_PICKING || mListType == ListType.BATCH_TRANSFERS;
        binding.popupAnchor.setVisibility(hasPopup ? View.VISIBLE : View.GONE);
        binding.popupAnchor.setOnClickListener(hasPopup ? v -> showPopup(binding, picking) : null);

        // A tap anywhere else on the card goes to onItemClick.
        binding.getRoot().setOnClickListener(v -> mListener.onItemClick(picking));
    }

    /**
     * Builds a new menu on each tap from the picking's current flags. Each menu id maps to exactly
     * one action code in the click listener below.
     */
    private void showPopup(ListItemStockPickingBinding binding, StockPicking picking) {
        // The popup is anchored to the card's bottom anchor view and aligned to its end edge.
        PopupMenu popup = new PopupMenu(mContext, binding.bottomAnchor, Gravity.END);
        Menu menu = popup.getMenu();
        // Cancel and team mode are offered only while the transfer is neither done nor canceled.
        boolean isOpen = !picking.isDone() && !picking.isCanceled();
        menu.add(Menu.NONE, R.id.picking_details, Menu.NONE, R.string.title_details);
        // In batch menus, validate and print are card buttons instead, so they are left out of the
        // popup here.
        if (!isBatchMenus) {
            if (picking.isShowValidate()) {
                menu.add(Menu.NONE, R.id.picking_validate, Menu.NONE, R.string.validate);
            }
            menu.add(Menu.NONE, R.id.picking_print, Menu.NONE, R.string.toolbar_group_print);
        }
        if (isOpen) {
            menu.add(Menu.NONE, R.id.picking_cancel, Menu.NONE, R.string.cancel);
        }
        // Adding an item and removing the transfer apply only to the transfers of a batch.
        if (mListType == ListType.BATCH_TRANSFERS) {
            menu.add(Menu.NONE, R.id.action_add_new_item, Menu.NONE, R.string.add_new_item);
            menu.add(Menu.NONE, R.id.action_remove_transfer, Menu.NONE, R.string.title_remove);
        }
        // The team mode entry also needs the feature switch to be on.
        if (isOpen && TeamModeFeature.INSTANCE.isEnabled()) {
            menu.add(Menu.NONE, R.id.picking_start_team_mode, Menu.NONE, R.string.team_mode_session_title);
        }
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.picking_details) {
                mListener.onPerformAction(picking, ACTION_DETAILS);
            } else if (id == R.id.picking_validate) {
                mListener.onPerformAction(picking, ACTION_VALIDATE);
            } else if (id == R.id.picking_print) {
                mListener.onPerformAction(picking, ACTION_PRINT);
            } else if (id == R.id.picking_cancel) {
                mListener.onPerformAction(picking, ACTION_CANCEL);
            } else if (id == R.id.action_add_new_item) {
                mListener.onPerformAction(picking, ACTION_ADD_NEW_ITEM);
            } else if (id == R.id.action_remove_transfer) {
                mListener.onPerformAction(picking, ACTION_REMOVE_FROM_BATCH);
            } else if (id == R.id.picking_start_team_mode) {
                mListener.onPerformAction(picking, ACTION_TEAM_MODE);
            }
            // Returning true marks every click as handled, including any id not matched above.
            return true;
        });
        popup.show();
    }

    /**
     * applyDateTimeTranslation returns an Object, which is turned into text here. A null result
     * stays null, and setText then hides the row.
     */
    private String formatDate(Date date) {
        if (date == null) return null;
        Object formatted = ValueHelper.applyDateTimeTranslation(mContext, date, ErpFieldType.DATE_TIME,
                ErpService.getInstance().getSession().getTimeZone());
        return formatted != null ? formatted.toString() : null;
    }

    /**
     * Null or empty text hides the view instead of leaving a blank line. Non-empty text makes the
     * view visible again after a reused holder had hidden it.
     */
    private static void setText(TextView textView, String text) {
        if (ValueHelper.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the generated binding, so binding a row needs no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ListItemStockPickingBinding binding;

        ViewHolder(ListItemStockPickingBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
