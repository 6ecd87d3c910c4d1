/*
 * Collects a hand-drawn signature and stores it on a stock picking. newInstance puts the picking
 * id into the arguments. onCreateDialog builds an AlertDialog around a SignatureView and wires
 * Clear and Save once the dialog is shown. saveSignature renders the view to a bitmap, encodes it
 * with toBase64 and sends it through updateModel. It dismisses the dialog only from the success
 * handler. SignatureView keeps every stroke in one Path, which both onDraw and toBitmap paint.
 */
package com.bririzo.merp.ui.warehouse

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.toBase64
import com.bririzo.merp.util.toPx

/**
 * Lets the customer sign on the screen and writes the drawing, as a PNG, to the picking's
 * signature field. Save with nothing drawn only closes the dialog.
 */
class SignatureDialogFragment : DialogFragment() {

    private lateinit var signatureView: SignatureView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view fills the dialog's width and is 240 high after toPx, so toBitmap later produces
        // a bitmap of exactly that size.
        signatureView = SignatureView(requireContext()).apply {
            id = R.id.draw_signature_view
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.toPx(240f).toInt()
            )
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setView(signatureView)
            .setPositiveButton(R.string.save, null)
            .setNeutralButton(R.string.clear_field, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The buttons get their listeners once shown, so Clear and a failed save keep the dialog
        // open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { signatureView.clear() }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { saveSignature() }
        }
        return dialog
    }

    private fun saveSignature() {
        // With no stroke, takeIf yields null, toBitmap and toBase64 are skipped, and the branch
        // below just closes the dialog.
        val signature = signatureView.takeIf { !it.isEmpty }?.toBitmap()?.toBase64()
        if (signature == null) {
            dismiss()
            return
        }
        // The cast expects the ErpId that newInstance stored. requireArguments throws if the
        // fragment was created without arguments.
        val pickingId = requireArguments().getSerializable(ARG_PICKING_ID) as ErpId
        ErpService.getInstance().dataService.updateModel(
            ErpRecord(StockPicking.FIELD_SIGNATURE, signature), pickingId, "stock.picking",
            object : JsonResponseHandler<ErpBooleanResponse>() {
                // Only success dismisses here. dismissAllowingStateLoss is used because the reply
                // can arrive after the host has saved its state.
                override fun onSuccess(response: ErpBooleanResponse) {
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * A plain drawing surface: each touch stroke is added to one path, drawn in black.
     */
    private class SignatureView(context: Context) : View(context) {
        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = context.toPx(3f)
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        /**
         * True after construction and after clear, so after Clear, Save only closes the dialog.
         */
        val isEmpty: Boolean get() = path.isEmpty

        init {
            setBackgroundColor(Color.WHITE)
        }

        fun clear() {
            path.reset()
            invalidate()
        }

        fun toBitmap(): Bitmap {
            // View.draw also paints the white background set in init, so the bitmap has no
            // transparent areas.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            return bitmap
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawPath(path, paint)
        }

        /**
         * DOWN and MOVE extend the path and redraw. UP returns true without redrawing. Any other
         * action, such as CANCEL or a second pointer, returns false.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                // Each DOWN starts a new stroke in the same path, so earlier strokes stay.
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
                else -> return event.action == MotionEvent.ACTION_UP
            }
            invalidate()
            return true
        }
    }

    companion object {
        private const val ARG_PICKING_ID = "SignatureDialogFragment.ARG_PICKING_ID"

        @JvmStatic
        fun newInstance(pickingId: ErpId): SignatureDialogFragment = SignatureDialogFragment().apply {
            arguments = bundleOf(ARG_PICKING_ID to pickingId)
        }
    }
}
