/*
 * Gives typed access to the views of the putaway_line layout, whose root is a CardView. Either
 * inflate overload inflates the layout and hands the root to bind. bind looks up sixteen children
 * by id in a fixed order and passes them to the private constructor, and it can also be called
 * directly on a view inflated elsewhere. The resulting object only holds the references it was
 * given, so callers read and change the views through its public final fields and getRoot.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * The constructor is private, so instances come only from bind, and every field is therefore
 * non-null once an object exists.
 */
public final class PutawayLineBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, typed as CardView because that is the type bind casts
   * the root to.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView assignOwner;

  @NonNull
  public final TextView backOrder;

  /**
   * The only Button among the bound children; the rest are TextViews apart from the two
   * LinearLayouts at the end.
   */
  @NonNull
  public final Button btnChangeLocation;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView deadline;

  @NonNull
  public final TextView dstLocation;

  @NonNull
  public final TextView pickingName;

  @NonNull
  public final TextView productLot;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productQty;

  @NonNull
  public final TextView putawayLocation;

  @NonNull
  public final TextView scheduledDate;

  @NonNull
  public final TextView sourceDoc;

  @NonNull
  public final TextView srcLocation;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final LinearLayout viewForeground;

  /**
   * Stores each reference as given with no lookup or null check, relying on bind to have found
   * every view first.
   */
  private PutawayLineBinding(@NonNull CardView rootView, @NonNull TextView assignOwner,
      @NonNull TextView backOrder, @NonNull Button btnChangeLocation, @NonNull TextView contact,
      @NonNull TextView deadline, @NonNull TextView dstLocation, @NonNull TextView pickingName,
      @NonNull TextView productLot, @NonNull TextView productName, @NonNull TextView productQty,
      @NonNull TextView putawayLocation, @NonNull TextView scheduledDate,
      @NonNull TextView sourceDoc, @NonNull TextView srcLocation, @NonNull LinearLayout stateView,
      @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.assignOwner = assignOwner;
    this.backOrder = backOrder;
    this.btnChangeLocation = btnChangeLocation;
    this.contact = contact;
    this.deadline = deadline;
    this.dstLocation = dstLocation;
    this.pickingName = pickingName;
    this.productLot = productLot;
    this.productName = productName;
    this.productQty = productQty;
    this.putawayLocation = putawayLocation;
    this.scheduledDate = scheduledDate;
    this.sourceDoc = sourceDoc;
    this.srcLocation = srcLocation;
    this.stateView = stateView;
    this.viewForeground = viewForeground;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower CardView return type, so callers can use card
   * methods without a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent, so the root gets no layout params from a parent and is attached
   * nowhere.
   */
  @NonNull
  public static PutawayLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PutawayLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent still supplies the layout
    // params the root's attributes are resolved against, and attaching is done separately below.
    View root = inflater.inflate(R.layout.putaway_line, parent, false);
    // With attachToParent true, parent must be non-null; the root is added as the parent's last
    // child before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree holding these ids, but the root must be a CardView. A matching id on
   * the root itself is not found, because ViewBindings.findChildViewById searches the root's
   * children.
   */
  @NonNull
  public static PutawayLineBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order and stop at the first absent view, so id always holds the one
    // reported. For example, if assign_owner is found but back_order is not, the exception names
    // the back_order resource.
    missingId: {
      id = R.id.assign_owner;
      TextView assignOwner = ViewBindings.findChildViewById(rootView, id);
      if (assignOwner == null) {
        break missingId;
      }

      id = R.id.back_order;
      TextView backOrder = ViewBindings.findChildViewById(rootView, id);
      if (backOrder == null) {
        break missingId;
      }

      id = R.id.btn_change_location;
      Button btnChangeLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeLocation == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.deadline;
      TextView deadline = ViewBindings.findChildViewById(rootView, id);
      if (deadline == null) {
        break missingId;
      }

      id = R.id.dst_location;
      TextView dstLocation = ViewBindings.findChildViewById(rootView, id);
      if (dstLocation == null) {
        break missingId;
      }

      id = R.id.picking_name;
      TextView pickingName = ViewBindings.findChildViewById(rootView, id);
      if (pickingName == null) {
        break missingId;
      }

      id = R.id.product_lot;
      TextView productLot = ViewBindings.findChildViewById(rootView, id);
      if (productLot == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.product_qty;
      TextView productQty = ViewBindings.findChildViewById(rootView, id);
      if (productQty == null) {
        break missingId;
      }

      id = R.id.putaway_location;
      TextView putawayLocation = ViewBindings.findChildViewById(rootView, id);
      if (putawayLocation == null) {
        break missingId;
      }

      id = R.id.scheduled_date;
      TextView scheduledDate = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDate == null) {
        break missingId;
      }

      id = R.id.source_doc;
      TextView sourceDoc = ViewBindings.findChildViewById(rootView, id);
      if (sourceDoc == null) {
        break missingId;
      }

      id = R.id.src_location;
      TextView srcLocation = ViewBindings.findChildViewById(rootView, id);
      if (srcLocation == null) {
        break missingId;
      }

      id = R.id.state_view;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException if the
      // root is not a CardView.
      return new PutawayLineBinding((CardView) rootView, assignOwner, backOrder, btnChangeLocation,
          contact, deadline, dstLocation, pickingName, productLot, productName, productQty,
          putawayLocation, scheduledDate, sourceDoc, srcLocation, stateView, viewForeground);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message, and it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
