/*
 * Wraps one inflated product row: the list_item_product_data layout, whose root is a CardView,
 * plus direct references to six of its child views. Both inflate overloads build the view tree and
 * pass its root to bind. bind finds each child by id and stops at the first one that is absent. It
 * then either returns a holder or throws a NullPointerException naming that id. The private
 * constructor only stores what bind found, so every public field is non-null and fixed for the
 * life of the holder.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

public final class ListItemProductDataBinding implements ViewBinding {
  /**
   * The inflated root; getRoot returns it typed as CardView, so callers reach CardView methods
   * without casting.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Must be the app's SimpleTextField: a view of another class under this id makes bind fail with
   * a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final SimpleTextField barcode;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final SimpleTextField productCategory;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  private ListItemProductDataBinding(@NonNull CardView rootView, @NonNull SimpleTextField barcode,
      @NonNull ConstraintLayout infoLayout, @NonNull SimpleTextField productCategory,
      @NonNull ImageView productImage, @NonNull View separator, @NonNull TextView title) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.infoLayout = infoLayout;
    this.productCategory = productCategory;
    this.productImage = productImage;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemProductDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemProductDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; a non-null parent is used only to build the root's layout
    // parameters, and attachToParent true requires that parent, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.list_item_product_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked alphabetically, barcode first and title last; with both product_image and
   * title absent, the error names only product_image.
   */
  @NonNull
  public static ListItemProductDataBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.barcode;
      SimpleTextField barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.info_layout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.product_category;
      SimpleTextField productCategory = ViewBindings.findChildViewById(rootView, id);
      if (productCategory == null) {
        break missingId;
      }

      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListItemProductDataBinding((CardView) rootView, barcode, infoLayout,
          productCategory, productImage, separator, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
