/*
 * Binds the activity_transfer_details layout, a LinearLayout root with an apply button, five clear
 * buttons, six text fields and two nested LinearLayouts for dispatches and receipts. inflate
 * creates the layout and calls bind, which resolves all fourteen children by ID and throws
 * NullPointerException naming the first absent one, so every public field is non-null on a
 * returned instance. The class only holds references; it sets no listeners or values.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ActivityTransferDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyBtn;

  @NonNull
  public final Button clearDepartmentBtn;

  @NonNull
  public final Button clearEmployeeBtn;

  @NonNull
  public final Button clearJobBtn;

  @NonNull
  public final Button clearOwnerBtn;

  @NonNull
  public final Button clearSupplierBtn;

  @NonNull
  public final EditText departmentId;

  /**
   * Exposed as a LinearLayout so callers can change its visibility or children; this class never
   * touches it.
   */
  @NonNull
  public final LinearLayout dispatchesLayoutId;

  @NonNull
  public final EditText employeeId;

  @NonNull
  public final EditText jobId;

  @NonNull
  public final EditText ownerId;

  @NonNull
  public final LinearLayout receiptsLayoutId;

  @NonNull
  public final EditText sourceDocId;

  @NonNull
  public final EditText supplierId;

  /**
   * Private, so bind is the only way to create an instance and every argument has already been
   * null-checked.
   */
  private ActivityTransferDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button applyBtn,
      @NonNull Button clearDepartmentBtn, @NonNull Button clearEmployeeBtn,
      @NonNull Button clearJobBtn, @NonNull Button clearOwnerBtn,
      @NonNull Button clearSupplierBtn, @NonNull EditText departmentId,
      @NonNull LinearLayout dispatchesLayoutId, @NonNull EditText employeeId,
      @NonNull EditText jobId, @NonNull EditText ownerId, @NonNull LinearLayout receiptsLayoutId,
      @NonNull EditText sourceDocId, @NonNull EditText supplierId) {
    this.rootView = rootView;
    this.applyBtn = applyBtn;
    this.clearDepartmentBtn = clearDepartmentBtn;
    this.clearEmployeeBtn = clearEmployeeBtn;
    this.clearJobBtn = clearJobBtn;
    this.clearOwnerBtn = clearOwnerBtn;
    this.clearSupplierBtn = clearSupplierBtn;
    this.departmentId = departmentId;
    this.dispatchesLayoutId = dispatchesLayoutId;
    this.employeeId = employeeId;
    this.jobId = jobId;
    this.ownerId = ownerId;
    this.receiptsLayoutId = receiptsLayoutId;
    this.sourceDocId = sourceDocId;
    this.supplierId = supplierId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received as rootView.
    return rootView;
  }

  @NonNull
  public static ActivityTransferDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params are generated for the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransferDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_transfer_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransferDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups follow the alphabetical order of the IDs, from apply_btn to supplier_id; if both
    // job_id and supplier_id are missing, only job_id is reported because the break happens at the
    // first failure.
    missingId: {
      id = R.id.apply_btn;
      // ViewBindings.findChildViewById searches the root's children, not the root itself, and
      // returns null on a miss.
      Button applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = R.id.clear_department_btn;
      Button clearDepartmentBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearDepartmentBtn == null) {
        break missingId;
      }

      id = R.id.clear_employee_btn;
      Button clearEmployeeBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearEmployeeBtn == null) {
        break missingId;
      }

      id = R.id.clear_job_btn;
      Button clearJobBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearJobBtn == null) {
        break missingId;
      }

      id = R.id.clear_owner_btn;
      Button clearOwnerBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearOwnerBtn == null) {
        break missingId;
      }

      id = R.id.clear_supplier_btn;
      Button clearSupplierBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearSupplierBtn == null) {
        break missingId;
      }

      id = R.id.department_id;
      EditText departmentId = ViewBindings.findChildViewById(rootView, id);
      if (departmentId == null) {
        break missingId;
      }

      id = R.id.dispatches_layout_id;
      LinearLayout dispatchesLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (dispatchesLayoutId == null) {
        break missingId;
      }

      id = R.id.employee_id;
      EditText employeeId = ViewBindings.findChildViewById(rootView, id);
      if (employeeId == null) {
        break missingId;
      }

      id = R.id.job_id;
      EditText jobId = ViewBindings.findChildViewById(rootView, id);
      if (jobId == null) {
        break missingId;
      }

      id = R.id.owner_id;
      EditText ownerId = ViewBindings.findChildViewById(rootView, id);
      if (ownerId == null) {
        break missingId;
      }

      id = R.id.receipts_layout_id;
      LinearLayout receiptsLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (receiptsLayoutId == null) {
        break missingId;
      }

      id = R.id.source_doc_id;
      EditText sourceDocId = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocId == null) {
        break missingId;
      }

      id = R.id.supplier_id;
      EditText supplierId = ViewBindings.findChildViewById(rootView, id);
      if (supplierId == null) {
        break missingId;
      }

      // The constructor takes its arguments by position and several neighbours share a type, such
      // as the five clear buttons, so a swapped pair would still compile while binding a field to
      // the wrong view.
      return new ActivityTransferDetailsBinding((LinearLayout) rootView, applyBtn,
          clearDepartmentBtn, clearEmployeeBtn, clearJobBtn, clearOwnerBtn, clearSupplierBtn,
          departmentId, dispatchesLayoutId, employeeId, jobId, ownerId, receiptsLayoutId,
          sourceDocId, supplierId);
    }
    // getResourceName gives the full name, such as com.bririzo.merp:id/apply_btn, so the message
    // identifies the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
