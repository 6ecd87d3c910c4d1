/*
 * Holds typed references to the five required views of the list_item_info_forecasted layout, built
 * by inflate or by bind on an existing tree. bind checks each id in turn and throws, naming the
 * first absent one; otherwise it returns a holder that cannot change, whose getRoot is the top
 * ConstraintLayout.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

public final class ListItemInfoForecastedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUnreserve;

  /**
   * SimpleTextField is a project widget; as with the Button and TextView lookups, a view of
   * another class under this id fails with ClassCastException at assignment.
   */
  @NonNull
  public final SimpleTextField customer;

  @NonNull
  public final SimpleTextField forecasted;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  private ListItemInfoForecastedBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnUnreserve, @NonNull SimpleTextField customer,
      @NonNull SimpleTextField forecasted, @NonNull View separator, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnUnreserve = btnUnreserve;
    this.customer = customer;
    this.forecasted = forecasted;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemInfoForecastedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemInfoForecastedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only for layout params; attaching is done below, so attachToParent true with
    // a null parent throws at addView.
    View root = inflater.inflate(R.layout.list_item_info_forecasted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemInfoForecastedBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block leaves id at the first lookup that returned null, and only that id appears
    // in the error thrown after the block.
    missingId: {
      id = R.id.btn_unreserve;
      Button btnUnreserve = ViewBindings.findChildViewById(rootView, id);
      if (btnUnreserve == null) {
        break missingId;
      }

      id = R.id.customer;
      SimpleTextField customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.forecasted;
      SimpleTextField forecasted = ViewBindings.findChildViewById(rootView, id);
      if (forecasted == null) {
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

      // All five views were found; the cast requires the layout root to be a ConstraintLayout.
      return new ListItemInfoForecastedBinding((ConstraintLayout) rootView, btnUnreserve, customer,
          forecasted, separator, title);
    }
    // If separator and title are both absent, the checks break at separator, so only separator's
    // resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
