/*
 * Binds the banner_view layout, a FrameLayout wrapping a ConstraintLayout container with a message
 * text, an OK text, an action icon and an info icon, to typed fields. Both inflate overloads lead
 * to bind, which looks up the five children in declaration order and returns the binding only when
 * all of them are found. Otherwise it throws a NullPointerException naming the first child that is
 * missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class BannerViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout bannerContainer;

  @NonNull
  public final TextView bannerMessage;

  /**
   * Typed as a TextView, not a Button, so the view under btn_ok only has to be a TextView or one
   * of its subclasses.
   */
  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView ivActionIcon;

  @NonNull
  public final ImageView ivInfoLabel;

  private BannerViewBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout bannerContainer, @NonNull TextView bannerMessage,
      @NonNull TextView btnOk, @NonNull ImageView ivActionIcon, @NonNull ImageView ivInfoLabel) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.bannerMessage = bannerMessage;
    this.btnOk = btnOk;
    this.ivActionIcon = ivActionIcon;
    this.ivInfoLabel = ivInfoLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that parent only shapes the layout parameters; when attachToParent is true
    // the root is added below, and a null parent then fails.
    View root = inflater.inflate(R.layout.banner_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each failed lookup breaks out with id still pointing at that view, and the lookups after it
    // are skipped.
    missingId: {
      id = R.id.banner_container;
      ConstraintLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.banner_message;
      TextView bannerMessage = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessage == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.iv_action_icon;
      ImageView ivActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivActionIcon == null) {
        break missingId;
      }

      id = R.id.iv_info_label;
      ImageView ivInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivInfoLabel == null) {
        break missingId;
      }

      return new BannerViewBinding((FrameLayout) rootView, bannerContainer, bannerMessage, btnOk,
          ivActionIcon, ivInfoLabel);
    }
    // For example, if iv_action_icon is the first view missing, the message ends with
    // package:id/iv_action_icon, even when iv_info_label is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
