package ru.beltarel.agrohistory

import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.os.Process
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part that Robolectric leaves out: before the application's onCreate, a phone creates the content
 * providers of the manifest (Firebase, androidx.startup for WorkManager and ProcessLifecycleOwner, the
 * FileProvider), highest initOrder first. Robolectric takes this class in place of AgrohistoryApp by its name.
 */
class TestAgrohistoryApp : AgrohistoryApp() {
    override fun onCreate() {
        // A phone's package manager names the default process after the package (no android:process); Robolectric's
        // leaves it null, and WorkManager, comparing it with Application.getProcessName(), would see a secondary process.
        applicationInfo.processName = applicationInfo.processName ?: packageName
        // The services that libraries bind to (Firebase sessions, Room's multi-instance invalidation) run as on a
        // phone; Robolectric would hand out a null binder, on which they fail (Firebase's crash handler ends the process).
        runService(Intent().setClassName(this, "com.google.firebase.sessions.SessionLifecycleService")
            .setAction(Process.myPid().toString()).setPackage(packageName))
        runService(Intent().setClassName(this, "androidx.room.MultiInstanceInvalidationService"))
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        super.onCreate()
    }

    private fun runService(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().get()
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
    }
}
