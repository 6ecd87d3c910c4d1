package com.bririzo.merp.util

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * Makes a camera intent write the full picture to [uri].
 */
fun Intent.putCaptureOutput(uri: Uri) {
    putExtra(MediaStore.EXTRA_OUTPUT, uri)
}
