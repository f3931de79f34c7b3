/*
 * Launches AppList under Robolectric and checks the tile names its grid shows, in order.
 */
package com.limelight;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as its launcher does and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsTheHostsApps() {
        AppList activity = Robolectric.setupActivity(AppList.class);
        GridView grid = (GridView) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A GridView only creates child tiles during layout, so the test measures and lays it out
        // at a phone-sized 1080 by 1920 before counting children.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tile is a FrameLayout whose first child is the name TextView.
            names.add(((TextView) ((FrameLayout) grid.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        System.out.println("AppList shows: " + names);
        assertEquals(List.of("Desktop", "Game Launcher", "Notepad"), names);
    }
}
