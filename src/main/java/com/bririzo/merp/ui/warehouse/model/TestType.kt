/*
 * Lists the quality test kinds, each keyed by its wire string.
 */
package com.bririzo.merp.ui.warehouse.model

enum class TestType(val value: String) {
    PASS_FAIL("passfail"),
    INSTRUCTIONS("instructions"),
    TEXT("text"),
    PICTURE("picture"),
    MEASURE("measure");

    companion object {
        /**
         * Runs an exact, case-sensitive scan over the entries, so an unknown string such as "Pass"
         * gives null.
         */
        @JvmStatic fun get(value: String): TestType? {
            for (testType in entries) {
                if (testType.value == value) {
                    return testType
                }
            }
            return null
        }
    }
}
