// Server stand-in for the app's back ends (app., order., video., advice.service.example): one in-process HTTPS
// server on 127.0.0.1:443 for all four names (their paths never overlap).
package com.jaltelio.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.Security
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.conscrypt.Conscrypt

object StubServer {
    const val PORT = 443

    /** Where stored files are served; URLs the server hands out start with this. */
    const val FILES_URL = "https://app.service.example/files/"

    private class Running(val server: HttpsServer, val pool: ExecutorService, val store: Store)

    private var running: Running? = null

    /** The live store (for tests that check what a write did). */
    val store: Store get() = checkNotNull(running) { "server stand-in not started" }.store

    /** Every endpoint, a line for each feature file. */
    private fun routes() = Routes().apply {
        accountRoutes()
        appInfoRoutes()
        fileRoutes()
        notifyRoutes()
        passRoutes()
        repairRoutes()
        filingRoutes()
        personRoutes()
        orderRoutes()
        monitorRoutes()
        videoRoutes()
        alarmRoutes()
        assetRoutes()
        dispatchRoutes()
    }

    /** Starts the server with a fresh store from the seed; does nothing if it already runs. */
    @Synchronized
    fun start() {
        if (running != null) return
        val dir = File(System.getProperty("stubs.server.dir") ?: "stubs/server")
        val store = Store.load(dir)
        val routes = routes()
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext())
        server.createContext("/") { handle(it, routes, store) }
        val pool = Executors.newFixedThreadPool(8)
        server.executor = pool
        server.start()
        running = Running(server, pool, store)
    }

    /** Stops the server and forgets its store and sessions. */
    @Synchronized
    fun stop() {
        val current = running ?: return
        current.server.stop(0)
        current.pool.shutdownNow()
        running = null
    }

    /**
     * TLS from Conscrypt, with the build's PKCS12 store, which the test JVM also trusts (javax.net.ssl.trustStore).
     * Inside Robolectric the JDK's own TLS (SunJSSE) fails once Conscrypt is a provider, and breaks for the whole
     * JVM; and class rules run before Robolectric installs Conscrypt, so the server asks for it by itself.
     */
    private fun sslContext(): SSLContext {
        val path = System.getProperty("stubs.keystore") ?: System.getProperty("javax.net.ssl.trustStore")
        val password = (System.getProperty("stubs.storepass") ?: System.getProperty("javax.net.ssl.trustStorePassword")).toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { FileInputStream(path).use { load(it, password) } }
        val conscrypt = Security.getProvider("Conscrypt") ?: Conscrypt.newProvider()
        val managers = KeyManagerFactory.getInstance("PKIX", conscrypt).apply { init(keys, password) }
        return SSLContext.getInstance("TLS", conscrypt).apply { init(managers.keyManagers, null, null) }
    }

    private fun handle(exchange: HttpExchange, routes: Routes, store: Store) {
        try {
            val head = exchange.requestMethod == "HEAD"
            val method = if (head) "GET" else exchange.requestMethod
            val found = routes.find(method, exchange.requestURI.path)
            val reply = if (found == null) {
                System.err.println("server stand-in: no endpoint for $method ${exchange.requestURI}")
                Reply.json(json("code" to 404, "msg" to "no such endpoint", "message" to "no such endpoint", "success" to false), 404)
            } else {
                val (route, params) = found
                val call = Call(exchange, route, params, store)
                try {
                    synchronized(store) { if (route.open || call.user != null) route.handler(call) else call.denied() }
                } catch (e: Exception) {
                    e.printStackTrace()
                    call.fail("服务器错误：${e.message}")
                }
            }
            exchange.responseHeaders.set("Content-Type", reply.type)
            // -1: no body (0 would mean chunked).
            val length = if (head || reply.body.isEmpty()) -1 else reply.body.size.toLong()
            exchange.sendResponseHeaders(reply.status, length)
            if (length > 0) exchange.responseBody.use { it.write(reply.body) }
        } finally {
            exchange.close()
        }
    }
}
