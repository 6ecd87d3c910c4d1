/*
 * Holds typed references to the views of the list_item_info_product_group_new layout so callers
 * can reach them without repeated lookups. A caller either uses one of the inflate methods, which
 * inflate the layout and pass the result to bind, or calls bind directly on a view that is already
 * inflated. bind looks up each required child by ID and stops at the first absent one, throwing a
 * NullPointerException that names it. Otherwise it hands all references to the private
 * constructor. Because that constructor is called only from bind, after every lookup has passed
 * its null check, each child field of an instance refers to a found view, and the final fields
 * stay fixed for the object's life.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Implements ViewBinding so it can be handled wherever the androidx contract expects a getRoot()
 * view; being final, its fixed set of lookups cannot be extended by subclassing.
 */
public final class ListItemInfoProductGroupNewBinding implements ViewBinding {
  /**
   * The inflated layout root itself, kept private and exposed through getRoot(), unlike the child
   * views, which are public fields. bind casts the view it receives to ConstraintLayout to fill
   * this, so a root of any other type fails with ClassCastException once all lookups pass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView additionText;

  /**
   * The three action buttons are held as Button; this class attaches no listeners and sets no
   * text, so click handling has to be wired by whoever owns the binding.
   */
  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final Button btnSetBarcode;

  @NonNull
  public final Button btnUpdate;

  /**
   * Many rows from here on come as a trio of TextViews named label, colon and value; storing each
   * piece separately lets a caller hide or restyle one part of a row, or set visibility on all
   * three to drop the row entirely.
   */
  @NonNull
  public final TextView companyColon;

  @NonNull
  public final TextView companyLabel;

  @NonNull
  public final TextView companyValue;

  @NonNull
  public final TextView drugScheduleColon;

  @NonNull
  public final TextView drugScheduleLabel;

  @NonNull
  public final TextView drugScheduleValue;

  @NonNull
  public final TextView fieldSpdColon;

  @NonNull
  public final TextView fieldSpdLabel;

  @NonNull
  public final TextView fieldSpdValue;

  @NonNull
  public final TextView fieldSpmColon;

  @NonNull
  public final TextView fieldSpmLabel;

  @NonNull
  public final TextView fieldSpmValue;

  /**
   * A ConstraintLayout Barrier places itself at the outer edge of the views it references and
   * draws nothing; this class only stores the three barriers and never changes them.
   */
  @NonNull
  public final Barrier forecastedBarrier;

  @NonNull
  public final ImageView idGroupIndicator;

  @NonNull
  public final ImageView imgEditRef;

  @NonNull
  public final ImageView ivProductDetails;

  @NonNull
  public final TextView labelLocate;

  /**
   * logoLayout, main and relative are ConstraintLayout containers found beneath the root, so they
   * are distinct objects from rootView returned by getRoot().
   */
  @NonNull
  public final ConstraintLayout logoLayout;

  @NonNull
  public final Barrier logoTopBarrier;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView pickingBinMaxColon;

  @NonNull
  public final TextView pickingBinMaxLabel;

  @NonNull
  public final TextView pickingBinMaxValue;

  @NonNull
  public final TextView productCategoryColon;

  @NonNull
  public final TextView productCategoryLabel;

  @NonNull
  public final TextView productCategoryValue;

  @NonNull
  public final TextView productCostColon;

  @NonNull
  public final TextView productCostLabel;

  @NonNull
  public final TextView productCostValue;

  @NonNull
  public final TextView productEan13Colon;

  @NonNull
  public final TextView productEan13Label;

  @NonNull
  public final TextView productEan13Value;

  @NonNull
  public final TextView productForecastedColon;

  /**
   * Typed as TextView despite its name, so Button-only API is not available through this field;
   * click listeners still work because they come from View.
   */
  @NonNull
  public final TextView productForecastedInfoButton;

  @NonNull
  public final TextView productForecastedLabel;

  @NonNull
  public final TextView productForecastedValue;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productOnHandColon;

  @NonNull
  public final TextView productOnHandLabel;

  @NonNull
  public final TextView productOnHandValue;

  @NonNull
  public final TextView productPriceColon;

  @NonNull
  public final TextView productPriceLabel;

  @NonNull
  public final TextView productPriceValue;

  @NonNull
  public final TextView productTitle;

  @NonNull
  public final TextView productVolumeColon;

  @NonNull
  public final TextView productVolumeLabel;

