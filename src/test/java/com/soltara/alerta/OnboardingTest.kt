package com.soltara.alerta

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun startSavesTheProfileAndOpensMainThenLaterLaunchesSkipOnboarding() {
        val activity = startApp()
        val root = activity.window.decorView
        root.views<EditText>().first().setText("Alice")
        root.views<CheckBox>().first().isChecked = true
        root.withText("COMEÇAR").performClick()
        assertTrue(FeedStore.onboardingDone(context))
        assertEquals("Alice", FeedStore.babyName(context))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(startApp() is MainActivity)
    }

    @Test
    fun aBlankNameOrUntickedTermsSaveNothing() {
        val activity = startApp()
        val root = activity.window.decorView
        root.withText("COMEÇAR").performClick()
        assertEquals("Informe o nome do bebê", ShadowToast.getTextOfLatestToast())
        root.views<EditText>().first().setText("Alice")
        root.withText("COMEÇAR").performClick()
        assertEquals("Aceite os termos para continuar", ShadowToast.getTextOfLatestToast())
        assertFalse(FeedStore.onboardingDone(context))
        assertTrue(startApp() is OnboardingActivity)
    }

    @Test
    fun termsOpenFromOnboardingInTheThemeColourAndCloseWithBack() {
        val onboarding = startApp()
        onboarding.window.decorView.withText("LER TERMOS E PRIVACIDADE").performClick()
        val legal = Robolectric.buildActivity(LegalActivity::class.java, shadowOf(onboarding).nextStartedActivity).setup().get()
        val title = legal.window.decorView.views<TextView>().first { it.text == "Privacidade e Termos" }
        assertEquals(FeedStore.themeColor(context), title.currentTextColor)
        legal.window.decorView.withText("VOLTAR").performClick()
        assertTrue(legal.isFinishing)
    }
}
