/*
 * Wraps the list_item_mention layout, whose root is itself a TextView, so there are no children to
 * look up by id. Both inflate methods funnel into bind, which checks only that the root is
 * non-null and is a TextView.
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

public final class ListItemMentionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textFakeItem;

  private ListItemMentionBinding(@NonNull TextView rootView, @NonNull TextView textFakeItem) {
    this.rootView = rootView;
    this.textFakeItem = textFakeItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMentionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMentionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_mention, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMentionBinding bind(@NonNull View rootView) {
    // Guards against a null root despite the annotation, giving a NullPointerException with the
    // message rootView instead of failing inside the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // textFakeItem is the root view itself, so this field and getRoot return the same TextView; a
    // root of any other type fails here with ClassCastException.
    TextView textFakeItem = (TextView) rootView;

    return new ListItemMentionBinding((TextView) rootView, textFakeItem);
  }
}
