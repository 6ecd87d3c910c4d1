/*
 * Binds the replenish_dialog layout, a ConstraintLayout root with fourteen required children: two
 * Buttons, an EditText, a LoadingView, a LinearLayout, a RelativeLayout and eight TextViews. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks each child up by id
 * in field order and builds the holder through the private constructor, but only when every child
 * is found. Callers then reach each view through the public final fields and the root through
 * getRoot.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

/**
 * Only bind can create an instance, so all fourteen fields are non-null for any instance.
 */
public final class ReplenishDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final LinearLayout linearTitle;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView productTextView;

  /**
   * Typed as EditText rather than TextView, making it the only field in this binding that takes
   * typed input.
   */
  @NonNull
  public final EditText qtyTextView;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final TextView routesTextView;

  @NonNull
  public final TextView routesTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unitTextView;

  @NonNull
  public final TextView warehouseTextView;

  @NonNull
  public final TextView warehouseTitle;

  /**
   * Assigns the references without checks. Eight parameters are TextViews, so the argument order
   * in bind must match the parameter order or fields get the wrong views without any error.
   */
  private ReplenishDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnReplenish, @NonNull TextView dateTextView,
      @NonNull LinearLayout linearTitle, @NonNull LoadingView loadingView,
      @NonNull TextView productTextView, @NonNull EditText qtyTextView,
      @NonNull RelativeLayout relativeLayout2, @NonNull TextView routesTextView,
      @NonNull TextView routesTitle, @NonNull TextView title, @NonNull TextView unitTextView,
      @NonNull TextView warehouseTextView, @NonNull TextView warehouseTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnReplenish = btnReplenish;
    this.dateTextView = dateTextView;
    this.linearTitle = linearTitle;
    this.loadingView = loadingView;
    this.productTextView = productTextView;
    this.qtyTextView = qtyTextView;
    this.relativeLayout2 = relativeLayout2;
    this.routesTextView = routesTextView;
    this.routesTitle = routesTitle;
    this.title = title;
    this.unitTextView = unitTextView;
    this.warehouseTextView = warehouseTextView;
    this.warehouseTitle = warehouseTitle;
  }

  /**
   * Returns the root typed as ConstraintLayout, the type bind casts it to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplenishDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReplenishDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that a non-null parent only supplies layout params; with
    // attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.replenish_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReplenishDialogBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order. If loading_view is missing, the four views found before it are
    // discarded and the exception names loading_view.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_replenish;
      Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
      if (btnReplenish == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.linear_title;
      LinearLayout linearTitle = ViewBindings.findChildViewById(rootView, id);
      if (linearTitle == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.productTextView;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.qtyTextView;
      EditText qtyTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyTextView == null) {
        break missingId;
      }

      // relativeLayout2, title and btn_cancel are ids shared with relocate_dialog; each bind
      // searches only its own root, so neither holder picks up the other's views.
      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.routesTextView;
      TextView routesTextView = ViewBindings.findChildViewById(rootView, id);
      if (routesTextView == null) {
        break missingId;
      }

      id = R.id.routesTitle;
      TextView routesTitle = ViewBindings.findChildViewById(rootView, id);
      if (routesTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unitTextView;
      TextView unitTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitTextView == null) {
        break missingId;
      }

      id = R.id.warehouseTextView;
      TextView warehouseTextView = ViewBindings.findChildViewById(rootView, id);
      if (warehouseTextView == null) {
        break missingId;
      }

      id = R.id.warehouseTitle;
      TextView warehouseTitle = ViewBindings.findChildViewById(rootView, id);
      if (warehouseTitle == null) {
        break missingId;
      }

      // Runs only when every lookup succeeded; the cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new ReplenishDialogBinding((ConstraintLayout) rootView, btnCancel, btnReplenish,
          dateTextView, linearTitle, loadingView, productTextView, qtyTextView, relativeLayout2,
          routesTextView, routesTitle, title, unitTextView, warehouseTextView, warehouseTitle);
    }
    // getResourceName turns the last attempted id into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
