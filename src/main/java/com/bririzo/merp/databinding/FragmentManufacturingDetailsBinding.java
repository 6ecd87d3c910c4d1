/*
 * Holds direct references to the seventeen views of the fragment_manufacturing_details layout that
 * this class names, under a ConstraintLayout root. Among them are a SwipeRefreshLayout, a
 * RecyclerView, a LoadingView, a button, and several text views and linear layouts. Both inflate
 * overloads go through bind, which searches for each view by id in a fixed order. It stops with a
 * NullPointerException at the first one absent, naming it by resource name. Only a complete set
 * reaches the private constructor, so adding a view means adding its field, constructor parameter,
 * lookup and argument in step, with argument order equal to parameter order.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentManufacturingDetailsBinding implements ViewBinding {
  /**
   * The ConstraintLayout that bind received; private, read through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final Button btnWorkOrder;

  @NonNull
  public final LinearLayout componentsLocation;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView locationTextView;

  @NonNull
  public final LinearLayout lotLayout;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final TextView materialTextView;

  @NonNull
  public final TextView materialTitleTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final TextView qtyCountTextView;

  @NonNull
  public final LinearLayout qtyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final TextView stateTextView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Private; every parameter arrives already checked non-null by bind, and since several share a
   * type (eight TextViews, four LinearLayouts), swapping two arguments in the call would compile
   * yet bind the wrong views.
   */
  private FragmentManufacturingDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout backgroundView, @NonNull Button btnWorkOrder,
      @NonNull LinearLayout componentsLocation, @NonNull TextView dateTextView,
      @NonNull LoadingView loadingView, @NonNull TextView locationTextView,
      @NonNull LinearLayout lotLayout, @NonNull TextView lotTextView,
      @NonNull TextView materialTextView, @NonNull TextView materialTitleTextView,
      @NonNull TextView productTextView, @NonNull TextView qtyCountTextView,
      @NonNull LinearLayout qtyLayout, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout relativeLayout3, @NonNull TextView stateTextView,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnWorkOrder = btnWorkOrder;
    this.componentsLocation = componentsLocation;
    this.dateTextView = dateTextView;
    this.loadingView = loadingView;
    this.locationTextView = locationTextView;
    this.lotLayout = lotLayout;
    this.lotTextView = lotTextView;
    this.materialTextView = materialTextView;
    this.materialTitleTextView = materialTitleTextView;
    this.productTextView = productTextView;
    this.qtyCountTextView = qtyCountTextView;
    this.qtyLayout = qtyLayout;
    this.recyclerView = recyclerView;
    this.relativeLayout3 = relativeLayout3;
    this.stateTextView = stateTextView;
    this.swipeContainer = swipeContainer;
  }

  /**
   * Returns the ConstraintLayout root that contains every other field.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManufacturingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the root comes back detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManufacturingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root; parent, when non-null,
    // is used only to build its layout params.
    View root = inflater.inflate(R.layout.fragment_manufacturing_details, parent, false);
    // parent must not be null when this is true, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so a failed bind still leaves the root added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentManufacturingDetailsBinding bind(@NonNull View rootView) {
    // The id of the first missing view is kept for the error message.
    int id;
    // id always holds the id being searched, so the break jumps out with the id of the first
    // missing view; with seventeen lookups in sequence, this order decides which name appears when
    // more than one is absent, e.g. missing lot_text_view and recycler_view reports lot_text_view.
    missingId: {
      id = R.id.background_view;
      // findChildViewById searches below rootView by id; a null result means the inflated layout
      // lacks this view.
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.btnWorkOrder;
      Button btnWorkOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkOrder == null) {
        break missingId;
      }

      id = R.id.componentsLocation;
      LinearLayout componentsLocation = ViewBindings.findChildViewById(rootView, id);
      if (componentsLocation == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.location_text_view;
      TextView locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }

      id = R.id.lotLayout;
      LinearLayout lotLayout = ViewBindings.findChildViewById(rootView, id);
      if (lotLayout == null) {
        break missingId;
      }

      id = R.id.lot_text_view;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      id = R.id.material_text_view;
      TextView materialTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      id = R.id.material_title_text_view;
      TextView materialTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTitleTextView == null) {
        break missingId;
      }

      id = R.id.product_text_view;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      id = R.id.qtyLayout;
      LinearLayout qtyLayout = ViewBindings.findChildViewById(rootView, id);
      if (qtyLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.relativeLayout3;
      RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      id = R.id.state_text_view;
      TextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException; argument order
      // must match the constructor's parameter order.
      return new FragmentManufacturingDetailsBinding((ConstraintLayout) rootView, backgroundView,
          btnWorkOrder, componentsLocation, dateTextView, loadingView, locationTextView, lotLayout,
          lotTextView, materialTextView, materialTitleTextView, productTextView, qtyCountTextView,
          qtyLayout, recyclerView, relativeLayout3, stateTextView, swipeContainer);
    }
    // Converts the numeric id to its resource name, ending in id/ followed by the entry such as
    // swipe_container, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
