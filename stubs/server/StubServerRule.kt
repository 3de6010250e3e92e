// Server stand-in for the app's back ends (app., order., video., advice.service.example): the JUnit rule that
// gives each test class a server started from the seed data. Use it as a class rule:
//   companion object { @ClassRule @JvmField val server = StubServerRule() }
// Robolectric 4.18 runs class rules inside the class's sandbox, so the server's classes and TLS provider
// (Conscrypt) are the sandbox's own; port 443 holds one server at a time, hence the stop after each class.
package com.jaltelio.stubs.server

import org.junit.rules.ExternalResource

class StubServerRule : ExternalResource() {
    override fun before() = StubServer.start()

    override fun after() = StubServer.stop()
}
