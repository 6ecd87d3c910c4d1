package com.bririzo.merp.ui.warehouse.model.schema

import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo.ErpApiVersion

/**
 * The Unit of Measure era a server falls into, derived from its [ErpApiVersion]. This decides which
 * name of a UoM field a given server expects.
 */
enum class UomEra {
    /** Server before 18.2. */
    BEFORE_18_2,

    /** Server on 18.2 through 19. */
    SINCE_18_2,

    /** Server on 19.2 or newer. */
    SINCE_19_2;

    companion object {

        /**
         * [ErpApiVersion.UNDEFINED] maps to the oldest era.
         */
        @JvmStatic
        fun of(apiVersion: ErpApiVersion): UomEra = when (apiVersion) {
            // This `when` has no else branch. A new ErpApiVersion constant will not compile until
            // it is placed in an era.
            ErpApiVersion.API_V_8,
            ErpApiVersion.API_V_9,
            ErpApiVersion.API_V_10,
            ErpApiVersion.API_V_11,
            ErpApiVersion.API_V_12,
            ErpApiVersion.API_V_13,
            ErpApiVersion.API_V_14,
            ErpApiVersion.API_V_15,
            ErpApiVersion.API_V_16,
            ErpApiVersion.API_V_17,
            ErpApiVersion.API_V_18,
            ErpApiVersion.UNDEFINED -> BEFORE_18_2

            // The 18.2–18.4 SaaS releases and 19 share one set of names.
            ErpApiVersion.API_V_18_2_SAAS,
            ErpApiVersion.API_V_18_3_SAAS,
            ErpApiVersion.API_V_18_4_SAAS,
            ErpApiVersion.API_V_19 -> SINCE_18_2

            // Anything from 19.2 on, including 20, uses the third column.
            ErpApiVersion.API_V_19_2_SAAS,
            ErpApiVersion.API_V_19_3_SAAS,
            ErpApiVersion.API_V_19_4_SAAS,
            ErpApiVersion.API_V_20 -> SINCE_19_2
        }
    }
}
