package ru.beltarel.agrohistory

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.gestures.gestures
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment

/**
 * The host's part when the app is started by hand (README): sets the map engine to Mapbox (map_source 1: this host
 * has no Google Play services, as a phone without them whose user chose Mapbox), launches the app as a phone's
 * launcher would, then reads commands on standard input, one a line (README lists them): show, tap ID, type ID TEXT,
 * click TEXT, nth N TEXT, long TEXT, pick ID TEXT, ctype LABEL|TEXT, fab [N], date Y M D, notify [N],
 * push KEY=VAL;..., maptap LAT LON, scan TEXT, photo FILE, sql SELECT ..., back, wait MS, shot FILE.png, quit.
 * ID is a view's id name (R.id), a drawer item's, or android:NAME for the platform's (android:button1 is a dialog's
 * OK); it names the first shown view with that id, ID#N the N-th. After each command the app runs (its main looper's
 * clock moving as time passes; less while the sync's snackbar is up) and a started activity takes the screen. Run only
 * on purpose (see README); the name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Driver {
    private val current get() = AppTestBase.current

    /** Something on screen that a user can tap: its text and what a tap (or a long press) does. */
    private class Target(val text: String, val click: () -> Unit, val long: (() -> Unit)? = null)

    @Test
    fun run() {
        AgrohistoryApp.prefs.edit().putInt("map_source", 1).commit()
        AppTestBase.launch()
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            val parts = line.split(" ", limit = 3)
            val rest = line.substringAfter(" ", "")
            try {
                when (parts[0]) {
                    "" -> continue
                    "quit" -> break
                    "show" -> show()
                    "tap" -> tap(parts[1])
                    "type" -> (find(parts[1]) as EditText).setText(parts.getOrElse(2) { "" })
                    "click" -> target(rest, 1).click()
                    "nth" -> target(parts[2], parts[1].toInt()).click()
                    "long" -> (target(rest, 1).long ?: error("\"$rest\" takes no long press"))()
                    "pick" -> pick(parts[1], parts[2])
                    "ctype" -> Screens.typeInto(current, rest.substringBefore("|"), rest.substringAfter("|"))
                    "fab" -> fab(parts.getOrElse(1) { "1" }.toInt())
                    "date" -> date(parts[1].toInt(), parts[2].split(" ")[0].toInt(), parts[2].split(" ")[1].toInt())
                    "notify" -> notify(parts.getOrNull(1)?.toInt())
                    "push" -> push(rest)
                    "maptap" -> Screens.find<MapView>(current.window.decorView)!!.gestures
                        .performClick(Point.fromLngLat(parts[2].toDouble(), parts[1].toDouble()))
                    "scan" -> scan(rest)
                    "photo" -> photo(File(rest))
                    "sql" -> sql(line)
                    "back" -> popupMenu()?.let { close(it) } ?: dialog()?.cancel() ?: current.onBackPressed()
                    "wait" -> settle(parts[1].toLong())
                    "shot" -> shot(parts[1])
                    else -> println("commands (README): show | tap ID | type ID TEXT | click TEXT | nth N TEXT | long TEXT | " +
                        "pick ID TEXT | ctype LABEL|TEXT | fab [N] | date Y M D | notify [N] | push KEY=VAL;... | " +
                        "maptap LAT LON | scan TEXT | photo FILE | sql SELECT ... | back | wait MS | shot FILE.png | quit")
                }
                // the sync's snackbar waits for the user while it is up (its Details opens the sync state)
                if (parts[0] != "wait") settle(1500) { Screens.find<SnackbarContentLayout>(current.window.decorView)?.isShown == true }
            } catch (e: Exception) {
                println("error: $e")
            }
        }
    }

    /** Runs the app (main looper with its clock, background threads, started activities) for [ms] milliseconds or until [until]. */
    private fun settle(ms: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        Screens.waitFor(ms + 30_000) { System.currentTimeMillis() >= end || until() }
    }

    private fun dialog(): Dialog? = AppTestBase.dialog()

    private fun root(): View = dialog()?.window?.decorView ?: current.window.decorView

    /** The popup windows of the screen (Compose popups, dropdowns), the last opened first. */
    private fun popups(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        val windows = AppTestBase.activities.map { it.window.decorView } + listOfNotNull(dialog()?.window?.decorView)
        return views.filter { it.isShown && it !in windows && it.javaClass.name.contains("Popup") }.reversed()
    }

    /** What a user sees and may tap: the popups, then the dialog or the screen. */
    private fun roots(): List<View> = popups() + root()

    private fun popupMenu(): PopupMenu? = ShadowPopupMenu.getLatestPopupMenu()?.takeIf { shadowOf(it).isShowing }

    /** Closes the popup menu (its window, and Robolectric's record of it). */
    private fun close(popup: PopupMenu) {
        popup.menu.close()
        popup.dismiss()
    }

    /** An id name of the app, or of the platform as android:NAME (e.g. android:button1, a dialog's OK). */
    private fun idOf(name: String) =
        if (name.startsWith("android:")) current.resources.getIdentifier(name.substring(8), "id", "android")
        else current.resources.getIdentifier(name, "id", current.packageName)

    /**
     * The shown view named ID (the first) or ID#N (the N-th), then the views within the drawer's items (the Year's
     * spinner; an item's own view bears the item's id, which tap takes as the drawer item).
     */
    private fun findOrNull(name: String): View? {
        val id = idOf(name.substringBefore("#")).takeIf { it != 0 } ?: return null
        val drawer = Screens.find<NavigationView>(current.window.decorView)?.menu?.let { m -> (0 until m.size()).map { m.getItem(it) } }
            .orEmpty().filter { it.isVisible }.mapNotNull { it.actionView }.flatMap { Screens.views(it).drop(1) }
        return (roots().flatMap { Screens.views(it) }.filter { it.isShown } + drawer).filter { it.id == id }
            .getOrNull(name.substringAfter("#", "1").toInt() - 1)
    }

    private fun find(name: String): View = findOrNull(name) ?: error("no view $name on the screen")

    private fun tap(name: String) {
        val view = findOrNull(name)
        if (view != null) {
            view.performClick()
            return
        }
        val nav = Screens.find<NavigationView>(current.window.decorView) ?: error("no view or drawer item $name")
        // the Year's item does nothing itself (its spinner is picked: pick spnSelectYear 2025)
        if (!nav.menu.performIdentifierAction(idOf(name), 0) && nav.menu.findItem(idOf(name)) == null) error("no drawer item $name")
    }

    /** The [n]-th thing on screen holding [text], those holding exactly it first. */
    private fun target(text: String, n: Int): Target {
        val all = targets()
        val matches = all.filter { it.text == text } + all.filter { it.text != text && it.text.contains(text) }
        return matches.getOrNull(n - 1) ?: error("no ${if (n > 1) "$n-th " else ""}\"$text\" on screen")
    }

    private fun targets(): List<Target> {
        val out = ArrayList<Target>()
        popupMenu()?.let { popup ->
            for (i in 0 until popup.menu.size()) {
                val item = popup.menu.getItem(i)
                if (!item.isVisible) continue
                // chosen as a tap does: the menu runs the item's own listener with the item, then the popup's
                // (Robolectric's popup keeps the popup's own listener in its shadow)
                out.add(Target(item.title.toString(), {
                    val done = popup.menu.javaClass.getMethod("performItemAction", android.view.MenuItem::class.java, Int::class.java)
                        .invoke(popup.menu, item, 0) as Boolean
                    close(popup)
                    if (!done) shadowOf(popup).onMenuItemClickListener?.onMenuItemClick(item)
                }))
            }
            return out
        }
        for (root in roots()) {
            for (v in Screens.views(root)) {
                if (!v.isShown) continue
                if (v is TabLayout) for (i in 0 until v.tabCount) v.getTabAt(i)!!.let { tab -> out.add(Target(tab.text.toString(), { tab.select() })) }
                if (generateSequence(v.parent) { it.parent }.any { it is TabLayout }) continue
                val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() } ?: v.contentDescription?.toString() ?: ""
                if (text.isNotEmpty()) viewTarget(v, text)?.let { out.add(it) }
                if (v is RootForTest) for (node in Screens.semantics(v)) composeTarget(node)?.let { out.add(it) }
            }
            if (root === current.window.decorView) Screens.find<Toolbar>(root)?.menu?.let { menu ->
                for (i in 0 until menu.size()) menu.getItem(i).takeIf { it.isVisible }?.let { item ->
                    out.add(Target(item.title.toString(), { Screens.menu(current, item.title.toString()) }))
                }
            }
        }
        return out
    }

    /** A view holding a text: the nearest of it and its parents with a click handler, or the list row it is in. */
    private fun viewTarget(view: View, text: String): Target? {
        var v: View? = view
        while (v != null) {
            val row = v
            val parent = v.parent
            if (v.hasOnClickListeners() || v is CompoundButton || parent is RecyclerView)
                return Target(text, { row.performClick() }, { row.performLongClick() })
            if (parent is AdapterView<*>) {
                val pos = parent.getPositionForView(row)
                return Target(text, { parent.performItemClick(row, pos, parent.getItemIdAtPosition(pos)) },
                    { parent.onItemLongClickListener?.onItemLongClick(parent, row, pos, parent.getItemIdAtPosition(pos)) })
            }
            v = parent as? View
        }
        return null
    }

    /** A Compose node holding a text (or a description): its nearest clickable node. */
    private fun composeTarget(node: SemanticsNode): Target? {
        val own = (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
        val text = own.firstOrNull { it.isNotEmpty() } ?: return null
        val c = generateSequence(node) { it.parent }.firstOrNull {
            it.config.getOrNull(SemanticsActions.OnClick) != null || it.config.getOrNull(SemanticsActions.OnLongClick) != null
        } ?: return null
        return Target(text, { c.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() },
            { c.config.getOrNull(SemanticsActions.OnLongClick)?.action?.invoke() })
    }

    /** Chooses the item holding [text] in the Spinner or SearchableSpinner [name], or the Compose dropdown labelled [name]. */
    private fun pick(name: String, text: String) {
        when (val view = findOrNull(name)) {
            is SearchableSpinner -> if (view.isCheckable) Screens.check(view, text) else Screens.pick(view, text)
            is Spinner -> {
                val adapter = view.adapter
                // the row as the opened list shows it (its data binding run, as the next frame would)
                fun shown(i: Int) = adapter.getDropDownView(i, null, view)
                    .also { (it.tag as? androidx.databinding.ViewDataBinding)?.executePendingBindings() }
                    .let { row -> Screens.views(row).filterIsInstance<TextView>().joinToString(" ") { it.text } }
                val pos = (0 until adapter.count).firstOrNull { shown(it).contains(text) }
                    ?: error("no $text in ${(0 until adapter.count).map { shown(it) }}")
                view.setSelection(pos)
            }
            null -> {
                org.robolectric.shadows.ShadowChoreographer.setPaused(true)
                try {
                    target(name, 1).click()
                    settle(500)
                    target(text, 1).click()
                } finally { org.robolectric.shadows.ShadowChoreographer.setPaused(false) }
            }
            else -> error("$name is no spinner")
        }
    }

    /** Taps the [n]-th floating action button on screen (a View's, or a Compose one: a square clickable node of 56 dp). */
    private fun fab(n: Int) {
        val fabs = ArrayList<() -> Unit>()
        for (v in Screens.views(root())) {
            if (v is FloatingActionButton && v.isShown) fabs.add { v.performClick() }
            if (v is RootForTest) for (node in Screens.semantics(v)) {
                val size = node.size
                val dp = v.resources.displayMetrics.density
                val click = node.config.getOrNull(SemanticsActions.OnClick)?.action ?: continue
                if (Math.abs(size.width - size.height) <= 2 && size.width / dp in 52f..100f) fabs.add { click() }
            }
        }
        (fabs.getOrNull(n - 1) ?: error("no floating action button $n on screen (${fabs.size})"))()
    }

    /** Sets the date dialog on screen (the app's DateDialog or the platform's) to [year]-[month]-[day] and taps OK. */
    private fun date(year: Int, month: Int, day: Int) {
        val d = dialog() ?: error("no dialog on screen")
        Screens.find<DatePicker>(d.window!!.decorView)!!.updateDate(year, month - 1, day)
        (d.findViewById<View>(R.id.butOK) ?: d.findViewById<View>(android.R.id.button1)).performClick()
    }

    private fun notifications() = (current.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications

    /** Lists the notifications posted, or taps the [n]-th as the system would (its intent, then auto-cancel). */
    private fun notify(n: Int?) {
        val list = notifications()
        if (n == null) {
            list.forEachIndexed { i, s ->
                val e = s.notification.extras
                println("${i + 1}. ${e.getCharSequence(Notification.EXTRA_TITLE)}: ${e.getCharSequence(Notification.EXTRA_TEXT)}")
            }
            return
        }
        val s = list.getOrNull(n - 1) ?: error("no notification $n")
        if (s.notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
            (current.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(s.tag, s.id)
        AppTestBase.start(shadowOf(s.notification.contentIntent).savedIntent)
    }

    private val messaging by lazy { Robolectric.buildService(AgrohistoryFirebaseMessagingService::class.java).create().get() }

    /** Delivers a push message with the data KEY=VAL;KEY=VAL to the app's messaging service, as Firebase would. */
    private fun push(data: String) {
        messaging.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .setData(data.split(";").filter { it.contains("=") }.associate { it.substringBefore("=").trim() to it.substringAfter("=").trim() })
            .build())
    }

    /** Hands [text] to the QR scanner on screen as its scanned result. */
    private fun scan(text: String) {
        val main = current as MainActivity
        val scanner = generateSequence(listOf(main.supportFragmentManager)) { fms -> fms.flatMap { it.fragments.map { f -> f.childFragmentManager } }.ifEmpty { null } }
            .flatMap { fms -> fms.flatMap { it.fragments } }.filterIsInstance<QrScannerFragment>().firstOrNull { it.isResumed }
            ?: error("no QR scanner on screen")
        scanner.scanningResultListener.onScanned(text)
    }

    /** Hands the image [file] back as the result of the camera or gallery the app started last. */
    private fun photo(file: File) {
        require(file.isFile) { "no file $file" }
        val shadow = shadowOf(current)
        while (true) {
            val started = shadow.nextStartedActivityForResult ?: error("no camera or gallery waits for a result")
            val intent = started.intent.let { if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else it }
            when (intent.action) {
                MediaStore.ACTION_IMAGE_CAPTURE -> {
                    val out = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                    current.contentResolver.openOutputStream(out)!!.use { o -> file.inputStream().use { it.copyTo(o) } }
                    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent())
                }
                Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT ->
                    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                else -> continue
            }
            return
        }
    }

    /** Prints the rows of a query on the app's database. */
    private fun sql(query: String) {
        val c = AppDb.getInstance().openHelper.readableDatabase.query(query.substringAfter(" "))
        c.use {
            println(c.columnNames.joinToString(" | "))
            while (c.moveToNext()) println((0 until c.columnCount).joinToString(" | ") { c.getString(it) ?: "null" })
        }
    }

    private fun show() {
        println("== ${current.javaClass.simpleName}: ${current.title}" + if (dialog() != null) " (dialog)" else "")
        for (popup in popups()) print(popup, 0)
        print(root(), 0)
        Screens.find<Toolbar>(current.window.decorView)?.menu?.let { menu ->
            println("menu: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title })
        }
        popupMenu()?.let { popup -> println("popup: " + (0 until popup.menu.size()).map { popup.menu.getItem(it) }.filter { it.isVisible }.map { it.title }) }
        // a toast shown since the last show
        org.robolectric.shadows.ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { toast = it; println("toast: " + Screens.lastToast()) }
    }

    private var toast: android.widget.Toast? = null

    private fun print(view: View, depth: Int) {
        if (!view.isShown) return
        val id = if (view.id == View.NO_ID) null else runCatching {
            val entry = view.resources.getResourceEntryName(view.id)
            if (view.resources.getResourcePackageName(view.id) == "android") "android:$entry" else entry
        }.getOrNull()
        val indent = "  ".repeat(depth)
        when {
            view is TabLayout -> {
                println(indent + "[${id ?: "-"}] tabs: " + (0 until view.tabCount).map { view.getTabAt(it)!! }.map { (if (it.isSelected) "*" else "") + it.text })
                return
            }
            view is Spinner -> println(indent + "[${id ?: "?"}] spinner: " +
                (view.selectedView?.let { Screens.views(it).filterIsInstance<TextView>().joinToString(" ") { t -> t.text } } ?: view.selectedItem))
            view is EditText -> println(indent + "[${id ?: "?"}] ${view.javaClass.simpleName} \"${view.text}\" (${view.hint ?: ""})")
            view is TextView && (view.text.isNotEmpty() || id != null) -> println(indent + "[${id ?: "-"}] ${view.text}")
            id != null && view.isClickable -> println(indent + "[$id] (${view.javaClass.simpleName})")
        }
        if (view is RootForTest) for (n in Screens.semantics(view)) {
            val texts = (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.let { "\"$it\"" }) +
                (n.config.getOrNull(SemanticsProperties.ContentDescription)?.filter { it.isNotEmpty() }?.map { "($it)" } ?: emptyList())
            if (texts.isNotEmpty()) println("{c} " + texts.joinToString(" "))
        }
        if (view is ViewGroup && view !is Spinner) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }

    private fun shot(path: String) {
        val view = root()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${File(path).absolutePath}")
    }
}
