/*
 * Tells which of the two containers, source or destination, is meant.
 */
package com.bririzo.merp.ui.util

enum class ContainerType {
    SOURCE_CONTAINER,

    DESTINATION_CONTAINER
}
