/*
 * Four constants naming package roles, with no fields or behavior attached.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

enum class TypeOfPackage {
    SOURCE,
    DEST,
    DEST_CONTAINER,
    DEST_CONTAINER_UPDATE
}
