package com.bririzo.merp.ui.warehouse.adapters

internal object PackingLineItemIdentity {
    /**
     * Items of different kinds never match and fall through to false.
     */
    fun areSame(a: PackingLineItem, b: PackingLineItem): Boolean {
        return when {
            // Cards match only on an equal non-null pack operation id, so two cards whose ids are
            // both null count as different.
            a is PackingLineItem.PackingLineCard && b is PackingLineItem.PackingLineCard ->
                a.packOperation.id != null && a.packOperation.id == b.packOperation.id

            // Titles match when title, pack id and header flag all agree; two items without a pack
            // match on the pack check.
            a is PackingLineItem.PackingLineTitle && b is PackingLineItem.PackingLineTitle ->
                a.packingItem.title == b.packingItem.title &&
                    a.packingItem.pack?.id == b.packingItem.pack?.id &&
                    a.packingItem.isHeader == b.packingItem.isHeader

            else -> false
        }
    }
}
