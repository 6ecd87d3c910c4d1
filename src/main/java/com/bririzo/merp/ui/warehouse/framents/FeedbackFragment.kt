package com.bririzo.merp.ui.warehouse.framents

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.bririzo.merp.databinding.FragmentFeedbackNewBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.FeedBackType
import com.bririzo.merp.util.MediaProjectionPermissionRequester
import com.bririzo.merp.util.ReportRecordingService
import com.bririzo.merp.util.report.ReportBundle
import com.bririzo.merp.util.report.ReportBundleSubmitter
import com.bririzo.merp.util.report.ReportSubmitService
import java.util.Locale
import java.util.UUID

/**
 * The feedback form of one category. Sending stages a report bundle and submits it; a bug report
 * may first record the screen while the user reproduces the problem, and is then sent from the
 * recording-complete dialog.
 */
class FeedbackFragment : Fragment() {

    private var binding: FragmentFeedbackNewBinding? = null

    /**
     * Created in onCreate, because the requester registers for an activity result and that must
     * happen before the fragment is started.
     */
    private lateinit var projectionRequester: MediaProjectionPermissionRequester

    private val feedbackType: FeedBackType
        get() = BundleCompat.getSerializable(requireArguments(), ARG_FEEDBACK_TYPE, FeedBackType::class.java)
            ?: FeedBackType.FEEDBACK

    /** The category name sent as the report's bug_subcategory tag, e.g. "bug". */
    private val subcategory: String
        get() = feedbackType.name.lowercase(Locale.ROOT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A refused screen capture still sends the text.
        projectionRequester = MediaProjectionPermissionRequester(
            this,
            onGranted = { resultCode, data -> startRecording(resultCode, data) },
            onDenied = { submit() }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = FragmentFeedbackNewBinding.inflate(inflater, container, false)
        binding = viewBinding
        // Only a bug report can come with a screen recording.
        viewBinding.recordScreenSection.visibility =
            if (feedbackType == FeedBackType.BUG) View.VISIBLE else View.GONE
        // As in the recording-complete dialog, Send stays disabled while the message is blank.
        viewBinding.btnSendFeedback.isEnabled = false
        viewBinding.etLogNoteMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                viewBinding.btnSendFeedback.isEnabled = !s.isNullOrBlank()
            }
        })
        viewBinding.btnSendFeedback.setOnClickListener { send() }
        return viewBinding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun send() {
        val viewBinding = binding ?: return
        if (viewBinding.recordScreenSection.visibility == View.VISIBLE && viewBinding.recordScreenSwitch.isChecked) {
            projectionRequester.request()
        } else {
            submit()
        }
    }

    private fun currentDescription(): String = binding?.etLogNoteMessage?.text?.toString().orEmpty().trim()

    /**
     * Stages a new report directory with its pending marker. The marker is the only place the
     * submitter takes the user's e-mail from: the login of the signed-in user, none from the login
     * screen.
     */
    private fun newReport(description: String): String {
        val reportId = UUID.randomUUID().toString()
        val dir = ReportBundle.reportDir(requireContext(), reportId).apply { mkdirs() }
        val userEmail = if (requireArguments().getBoolean(ARG_IS_LOGGED_IN)) {
            ErpService.getInstance().session.login
        } else {
            null
        }
        ReportBundleSubmitter.writeMarker(
            dir,
            ReportBundleSubmitter.PendingMarker(
                description = description,
                bugSubcategory = subcategory,
                userEmail = userEmail,
            )
        )
        return reportId
    }

    private fun submit() {
        val description = currentDescription()
        ReportSubmitService.start(requireContext(), newReport(description), description, subcategory)
        activity?.finish()
    }

    /**
     * The form closes so that the user can reproduce the problem; the recording service brings
     * FeedbackActivity back with the recording-complete dialog.
     */
    private fun startRecording(resultCode: Int, data: Intent) {
        val description = currentDescription()
        ReportRecordingService.start(requireContext(), newReport(description), description, resultCode, data)
        activity?.finish()
    }

    companion object {
        private const val ARG_FEEDBACK_TYPE = "FeedbackFragment.ARG_FEEDBACK_TYPE"
        private const val ARG_IS_LOGGED_IN = "FeedbackFragment.ARG_IS_LOGGED_IN"

        fun newInstance(feedbackType: FeedBackType, isLoggedIn: Boolean): FeedbackFragment =
            FeedbackFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_FEEDBACK_TYPE, feedbackType)
                    putBoolean(ARG_IS_LOGGED_IN, isLoggedIn)
                }
            }
    }
}
