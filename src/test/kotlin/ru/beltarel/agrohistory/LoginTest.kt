/*
 * Robolectric tests of logging in with a password, the first full sync, a refused password, and a
 * field edit sent back to the server. Each test goes through AppTestBase helpers: they start the
 * server and the app, log in, then poll with runUntil until the asynchronous login or sync work
 * settles. Checks are made on the screens, on AgrohistoryApp's state, on the Room database and on
 * the server's data. after() calls AppTestBase.finish so that every test starts from a fresh app.
 */
package ru.beltarel.agrohistory

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.beltarel.agrohistory.db.AppDb

/** Password login against the stand-in, the first full sync, a refused password. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @After
    fun after() = AppTestBase.finish()

    /**
     * Reads the row count through the Room database's raw SQLite helper. The table name is pasted
     * into the SQL, so it only takes the fixed table names used in these tests.
     */
    private fun count(table: String): Int =
        AppDb.getInstance().openHelper.readableDatabase.query("select count(*) from $table").use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun passwordLoginRunsTheFullSyncAndOpensTheMainScreen() {
        val s = AppTestBase.loginAndSync("agronom", "agro123")
        assertTrue(s.main.window.decorView.isShown)
        assertEquals("agronom", AgrohistoryApp.currentUser.userLogin)
        // The exact counts tie this test to the data the server is seeded with; cropfield is
        // checked only as a lower bound.
        assertEquals(4, count("culture"))
        assertEquals(3, count("variety"))
        assertTrue(count("cropfield") >= 3)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val server = AppTestBase.startServer()
        val login = AppTestBase.launch()
        AppTestBase.setServer(login, server.url)
        AppTestBase.login(login, "agronom", "wrong")
        // Waits for both conditions: the message dialog alone could show before the login task is
        // cleared, and the activity check below would then run too early.
        AppTestBase.runUntil { AppTestBase.dialogMessage() != null && AgrohistoryApp.loginTask == null }
        val message = AppTestBase.dialogMessage()!!
        assertTrue(message, message.contains("Неверное имя пользователя или пароль"))
        assertTrue(AppTestBase.current is LoginActivity)
    }

    @Test
    fun anEditOnTheDeviceReachesTheStandInWithTheSyncButton() {
        val s = AppTestBase.loginAndSync()
        val db = AppDb.getInstance()
        // rename a field as the field's edit screen does (DAO.editCropfield marks it for sending)
        db.openHelper.readableDatabase.query("select cropfield_id, cropfield_layer_id, culture_id, variety_id, seed_id, " +
                "fact_productivity_from_weighing, cropfield_square, cropfield_date_sowing, cropfield_date_sowing_end, " +
                "cropfield_date_harvesting_start, cropfield_date_harvesting from cropfield limit 1").use { c ->
            c.moveToFirst()
            // The argument order must match the query's column order. Columns 5 and 6 are checked
            // with isNull first, since getDouble would read NULL as 0.
            db.DAO().editCropfield(c.getString(0), "Поле после правки", c.getString(1), c.getString(2), c.getString(3),
                c.getString(4), if (c.isNull(5)) null else c.getDouble(5), if (c.isNull(6)) null else c.getDouble(6),
                c.getString(7), c.getString(8), c.getString(9), c.getString(10))
        }
        s.main.findViewById<android.view.View>(R.id.floatButtonSync)!!.performClick()
        val fields = s.server.farm.collection("cropfields")
        // Allows a long timeout because the sync button starts a whole sync. The test passes only
        // once the renamed field is on the server and no sync is still running.
        AppTestBase.runUntil(120_000) {
            s.server.farm.all(fields).any { it.get("Name")?.asString == "Поле после правки" } && !AppTestBase.syncRunning()
        }
    }
}
