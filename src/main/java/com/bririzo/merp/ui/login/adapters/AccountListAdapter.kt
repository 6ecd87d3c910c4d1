/*
 * Lists the user accounts stored in the local database, in reverse of the DAO's order. Tapping a
 * row either reports a missing network, or passes the server URI and a loadUser action through a
 * replaceable access gate when no password is mandatory. Otherwise it copies the account into
 * static login fields and navigates back to the login screen. Deleting asks for confirmation,
 * clears basic auth for that server, removes the account and reloads the list.
 */
package com.bririzo.merp.ui.login.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.annimon.stream.function.Consumer
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.bririzo.merp.R
import com.bririzo.merp.orm.DatabaseHelper
import com.bririzo.merp.orm.UserService
import com.bririzo.merp.orm.dao.UserAccountDao
import com.bririzo.merp.orm.entity.UserAccountEntity
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.login.LoginActivity
import com.bririzo.merp.ui.login.SwitchUserActivity
import com.bririzo.merp.ui.login.fragments.BaseServerConfigFragment
import com.bririzo.merp.ui.login.fragments.LoginUserCredentialsFragment
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.util.SafeClickListener
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper
import java.util.Collections

class AccountListAdapter(
    private val mContext: Context
) : RecyclerView.Adapter<AccountListAdapter.ViewHolder>() {

    /**
     * Fetched once in init from the ORM helper.
     */
    private val mUsersDao: UserAccountDao

    /**
     * Assigned by reset() inside init, so it is set before the first bind or count.
     */
    private lateinit var mUsers: List<UserAccountEntity>
    private var networkListener: Runnable? = null
    private var onErrorListener: Consumer<Int>? = null
    /**
     * The default runs the action at once, and setAccessGate lets the host check the server URI
     * before loading.
     */
    private var accessGate: (String, Runnable) -> Unit = { _, action -> action.run() }

    init {
        mUsersDao = OpenHelperManager.getHelper(mContext, DatabaseHelper::class.java).userAccountDao
        reset()
    }

    fun reset() {
        mUsers = mUsersDao.getAll()
        // Reverses the list in place, so the DAO's last row is shown first.
        Collections.reverse(mUsers)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_exist_user, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        // One dialog is built per bind and captures pos; the rebind after reset() refreshes that
        // capture.
        val confirmationDialogue = AlertDialog.Builder(mContext)
            .setMessage("Please confirm delete.")
            .setCancelable(true)
            .setPositiveButton(R.string.toggle_yes) { dialog: DialogInterface, _: Int ->
                Events.eventLoginScreen("delete_existing_user_dialog_yes")
                deleteUser(mUsers[pos])
                dialog.cancel()
            }.setNegativeButton(R.string.toggle_no) { dialog: DialogInterface, _: Int ->
                Events.eventLoginScreen("delete_existing_user_dialog_no")
                dialog.cancel()
            }.create()

        val user = mUsers[pos]
        holder.title.text = user.userName
        // Shows, for example, "serverUri@database" built from the account's two fields.
        holder.subTitle.text = user.serverUri + "@" + user.database
        holder.itemView.setOnClickListener(SafeClickListener { _: View? ->
            Events.eventLoginScreen("login_existing_user")
            // The network check comes first, so with no network neither the gate nor the load
            // runs.
            if (!LoadHelper.isNetworkAvailable(mContext)) {
                networkListener?.run()
                return@SafeClickListener
            }
            if (!ErpPreference.isMandatoryPassword(mContext)) {
                // Load errors reach onErrorListener as an Int type and are dropped if no listener
                // is set.
                accessGate(user.serverUri, Runnable {
                    LoadHelper.loadUser(mContext, user) { type: Int -> onErrorListener?.accept(type) }
                })
                return@SafeClickListener
            }
            // Static fields on the fragment classes carry server, login and database past this
            // adapter's lifetime.
            BaseServerConfigFragment.sURL = user.serverUri
            LoginUserCredentialsFragment.sLogin = user.userName
            LoginUserCredentialsFragment.sDatabase = user.database
            // From LoginActivity, back returns to its login fragment. From SwitchUserActivity, a
            // fresh LoginActivity replaces the task. Any other context gets the fields set but no
            // navigation.
            if (mContext is LoginActivity) {
                mContext.onBackPressedDispatcher.onBackPressed()
            } else if (mContext is SwitchUserActivity) {
                val intent = Intent(mContext, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                mContext.startActivity(intent)
                mContext.finish()
            }
        })
        holder.deleteBtn.setOnClickListener { v: View? ->
            Events.eventLoginScreen("delete_existing_user_dialog")
            confirmationDialogue.show()
        }
    }

    override fun getItemCount(): Int {
        return mUsers.size
    }

    fun setNetworkListener(listener: Runnable?) {
        networkListener = listener
    }

    fun setOnErrorListener(onErrorListener: Consumer<Int>) {
        this.onErrorListener = onErrorListener
    }

    fun setAccessGate(accessGate: (String, Runnable) -> Unit) {
        this.accessGate = accessGate
    }

    /**
     * Basic auth for the server is cleared both in preferences and in the service before the
     * account row is deleted. reset() then reloads and redraws the list.
     */
    private fun deleteUser(user: UserAccountEntity) {
        val context = mContext
        ErpPreference.resetBasicAuth(context, user.serverUri)
        ErpService.getInstance().clearBasicAuth()
        UserService.deleteUser(context, user)
        reset()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val subTitle: TextView = itemView.findViewById(R.id.sub_title)
        val deleteBtn: ImageView = itemView.findViewById(R.id.btn_delete)
    }
}
