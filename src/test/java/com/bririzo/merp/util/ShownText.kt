package com.bririzo.merp.util

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Test helpers: the texts an activity shows, and polling the main looper until a condition holds. */
object ShownText {

    /** The text of every TextView under the view, in layout order (hidden ones included). */
    fun of(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { of(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun of(activity: Activity): List<String> = of(activity.window.decorView)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds; fails after 20 s with what the activity shows. */
    fun waitFor(what: String, activity: Activity?, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) {
                throw AssertionError("timed out waiting for $what; shown: ${activity?.let { of(it) }}")
            }
            // The main looper's clock moves on with the wall clock, so delayed work (debounce) runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
