@file:JvmName("ScanResultCacheKt")

package com.bririzo.merp.ui.warehouse.scan.cache.camera
