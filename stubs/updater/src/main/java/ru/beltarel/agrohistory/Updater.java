// Stand-in for the self-update service that MainActivity starts for installs that don't come from the app store:
// the update source and its protocol are not part of this code, so it finds no update.
package ru.beltarel.agrohistory;

import android.app.Activity;
import android.util.Log;

public final class Updater {
    public static void start(Activity activity) {
        Log.i("Updater", "No update for " + activity.getPackageName());
    }
}
