/*
 * Gives typed access to the quality-check screen, whose root LinearLayout holds eighteen named
 * views: note and measurement fields, a picture with add and delete buttons, pass, fail, validate
 * and cancel buttons, and title, product and progress labels. Callers either inflate the layout
 * through one of the inflate overloads or wrap an existing view with bind. Both paths end in bind,
 * which looks up every view and calls the private constructor only once all of them were found.
 * The fields are final and set once, so a binding keeps the view objects found when it was bound.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentQualityCheckBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot(), which is how the ViewBinding interface exposes the
   * root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText additionalNote;

  @NonNull
  public final Button btnAddPicture;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageButton btnDeletePicture;

  @NonNull
  public final Button btnFail;

  @NonNull
  public final Button btnPass;

  @NonNull
  public final Button btnValidate;

  @NonNull
  public final ConstraintLayout buttonsContainer;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final EditText measurement;

  @NonNull
  public final TextView measurementUnit;

  @NonNull
  public final TextView note;

  @NonNull
  public final ImageView picture;

  @NonNull
  public final TextView product;

  @NonNull
  public final TextView progress;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout titleContainer;

  private FragmentQualityCheckBinding(@NonNull LinearLayout rootView,
      @NonNull EditText additionalNote, @NonNull Button btnAddPicture, @NonNull Button btnCancel,
      @NonNull ImageButton btnDeletePicture, @NonNull Button btnFail, @NonNull Button btnPass,
      @NonNull Button btnValidate, @NonNull ConstraintLayout buttonsContainer,
      @NonNull TextView dialogTitle, @NonNull EditText measurement,
      @NonNull TextView measurementUnit, @NonNull TextView note, @NonNull ImageView picture,
      @NonNull TextView product, @NonNull TextView progress, @NonNull NestedScrollView scrollView,
      @NonNull TextView title, @NonNull ConstraintLayout titleContainer) {
    this.rootView = rootView;
    this.additionalNote = additionalNote;
    this.btnAddPicture = btnAddPicture;
    this.btnCancel = btnCancel;
    this.btnDeletePicture = btnDeletePicture;
    this.btnFail = btnFail;
    this.btnPass = btnPass;
    this.btnValidate = btnValidate;
    this.buttonsContainer = buttonsContainer;
    this.dialogTitle = dialogTitle;
    this.measurement = measurement;
    this.measurementUnit = measurementUnit;
    this.note = note;
    this.picture = picture;
    this.product = product;
    this.progress = progress;
    this.scrollView = scrollView;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQualityCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout parameters from a container, so whoever
    // adds it to a parent later supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQualityCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the inflater from adding the view, while a
    // non-null parent still gives the root layout parameters that match that container type.
    View root = inflater.inflate(R.layout.fragment_quality_check, parent, false);
    // Attaching is done here instead of by the inflater so that bind always receives the layout's
    // own root; a null parent with this flag set throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQualityCheckBinding bind(@NonNull View rootView) {
    // id lives outside the labeled block so that after a break it still holds the ID whose lookup
    // failed, which the message below reports.
    int id;
    missingId: {
      // Views are checked in a fixed order and the first absent one ends the search, so only that
      // one is reported; for example, if both btn_fail and btn_pass are absent, the exception
      // names btn_fail because it is checked first. A view that exists under an ID but has another
      // class throws ClassCastException on assignment instead.
      id = R.id.additional_note;
      EditText additionalNote = ViewBindings.findChildViewById(rootView, id);
      if (additionalNote == null) {
        break missingId;
      }

      id = R.id.btn_add_picture;
      Button btnAddPicture = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPicture == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_delete_picture;
      ImageButton btnDeletePicture = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePicture == null) {
        break missingId;
      }

      id = R.id.btn_fail;
      Button btnFail = ViewBindings.findChildViewById(rootView, id);
      if (btnFail == null) {
        break missingId;
      }

      id = R.id.btn_pass;
      Button btnPass = ViewBindings.findChildViewById(rootView, id);
      if (btnPass == null) {
        break missingId;
      }

      id = R.id.btn_validate;
      Button btnValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnValidate == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      ConstraintLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.measurement;
      EditText measurement = ViewBindings.findChildViewById(rootView, id);
      if (measurement == null) {
        break missingId;
      }

      id = R.id.measurement_unit;
      TextView measurementUnit = ViewBindings.findChildViewById(rootView, id);
      if (measurementUnit == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.picture;
      ImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.product;
      TextView product = ViewBindings.findChildViewById(rootView, id);
      if (product == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_container;
      ConstraintLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view; the cast requires the root to be a
      // LinearLayout and throws ClassCastException otherwise.
      return new FragmentQualityCheckBinding((LinearLayout) rootView, additionalNote, btnAddPicture,
          btnCancel, btnDeletePicture, btnFail, btnPass, btnValidate, buttonsContainer,
          dialogTitle, measurement, measurementUnit, note, picture, product, progress, scrollView,
          title, titleContainer);
    }
    // getResourceName turns the numeric ID into its full package:type/name string, so the message
    // names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller can hold a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
