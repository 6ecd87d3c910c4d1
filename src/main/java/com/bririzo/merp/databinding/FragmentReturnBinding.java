/*
 * Binds the return screen, whose root ConstraintLayout holds cancel, return, return-all and
 * return-for-exchange buttons, a location selector view and a product RecyclerView. Both inflate
 * overloads inflate the layout and delegate to bind, so every instance passes the same checks.
 * bind finds each of the six views under the root and builds the binding only when all exist;
 * otherwise it throws an exception naming the first absent ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.ReturnLocationButtonView;

public final class FragmentReturnBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button returnAllButton;

  @NonNull
  public final Button returnButton;

  @NonNull
  public final Button returnForExchangeButton;

  @NonNull
  public final ReturnLocationButtonView returnLocation;

  @NonNull
  public final RecyclerView returnProductList;

  private FragmentReturnBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull Button returnAllButton, @NonNull Button returnButton,
      @NonNull Button returnForExchangeButton, @NonNull ReturnLocationButtonView returnLocation,
      @NonNull RecyclerView returnProductList) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.returnAllButton = returnAllButton;
    this.returnButton = returnButton;
    this.returnForExchangeButton = returnForExchangeButton;
    this.returnLocation = returnLocation;
    this.returnProductList = returnProductList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReturnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReturnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching while the parent still supplies layout
    // parameters; a true attachToParent then requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_return, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReturnBinding bind(@NonNull View rootView) {
    // The labeled block turns every failed lookup into one exit path: a break skips the return and
    // lands on the throw, with id still set to the ID being searched.
    int id;
    missingId: {
      // Order matters only for the error: if both cancel_button and return_button are absent, the
      // exception names cancel_button because it is checked first.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.return_all_button;
      Button returnAllButton = ViewBindings.findChildViewById(rootView, id);
      if (returnAllButton == null) {
        break missingId;
      }

      id = R.id.return_button;
      Button returnButton = ViewBindings.findChildViewById(rootView, id);
      if (returnButton == null) {
        break missingId;
      }

      id = R.id.return_for_exchange_button;
      Button returnForExchangeButton = ViewBindings.findChildViewById(rootView, id);
      if (returnForExchangeButton == null) {
        break missingId;
      }

      id = R.id.return_location;
      ReturnLocationButtonView returnLocation = ViewBindings.findChildViewById(rootView, id);
      if (returnLocation == null) {
        break missingId;
      }

      id = R.id.return_product_list;
      RecyclerView returnProductList = ViewBindings.findChildViewById(rootView, id);
      if (returnProductList == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast requires the root to be a
      // ConstraintLayout, else ClassCastException.
      return new FragmentReturnBinding((ConstraintLayout) rootView, cancelButton, returnAllButton,
          returnButton, returnForExchangeButton, returnLocation, returnProductList);
    }
    // The resource name in package:type/name form identifies which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
