/*
 * An ErpRecord subclass whose companion holds the model name mail.message.
 */
package com.bririzo.merp.ui.mail.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

class OEMessage : ErpRecord() {

    companion object {
        const val MODEL_NAME = "mail.message"
    }

}
