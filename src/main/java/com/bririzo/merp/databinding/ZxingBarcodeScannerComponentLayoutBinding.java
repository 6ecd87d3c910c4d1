/*
 * Inflates the barcode scanner layout's children straight into a caller-supplied parent: a
 * RegularBarcodeView surface and a ZXing ViewfinderView. Because the children are attached on
 * inflation, the parent itself serves as the binding's root. For that reason inflate needs a
 * non-null parent, and bind looks the two children up beneath it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.RegularBarcodeView;

public final class ZxingBarcodeScannerComponentLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RegularBarcodeView zxingBarcodeSurface;

  @NonNull
  public final ViewfinderView zxingViewfinderView;

  private ZxingBarcodeScannerComponentLayoutBinding(@NonNull View rootView,
      @NonNull RegularBarcodeView zxingBarcodeSurface,
      @NonNull ViewfinderView zxingViewfinderView) {
    this.rootView = rootView;
    this.zxingBarcodeSurface = zxingBarcodeSurface;
    this.zxingViewfinderView = zxingViewfinderView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ZxingBarcodeScannerComponentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so this check fails early with the argument's name
    // instead of failing later inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so parent, not a new view,
    // is the root passed to bind.
    inflater.inflate(R.layout.zxing_barcode_scanner_component_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ZxingBarcodeScannerComponentLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.zxing_barcode_surface;
      RegularBarcodeView zxingBarcodeSurface = ViewBindings.findChildViewById(rootView, id);
      if (zxingBarcodeSurface == null) {
        break missingId;
      }

      id = R.id.zxing_viewfinder_view;
      ViewfinderView zxingViewfinderView = ViewBindings.findChildViewById(rootView, id);
      if (zxingViewfinderView == null) {
        break missingId;
      }

      // The root is kept as a plain View with no cast, so any parent that contains both ids can be
      // bound.
      return new ZxingBarcodeScannerComponentLayoutBinding(rootView, zxingBarcodeSurface,
          zxingViewfinderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
