/*
 * Builds a read request for given records and fields of a model, and the method name, where the
 * context goes and the argument list all depend on the model and the server version; model must be
 * non-null.
 */
package com.bririzo.merp.remote.dto.request;

import com.bririzo.merp.remote.ErpService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ErpFormDataRequest extends ErpBaseRequest {

    public ErpFormDataRequest(String model, Collection ids, Set<String> fields, Map<String, Object> context) {
        getParams().put(PARAM_MODEL, model);

        // mail.message records are fetched with message_format, and every other model uses read.
        if(model.equals("mail.message")) {
            getParams().put(PARAM_METHOD, "message_format");
        } else {
            getParams().put(PARAM_METHOD, "read");
        }

        Map<String, Object> newContext;

        if (context == null) {
            newContext = new HashMap<>();
        } else {
            // The caller's context is copied, so adding bin_size never changes the map that was
            // passed in.
            newContext = new HashMap<>(context);
        }

        newContext.put("bin_size", true);

        // On version 17 the context travels only inside kwargs, while other versions also get it
        // at the top level of params.
        if(!ErpService.getInstance().isV17()) {
            getParams().put(PARAM_CONTEXT, newContext);
        }

        Map<String, Object> kwargs = new HashMap<>();
        kwargs.put(PARAM_CONTEXT, newContext);

        Set<String> ctxFields = new HashSet<>();

        // With null fields the argument list carries an empty set; otherwise id is always
        // requested along with the given fields.
        if (fields != null) {
            ctxFields.addAll(fields);
            ctxFields.add("id");
        }

        // For mail.message on servers from version 8, the arguments hold only the ids.
        if (model.equals("mail.message") && !ErpService.getInstance().isBelowV8()) {
            getParams().put(PARAM_ARGS, new Object[] {ids});
        } else {
            getParams().put(PARAM_ARGS, new Object[]{ids, ctxFields});
        }

        getParams().put(PARAM_KW_ARGS, kwargs);
    }
}
