/*
 * Holds three flags for the owner, package and destination-location confirmation fields, and is
 * Java-serializable.
 */
package com.bririzo.merp.ui.warehouse.framents

import java.io.Serializable

data class FieldsSettingVisibility(
    val ownerVisible: Boolean,
    val packageVisible: Boolean,
    val confirmDestinationLocationVisible: Boolean
) : Serializable
