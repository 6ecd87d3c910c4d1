/*
 * Picks the concrete action class from the JSON "type" string, lets Gson parse the same JSON into
 * that class, then stores the raw JSON text on the result. Input that is null or not an object, or
 * an object without "type", yields null.
 */
package com.bririzo.merp.model.action;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.window.CloseWindowAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.response.model.ErpAction;

import java.lang.reflect.Type;

public class BaseActionTypeAdapter implements JsonDeserializer<BaseAction> {

    @Override
    public BaseAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BaseAction action = null;

        if (json != null && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();

            if (object.get("type") == null) {
                return null;
            }

            // getAction matches case-insensitively; e.g. "ir.actions.act_window" gives WINDOW and
            // so WindowAction, while an unrecognised name gives UNKNOWN and falls to the default
            // ErpAction branch.
            switch (ClientActionType.getAction(object.get("type").getAsString())) {
                // reports
                case XML_REPORT:
                case REPORT_ODOO_11:
                    action = context.deserialize(json, PrintAction.class);
                    break;
                case WINDOW:
                    action = context.deserialize(json, WindowAction.class);
                    break;
                case CLOSE_WINDOW:
                    action = context.deserialize(json, CloseWindowAction.class);
                    break;
                default:
                    action = context.deserialize(json, ErpAction.class);
                    break;
            }

            // Runs after every branch, so getJsonData returns the exact JSON the action was built
            // from.
            action.setJsonData(json.toString());
        }

        return action;
    }
}
