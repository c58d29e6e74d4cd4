package com.soltara.alerta

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the manifest's launcher activity and follows it to the screen it opens, as a phone would.
 */
fun startApp(): Activity {
    val first: Activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
    val next = shadowOf(first).nextStartedActivity ?: return first
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
}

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
