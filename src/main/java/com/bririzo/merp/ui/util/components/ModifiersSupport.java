/*
 * Lets a component expose the View it is drawn with; TagLayout answers with itself.
 */
package com.bririzo.merp.ui.util.components;

import android.view.View;

public interface ModifiersSupport {

    View getView();
}
