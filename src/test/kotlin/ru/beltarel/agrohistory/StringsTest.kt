/*
 * Checks every call to one of the named string-lookup functions in the .kt and .java sources under
 * src/main/java against the values/strings*.xml files. For each call it finds the argument that
 * names a string resource and counts the format values that follow it. That count must equal the
 * set of positional slots the resource declares. The args and skipString methods parse the source
 * by hand, so commas inside nested calls, strings and comments do not split arguments. All
 * mismatches are collected so that one run reports every one of them.
 */
package ru.beltarel.agrohistory

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each getString-style call that names its string (R.string.X, or either branch of an if/?:) passes
 * exactly one value for each slot %1$..%n$ of that string in values/strings*.xml.
 */
class StringsTest {
    /**
     * Walks up from the working directory to the first folder that holds src/main/java, so the
     * test runs from either the module or the repository root; first throws if no folder has it.
     */
    private val root = generateSequence(File("").absoluteFile) { it.parentFile }.first { File(it, "src/main/java").isDirectory }
    /**
     * Maps each string name to its slot numbers, for example "%1$s of %2$d" gives {1, 2}. "%%" is
     * removed first so that an escaped percent is not read as a slot, and a string without slots
     * maps to an empty set.
     */
    private val slots = Regex("""<string name="(\w+)"[^>]*>(.*?)</string>""", RegexOption.DOT_MATCHES_ALL)
        .findAll(File(root, "src/main/res/values").listFiles()!!.filter { it.name.startsWith("strings") }.joinToString("") { it.readText() })
        .associate { m -> m.groupValues[1] to Regex("""%(\d+)\$""").findAll(m.groupValues[2].replace("%%", "")).map { it.groupValues[1].toInt() }.toSet() }
    private val call = Regex("""\b(getString|getStringRes|getTextRes|getText|stringResource|annotatedStringResource|twoColoredValues)\s*\(""")
    /**
     * Must match the whole argument: a plain R.string.X (optionally as id = ...), an if/else
     * between two ids, or a ?: choice between two ids. Only the groups of the branch that matched
     * are non-empty.
     */
    private val id = Regex("""^(?:id\s*=\s*)?(?:R\.string\.(\w+)|if\s*\(.*\)\s*R\.string\.(\w+)\s*else\s*R\.string\.(\w+)|\(?[^?]*\)?\s*\?\s*\(?R\.string\.(\w+)\)?\s*:\s*\(?R\.string\.(\w+)\)?)$""", RegexOption.DOT_MATCHES_ALL)

    /**
     * Strips the comments that lead an argument, so a commented argument can still match id.
     */
    private val comment = Regex("""^(\s*(//[^\n]*|/\*.*?\*/))+\s*""", RegexOption.DOT_MATCHES_ALL)

    /** The top-level arguments of the call whose "(" is at [open]; strings, char literals and comments are skipped. */
    private fun args(s: String, open: Int): List<String> {
        // depth counts every kind of bracket, so only commas at depth 1 (directly inside the call)
        // split arguments.
        val out = mutableListOf<String>(); var depth = 0; var start = open + 1; var i = open
        while (i < s.length) {
            when (s[i]) {
                '"' -> i = skipString(s, i)
                '/' -> if (s[i + 1] == '/') i = s.indexOf('\n', i) else if (s[i + 1] == '*') i = s.indexOf("*/", i) + 1
                '\'' -> i = s.indexOf('\'', i + if (s[i + 1] == '\\') 3 else 2)
                '(', '[', '{' -> depth++
                ')', ']', '}' -> if (--depth == 0) { out += s.substring(start, i).trim(); return out.map { it.replace(comment, "") }.filter { it.isNotEmpty() } }
                ',' -> if (depth == 1) { out += s.substring(start, i).trim(); start = i + 1 }
            }
            i++
        }
        return out
    }

    /**
     * Returns the index of the closing quote of the literal that opens at q. A backslash skips the
     * next character, and ${...} templates are skipped by brace depth so that quotes inside them
     * do not end the string.
     */
    private fun skipString(s: String, q: Int): Int {
        var i = q + 1
        while (s[i] != '"') {
            if (s[i] == '\\') i++
            else if (s.startsWith("\${", i)) { var d = 0; do { if (s[i] == '{') d++ else if (s[i] == '}') d-- ; i++ } while (d > 0); continue }
            i++
        }
        return i
    }

    @Test
    fun everyFormatCallPassesOneValuePerSlot() {
        val bad = mutableListOf<String>(); var checked = 0
        root.resolve("src/main/java").walk().filter { it.extension == "kt" || it.extension == "java" }.forEach { f ->
            val text = f.readText()
            for (m in call.findAll(text)) {
                val a = args(text, m.range.last)
                // A call whose id is not a literal R.string reference (a variable, for example) is
                // skipped.
                val at = a.indexOfFirst { id.matches(it) }.takeIf { it >= 0 } ?: continue
                var values = a.drop(at + 1).takeWhile { !it.contains("\$composer") } // a compiled composable's own arguments
                if (m.groupValues[1] == "annotatedStringResource") values = values.drop(1)
                // A lone spread argument is expanded, so getString(id, *arrayOf(a, b)) counts 2
                // values.
                values.singleOrNull()?.takeIf { it.startsWith("*arrayOf(") }?.let { values = args(it, it.indexOf('(')) }
                // twoColoredValues is always taken to fill four slots, whatever it is passed.
                val n = if (m.groupValues[1] == "twoColoredValues") 4 else values.size
                // Both ids of an if/else or ?: are checked against the same value count.
                for (name in id.find(a[at])!!.groupValues.drop(1).filter { it.isNotEmpty() }) {
                    checked++
                    val s = slots[name] ?: continue
                    // The slots must be exactly 1..n. Slots {1, 3} with n = 2 fail; a string with
                    // no slots and no values passes, because 1..0 is empty.
                    if (s != (1..n).toSet()) bad += "${f.name}: $name has slots $s, the call passes $n"
                }
            }
        }
        // Fails if the scan finds almost nothing, for example a wrong root or a call regex that
        // stopped matching.
        assertTrue("too few calls found: $checked", checked > 500)
        // Comparing with "" puts every mismatch into the failure message.
        assertEquals("", bad.joinToString("\n"))
    }
}
