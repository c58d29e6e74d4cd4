package com.soltara.alerta

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner

import com.soltara.alerta.stubs.PaymentsServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: PaymentsServer

    @Before
    fun start() {
        server = PaymentsServer.start(0)
        System.setProperty("soltara.payments.url", server.url)
        FeedStore.finishOnboarding(context, "Alice", "Não informada", "Menina", 0)
    }

    @After
    fun stop() {
        System.clearProperty("soltara.payments.url")
        server.stop()
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Fills the sign-in dialog and presses Continuar; returns the toast that answers it.
     */
    private fun signIn(register: Boolean, name: String, email: String, password: String): String {
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog().window!!.decorView
        root.views<Spinner>().single().setSelection(if (register) 1 else 0)
        root.views<EditText>().zip(listOf(name, email, password)).forEach { (field, value) -> field.setText(value) }
        return toastAfter { dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
    }

    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun Activity.click(text: String) = window.decorView.withText(text).performClick()

    @Test
    fun createAccountShowItRefreshLogOutAndSignInAgain() {
        val main = startApp()
        main.click("Minha conta")
        assertEquals("Conta criada.", signIn(true, "Rita", "rita@example.com", "segredo1"))
        assertFalse(dialog().isShowing)
        assertEquals("rita@example.com", AccountStore.email(context))

        main.click("Minha conta")
        assertEquals("Rita\nrita@example.com\n\nPlano: Gratuito", shadowOf(dialog()).message.toString())
        assertEquals("Nenhum plano PRO ativo nesta conta.", toastAfter { dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() })

        main.click("Minha conta")
        server.stop()
        assertEquals("Você saiu da conta.", toastAfter { dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick() })
        assertEquals("", AccountStore.token(context))
    }

    @Test
    fun inputChecksAndAWrongPasswordKeepTheDialogOpen() {
        val main = startApp()
        main.click("Minha conta")
        assertEquals("Conta criada.", signIn(true, "Rita", "rita@example.com", "segredo1"))
        main.click("Minha conta")
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { AccountStore.token(context).isEmpty() }

        main.click("Minha conta")
        assertEquals("Informe seu nome.", signIn(true, "R", "rita@example.com", "segredo1"))
        assertEquals("Informe um e-mail válido.", signIn(false, "", "rita.example.com", "segredo1"))
        assertEquals("A senha precisa ter pelo menos 6 caracteres.", signIn(false, "", "rita@example.com", "12345"))
        assertEquals("E-mail ou senha incorretos.", signIn(false, "", "rita@example.com", "segredo2"))
        assertTrue(dialog().isShowing)
        assertEquals("Conta conectada.", signIn(false, "", "rita@example.com", "segredo1"))
        assertFalse(dialog().isShowing)
    }

    @Test
    fun startWithoutAccountForcesProOffAndAnExpiredSessionDropsTheAccount() {
        FeedStore.setPro(context, true)
        startApp().window.decorView.withText("Plano gratuito")
        assertFalse(FeedStore.isPro(context))

        AccountStore.save(context, "old-token", "rita@example.com", "Rita", "")
        startApp()
        waitFor { AccountStore.token(context).isEmpty() }
        assertEquals("", AccountStore.email(context))
    }

    @Test
    fun buyingWhileLoggedOutSignsInFirstThenOpensTheCheckout() {
        val main = startApp()
        main.click("PRO mensal • R$ 9,90")
        signIn(true, "Rita", "rita@example.com", "segredo1")
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val checkout = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, checkout.action)
        assertTrue(checkout.dataString!!, checkout.dataString!!.startsWith("https://") && "mensal" in checkout.dataString!!)
    }
}
