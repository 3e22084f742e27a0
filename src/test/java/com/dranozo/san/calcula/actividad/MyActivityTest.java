/*
 * Robolectric tests for the main screen: two tabs kept in step with a ViewPager, first-run
 * behaviour, a rating prompt after several launches, and the options menu. Ad and analytics
 * requests are checked through ShadowLog entries rather than real network calls.
 */
package com.dranozo.san.calcula.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.dranozo.san.calcula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Returns true when any message logged under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartShowsTabsOpensSettingsAndRequestsAdAndAnalytics() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        // Tab labels are compared as literal Spanish strings.
        assertEquals(2, bar.getTabCount());
        assertEquals("Materias", bar.getTabAt(0).getText());
        assertEquals("Semestres", bar.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.pager);
        // Paging selects the matching tab, and selecting a tab moves the pager back.
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
        bar.selectTab(bar.getTabAt(0));
        assertEquals(0, pager.getCurrentItem());

        // First run opens Ajustes and stores "Inicio" as false. The default of true in the
        // assertion would fail if nothing were written.
        assertEquals(Ajustes.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Inicio", true));
        assertTrue(logged("Ads", "Interstitial requested"));
        assertTrue(logged("GAv4", "&cd=Inicio"));

        // A second launch reads the stored flag and starts nothing.
        MyActivity again = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void ratePromptShowsOnFifthLaunch() {
        // Launches one to four, each a new activity, show no dialog. The launch count must survive
        // between instances for the fifth launch to show the prompt.
        for (int launch = 1; launch < 5; launch++) {
            Robolectric.buildActivity(MyActivity.class).setup();
        }
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(MyActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void menuItemsStartTheirScreens() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Consumes the first-run Ajustes launch, so the queue starts with the menu's intents.
        shadowOf(activity).getNextStartedActivity(); // Ajustes, first run

        shadowOf(activity).clickMenuItem(R.id.Compartir);
        // Sharing goes through a chooser that wraps an ACTION_SEND text intent. Its body is the
        // Control string followed by the Play Store page of this package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.Control)
                        + " https://play.google.com/store/apps/details?id=com.dranozo.san.calcula",
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.instrucciones);
        // Instructions open a fixed video address with ACTION_VIEW.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=-Be8fsV9aNE", video.getDataString());

        // The two arrays pair, by index, each remaining menu item with the screen it must start.
        int[] items = {R.id.Pagina, R.id.Ajustes, R.id.contacto};
        Class<?>[] screens = {PaginaU.class, Ajustes.class, Contacto.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
