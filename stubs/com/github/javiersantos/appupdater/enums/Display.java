// Stand-in for AppUpdater's Display: how the answer is shown.
package com.github.javiersantos.appupdater.enums;

/**
 * Only DIALOG here; the library also has SNACKBAR and NOTIFICATION.
 */
public enum Display {
    DIALOG
}
