// Stand-in for the farm's server (the app's own backend, which can't be had here): serves the calls of the app's
// net/WebApi.kt under <addr>/api/ on 127.0.0.1 from the data a Farm holds.
package ru.beltarel.agrohistory.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * One generic mechanism: GET paths are matched against [READS] (the paged reads `.../{mid}/{lim}` return the
 * records with a ModifiedId above mid, at most lim, in order); other GETs name a collection (all records) or
 * a collection and an id (one record); POST/PUT/PATCH/DELETE store, change or remove records of the collection
 * their path names and answer "true". Only the calls with a shape of their own have handlers here.
 */
class StandInServer private constructor(private val http: HttpServer, private val executor: ExecutorService, val farm: Farm) {
    val url: String = "http://127.0.0.1:${http.address.port}"

    private class Session(val userId: String, val expires: Long)
    private val sessions = ConcurrentHashMap<String, Session>()

    private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8",
                        val headers: Map<String, String> = emptyMap()) {
        constructor(code: Int, text: String) : this(code, text.toByteArray())
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val method = ex.requestMethod.uppercase()
            val rawPath = ex.requestURI.rawPath
            val query = parseQuery(ex.requestURI.rawQuery)
            val body = ex.requestBody.readBytes()
            if (rawPath.startsWith("/api/", ignoreCase = true))
                api(ex, method, segments(rawPath.substring(5)), query, body)
            else other(method, decode(rawPath), ex.requestHeaders.getFirst("Content-Type"), body)
        } catch (e: Exception) {
            e.printStackTrace()
            error(500, e.toString())
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }

    // ---- /api/...

    private fun api(ex: HttpExchange, method: String, segs: List<String>, query: Map<String, String>, body: ByteArray): Reply {
        val path = segs.filter { it.isNotEmpty() }.joinToString("/").lowercase()
        if (path == "login" && method == "POST") return login(parseQuery(String(body)))
        if (path == "apidetails") return json(farm.apiDetails)
        val session = sessionOf(ex) ?: return error(401, "Authorization required")
        return when {
            path == "currentuser" -> currentUser(session)
            path == "infrastructure/appsettings" -> json(JsonObject().apply { addProperty("StorageServiceBaseUrl", url) })
            path == "directory/types" -> directoryTypes()
            path == "directories" && method == "POST" -> directories(parse(body).asJsonObject)
            path == "systemusers" && method == "POST" -> jsonList(farm.page(farm.collection("systemusers"),
                query["modifiedId"]?.toLongOrNull() ?: 0, query["amountRows"]?.toIntOrNull() ?: 100) { true })
            path.endsWith("/search") && method == "POST" -> search(path.removeSuffix("/search"), parse(body))
            path.endsWith("/thumbnails") && method == "POST" -> thumbnails(path.removeSuffix("/thumbnails"), parse(body))
            path.startsWith("imagesstore/") && method == "POST" -> {
                synchronized(farm) { farm.files["/api/ImagesStore/${segs[1]}"] = body }
                Reply(200, "\"${body.size}\"")
            }
            path.startsWith("imagesstore/") && method == "GET" -> storedImage(segs[1])
            path == "uploadimagesstore/getimagesinfo" -> geotiffInfo(parse(body).asJsonObject)
            path == "uploadimagesstore/getimage" -> geotiffImage(parse(body).asJsonObject)
            path.startsWith("v2/stocks/remainings/") && method == "PATCH" -> remainings(segs[3], parse(body))
            path == "agroperationsamplepoints/savefactpoints" -> saveFactPoints(parse(body).asJsonObject)
            path == "monitoring/livedata" -> liveData(query["interval"]?.toLongOrNull() ?: 0)
            path.startsWith("meteo/") && method == "GET" -> meteo(segs[1])
            method == "GET" -> read(segs, query)
            else -> write(method, segs.dropLastWhile { it.isEmpty() }, query, body)
        }
    }

    private fun login(form: Map<String, String>): Reply {
        val account = farm.account(form["UserName"] ?: "")
        if (account == null || account.str("Password") != form["Password"])
            return error(401, "Неверное имя пользователя или пароль")
        val token = UUID.randomUUID().toString()
        val expires = System.currentTimeMillis() + SESSION_MILLIS
        sessions[token] = Session(account.str("Id")!!, expires)
        val expiresText = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(SESSION_MILLIS / 1000))
        return Reply(200, ByteArray(0), headers = mapOf("Set-Cookie" to
                "$AUTH_COOKIE=$token; Path=/; Expires=$expiresText; Max-Age=${SESSION_MILLIS / 1000}; HttpOnly"))
    }

    private fun sessionOf(ex: HttpExchange): Session? {
        val token = (ex.requestHeaders["Cookie"] ?: emptyList()).flatMap { it.split(";") }.map { it.trim() }
            .firstOrNull { it.startsWith("$AUTH_COOKIE=") }?.substringAfter("=") ?: return null
        return sessions[token]?.takeIf { it.expires > System.currentTimeMillis() }
    }

    /** The session's account as the app's CurrentUser reads it (everything but the password). */
    private fun currentUser(session: Session): Reply {
        val account = farm.accountById(session.userId)?.deepCopy() ?: return error(401, "Unknown user")
        account.remove("Password")
        return json(account)
    }

    private fun directoryTypes(): Reply {
        val types = farm.all(farm.collection("directories")).mapNotNull { it.str("DirectoryType") }.distinct()
        return json(JsonArray().apply { types.forEach { add(JsonObject().apply { addProperty("ControllerName", it) }) } })
    }

    /** POST Directories: {"Filters":[{"DirectoryType":t,"LastModifiedId":n}]} -> the items of each type after n. */
    private fun directories(req: JsonObject): Reply {
        val coll = farm.collection("directories")
        val out = ArrayList<JsonObject>()
        req.getAsJsonArray("Filters")?.forEach { f ->
            val type = f.asJsonObject.str("DirectoryType")
            out += farm.page(coll, f.asJsonObject.long("LastModifiedId") ?: 0, Int.MAX_VALUE) { it.str("DirectoryType") == type }
        }
        return jsonList(out)
    }

    /** POST <collection>/search {"InspectionIds":[...]}: the records whose InspectionId is one of them. */
    private fun search(collection: String, req: JsonElement): Reply {
        val coll = farm.find(collection) ?: return jsonList(emptyList())
        val conditions = req.asJsonObject.entrySet().filter { it.value.isJsonArray }
            .map { (k, v) -> k.removeSuffix("s") to v.asJsonArray.map { it.asString }.toSet() }
        return jsonList(farm.all(coll) { rec -> conditions.all { (k, values) -> rec.str(k) in values } })
    }

    /**
     * POST <collection>/Thumbnails with the entity ids: a Base64 zip of the stored images that the entities name
     * (by file path or name) or that were uploaded to the storage under one of their ids. Empty when there are none.
     */
    private fun thumbnails(collection: String, req: JsonElement): Reply {
        val coll = farm.find(THUMBNAIL_OWNERS[collection] ?: collection) ?: return Reply(200, "")
        val ids = req.asJsonObject.entrySet().filter { it.value.isJsonArray }.flatMap { it.value.asJsonArray.map { id -> id.asString } }
        val names = HashSet<String>()
        ids.forEach { id -> farm.get(coll, id)?.allValues(names) }
        names.removeIf { it.isBlank() }
        // a video's thumbnail (a real server draws one from the video) is the stored image of the same name
        names.filter { it.endsWith(".mp4", true) }.forEach { names.remove(it); names.add(it.substringBeforeLast('.') + ".png") }
        val zipBytes = ByteArrayOutputStream()
        var count = 0
        ZipOutputStream(zipBytes).use { zip ->
            synchronized(farm) {
                for ((path, bytes) in farm.files) {
                    val segs = path.split("/")
                    val owner = if (path.startsWith("/v1/Storage/", ignoreCase = true) && segs.size > 5) segs[4] else null
                    if (path in names || names.any { it.substringAfterLast('/') == segs.last() } || owner in names) {
                        zip.putNextEntry(ZipEntry(segs.last()))
                        zip.write(bytes)
                        zip.closeEntry()
                        count++
                    }
                }
            }
        }
        return if (count == 0) Reply(200, "") else Reply(200, Base64.getEncoder().encode(zipBytes.toByteArray()), "text/plain")
    }

    /** GET ImagesStore/{name}: the stored file of that name, Base64-encoded (as ImageInfo.downloadFullImage reads it). */
    private fun storedImage(name: String): Reply {
        val bytes = synchronized(farm) { farm.files.entries.firstOrNull { it.key.substringAfterLast('/').equals(name, true) }?.value }
            ?: return error(404, "Not found: $name")
        return Reply(200, Base64.getEncoder().encode(bytes), "text/plain")
    }

    /** PATCH v2/stocks/Remainings/{stockId} [{StockItemId, Quantity}]: sets the quantities held for that stock. */
    private fun remainings(stockId: String, changes: JsonElement): Reply {
        val coll = farm.collection("v2/stocks/remainings")
        for (change in changes.asJsonArray.map { it.asJsonObject }) {
            val item = change.str("StockItemId")
            val id = farm.all(coll) { it.str("StockId") == stockId && it.str("StockItemId") == item }.firstOrNull()?.str(coll.idKey)
                ?: UUID.randomUUID().toString()
            farm.merge(coll, id, change.deepCopy().apply { addProperty("StockId", stockId) })
        }
        return Reply(200, "true")
    }

    /**
     * PUT (POST when new) AgrOperationSamplePoints/SaveFactPoints {OperationId, Points:[[lat, lng]...]}: the
     * operation's fact points, which GET AgrOperationSamplePoints?journalId= returns as its FactPolygonsData.
     */
    private fun saveFactPoints(req: JsonObject): Reply {
        val journalId = req.str("OperationId") ?: return error(400, "No OperationId")
        val fact = JsonArray()
        (req.get("Points") as? JsonArray)?.forEach { p ->
            fact.add(JsonObject().apply { add("Point", p); add("Polygon", JsonNull.INSTANCE); addProperty("SquareSide", 0) })
        }
        val coll = farm.collection("agroperationsamplepoints")
        val plan = farm.get(coll, journalId)?.get("PlanPolygonsData") ?: JsonNull.INSTANCE
        farm.merge(coll, journalId, JsonObject().apply {
            addProperty("JournalId", journalId); add("PlanPolygonsData", plan); add("FactPolygonsData", fact) })
        return Reply(200, "true")
    }

    /** GET monitoring/LiveData?interval=h: each machine's last track point of the last h hours, as MachinePosition. */
    private fun liveData(hours: Long): Reply {
        val now = LocalDateTime.now()
        val within = now.minusHours(hours).toString()..now.toString()
        val out = farm.all(farm.collection("monitoring/v2/track")).mapNotNull { track ->
            val last = track.getAsJsonArray("Points")?.map { it.asJsonObject }?.filter { (it.str("Time") ?: "") in within }
                ?.maxByOrNull { it.str("Time")!! } ?: return@mapNotNull null
            JsonObject().apply {
                addProperty("MachineId", track.str("MachineId"))
                addProperty("Date", last.str("Time"))
                add("X", last.get("Latitude"))
                add("Y", last.get("Longitude"))
            }
        }
        return jsonList(out)
    }

    /**
     * GET meteo/{IdField}: the field's current weather and, as a weather service answers, its forecast from the
     * request's moment: each of the next 24 hours and each of the next three days (at noon), valued as the current.
     */
    private fun meteo(field: String): Reply {
        val rec = farm.all(farm.collection("meteo")) { it.str("IdField").equals(field, true) }.firstOrNull() ?: return error(404, "Not found")
        val current = rec.getAsJsonObject("CurrentMeteo")
        val now = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS)
        fun at(time: ZonedDateTime) = current.deepCopy().apply { addProperty("Time", time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)) }
        rec.add("Hourly", JsonArray().apply { (1..24L).forEach { add(at(now.plusHours(it))) } })
        rec.add("Forecast", JsonArray().apply { (1..3L).forEach { add(at(now.plusDays(it).withHour(12))) } })
        return json(rec)
    }

    /** POST uploadimagesstore/getimagesinfo (SyncGeotiff.GeotiffFilter) -> [{IdField, TypeImage, Images:[...]}]. */
    private fun geotiffInfo(filter: JsonObject): Reply {
        val field = filter.str("IdField") ?: ""
        val type = filter.str("TypeImage") ?: "0"
        val from = filter.str("DateBeg") ?: ""
        val to = filter.str("DateEnd") ?: "9999"
        val images = farm.all(farm.collection("geotiffs")) {
            (field.isEmpty() || it.str("IdField") == field) && (type == "0" || it.str("TypeImage") == type) &&
                    (it.str("TimeStr") ?: "").take(10).let { d -> d >= from && d <= to }
        }
        val out = JsonArray()
        images.groupBy { it.str("IdField") to it.str("TypeImage") }.forEach { (key, list) ->
            out.add(JsonObject().apply {
                addProperty("IdField", key.first)
                addProperty("TypeImage", key.second?.toIntOrNull() ?: 0)
                add("Images", JsonArray().apply { list.forEach { add(it) } })
            })
        }
        return json(out)
    }

    /** POST uploadimagesstore/getimage {IdField, IdImage, TypeImage} -> the image file. */
    private fun geotiffImage(req: JsonObject): Reply {
        val image = farm.get(farm.collection("geotiffs"), req.str("IdImage") ?: "") ?: return error(404, "No such image")
        val bytes = synchronized(farm) { farm.files[image.str("File")] } ?: return error(404, "No image file")
        return Reply(200, bytes, "image/png")
    }

    // ---- reads

    private fun read(segs: List<String>, query: Map<String, String>): Reply {
        for (route in READS) {
            val values = route.match(segs, query) ?: route.match(segs.dropLastWhile { it.isEmpty() }, query) ?: continue
            val coll = farm.collection(route.collection)
            val filter = { rec: JsonObject -> route.filters.all { (k, placeholder) -> passes(rec, k, values[placeholder]) } }
            return when {
                "mid" in values -> jsonList(farm.page(coll, values["mid"]!!.toLong(), values["lim"]!!.toInt(), filter))
                "id" in values -> farm.get(coll, values["id"]!!)?.let { json(it) } ?: error(404, "Not found")
                route.single -> farm.all(coll, filter).firstOrNull()?.let { json(it) } ?: error(404, "Not found")
                else -> jsonList(farm.all(coll, filter))
            }
        }
        // a collection (all its records) or a collection and an id (one record)
        val (coll, rest) = resolve(segs.dropLastWhile { it.isEmpty() }) ?: return error(404, "Not found: ${segs.joinToString("/")}")
        return when (rest.size) {
            0 -> jsonList(farm.all(coll))
            1 -> farm.get(coll, rest[0])?.let { json(it) } ?: error(404, "Not found")
            else -> error(404, "Not found: ${segs.joinToString("/")}")
        }
    }

    /** A record passes a filter when the request leaves it open or the record's key has (or lists) the value. */
    private fun passes(rec: JsonObject, key: String, value: String?): Boolean {
        if (value.isNullOrEmpty() || value == ZERO_GUID) return true
        val v = rec.get(key) ?: return false
        return when {
            v.isJsonArray -> v.asJsonArray.any { it.isJsonPrimitive && it.asString.equals(value, true) }
            v.isJsonPrimitive -> v.asString.equals(value, true) || v.asString.startsWith("$value-")  // a year in a date
            else -> false
        }
    }

    // ---- writes

    private fun write(method: String, segs: List<String>, query: Map<String, String>, body: ByteArray): Reply {
        NESTED.entries.firstOrNull { segs.joinToString("/").lowercase().startsWith(it.key) }?.let { (prefix, parent) ->
            return writeNested(method, parent, segs.drop(prefix.split("/").size).firstOrNull() ?: query["id"], parse(body))
        }
        val (coll, rest) = resolve(segs) ?: (farm.collection(segs.joinToString("/")) to emptyList())
        val idInRequest = rest.firstOrNull() ?: query["id"]
        if (method == "DELETE") {
            idInRequest?.let { farm.delete(coll, it) }
            return Reply(200, "true")
        }
        val element = parse(body)
        val objects = when {
            element.isJsonObject -> listOf(element.asJsonObject)
            element.isJsonArray -> element.asJsonArray.filter { it.isJsonObject }.map { it.asJsonObject }
            element.isJsonNull -> emptyList()
            else -> listOf(JsonObject().apply { add(coll.idKey, element) })  // e.g. a token string
        }
        for (obj in objects) {
            val id = (if (method == "POST" || objects.size > 1) null else idInRequest) ?: obj.str(coll.idKey)
            if (method == "POST" || id == null) farm.put(coll, obj) else farm.merge(coll, id, obj)
        }
        return Reply(200, "true")
    }

    /** A write to records held inside a parent's list (e.g. an operation's SubOperations): changes the parent. */
    private fun writeNested(method: String, parent: Triple<String, String, String>, id: String?, element: JsonElement): Reply {
        val (collection, parentKey, listKey) = parent
        val coll = farm.collection(collection)
        synchronized(farm) {
            val item = if (element.isJsonObject) element.asJsonObject else null
            val itemId = id ?: item?.str("Id") ?: return error(400, "No id")
            val owner = farm.all(coll) { rec -> rec.getAsJsonArray(listKey)?.any { it.asJsonObject.str("Id") == itemId } == true }.firstOrNull()
                ?: item?.str(parentKey)?.let { farm.get(coll, it) } ?: return error(404, "No parent for $itemId")
            val list = owner.getAsJsonArray(listKey) ?: JsonArray()
            val old = list.firstOrNull { it.asJsonObject.str("Id") == itemId }?.asJsonObject
            val merged = old?.deepCopy() ?: JsonObject()
            if (old != null) list.remove(old)
            if (method != "DELETE" && item != null) {
                for ((k, v) in item.entrySet()) merged.add(k, v)
                list.add(merged)
            }
            owner.add(listKey, list)
            farm.put(coll, owner)
        }
        return Reply(200, "true")
    }

    /**
     * The collection a path names: a write alias, else the longest leading part that is a held collection.
     * Returns it with the segments after it (an id, if any).
     */
    private fun resolve(segs: List<String>): Pair<Farm.Collection, List<String>>? {
        for ((prefix, collection) in WRITE_ALIASES) {
            val p = prefix.split("/")
            if (segs.size >= p.size && p.indices.all { p[it] == "{-}" || p[it].equals(segs[it], true) })
                return farm.collection(collection) to segs.drop(p.size)
        }
        for (n in segs.size downTo 1) {
            farm.find(segs.take(n).joinToString("/"))?.let { return it to segs.drop(n) }
        }
        return null
    }

    // ---- outside /api/: storage uploads and stored files

    private fun other(method: String, path: String, contentType: String?, body: ByteArray): Reply {
        if (method == "POST" && path.startsWith("/v1/Storage/", ignoreCase = true)) {
            val (name, bytes) = multipartFile(contentType ?: "", body) ?: return error(400, "No file part")
            val stored = path.trimEnd('/') + "/" + name
            synchronized(farm) { farm.files[stored] = bytes }
            return json(JsonPrimitive(stored))
        }
        val bytes = synchronized(farm) { farm.files[path] ?: farm.files.entries.firstOrNull { it.key.equals(path, true) }?.value }
            ?: return error(404, "Not found: $path")
        return Reply(200, bytes, CONTENT_TYPES[path.substringAfterLast('.').lowercase()] ?: "application/octet-stream")
    }

    /** The first file part of a multipart/form-data body: its filename and bytes. */
    private fun multipartFile(contentType: String, body: ByteArray): Pair<String, ByteArray>? {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return null
        val text = String(body, Charsets.ISO_8859_1)  // one char per byte
        val partStart = text.indexOf("--$boundary").takeIf { it >= 0 } ?: return null
        val headersEnd = text.indexOf("\r\n\r\n", partStart).takeIf { it >= 0 } ?: return null
        val headers = text.substring(partStart, headersEnd)
        val name = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: UUID.randomUUID().toString()
        val end = text.indexOf("\r\n--$boundary", headersEnd + 4).takeIf { it >= 0 } ?: return null
        return File(name).name to body.copyOfRange(headersEnd + 4, end)
    }

    // ---- helpers

    private fun parse(body: ByteArray): JsonElement =
        if (body.isEmpty()) JsonNull.INSTANCE else JsonParser.parseString(String(body, Charsets.UTF_8))

    private fun json(e: JsonElement) = Reply(200, e.toString().toByteArray(Charsets.UTF_8))

    private fun jsonList(list: List<JsonObject>) = json(JsonArray().apply { list.forEach { add(it) } })

    /** An error as the app's RetrofitClientInterceptor reads it: {"Message": ...}. */
    private fun error(code: Int, message: String) = json(JsonObject().apply { addProperty("Message", message) }).let { Reply(code, it.body) }

    /** A GET route: path segments with {mid}, {lim}, {id}, {-} (ignored) and {Key} (filter on the record's Key). */
    private class Route(pattern: String, collection: String? = null, val single: Boolean = false) {
        val segs: List<String> = pattern.substringBefore('?').split("/")
        val queryKeys: Map<String, String> = pattern.substringAfter('?', "").split("&").filter { it.contains("={") }
            .associate { it.substringBefore("=") to it.substringAfter("{").removeSuffix("}") }
        val collection: String = collection ?: segs.takeWhile { !it.startsWith("{") }.joinToString("/").lowercase()
        val filters: List<Pair<String, String>> = (segs.filter { it.startsWith("{") }.map { it.trim('{', '}') } + queryKeys.values)
            .filter { it !in setOf("mid", "lim", "id", "-") }.map { it to it }

        fun match(path: List<String>, query: Map<String, String>): Map<String, String>? {
            if (path.size != segs.size) return null
            val values = HashMap<String, String>()
            for (i in segs.indices) {
                if (segs[i].startsWith("{")) values[segs[i].trim('{', '}')] = path[i]
                else if (!segs[i].equals(path[i], ignoreCase = true)) return null
            }
            for ((param, key) in queryKeys) values[key] = query[param] ?: return null
            if (values["mid"]?.toLongOrNull() == null && "mid" in values || values["lim"]?.toIntOrNull() == null && "lim" in values) return null
            return values
        }
    }

    companion object {
        const val AUTH_COOKIE = "__AUTH_COOKIE"
        const val ZERO_GUID = "00000000-0000-0000-0000-000000000000"
        private const val SESSION_MILLIS = 24L * 3600 * 1000

        /** The GET calls of WebApi.kt; the collection is the leading literal part unless given. */
        private val READS = listOf(
            Route("crops/{mid}/{lim}"),
            Route("varieties/{mid}/{lim}"),
            Route("seeds/{mid}/{lim}"),
            Route("users/{mid}/{lim}"),
            Route("fertilizers/{mid}/{lim}"),
            Route("agroinstrument/{mid}/{lim}"),
            Route("soilProtection/{mid}/{lim}"),
            Route("Styles/{mid}/{lim}"),
            Route("machines/{mid}/{lim}"),
            Route("MeasurementWorkUnits/{mid}/{lim}"),
            Route("InspectionTemplates/v2/{mid}/{lim}"),
            Route("InspectionTemplateTypes/{mid}/{lim}"),
            Route("InspectionParameters/{mid}/{lim}"),
            Route("InspectionTasks/v2/{CreatedAt}/{mid}/{lim}/{LayerId}/{-}"),
            Route("Inspections/v2/{Date}/{mid}/{lim}/{LayerId}/{UserId}"),
            Route("InspectionRecommendations/{mid}/{lim}/{Date}"),
            Route("PlantDiseases/{mid}/{lim}"),
            Route("Weeds/{mid}/{lim}"),
            Route("Vermins/{mid}/{lim}"),
            Route("OperationGroups/{mid}/{lim}"),
            Route("TreatmentSoil/v2/{mid}/{lim}"),
            Route("cadaster/v2/{lim}/{mid}"),
            Route("agroperation/{Year}/{mid}/{lim}/{LayerId}/true"),
            Route("v2/stocks/fullness/list", "v2/stocks/fullness"),
            Route("v2/stocks/fullness?id={Id}"),
            Route("v2/stocks/Remainings/{StockId}"),
            Route("v2/stocks/{mid}/{lim}"),
            Route("Inventory/WriteOffs/{mid}/{lim}/{Year}"),
            Route("Inventory/Consignments/{mid}/{lim}/{Year}"),
            Route("FitoanalizesNew/Comments/{mid}/{lim}"),
            Route("FieldNotes/{mid}/{lim}"),
            Route("WorkQuality/Inspections/{LayerId}/{InspectionDate}/{mid}/{lim}", "workquality/inspections"),
            Route("WorkQuality/Criteria", "workquality/criteria"),
            Route("WorkQuality/WorkQualityTypeRelations", "workquality/workqualitytyperelations"),
            Route("croprotation/v2/{mid}/{lim}/{LayerId}"),
            Route("TechMaps/{mid}/{lim}"),
            Route("ControlActs/{mid}/{lim}"),
            Route("CropPiles/{CreatedAt}/{mid}/{lim}"),
            Route("ndvi/{Year}/{mid}/{lim}"),
            Route("MeteoHistory/{Year}/{mid}/{lim}"),
            Route("cropfields/all/{Year}/{mid}/{lim}/{IdLayer}", "cropfields"),
            Route("cropfields/{IdFeature}", "cropfields"),
            Route("AgrOperationSamplePoints?journalId={JournalId}", single = true),
            Route("uploadimagesstore/getmaptypes", "geotifftypes"),
            Route("monitoring/v2/Track/{MachineId}/{-}/{-}", single = true),
            Route("gardening/Crops/{mid}/{lim}"),
            Route("gardening/Varieties/{mid}/{lim}"),
            Route("gardening/Styles/{mid}/{lim}"),
            Route("gardening/TreeFields/{mid}/{lim}/{LayerId}"),
            Route("gardening/TreeSections/{mid}/{lim}/{LayerId}"),
            Route("gardening/TreeRows/{mid}/{lim}/{LayerId}"),
            Route("gardening/Trees/{mid}/{lim}/{LayerId}"),
            Route("gardening/Diseases/{mid}/{lim}"),
            Route("gardening/Damages/{mid}/{lim}"),
            Route("gardening/Vermins/{mid}/{lim}"),
            Route("gardening/Weeds/{mid}/{lim}"),
            Route("gardening/Inspections/{mid}/{lim}/{LayerId}"),
        )

        /** Write paths that name their collection otherwise ({-}: a segment that is not the id). */
        private val WRITE_ALIASES = listOf(
            "WorkQuality/{-}" to "workquality/inspections",
        )

        /** Write paths of records held in a parent's list: collection, the item's key of its parent, the list's key. */
        private val NESTED = mapOf("v2/agroperationunits" to Triple("agroperation", "IdJournal", "SubOperations"))

        /** Thumbnail paths and the collection of the entities they name. */
        private val THUMBNAIL_OWNERS = mapOf("fitoanalizesnew" to "inspections/v2")

        private val CONTENT_TYPES = mapOf("png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg",
            "mp4" to "video/mp4", "tif" to "image/tiff", "tiff" to "image/tiff")

        private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

        private fun segments(path: String): List<String> = path.split("/").map { decode(it) }

        private fun parseQuery(q: String?): Map<String, String> =
            (q ?: "").split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8)
            }

        /** Starts the server on 127.0.0.1 ([port] 0 = a free port) with [data] (default: standin/farm.json). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, data: String = Farm.defaultData()): StandInServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val executor = Executors.newCachedThreadPool()
            http.executor = executor
            val server = StandInServer(http, executor, Farm(data))
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        /** `StandInServer [port] [farm.json]`: runs until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8080
            val data = args.getOrNull(1)?.let { File(it).readText() } ?: Farm.defaultData()
            val server = start(port, data)
            println("Stand-in farm server listening on ${server.url}")
        }
    }
}
