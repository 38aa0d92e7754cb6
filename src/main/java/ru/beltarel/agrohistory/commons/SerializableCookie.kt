/*
 * Makes an OkHttp `Cookie` storable with Java serialization. The cookie field is transient, and
 * the private `writeObject`/`readObject` pair writes and reads its parts in one fixed order. On
 * read, the parts are rebuilt into a new cookie through `Cookie.Builder`. Any change to the order
 * or set of fields must be made in both methods together.
 */
package ru.beltarel.agrohistory.commons

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import okhttp3.Cookie

class SerializableCookie(cookie: Cookie) : Serializable {
    @Transient
    var cookie: Cookie
        private set

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        with(out) {
            writeObject(cookie.name)
            writeObject(cookie.value)
            // Non-persistent cookies are written with -1 so that on read the builder keeps its
            // default expiry.
            writeLong(if (cookie.persistent) cookie.expiresAt else NON_VALID_EXPIRES_AT)
            writeObject(cookie.domain)
            writeObject(cookie.path)
            writeBoolean(cookie.secure)
            writeBoolean(cookie.httpOnly)
            writeBoolean(cookie.hostOnly)
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        val cookieBuilder: Cookie.Builder = Cookie.Builder()
        with(input) {
            val name: String = readObject() as String
            cookieBuilder.name(name)
            val value: String = readObject() as String
            cookieBuilder.value(value)
            val expiresAt: Long = readLong()
            // The three booleans must be read in the same order they were written: secure,
            // httpOnly, hostOnly.
            if (expiresAt != NON_VALID_EXPIRES_AT) cookieBuilder.expiresAt(expiresAt)

            val domain: String = readObject() as String
            cookieBuilder.domain(domain)
            val path: String = readObject() as String
            cookieBuilder.path(path)
            if (readBoolean()) cookieBuilder.secure()
            if (readBoolean()) cookieBuilder.httpOnly()
            // `hostOnlyDomain` replaces the domain set above with a host-only match on the same
            // value.
            if (readBoolean()) cookieBuilder.hostOnlyDomain(domain)
        }
        cookie = cookieBuilder.build()
    }

    companion object {
        private const val serialVersionUID: Long = -8594045714036645534L
        private val TAG: String = "SerializableCookie"
        private const val NON_VALID_EXPIRES_AT: Long = -1L
    }

    init {
        this.cookie = cookie
    }
}
