/*
 * Connects the app to a remote account and payment service through JSON POST requests, and mirrors
 * each answer into AccountStore and FeedStore. Status refresh, login, registration, checkout and
 * logout all go through request. It runs the call on a background thread and hands a JSON object
 * back on the UI thread. Whether a call carries a Bearer token depends on the token stored in
 * AccountStore. Without one, refresh turns PRO off locally, while purchase and showAccount open
 * the sign-in dialog first. Entitlement changes go out through onEntitlementChanged and
 * user-facing text through onMessage.
 */
package com.soltara.alerta

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * The callbacks that follow a network reply are run through runOnUiThread, so they may touch
 * views.
 */
class ExternalBillingManager(
    private val activity: Activity,
    private val onEntitlementChanged: (Boolean) -> Unit,
    private val onMessage: (String) -> Unit
) {
    /**
     * Being logged in means only that a non-blank token is stored; the server can still reject it,
     * which refresh handles.
     */
    val isLoggedIn: Boolean get() = AccountStore.token(activity).isNotBlank()

    /**
     * Any plan other than "mensal" gets the second price, so a value such as "anual" or a
     * misspelled plan shows R$ 69,90.
     */
    fun price(plan: String) = if (plan == "mensal") "R$ 9,90" else "R$ 69,90"

    fun refresh(showMessage: Boolean = false) {
        // With no token, PRO is switched off locally without any network call.
        if (!isLoggedIn) {
            FeedStore.setPro(activity, false)
            onEntitlementChanged(false)
            if (showMessage) onMessage("Entre na sua conta para verificar o PRO.")
            return
        }
        request(JSONObject().put("action", "status"), authenticated = true) { result ->
            if (result.optBoolean("success")) {
                // optBoolean yields false when the field is absent, so a successful reply without
                // pro_active turns PRO off.
                val proActive = result.optBoolean("pro_active")
                AccountStore.updateStatus(
                    activity,
                    result.optString("email"),
                    result.optString("name"),
                    result.optString("pro_until")
                )
                FeedStore.setPro(activity, proActive)
                onEntitlementChanged(proActive)
                if (showMessage) {
                    onMessage(
                        if (proActive) "PRO ativo até ${formatDate(result.optString("pro_until"))}."
                        else "Nenhum plano PRO ativo nesta conta."
                    )
                }
            } else {
                // The fallback text is used only when the reply has no "message" field, for
                // example the failure objects built in request always carry one.
                val message = result.optString("message", "Não foi possível verificar sua assinatura.")
                // An expired session on the server drops the local account.
                if (message.contains("expirada", ignoreCase = true)) {
                    AccountStore.clear(activity)
                    onEntitlementChanged(false)
                }
                if (showMessage) onMessage(message)
            }
        }
    }

    fun showAccount() {
        if (!isLoggedIn) {
            showAuth()
            return
        }
        // The plan shown comes from locally stored values, not a fresh server query; "Atualizar
        // assinatura" runs refresh to fetch a new status.
        val until = AccountStore.proUntil(activity)
        val state = if (FeedStore.isPro(activity)) "PRO ativo até ${formatDate(until)}" else "Gratuito"
        AlertDialog.Builder(activity)
            .setTitle("Minha conta")
            .setMessage("${AccountStore.name(activity)}\n${AccountStore.email(activity)}\n\nPlano: $state")
            .setPositiveButton("Atualizar assinatura") { _, _ -> refresh(true) }
            .setNeutralButton("Sair da conta") { _, _ -> logout() }
            .setNegativeButton("Fechar", null)
            .show()
    }

    fun purchase(plan: String) {
        if (!isLoggedIn) {
            // After a successful sign-in the dialog calls purchase again, which then passes the
            // login check and starts checkout.
            showAuth { purchase(plan) }
            return
        }
        onMessage("Abrindo pagamento seguro...")
        request(JSONObject().put("action", "create_checkout").put("plan", plan), authenticated = true) { result ->
            val checkout = result.optString("checkout_url")
            if (result.optBoolean("success") && checkout.startsWith("https://")) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(checkout)))
            } else {
                onMessage(result.optString("message", "Não foi possível abrir o pagamento."))
            }
        }
    }

    /**
     * Builds the sign-in form in code; afterSuccess runs only after the server accepts the
     * credentials and the account is saved.
     */
    private fun showAuth(afterSuccess: (() -> Unit)? = null) {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), 0, dp(24), 0)
        }
        val mode = Spinner(activity).apply {
            adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                arrayOf("Entrar", "Criar conta"))
        }
        val name = EditText(activity).apply {
            hint = "Seu nome (para criar conta)"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        val email = EditText(activity).apply {
            hint = "E-mail"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val password = EditText(activity).apply {
            hint = "Senha (mínimo 6 caracteres)"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        layout.addView(TextView(activity).apply {
            text = "Use a mesma conta para recuperar seu PRO ao trocar de celular."
            setTextColor(android.graphics.Color.DKGRAY)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, dp(10))
        })
        layout.addView(mode)
        layout.addView(name)
        layout.addView(email)
        layout.addView(password)

        val dialog = AlertDialog.Builder(activity)
            .setTitle("Conta Soltara Alerta")
            .setView(layout)
            .setPositiveButton("Continuar", null)
            .setNegativeButton("Cancelar", null)
            .create()

        // Own click handler so the dialog stays open while input is invalid.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Position 1 is "Criar conta", so registration; position 0 signs in.
                val registering = mode.selectedItemPosition == 1
                // The name is checked only when registering, but it is always sent, trimmed, in
                // the payload.
                if (registering && name.text.toString().trim().length < 2) {
                    onMessage("Informe seu nome."); return@setOnClickListener
                }
                // The e-mail check only requires an "@"; the password length counts untrimmed
                // characters, so "abc12" (5) is rejected.
                if (!email.text.toString().contains("@")) {
                    onMessage("Informe um e-mail válido."); return@setOnClickListener
                }
                if (password.text.length < 6) {
                    onMessage("A senha precisa ter pelo menos 6 caracteres."); return@setOnClickListener
                }
                val action = if (registering) "register" else "login"
                val payload = JSONObject()
                    .put("action", action)
                    .put("name", name.text.toString().trim())
                    .put("email", email.text.toString().trim())
                    .put("password", password.text.toString())
                // The dialog stays open during the request, and a second tap on Continuar can send
                // a second request.
                request(payload, authenticated = false) { result ->
                    if (result.optBoolean("success")) {
                        AccountStore.save(
                            activity,
                            result.optString("token"),
                            result.optString("email"),
                            result.optString("name"),
                            result.optString("pro_until")
                        )
                        FeedStore.setPro(activity, result.optBoolean("pro_active"))
                        // The dialog closes only on success; after a failure it stays open so the
                        // user can correct the input.
                        dialog.dismiss()
                        onEntitlementChanged(result.optBoolean("pro_active"))
                        onMessage(result.optString("message", "Conta conectada."))
                        afterSuccess?.invoke()
                    } else {
                        onMessage(result.optString("message", "Não foi possível entrar."))
                    }
                }
            }
        }
        dialog.show()
    }

    private fun logout() {
        // The server reply is ignored, and the local account is cleared at once without waiting
        // for it.
        request(JSONObject().put("action", "logout"), authenticated = true) {}
        AccountStore.clear(activity)
        onEntitlementChanged(false)
        onMessage("Você saiu da conta.")
    }

    private fun request(payload: JSONObject, authenticated: Boolean, done: (JSONObject) -> Unit) {
        // Networking runs off the main thread. The callback always gets a JSON object with
        // "success", even on failure. The token is read here, before a logout clears it.
        val token = AccountStore.token(activity)
        Thread {
            var connection: HttpURLConnection? = null
            val result = try {
                // The endpoint can be set through the soltara.payments.url system property;
                // otherwise the built-in address is used.
                connection = URL(System.getProperty("soltara.payments.url") ?: "https://payments.example/api.php").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                // A connect phase over 15 s or a read over 20 s throws, and the catch below
                // reports it as a connection failure.
                connection.connectTimeout = 15_000
                connection.readTimeout = 20_000
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("Accept", "application/json")
                if (authenticated) {
                    connection.setRequestProperty("Authorization", "Bearer $token")
                }
                connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                // Non-2xx replies are read from errorStream, so a server's JSON error message
                // still reaches the caller.
                val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
                val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                // A blank body becomes a failure object; a non-JSON body makes JSONObject throw,
                // which ends in the generic connection message.
                JSONObject(if (body.isBlank()) """{"success":false,"message":"Resposta vazia do servidor."}""" else body)
            } catch (_: Exception) {
                JSONObject().put("success", false)
                    .put("message", "Sem conexão com o servidor. Verifique sua internet.")
            } finally {
                connection?.disconnect()
            }
            activity.runOnUiThread { done(result) }
        }.start()
    }

    // "yyyy-MM-dd..." -> "dd/MM/yyyy"
    private fun formatDate(value: String): String =
        if (value.length >= 10) value.substring(0, 10).split("-").reversed().joinToString("/") else "--/--/----"

    /**
     * Converts dp to pixels by the screen density, truncating; at density 2.625, 24 becomes 63.
     */
    private fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).toInt()
}
