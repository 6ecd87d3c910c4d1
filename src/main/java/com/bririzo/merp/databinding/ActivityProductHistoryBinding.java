/*
 * Binds the views of the activity_product_history layout, rooted in a DrawerLayout, to typed
 * fields. Both inflate methods end in bind, which can also take a root that was inflated
 * elsewhere. bind looks up each required child by ID, wraps the include2 subtree in an
 * AppBarLayoutBinding, and throws a NullPointerException naming the first ID it cannot find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;

public final class ActivityProductHistoryBinding implements ViewBinding {
  /**
   * Same object as drawer, because bind passes the one cast root view for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout idContent;

  /**
   * Nested binding that bind builds from the view found under R.id.include2; the raw view itself
   * is not kept.
   */
  @NonNull
  public final AppBarLayoutBinding include2;

  @NonNull
  public final NavigationView navigationView;

  private ActivityProductHistoryBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
      @NonNull FrameLayout idContent, @NonNull AppBarLayoutBinding include2,
      @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
    this.include2 = include2;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching the view; when attachToParent is true,
    // the addView call that follows needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_product_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out with id still set to the ID just searched. If include2 and
    // navigation_view are both absent, the error names include2, because it is checked first.
    missingId: {
      // Throws ClassCastException before any lookup when the root is not a DrawerLayout.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.id_content;
      FrameLayout idContent = ViewBindings.findChildViewById(rootView, id);
      if (idContent == null) {
        break missingId;
      }

      id = R.id.include2;
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      AppBarLayoutBinding binding_include2 = AppBarLayoutBinding.bind(include2);

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      return new ActivityProductHistoryBinding((DrawerLayout) rootView, drawer, idContent,
          binding_include2, navigationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
