/*
 * Binds the packing_title layout, a ConstraintLayout root with two text views for the package
 * title and the unpack control. inflate loads the layout and bind resolves both children. If
 * either is absent, bind throws NullPointerException with the missing view's resource name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PackingTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a TextView, so the view with ID btn_unpack must be a TextView or a subclass for
   * the lookup in bind to succeed.
   */
  @NonNull
  public final TextView btnUnpack;

  @NonNull
  public final TextView packageTitle;

  private PackingTitleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnUnpack,
      @NonNull TextView packageTitle) {
    this.rootView = rootView;
    this.btnUnpack = btnUnpack;
    this.packageTitle = packageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackingTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied with addView afterwards so bind gets this layout's root; a true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.packing_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackingTitleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // btn_unpack is checked before package_title, so if both are missing the error names
    // btn_unpack.
    missingId: {
      id = R.id.btn_unpack;
      TextView btnUnpack = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpack == null) {
        break missingId;
      }

      id = R.id.package_title;
      TextView packageTitle = ViewBindings.findChildViewById(rootView, id);
      if (packageTitle == null) {
        break missingId;
      }

      return new PackingTitleBinding((ConstraintLayout) rootView, btnUnpack, packageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
