// Stand-in for the payments server that ExternalBillingManager talks to, written from what the
// client sends and reads. In memory on 127.0.0.1: accounts, sign-in tokens and checkout links.
// Billing stand-in: it answers unpaid (pro_active false), and no checkout it hands out completes.
// Start: PaymentsServer.start(port) (0 takes a free port), then point the app at it with
// -Dsoltara.payments.url=http://127.0.0.1:PORT/api.php
package com.soltara.alerta.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.util.UUID

import org.json.JSONObject

class PaymentsServer private constructor(private val server: HttpServer) {
    private class Account(val name: String, val email: String, val password: String)

    private val accounts = mutableMapOf<String, Account>()
    private val sessions = mutableMapOf<String, String>()

    val url get() = "http://127.0.0.1:${server.address.port}/api.php"

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(request: JSONObject, token: String): Pair<Int, JSONObject> {
        val email = request.optString("email").trim().lowercase()
        val ok = JSONObject().put("success", true)
        return when (val action = request.optString("action")) {
            "register" -> when {
                accounts.containsKey(email) -> 409 to fail("Este e-mail já tem uma conta.")
                else -> {
                    accounts[email] = Account(request.optString("name"), email, request.optString("password"))
                    200 to signIn(email).put("message", "Conta criada.")
                }
            }
            "login" -> if (accounts[email]?.password == request.optString("password")) 200 to signIn(email).put("message", "Conta conectada.")
                else 401 to fail("E-mail ou senha incorretos.")
            else -> {
                val account = accounts[sessions[token]] ?: return 401 to fail("Sessão expirada. Entre novamente.")
                when (action) {
                    "status" -> 200 to describe(account, ok)
                    "create_checkout" -> 200 to ok.put("checkout_url", "https://checkout.payments.example/${request.optString("plan")}/${UUID.randomUUID()}")
                    "logout" -> { sessions.remove(token); 200 to ok }
                    else -> 400 to fail("Ação desconhecida.")
                }
            }
        }
    }

    private fun signIn(email: String): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = email
        return describe(accounts.getValue(email), JSONObject().put("success", true).put("token", token))
    }

    private fun describe(account: Account, reply: JSONObject) =
        reply.put("email", account.email).put("name", account.name).put("pro_active", false).put("pro_until", "")

    private fun fail(message: String) = JSONObject().put("success", false).put("message", message)

    private fun handle(exchange: HttpExchange) = exchange.use {
        val token = it.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        val (status, reply) = answer(JSONObject(it.requestBody.readBytes().toString(Charsets.UTF_8)), token)
        val body = reply.toString().toByteArray(Charsets.UTF_8)
        it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        it.sendResponseHeaders(status, body.size.toLong())
        it.responseBody.write(body)
    }

    companion object {
        fun start(port: Int) = PaymentsServer(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)).apply {
            server.createContext("/api.php", ::handle)
            server.start()
        }
    }
}
