/*
 * Binds the views of the activity_return layout, rooted in a DrawerLayout, to typed fields.
 * inflate turns the layout into a view tree and passes its root to bind, which also accepts roots
 * inflated elsewhere. bind finds a direct Toolbar and a separate toolbarLayout subtree, wraps the
 * subtree in a ToolbarLayoutBinding, and raises a NullPointerException naming the first required
 * ID it cannot find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;

public final class ActivityReturnBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout idContent;

  @NonNull
  public final NavigationView navigationView;

  /**
   * Looked up from the root under R.id.toolbar, apart from the toolbarLayout binding.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Nested binding for the subtree found under R.id.toolbarLayout.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarLayout;

  private ActivityReturnBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
      @NonNull FrameLayout idContent, @NonNull NavigationView navigationView,
      @NonNull Toolbar toolbar, @NonNull ToolbarLayoutBinding toolbarLayout) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
    this.navigationView = navigationView;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReturnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReturnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_return, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReturnBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Four IDs are checked in field order, so reaching the return means every one resolved.
    missingId: {
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.id_content;
      FrameLayout idContent = ViewBindings.findChildViewById(rootView, id);
      if (idContent == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Checked last, so a missing toolbarLayout is reported only when the three views before it
      // were found.
      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Runs only after the null check, so ToolbarLayoutBinding.bind always receives a non-null
      // view.
      ToolbarLayoutBinding binding_toolbarLayout = ToolbarLayoutBinding.bind(toolbarLayout);

      return new ActivityReturnBinding((DrawerLayout) rootView, drawer, idContent, navigationView,
          toolbar, binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
