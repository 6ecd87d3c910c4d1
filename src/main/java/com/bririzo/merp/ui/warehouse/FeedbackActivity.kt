/*
 * Runs a two-step feedback flow. The category fragment fills the container first. A category click
 * then swaps in a FeedbackFragment for the chosen FeedBackType and the logged-in flag, and puts it
 * on the back stack. An intent from recordingCompleteIntent also carries a report id, description
 * and duration. The activity checks for these at creation and on every fragment resume, and shows
 * the recording-complete dialog once per report id. onNewIntent stores each new intent so that the
 * next resume sees its extras.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.bririzo.merp.R
import com.bririzo.merp.ui.ErpBaseActivity
import com.bririzo.merp.ui.util.BackPressHandler
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.ui.warehouse.framents.FeedbackCategoryFragment
import com.bririzo.merp.ui.warehouse.framents.FeedbackFragment
import com.bririzo.merp.ui.warehouse.framents.RecordingCompleteDialogFragment

class FeedbackActivity : ErpBaseActivity(), View.OnClickListener {
    private var actionBar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleBackPress touches actionBar only through a safe call, so registering it before the
        // toolbar is bound does no harm.
        addBackPressHandler(BackPressHandler { handleBackPress() })
        setContentView(R.layout.activity_feedback)

        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        actionBar = findViewById(R.id.toolbar)
        setSupportActionBar(actionBar)
        setDisplayHomeEnabled(true)
        // Only on first creation; after recreation the fragment manager restores the current
        // fragment, and replacing it here would lose the user's place.
        if (savedInstanceState == null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // Passes this activity, which implements View.OnClickListener and so can take the
            // category taps handled in onClick.
            fragmentTransaction.replace(R.id.container, FeedbackCategoryFragment.newInstance(this))
                .commitAllowingStateLoss()
        }
        // Covers a cold start from recordingCompleteIntent. onResumeFragments checks again, but
        // the report id is removed on the first read, so only one dialog appears.
        maybeShowRecordingCompleteDialog(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // With SINGLE_TOP and REORDER_TO_FRONT, an existing instance gets the intent here and not
        // in onCreate. Without setIntent, onResumeFragments would still read the old intent and
        // miss the new report extras.
        setIntent(intent)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        maybeShowRecordingCompleteDialog(intent)
    }

    /**
     * If the intent carries the extras of a [recordingCompleteIntent], shows the
     * recording-complete dialog. The report id extra is removed after the first read,
     * so the dialog is shown only once per intent.
     */
    private fun maybeShowRecordingCompleteDialog(intent: Intent?) {
        // A null intent or a missing report id means no dialog. A missing description becomes an
        // empty string, and a missing duration becomes 0.
        val reportId = intent?.getStringExtra(EXTRA_REPORT_ID) ?: return
        val description = intent.getStringExtra(EXTRA_DESCRIPTION) ?: ""
        val durationSec = intent.getIntExtra(EXTRA_DURATION_SEC, 0)
        // Clear the report id so the dialog isn't shown again for the same intent.
        intent.removeExtra(EXTRA_REPORT_ID)
        RecordingCompleteDialogFragment.show(
            supportFragmentManager,
            reportId = reportId,
            description = description,
            durationSec = durationSec,
            bugSubcategory = BUG_SUBCATEGORY
        )
    }

    /**
     * Sets the toolbar back to the general feedback title and returns false.
     */
    private fun handleBackPress(): Boolean {
        actionBar?.setTitle(R.string.menu_drawer_feedback)
        return false
    }

    override fun onClick(v: View) {
        // Every branch of the when assigns this, and unknown ids fall back to FEEDBACK, so the
        // read below never meets an uninitialized value.
        lateinit var feedbackType: FeedBackType
        when (v.id) {
            R.id.tv_feedback -> {
                actionBar?.setTitle(R.string.menu_drawer_feedback)
                feedbackType = FeedBackType.FEEDBACK
            }
            R.id.tv_activation -> {
                actionBar?.setTitle(R.string.activation_problem)
                feedbackType = FeedBackType.LICENSE
            }
            R.id.tv_feature -> {
                actionBar?.setTitle(R.string.feature_request)
                feedbackType = FeedBackType.FEATURE
            }
            R.id.tv_support -> {
                actionBar?.setTitle(R.string.support_label)
                feedbackType = FeedBackType.SUPPORT
            }
            R.id.tv_bug -> {
                actionBar?.setTitle(R.string.bug_label)
                feedbackType = FeedBackType.BUG
            }
            else -> feedbackType = FeedBackType.FEEDBACK
        }

        // Defaults to true when the extra is absent, as in an activity started by
        // recordingCompleteIntent, which never sets IS_LOGGED_IN.
        val isLoggedIn = intent.getBooleanExtra(IS_LOGGED_IN, true)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.container,
            FeedbackFragment.newInstance(feedbackType, isLoggedIn)
        )
        // Lets Back pop to the category list, where handleBackPress restores the general title.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    companion object {
        private const val IS_LOGGED_IN = "FeedbackActivity.IS_LOGGED_IN"

        // Extras carried on a recordingCompleteIntent so [FeedbackActivity] can show
        // [RecordingCompleteDialogFragment].
        private const val EXTRA_REPORT_ID = "FeedbackActivity.REPORT_ID"
        private const val EXTRA_DESCRIPTION = "FeedbackActivity.DESCRIPTION"
        private const val EXTRA_DURATION_SEC = "FeedbackActivity.DURATION_SEC"
        private const val BUG_SUBCATEGORY = "bug"

        /**
         * Returns a launch intent, not an activity. The isLoggedIn default of true matches the
         * default that onClick uses when reading the extra.
         */
        fun newInstance(context: Context, isLoggedIn: Boolean = true): Intent {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra(IS_LOGGED_IN, isLoggedIn)
            return intent
        }

        /**
         * Builds an intent that brings [FeedbackActivity] to the front. The activity reads the
         * [EXTRA_REPORT_ID] / [EXTRA_DESCRIPTION] / [EXTRA_DURATION_SEC] extras in `onCreate` /
         * `onResumeFragments` and shows [RecordingCompleteDialogFragment].
         *
         * Java-callable via `@JvmStatic`.
         */
        @JvmStatic
        fun recordingCompleteIntent(
            context: Context,
            reportId: String,
            description: String,
            durationSec: Int
        ): Intent = Intent(context, FeedbackActivity::class.java).apply {
            // NEW_TASK allows starting from a non-activity context. SINGLE_TOP and
            // REORDER_TO_FRONT reuse a running instance, which then gets the intent through
            // onNewIntent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra(EXTRA_REPORT_ID, reportId)
            putExtra(EXTRA_DESCRIPTION, description)
            putExtra(EXTRA_DURATION_SEC, durationSec)
        }
    }
}
