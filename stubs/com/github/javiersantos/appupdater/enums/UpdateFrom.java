// Stand-in for AppUpdater's UpdateFrom: where the latest version would be looked up.
package com.github.javiersantos.appupdater.enums;

/**
 * Only GOOGLE_PLAY here; the library's enum has more sources.
 */
public enum UpdateFrom {
    GOOGLE_PLAY
}
