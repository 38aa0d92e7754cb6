// Stand-in for the farm's server: a short check of the stand-in itself (login, CurrentUser, a paged read, a write,
// sample points kept per journal, reads filtered by what they ask).
package ru.beltarel.agrohistory.standin

import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.LocalDate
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

    @Test
    fun samplePointsPerJournalAndFilteredReads() {
        val server = StandInServer.start(0)
        try {
            val cookie = call(server, "POST", "login", "UserName=agronom&Password=agro123", type = "application/x-www-form-urlencoded")
                .headers().firstValue("Set-Cookie").get().substringBefore(";")
            fun list(path: String) = JsonParser.parseString(call(server, "GET", path, cookie = cookie).body()).asJsonArray
            val save = "AgrOperationSamplePoints/SaveFactPoints"
            assertEquals("true", call(server, "POST", "$save/", """{"OperationId":"j1","Points":null}""", cookie).body())
            call(server, "PUT", save, """{"OperationId":"j1","Points":[[50.1,36.1]]}""", cookie)
            call(server, "PUT", save, """{"OperationId":"j2","Points":[[50.2,36.2],[50.3,36.3]]}""", cookie)
            val j1 = JsonParser.parseString(call(server, "GET", "AgrOperationSamplePoints?journalId=j1", cookie = cookie).body()).asJsonObject
            assertEquals("[[50.1,36.1]]", j1.getAsJsonArray("FactPolygonsData").map { it.asJsonObject.get("Point") }.toString())
            assertTrue(j1.has("PlanPolygonsData"))  // the app's SamplePointsFull needs the key
            assertTrue(call(server, "GET", "AgrOperationSamplePoints?journalId=j2", cookie = cookie).body().contains("[50.3,36.3]"))

            assertEquals(0, list("v2/stocks/fullness?id=xyz").size())
            assertEquals(1, list("v2/stocks/fullness?id=80000000-0000-4000-8000-000000000001").size())
            val user = "20000000-0000-4000-8000-000000000001"
            assertEquals(1, list("Inspections/v2/${LocalDate.now().year}/0/100/30000000-0000-4000-8000-000000000002/$user").size())
            assertEquals(0, list("Inspections/v2/1999/0/100/${StandInServer.ZERO_GUID}/$user").size())
        } finally {
            server.stop()
        }
    }
}
