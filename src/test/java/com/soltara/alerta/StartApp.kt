package com.soltara.alerta

import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): opens the app in Robolectric as a phone would (startApp) and
 * prints what its screen shows. It asserts nothing, so the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val screen = startApp()
        println("== ${screen.title}: ${screen.javaClass.simpleName}")
        screen.window.decorView.views<TextView>().map { it.text.ifEmpty { it.hint ?: "" } }.filter { it.isNotEmpty() }.forEach(::println)
    }
}
