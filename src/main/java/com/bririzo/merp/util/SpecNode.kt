package com.bririzo.merp.util

class SpecNode {
    val children = mutableMapOf<String, SpecNode>()

    /**
     * Repeated prefixes reuse existing children, so duplicate paths merge. An empty list does
     * nothing.
     */
    fun addPath(segments: List<String>) {
        if (segments.isEmpty()) return
        val head = segments.first()
        children.getOrPut(head) { SpecNode() }
            .addPath(segments.drop(1))
    }

    /**
     * Walks the tree and returns nested maps suitable for Odoo REST specifications:
     * - Leaf node with no children → {} (signals "include this field as-is")
     * - Non-leaf at root → {path: sub, path: sub, ...} (specification itself is a dict of fields)
     * - Non-root non-leaf → {"fields": {sub-specs}} (sub-specification contains a "fields" key)
     */
    fun toMap(isRoot: Boolean = false): Any {
        // A leaf returns an empty map even at the root, so an empty tree gives {}.
        if (children.isEmpty()) {
            return emptyMap<String, Any>()
        }

        // Only the root's children appear without a "fields" wrapper.
        if (isRoot) {
            // Specification itself is a map of field paths
            return children.entries.associate { (key, node) ->
                key to node.toMap(isRoot = false)
            }
        } else {
            // Non-root: field has sub-specification, so nest under "fields" key
            return mapOf(
                "fields" to children.entries.associate { (key, node) ->
                    key to node.toMap(isRoot = false)
                }
            )
        }
    }
}
