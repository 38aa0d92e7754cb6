package ru.beltarel.agrohistory

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part when the app is started by hand (README): launches the app as a phone's launcher would, then
 * reads commands on standard input, one a line:
 *   show | tap ID | type ID TEXT | back | wait MS | shot FILE.png | quit
 * ID is a view's id name (R.id), a drawer item's, or android:NAME for the platform's (android:button1 is a dialog's OK). After each command the main looper runs and a started activity
 * takes the screen. Run only on purpose (see README); the name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Driver {
    private val current get() = AppTestBase.current

    @Test
    fun run() {
        AppTestBase.launch()
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            val parts = line.split(" ", limit = 3)
            try {
                when (parts[0]) {
                    "" -> continue
                    "quit" -> break
                    "show" -> show()
                    "tap" -> tap(parts[1])
                    "type" -> (find(parts[1]) as EditText).setText(parts.getOrElse(2) { "" })
                    "back" -> dialog()?.cancel() ?: current.onBackPressed()
                    "wait" -> settle(parts[1].toLong())
                    "shot" -> shot(parts[1])
                    else -> println("commands: show | tap ID | type ID TEXT | back | wait MS | shot FILE.png | quit")
                }
                if (parts[0] != "wait") settle(1500)
            } catch (e: Exception) {
                println("error: $e")
            }
        }
    }

    /** Runs the app (main looper, background threads, started activities) for [ms] milliseconds. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        AppTestBase.runUntil(ms + 1000) { System.currentTimeMillis() >= end }
    }

    private fun dialog(): Dialog? = AppTestBase.dialog()

    private fun root(): View = dialog()?.window?.decorView ?: current.window.decorView

    /** An id name of the app, or of the platform as android:NAME (e.g. android:button1, a dialog's OK). */
    private fun idOf(name: String) =
        if (name.startsWith("android:")) current.resources.getIdentifier(name.substring(8), "id", "android")
        else current.resources.getIdentifier(name, "id", current.packageName)

    private fun find(name: String): View = root().findViewById(idOf(name)) ?: error("no view $name on the screen")

    private fun tap(name: String) {
        val view = root().findViewById<View>(idOf(name))
        if (view != null) {
            view.performClick()
            return
        }
        val nav = Screens.find<NavigationView>(current.window.decorView) ?: error("no view or drawer item $name")
        if (!nav.menu.performIdentifierAction(idOf(name), 0)) error("no drawer item $name")
    }

    private fun show() {
        println("== ${current.javaClass.simpleName}: ${current.title}" + if (dialog() != null) " (dialog)" else "")
        print(root(), 0)
    }

    private fun print(view: View, depth: Int) {
        if (!view.isShown) return
        val id = if (view.id == View.NO_ID) null else runCatching {
            val entry = view.resources.getResourceEntryName(view.id)
            if (view.resources.getResourcePackageName(view.id) == "android") "android:$entry" else entry
        }.getOrNull()
        when {
            view is EditText -> println("  ".repeat(depth) + "[${id ?: "?"}] ${view.javaClass.simpleName} \"${view.text}\" (${view.hint ?: ""})")
            view is TextView && (view.text.isNotEmpty() || id != null) -> println("  ".repeat(depth) + "[${id ?: "-"}] ${view.text}")
            id != null && view.isClickable -> println("  ".repeat(depth) + "[$id] (${view.javaClass.simpleName})")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }

    private fun shot(path: String) {
        val view = root()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${File(path).absolutePath}")
    }
}
