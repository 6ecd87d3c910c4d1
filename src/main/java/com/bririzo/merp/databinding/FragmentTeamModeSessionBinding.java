/*
 * Binds the team-mode session layout, a LinearLayout with three buttons, a BannerView, a
 * ViewPager2 and a TabLayout, to typed final fields. Either inflate overload inflates the layout
 * and passes its root to bind. bind finds the six children in a fixed order and stops at the first
 * one absent. The binding is built only once all six are found.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.BannerView;

public final class FragmentTeamModeSessionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancelSession;

  @NonNull
  public final Button btnOpenTransfer;

  @NonNull
  public final Button btnSessionAction;

  /**
   * BannerView is a project view type, filled by the same id lookup as the framework widgets.
   */
  @NonNull
  public final BannerView connectionBanner;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabs;

  private FragmentTeamModeSessionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancelSession, @NonNull Button btnOpenTransfer,
      @NonNull Button btnSessionAction, @NonNull BannerView connectionBanner,
      @NonNull ViewPager2 pager, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.btnCancelSession = btnCancelSession;
    this.btnOpenTransfer = btnOpenTransfer;
    this.btnSessionAction = btnSessionAction;
    this.connectionBanner = connectionBanner;
    this.pager = pager;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamModeSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamModeSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false passed here keeps the inflater from attaching, so root is the layout's own top
    // view; when attachToParent is true, the code adds it to parent explicitly, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_team_mode_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamModeSessionBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the lookup that failed.
    int id;
    // Lookups run in the order the fields are declared, so only the first missing view is
    // reported; with btn_cancel_session and btn_open_transfer present but btn_session_action
    // absent, id ends as R.id.btn_session_action and the later three ids are never searched.
    missingId: {
      id = R.id.btn_cancel_session;
      Button btnCancelSession = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSession == null) {
        break missingId;
      }

      id = R.id.btn_open_transfer;
      Button btnOpenTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenTransfer == null) {
        break missingId;
      }

      id = R.id.btn_session_action;
      Button btnSessionAction = ViewBindings.findChildViewById(rootView, id);
      if (btnSessionAction == null) {
        break missingId;
      }

      id = R.id.connection_banner;
      BannerView connectionBanner = ViewBindings.findChildViewById(rootView, id);
      if (connectionBanner == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      // findChildViewById is generic, so if the view under an id is of another class, the
      // assignment throws ClassCastException instead of reaching the missing-view message.
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose top view is not a LinearLayout fails
      // here only after all six children were found.
      return new FragmentTeamModeSessionBinding((LinearLayout) rootView, btnCancelSession,
          btnOpenTransfer, btnSessionAction, connectionBanner, pager, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
