package com.bririzo.merp.di

import com.bririzo.merp.ui.warehouse.model.schema.UomFieldResolver
import com.bririzo.merp.ui.warehouse.model.schema.UomFields
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * App-scope Koin module for the process-static configuration objects
 * ([UomFields]).
 */
val appModule: Module = module {
    // Read from UomFields on first lookup, then cached as a singleton.
    single<UomFieldResolver> { UomFields.resolver }
}
