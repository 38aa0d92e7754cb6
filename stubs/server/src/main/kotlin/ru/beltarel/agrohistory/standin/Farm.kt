// Stand-in for the farm's server (the app's own backend, which can't be had here): the data it holds in memory.
package ru.beltarel.agrohistory.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.util.Base64
import java.util.UUID

/**
 * The farm: login accounts, record collections keyed by their API path (lower case, e.g. "crops",
 * "inspections/v2"), each record keyed by its id and stamped with a ModifiedId on every write, and
 * stored files (images) keyed by their URL path. Seeded from a JSON text (standin/farm.json) in which
 * "{{YEAR}}" / "{{PREV_YEAR}}" stand for the current and the previous year.
 */
class Farm(text: String) {
    class Collection(val idKey: String, val modifiedKey: String) {
        val records = LinkedHashMap<String, JsonObject>()
    }

    val collections = LinkedHashMap<String, Collection>()
    val accounts = ArrayList<JsonObject>()
    var apiDetails = JsonObject()
    val files = LinkedHashMap<String, ByteArray>()
    private var lastModifiedId = 0L

    init {
        val year = LocalDate.now().year
        val root = JsonParser.parseString(text.replace("{{YEAR}}", "$year").replace("{{PREV_YEAR}}", "${year - 1}")).asJsonObject
        root.getAsJsonArray("accounts")?.forEach { accounts.add(it.asJsonObject) }
        root.getAsJsonObject("apiDetails")?.let { apiDetails = it }
        root.getAsJsonObject("files")?.entrySet()?.forEach { (path, b64) -> files[path] = Base64.getMimeDecoder().decode(b64.asString) }
        root.getAsJsonObject("collections")?.entrySet()?.forEach { (name, c) ->
            val o = c.asJsonObject
            val coll = collection(name, o.str("idKey"), o.str("modifiedKey"))
            o.getAsJsonArray("records")?.forEach { put(coll, it.asJsonObject) }
        }
    }

    @Synchronized
    fun collection(name: String, idKey: String? = null, modifiedKey: String? = null): Collection =
        collections.getOrPut(name.lowercase()) { Collection(idKey ?: "Id", modifiedKey ?: "ModifiedId") }

    @Synchronized
    fun find(name: String): Collection? = collections[name.lowercase()]

    /**
     * Stores or replaces a record (a new id when it has none) and stamps the next ModifiedId. A document the app
     * numbered locally (a negative Number, e.g. a consignment from a QR code) gets the collection's next number.
     */
    @Synchronized
    fun put(coll: Collection, rec: JsonObject): JsonObject {
        val id = rec.str(coll.idKey) ?: UUID.randomUUID().toString().also { rec.addProperty(coll.idKey, it) }
        if (number(rec) < 0) rec.addProperty("Number", (coll.records.values.maxOfOrNull(::number) ?: 0).coerceAtLeast(0) + 1)
        rec.addProperty(coll.modifiedKey, ++lastModifiedId)
        coll.records[id] = rec
        return rec
    }

    private fun number(rec: JsonObject) = rec.get("Number")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt ?: 0

    /**
     * Sets the given keys on the record with this id (a new record when there is none). A list the changes leave
     * null is one they don't send (an operation's SubOperations, sent on their own): the held list stays.
     */
    @Synchronized
    fun merge(coll: Collection, id: String, changes: JsonObject): JsonObject {
        val rec = coll.records[id]?.deepCopy() ?: JsonObject()
        for ((k, v) in changes.entrySet()) if (!(v.isJsonNull && rec.get(k)?.isJsonArray == true)) rec.add(k, v)
        rec.addProperty(coll.idKey, id)
        return put(coll, rec)
    }

    /** Marks the record deleted where it has a deletion flag (so devices learn of it), else removes it. */
    @Synchronized
    fun delete(coll: Collection, id: String): Boolean {
        val rec = coll.records[id] ?: return false
        val flag = DELETED_KEYS.firstOrNull { rec.has(it) }
        if (flag == null) coll.records.remove(id) else {
            rec.addProperty(flag, true)
            put(coll, rec)
        }
        return true
    }

    /** Records with a ModifiedId above [after] that pass [filter], in ModifiedId order, at most [limit]. */
    @Synchronized
    fun page(coll: Collection, after: Long, limit: Int, filter: (JsonObject) -> Boolean): List<JsonObject> =
        coll.records.values.filter { (it.long(coll.modifiedKey) ?: 0) > after && filter(it) }
            .sortedBy { it.long(coll.modifiedKey) }.take(limit).map { it.deepCopy() }

    @Synchronized
    fun all(coll: Collection, filter: (JsonObject) -> Boolean = { true }): List<JsonObject> =
        coll.records.values.filter(filter).map { it.deepCopy() }

    @Synchronized
    fun get(coll: Collection, id: String): JsonObject? = coll.records[id]?.deepCopy()

    @Synchronized
    fun account(login: String): JsonObject? = accounts.firstOrNull { it.str("Login").equals(login, ignoreCase = true) }

    @Synchronized
    fun accountById(id: String): JsonObject? = accounts.firstOrNull { it.str("Id") == id }

    companion object {
        val DELETED_KEYS = listOf("IsDeleted", "IsDelete", "isDelete", "Deleted")

        /** The default farm shipped beside this class. */
        fun defaultData(): String =
            Farm::class.java.getResourceAsStream("/standin/farm.json")!!.use { String(it.readBytes(), Charsets.UTF_8) }
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

fun JsonObject.long(key: String): Long? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toLongOrNull()

/** Every string and number found anywhere in the element. */
fun JsonElement.allValues(out: MutableSet<String> = HashSet()): MutableSet<String> {
    when {
        isJsonPrimitive -> out.add(asString)
        isJsonArray -> asJsonArray.forEach { it.allValues(out) }
        isJsonObject -> asJsonObject.entrySet().forEach { it.value.allValues(out) }
    }
    return out
}
