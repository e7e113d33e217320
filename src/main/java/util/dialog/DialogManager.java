/*
 * Builds and shows a two-button alert on the given activity. Exit finishes that activity, while
 * Cancel only dismisses the dialog.
 */
package util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogManager {

    /**
     * The exit button finishes the activity, which closes the game; the other one only closes the
     * dialog.
     */
    public static void showExitDialog(final Activity pActivity, String title, String msg) {
        // The builder needs an Activity, not an application context, because a dialog needs the
        // activity's window. show must run on the UI thread.
        new AlertDialog.Builder(pActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pActivity.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
