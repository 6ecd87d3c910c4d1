/*
 * Binds the popup_selection_fragment_dialog layout: a LinearLayout root holding one ListView for
 * results. inflate creates the layout and bind finds the list. bind throws NullPointerException
 * naming resultsListView if the list is missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PopupSelectionFragmentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView resultsListView;

  private PopupSelectionFragmentDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ListView resultsListView) {
    this.rootView = rootView;
    this.resultsListView = resultsListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSelectionFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSelectionFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the inflater return the dialog root. Attaching, when requested, follows
    // below and requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_selection_fragment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSelectionFragmentDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is the only required child, so any break from this block reports this ID.
      id = R.id.resultsListView;
      ListView resultsListView = ViewBindings.findChildViewById(rootView, id);
      if (resultsListView == null) {
        break missingId;
      }

      // The cast requires the layout to begin with a LinearLayout.
      return new PopupSelectionFragmentDialogBinding((LinearLayout) rootView, resultsListView);
    }
    // Turns the missing int ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
