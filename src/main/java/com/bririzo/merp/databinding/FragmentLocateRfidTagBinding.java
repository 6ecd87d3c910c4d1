/*
 * Binds the fragment_locate_rfid_tag layout: two text labels, a VerticalProgressBar, and an
 * included item layout wrapped in its own RfidTagItemBinding. inflate creates the tree and passes
 * its root to bind. bind looks up the four children in order and throws, naming the first missing
 * id, if any is absent. Callers reach the included layout's views through the rfidTagItem field.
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
import com.bririzo.merp.ui.warehouse.views.VerticalProgressBar;

public final class FragmentLocateRfidTagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labelClose;

  @NonNull
  public final TextView labelFar;

  /**
   * Holds a nested binding rather than a View; bind builds it from the included layout's root.
   */
  @NonNull
  public final RfidTagItemBinding rfidTagItem;

  @NonNull
  public final VerticalProgressBar verticalProgressBar;

  private FragmentLocateRfidTagBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView labelClose, @NonNull TextView labelFar,
      @NonNull RfidTagItemBinding rfidTagItem,
      @NonNull VerticalProgressBar verticalProgressBar) {
    this.rootView = rootView;
    this.labelClose = labelClose;
    this.labelFar = labelFar;
    this.rfidTagItem = rfidTagItem;
    this.verticalProgressBar = verticalProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocateRfidTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocateRfidTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does that when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_locate_rfid_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocateRfidTagBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it naming the first absent view, and the
    // code after the block reports that one.
    missingId: {
      id = R.id.label_close;
      TextView labelClose = ViewBindings.findChildViewById(rootView, id);
      if (labelClose == null) {
        break missingId;
      }

      id = R.id.label_far;
      TextView labelFar = ViewBindings.findChildViewById(rootView, id);
      if (labelFar == null) {
        break missingId;
      }

      id = R.id.rfid_tag_item;
      // Fetched as a plain View because only its presence is checked here. Its own children are
      // handled by RfidTagItemBinding.bind just below, which runs before the progress bar is
      // looked up.
      View rfidTagItem = ViewBindings.findChildViewById(rootView, id);
      if (rfidTagItem == null) {
        break missingId;
      }
      RfidTagItemBinding binding_rfidTagItem = RfidTagItemBinding.bind(rfidTagItem);

      id = R.id.vertical_progress_bar;
      VerticalProgressBar verticalProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (verticalProgressBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; another root type fails here with
      // ClassCastException.
      return new FragmentLocateRfidTagBinding((ConstraintLayout) rootView, labelClose, labelFar,
          binding_rfidTagItem, verticalProgressBar);
    }
    // Reached only through a break; getResourceName gives the readable id name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
