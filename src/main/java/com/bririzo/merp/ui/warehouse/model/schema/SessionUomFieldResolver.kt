package com.bririzo.merp.ui.warehouse.model.schema

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo

/**
 * The production resolver: reads the server version from [ErpService]. A session with no version
 * yet reads as [ErpVersionInfo.ErpApiVersion.UNDEFINED], which [UomEra] maps to the pre-18.2 column.
 */
class SessionUomFieldResolver(
    private val apiVersion: () -> ErpVersionInfo.ErpApiVersion = {
        ErpService.getInstance().getVersionInfoSilent()?.apiVersion ?: ErpVersionInfo.ErpApiVersion.UNDEFINED
    }
) : UomFieldResolver {

    // apiVersion is called on every resolve and nothing is cached, so a version that arrives after
    // construction is still picked up.
    override fun resolve(model: UomModel): String =
        UomFieldTable.fieldOf(model, UomEra.of(apiVersion()))
}
