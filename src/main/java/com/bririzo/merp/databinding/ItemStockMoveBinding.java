/*
 * Binds the item_stock_move layout, whose root is a CardView, to fifteen public fields, fourteen
 * of which are found by id among the root's descendants. The inflate overloads create the view
 * tree and hand it to bind; bind either returns a complete instance or throws on the first missing
 * id. The cardView field is not a lookup but the root itself, so it and getRoot return the same
 * object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemStockMoveBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView additionText;

  @NonNull
  public final Button btnReservationInfo;

  @NonNull
  public final ImageView btnTransferToQuickInfo;

  /**
   * Holds the same object as rootView; bind sets it by casting the root rather than by an id
   * lookup.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView initialQty;

  @NonNull
  public final TextView productName;

  /**
   * Bound like the text views; this class sets no adapter or layout manager on it, so that is left
   * to the caller.
   */
  @NonNull
  public final RecyclerView recyclerForProductsInPack;

  @NonNull
  public final TextView textCount;

  @NonNull
  public final TextView textViewDest;

  @NonNull
  public final TextView textViewSource;

  @NonNull
  public final TextView tvLotLabel;

  @NonNull
  public final TextView tvOwner;

  @NonNull
  public final TextView tvPackage;

  @NonNull
  public final TextView tvPickingName;

  @NonNull
  public final TextView tvSourceDocument;

  private ItemStockMoveBinding(@NonNull CardView rootView, @NonNull TextView additionText,
      @NonNull Button btnReservationInfo, @NonNull ImageView btnTransferToQuickInfo,
      @NonNull CardView cardView, @NonNull TextView initialQty, @NonNull TextView productName,
      @NonNull RecyclerView recyclerForProductsInPack, @NonNull TextView textCount,
      @NonNull TextView textViewDest, @NonNull TextView textViewSource, @NonNull TextView tvLotLabel,
      @NonNull TextView tvOwner, @NonNull TextView tvPackage, @NonNull TextView tvPickingName,
      @NonNull TextView tvSourceDocument) {
    this.rootView = rootView;
    this.additionText = additionText;
    this.btnReservationInfo = btnReservationInfo;
    this.btnTransferToQuickInfo = btnTransferToQuickInfo;
    this.cardView = cardView;
    this.initialQty = initialQty;
    this.productName = productName;
    this.recyclerForProductsInPack = recyclerForProductsInPack;
    this.textCount = textCount;
    this.textViewDest = textViewDest;
    this.textViewSource = textViewSource;
    this.tvLotLabel = tvLotLabel;
    this.tvOwner = tvOwner;
    this.tvPackage = tvPackage;
    this.tvPickingName = tvPickingName;
    this.tvSourceDocument = tvSourceDocument;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStockMoveBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach; the root gets no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStockMoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the root is never added twice; the explicit addView below
    // does the attaching when asked.
    View root = inflater.inflate(R.layout.item_stock_move, parent, false);
    // A true attachToParent with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes bind throw after the root may already be in parent.
    return bind(root);
  }

  @NonNull
  public static ItemStockMoveBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception below.
    int id;
    // A failed lookup breaks out of this block to the throw; success returns from inside it.
    missingId: {
      id = R.id.addition_text;
      TextView additionText = ViewBindings.findChildViewById(rootView, id);
      if (additionText == null) {
        break missingId;
      }

      id = R.id.btn_reservation_info;
      Button btnReservationInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnReservationInfo == null) {
        break missingId;
      }

      id = R.id.btn_transfer_to_quick_info;
      ImageView btnTransferToQuickInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnTransferToQuickInfo == null) {
        break missingId;
      }

      // Taken directly because findChildViewById does not match rootView itself; this cast comes
      // before the later lookups, so a non-CardView root fails here even if children are missing.
      CardView cardView = (CardView) rootView;

      id = R.id.initial_qty;
      TextView initialQty = ViewBindings.findChildViewById(rootView, id);
      if (initialQty == null) {
        break missingId;
      }

      // Ids here mix snake_case and camelCase, such as productName and textCount, and must match
      // the layout's ids exactly.
      id = R.id.productName;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.recyclerForProductsInPack;
      RecyclerView recyclerForProductsInPack = ViewBindings.findChildViewById(rootView, id);
      if (recyclerForProductsInPack == null) {
        break missingId;
      }

      id = R.id.textCount;
      TextView textCount = ViewBindings.findChildViewById(rootView, id);
      if (textCount == null) {
        break missingId;
      }

      id = R.id.textViewDest;
      TextView textViewDest = ViewBindings.findChildViewById(rootView, id);
      if (textViewDest == null) {
        break missingId;
      }

      id = R.id.textViewSource;
      TextView textViewSource = ViewBindings.findChildViewById(rootView, id);
      if (textViewSource == null) {
        break missingId;
      }

      id = R.id.tv_lot_label;
      TextView tvLotLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLotLabel == null) {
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

      id = R.id.tv_picking_name;
      TextView tvPickingName = ViewBindings.findChildViewById(rootView, id);
      if (tvPickingName == null) {
        break missingId;
      }

      id = R.id.tv_source_document;
      TextView tvSourceDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceDocument == null) {
        break missingId;
      }

      // The root is cast again, so the rootView and cardView arguments are the same CardView.
      return new ItemStockMoveBinding((CardView) rootView, additionText, btnReservationInfo,
          btnTransferToQuickInfo, cardView, initialQty, productName, recyclerForProductsInPack,
          textCount, textViewDest, textViewSource, tvLotLabel, tvOwner, tvPackage, tvPickingName,
          tvSourceDocument);
    }
    // id holds the first id whose lookup failed; for example a layout without initial_qty is
    // reported by a name ending in id/initial_qty, and the lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
