package com.soltara.alerta

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the manifest's launcher activity and follows it to the screen it opens, as a phone would.
 */
fun startApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val first = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    return shadowOf(first).nextStartedActivity?.let(::open) ?: first
}

@Suppress("UNCHECKED_CAST")
private fun open(intent: Intent) =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

inline fun <reified T : View> View.views(): List<T> = all().filterIsInstance<T>()

fun View.withText(text: String): TextView = views<TextView>().first { it.text.toString() == text }

/**
 * Runs the main looper until the condition holds: server replies reach it from another thread.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
