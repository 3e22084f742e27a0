// Stand-in for AppUpdater (not served here). The store's answer can't be had, so the installed
// version, read from the PackageManager, is taken as the latest one.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {
    private final Context context;
    private boolean showAppUpdated;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater showAppUpdated(boolean showAppUpdated) {
        this.showAppUpdated = showAppUpdated;
        return this;
    }

    public void start() {
        // With showAppUpdated off this shows nothing; the library still shows a dialog when a
        // newer version exists.
        if (!showAppUpdated) {
            return;
        }
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Sin actualizaciones")
                .setMessage("Usas la versión más reciente (" + version + ").")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
