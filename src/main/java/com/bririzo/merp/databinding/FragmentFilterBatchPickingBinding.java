/*
 * Binds the fragment_filter_batch_picking layout to typed view references. inflate builds the view
 * tree and hands its root to bind. bind looks up twenty child views by id and either builds the
 * holder or throws an error naming the first id it could not find. getRoot returns the
 * CoordinatorLayout at the top so a caller can use it as the screen's view. Every reference is set
 * once at construction, and instances share no state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.TagView;

/**
 * Holds one final reference per looked-up view. The constructor is private and bind calls it only
 * after every lookup has succeeded, so no field is null on a built instance.
 */
public final class FragmentFilterBatchPickingBinding implements ViewBinding {
  /**
   * The top view of the inflated layout. It is kept private and exposed through getRoot, and it is
   * typed as CoordinatorLayout because bind casts the root to that class.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final ImageButton clearResponsibleBtn;

  @NonNull
  public final ImageButton clearScheduledDateBtn;

  @NonNull
  public final TextView companyLabel;

  /**
   * The separators are bound as plain View, so only base View methods can be used on them without
   * a cast.
   */
  @NonNull
  public final View companySeparator;

  @NonNull
  public final TagView companyTag;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final TextView operationTypeLabel;

  @NonNull
  public final View operationTypeSeparator;

  @NonNull
  public final TagView operationTypeTag;

  @NonNull
  public final TextView responsibleLabel;

  @NonNull
  public final View responsibleSeparator;

  @NonNull
  public final TextView responsibleText;

  @NonNull
  public final TextView scheduledDateLabel;

  @NonNull
  public final View scheduledDateSeparator;

  @NonNull
  public final TextView scheduledDateText;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final View statusSeparator;

  @NonNull
  public final TagView statusTag;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind. Arguments arrive in the same order as the fields are declared and are
   * stored unchanged, so adding a view means changing the field, this parameter list and the call
   * in bind together.
   */
  private FragmentFilterBatchPickingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnReset, @NonNull ImageButton clearResponsibleBtn,
      @NonNull ImageButton clearScheduledDateBtn, @NonNull TextView companyLabel,
      @NonNull View companySeparator, @NonNull TagView companyTag,
      @NonNull AppBarLayout mainAppbar, @NonNull TextView operationTypeLabel,
      @NonNull View operationTypeSeparator, @NonNull TagView operationTypeTag,
      @NonNull TextView responsibleLabel, @NonNull View responsibleSeparator,
      @NonNull TextView responsibleText, @NonNull TextView scheduledDateLabel,
      @NonNull View scheduledDateSeparator, @NonNull TextView scheduledDateText,
      @NonNull TextView statusLabel, @NonNull View statusSeparator, @NonNull TagView statusTag,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnReset = btnReset;
    this.clearResponsibleBtn = clearResponsibleBtn;
    this.clearScheduledDateBtn = clearScheduledDateBtn;
    this.companyLabel = companyLabel;
    this.companySeparator = companySeparator;
    this.companyTag = companyTag;
    this.mainAppbar = mainAppbar;
    this.operationTypeLabel = operationTypeLabel;
    this.operationTypeSeparator = operationTypeSeparator;
    this.operationTypeTag = operationTypeTag;
    this.responsibleLabel = responsibleLabel;
    this.responsibleSeparator = responsibleSeparator;
    this.responsibleText = responsibleText;
    this.scheduledDateLabel = scheduledDateLabel;
    this.scheduledDateSeparator = scheduledDateSeparator;
    this.scheduledDateText = scheduledDateText;
    this.statusLabel = statusLabel;
    this.statusSeparator = statusSeparator;
    this.statusTag = statusTag;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same view object that bind received, whether or not inflate attached it to a
    // parent.
    return rootView;
  }

  @NonNull
  public static FragmentFilterBatchPickingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes are not turned into LayoutParams
    // and the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterBatchPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams suited to parent without
    // adding the view. Adding happens below only when asked for. Calling with attachToParent true
    // and a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_filter_batch_picking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths finish through bind, so inflating and binding an existing view check the
    // same set of views.
    return bind(root);
  }

  @NonNull
  public static FragmentFilterBatchPickingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, so a break leaves id holding the id that
    // failed. Success returns from inside the block and never reaches the throw. Example: if every
    // view up to operation_type_tag is found but responsible_label is not, id holds
    // R.id.responsible_label when the break fires, and later views are never searched.
    missingId: {
      id = R.id.btn_reset;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when nothing matches. That null is what triggers the break.
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.clear_responsible_btn;
      ImageButton clearResponsibleBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearResponsibleBtn == null) {
        break missingId;
      }

      id = R.id.clear_scheduled_date_btn;
      ImageButton clearScheduledDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearScheduledDateBtn == null) {
        break missingId;
      }

      id = R.id.company_label;
      TextView companyLabel = ViewBindings.findChildViewById(rootView, id);
      if (companyLabel == null) {
        break missingId;
      }

      id = R.id.company_separator;
      View companySeparator = ViewBindings.findChildViewById(rootView, id);
      if (companySeparator == null) {
        break missingId;
      }

      id = R.id.company_tag;
      TagView companyTag = ViewBindings.findChildViewById(rootView, id);
      if (companyTag == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.operation_type_label;
      TextView operationTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (operationTypeLabel == null) {
        break missingId;
      }

      id = R.id.operation_type_separator;
      View operationTypeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (operationTypeSeparator == null) {
        break missingId;
      }

      id = R.id.operation_type_tag;
      TagView operationTypeTag = ViewBindings.findChildViewById(rootView, id);
      if (operationTypeTag == null) {
        break missingId;
      }

      id = R.id.responsible_label;
      TextView responsibleLabel = ViewBindings.findChildViewById(rootView, id);
      if (responsibleLabel == null) {
        break missingId;
      }

      id = R.id.responsible_separator;
      View responsibleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (responsibleSeparator == null) {
        break missingId;
      }

      id = R.id.responsible_text;
      TextView responsibleText = ViewBindings.findChildViewById(rootView, id);
      if (responsibleText == null) {
        break missingId;
      }

      id = R.id.scheduled_date_label;
      TextView scheduledDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateLabel == null) {
        break missingId;
      }

      id = R.id.scheduled_date_separator;
      View scheduledDateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateSeparator == null) {
        break missingId;
      }

      id = R.id.scheduled_date_text;
      TextView scheduledDateText = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateText == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.status_separator;
      View statusSeparator = ViewBindings.findChildViewById(rootView, id);
      if (statusSeparator == null) {
        break missingId;
      }

      id = R.id.status_tag;
      TagView statusTag = ViewBindings.findChildViewById(rootView, id);
      if (statusTag == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a CoordinatorLayout. It runs only after
      // all twenty lookups have succeeded.
      return new FragmentFilterBatchPickingBinding((CoordinatorLayout) rootView, btnReset,
          clearResponsibleBtn, clearScheduledDateBtn, companyLabel, companySeparator, companyTag,
          mainAppbar, operationTypeLabel, operationTypeSeparator, operationTypeTag, responsibleLabel,
          responsibleSeparator, responsibleText, scheduledDateLabel, scheduledDateSeparator,
          scheduledDateText, statusLabel, statusSeparator, statusTag, toolbar);
    }
    // getResourceName turns the numeric id into package:type/entry form, so the message reads like
    // com.bririzo.merp:id/responsible_label rather than a bare integer. The label and this local
    // both use the name missingId without clashing, because labels have their own namespace in
    // Java.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails at bind time with this message, instead of surfacing later as a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
