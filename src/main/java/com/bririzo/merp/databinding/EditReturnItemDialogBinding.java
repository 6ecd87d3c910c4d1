/*
 * Binds edit_return_item_dialog, a LinearLayout with a quantity EditText and a title TextView.
 * bind looks up et_qty and then tv_title, and throws a NullPointerException naming the first one
 * not found. Otherwise it returns a binding holding both.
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

/**
 * Holds the views of edit_return_item_dialog. Every field is non-null once bind returns.
 */
public final class EditReturnItemDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etQty;

  @NonNull
  public final TextView tvTitle;

  private EditReturnItemDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText etQty,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etQty = etQty;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditReturnItemDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditReturnItemDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes layout params here. If attachToParent is true, parent must be non-null
    // for the add below.
    View root = inflater.inflate(R.layout.edit_return_item_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditReturnItemDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id holds the id of the lookup in progress. If et_qty is found but tv_title is not, the break
    // leaves id as R.id.tv_title, and the message names tv_title.
    missingId: {
      id = R.id.et_qty;
      EditText etQty = ViewBindings.findChildViewById(rootView, id);
      if (etQty == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new EditReturnItemDialogBinding((LinearLayout) rootView, etQty, tvTitle);
    }
    // Reached only through a break. getResourceName supplies the readable name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
