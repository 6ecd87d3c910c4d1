/*
 * Suspends while collecting viewModel.companyPrefix, passing each value to a
 * CompanyPrefixCollector for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WriteRfidTagsFragment.observeCompanyPrefix() {
    viewModel.companyPrefix.collect(CompanyPrefixCollector(this))
}
