/*
 * Wraps the home_menu_title_item layout, whose LinearLayout root holds one TextView with ID
 * menu_title. inflate creates the view tree and hands it to bind. bind can also wrap a view that
 * was inflated elsewhere. It either returns a binding that holds both views or throws, naming the
 * missing ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class HomeMenuTitleItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView menuTitle;

    private HomeMenuTitleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView menuTitle) {
        this.rootView = rootView;
        this.menuTitle = menuTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeMenuTitleItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeMenuTitleItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while keeping attach false lets the inflater build the root's layout
        // params for that parent, and leaves attaching to the check below. If attachToParent is
        // true, parent must be non-null, because addView is called on it directly.
        View root = inflater.inflate(R.layout.home_menu_title_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeMenuTitleItemBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first, so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.menu_title;
            TextView menuTitle = ViewBindings.findChildViewById(rootView, id);
            if (menuTitle == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout; any other root type throws
            // ClassCastException here instead of returning a binding.
            return new HomeMenuTitleItemBinding((LinearLayout) rootView, menuTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
