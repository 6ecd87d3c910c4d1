/*
 * Binds the change-lot dialog layout: a LinearLayout root holding an EditText plus message and
 * title TextViews. Callers either inflate it, optionally into a parent, or bind an existing root.
 * bind throws with the first missing ID rather than returning a partial binding.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ChangeLotDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only input view in this layout; the binding exposes it but never reads or sets its text.
   */
  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  private ChangeLotDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText editText,
      @NonNull TextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.editText = editText;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeLotDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeLotDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true it must be non-null, because it
    // is attached below.
    View root = inflater.inflate(R.layout.change_lot_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeLotDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Lookup order is edit_text, message, title; if both message and title are absent, only
    // message is reported.
    missingId: {
      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ChangeLotDialogBinding((LinearLayout) rootView, editText, message, title);
    }
    // The message carries the full resource name, for example com.bririzo.merp:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
