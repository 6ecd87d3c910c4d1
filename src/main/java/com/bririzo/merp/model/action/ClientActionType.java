/*
 * Maps action type strings to constants, with UNKNOWN as the fallback.
 */
package com.bririzo.merp.model.action;

import com.bririzo.merp.util.Logger;

public enum ClientActionType {
    CUSTOM_REPORT("ir.actions.report.custom"),
    XML_REPORT("ir.actions.report.xml"),
    REPORT_ODOO_11("ir.actions.report"),
    WINDOW("ir.actions.act_window"),
    CLOSE_WINDOW("ir.actions.act_window_close"),
    WIZARD("ir.actions.wizard"),
    URL("ir.actions.url"),
    ACT_URL("ir.actions.act_url"),
    CLIENT("ir.actions.client"),
    SERVER("ir.actions.server"),
    /**
     * The type every GenericMerpAction reports from getType.
     */
    GENERIC_MERP_ACTION("GENERIC_MERP_ACTION"),

    UNKNOWN("");

    private final String mActionName;

    ClientActionType(String actionName) {
        mActionName = actionName;
    }

    public String getActionName() {
        return mActionName;
    }

    public static ClientActionType getAction(String actionName) {
        for (ClientActionType action : ClientActionType.values()) {
            // Case is ignored and the first match in declaration order wins; a null name matches
            // nothing, so it is logged and yields UNKNOWN.
            if (action.getActionName().equalsIgnoreCase(actionName)) {
                return action;
            }
        }

        Logger.d("mERP", "Unknown client_action: " + actionName);
        return UNKNOWN;
    }
}
