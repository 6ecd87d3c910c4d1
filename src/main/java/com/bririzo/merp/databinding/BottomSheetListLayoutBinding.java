/*
 * Binds the bottom_sheet_list_layout layout, a LinearLayout root holding a RecyclerView and a
 * TextView, to typed fields. The inflate overloads build the tree and call bind, which checks the
 * two children in order and throws, naming the first one missing. The root is also exposed as
 * bottomSheet, so bottomSheet and getRoot() are the same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class BottomSheetListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textView;

  private BottomSheetListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull RecyclerView recyclerView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.recyclerView = recyclerView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_list_layout, parent, false);
    // Here parent supplies only layout parameters; attaching happens below, and then parent must
    // not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetListLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // No lookup is needed for bottomSheet because it is the root itself; the cast fails with
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      // The RecyclerView is checked first, so if it is missing, the TextView lookup never runs and
      // recyclerView is the id reported.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new BottomSheetListLayoutBinding((LinearLayout) rootView, bottomSheet, recyclerView,
          textView);
    }
    // Reached only after a break; id holds the failed lookup, which is turned into a name of the
    // form package:id/textView for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
