package ru.beltarel.agrohistory

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/**
 * The host's part that Robolectric leaves out: before the application's onCreate, a phone creates the content
 * providers of the manifest (Firebase, androidx.startup for WorkManager and ProcessLifecycleOwner, the
 * FileProvider), highest initOrder first. Robolectric takes this class in place of AgrohistoryApp by its name.
 */
class TestAgrohistoryApp : AgrohistoryApp() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        super.onCreate()
    }
}
