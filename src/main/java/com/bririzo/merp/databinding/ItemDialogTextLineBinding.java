/*
 * Binds the item_dialog_text_line layout, whose root is itself a single TextView, so there are no
 * children to look up and the binding only wraps that root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

public final class ItemDialogTextLineBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemDialogTextLineBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogTextLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached, then adds the root to parent when attachToParent is true, which needs a
   * non-null parent.
   */
  @NonNull
  public static ItemDialogTextLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dialog_text_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogTextLineBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView. A non-null view that is
    // not a TextView fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemDialogTextLineBinding((TextView) rootView);
  }
}
