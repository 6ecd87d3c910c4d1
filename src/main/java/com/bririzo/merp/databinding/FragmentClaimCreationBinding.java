/*
 * Holds direct references to the views of the fragment_claim_creation layout: a button, a tab
 * layout and a ViewPager2, a scan area with its image, a claim container and a LoadingView. Both
 * inflate overloads end in bind, which finds the seven children by id in declared order. It stops
 * at the first absent one with a NullPointerException naming it. Otherwise it stores them with the
 * RelativeLayout root through the private constructor, and the references never change afterwards.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentClaimCreationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnInvoice;

  @NonNull
  public final LinearLayout claimLayout;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final RelativeLayout scanLayout;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Reached only from bind, once all seven views are known to exist.
   */
  private FragmentClaimCreationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnInvoice,
      @NonNull LinearLayout claimLayout, @NonNull LoadingView loadingView,
      @NonNull ViewPager2 pager, @NonNull ImageView scanButton,
      @NonNull RelativeLayout scanLayout, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.btnInvoice = btnInvoice;
    this.claimLayout = claimLayout;
    this.loadingView = loadingView;
    this.pager = pager;
    this.scanButton = scanButton;
    this.scanLayout = scanLayout;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClaimCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor sized by container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClaimCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the call return the inflated root rather than parent; parent, if given,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_claim_creation, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClaimCreationBinding bind(@NonNull View rootView) {
    // The id of the first missing view is kept for the error message.
    int id;
    // id is updated before every lookup, so leaving the block early keeps the id of the view that
    // was not found; views earlier in the sequence are reported first, e.g. if both pager and
    // tab_layout are absent the message names pager.
    missingId: {
      id = R.id.btn_invoice;
      Button btnInvoice = ViewBindings.findChildViewById(rootView, id);
      if (btnInvoice == null) {
        break missingId;
      }

      id = R.id.claim_layout;
      LinearLayout claimLayout = ViewBindings.findChildViewById(rootView, id);
      if (claimLayout == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_layout;
      RelativeLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentClaimCreationBinding((RelativeLayout) rootView, btnInvoice, claimLayout,
          loadingView, pager, scanButton, scanLayout, tabLayout);
    }
    // getResourceName turns the numeric id into its full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
