/*
 * Binds the scan_button_location_layout layout, whose root is a ConstraintLayout. The bound views
 * are three ConstraintLayout buttons (location, container, package), matching trios of indicator
 * images, titles, names and manual search ImageButtons (one unsuffixed and one each suffixed
 * Container and Package), and a CardView child. Both inflate overloads delegate to bind, which
 * resolves all sixteen children by id in alphabetical order and throws naming the first absent
 * one, so every field of a returned binding is non-null.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ScanButtonLocationLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout buttonContainer;

  @NonNull
  public final ConstraintLayout buttonLocation;

  @NonNull
  public final ConstraintLayout buttonPackage;

  @NonNull
  public final ImageView imageIndicator;

  @NonNull
  public final ImageView imageIndicatorContainer;

  @NonNull
  public final ImageView imageIndicatorPackage;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemNameContainer;

  @NonNull
  public final TextView itemNamePackage;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView itemTitleContainer;

  @NonNull
  public final TextView itemTitlePackage;

  @NonNull
  public final ImageButton manualSearchButton;

  @NonNull
  public final ImageButton manualSearchButtonContainer;

  @NonNull
  public final ImageButton manualSearchButtonPackage;

  @NonNull
  public final CardView scanButtonLayout;

  /**
   * Private; bind is the only caller, and it passes the view it was given first, cast to
   * ConstraintLayout.
   */
  private ScanButtonLocationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonContainer, @NonNull ConstraintLayout buttonLocation,
      @NonNull ConstraintLayout buttonPackage, @NonNull ImageView imageIndicator,
      @NonNull ImageView imageIndicatorContainer, @NonNull ImageView imageIndicatorPackage,
      @NonNull TextView itemName, @NonNull TextView itemNameContainer,
      @NonNull TextView itemNamePackage, @NonNull TextView itemTitle,
      @NonNull TextView itemTitleContainer, @NonNull TextView itemTitlePackage,
      @NonNull ImageButton manualSearchButton, @NonNull ImageButton manualSearchButtonContainer,
      @NonNull ImageButton manualSearchButtonPackage, @NonNull CardView scanButtonLayout) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.buttonLocation = buttonLocation;
    this.buttonPackage = buttonPackage;
    this.imageIndicator = imageIndicator;
    this.imageIndicatorContainer = imageIndicatorContainer;
    this.imageIndicatorPackage = imageIndicatorPackage;
    this.itemName = itemName;
    this.itemNameContainer = itemNameContainer;
    this.itemNamePackage = itemNamePackage;
    this.itemTitle = itemTitle;
    this.itemTitleContainer = itemTitleContainer;
    this.itemTitlePackage = itemTitlePackage;
    this.manualSearchButton = manualSearchButton;
    this.manualSearchButtonContainer = manualSearchButtonContainer;
    this.manualSearchButtonPackage = manualSearchButtonPackage;
    this.scanButtonLayout = scanButtonLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanButtonLocationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: layout_ attributes on the root element are ignored, and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanButtonLocationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that attaching happens once, explicitly, below; a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.scan_button_location_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanButtonLocationLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing child can be reported by name.
    int id;
    // Each lookup assigns id first, so a null result breaks out with id still naming the child
    // that failed. For example, if button_package and item_name are both absent, only
    // button_package is reported because it is checked first.
    missingId: {
      id = R.id.button_container;
      // The assignment fixes the expected type; a view with this id but of another class throws
      // ClassCastException instead of breaking to the error path.
      ConstraintLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.button_location;
      ConstraintLayout buttonLocation = ViewBindings.findChildViewById(rootView, id);
      if (buttonLocation == null) {
        break missingId;
      }

      id = R.id.button_package;
      ConstraintLayout buttonPackage = ViewBindings.findChildViewById(rootView, id);
      if (buttonPackage == null) {
        break missingId;
      }

      id = R.id.image_indicator;
      ImageView imageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicator == null) {
        break missingId;
      }

      id = R.id.image_indicator_container;
      ImageView imageIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.image_indicator_package;
      ImageView imageIndicatorPackage = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicatorPackage == null) {
        break missingId;
      }

      // The unsuffixed ids item_name, item_title and manual_search_button are separate from their
      // _container and _package variants; each one is required on its own.
      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_name_container;
      TextView itemNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemNameContainer == null) {
        break missingId;
      }

      id = R.id.item_name_package;
      TextView itemNamePackage = ViewBindings.findChildViewById(rootView, id);
      if (itemNamePackage == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.item_title_container;
      TextView itemTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemTitleContainer == null) {
        break missingId;
      }

      id = R.id.item_title_package;
      TextView itemTitlePackage = ViewBindings.findChildViewById(rootView, id);
      if (itemTitlePackage == null) {
        break missingId;
      }

      id = R.id.manual_search_button;
      // Bound as a plain ImageButton, with no nested binding, so callers get the widget itself.
      ImageButton manualSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (manualSearchButton == null) {
        break missingId;
      }

      id = R.id.manual_search_button_container;
      ImageButton manualSearchButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (manualSearchButtonContainer == null) {
        break missingId;
      }

      id = R.id.manual_search_button_package;
      ImageButton manualSearchButtonPackage = ViewBindings.findChildViewById(rootView, id);
      if (manualSearchButtonPackage == null) {
        break missingId;
      }

      // The CardView is a descendant found by id, not the root, so the layout must contain a
      // CardView with this id under its ConstraintLayout root.
      id = R.id.scan_button_layout;
      CardView scanButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanButtonLayout == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout,
      // even though every child was found.
      return new ScanButtonLocationLayoutBinding((ConstraintLayout) rootView, buttonContainer,
          buttonLocation, buttonPackage, imageIndicator, imageIndicatorContainer,
          imageIndicatorPackage, itemName, itemNameContainer, itemNamePackage, itemTitle,
          itemTitleContainer, itemTitlePackage, manualSearchButton, manualSearchButtonContainer,
          manualSearchButtonPackage, scanButtonLayout);
    }
    // getResourceName turns the numeric id left by the failed lookup into its package:id/name form
    // so the message names the view, for example ending in id/scan_button_layout when that card is
    // the only absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
