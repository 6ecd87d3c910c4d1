/*
 * Action whose only behaviour is reporting the close-window type name from ClientActionType.
 */
package com.bririzo.merp.model.action.window;

import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.ClientActionType;

public class CloseWindowAction extends BaseAction {

    @Override
    public String getType() {
        return ClientActionType.CLOSE_WINDOW.getActionName();
    }
}
