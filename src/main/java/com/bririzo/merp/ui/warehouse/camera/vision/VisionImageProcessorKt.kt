/*
 * Declares the module-internal log tag that VisionImageProcessor passes to its Logger calls.
 */
@file:JvmName("VisionImageProcessorKt")

package com.bririzo.merp.ui.warehouse.camera.vision

internal const val TAG = "VisionImageProcessor"
