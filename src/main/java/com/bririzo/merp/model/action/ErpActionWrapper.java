/*
 * Subclass of ErpAction that adds no fields or behaviour of its own.
 */
package com.bririzo.merp.model.action;

import com.bririzo.merp.remote.dto.response.model.ErpAction;

public class ErpActionWrapper extends ErpAction {
}
