/*
 * Holds a pipe-separated barcode field string and a mutable domain list. The class is
 * Serializable, so the fixed serialVersionUID must stay as it is for serialized instances to read
 * back.
 */
package com.bririzo.merp.ui.scan.model

import java.io.Serializable

class BarcodeSettings : Serializable {
    val field: String

    var domain: java.util.ArrayList<Any> = ArrayList()
        private set

    constructor(field: String, domain: Array<Any>?) {
        this.field = field
        this.domain = ArrayList()
        if (domain != null && domain.isNotEmpty()) {
            this.domain.addAll(domain)
        }
    }

    constructor(field: String) : this(field, null)

    constructor() {
        this.field = ""
        this.domain = ArrayList()
    }

    /**
     * Appends to the existing domain instead of replacing it; updateDomain is the call that starts
     * over.
     */
    fun setDomain(vararg domain: Any) {
        if (domain.isNotEmpty()) {
            this.domain.addAll(domain)
        }
    }

    fun setDomainArray(domain: Array<Any>) {
        if (domain.isNotEmpty()) {
            this.domain.addAll(domain)
        }
    }

    fun updateDomain(vararg domain: Any) {
        this.domain = ArrayList()
        if (domain.isNotEmpty()) {
            domain.forEach {
                this.domain.add(it)
            }
        }
    }

    fun getBarcodeFields(): Array<String> {
        if (field.isEmpty()) {
            return emptyArray()
        }

        // For example "barcode|default_code" yields two field names, while an empty field returns
        // an empty array rather than one blank entry.
        return field.split("|").toTypedArray()
    }

    companion object {
        private const val serialVersionUID = -1025181150592605483L
    }
}