  @NonNull
  public final TextView productVolumeValue;

  @NonNull
  public final TextView productWeightColon;

  @NonNull
  public final TextView productWeightLabel;

  @NonNull
  public final TextView productWeightValue;

  @NonNull
  public final TextView putaway;

  @NonNull
  public final TextView refLocationColon;

  @NonNull
  public final TextView refLocationLabel;

  @NonNull
  public final TextView refLocationValue;

  @NonNull
  public final TextView refrigeratorIdColon;

  @NonNull
  public final TextView refrigeratorIdLabel;

  @NonNull
  public final TextView refrigeratorIdValue;

  @NonNull
  public final ConstraintLayout relative;

  @NonNull
  public final TextView replenishmentPointColon;

  @NonNull
  public final TextView replenishmentPointLabel;

  @NonNull
  public final TextView replenishmentPointValue;

  /**
   * Held as plain View, the widest type, so a caller needing a subclass API must cast it, and that
   * cast is not checked here.
   */
  @NonNull
  public final View stateView;

  @NonNull
  public final Barrier titleBarrier;

  /**
   * Private and fed only by bind, which has already null-checked every child argument. Arguments
   * are positional and many share the TextView type, so swapping two in the call would still
   * compile yet wire fields to the wrong views. Adding a view means editing the field list, this
   * signature, the lookup in bind and the argument list together, in the same order.
   */
  private ListItemInfoProductGroupNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView additionText, @NonNull Button btnReplenish, @NonNull Button btnSetBarcode,
      @NonNull Button btnUpdate, @NonNull TextView companyColon, @NonNull TextView companyLabel,
      @NonNull TextView companyValue, @NonNull TextView drugScheduleColon,
      @NonNull TextView drugScheduleLabel, @NonNull TextView drugScheduleValue,
      @NonNull TextView fieldSpdColon, @NonNull TextView fieldSpdLabel,
      @NonNull TextView fieldSpdValue, @NonNull TextView fieldSpmColon,
      @NonNull TextView fieldSpmLabel, @NonNull TextView fieldSpmValue,
      @NonNull Barrier forecastedBarrier, @NonNull ImageView idGroupIndicator,
      @NonNull ImageView imgEditRef, @NonNull ImageView ivProductDetails,
      @NonNull TextView labelLocate, @NonNull ConstraintLayout logoLayout,
      @NonNull Barrier logoTopBarrier, @NonNull ConstraintLayout main,
      @NonNull TextView pickingBinMaxColon, @NonNull TextView pickingBinMaxLabel,
      @NonNull TextView pickingBinMaxValue, @NonNull TextView productCategoryColon,
      @NonNull TextView productCategoryLabel, @NonNull TextView productCategoryValue,
      @NonNull TextView productCostColon, @NonNull TextView productCostLabel,
      @NonNull TextView productCostValue, @NonNull TextView productEan13Colon,
      @NonNull TextView productEan13Label, @NonNull TextView productEan13Value,
      @NonNull TextView productForecastedColon,
      @NonNull TextView productForecastedInfoButton, @NonNull TextView productForecastedLabel,
      @NonNull TextView productForecastedValue, @NonNull ImageView productImage,
      @NonNull TextView productOnHandColon, @NonNull TextView productOnHandLabel,
      @NonNull TextView productOnHandValue, @NonNull TextView productPriceColon,
      @NonNull TextView productPriceLabel, @NonNull TextView productPriceValue,
      @NonNull TextView productTitle, @NonNull TextView productVolumeColon,
      @NonNull TextView productVolumeLabel, @NonNull TextView productVolumeValue,
      @NonNull TextView productWeightColon, @NonNull TextView productWeightLabel,
      @NonNull TextView productWeightValue, @NonNull TextView putaway,
      @NonNull TextView refLocationColon, @NonNull TextView refLocationLabel,
      @NonNull TextView refLocationValue, @NonNull TextView refrigeratorIdColon,
      @NonNull TextView refrigeratorIdLabel, @NonNull TextView refrigeratorIdValue,
      @NonNull ConstraintLayout relative, @NonNull TextView replenishmentPointColon,
      @NonNull TextView replenishmentPointLabel, @NonNull TextView replenishmentPointValue,
      @NonNull View stateView, @NonNull Barrier titleBarrier) {
    // Plain assignments; nothing here inspects or alters the views, so building a binding does no
    // layout work and costs only the stored references.
    this.rootView = rootView;
    this.additionText = additionText;
    this.btnReplenish = btnReplenish;
    this.btnSetBarcode = btnSetBarcode;
    this.btnUpdate = btnUpdate;
    this.companyColon = companyColon;
    this.companyLabel = companyLabel;
    this.companyValue = companyValue;
    this.drugScheduleColon = drugScheduleColon;
    this.drugScheduleLabel = drugScheduleLabel;
    this.drugScheduleValue = drugScheduleValue;
    this.fieldSpdColon = fieldSpdColon;
    this.fieldSpdLabel = fieldSpdLabel;
    this.fieldSpdValue = fieldSpdValue;
    this.fieldSpmColon = fieldSpmColon;
    this.fieldSpmLabel = fieldSpmLabel;
    this.fieldSpmValue = fieldSpmValue;
    this.forecastedBarrier = forecastedBarrier;
    this.idGroupIndicator = idGroupIndicator;
    this.imgEditRef = imgEditRef;
    this.ivProductDetails = ivProductDetails;
    this.labelLocate = labelLocate;
    this.logoLayout = logoLayout;
    this.logoTopBarrier = logoTopBarrier;
    this.main = main;
    this.pickingBinMaxColon = pickingBinMaxColon;
    this.pickingBinMaxLabel = pickingBinMaxLabel;
    this.pickingBinMaxValue = pickingBinMaxValue;
    this.productCategoryColon = productCategoryColon;
    this.productCategoryLabel = productCategoryLabel;
    this.productCategoryValue = productCategoryValue;
    this.productCostColon = productCostColon;
    this.productCostLabel = productCostLabel;
    this.productCostValue = productCostValue;
    this.productEan13Colon = productEan13Colon;
    this.productEan13Label = productEan13Label;
    this.productEan13Value = productEan13Value;
    this.productForecastedColon = productForecastedColon;
    this.productForecastedInfoButton = productForecastedInfoButton;
    this.productForecastedLabel = productForecastedLabel;
    this.productForecastedValue = productForecastedValue;
    this.productImage = productImage;
    this.productOnHandColon = productOnHandColon;
    this.productOnHandLabel = productOnHandLabel;
    this.productOnHandValue = productOnHandValue;
    this.productPriceColon = productPriceColon;
    this.productPriceLabel = productPriceLabel;
    this.productPriceValue = productPriceValue;
    this.productTitle = productTitle;
    this.productVolumeColon = productVolumeColon;
    this.productVolumeLabel = productVolumeLabel;
    this.productVolumeValue = productVolumeValue;
    this.productWeightColon = productWeightColon;
    this.productWeightLabel = productWeightLabel;
    this.productWeightValue = productWeightValue;
    this.putaway = putaway;
    this.refLocationColon = refLocationColon;
    this.refLocationLabel = refLocationLabel;
    this.refLocationValue = refLocationValue;
    this.refrigeratorIdColon = refrigeratorIdColon;
    this.refrigeratorIdLabel = refrigeratorIdLabel;
    this.refrigeratorIdValue = refrigeratorIdValue;
    this.relative = relative;
    this.replenishmentPointColon = replenishmentPointColon;
    this.replenishmentPointLabel = replenishmentPointLabel;
    this.replenishmentPointValue = replenishmentPointValue;
    this.stateView = stateView;
    this.titleBarrier = titleBarrier;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout, so callers get
   * layout-specific API without a cast; every call returns the same object that bind received.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, LayoutInflater cannot build
   * LayoutParams for the root, so the root element's layout_width, layout_height and margin
   * attributes are not applied until a parent later assigns its own. Use the three-argument form
   * when the eventual parent is known.
   */
  @NonNull
  public static ListItemInfoProductGroupNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemInfoProductGroupNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here in every case so the inflater returns the inflated root rather than the
    // parent; a non-null parent is used only to generate matching LayoutParams for that root.
    View root = inflater.inflate(R.layout.list_item_info_product_group_new, parent, false);
    // Attaching is done here instead, after inflation. With attachToParent true and a null parent,
    // addView is called on null and throws NullPointerException, so a caller passing true must
    // supply a parent. A container that adds children itself should get false.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated tree goes through the same checks as any other view, so a layout file
    // that has lost one of the IDs fails here rather than at the first use of a field.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the required IDs, such as one inflated earlier; it
   * neither inflates nor attaches anything, and each call builds a new binding object.
   */
  @NonNull
  public static ListItemInfoProductGroupNewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block acts as a single failure exit: a failed lookup breaks out with id still
    // holding the ID just tried. The only normal way out is the return at its end, so the code
    // after the block runs only on failure.
    missingId: {
      // findChildViewById searches below rootView and returns null when no view has the ID. Its
      // generic result is cast to the local's declared type on assignment, so a view of an
      // unrelated class under a matching ID fails with ClassCastException rather than with the
      // missing-view message.
      id = R.id.additionText;
      TextView additionText = ViewBindings.findChildViewById(rootView, id);
      if (additionText == null) {
        break missingId;
      }

      // Lookups run in a fixed order that follows the ID names, so when several views are absent
      // only the first in this order is reported: with both putaway and btn_update gone, the
      // message names btn_update.
      id = R.id.btn_replenish;
      Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
      if (btnReplenish == null) {
        break missingId;
      }

      id = R.id.btn_set_barcode;
      Button btnSetBarcode = ViewBindings.findChildViewById(rootView, id);
      if (btnSetBarcode == null) {
        break missingId;
      }

      id = R.id.btn_update;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.company_colon;
      TextView companyColon = ViewBindings.findChildViewById(rootView, id);
      if (companyColon == null) {
        break missingId;
      }

      id = R.id.company_label;
      TextView companyLabel = ViewBindings.findChildViewById(rootView, id);
      if (companyLabel == null) {
        break missingId;
      }

      id = R.id.company_value;
      TextView companyValue = ViewBindings.findChildViewById(rootView, id);
      if (companyValue == null) {
        break missingId;
      }

      id = R.id.drug_schedule_colon;
      TextView drugScheduleColon = ViewBindings.findChildViewById(rootView, id);
      if (drugScheduleColon == null) {
        break missingId;
      }

      id = R.id.drug_schedule_label;
      TextView drugScheduleLabel = ViewBindings.findChildViewById(rootView, id);
      if (drugScheduleLabel == null) {
        break missingId;
      }

      id = R.id.drug_schedule_value;
      TextView drugScheduleValue = ViewBindings.findChildViewById(rootView, id);
      if (drugScheduleValue == null) {
        break missingId;
      }

      id = R.id.field_spd_colon;
      TextView fieldSpdColon = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpdColon == null) {
        break missingId;
      }

      id = R.id.field_spd_label;
      TextView fieldSpdLabel = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpdLabel == null) {
        break missingId;
      }

      id = R.id.field_spd_value;
      TextView fieldSpdValue = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpdValue == null) {
        break missingId;
      }

      id = R.id.field_spm_colon;
      TextView fieldSpmColon = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpmColon == null) {
        break missingId;
      }

      id = R.id.field_spm_label;
      TextView fieldSpmLabel = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpmLabel == null) {
        break missingId;
      }

      id = R.id.field_spm_value;
      TextView fieldSpmValue = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpmValue == null) {
        break missingId;
      }

      // Barriers are looked up by ID like any other view, so removing one from the layout trips
      // the missing-view path even though it draws nothing.
      id = R.id.forecasted_barrier;
      Barrier forecastedBarrier = ViewBindings.findChildViewById(rootView, id);
      if (forecastedBarrier == null) {
        break missingId;
      }

      id = R.id.id_group_indicator;
      ImageView idGroupIndicator = ViewBindings.findChildViewById(rootView, id);
      if (idGroupIndicator == null) {
        break missingId;
      }

      id = R.id.img_edit_ref;
      ImageView imgEditRef = ViewBindings.findChildViewById(rootView, id);
      if (imgEditRef == null) {
        break missingId;
      }

      id = R.id.iv_product_details;
      ImageView ivProductDetails = ViewBindings.findChildViewById(rootView, id);
      if (ivProductDetails == null) {
        break missingId;
      }

      id = R.id.label_locate;
      TextView labelLocate = ViewBindings.findChildViewById(rootView, id);
      if (labelLocate == null) {
        break missingId;
      }

      // This and the other container lookups require the view under the ID to be a
      // ConstraintLayout; changing it to another layout type in the XML breaks this assignment
      // with ClassCastException.
      id = R.id.logoLayout;
      ConstraintLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.logo_top_barrier;
      Barrier logoTopBarrier = ViewBindings.findChildViewById(rootView, id);
      if (logoTopBarrier == null) {
        break missingId;
      }

      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.picking_bin_max_colon;
      TextView pickingBinMaxColon = ViewBindings.findChildViewById(rootView, id);
      if (pickingBinMaxColon == null) {
        break missingId;
      }

      id = R.id.picking_bin_max_label;
      TextView pickingBinMaxLabel = ViewBindings.findChildViewById(rootView, id);
      if (pickingBinMaxLabel == null) {
        break missingId;
      }

      id = R.id.picking_bin_max_value;
      TextView pickingBinMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (pickingBinMaxValue == null) {
        break missingId;
      }

      id = R.id.product_category_colon;
      TextView productCategoryColon = ViewBindings.findChildViewById(rootView, id);
      if (productCategoryColon == null) {
        break missingId;
      }

      id = R.id.product_category_label;
      TextView productCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (productCategoryLabel == null) {
        break missingId;
      }

      id = R.id.product_category_value;
      TextView productCategoryValue = ViewBindings.findChildViewById(rootView, id);
      if (productCategoryValue == null) {
        break missingId;
      }

      id = R.id.product_cost_colon;
      TextView productCostColon = ViewBindings.findChildViewById(rootView, id);
      if (productCostColon == null) {
        break missingId;
      }

      id = R.id.product_cost_label;
      TextView productCostLabel = ViewBindings.findChildViewById(rootView, id);
      if (productCostLabel == null) {
        break missingId;
      }

      id = R.id.product_cost_value;
      TextView productCostValue = ViewBindings.findChildViewById(rootView, id);
      if (productCostValue == null) {
        break missingId;
      }

      id = R.id.product_ean13_colon;
      TextView productEan13Colon = ViewBindings.findChildViewById(rootView, id);
      if (productEan13Colon == null) {
        break missingId;
      }

      id = R.id.product_ean13_label;
      TextView productEan13Label = ViewBindings.findChildViewById(rootView, id);
      if (productEan13Label == null) {
        break missingId;
      }

      id = R.id.product_ean13_value;
      TextView productEan13Value = ViewBindings.findChildViewById(rootView, id);
      if (productEan13Value == null) {
        break missingId;
      }

      id = R.id.product_forecasted_colon;
      TextView productForecastedColon = ViewBindings.findChildViewById(rootView, id);
      if (productForecastedColon == null) {
        break missingId;
      }

      // Because Button extends TextView, either a TextView or a Button under this ID passes this
      // lookup.
      id = R.id.product_forecasted_info_button;
      TextView productForecastedInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (productForecastedInfoButton == null) {
        break missingId;
      }

      id = R.id.product_forecasted_label;
      TextView productForecastedLabel = ViewBindings.findChildViewById(rootView, id);
      if (productForecastedLabel == null) {
        break missingId;
      }

      id = R.id.product_forecasted_value;
      TextView productForecastedValue = ViewBindings.findChildViewById(rootView, id);
      if (productForecastedValue == null) {
        break missingId;
      }

      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_on_hand_colon;
      TextView productOnHandColon = ViewBindings.findChildViewById(rootView, id);
      if (productOnHandColon == null) {
        break missingId;
      }

      id = R.id.product_on_hand_label;
      TextView productOnHandLabel = ViewBindings.findChildViewById(rootView, id);
      if (productOnHandLabel == null) {
        break missingId;
      }

      id = R.id.product_on_hand_value;
      TextView productOnHandValue = ViewBindings.findChildViewById(rootView, id);
      if (productOnHandValue == null) {
        break missingId;
      }

      id = R.id.product_price_colon;
      TextView productPriceColon = ViewBindings.findChildViewById(rootView, id);
      if (productPriceColon == null) {
        break missingId;
      }

      id = R.id.product_price_label;
      TextView productPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (productPriceLabel == null) {
        break missingId;
      }

      id = R.id.product_price_value;
      TextView productPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (productPriceValue == null) {
        break missingId;
      }

      id = R.id.product_title;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      id = R.id.product_volume_colon;
      TextView productVolumeColon = ViewBindings.findChildViewById(rootView, id);
      if (productVolumeColon == null) {
        break missingId;
      }

      id = R.id.product_volume_label;
      TextView productVolumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (productVolumeLabel == null) {
        break missingId;
      }

      id = R.id.product_volume_value;
      TextView productVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (productVolumeValue == null) {
        break missingId;
      }

      id = R.id.product_weight_colon;
      TextView productWeightColon = ViewBindings.findChildViewById(rootView, id);
      if (productWeightColon == null) {
        break missingId;
      }

      id = R.id.product_weight_label;
      TextView productWeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (productWeightLabel == null) {
        break missingId;
      }

      id = R.id.product_weight_value;
      TextView productWeightValue = ViewBindings.findChildViewById(rootView, id);
      if (productWeightValue == null) {
        break missingId;
      }

      id = R.id.putaway;
      TextView putaway = ViewBindings.findChildViewById(rootView, id);
      if (putaway == null) {
        break missingId;
      }

      id = R.id.ref_location_colon;
      TextView refLocationColon = ViewBindings.findChildViewById(rootView, id);
      if (refLocationColon == null) {
        break missingId;
      }

      id = R.id.ref_location_label;
      TextView refLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (refLocationLabel == null) {
        break missingId;
      }

      id = R.id.ref_location_value;
      TextView refLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (refLocationValue == null) {
        break missingId;
      }

      id = R.id.refrigerator_id_colon;
      TextView refrigeratorIdColon = ViewBindings.findChildViewById(rootView, id);
      if (refrigeratorIdColon == null) {
        break missingId;
      }

      id = R.id.refrigerator_id_label;
      TextView refrigeratorIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (refrigeratorIdLabel == null) {
        break missingId;
      }

      id = R.id.refrigerator_id_value;
      TextView refrigeratorIdValue = ViewBindings.findChildViewById(rootView, id);
      if (refrigeratorIdValue == null) {
        break missingId;
      }

      id = R.id.relative;
      ConstraintLayout relative = ViewBindings.findChildViewById(rootView, id);
      if (relative == null) {
        break missingId;
      }

      id = R.id.replenishment_point_colon;
      TextView replenishmentPointColon = ViewBindings.findChildViewById(rootView, id);
      if (replenishmentPointColon == null) {
        break missingId;
      }

      id = R.id.replenishment_point_label;
      TextView replenishmentPointLabel = ViewBindings.findChildViewById(rootView, id);
      if (replenishmentPointLabel == null) {
        break missingId;
      }

      id = R.id.replenishment_point_value;
      TextView replenishmentPointValue = ViewBindings.findChildViewById(rootView, id);
      if (replenishmentPointValue == null) {
        break missingId;
      }

      // Declared as View, so any view type under this ID is accepted; this lookup can fail only
      // when the view is absent, never on a cast.
      id = R.id.state_view;
      View stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      // Last required lookup; once it passes, every local handed to the constructor is non-null.
      id = R.id.title_barrier;
      Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (titleBarrier == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast of rootView comes last, so a wrong
      // root type shows up as ClassCastException only when no child view is missing.
      return new ListItemInfoProductGroupNewBinding((ConstraintLayout) rootView, additionText,
          btnReplenish, btnSetBarcode, btnUpdate, companyColon, companyLabel, companyValue,
          drugScheduleColon, drugScheduleLabel, drugScheduleValue, fieldSpdColon, fieldSpdLabel,
          fieldSpdValue, fieldSpmColon, fieldSpmLabel, fieldSpmValue, forecastedBarrier,
          idGroupIndicator, imgEditRef, ivProductDetails, labelLocate, logoLayout, logoTopBarrier,
          main, pickingBinMaxColon, pickingBinMaxLabel, pickingBinMaxValue, productCategoryColon,
          productCategoryLabel, productCategoryValue, productCostColon, productCostLabel,
          productCostValue, productEan13Colon, productEan13Label, productEan13Value,
          productForecastedColon, productForecastedInfoButton, productForecastedLabel,
          productForecastedValue, productImage, productOnHandColon, productOnHandLabel,
          productOnHandValue, productPriceColon, productPriceLabel, productPriceValue, productTitle,
          productVolumeColon, productVolumeLabel, productVolumeValue, productWeightColon,
          productWeightLabel, productWeightValue, putaway, refLocationColon, refLocationLabel,
          refLocationValue, refrigeratorIdColon, refrigeratorIdLabel, refrigeratorIdValue, relative,
          replenishmentPointColon, replenishmentPointLabel, replenishmentPointValue, stateView,
          titleBarrier);
    }
    // id still holds the ID whose lookup failed. getResourceName returns the full
    // package:type/entry form, so a missing btn_update gives a message ending in ":id/btn_update".
    // An ID that is not a known resource would make this call throw Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException to match the @NonNull contract of the fields; a caller that
    // catches only other exception types will not intercept it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
