/*
 * Binds the item_checking_mode layout, a CardView root holding 20 views found by ID: layout
 * containers, a plain View named separator, and TextViews whose IDs mostly pair a _title with a
 * _name. inflate creates the tree and hands it to bind. bind looks the views up in a fixed order
 * and throws, naming the first absent ID, so only a complete set reaches the private constructor.
 * None of the 20 is the root itself, so each must be a descendant of it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemCheckingModeBinding implements ViewBinding {
    /**
     * Kept private; callers reach it through getRoot, which returns it as a CardView.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final LinearLayout backgroundView;

    @NonNull
    public final ConstraintLayout cardContent;

    @NonNull
    public final ConstraintLayout lotLayout;

    @NonNull
    public final LinearLayout nameContent;

    @NonNull
    public final ConstraintLayout ownerLayout;

    /**
     * Typed as plain View, so a widget of any class with this ID passes both the lookup and the
     * assignment.
     */
    @NonNull
    public final View separator;

    @NonNull
    public final TextView tvExpDateName;

    @NonNull
    public final TextView tvExpDateTitle;

    @NonNull
    public final TextView tvLotSnName;

    @NonNull
    public final TextView tvLotTitle;

    @NonNull
    public final TextView tvOwnerName;

    @NonNull
    public final TextView tvOwnerTitle;

    @NonNull
    public final TextView tvPackageName;

    @NonNull
    public final TextView tvPackageTitle;

    @NonNull
    public final TextView tvPackagingName;

    @NonNull
    public final TextView tvPackagingTitle;

    @NonNull
    public final TextView tvProductBarcode;

    @NonNull
    public final TextView tvProductName;

    @NonNull
    public final TextView tvQty;

    @NonNull
    public final ConstraintLayout viewForeground;

    /**
     * Private, and called only by bind after all 20 lookups succeed, so no field ends up null.
     */
    private ItemCheckingModeBinding(@NonNull CardView rootView, @NonNull LinearLayout backgroundView,
            @NonNull ConstraintLayout cardContent, @NonNull ConstraintLayout lotLayout,
            @NonNull LinearLayout nameContent, @NonNull ConstraintLayout ownerLayout,
            @NonNull View separator, @NonNull TextView tvExpDateName,
            @NonNull TextView tvExpDateTitle, @NonNull TextView tvLotSnName,
            @NonNull TextView tvLotTitle, @NonNull TextView tvOwnerName,
            @NonNull TextView tvOwnerTitle, @NonNull TextView tvPackageName,
            @NonNull TextView tvPackageTitle, @NonNull TextView tvPackagingName,
            @NonNull TextView tvPackagingTitle, @NonNull TextView tvProductBarcode,
            @NonNull TextView tvProductName, @NonNull TextView tvQty,
            @NonNull ConstraintLayout viewForeground) {
        this.rootView = rootView;
        this.backgroundView = backgroundView;
        this.cardContent = cardContent;
        this.lotLayout = lotLayout;
        this.nameContent = nameContent;
        this.ownerLayout = ownerLayout;
        this.separator = separator;
        this.tvExpDateName = tvExpDateName;
        this.tvExpDateTitle = tvExpDateTitle;
        this.tvLotSnName = tvLotSnName;
        this.tvLotTitle = tvLotTitle;
        this.tvOwnerName = tvOwnerName;
        this.tvOwnerTitle = tvOwnerTitle;
        this.tvPackageName = tvPackageName;
        this.tvPackageTitle = tvPackageTitle;
        this.tvPackagingName = tvPackagingName;
        this.tvPackagingTitle = tvPackagingTitle;
        this.tvProductBarcode = tvProductBarcode;
        this.tvProductName = tvProductName;
        this.tvQty = tvQty;
        this.viewForeground = viewForeground;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCheckingModeBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes from the XML are ignored, and the
        // returned CardView is left detached for the caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCheckingModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach stays false here so inflate returns the layout root itself, while passing parent
        // still gives the root layout params suited to it.
        View root = inflater.inflate(R.layout.item_checking_mode, parent, false);
        // This needs a non-null parent. The view is added before bind runs, so a failing bind
        // leaves it attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCheckingModeBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first, so a missing view can be reported by name.
        int id;
        // Each null result breaks to the throw below. Getting past all 20 checks reaches the
        // return inside the block.
        missingId: {
            id = R.id.background_view;
            // Only children of rootView are searched, so an ID placed on the CardView root itself
            // would not be found here.
            LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView == null) {
                break missingId;
            }

            id = R.id.card_content;
            ConstraintLayout cardContent = ViewBindings.findChildViewById(rootView, id);
            if (cardContent == null) {
                break missingId;
            }

            id = R.id.lot_layout;
            ConstraintLayout lotLayout = ViewBindings.findChildViewById(rootView, id);
            if (lotLayout == null) {
                break missingId;
            }

            id = R.id.name_content;
            LinearLayout nameContent = ViewBindings.findChildViewById(rootView, id);
            if (nameContent == null) {
                break missingId;
            }

            id = R.id.owner_layout;
            ConstraintLayout ownerLayout = ViewBindings.findChildViewById(rootView, id);
            if (ownerLayout == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.tv_exp_date_name;
            TextView tvExpDateName = ViewBindings.findChildViewById(rootView, id);
            if (tvExpDateName == null) {
                break missingId;
            }

            id = R.id.tv_exp_date_title;
            TextView tvExpDateTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvExpDateTitle == null) {
                break missingId;
            }

            // The lot value uses the ID tv_lot_sn_name while its title uses tv_lot_title. Renaming
            // either ID in the layout means changing this lookup.
            id = R.id.tv_lot_sn_name;
            TextView tvLotSnName = ViewBindings.findChildViewById(rootView, id);
            if (tvLotSnName == null) {
                break missingId;
            }

            id = R.id.tv_lot_title;
            TextView tvLotTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvLotTitle == null) {
                break missingId;
            }

            id = R.id.tv_owner_name;
            TextView tvOwnerName = ViewBindings.findChildViewById(rootView, id);
            if (tvOwnerName == null) {
                break missingId;
            }

            id = R.id.tv_owner_title;
            TextView tvOwnerTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvOwnerTitle == null) {
                break missingId;
            }

            // tv_package_* and tv_packaging_* are separate IDs, looked up independently, so all
            // four views must exist.
            id = R.id.tv_package_name;
            TextView tvPackageName = ViewBindings.findChildViewById(rootView, id);
            if (tvPackageName == null) {
                break missingId;
            }

            id = R.id.tv_package_title;
            TextView tvPackageTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPackageTitle == null) {
                break missingId;
            }

            id = R.id.tv_packaging_name;
            TextView tvPackagingName = ViewBindings.findChildViewById(rootView, id);
            if (tvPackagingName == null) {
                break missingId;
            }

            id = R.id.tv_packaging_title;
            TextView tvPackagingTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPackagingTitle == null) {
                break missingId;
            }

            id = R.id.tv_product_barcode;
            TextView tvProductBarcode = ViewBindings.findChildViewById(rootView, id);
            if (tvProductBarcode == null) {
                break missingId;
            }

            id = R.id.tv_product_name;
            TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
            if (tvProductName == null) {
                break missingId;
            }

            id = R.id.tv_qty;
            TextView tvQty = ViewBindings.findChildViewById(rootView, id);
            if (tvQty == null) {
                break missingId;
            }

            // Checked last: if both tv_qty and view_foreground are absent, only tv_qty is
            // reported, because its lookup breaks out first.
            id = R.id.view_foreground;
            ConstraintLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
            if (viewForeground == null) {
                break missingId;
            }

            // The root cast comes only after every lookup succeeds. A non-CardView root therefore
            // gives ClassCastException, not the missing-view error.
            return new ItemCheckingModeBinding((CardView) rootView, backgroundView, cardContent,
                    lotLayout, nameContent, ownerLayout, separator, tvExpDateName, tvExpDateTitle,
                    tvLotSnName, tvLotTitle, tvOwnerName, tvOwnerTitle, tvPackageName,
                    tvPackageTitle, tvPackagingName, tvPackagingTitle, tvProductBarcode,
                    tvProductName, tvQty, viewForeground);
        }
        // Example: if only tv_owner_title is absent, id still equals R.id.tv_owner_title and the
        // message reads Missing required view with ID: package:id/tv_owner_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
