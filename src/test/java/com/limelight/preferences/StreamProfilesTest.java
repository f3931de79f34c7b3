/*
 * These tests call StreamProfiles' static methods against the application's default shared
 * preferences. They set preferences directly, then check what a profile captures, what applying it
 * writes back, how orientation pins and deletes behave, how a stream restores earlier settings,
 * and how a profile is summarised. Robolectric gives each test a fresh application, so the
 * preferences start empty and the profile list starts empty.
 */
package com.limelight.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of stream profiles: capture, apply, pins, delete, stream backup, summary. */
@RunWith(RobolectricTestRunner.class)
public class StreamProfilesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void saveCurrentCapturesDeclaredAndExtraKeysWithTypeTags() throws Exception {
        // Sets four captured keys, each of a different type, plus one key the profile does not
        // capture.
        settings.edit().putString("list_resolution", "1920x1080").putBoolean("checkbox_panel_haptics", false)
                .putInt("seekbar_bitrate_kbps", 20000).putFloat("panel_fraction_portrait", 0.4f)
                .putString("not_a_setting", "x").commit();
        JSONObject values = StreamProfiles.saveCurrent(context, "Home").values;
        // Each captured key becomes an object with a type tag "t" and a value "v"; "s" marks a
        // string.
        assertEquals("{\"t\":\"s\",\"v\":\"1920x1080\"}", values.getJSONObject("list_resolution").toString());
        assertEquals("b", values.getJSONObject("checkbox_panel_haptics").getString("t"));
        assertEquals(20000, values.getJSONObject("seekbar_bitrate_kbps").getInt("v"));
        assertEquals("f", values.getJSONObject("panel_fraction_portrait").getString("t"));
        // Keys that are not set are still captured, tagged "n", so applying the profile can clear
        // them.
        assertEquals("n", values.getJSONObject("list_fps").getString("t"));
        assertEquals("n", values.getJSONObject("panel_lower_page").getString("t"));
        assertFalse(values.has("not_a_setting"));
        // Eleven entries counts the set and the unset captured keys together.
        assertEquals(11, values.length());
    }

    @Test
    public void applyWritesValuesBackAndClearsKeysUnsetInTheProfile() {
        // Captured from empty settings, so each entry is tagged unset.
        String id = StreamProfiles.saveCurrent(context, "Plain").id;
        settings.edit().putString("list_fps", "120").putBoolean("checkbox_input_panel_on_start", true).commit();
        // Applying returns true for a known id, removes keys that were set after the capture, and
        // makes this profile the active one; an unknown id returns false.
        assertTrue(StreamProfiles.apply(context, id));
        assertFalse(settings.contains("list_fps"));
        assertFalse(settings.contains("checkbox_input_panel_on_start"));
        assertEquals(id, StreamProfiles.active(context).id);
        assertFalse(StreamProfiles.apply(context, "missing"));
    }

    @Test
    public void pinningOneSideMovesTheProfileOffTheOther() {
        String id = StreamProfiles.saveCurrent(context, "Pinned").id;
        // A profile can be pinned to one side only: pinning it to landscape removes its portrait
        // pin, and pinning null clears it.
        StreamProfiles.setOrientationDefault(context, "portrait", id);
        assertEquals("portrait", StreamProfiles.orientationOf(context, id));
        StreamProfiles.setOrientationDefault(context, "landscape", id);
        assertEquals("landscape", StreamProfiles.orientationOf(context, id));
        assertNull(StreamProfiles.orientationDefault(context, "portrait"));
        StreamProfiles.setOrientationDefault(context, "landscape", null);
        assertNull(StreamProfiles.orientationOf(context, id));
    }

    @Test
    public void deleteForgetsTheActiveIdAndThePins() {
        String id = StreamProfiles.saveCurrent(context, "Gone").id;
        StreamProfiles.setOrientationDefault(context, "portrait", id);
        // Deleting removes the profile, the active id, its pins and the active orientation.
        StreamProfiles.delete(context, id);
        assertTrue(StreamProfiles.load(context).isEmpty());
        assertNull(StreamProfiles.active(context));
        assertNull(StreamProfiles.orientationDefault(context, "portrait"));
        assertNull(StreamProfiles.activeOrientation(context));
    }

    @Test
    public void endStreamRestoresTheSettingsFromBeforeTheFirstApplyForStream() {
        // Trace: Before holds 30, A holds 60 and B holds 120, and Before is applied. Two stream
        // applies leave 120. Ending the stream restores 30, the value from before the first stream
        // apply rather than 60, and Before is active again.
        settings.edit().putString("list_fps", "30").commit();
        String before = StreamProfiles.saveCurrent(context, "Before").id;
        settings.edit().putString("list_fps", "60").commit();
        String a = StreamProfiles.saveCurrent(context, "A").id;
        settings.edit().putString("list_fps", "120").commit();
        String b = StreamProfiles.saveCurrent(context, "B").id;
        StreamProfiles.apply(context, before);

        assertTrue(StreamProfiles.applyForStream(context, a));
        assertTrue(StreamProfiles.applyForStream(context, b));
        assertEquals("120", settings.getString("list_fps", null));
        StreamProfiles.endStreamProfile(context);
        assertEquals("30", settings.getString("list_fps", null));
        assertEquals(before, StreamProfiles.active(context).id);
        assertFalse(StreamProfiles.applyForStream(context, "missing"));
    }

    @Test
    public void summaryNamesTheProfilesSettings() {
        // A bitrate of 1500 kbps is shown as "2 Mbps", audio "51" as "5.1 Surround", the start
        // flag as "Keyboard on start", and the landscape pin is added last.
        settings.edit().putString("list_resolution", "1920x1080").putString("list_fps", "60")
                .putInt("seekbar_bitrate_kbps", 1500).putString("list_audio_config", "51")
                .putBoolean("checkbox_input_panel_on_start", true).commit();
        StreamProfiles.Profile p = StreamProfiles.saveCurrent(context, "Full");
        StreamProfiles.setOrientationDefault(context, "landscape", p.id);
        assertEquals("1920x1080 \u00b7 60 FPS \u00b7 2 Mbps \u00b7 5.1 Surround \u00b7 Keyboard on start"
                + " \u00b7 Landscape default", StreamProfiles.summary(context, p));

        // With every setting cleared, the summary shows 1280x720, 60 FPS and Stereo, and there is
        // no bitrate or keyboard part.
        settings.edit().clear().commit();
        StreamProfiles.Profile empty = StreamProfiles.saveCurrent(context, "Empty");
        assertEquals("1280x720 \u00b7 60 FPS \u00b7 Stereo", StreamProfiles.summary(context, empty));
    }
}
