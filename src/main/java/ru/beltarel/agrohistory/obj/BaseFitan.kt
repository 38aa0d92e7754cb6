/*
 * Subclasses supply the stored properties and findField, and this base class derives the rest. The
 * user is looked up once in the objects cache. The field shape is resolved on its first read. The
 * last comment is queried from the database on every read.
 */
package ru.beltarel.agrohistory.obj

import java.io.Serializable
import java.time.OffsetDateTime

import androidx.room.Ignore

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.util.toDateString

abstract class BaseFitan : Serializable, SyncableObject, EntityWithMedia {

    abstract val fitanId: String
    abstract val userId: String?
    abstract val fitanDate: OffsetDateTime
    abstract val fieldId: String
    abstract val weeds: List<FitoanalyzeResultItem>
    abstract val diseases: List<FitoanalyzeResultItem>
    abstract val vermin: List<FitoanalyzeResultItem>
    abstract val note: String?
    abstract val creationDate: OffsetDateTime
    abstract val allResults: Array<FitoanalyzeResultDbItem>

    @delegate:Ignore val user: User? by lazy {
        userId?.let { AgrohistoryApp.objectsCache.usersMap[it] }
    }

    val id: CompoundGuid
        /**
         * The JVM name keeps this getter from clashing with getId below, which returns the same
         * value.
         */
        @JvmName("compoundId") get() = CompoundGuid(fitanId)

    override fun getId(): CompoundGuid = id

    val dateString: String?
        get() = fitanDate.toDateString()

    // Field shape is looked up lazily on first access
    @Transient
    var fieldObj: DrawableShape? = null
        get() {
            // A null result from findField is not kept, so the lookup repeats on every read until
            // a shape is found.
            if (field == null) {
                field = findField()
            }
            return field
        }
        private set
    protected abstract fun findField(): DrawableShape?

    val lastComment: Comment?
        get() {
            return AppDb.getInstance().DAO().loadLastComment(fitanId)
        }
}
