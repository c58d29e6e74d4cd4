package com.soltara.alerta

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun onboard() = FeedStore.finishOnboarding(context, "Alice", "05/03/2026", "Menina", 0xFF3BAF8D.toInt())

    private fun chartValues(root: View) = ReflectionHelpers.getField<List<Pair<Int, Int>>>(root.views<WeeklyChartView>().single(), "values")

    @Test
    fun mainScreenShowsNameProStateAndWeeklyChart() {
        val root = startApp().window.decorView
        root.withText("Alice")
        root.withText("Plano gratuito")
        assertEquals(List(7) { 0 to 0 }, chartValues(root))
        assertEquals(0xFF3BAF8D.toInt(), ReflectionHelpers.getField<Int>(root.views<WeeklyChartView>().single(), "accent"))
    }

    @Test
    fun aLoggedFeedReachesTheListTheChartAndTheReport() {
        val activity = startApp()
        val root = activity.window.decorView
        val (ml, detail) = root.views<EditText>()
        ml.setText("120"); detail.setText("noite")
        root.withText("REGISTRAR").performClick()
        assertEquals(FeedRecord(FeedStore.feeds(context).single().time, "Mamadeira", 120, "noite"), FeedStore.feeds(context).single())
        assertEquals(1 to 120, chartValues(root).last())
        assertTrue(root.views<TextView>().any { it.text.contains("Mamadeira • 120 ml noite") })

        root.withText("GERAR RELATÓRIO PDF").performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.soltara.alerta.files", "${uri.scheme}://${uri.authority}")
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val pdf = File(context.cacheDir, "reports").listFiles()!!.single()
        val text = Loader.loadPDF(pdf).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("Relatório de Alice") && text.contains("Alimentações: 1") && text.contains("Mamadeira  • 120 ml"))
    }

    @Test
    fun aRoutineEventTakesNoAmountAndIsListed() {
        val root = startApp().window.decorView
        root.views<Spinner>().single().setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        val (ml, detail) = root.views<EditText>()
        assertEquals(View.GONE, ml.visibility)
        detail.setText("2 horas")
        root.withText("REGISTRAR").performClick()
        assertEquals("Sono", FeedStore.routines(context).single().type)
        assertTrue(FeedStore.feeds(context).isEmpty())
        assertTrue(root.views<TextView>().any { it.text.contains("Sono 2 horas") })
    }
}
