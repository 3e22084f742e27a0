// Working replacement for RateThisApp (not served here): counts launches and keeps the first
// launch's date, then asks once for a rating when either criterion is met, until it is answered.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static Config config = new Config(7, 10);

    public static class Config {
        final int installDays;
        final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long installed = prefs.getLong("install_date", System.currentTimeMillis());
        if (prefs.getBoolean("answered", false) || (prefs.getInt("launch_times", 0) < config.launchTimes
                && System.currentTimeMillis() - installed < config.installDays * DAY)) {
            return false;
        }
        // Only rate and decline buttons here; the library also has a later button that defers the
        // prompt.
        new AlertDialog.Builder(context)
                .setTitle("Califica la aplicación")
                .setMessage("Si te gusta, ¿nos das una calificación en la tienda?")
                .setPositiveButton("Calificar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("answered", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("No, gracias", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("answered", true).apply();
                    }
                })
                .show();
        return true;
    }
}
