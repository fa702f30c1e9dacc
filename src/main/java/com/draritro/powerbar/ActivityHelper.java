/*
 * Counts openings in shared preferences and, on each fifth one, offers a rating dialog: Rate now
 * opens the app's store page, Later only closes it, and Never stores a flag. register keeps the
 * count and calls initialize, which checks the flag before building the dialog, so after Never the
 * count still rises but no dialog follows.
 */
package com.draritro.powerbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

/**
 * The prompt asking the user to rate the app. Once the user picks Never it is not shown again.
 */
public class ActivityHelper {
    /**
     * register shows the prompt on every LAUNCHES_PER_PROMPT-th start of the settings screen.
     */
    private static final int LAUNCHES_PER_PROMPT = 5;
    private static final String LAUNCH_COUNT = "rate_launch_count";
    private static final String NEVER_RATE = "rate_never";

    /**
     * Only the Never button uses the editor, committing through it when tapped, so it must write
     * to the preferences that MyApplication.preferences reads.
     */
    public static void initialize(final Activity activity, final SharedPreferences.Editor editor)
    {
        if (MyApplication.preferences.getBoolean(NEVER_RATE, false))
            return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_rate_title)
                .setMessage(R.string.txt_rate_message)
                .setPositiveButton(R.string.txt_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        // Without an app that handles market links, startActivity throws and a
                        // toast replaces the store page.
                        try {
                            activity.startActivity(marketIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity, activity.getString(R.string.txt_PlaystoreNull),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNeutralButton(R.string.txt_rate_later, null)
                .setNegativeButton(R.string.txt_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean(NEVER_RATE, true).commit();
                    }
                })
                .show();
    }

    public static void register(Activity activity)
    {
        // The count is stored before the check, so it rises on every call: the tenth call stores
        // 10, and 10 % 5 == 0 shows the dialog.
        int launchCount = MyApplication.preferences.getInt(LAUNCH_COUNT, 0) + 1;
        MyApplication.preferences.edit().putInt(LAUNCH_COUNT, launchCount).commit();
        if (launchCount % LAUNCHES_PER_PROMPT == 0)
            initialize(activity, MyApplication.preferences.edit());
    }
}
