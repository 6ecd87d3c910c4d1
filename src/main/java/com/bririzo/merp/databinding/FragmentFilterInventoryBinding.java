/*
 * Binds the fragment_filter_inventory layout to typed view references. inflate builds the view
 * tree and passes its root to bind. bind looks up twenty-four child views by id and either
 * constructs the holder or throws an error naming the first id that is absent. getRoot returns the
 * CoordinatorLayout at the top of the tree. References are fixed at construction, and instances
 * share no state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.views.TagView;

/**
 * Each public field is a final reference set once. The private constructor is reached only from
 * bind after every lookup has returned a view, so no field is null on a built instance.
 */
public final class FragmentFilterInventoryBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to CoordinatorLayout. It is kept private and read through
   * getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView imageClearLocation;

  @NonNull
  public final ImageView imageClearProduct;

  /**
   * LoadingView and TagView are the app's own view classes. bind only checks that a view exists at
   * each id, so a view of another class at that id fails at the typed assignment in bind instead.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final LinearLayout myCountsLayout;

  @NonNull
  public final TextView productLabel;

  @NonNull
  public final LinearLayout productLayout;

  @NonNull
  public final TextView quantitiesLabel;

  @NonNull
  public final LinearLayout quantitiesLayout;

  /**
   * Bound as the platform android.widget.Switch. The element with id saveFavorite must be that
   * class or a subclass for bind to succeed.
   */
  @NonNull
  public final Switch saveFavorite;

  @NonNull
  public final TextView sourceLocationLabel;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final LinearLayout statusLayoutExpirationAlerts;

  @NonNull
  public final LinearLayout statusLayoutQuantities;

  @NonNull
  public final LinearLayout statusLayoutStockReservations;

  @NonNull
  public final TagView tagMyCounts;

  @NonNull
  public final TagView tagState;

  @NonNull
  public final TagView tagStateExpirationAlerts;

  @NonNull
  public final TagView tagStateQuantities;

  @NonNull
  public final TagView tagStateStockReservations;

  @NonNull
  public final TextView textViewProduct;

  @NonNull
  public final TextView textViewSourceLocation;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this constructor. Parameters follow the field order and are stored unchanged,
   * so adding or removing a view means editing the fields, this list and the call in bind
   * together.
   */
  private FragmentFilterInventoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView imageClearLocation, @NonNull ImageView imageClearProduct,
      @NonNull LoadingView loadingView, @NonNull LinearLayout locationLayout,
      @NonNull AppBarLayout mainAppbar, @NonNull LinearLayout myCountsLayout,
      @NonNull TextView productLabel, @NonNull LinearLayout productLayout,
      @NonNull TextView quantitiesLabel, @NonNull LinearLayout quantitiesLayout,
      @NonNull Switch saveFavorite, @NonNull TextView sourceLocationLabel,
      @NonNull LinearLayout statusLayout, @NonNull LinearLayout statusLayoutExpirationAlerts,
      @NonNull LinearLayout statusLayoutQuantities,
      @NonNull LinearLayout statusLayoutStockReservations, @NonNull TagView tagMyCounts,
      @NonNull TagView tagState, @NonNull TagView tagStateExpirationAlerts,
      @NonNull TagView tagStateQuantities, @NonNull TagView tagStateStockReservations,
      @NonNull TextView textViewProduct, @NonNull TextView textViewSourceLocation,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.imageClearLocation = imageClearLocation;
    this.imageClearProduct = imageClearProduct;
    this.loadingView = loadingView;
    this.locationLayout = locationLayout;
    this.mainAppbar = mainAppbar;
    this.myCountsLayout = myCountsLayout;
    this.productLabel = productLabel;
    this.productLayout = productLayout;
    this.quantitiesLabel = quantitiesLabel;
    this.quantitiesLayout = quantitiesLayout;
    this.saveFavorite = saveFavorite;
    this.sourceLocationLabel = sourceLocationLabel;
    this.statusLayout = statusLayout;
    this.statusLayoutExpirationAlerts = statusLayoutExpirationAlerts;
    this.statusLayoutQuantities = statusLayoutQuantities;
    this.statusLayoutStockReservations = statusLayoutStockReservations;
    this.tagMyCounts = tagMyCounts;
    this.tagState = tagState;
    this.tagStateExpirationAlerts = tagStateExpirationAlerts;
    this.tagStateQuantities = tagStateQuantities;
    this.tagStateStockReservations = tagStateStockReservations;
    this.textViewProduct = textViewProduct;
    this.textViewSourceLocation = textViewSourceLocation;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the exact view bind received. Its position in a hierarchy depends on how inflate or
    // the caller attached it.
    return rootView;
  }

  @NonNull
  public static FragmentFilterInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_* attributes do not become LayoutParams and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent with false yields LayoutParams that fit parent without adding
    // the view. The view is added below only on request. With attachToParent true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_filter_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate variants end here, so the required-view check is identical whether the tree was
    // just inflated or supplied by the caller.
    return bind(root);
  }

  @NonNull
  public static FragmentFilterInventoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before searching, so after a break id names the view that was not found.
    // Success returns inside the block and skips the throw. Example: if imageClearLocation,
    // imageClearProduct and loading_view are found but locationLayout is not, id equals
    // R.id.locationLayout at the break and no later lookup runs.
    missingId: {
      // Resource ids here mix camelCase names such as imageClearLocation with snake_case names
      // such as loading_view and tag_state, while every field is camelCase. Renaming an id in the
      // layout means updating the matching R.id reference here by hand.
      id = R.id.imageClearLocation;
      // findChildViewById searches beneath rootView, not rootView itself, and returns null when no
      // view matches. Its generic result is cast to the declared type at this assignment, so a
      // view of the wrong class throws ClassCastException here.
      ImageView imageClearLocation = ViewBindings.findChildViewById(rootView, id);
      if (imageClearLocation == null) {
        break missingId;
      }

      id = R.id.imageClearProduct;
      ImageView imageClearProduct = ViewBindings.findChildViewById(rootView, id);
      if (imageClearProduct == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.myCountsLayout;
      LinearLayout myCountsLayout = ViewBindings.findChildViewById(rootView, id);
      if (myCountsLayout == null) {
        break missingId;
      }

      id = R.id.productLabel;
      TextView productLabel = ViewBindings.findChildViewById(rootView, id);
      if (productLabel == null) {
        break missingId;
      }

      id = R.id.productLayout;
      LinearLayout productLayout = ViewBindings.findChildViewById(rootView, id);
      if (productLayout == null) {
        break missingId;
      }

      id = R.id.quantitiesLabel;
      TextView quantitiesLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantitiesLabel == null) {
        break missingId;
      }

      id = R.id.quantitiesLayout;
      LinearLayout quantitiesLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantitiesLayout == null) {
        break missingId;
      }

      id = R.id.saveFavorite;
      Switch saveFavorite = ViewBindings.findChildViewById(rootView, id);
      if (saveFavorite == null) {
        break missingId;
      }

      id = R.id.sourceLocationLabel;
      TextView sourceLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationLabel == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      // The four status layouts use four distinct ids. Each must exist separately, and finding
      // statusLayout does not satisfy the three suffixed ones.
      id = R.id.statusLayoutExpirationAlerts;
      LinearLayout statusLayoutExpirationAlerts = ViewBindings.findChildViewById(rootView, id);
      if (statusLayoutExpirationAlerts == null) {
        break missingId;
      }

      id = R.id.statusLayoutQuantities;
      LinearLayout statusLayoutQuantities = ViewBindings.findChildViewById(rootView, id);
      if (statusLayoutQuantities == null) {
        break missingId;
      }

      id = R.id.statusLayoutStockReservations;
      LinearLayout statusLayoutStockReservations = ViewBindings.findChildViewById(rootView, id);
      if (statusLayoutStockReservations == null) {
        break missingId;
      }

      id = R.id.tag_my_counts;
      TagView tagMyCounts = ViewBindings.findChildViewById(rootView, id);
      if (tagMyCounts == null) {
        break missingId;
      }

      // tag_state and the three tag_state_* ids that follow are separate views, so all four must
      // be present for bind to succeed.
      id = R.id.tag_state;
      TagView tagState = ViewBindings.findChildViewById(rootView, id);
      if (tagState == null) {
        break missingId;
      }

      id = R.id.tag_state_expiration_alerts;
      TagView tagStateExpirationAlerts = ViewBindings.findChildViewById(rootView, id);
      if (tagStateExpirationAlerts == null) {
        break missingId;
      }

      id = R.id.tag_state_quantities;
      TagView tagStateQuantities = ViewBindings.findChildViewById(rootView, id);
      if (tagStateQuantities == null) {
        break missingId;
      }

      id = R.id.tag_state_stock_reservations;
      TagView tagStateStockReservations = ViewBindings.findChildViewById(rootView, id);
      if (tagStateStockReservations == null) {
        break missingId;
      }

      id = R.id.textViewProduct;
      TextView textViewProduct = ViewBindings.findChildViewById(rootView, id);
      if (textViewProduct == null) {
        break missingId;
      }

      id = R.id.textViewSourceLocation;
      TextView textViewSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceLocation == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a CoordinatorLayout. It is reached only
      // after all twenty-four lookups have returned views.
      return new FragmentFilterInventoryBinding((CoordinatorLayout) rootView, imageClearLocation,
          imageClearProduct, loadingView, locationLayout, mainAppbar, myCountsLayout, productLabel,
          productLayout, quantitiesLabel, quantitiesLayout, saveFavorite, sourceLocationLabel,
          statusLayout, statusLayoutExpirationAlerts, statusLayoutQuantities,
          statusLayoutStockReservations, tagMyCounts, tagState, tagStateExpirationAlerts,
          tagStateQuantities, tagStateStockReservations, textViewProduct, textViewSourceLocation,
          toolbar);
    }
    // getResourceName turns the int id into package:type/entry form, for example
    // com.bririzo.merp:id/locationLayout. The local shares the name missingId with the label
    // without conflict, since labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // The absent view is reported at bind time with a readable id name, instead of a null field
    // failing later when it is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
