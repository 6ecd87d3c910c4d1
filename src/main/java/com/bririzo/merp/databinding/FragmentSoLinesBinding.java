/*
 * Binds the view tree inflated from fragment_so_lines to typed final fields. Its RelativeLayout
 * root holds a recycler list, a loading view, two buttons, a scan image, a nested RelativeLayout
 * and a text view. The inflate overloads create the tree and pass it to bind. bind looks up the
 * children in a fixed order and reuses the root itself as mainLayout instead of looking it up. It
 * then builds the instance through the private constructor. Any child that cannot be found aborts
 * binding with an exception naming its resource id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentSoLinesBinding implements ViewBinding {
  /**
   * This is the same object that bind also stores in mainLayout; getRoot hands it out typed as
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chooseCustomerTextView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView lotsRecyclerView;

  /**
   * Not a separate child: bind assigns the root view here, so changes through this field affect
   * the whole screen.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final Button manualProductInput;

  @NonNull
  public final Button saveQuotationBtn;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final RelativeLayout startLayout;

  /**
   * Only bind calls this, after every lookup has succeeded; the constructor copies references
   * without validation.
   */
  private FragmentSoLinesBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView chooseCustomerTextView, @NonNull LoadingView loadingView,
      @NonNull RecyclerView lotsRecyclerView, @NonNull RelativeLayout mainLayout,
      @NonNull Button manualProductInput, @NonNull Button saveQuotationBtn,
      @NonNull ImageView scanButton, @NonNull RelativeLayout startLayout) {
    this.rootView = rootView;
    this.chooseCustomerTextView = chooseCustomerTextView;
    this.loadingView = loadingView;
    this.lotsRecyclerView = lotsRecyclerView;
    this.mainLayout = mainLayout;
    this.manualProductInput = manualProductInput;
    this.saveQuotationBtn = saveQuotationBtn;
    this.scanButton = scanButton;
    this.startLayout = startLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoLinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoLinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView below so that inflate returns the new root, and bind
    // receives that root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_so_lines, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoLinesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in this order and stop at the first miss, so when several views are absent only
    // the earliest one in this sequence is reported.
    missingId: {
      id = R.id.choose_customer_text_view;
      TextView chooseCustomerTextView = ViewBindings.findChildViewById(rootView, id);
      if (chooseCustomerTextView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lots_recycler_view;
            RecyclerView lotsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (lotsRecyclerView == null) {
        break missingId;
      }

      // The root itself serves as mainLayout with no lookup. The cast throws ClassCastException if
      // the layout's top element is not a RelativeLayout, and id is left unchanged here, so a
      // later miss still reports its own id.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.manual_product_input;
      Button manualProductInput = ViewBindings.findChildViewById(rootView, id);
      if (manualProductInput == null) {
        break missingId;
      }

      id = R.id.save_quotation_btn;
      Button saveQuotationBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveQuotationBtn == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.start_layout;
      RelativeLayout startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      // rootView is cast again for the root field; it is the same object already held in
      // mainLayout, so getRoot() and mainLayout return one view.
      return new FragmentSoLinesBinding((RelativeLayout) rootView, chooseCustomerTextView,
          loadingView, lotsRecyclerView, mainLayout, manualProductInput, saveQuotationBtn,
          scanButton, startLayout);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry. For
    // example, a missing scan image leaves id at R.id.scan_button, and the message names that
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
