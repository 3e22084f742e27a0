package com.dranozo.san.calcula.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.content.Intent;

import com.dranozo.san.calcula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @Test
    public void startShowsTabsOverPager() {
        MyActivity activity = Robolectric.setupActivity(MyActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Materias", bar.getTabAt(0).getText());
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
    }
}
