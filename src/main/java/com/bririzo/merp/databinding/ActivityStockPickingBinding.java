/*
 * Binds the activity_stock_picking layout: a LinearLayout root holding a note row with a close
 * icon and text, tabs, a ViewPager2, a BannerView, a Toolbar and an included toolbar layout.
 * inflate builds the tree and calls bind, which looks up eight ids in a fixed order. It returns a
 * binding only if all eight are present. The first id not found stops the search and is reported
 * in a NullPointerException, so later ids are never checked.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.BannerView;

/**
 * Holds the views of activity_stock_picking. Every field is non-null once bind returns.
 */
public final class ActivityStockPickingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCloseNote;

  @NonNull
  public final LinearLayout noteLayout;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final BannerView teamModeBanner;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Nested binding. ToolbarLayoutBinding.bind runs on the included view right after it is found,
   * so an error inside that layout surfaces before tv_picking_note is looked up.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarLayout;

  @NonNull
  public final TextView tvPickingNote;

  private ActivityStockPickingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCloseNote, @NonNull LinearLayout noteLayout, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabs, @NonNull BannerView teamModeBanner, @NonNull Toolbar toolbar,
      @NonNull ToolbarLayoutBinding toolbarLayout, @NonNull TextView tvPickingNote) {
    this.rootView = rootView;
    this.ivCloseNote = ivCloseNote;
    this.noteLayout = noteLayout;
    this.pager = pager;
    this.tabs = tabs;
    this.teamModeBanner = teamModeBanner;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.tvPickingNote = tvPickingNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStockPickingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater still receives parent so the root's layout params fit the parent type. If
   * attachToParent is true and parent is null, the call fails at addView.
   */
  @NonNull
  public static ActivityStockPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_stock_picking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStockPickingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so on a break it holds the id that was missing. For
    // example, if pager is absent, id is R.id.pager, the message names pager, and tabs and every
    // later id go unchecked.
    missingId: {
      id = R.id.iv_close_note;
      ImageView ivCloseNote = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseNote == null) {
        break missingId;
      }

      id = R.id.note_layout;
      LinearLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.team_mode_banner;
      BannerView teamModeBanner = ViewBindings.findChildViewById(rootView, id);
      if (teamModeBanner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // Found as a plain View because it is wrapped in its own binding on the next line rather
      // than used directly.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbarLayout = ToolbarLayoutBinding.bind(toolbarLayout);

      id = R.id.tv_picking_note;
      TextView tvPickingNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPickingNote == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityStockPickingBinding((LinearLayout) rootView, ivCloseNote, noteLayout, pager,
          tabs, teamModeBanner, toolbar, binding_toolbarLayout, tvPickingNote);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:id/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
