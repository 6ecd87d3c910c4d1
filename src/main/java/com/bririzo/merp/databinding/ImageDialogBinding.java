/*
 * Wraps the image_dialog layout, whose LinearLayout root holds one ImageView with ID
 * product_image. Either inflate overload creates the tree and delegates to bind. bind finds the
 * image view and returns a binding holding it and the root, or throws, naming the absent ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ImageDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView productImage;

    private ImageDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView productImage) {
        this.rootView = rootView;
        this.productImage = productImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no container to build layout params for, so any layout_
        // attributes on the XML root are ignored.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageDialogBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first, so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.product_image;
            ImageView productImage = ViewBindings.findChildViewById(rootView, id);
            if (productImage == null) {
                break missingId;
            }

            return new ImageDialogBinding((LinearLayout) rootView, productImage);
        }
        // This is reached only through break, so id still holds R.id.product_image.
        // getResourceName turns it into a readable name of the form package:id/product_image for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
