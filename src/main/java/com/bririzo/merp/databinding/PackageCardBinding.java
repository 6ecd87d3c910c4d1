/*
 * Binds a package_card layout whose root is a CardView, exposing a done checkbox and a package
 * name text view. The inflate overloads build the card and call bind. bind requires both children
 * and reports the first missing one by name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PackageCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CheckBox idDone;

  @NonNull
  public final TextView idPackageName;

  private PackageCardBinding(@NonNull CardView rootView, @NonNull CheckBox idDone,
      @NonNull TextView idPackageName) {
    this.rootView = rootView;
    this.idDone = idDone;
    this.idPackageName = idPackageName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PackageCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackageCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the card itself. The card is added to parent
    // below when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.package_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackageCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The checkbox is looked up first. If it is missing, the name lookup is skipped and id still
      // names id_done.
      id = R.id.id_done;
      CheckBox idDone = ViewBindings.findChildViewById(rootView, id);
      if (idDone == null) {
        break missingId;
      }

      id = R.id.id_package_name;
      TextView idPackageName = ViewBindings.findChildViewById(rootView, id);
      if (idPackageName == null) {
        break missingId;
      }

      // The cast requires the card layout's root to be a CardView.
      return new PackageCardBinding((CardView) rootView, idDone, idPackageName);
    }
    // Reached only after a break, with id holding the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
