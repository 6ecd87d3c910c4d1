/*
 * Callback invoked with the view whose value changed.
 */
package com.bririzo.merp.ui.widgets.binary.view;

import android.view.View;

public interface BinaryChangedListener {
    void valueChanged(View view);
}
