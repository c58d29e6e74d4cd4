package com.soltara.alerta

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start (README): opens the manifest's launcher activity in Robolectric, as a phone would, and
 * prints what its screen shows. It asserts nothing, so the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("== ${screen.title}: ${screen.javaClass.simpleName}")
        screen.window.decorView.views<TextView>().map { it.text.ifEmpty { it.hint ?: "" } }.filter { it.isNotEmpty() }.forEach(::println)
    }
}
