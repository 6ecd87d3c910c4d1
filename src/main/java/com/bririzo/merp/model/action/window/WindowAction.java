/*
 * Window action that reports the window type name from ClientActionType and exposes the res_id
 * record id that Gson fills.
 */
package com.bririzo.merp.model.action.window;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.model.action.ClientActionType;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;

public class WindowAction extends ErpAction {

    @SerializedName("res_id")
    private ErpId mResId;

    @Override
    public String getType() {
        return ClientActionType.WINDOW.getActionName();
    }

    public ErpId getResId() {
        return mResId;
    }

}
