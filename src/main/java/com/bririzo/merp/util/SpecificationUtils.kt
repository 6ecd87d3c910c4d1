package com.bririzo.merp.util

/**
 * Builds a nested specification tree from dot-separated field paths.
 *
 * Odoo REST specification pattern:
 * - Simple field: {"field": {}}
 * - Nested field: {"field": {"fields": {"nested": {}}}}
 *
 * Input paths:
 * - "product_id.display_name" → {"product_id": {"fields": {"display_name": {}}}}
 * - "product_id.categ_id.name" → {"product_id": {"fields": {"categ_id": {"fields": {"name": {}}}}}}
 * - "product_id.display_name" and "product_id.product_tmpl_id.name" merge under product_id:
 *   → {"product_id": {"fields": {
 *       "display_name": {},
 *       "product_tmpl_id": {"fields": {"name": {}}}
 *     }}}
 *
 * @param paths List of dot-separated field paths (e.g. "product_id.categ_id.name")
 * @return Nested specification map suitable for Odoo's "specification" parameter
 */
fun buildSpecification(paths: List<String>): Map<String, Any> {
    val root = SpecNode()
    for (path in paths) {
        // split keeps empty segments, so "a..b", a trailing dot or an empty path add "" keys.
        root.addPath(path.split("."))
    }
    // The cast holds because toMap with isRoot always returns a map.
    @Suppress("UNCHECKED_CAST")
    return root.toMap(isRoot = true) as Map<String, Any>
}
