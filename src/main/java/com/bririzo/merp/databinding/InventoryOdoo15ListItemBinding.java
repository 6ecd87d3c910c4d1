/*
 * Binds the inventory_odoo15_list_item layout, whose CardView root is exposed both through getRoot
 * and as mainView, to 27 descendant views found by ID. Either inflate overload creates the view
 * tree and passes it to bind, and bind can also wrap a view inflated elsewhere. bind looks the
 * views up one at a time in a fixed order and stops at the first absent one, throwing with that
 * ID's resource name. A binding therefore exists only when every lookup succeeded. The private
 * constructor just stores the references it receives.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class InventoryOdoo15ListItemBinding implements ViewBinding {
    /**
     * This is the same object as mainView. getRoot returns it typed as CardView, so callers need
     * no cast.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView actionApply;

    @NonNull
    public final TextView actionHistory;

    @NonNull
    public final TextView actionSet;

    @NonNull
    public final AppCompatImageButton btnInfo;

    @NonNull
    public final LinearLayout buttonsPanel;

    @NonNull
    public final ImageButton ibMinus;

    @NonNull
    public final ImageButton ibPlus;

    @NonNull
    public final LinearLayout itemsLinear;

    @NonNull
    public final TextView locationValue;

    /**
     * Not looked up by ID: bind assigns the root itself here, so mainView and getRoot() are the
     * same view.
     */
    @NonNull
    public final CardView mainView;

    @NonNull
    public final TextView productValue;

    @NonNull
    public final LinearLayout stateView;

    @NonNull
    public final TextView tvAvailable;

    @NonNull
    public final TextView tvAvailableTitle;

    @NonNull
    public final TextView tvCountedQty;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvDifference;

    @NonNull
    public final TextView tvDifferenceTitle;

    @NonNull
    public final TextView tvExpirationDate;

    @NonNull
    public final TextView tvLocation;

    @NonNull
    public final TextView tvLot;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvOnHand;

    @NonNull
    public final TextView tvOnHandTitle;

    @NonNull
    public final TextView tvOwner;

    @NonNull
    public final TextView tvPackage;

    @NonNull
    public final TextView tvUom;

    @NonNull
    public final TextView tvUser;

    /**
     * Private, so bind is the only way to obtain an instance. It stores each reference in a final
     * field and does no checks of its own, relying on bind to pass only non-null views.
     */
    private InventoryOdoo15ListItemBinding(@NonNull CardView rootView,
            @NonNull TextView actionApply, @NonNull TextView actionHistory,
            @NonNull TextView actionSet, @NonNull AppCompatImageButton btnInfo,
            @NonNull LinearLayout buttonsPanel, @NonNull ImageButton ibMinus,
            @NonNull ImageButton ibPlus, @NonNull LinearLayout itemsLinear,
            @NonNull TextView locationValue, @NonNull CardView mainView,
            @NonNull TextView productValue, @NonNull LinearLayout stateView,
            @NonNull TextView tvAvailable, @NonNull TextView tvAvailableTitle,
            @NonNull TextView tvCountedQty, @NonNull TextView tvDate,
            @NonNull TextView tvDifference, @NonNull TextView tvDifferenceTitle,
            @NonNull TextView tvExpirationDate, @NonNull TextView tvLocation,
            @NonNull TextView tvLot, @NonNull TextView tvName, @NonNull TextView tvOnHand,
            @NonNull TextView tvOnHandTitle, @NonNull TextView tvOwner,
            @NonNull TextView tvPackage, @NonNull TextView tvUom, @NonNull TextView tvUser) {
        this.rootView = rootView;
        this.actionApply = actionApply;
        this.actionHistory = actionHistory;
        this.actionSet = actionSet;
        this.btnInfo = btnInfo;
        this.buttonsPanel = buttonsPanel;
        this.ibMinus = ibMinus;
        this.ibPlus = ibPlus;
        this.itemsLinear = itemsLinear;
        this.locationValue = locationValue;
        this.mainView = mainView;
        this.productValue = productValue;
        this.stateView = stateView;
        this.tvAvailable = tvAvailable;
        this.tvAvailableTitle = tvAvailableTitle;
        this.tvCountedQty = tvCountedQty;
        this.tvDate = tvDate;
        this.tvDifference = tvDifference;
        this.tvDifferenceTitle = tvDifferenceTitle;
        this.tvExpirationDate = tvExpirationDate;
        this.tvLocation = tvLocation;
        this.tvLot = tvLot;
        this.tvName = tvName;
        this.tvOnHand = tvOnHand;
        this.tvOnHandTitle = tvOnHandTitle;
        this.tvOwner = tvOwner;
        this.tvPackage = tvPackage;
        this.tvUom = tvUom;
        this.tvUser = tvUser;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static InventoryOdoo15ListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so layout_ attributes on the CardView root in the XML are
        // ignored, and the caller must add the returned root to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InventoryOdoo15ListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets attach false, even when attachToParent is true. Attaching is
        // done by addView below, so that inflate returns the layout root rather than parent; with
        // attachToParent true and a null parent, addView fails.
        View root = inflater.inflate(R.layout.inventory_odoo15_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so if a view is missing, the root has already been added to
        // parent when the exception is thrown.
        return bind(root);
    }

    @NonNull
    public static InventoryOdoo15ListItemBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first, so a missing view can be reported by name.
        int id;
        // Labelled block: every failed lookup breaks out to the code after it, while success
        // returns from inside. The statements after the block therefore run only on failure.
        missingId: {
            // Lookups follow the field order, which is alphabetical by ID. If several views are
            // missing, only the first in this order is reported; for example, with both action_set
            // and tv_lot absent, the message names action_set.
            id = R.id.action_apply;
            // findChildViewById searches the children of rootView, not rootView itself. It returns
            // null when no descendant carries the ID or when rootView is not a ViewGroup.
            TextView actionApply = ViewBindings.findChildViewById(rootView, id);
            if (actionApply == null) {
                break missingId;
            }

            id = R.id.action_history;
            TextView actionHistory = ViewBindings.findChildViewById(rootView, id);
            if (actionHistory == null) {
                break missingId;
            }

            id = R.id.action_set;
            TextView actionSet = ViewBindings.findChildViewById(rootView, id);
            if (actionSet == null) {
                break missingId;
            }

            id = R.id.btn_info;
            // The result is assigned to the AppCompat subclass type. If the view with this ID is
            // of another class, this assignment throws ClassCastException rather than reporting a
            // missing view.
            AppCompatImageButton btnInfo = ViewBindings.findChildViewById(rootView, id);
            if (btnInfo == null) {
                break missingId;
            }

            id = R.id.buttons_panel;
            LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
            if (buttonsPanel == null) {
                break missingId;
            }

            id = R.id.ib_minus;
            ImageButton ibMinus = ViewBindings.findChildViewById(rootView, id);
            if (ibMinus == null) {
                break missingId;
            }

            id = R.id.ib_plus;
            ImageButton ibPlus = ViewBindings.findChildViewById(rootView, id);
            if (ibPlus == null) {
                break missingId;
            }

            id = R.id.items_linear;
            LinearLayout itemsLinear = ViewBindings.findChildViewById(rootView, id);
            if (itemsLinear == null) {
                break missingId;
            }

            id = R.id.location_value;
            TextView locationValue = ViewBindings.findChildViewById(rootView, id);
            if (locationValue == null) {
                break missingId;
            }

            // mainView is the root itself, taken by cast rather than by lookup. id is left at
            // R.id.location_value here but is reassigned before the next break, so that value can
            // never reach the error message.
            CardView mainView = (CardView) rootView;

            id = R.id.product_value;
            TextView productValue = ViewBindings.findChildViewById(rootView, id);
            if (productValue == null) {
                break missingId;
            }

            id = R.id.state_view;
            LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
            if (stateView == null) {
                break missingId;
            }

            id = R.id.tv_available;
            TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
            if (tvAvailable == null) {
                break missingId;
            }

            id = R.id.tv_available_title;
            TextView tvAvailableTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAvailableTitle == null) {
                break missingId;
            }

            id = R.id.tv_counted_qty;
            TextView tvCountedQty = ViewBindings.findChildViewById(rootView, id);
            if (tvCountedQty == null) {
                break missingId;
            }

            id = R.id.tv_date;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tv_difference;
            TextView tvDifference = ViewBindings.findChildViewById(rootView, id);
            if (tvDifference == null) {
                break missingId;
            }

            id = R.id.tv_difference_title;
            TextView tvDifferenceTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvDifferenceTitle == null) {
                break missingId;
            }

            id = R.id.tv_expiration_date;
            TextView tvExpirationDate = ViewBindings.findChildViewById(rootView, id);
            if (tvExpirationDate == null) {
                break missingId;
            }

            id = R.id.tv_location;
            TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
            if (tvLocation == null) {
                break missingId;
            }

            id = R.id.tv_lot;
            TextView tvLot = ViewBindings.findChildViewById(rootView, id);
            if (tvLot == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_on_hand;
            TextView tvOnHand = ViewBindings.findChildViewById(rootView, id);
            if (tvOnHand == null) {
                break missingId;
            }

            id = R.id.tv_on_hand_title;
            TextView tvOnHandTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvOnHandTitle == null) {
                break missingId;
            }

            id = R.id.tv_owner;
            TextView tvOwner = ViewBindings.findChildViewById(rootView, id);
            if (tvOwner == null) {
                break missingId;
            }

            id = R.id.tv_package;
            TextView tvPackage = ViewBindings.findChildViewById(rootView, id);
            if (tvPackage == null) {
                break missingId;
            }

            id = R.id.tv_uom;
            TextView tvUom = ViewBindings.findChildViewById(rootView, id);
            if (tvUom == null) {
                break missingId;
            }

            id = R.id.tv_user;
            TextView tvUser = ViewBindings.findChildViewById(rootView, id);
            if (tvUser == null) {
                break missingId;
            }

            // Reached only after all 27 lookups succeed. A non-CardView root would already have
            // thrown at the mainView cast above, before any later lookup ran.
            return new InventoryOdoo15ListItemBinding((CardView) rootView, actionApply,
                    actionHistory, actionSet, btnInfo, buttonsPanel, ibMinus, ibPlus, itemsLinear,
                    locationValue, mainView, productValue, stateView, tvAvailable,
                    tvAvailableTitle, tvCountedQty, tvDate, tvDifference, tvDifferenceTitle,
                    tvExpirationDate, tvLocation, tvLot, tvName, tvOnHand, tvOnHandTitle, tvOwner,
                    tvPackage, tvUom, tvUser);
        }
        // id holds the ID of the lookup that broke out. For example, if only tv_uom is missing, id
        // is R.id.tv_uom and the message reads Missing required view with ID: package:id/tv_uom.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked, so neither bind nor the inflate overloads declare it, and it
        // propagates straight out of inflate as well.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
