/*
 * Routes the app's log calls to Android's log and, while a delegate is set, passes each message to
 * it too. The helpers d, i, w and e all go through one private log method. The delegate field is
 * volatile, so a delegate set on one thread is seen by logging on other threads.
 */
package com.bririzo.merp.util

import android.util.Log

/**
 * The app's log: every message goes to android.util.Log and, while one is set, to the delegate.
 */
object Logger {

    interface Delegate {
        fun log(priority: Int, tag: String, msg: String, t: Throwable?)
    }

    @Volatile
    private var delegate: Delegate? = null

    @JvmStatic
    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    @JvmStatic
    fun currentDelegate(): Delegate? = delegate

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String?, t: Throwable? = null) = log(Log.DEBUG, tag, msg, t)

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String?, t: Throwable? = null) = log(Log.INFO, tag, msg, t)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, t: Throwable? = null) = log(Log.WARN, tag, msg, t)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, t: Throwable? = null) = log(Log.ERROR, tag, msg, t)

    private fun log(priority: Int, tag: String?, msg: String?, t: Throwable?) {
        // Kotlin's toString on a null String? gives the text "null" and does not throw, so null
        // tags and messages are logged as that word.
        val tagText = tag.toString()
        val msgText = msg.toString()
        Log.println(priority, tagText, if (t == null) msgText else msgText + '\n' + Log.getStackTraceString(t))
        // The stack trace is added only to Android's log; the delegate gets the bare message and
        // the throwable as separate arguments.
        delegate?.log(priority, tagText, msgText, t)
    }
}
