/*
 * Binds the item_lot_recycler_card layout, a CardView root with eight required children: two
 * LinearLayouts, two Buttons for delete and unlink, and four text views. Inflating and binding
 * feed one path: inflate creates the views, bind finds each child by id, and the private
 * constructor stores them. Instances hold only these references, so reusing a binding means
 * reusing the same card.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemLotRecyclerCardBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnUnlink;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView lotDateTextView;

  @NonNull
  public final TextView lotNameTextView;

  @NonNull
  public final TextView lotNumberTextView;

  @NonNull
  public final TextView qtyCountTextView;

  /**
   * Called only by bind once every lookup has returned a view, so each field is non-null for the
   * life of the binding.
   */
  private ItemLotRecyclerCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull Button btnDelete, @NonNull Button btnUnlink,
      @NonNull LinearLayout dateLayout, @NonNull TextView lotDateTextView,
      @NonNull TextView lotNameTextView, @NonNull TextView lotNumberTextView,
      @NonNull TextView qtyCountTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnDelete = btnDelete;
    this.btnUnlink = btnUnlink;
    this.dateLayout = dateLayout;
    this.lotDateTextView = lotDateTextView;
    this.lotNameTextView = lotNameTextView;
    this.lotNumberTextView = lotNumberTextView;
    this.qtyCountTextView = qtyCountTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attaching; the caller must add the card to a
   * container itself.
   */
  @NonNull
  public static ItemLotRecyclerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached, then attaches by hand only when asked. A true attachToParent with a
   * null parent throws NullPointerException.
   */
  @NonNull
  public static ItemLotRecyclerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_lot_recycler_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the eight child ids in field order and throws on the first absent one; the root must
   * also be a CardView for the final cast.
   */
  @NonNull
  public static ItemLotRecyclerCardBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    // Leaving this labeled block by break means a lookup failed, and id then holds that lookup's
    // id.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // R.id.btn_delete is the same constant used by the colli details binding, but the lookup
      // searches only under rootView, so views in other layouts are never matched.
      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_unlink;
      Button btnUnlink = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlink == null) {
        break missingId;
      }

      id = R.id.date_layout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.lot_date_text_view;
      TextView lotDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotDateTextView == null) {
        break missingId;
      }

      id = R.id.lot_name_text_view;
      TextView lotNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotNameTextView == null) {
        break missingId;
      }

      id = R.id.lot_number_text_view;
      TextView lotNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotNumberTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      // Reached only when all eight children are found.
      return new ItemLotRecyclerCardBinding((CardView) rootView, backgroundView, btnDelete,
          btnUnlink, dateLayout, lotDateTextView, lotNameTextView, lotNumberTextView,
          qtyCountTextView);
    }
    // For example, if date_layout is absent, the first three lookups succeed, id is
    // R.id.date_layout at the break, and the message ends with id/date_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
