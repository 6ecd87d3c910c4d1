/*
 * Binds the fragment_manufacturing_produce layout, whose LinearLayout root holds ten views found
 * by id. These are add-lot and produce buttons, three LinearLayouts (button_block, layoutLotSerial
 * and main_layout), a RecyclerView named list, a LoadingView, and lot, quantity and lot-title
 * labels. The inflate overloads build the tree and delegate to bind, which looks up all ten in
 * order and builds the instance, or throws NullPointerException with the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentManufacturingProduceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddLot;

  @NonNull
  public final Button btnProduce;

  @NonNull
  public final LinearLayout buttonBlock;

  @NonNull
  public final LinearLayout layoutLotSerial;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView lotTextView;

  /**
   * Unlike the lot management binding, this mainLayout is a descendant found by id, not the root,
   * so it is a different view from getRoot().
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView qtyTextView;

  @NonNull
  public final TextView textViewLotTitle;

  private FragmentManufacturingProduceBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddLot, @NonNull Button btnProduce, @NonNull LinearLayout buttonBlock,
      @NonNull LinearLayout layoutLotSerial, @NonNull RecyclerView list,
      @NonNull LoadingView loadingView, @NonNull TextView lotTextView,
      @NonNull LinearLayout mainLayout, @NonNull TextView qtyTextView,
      @NonNull TextView textViewLotTitle) {
    this.rootView = rootView;
    this.btnAddLot = btnAddLot;
    this.btnProduce = btnProduce;
    this.buttonBlock = buttonBlock;
    this.layoutLotSerial = layoutLotSerial;
    this.list = list;
    this.loadingView = loadingView;
    this.lotTextView = lotTextView;
    this.mainLayout = mainLayout;
    this.qtyTextView = qtyTextView;
    this.textViewLotTitle = textViewLotTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManufacturingProduceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManufacturingProduceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens next so bind works on the layout's
    // own root, not on the parent.
    View root = inflater.inflate(R.layout.fragment_manufacturing_produce, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManufacturingProduceBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order; after a break, id still names the view that was missing, and
    // later views are not searched.
    missingId: {
      id = R.id.btnAddLot;
      Button btnAddLot = ViewBindings.findChildViewById(rootView, id);
      if (btnAddLot == null) {
        break missingId;
      }

      id = R.id.btnProduce;
      Button btnProduce = ViewBindings.findChildViewById(rootView, id);
      if (btnProduce == null) {
        break missingId;
      }

      id = R.id.button_block;
      // This lookup and those for layoutLotSerial and main_layout expect a LinearLayout; another
      // view type under any of these ids throws ClassCastException on assignment.
      LinearLayout buttonBlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonBlock == null) {
        break missingId;
      }

      id = R.id.layoutLotSerial;
      LinearLayout layoutLotSerial = ViewBindings.findChildViewById(rootView, id);
      if (layoutLotSerial == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lot_text_view;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      // main_layout must sit below the root: the lookup searches only the root's children and
      // their descendants, so an id placed on the root itself would count as missing.
      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.qty_text_view;
      TextView qtyTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyTextView == null) {
        break missingId;
      }

      id = R.id.text_view_lot_title;
      TextView textViewLotTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewLotTitle == null) {
        break missingId;
      }

      // Every argument except the root came from a non-null lookup; the root is cast and throws
      // ClassCastException if it is not a LinearLayout.
      return new FragmentManufacturingProduceBinding((LinearLayout) rootView, btnAddLot, btnProduce,
          buttonBlock, layoutLotSerial, list, loadingView, lotTextView, mainLayout, qtyTextView,
          textViewLotTitle);
    }
    // For a missing btnProduce view, the message ends in id/btnProduce.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
