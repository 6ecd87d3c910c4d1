/*
 * Awaits the picture bytes, converts them to a Bitmap with toBitmap inside the Try via map, and
 * finally passes the result through notNull.
 */
package com.bririzo.merp.ui.warehouse.repositories

import android.graphics.Bitmap

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.map
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.util.toBitmap

import kotlinx.coroutines.Deferred

internal suspend fun loadQualityCheckPictureBitmap(bytesAsync: Deferred<Try<ByteArray>>): Try<Bitmap> {
    return bytesAsync.await()
            .map { it.toBitmap() }
            .notNull()
}
