package ru.beltarel.agrohistory

import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Steps the screen tests of fields, operations, piles, machines share on top of AppTestBase: drawer items, the
 * fragment on screen, the toolbar's menu, and the texts and taps of Compose screens (read through their semantics).
 */
object Screens {
    /** Runs the app (also advancing its clock, so frames and delayed posts run) until [done] holds. */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) = try {
        AppTestBase.runUntil(timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
            layoutCompose()
            done()
        }
    } catch (e: IllegalStateException) {
        val main = AppTestBase.current as? MainActivity
        throw IllegalStateException("${e.message}; fragment ${main?.let { fragment(it) }}, texts ${main?.let { texts(it) }}; ${dbState()}", e)
    }

    /**
     * Measures and lays out the Compose roots on screen, as a phone's next frame does (Robolectric draws no frames,
     * so a lazy list would not compose the rows that arrive after its first layout).
     */
    fun layoutCompose() {
        val w = (AppTestBase.activities.lastOrNull() ?: return).window ?: return
        views(w.decorView).filterIsInstance<RootForTest>().forEach { it.measureAndLayoutForTest() }
    }

    /** What the database holds of the fields (for a failure's message). */
    fun dbState(): String = runCatching {
        val u = AgrohistoryApp.currentUser
        val c = ru.beltarel.agrohistory.db.AppDb.getInstance().openHelper.readableDatabase.query(
            "SELECT cropfield_name, client_id, year, cropfield_layer_id, current, is_deleted, is_not_active, feature_id FROM view_cropfieldWithStyleSimple")
        val rows = ArrayList<String>()
        while (c.moveToNext()) rows.add((0 until c.columnCount).joinToString("|") { c.getString(it) ?: "null" })
        c.close()
        "user ${u.userId} client ${u.clientId} year ${u.currentYear} layer ${u.currentLayerId} features '${u.allowedFeatures}'; fields $rows"
    }.getOrElse { it.toString() }

    /**
     * Logs in (AppTestBase.loginAndSync) with WorkManager set up as androidx.startup does once per JVM, and the
     * settings' sync [switches] on first (their records are downloaded only then).
     */
    fun login(user: String = "agronom", password: String = "agro123",
              server: ru.beltarel.agrohistory.standin.StandInServer = AppTestBase.startServer(),
              switches: List<String> = emptyList()): AppTestBase.Session {
        AgrohistoryApp.prefs.edit().apply { switches.forEach { putBoolean(it, true) } }.commit()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        runCatching { androidx.work.WorkManager.getInstance(app) }
            .onFailure { androidx.work.WorkManager.initialize(app, androidx.work.Configuration.Builder().build()) }
        return AppTestBase.loginAndSync(user, password, server = server)
    }

    /**
     * Waits until no background work (the sync workers started after login) runs: a Room paged list opened while a
     * worker writes its table may miss the change (room-paging's initial load races the invalidation).
     */
    fun waitWorkDone() {
        val wm = androidx.work.impl.WorkManagerImpl.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
        // also WorkManager's own follow-up tasks (cancelling a finished job): on a closed database they would end the JVM
        val idle = { wm.getWorkInfos(androidx.work.WorkQuery.fromStates(androidx.work.WorkInfo.State.RUNNING)).get().isEmpty() &&
            !wm.workTaskExecutor.serialTaskExecutor.hasPendingTasks() }
        waitFor(60_000, idle)
        settle(300)
        waitFor(60_000, idle)
    }

    fun settle(ms: Long = 800) {
        val end = System.currentTimeMillis() + ms
        waitFor { System.currentTimeMillis() >= end }
    }

    fun nav(main: MainActivity, id: Int) {
        val nav = find<NavigationView>(main.window.decorView)!!
        check(nav.menu.performIdentifierAction(id, 0)) { "no drawer item $id" }
        settle()
    }

    fun fragment(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.currentFragment)

    inline fun <reified F : Fragment> waitFragment(main: MainActivity): F {
        waitFor { fragment(main) is F && fragment(main)!!.isResumed }
        return fragment(main) as F
    }

    inline fun <reified V : View> find(view: View): V? = find(view, V::class.java)

    fun <V : View> find(view: View, cls: Class<V>): V? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), cls) }
        else -> null
    }

    fun views(view: View, out: MutableList<View> = ArrayList()): List<View> {
        out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), out)
        return out
    }

    /** The texts shown: TextViews and Compose text, in the activity's window. */
    fun texts(main: MainActivity): List<String> {
        val out = ArrayList<String>()
        for (v in views(main.window.decorView)) {
            if (v is TextView && v.isShown) out.add(v.text.toString())
            if (v is RootForTest) semantics(v).forEach { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { out.add(it.text) }
            }
        }
        return out
    }

    fun shows(main: MainActivity, text: String) = texts(main).any { it.contains(text) }

    fun semantics(root: RootForTest): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** Taps the nearest clickable Compose node holding [text] (or having it as content description). */
    fun tapText(main: MainActivity, text: String) {
        for (v in views(main.window.decorView)) if (v is RootForTest) for (n in semantics(v)) {
            val own = (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
            if (own.none { it.contains(text) }) continue
            var c: SemanticsNode? = n
            while (c != null && c.config.getOrNull(SemanticsActions.OnClick) == null) c = c.parent
            c?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: continue
            settle()
            return
        }
        error("no tappable \"$text\" on screen: ${texts(main)}")
    }

    /** Taps the last clickable Compose node whose content description is exactly [desc] (e.g. a FAB's icon). */
    fun tapDescription(main: MainActivity, desc: String) {
        val nodes = views(main.window.decorView).filterIsInstance<RootForTest>().flatMap { semantics(it) }
            .filter { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(desc) == true }
        for (n in nodes.reversed()) {
            var c: SemanticsNode? = n
            while (c != null && c.config.getOrNull(SemanticsActions.OnClick) == null) c = c.parent
            c?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: continue
            settle()
            return
        }
        error("no tappable \"$desc\" description on screen")
    }

    /** Types [text] into the Compose text field labelled [label] (the label is in its subtree). */
    fun typeInto(main: android.app.Activity, label: String, text: String) {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        val field = views(main.window.decorView).filterIsInstance<RootForTest>().flatMap { semantics(it) }
            .filter { it.config.getOrNull(SemanticsActions.SetText) != null }
            .firstOrNull { f -> all(f).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(label) } == true } }
            ?: error("no text field $label")
        field.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(text))
        settle()
    }

    /** Picks the item showing [text] in a SearchableSpinner, as a user does: open it, tap the row. */
    fun pick(spinner: gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner, text: String) {
        spinner.revealEdit()
        settle(300)
        val list = find<android.widget.ListView>(AppTestBase.dialog()!!.window!!.decorView)!!
        fun shown(i: Int) = list.adapter.getItem(i).let { "$it " + ((it as? ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableSpinnerItem<*>)?.searchableString ?: "") }
        val pos = (0 until list.adapter.count).firstOrNull { shown(it).contains(text) }
            ?: error("no $text in ${(0 until list.adapter.count).map { shown(it) }}")
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        settle()
    }

    /** Checks the row showing [text] in a checkable SearchableSpinner (its row's check box) and closes the list. */
    fun check(spinner: gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner, text: String) {
        spinner.revealEdit()
        settle(300)
        val dialog = AppTestBase.dialog()!!
        val list = find<android.widget.ListView>(dialog.window!!.decorView)!!
        val pos = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as? ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableSpinnerItem<*>)?.searchableString?.contains(text) == true
        }
        find<android.widget.CheckBox>(list.adapter.getView(pos, null, list))!!.performClick()
        dialog.dismiss()
        settle()
    }

    /** Taps the toolbar's menu item titled [title] (as the user would, through its click listener). */
    fun menu(main: android.app.Activity, title: String) {
        val item = menuItem(main, title) ?: error("no menu item $title")
        val toolbar = find<Toolbar>(main.window.decorView)!!
        (toolbar.menu as MenuBuilder).performItemAction(item, 0)
        settle()
    }

    fun menuItem(main: android.app.Activity, title: String): MenuItem? {
        main.invalidateOptionsMenu()
        settle(300)
        val menu = find<Toolbar>(main.window.decorView)!!.menu
        return (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title?.toString() == title }
    }

    /** Opens the cropfield list from the drawer and the card of the field named [name]. */
    fun openFieldCard(main: MainActivity, name: String): ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment {
        nav(main, R.id.nav_field_list)
        val list = waitFragment<ru.beltarel.agrohistory.frg.cropfield.CropfieldListFragment>(main)
        waitFor { shows(main, name) }
        val rv = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.lvFieldsList)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { views(it).any { v -> v is TextView && v.text.contains(name) } }.performClick()
        val card = waitFragment<ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment>(main)
        waitFor { card.view?.findViewById<android.widget.ListView>(R.id.lvCropfieldActions)?.adapter?.isEmpty == false }
        return card
    }

    /** Taps the card's action whose name starts with [prefix]. */
    fun cardAction(card: ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment, prefix: String) {
        val actions = card.requireView().findViewById<android.widget.ListView>(R.id.lvCropfieldActions)
        val pos = (0 until actions.adapter.count).first {
            (actions.adapter.getItem(it) as ru.beltarel.agrohistory.frg.cropfield.CropfieldCardListAdapter.CardActionItem).actionName.startsWith(prefix)
        }
        actions.adapter.getView(pos, null, actions).performClick()
        settle()
    }

    /** Taps the positive button of the alert on screen (android.app or androidx). */
    fun positive() {
        when (val d = AppTestBase.dialog()) {
            is android.app.AlertDialog -> d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            is androidx.appcompat.app.AlertDialog -> d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            else -> error("no alert on screen: $d")
        }
        settle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun str(id: Int, vararg args: Any): String = AgrohistoryApp.context.getString(id, *args)
}
