// Stand-in for the farm's server: a short check of the stand-in itself (login, CurrentUser, a paged read, a write).
package ru.beltarel.agrohistory.standin

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StandInServerTest {
    private fun call(server: StandInServer, method: String, path: String, body: String = "", cookie: String? = null,
                     type: String = "application/json"): HttpResponse<String> {
        val req = HttpRequest.newBuilder(URI.create("${server.url}/api/$path")).header("Content-Type", type)
            .method(method, if (body.isEmpty()) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body))
        cookie?.let { req.header("Cookie", it) }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString())
    }

    @Test
    fun loginReadWrite() {
        val server = StandInServer.start(0)
        try {
            val form = "application/x-www-form-urlencoded"
            val wrong = call(server, "POST", "login", "UserName=agronom&Password=bad&Background=false", type = form)
            assertEquals(401, wrong.statusCode())
            assertTrue(wrong.body().contains("Message"))
            val ok = call(server, "POST", "login", "UserName=agronom&Password=agro123&Background=false", type = form)
            val cookie = ok.headers().firstValue("Set-Cookie").get().substringBefore(";")
            assertTrue(cookie.startsWith("__AUTH_COOKIE="))
            assertTrue(call(server, "GET", "CurrentUser", cookie = cookie).body().contains("\"Login\":\"agronom\""))
            assertEquals(401, call(server, "GET", "CurrentUser").statusCode())

            val first = call(server, "GET", "crops/0/2", cookie = cookie).body()
            assertEquals(2, Regex("\"IdModified\"").findAll(first).count())
            assertEquals("true", call(server, "PATCH", "CropPiles", """{"Id":"p1","Comment":"edited"}""", cookie).body())
            assertTrue(call(server, "GET", "CropPiles/p1", cookie = cookie).body().contains("edited"))
        } finally {
            server.stop()
        }
    }
}
