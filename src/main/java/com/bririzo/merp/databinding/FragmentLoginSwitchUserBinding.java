/*
 * Binds the fragment_login_switch_user layout, a LinearLayout root with one RecyclerView child
 * under the id expandable_list. inflate builds the tree and delegates to bind, which either
 * returns an instance holding that list or throws NullPointerException naming the missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentLoginSwitchUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView expandableList;

  private FragmentLoginSwitchUserBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView expandableList) {
    this.rootView = rootView;
    this.expandableList = expandableList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginSwitchUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginSwitchUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching comes afterwards so bind receives the
    // LinearLayout root, not the parent.
    View root = inflater.inflate(R.layout.fragment_login_switch_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginSwitchUserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.expandable_list;
      RecyclerView expandableList = ViewBindings.findChildViewById(rootView, id);
      if (expandableList == null) {
        break missingId;
      }

      // Throws ClassCastException if the view handed to bind is not a LinearLayout.
      return new FragmentLoginSwitchUserBinding((LinearLayout) rootView, expandableList);
    }
    // There is only one lookup, so a failure here always names expandable_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
