/*
 * Shows a dialog built from the capture-file layout and sends clicks on its camera, file and
 * cancel buttons to its own onClick, which subclasses of this open class can override.
 */
package com.bririzo.merp.ui.mail.views

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatDialog

import com.bririzo.merp.R

open class FileProviderPickerDialog(context: Context) : AppCompatDialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.capture_file_dialog_fragment)

        // findViewById returns null when the layout lacks that id, so the safe call just leaves
        // that button without a listener.
        findViewById<View>(R.id.imagePickerCameraButton)?.setOnClickListener(this)
        findViewById<View>(R.id.filePickerButton)?.setOnClickListener(this)
        findViewById<View>(R.id.imagePickerCancelButton)?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
    }

}
