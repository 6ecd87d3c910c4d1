/*
 * Binds component_login, a LinearLayout holding a logo ImageView and a ProgressBar.
 * ActivityLoginBinding calls bind on its included view, so this class serves both standalone
 * inflation and nested use. bind looks up image_logo and then layoutProgress, and throws a
 * NullPointerException naming the first one missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of component_login. Every field is non-null once bind returns.
 */
public final class ComponentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final ProgressBar layoutProgress;

  private ComponentLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageLogo,
      @NonNull ProgressBar layoutProgress) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.layoutProgress = layoutProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false here so the add below happens only on request. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.component_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the lookup in progress. If image_logo is found but layoutProgress is not, the
    // break leaves id as R.id.layoutProgress, and the message names it.
    missingId: {
      id = R.id.image_logo;
      ImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      ProgressBar layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      // When reached from ActivityLoginBinding, rootView is the included view, so it too must be a
      // LinearLayout or the cast fails.
      return new ComponentLoginBinding((LinearLayout) rootView, imageLogo, layoutProgress);
    }
    // Reached only through a break. The resource name of the failed id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
