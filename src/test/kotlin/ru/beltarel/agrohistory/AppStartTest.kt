/*
 * Checks a cold start without a logged-in user. The launcher intent opens MainActivity, which
 * starts LoginActivity and finishes, and the login screen shows its login, password and button
 * views.
 */
package ru.beltarel.agrohistory

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherSendsANewUserToTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AgrohistoryApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // As on a phone, an activity that finishes in onCreate isn't started.
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).create().get()

        // Robolectric records started activities without running them, so the next one is read off
        // the shadow and built by hand.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(main.isFinishing)

        // setup() takes the activity through to visible, which isShown needs.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertTrue(login.findViewById<EditText>(R.id.edLogin).isShown)
        assertTrue(login.findViewById<EditText>(R.id.edPassword).isShown)
        assertTrue(login.findViewById<Button>(R.id.btnLogin).isShown)
    }
}
