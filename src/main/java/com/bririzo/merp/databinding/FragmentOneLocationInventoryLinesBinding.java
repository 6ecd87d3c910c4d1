/*
 * Holds typed references to the views of the fragment_one_location_inventory_lines layout, whose
 * root is a CoordinatorLayout. inflate builds the layout and passes its root to bind, and bind can
 * also be called on a root that already exists. bind requires five descendant views, reports the
 * first absent one by resource name in a NullPointerException, and otherwise returns a binding
 * whose final fields never change. The coordinator field refers to the root itself, so getRoot and
 * coordinator return the same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentOneLocationInventoryLinesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnValidateInventory;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private, so every instance comes from bind after each argument has been found non-null.
   */
  private FragmentOneLocationInventoryLinesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnValidateInventory, @NonNull CoordinatorLayout coordinator,
      @NonNull RecyclerView list, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView scanButton, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnValidateInventory = btnValidateInventory;
    this.coordinator = coordinator;
    this.list = list;
    this.relativeLayout = relativeLayout;
    this.scanButton = scanButton;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOneLocationInventoryLinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOneLocationInventoryLinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Getting the layout root back rather than the parent depends on attachToRoot being false
    // here; any attaching is done afterwards by addView.
    View root = inflater.inflate(R.layout.fragment_one_location_inventory_lines, parent, false);
    // With attachToParent true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOneLocationInventoryLinesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every search, so after a break it names the view that was missing, and
    // the later lookups are skipped.
    missingId: {
      id = R.id.btnValidateInventory;
      Button btnValidateInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnValidateInventory == null) {
        break missingId;
      }

      // The coordinator view is the root itself, so it is obtained by a cast instead of a child
      // lookup and needs no null check.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      return new FragmentOneLocationInventoryLinesBinding((CoordinatorLayout) rootView,
          btnValidateInventory, coordinator, list, relativeLayout, scanButton, zebraScannerButton);
    }
    // This is reached only through a break; the resource name of id makes the message identify the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
