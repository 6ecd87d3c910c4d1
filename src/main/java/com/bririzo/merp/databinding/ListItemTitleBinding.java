/*
 * Binds a list_item_title row: a LinearLayout root and a single header text view,
 * operationItemHeaderTextView. inflate builds the row and bind fetches the header by ID. The call
 * throws when the header is absent, so the field is never null.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView operationItemHeaderTextView;

  private ListItemTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView operationItemHeaderTextView) {
    this.rootView = rootView;
    this.operationItemHeaderTextView = operationItemHeaderTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here. Attaching is a separate step so that bind gets
    // the row root.
    View root = inflater.inflate(R.layout.list_item_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The header is the only required child. If it is missing, the code breaks out and the
      // exception below names this ID.
      id = R.id.operationItemHeaderTextView;
      TextView operationItemHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (operationItemHeaderTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ListItemTitleBinding((LinearLayout) rootView, operationItemHeaderTextView);
    }
    // Resolves the int ID to its resource name so the failure message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
