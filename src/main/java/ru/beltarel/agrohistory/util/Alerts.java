/*
 * Shows AlertDialogs with a title, a message and a single close button, and optionally reports the
 * dismissal through Callback.
 */
package ru.beltarel.agrohistory.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;

public class Alerts {
    /**
     * With a null context nothing is shown and the callback is never called. Otherwise the
     * callback runs on any dismissal, whether by the button, the back key or a touch outside, and
     * always receives 0.
     */
    public static void showMessage(String title, String message, Context context, final Callback callback) {
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null click listener means the button only closes the dialog, and the dismiss listener
        // then handles the callback.
        builder.setPositiveButton(
            R.string.button_close,
            null
        );
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback!= null) callback.onClose(0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    public static void showInfoMessage(String title, String message, Context context) {
        showMessage(title, message, context, null);
    }
    /**
     * The title comes from the string resource R.string.error.
     */
    public static void showErrorInfoMessage(String message, Context context) {
        showInfoMessage(AgrohistoryApp.getStringRes(R.string.error), message, context);
    }

    /**
     * result is the value passed when the dialog closes, and it is 0 for every dialog built here.
     */
    public interface Callback {
        void onClose(int result);
    }
}
