/*
 * Shows a non-cancelable dialog after a report recording ends, where the user edits a description
 * and then sends or discards the report. The companion show builds the argument bundle that
 * onCreateDialog reads back. The send button is enabled only while the description is non-blank.
 * Sending passes the id, trimmed description and subcategory to ReportSubmitService, and
 * discarding deletes the report directory asynchronously. Both paths finish the host activity.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.DialogRecordingCompleteBinding
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.cache.CacheCleanupManagerImpl
import com.bririzo.merp.util.report.ReportSubmitService

class RecordingCompleteDialogFragment : DialogFragment() {

    /**
     * Kept only so currentDescription can read the text field; after onDestroyView clears it,
     * currentDescription returns an empty string.
     */
    private var binding: DialogRecordingCompleteBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Missing arguments become empty strings rather than null; a blank report id is handled
        // later by submit and discard.
        val reportId = args.getString(ARG_REPORT_ID).orEmpty()
        val description = args.getString(ARG_DESCRIPTION).orEmpty()
        // Bundle.getInt yields 0 when the key is absent, so a missing duration shows as 0 seconds
        // in the title.
        val durationSec = args.getInt(ARG_DURATION_SEC)
        val bugSubcategory = args.getString(ARG_BUG_SUBCATEGORY) ?: DEFAULT_BUG_SUBCATEGORY

        // Back presses and outside taps cannot dismiss it, so leaving the dialog goes through one
        // of the two buttons.
        isCancelable = false

        val dialogBinding = DialogRecordingCompleteBinding.inflate(layoutInflater)
        binding = dialogBinding

        // Seeds the field only on first creation, so a recreated dialog does not overwrite the
        // user's edits with the original description.
        if (savedInstanceState == null) {
            dialogBinding.etReportDescription.setText(description)
        }

        val title = getString(R.string.report_recording_complete_title, durationSec)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.report_submit_send) { _, _ ->
                submit(reportId, currentDescription(), bugSubcategory)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                discard(reportId)
            }
            .create()

        // The buttons are only available once the dialog is shown, so the initial enable state and
        // the text watcher are set up here.
        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.isEnabled = currentDescription().isNotBlank()

            dialogBinding.etReportDescription.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    // Whitespace-only text counts as blank here, which matches the trimmed value
                    // that submit receives.
                    positive.isEnabled = !s.isNullOrBlank()
                }
            })
        }

        return dialog
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Example: "  fix  " yields "fix"; a null binding or null text yields "".
     */
    private fun currentDescription(): String = binding?.etReportDescription?.text?.toString().orEmpty().trim()

    private fun discard(reportId: String) {
        val host = activity
        // Deletion is skipped for a blank id or a detached fragment, but an attached host is still
        // finished.
        if (reportId.isNotBlank() && host != null) {
            CacheCleanupManagerImpl(
                host.applicationContext,
                PreferenceManager.getDefaultSharedPreferences(host.applicationContext)
            ).deleteReportDirAsync(reportId)
        }
        host?.finish()
    }

    private fun submit(reportId: String, description: String, bugSubcategory: String) {
        val host = activity
        // Without an id or a host there is nothing to submit; an attached activity is still
        // finished.
        if (reportId.isBlank() || host == null) {
            Logger.w(TAG, "Cannot submit: blank reportId or detached fragment")
            host?.finish()
            return
        }
        ReportSubmitService.start(host, reportId, description, bugSubcategory)
        host.finish()
    }

    companion object {
        private const val TAG = "RecordingCompleteDialog"
        private const val TAG_DIALOG = "RecordingCompleteDialogFragment"
        private const val ARG_REPORT_ID = "report_id"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_DURATION_SEC = "duration_sec"
        private const val ARG_BUG_SUBCATEGORY = "bug_subcategory"
        private const val DEFAULT_BUG_SUBCATEGORY = "bug"

        fun show(
            fragmentManager: FragmentManager,
            reportId: String,
            description: String,
            durationSec: Int,
            bugSubcategory: String
        ) {
            // If a fragment is already registered under the tag, the call does nothing, so
            // repeated calls show at most one dialog.
            if (fragmentManager.findFragmentByTag(TAG_DIALOG) != null) return
            RecordingCompleteDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_REPORT_ID, reportId)
                    putString(ARG_DESCRIPTION, description)
                    putInt(ARG_DURATION_SEC, durationSec)
                    putString(ARG_BUG_SUBCATEGORY, bugSubcategory)
                }
            }.show(fragmentManager, TAG_DIALOG)
        }
    }
}
