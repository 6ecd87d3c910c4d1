/*
 * Binds the item_participant row, whose root is a ConstraintLayout rather than a card, to typed
 * fields for an InitialsAvatarView and three TextViews. The inflate overloads create the tree from
 * the layout and pass its root to bind. bind resolves the four children by id in a fixed order and
 * throws a NullPointerException for the first one absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.teammode.ui.InitialsAvatarView;

public final class ItemParticipantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as InitialsAvatarView, so the view under R.id.avatar must be that class or a subclass;
   * any other type fails with ClassCastException when bind assigns the lookup result.
   */
  @NonNull
  public final InitialsAvatarView avatar;

  @NonNull
  public final TextView initiatorLabel;

  @NonNull
  public final TextView participantDevice;

  @NonNull
  public final TextView participantName;

  private ItemParticipantBinding(@NonNull ConstraintLayout rootView,
      @NonNull InitialsAvatarView avatar, @NonNull TextView initiatorLabel,
      @NonNull TextView participantDevice, @NonNull TextView participantName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.initiatorLabel = initiatorLabel;
    this.participantDevice = participantDevice;
    this.participantName = participantName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root's layout_ attributes get no container to resolve against, and the row
   * stays detached until the caller adds getRoot() somewhere.
   */
  @NonNull
  public static ItemParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParticipantBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its resource name can be reported.
    int id;
    // avatar is checked first, so a layout missing both avatar and participant_name reports
    // avatar.
    missingId: {
      id = R.id.avatar;
      InitialsAvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.initiator_label;
      TextView initiatorLabel = ViewBindings.findChildViewById(rootView, id);
      if (initiatorLabel == null) {
        break missingId;
      }

      id = R.id.participant_device;
      TextView participantDevice = ViewBindings.findChildViewById(rootView, id);
      if (participantDevice == null) {
        break missingId;
      }

      id = R.id.participant_name;
      TextView participantName = ViewBindings.findChildViewById(rootView, id);
      if (participantName == null) {
        break missingId;
      }

      // The unchecked cast requires the passed root view to be a ConstraintLayout; otherwise
      // ClassCastException is thrown here.
      return new ItemParticipantBinding((ConstraintLayout) rootView, avatar, initiatorLabel,
          participantDevice, participantName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
