/*
 * Holds an ordered set of one or more id strings that acts as a single key. Two instances are
 * equal when every component matches in order. The text form joins the components with
 * underscores, so CompoundGuid("a", "b") prints as "a_b" and also equals the string "a_b".
 */
package ru.beltarel.agrohistory.commons

class CompoundGuid(vararg guids: String) {
    private val components: Array<out String> = guids
    init {
        if (guids.isEmpty()) {
            throw IllegalArgumentException("Class CompoundGuid must contain at least one component")
        }
    }

    fun firstGuid(): String {
        return components[0]
    }

    fun getGuid(index: Int): String? {
        return if (index >= 0 && index < components.size) components[index] else null
    }

    override fun toString(): String {
        return components.joinToString("_")
    }

    override fun equals(other: Any?): Boolean {
        if (other is CompoundGuid) {
            return components.contentEquals(other.components)
        } else if (other is String){
            return toString() == other.toString()
        }
        return false
    }

    override fun hashCode(): Int {
        return components.contentHashCode()
    }

    companion object {
        fun parse(compoundGuidString: String): CompoundGuid {
            // Splits on every underscore, so a component that contains one does not round-trip:
            // "a_b" plus "c" prints as "a_b_c" and parses back into three components.
            return CompoundGuid(*compoundGuidString.split("_").toTypedArray())
        }
    }
}
