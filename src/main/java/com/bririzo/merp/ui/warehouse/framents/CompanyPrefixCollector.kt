/*
 * Puts each Int it receives into the fragment's companyPrefixLabel, formatted with the
 * company_prefix_format string resource.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R

import kotlinx.coroutines.flow.FlowCollector

class CompanyPrefixCollector(
    val fragment: WriteRfidTagsFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.binding.companyPrefixLabel.text =
            fragment.getString(R.string.company_prefix_format, value)
    }
}
