/*
 * Binds fragment_switch_user, whose root view is itself a RecyclerView and is also the one exposed
 * field. inflate creates the tree and bind wraps it without any child lookups.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

public final class FragmentSwitchUserBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Set to the root itself in bind, so it and getRoot() return the same RecyclerView.
   */
  @NonNull
  public final RecyclerView expandableList;

  private FragmentSwitchUserBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView expandableList) {
    this.rootView = rootView;
    this.expandableList = expandableList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSwitchUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSwitchUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_switch_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSwitchUserBinding bind(@NonNull View rootView) {
    // With no child lookups there is no id to report, so a null root is rejected explicitly, with
    // the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the inflated root is not a RecyclerView; the same cast
    // is repeated for the root argument.
    RecyclerView expandableList = (RecyclerView) rootView;
    return new FragmentSwitchUserBinding((RecyclerView) rootView, expandableList);
  }
}
