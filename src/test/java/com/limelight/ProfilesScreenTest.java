/*
 * Drives the Profiles dialogs of AppList through Robolectric shadows, with each helper reading or
 * clicking the most recent AlertDialog. The tests check saving, switching, updating, renaming,
 * deleting and orientation pinning against StreamProfiles and the default preferences. They also
 * follow a stream started on a profile through Game until it is destroyed, checking that the
 * earlier settings come back. In the Profiles list, row 0 saves the current settings and later
 * rows are saved profiles; in a profile's actions, 0 switches, 1 updates, 2 renames, 3 deletes,
 * and 4 and 5 pin to portrait and landscape.
 */
package com.limelight;

import static com.limelight.TestScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.limelight.preferences.StreamProfiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Profiles as a user reaches them: the launcher's Profiles list, and starting a stream on one. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesScreenTest {
    private AppList appList;
    /**
     * The default preferences the app reads stream settings from, such as list_fps and
     * list_resolution.
     */
    private SharedPreferences settings;

    @Before
    public void launch() {
        appList = Robolectric.setupActivity(AppList.class);
        settings = PreferenceManager.getDefaultSharedPreferences(appList);
    }

    /**
     * ShadowAlertDialog keeps the latest shown dialog, so every helper acts on whatever dialog the
     * previous step left on top.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * A list row's text; the active profile's row is prefixed with a check mark and two spaces.
     */
    private static String row(int index) {
        return String.valueOf(shadowOf(dialog()).getItems()[index]);
    }

    private static void click(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    private static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * A name dialog's view is a FrameLayout whose first child is the EditText; Save is the
     * positive button.
     */
    private static void name(String name) {
        ((EditText) ((FrameLayout) shadowOf(dialog()).getView()).getChildAt(0)).setText(name);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    private void manage() {
        TestScreens.menu(appList, "Profiles");
    }

    /** Opens the actions of the profile on this row of the list. */
    private void actions(int row, int action) {
        manage();
        click(row);
        click(action);
    }

    @Test
    public void saveCurrentAndSwitchWithACheckmark() {
        manage();
        click(0);
        // A name made only of spaces saves nothing.
        name("   ");
        assertTrue(StreamProfiles.load(appList).isEmpty());

        settings.edit().putString("list_fps", "30").commit();
        manage();
        click(0);
        name("Couch");
        // The new profile is active, so its row starts with the check mark.
        assertTrue(row(1).startsWith("\u2713  Couch\n1280x720 \u00b7 30 FPS"));
        settings.edit().putString("list_fps", "120").commit();
        click(0);
        name("Desk");
        // Saving Desk made it active, so Couch loses its mark and its row shows the full summary.
        assertEquals("Couch\n1280x720 \u00b7 30 FPS \u00b7 Stereo", row(1));
        assertTrue(row(2).startsWith("\u2713  Desk"));

        actions(1, 0); // Couch: switch
        // Switching applies the profile's 30 FPS to the settings.
        assertEquals("30", settings.getString("list_fps", null));
        manage();
        assertTrue(row(1).startsWith("\u2713  Couch"));
        assertTrue(row(2).startsWith("Desk"));
    }

    @Test
    public void updateRenameAndDeleteAfterConfirmation() {
        StreamProfiles.saveCurrent(appList, "Couch");
        settings.edit().putString("list_fps", "90").commit();
        actions(1, 1); // update
        // substring(3) drops the check mark and two spaces; the profile now holds 90 FPS.
        assertEquals("Couch\n1280x720 \u00b7 90 FPS \u00b7 Stereo", row(1).substring(3));

        click(1);
        click(2); // rename
        // The rename field starts with the current name.
        assertEquals("Couch", ((EditText) ((FrameLayout) shadowOf(dialog()).getView()).getChildAt(0))
                .getText().toString());
        name("Sofa");
        assertTrue(row(1).startsWith("\u2713  Sofa"));

        click(1);
        click(3); // delete: asks first
        assertEquals("Delete the profile \"Sofa\"?", shadowOf(dialog()).getMessage().toString());
        // Cancelling the confirmation keeps the profile.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, StreamProfiles.load(appList).size());
        actions(1, 3);
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(StreamProfiles.load(appList).isEmpty());
        // Only the save row remains.
        assertEquals(1, shadowOf(dialog()).getItems().length);
    }

    @Test
    public void pinPortraitThenLandscapeAndATapStartsOnThePinnedProfile() {
        settings.edit().putString("list_fps", "120").commit();
        String id = StreamProfiles.saveCurrent(appList, "Phone").id;
        actions(1, 4); // portrait
        assertTrue(row(1).endsWith("Portrait default"));
        click(1);
        // Once pinned, the portrait action reads as its undo.
        assertEquals("Stop using for portrait", row(4));
        click(5); // landscape moves it off portrait
        assertTrue(row(1).endsWith("Landscape default"));
        // Pinning one orientation clears the other for this profile.
        assertNull(StreamProfiles.orientationDefault(appList, "portrait"));
        actions(1, 4); // back to portrait, the test screen's orientation

        settings.edit().putString("list_fps", "30").commit();
        GridView grid = (GridView) ((FrameLayout) appList.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is Game Launcher, the second tile.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(appList).getNextStartedActivity();
        assertEquals("Game Launcher", started.getStringExtra(Game.EXTRA_APP));
        // Starting on the pinned profile applies its 120 FPS before the stream activity opens.
        assertEquals("120", settings.getString("list_fps", null));

        ActivityController<Game> stream = Robolectric.buildActivity(Game.class, started).setup();
        // The stream screen locks to portrait, and the pinned profile is the active one.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, stream.get().getRequestedOrientation());
        assertEquals(id, StreamProfiles.active(appList).id);
        TestScreens.menu(stream.get(), "Disconnect");
        stream.pause().stop().destroy();
        // Destroying the stream puts back the 30 FPS that was current before it started.
        assertEquals("30", settings.getString("list_fps", null));
    }

    private void startWithProfile() {
        // Forces layout so the first tile exists, long-presses it, then picks the first item of
        // the menu that appears.
        GridView grid = (GridView) ((FrameLayout) appList.findViewById(android.R.id.content)).getChildAt(0);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        assertTrue(grid.getChildAt(0).performLongClick());
        idle();
        click(0);
    }

    @Test
    public void startWithProfileRunsTheStreamOnItAndTheEndRestoresTheSettings() {
        settings.edit().putString("list_resolution", "3840x2160").commit();
        // 4K is saved first and 720p last, leaving 720p active as the value to restore.
        StreamProfiles.saveCurrent(appList, "4K");
        settings.edit().putString("list_resolution", "1280x720").commit();
        String before = StreamProfiles.saveCurrent(appList, "720p").id;
        settings.edit().putString("list_resolution", "1920x1080").putBoolean("checkbox_input_panel_on_start", true)
                .commit();

        startWithProfile();
        assertEquals("Start with profile\u2026", String.valueOf(shadowOf(dialog()).getTitle()));
        // Item 0 of the picker is the 4K profile.
        click(0);
        Intent started = shadowOf(appList).getNextStartedActivity();
        assertEquals("Desktop", started.getStringExtra(Game.EXTRA_APP));

        ActivityController<Game> stream = Robolectric.buildActivity(Game.class, started).setup();
        // The stream runs on the picked profile's resolution.
        assertEquals("3840x2160", settings.getString("list_resolution", null));
        // The profile has no "keyboard on start": the panel stays hidden.
        assertFalse(TestScreens.inputPanel(stream.get()).isShowing());
        stream.get().finish();
        stream.pause().stop().destroy();
        // After destroy, the pre-stream resolution, the panel flag and the active profile are all
        // restored.
        assertEquals("1920x1080", settings.getString("list_resolution", null));
        assertTrue(settings.getBoolean("checkbox_input_panel_on_start", false));
        assertEquals(before, StreamProfiles.active(appList).id);
    }

    @Test
    public void pickWithNoProfilesOffersToSaveOne() {
        startWithProfile();
        assertEquals("No profiles saved yet. Save the current settings as a profile?",
                shadowOf(dialog()).getMessage().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        name("First");
        assertEquals("First", StreamProfiles.load(appList).get(0).name);
        // Saving from this offer does not start a stream.
        assertNull(shadowOf(appList).getNextStartedActivity());
    }
}
