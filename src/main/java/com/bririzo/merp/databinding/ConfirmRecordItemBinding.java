/*
 * Binds confirm_record_item, a LinearLayout row with an indicator image, a manual confirm button
 * and a name text. bind searches the three ids in that order and stops at the first one not found,
 * reporting it in a NullPointerException. Otherwise every field is set. Inflating with a parent
 * and attachToParent false sizes the row against that parent without adding it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of confirm_record_item. Every field is non-null once bind returns.
 */
public final class ConfirmRecordItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView confirmIndicator;

  @NonNull
  public final Button manualConfirmButton;

  @NonNull
  public final TextView name;

  private ConfirmRecordItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView confirmIndicator, @NonNull Button manualConfirmButton,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.confirmIndicator = confirmIndicator;
    this.manualConfirmButton = manualConfirmButton;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmRecordItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.confirm_record_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmRecordItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // For example, with confirm_indicator present and manual_confirm_button absent, the break
    // leaves id as R.id.manual_confirm_button. name is never searched, and the message names
    // manual_confirm_button.
    missingId: {
      id = R.id.confirm_indicator;
      ImageView confirmIndicator = ViewBindings.findChildViewById(rootView, id);
      if (confirmIndicator == null) {
        break missingId;
      }

      id = R.id.manual_confirm_button;
      Button manualConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (manualConfirmButton == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ConfirmRecordItemBinding((LinearLayout) rootView, confirmIndicator, manualConfirmButton,
          name);
    }
    // Reached only through a break. getResourceName turns the failed id into a package:id/name
    // string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
