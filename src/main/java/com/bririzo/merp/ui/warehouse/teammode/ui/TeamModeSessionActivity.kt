package com.bririzo.merp.ui.warehouse.teammode.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.WarehouseBaseActivity
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.viewmodel.TeamModeSessionViewModel

/**
 * Hosts [TeamModeSessionFragment] for a live Team Mode session. [onCreateOptionsMenu] shows no
 * options menu.
 */
class TeamModeSessionActivity : WarehouseBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_mode_session)
        setActionBarTitle(getString(R.string.team_mode_session_title))
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, TeamModeSessionFragment())
                .commit()
        }
    }

    /**
     * Returning false keeps any options menu from being shown, including one a superclass would
     * inflate.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = false

    companion object {
        private const val EXTRA_SESSION_ID = "TeamModeSession.EXTRA_SESSION_ID"
        private const val EXTRA_CHANNEL = "TeamModeSession.EXTRA_CHANNEL"
        private const val EXTRA_MODE = "TeamModeSession.EXTRA_MODE"

        /**
         * The channel for session 42 is "ventor.teamwork.session_42".
         */
        private const val CHANNEL_PREFIX = "ventor.teamwork.session_"

        /** The Bus channel carrying a session's envelopes: `ventor.teamwork.session_<id>`. */
        fun channelFor(sessionId: Long): String = "$CHANNEL_PREFIX$sessionId"

        /** Result code: the operator chose to open the transfer. */
        const val RESULT_OPEN_TRANSFER: Int = 30

        /** Result code: the session has ended. */
        const val RESULT_SESSION_ENDED: Int = 31
        /**
         * Read by lineMoveIdFrom. An intent without this extra reads as NO_MOVE_ID.
         */
        private const val EXTRA_LINE_MOVE_ID = "TeamModeSession.EXTRA_LINE_MOVE_ID"

        /**
         * The chosen line's move id on a [RESULT_OPEN_TRANSFER] result, or null when none was
         * picked. 0 is the "no line picked" sentinel.
         */
        fun lineMoveIdFrom(data: Intent?): Long? =
            data?.getLongExtra(EXTRA_LINE_MOVE_ID, NO_MOVE_ID)?.takeUnless { it == NO_MOVE_ID }

        /**
         * 0 is both the missing-extra default and the sentinel, so a move id of 0 reads back as
         * null.
         */
        private const val NO_MOVE_ID = 0L

        fun openTransferResult(moveId: Long): Intent =
            Intent().putExtra(EXTRA_LINE_MOVE_ID, moveId)

        /**
         * sessionViewModelFactory falls back to 0 for a missing session id and to an empty channel
         * for a missing channel.
         */
        fun newInstance(context: Context, sessionId: Long, channel: String, mode: SessionMode): Intent =
            Intent(context, TeamModeSessionActivity::class.java).apply {
                putExtra(EXTRA_SESSION_ID, sessionId)
                putExtra(EXTRA_CHANNEL, channel)
                // The mode is stored as its wire value. It is read back with SessionMode.fromWire,
                // falling back to WO when it is missing or unrecognised.
                putExtra(EXTRA_MODE, mode.wireValue)
            }

        /**
         * The view model factory for [TeamModeSessionFragment], built from the session id, channel
         * and mode this activity was launched with.
         */
        fun sessionViewModelFactory(activity: FragmentActivity): AbstractSavedStateViewModelFactory =
            TeamModeSessionViewModel.getFactory(
                owner = activity,
                sessionId = activity.intent.getLongExtra(EXTRA_SESSION_ID, 0L),
                channel = activity.intent.getStringExtra(EXTRA_CHANNEL).orEmpty(),
                mode = SessionMode.fromWire(activity.intent.getStringExtra(EXTRA_MODE)) ?: SessionMode.WO,
            )
    }
}
