/*
 * Holds typed references to the views of one inflated list_item_info_lot tree: a ConstraintLayout
 * root plus twenty-five children, namely twenty-two text views, one button and two image views.
 * Either inflate method produces the tree and passes it to bind, or a caller hands bind a tree it
 * already has. bind resolves every child by id in a fixed order and only then calls the private
 * constructor, so an instance exists only when the whole set was found. A missing child ends the
 * process with an exception naming its id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemInfoLotBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot; it is the same object that bind received, cast
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are final and set once by the constructor; since bind rejects any null
   * lookup before construction, none of them is ever null on a built binding.
   */
  @NonNull
  public final TextView alertDateColon;

  @NonNull
  public final TextView alertDateLabel;

  @NonNull
  public final TextView alertDateValue;

  @NonNull
  public final TextView bestDateColon;

  @NonNull
  public final TextView bestDateLabel;

  @NonNull
  public final TextView bestDateValue;

  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final TextView companyColon;

  @NonNull
  public final TextView companyLabel;

  @NonNull
  public final TextView companyValue;

  @NonNull
  public final TextView endDateColon;

  @NonNull
  public final TextView endDateLabel;

  @NonNull
  public final TextView endDateValue;

  @NonNull
  public final ImageView ivDetails;

  @NonNull
  public final TextView lotText;

  @NonNull
  public final TextView productColon;

  @NonNull
  public final ImageView productImageArrow;

  @NonNull
  public final TextView productLabel;

  @NonNull
  public final TextView productValue;

  @NonNull
  public final TextView qtyColon;

  @NonNull
  public final TextView qtyLabel;

  @NonNull
  public final TextView qtyValue;

  @NonNull
  public final TextView removalDateColon;

  @NonNull
  public final TextView removalDateLabel;

  @NonNull
  public final TextView removalDateValue;

  /**
   * Only bind calls this, passing twenty-five arguments in the same order as these parameters;
   * several neighbouring parameters share the type TextView, so a mismatch in order would compile
   * and bind the wrong views.
   */
  private ListItemInfoLotBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertDateColon, @NonNull TextView alertDateLabel,
      @NonNull TextView alertDateValue, @NonNull TextView bestDateColon,
      @NonNull TextView bestDateLabel, @NonNull TextView bestDateValue,
      @NonNull Button btnReplenish, @NonNull TextView companyColon, @NonNull TextView companyLabel,
      @NonNull TextView companyValue, @NonNull TextView endDateColon,
      @NonNull TextView endDateLabel, @NonNull TextView endDateValue, @NonNull ImageView ivDetails,
      @NonNull TextView lotText, @NonNull TextView productColon,
      @NonNull ImageView productImageArrow, @NonNull TextView productLabel,
      @NonNull TextView productValue, @NonNull TextView qtyColon, @NonNull TextView qtyLabel,
      @NonNull TextView qtyValue, @NonNull TextView removalDateColon,
      @NonNull TextView removalDateLabel, @NonNull TextView removalDateValue) {
    this.rootView = rootView;
    this.alertDateColon = alertDateColon;
    this.alertDateLabel = alertDateLabel;
    this.alertDateValue = alertDateValue;
    this.bestDateColon = bestDateColon;
    this.bestDateLabel = bestDateLabel;
    this.bestDateValue = bestDateValue;
    this.btnReplenish = btnReplenish;
    this.companyColon = companyColon;
    this.companyLabel = companyLabel;
    this.companyValue = companyValue;
    this.endDateColon = endDateColon;
    this.endDateLabel = endDateLabel;
    this.endDateValue = endDateValue;
    this.ivDetails = ivDetails;
    this.lotText = lotText;
    this.productColon = productColon;
    this.productImageArrow = productImageArrow;
    this.productLabel = productLabel;
    this.productValue = productValue;
    this.qtyColon = qtyColon;
    this.qtyLabel = qtyLabel;
    this.qtyValue = qtyValue;
    this.removalDateColon = removalDateColon;
    this.removalDateLabel = removalDateLabel;
    this.removalDateValue = removalDateValue;
  }

  /**
   * Returns the root exactly as it was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment, so the root gets no layout parameters from a
   * container.
   */
  @NonNull
  public static ListItemInfoLotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so it returns the inflated root rather than parent;
   * attaching is then done by hand when attachToParent is true, which requires parent to be
   * non-null.
   */
  @NonNull
  public static ListItemInfoLotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_info_lot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any exception from bind is thrown after the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Resolves the twenty-five children of rootView in order from alert_date_colon to
   * removal_date_value and stops at the first one not found. The root is cast to ConstraintLayout
   * only when building the result, after every child lookup has passed.
   */
  @NonNull
  public static ListItemInfoLotBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Breaking out of this block skips the return at its end, so code after the block runs only
    // when some lookup returned null.
    missingId: {
      id = R.id.alert_date_colon;
      // A null result means no child of rootView carries this id; a child with the id but of a
      // class other than TextView fails with ClassCastException at this assignment instead.
      TextView alertDateColon = ViewBindings.findChildViewById(rootView, id);
      if (alertDateColon == null) {
        break missingId;
      }

      id = R.id.alert_date_label;
      TextView alertDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (alertDateLabel == null) {
        break missingId;
      }

      id = R.id.alert_date_value;
      TextView alertDateValue = ViewBindings.findChildViewById(rootView, id);
      if (alertDateValue == null) {
        break missingId;
      }

      id = R.id.best_date_colon;
      TextView bestDateColon = ViewBindings.findChildViewById(rootView, id);
      if (bestDateColon == null) {
        break missingId;
      }

      id = R.id.best_date_label;
      TextView bestDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (bestDateLabel == null) {
        break missingId;
      }

      id = R.id.best_date_value;
      TextView bestDateValue = ViewBindings.findChildViewById(rootView, id);
      if (bestDateValue == null) {
        break missingId;
      }

      id = R.id.btn_replenish;
      Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
      if (btnReplenish == null) {
        break missingId;
      }

      id = R.id.company_colon;
      TextView companyColon = ViewBindings.findChildViewById(rootView, id);
      if (companyColon == null) {
        break missingId;
      }

      id = R.id.company_label;
      TextView companyLabel = ViewBindings.findChildViewById(rootView, id);
      if (companyLabel == null) {
        break missingId;
      }

      id = R.id.company_value;
      TextView companyValue = ViewBindings.findChildViewById(rootView, id);
      if (companyValue == null) {
        break missingId;
      }

      id = R.id.end_date_colon;
      TextView endDateColon = ViewBindings.findChildViewById(rootView, id);
      if (endDateColon == null) {
        break missingId;
      }

      id = R.id.end_date_label;
      TextView endDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (endDateLabel == null) {
        break missingId;
      }

      id = R.id.end_date_value;
      TextView endDateValue = ViewBindings.findChildViewById(rootView, id);
      if (endDateValue == null) {
        break missingId;
      }

      id = R.id.iv_details;
      ImageView ivDetails = ViewBindings.findChildViewById(rootView, id);
      if (ivDetails == null) {
        break missingId;
      }

      // This id is spelled lotText in camel case, unlike the other ids here, so the layout must
      // use exactly that spelling for the lookup to succeed.
      id = R.id.lotText;
      TextView lotText = ViewBindings.findChildViewById(rootView, id);
      if (lotText == null) {
        break missingId;
      }

      id = R.id.product_colon;
      TextView productColon = ViewBindings.findChildViewById(rootView, id);
      if (productColon == null) {
        break missingId;
      }

      id = R.id.product_image_arrow;
      ImageView productImageArrow = ViewBindings.findChildViewById(rootView, id);
      if (productImageArrow == null) {
        break missingId;
      }

      id = R.id.product_label;
      TextView productLabel = ViewBindings.findChildViewById(rootView, id);
      if (productLabel == null) {
        break missingId;
      }

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);
      if (productValue == null) {
        break missingId;
      }

      id = R.id.qty_colon;
      TextView qtyColon = ViewBindings.findChildViewById(rootView, id);
      if (qtyColon == null) {
        break missingId;
      }

      id = R.id.qty_label;
      TextView qtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (qtyLabel == null) {
        break missingId;
      }

      id = R.id.qty_value;
      TextView qtyValue = ViewBindings.findChildViewById(rootView, id);
      if (qtyValue == null) {
        break missingId;
      }

      id = R.id.removal_date_colon;
      TextView removalDateColon = ViewBindings.findChildViewById(rootView, id);
      if (removalDateColon == null) {
        break missingId;
      }

      id = R.id.removal_date_label;
      TextView removalDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (removalDateLabel == null) {
        break missingId;
      }

      id = R.id.removal_date_value;
      TextView removalDateValue = ViewBindings.findChildViewById(rootView, id);
      if (removalDateValue == null) {
        break missingId;
      }

      // All twenty-five locals are non-null here, since each was checked before the next lookup
      // started.
      return new ListItemInfoLotBinding((ConstraintLayout) rootView, alertDateColon, alertDateLabel,
          alertDateValue, bestDateColon, bestDateLabel, bestDateValue, btnReplenish, companyColon,
          companyLabel, companyValue, endDateColon, endDateLabel, endDateValue, ivDetails, lotText,
          productColon, productImageArrow, productLabel, productValue, qtyColon, qtyLabel,
          qtyValue, removalDateColon, removalDateLabel, removalDateValue);
    }
    // id still holds the value from the lookup that failed; for example, if every view through
    // company_value is found but end_date_colon is not, the name resolved here ends in
    // id/end_date_colon.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException whose message carries that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
