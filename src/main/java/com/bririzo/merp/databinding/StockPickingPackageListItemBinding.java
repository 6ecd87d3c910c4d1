/*
 * Binds the views of one stock-picking package list row. inflate builds the row from its layout,
 * optionally attaches it to a parent, and then hands the root to bind. bind looks up each required
 * child by id and stores it in a final field. Construction goes only through bind, so every field
 * is non-null once an instance exists; a child that is not found aborts with an exception naming
 * its resource id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the row's RelativeLayout root together with the LinearLayout, the two ImageButtons and the
 * four TextViews inside it, which callers reach through the public fields.
 */
public final class StockPickingPackageListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final ImageButton ibMinus;

  @NonNull
  public final ImageButton ibPlus;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvWeight;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked that
   * each view is present.
   */
  private StockPickingPackageListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsPanel, @NonNull ImageButton ibMinus,
      @NonNull ImageButton ibPlus, @NonNull TextView tvName, @NonNull TextView tvQty,
      @NonNull TextView tvSize, @NonNull TextView tvWeight) {
    this.rootView = rootView;
    this.buttonsPanel = buttonsPanel;
    this.ibMinus = ibMinus;
    this.ibPlus = ibPlus;
    this.tvName = tvName;
    this.tvQty = tvQty;
    this.tvSize = tvSize;
    this.tvWeight = tvWeight;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockPickingPackageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockPickingPackageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout params. Attaching is
    // done separately below so that bind always receives the row root itself; inflating with
    // attach set to true would return the parent instead.
    View root = inflater.inflate(R.layout.stock_picking_package_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockPickingPackageListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the id that failed, so the
    // code after the block knows which view was missing. When every lookup succeeds, the method
    // returns from inside the block and never reaches that code.
    missingId: {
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

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_qty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_weight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      // The cast assumes that the layout's root element is a RelativeLayout, matching the return
      // type of getRoot.
      return new StockPickingPackageListItemBinding((RelativeLayout) rootView, buttonsPanel,
          ibMinus, ibPlus, tvName, tvQty, tvSize, tvWeight);
    }
    // Turns the numeric id into its full resource name for the message, of the form
    // package:id/tv_qty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
