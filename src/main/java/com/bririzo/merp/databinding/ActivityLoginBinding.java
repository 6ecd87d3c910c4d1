/*
 * Wraps the activity_login layout. inflate builds the view tree and passes it to bind, which finds
 * the included login component and wraps it in its own ComponentLoginBinding, so callers reach
 * that component's views through idComponentLogin. The root must be a LinearLayout, and a missing
 * child id ends in a NullPointerException that names the resource.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of activity_login. Every field is non-null once bind returns.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding, built by ComponentLoginBinding.bind on the view found under
   * id_component_login.
   */
  @NonNull
  public final ComponentLoginBinding idComponentLogin;

  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull ComponentLoginBinding idComponentLogin) {
    this.rootView = rootView;
    this.idComponentLogin = idComponentLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params suited to the parent
    // while leaving the add to the next step. When attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id = R.id.id_component_login;
    View idComponentLogin = ViewBindings.findChildViewById(rootView, id);
    // getResourceName turns the numeric id into a readable package:id/id_component_login string
    // for the message.
    if (idComponentLogin == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ComponentLoginBinding binding_idComponentLogin = ComponentLoginBinding.bind(idComponentLogin);

    return new ActivityLoginBinding((LinearLayout) rootView, binding_idComponentLogin);
  }
}
