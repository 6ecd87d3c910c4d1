/*
 * Holds typed references to the views of the fragment_new_inventory layout, so callers need no
 * per-view lookups. An instance comes either from inflate, which builds the layout from its
 * resource and passes the root to bind, or from bind directly with a root view that already
 * exists. bind searches under the root for nine required views in a fixed order and returns a
 * binding only when all of them are present; otherwise it throws, naming the first one that is
 * missing. All fields are final and are set once in the private constructor.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentNewInventoryBinding implements ViewBinding {
  /**
   * The layout root; every public field is a view that bind found beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button locationManualInputButton;

  @NonNull
  public final Button productManualInputButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView scanMessageEditText;

  @NonNull
  public final TextView zebraScanMessage;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentNewInventoryBinding(@NonNull RelativeLayout rootView,
      @NonNull Button locationManualInputButton, @NonNull Button productManualInputButton,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout relativeLayout,
      @NonNull Button saveButton, @NonNull ImageView scanButton,
      @NonNull TextView scanMessageEditText, @NonNull TextView zebraScanMessage,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.locationManualInputButton = locationManualInputButton;
    this.productManualInputButton = productManualInputButton;
    this.recyclerView = recyclerView;
    this.relativeLayout = relativeLayout;
    this.saveButton = saveButton;
    this.scanButton = scanButton;
    this.scanMessageEditText = scanMessageEditText;
    this.zebraScanMessage = zebraScanMessage;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the root element's layout_ attributes are not
    // turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, because with true LayoutInflater would
    // return the parent instead of the layout root that bind needs; parent is still passed so its
    // layout params are applied to the root.
    View root = inflater.inflate(R.layout.fragment_new_inventory, parent, false);
    if (attachToParent) {
      // This is reached only when attachToParent is true, so parent must then be non-null; the
      // root is added before bind checks its children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewInventoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first required
    // view that was not found. For example, if scan_button is absent, the five lookups before it
    // succeed and the message names scan_button.
    missingId: {
      id = R.id.locationManualInputButton;
      Button locationManualInputButton = ViewBindings.findChildViewById(rootView, id);
      if (locationManualInputButton == null) {
        break missingId;
      }

      id = R.id.productManualInputButton;
      Button productManualInputButton = ViewBindings.findChildViewById(rootView, id);
      if (productManualInputButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_message_edit_text;
      TextView scanMessageEditText = ViewBindings.findChildViewById(rootView, id);
      if (scanMessageEditText == null) {
        break missingId;
      }

      id = R.id.zebra_scan_message;
      TextView zebraScanMessage = ViewBindings.findChildViewById(rootView, id);
      if (zebraScanMessage == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout whose root has another type throws
      // ClassCastException here.
      return new FragmentNewInventoryBinding((RelativeLayout) rootView,
          locationManualInputButton, productManualInputButton, recyclerView, relativeLayout,
          saveButton, scanButton, scanMessageEditText, zebraScanMessage, zebraScannerButton);
    }
    // getResourceName gives the id's full package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
