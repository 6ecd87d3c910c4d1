/*
 * Records which record and model an action runs against and turns that into a context map with the
 * keys active_model, active_id and active_ids. A null or empty id leaves activeId and activeIds
 * null, so createContext then adds neither id key. Any map passed as actionContext is copied in
 * first.
 */
package com.bririzo.merp.model.action;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActiveActionContext implements Serializable{
    public ErpId activeId;
    public ErpId[] activeIds;

    public String resourceModel;

    public Object actionContext;

    public ActiveActionContext(ErpId activeId, String resourceModel) {
        if (activeId != null && !activeId.isEmptyId()) {
            this.activeId = activeId;
            activeIds = new ErpId[] {activeId};
        }
        this.resourceModel = resourceModel;
    }

    public ActiveActionContext(ErpId activeId, String resourceModel, Object context) {
        if (activeId != null && !activeId.isEmptyId()) {
            this.activeId = activeId;
            activeIds = new ErpId[] {activeId};
        }
        this.resourceModel = resourceModel;
        this.actionContext = context;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> createContext() {
        HashMap<String, Object> context = new HashMap<>();

        if (actionContext instanceof Map) {
            context.putAll((Map<String, Object>) actionContext);
        }

        // An active_model already in actionContext wins over resourceModel; e.g. context
        // {active_model: x} with resourceModel y keeps x.
        if (!context.containsKey("active_model") && !ValueHelper.isEmpty(resourceModel)) {
            context.put("active_model", resourceModel);
        }
        // Unlike active_model, these two keys overwrite any ids already copied from actionContext.
        if (activeId != null) {
            context.put("active_id", activeId);
            context.put("active_ids", activeIds);
        }

        return context;
    }
}
