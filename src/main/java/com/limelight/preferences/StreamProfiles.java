/*
 * Keeps named snapshots of the app's default shared preferences in a separate private preferences
 * file: one JSON array under "profiles", plus the ids of the active profile and of the portrait
 * and landscape defaults. capture reads the keys declared in preferences.xml, drops excluded keys
 * and prefixes, adds a few extra keys, and stores each value tagged with its type; writeValues
 * replays those tagged values onto the default preferences. Every mutating call loads the whole
 * list, edits it and writes it back, with profiles addressed by a random UUID id. applyForStream
 * and endStreamProfile bracket a stream by saving and later restoring the live settings and the
 * active id.
 */
package com.limelight.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.limelight.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Named bundles of the app's preferences that can be switched between quickly.
 *
 * Capture/apply walks the app's own preferences.xml rather than a hand-kept
 * list, so a new setting is picked up automatically.
 */
public abstract class StreamProfiles
{
    /**
     * Keys found in preferences.xml that are NOT part of a profile.
     */
    private static final Set<String> EXCLUDED = new HashSet<>(Arrays.asList(
            "searchPreference",
            "list_languages",
            "checkbox_small_icon_mode",
            "pref_debug_info",
            "pref_stream_profiles",    // would nest the store inside itself
            "list_rotate_portrait",
            "list_rotate_landscape"));
    /**
     * Any key starting with one of these prefixes is skipped, alongside the exact keys listed in
     * EXCLUDED.
     */
    private static final String[] EXCLUDED_PREFIXES = {
            "category_",
            "option_",
            "import_", "export_",
    };

    /**
     * Keys captured in addition to those found in preferences.xml.
     */
    private static final String[] EXTRA_KEYS = {
            "panel_lower_page",
            "panel_fraction_portrait",
            "panel_fraction_landscape",
    };

    /**
     * Cache of the parsed key set, filled on the first keys call and reused afterwards; access
     * goes through the synchronized keys method.
     */
    private static Set<String> settingKeys;

    // ---- storage: its own preferences file ----

    private static SharedPreferences store(Context context)
    {
        // The application context is used so the same file is reached whichever Activity or
        // Service passes its context in.
        return context.getApplicationContext().getSharedPreferences("stream_profiles", Context.MODE_PRIVATE);
    }

    /**
     * id never changes after creation and is how every other method finds a profile; name and
     * values are rewritten by rename and updateFromCurrent before a save.
     */
    public static final class Profile
    {
        public final String id;
        public String name;
        /**
         * Maps each preference key to an object holding a type tag "t" and, except for unset keys,
         * a value "v".
         */
        JSONObject values;

        Profile(String id, String name, JSONObject values)
        {
            this.id = id;
            this.name = name;
            this.values = values;
        }
    }

    public static List<Profile> load(Context context)
    {
        List<Profile> out = new ArrayList<>();
        try {
            // A missing "profiles" entry parses as an empty array, so a fresh install yields an
            // empty list.
            JSONArray arr = new JSONArray(store(context).getString("profiles", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // A profile without a values object gets an empty one, so it applies nothing
                // rather than failing later.
                out.add(new Profile(o.getString("id"), o.getString("name"),
                        o.optJSONObject("values") != null ? o.getJSONObject("values") : new JSONObject()));
            }
        } catch (JSONException ignored) {
        }
        // On malformed JSON the loop stops at the bad entry, and the profiles parsed before it are
        // still returned.
        return out;
    }

    private static void save(Context context, List<Profile> profiles)
    {
        JSONArray arr = new JSONArray();
        try {
            for (Profile p : profiles) {
                // The whole list is rewritten on each save, so callers must pass everything they
                // loaded and not just the changed profile.
                arr.put(new JSONObject().put("id", p.id).put("name", p.name).put("values", p.values));
            }
        } catch (JSONException ignored) {
        }
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so an
        // immediate load sees the new list.
        store(context).edit().putString("profiles", arr.toString()).apply();
    }

    public static Profile find(Context context, String id)
    {
        // A null id, as when no active or default id is stored, yields null without scanning the
        // list.
        if (id == null) {
            return null;
        }
        for (Profile p : load(context)) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The profile whose settings are currently applied, or null if none. */
    public static Profile active(Context context)
    {
        // Null both when no id is stored and when the stored id matches no saved profile.
        return find(context, store(context).getString("active", null));
    }

    /** Snapshot the live settings into a new profile. */
    public static Profile saveCurrent(Context context, String name)
    {
        List<Profile> profiles = load(context);
        // A random UUID keeps the id unique even when two profiles share a name.
        Profile p = new Profile(UUID.randomUUID().toString(), name, capture(context));
        profiles.add(p);
        save(context, profiles);
        // The new profile becomes active because its values equal the settings that are live right
        // now.
        store(context).edit().putString("active", p.id).apply();
        return p;
    }

    /** Overwrite an existing profile with the current live settings. */
    public static void updateFromCurrent(Context context, String id)
    {
        List<Profile> profiles = load(context);
        for (Profile p : profiles) {
            if (p.id.equals(id)) {
                // Only values are replaced; name and id stay, so the profile keeps its place and
                // any orientation pin.
                p.values = capture(context);
            }
        }
        save(context, profiles);
        // The id is marked active because the live settings now match this profile.
        store(context).edit().putString("active", id).apply();
    }

    public static void rename(Context context, String id, String name)
    {
        List<Profile> profiles = load(context);
        for (Profile p : profiles) {
            if (p.id.equals(id)) {
                p.name = name;
            }
        }
        save(context, profiles);
    }

    public static void delete(Context context, String id)
    {
        List<Profile> profiles = load(context);
        for (Iterator<Profile> it = profiles.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(id)) {
                it.remove();
            }
        }
        save(context, profiles);
        // Clearing the active id keeps active from naming a profile that no longer exists.
        if (id.equals(store(context).getString("active", null))) {
            store(context).edit().remove("active").apply();
        }
        // Drop it from either orientation so nothing points at a ghost.
        for (String slot : new String[]{"portrait", "landscape"}) {
            if (id.equals(store(context).getString("default_" + slot, null))) {
                store(context).edit().remove("default_" + slot).apply();
            }
        }
    }

    // ---- per-orientation defaults --------------------------------------------

    /** Pin {@code id} as the default profile for {@code orientation} (null clears it). */
    public static void setOrientationDefault(Context context, String orientation, String id)
    {
        // A single editor is used so removing the other slot and writing this one are applied
        // together.
        SharedPreferences.Editor e = store(context).edit();
        if (id == null) {
            e.remove("default_" + orientation);
        }
        else {
            // A profile is pinned to portrait OR landscape, never both:
            // pinning it to one side moves it off the other.
            String other = "portrait".equals(orientation) ? "landscape" : "portrait";
            if (id.equals(store(context).getString("default_" + other, null))) {
                e.remove("default_" + other);
            }
            // For example, pinning profile A to portrait while A holds landscape removes
            // default_landscape and sets default_portrait to A; a different profile in landscape
            // is left alone.
            e.putString("default_" + orientation, id);
        }
        e.apply();
    }

    public static Profile orientationDefault(Context context, String orientation)
    {
        // Null if nothing is pinned for that orientation or the pinned id was removed from the
        // list.
        return find(context, store(context).getString("default_" + orientation, null));
    }

    /** Which orientation (if any) has the given profile pinned. */
    public static String orientationOf(Context context, String id)
    {
        // Portrait is checked before landscape, and the first slot holding the id is returned.
        if (id == null) {
            return null;
        }
        for (String slot : new String[]{"portrait", "landscape"}) {
            if (id.equals(store(context).getString("default_" + slot, null))) {
                return slot;
            }
        }
        return null;
    }

    /** Which orientation the active profile is pinned to, if any. */
    public static String activeOrientation(Context context)
    {
        // Returns null when no profile is active, since orientationOf treats a null id as
        // unpinned.
        return orientationOf(context, store(context).getString("active", null));
    }

    // ---- applying ----

    /** Write the profile's values over the live settings and mark it active. */
    public static boolean apply(Context context, String id)
    {
        // find reloads the list, so a stale id from an old dialog safely returns false.
        Profile p = find(context, id);
        if (p == null) {
            return false;
        }
        writeValues(context, p.values);
        // commit writes synchronously, so the new active id is already on disk when this returns.
        store(context).edit().putString("active", id).commit();
        return true;
    }

    /**
     * Switch to a profile for the duration of one stream, remembering what was
     * active so {@link #endStreamProfile} can put it back. Returns false when
     * the profile doesn't exist.
     */
    public static boolean applyForStream(Context context, String id)
    {
        if (find(context, id) == null) {
            return false;
        }
        SharedPreferences store = store(context);
        // The backup is taken only once, so several applyForStream calls before endStreamProfile
        // keep the settings from before the first one.
        if (!store.contains("stream_backup")) {
            store.edit()
                    .putString("stream_backup", capture(context).toString())
                    .putString("stream_backup_active", store.getString("active", ""))
                    .commit();
        }
        // The return value is apply's, which is true because find already matched the id above.
        return apply(context, id);
    }

    /** Restore whatever was active before {@link #applyForStream}. */
    public static void endStreamProfile(Context context)
    {
        SharedPreferences store = store(context);
        String backup = store.getString("stream_backup", null);
        // Without a backup there was no stream switch, so the live settings are left untouched.
        if (backup == null) {
            return;
        }
        try {
            // Restoring the backup writes the same captured key set back, including removing keys
            // that were unset before the stream.
            writeValues(context, new JSONObject(backup));
        } catch (JSONException ignored) {
        }
        String previous = store.getString("stream_backup_active", "");
        SharedPreferences.Editor e = store.edit().remove("stream_backup").remove("stream_backup_active");
        // An empty previous id means nothing was active before the stream, so the active marker is
        // cleared rather than set to "".
        if (previous.isEmpty()) {
            e.remove("active");
        } else {
            e.putString("active", previous);
        }
        e.commit();
    }

    private static void writeValues(Context context, JSONObject values)
    {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject o = values.optJSONObject(key);
            // Entries that are not objects carry no type tag and are skipped.
            if (o == null) {
                continue;
            }
            try {
                // A tag matching no case is ignored, and a JSONException on one key skips only
                // that key while the rest still get written.
                switch (o.getString("t")) {
                    case "b":
                        e.putBoolean(key, o.getBoolean("v"));
                        break;
                    case "s":
                        e.putString(key, o.getString("v"));
                        break;
                    case "i":
                        e.putInt(key, o.getInt("v"));
                        break;
                    case "l":
                        e.putLong(key, o.getLong("v"));
                        break;
                    case "f":
                        // JSON keeps the float as a double, so it is narrowed back for putFloat.
                        e.putFloat(key, (float) o.getDouble("v"));
                        break;
                    case "ss": {
                        JSONArray a = o.getJSONArray("v");
                        // LinkedHashSet keeps the array order, though SharedPreferences does not
                        // promise to keep it.
                        Set<String> set = new LinkedHashSet<>();
                        for (int i = 0; i < a.length(); i++) {
                            set.add(a.getString(i));
                        }
                        e.putStringSet(key, set);
                        break;
                    }
                    case "n": // the key was unset when captured
                        e.remove(key);
                        break;
                }
            } catch (JSONException ignored) {
            }
        }
        // commit makes the settings visible and stored before apply goes on to mark the profile
        // active.
        e.commit();
    }

    private static JSONObject capture(Context context)
    {
        // getAll holds only keys that have been written, so declared keys never set are absent and
        // come back null below.
        Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        JSONObject out = new JSONObject();
        Set<String> keys = new LinkedHashSet<>(keys(context));
        // EXTRA_KEYS are added to a copy, leaving the cached settingKeys set unchanged.
        Collections.addAll(keys, EXTRA_KEYS);
        for (String key : keys) {
            Object v = all.get(key);
            try {
                if (v == null) {
                    // Unset keys are recorded as "n" so applying this profile later removes any
                    // value set since, rather than leaving it in place.
                    out.put(key, new JSONObject().put("t", "n"));
                }
                else if (v instanceof Boolean) {
                    out.put(key, new JSONObject().put("t", "b").put("v", v));
                }
                else if (v instanceof String) {
                    out.put(key, new JSONObject().put("t", "s").put("v", v));
                }
                else if (v instanceof Integer) {
                    out.put(key, new JSONObject().put("t", "i").put("v", v));
                }
                else if (v instanceof Long) {
                    out.put(key, new JSONObject().put("t", "l").put("v", v));
                }
                else if (v instanceof Float) {
                    // JSON has no float type, so the value is stored as a double and narrowed back
                    // in writeValues.
                    out.put(key, new JSONObject().put("t", "f").put("v", ((Float) v).doubleValue()));
                }
                else if (v instanceof Set) {
                    JSONArray a = new JSONArray();
                    for (Object o : (Set<?>) v) {
                        // Set members are stored as strings, matching the string sets
                        // SharedPreferences holds.
                        a.put(String.valueOf(o));
                    }
                    out.put(key, new JSONObject().put("t", "ss").put("v", a));
                }
            } catch (JSONException ignored) {
            }
        }
        return out;
    }

    /** Keys of the preferences declared in preferences.xml, minus the excluded ones; cached. */
    private static synchronized Set<String> keys(Context context)
    {
        // The preferences resource is parsed only once per process; after that every call gets the
        // same set.
        if (settingKeys != null) {
            return settingKeys;
        }
        Set<String> keys = new LinkedHashSet<>();
        try (XmlResourceParser xml = context.getResources().getXml(R.xml.preferences)) {
            int ev;
            while ((ev = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only elements with an android:key attribute count, so categories and screens
                // without a key are skipped.
                String key = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
                if (key == null || EXCLUDED.contains(key)) {
                    continue;
                }
                boolean skip = false;
                for (String prefix : EXCLUDED_PREFIXES) {
                    if (key.startsWith(prefix)) {
                        skip = true;
                        break;
                    }
                }
                if (!skip) {
                    keys.add(key);
                }
            }
        } catch (Exception ignored) {
        }
        settingKeys = keys;
        return keys;
    }

    // ---- summary, shown under each name in the pickers ----

    private static String get(Profile p, String key)
    {
        JSONObject o = p.values.optJSONObject(key);
        // Keys captured as unset count as absent, and so does a missing key.
        if (o == null || o.optString("t").equals("n")) {
            return null;
        }
        // Any stored value is turned into text, e.g. a boolean true becomes "true" and an int
        // 20000 becomes "20000".
        return o.opt("v") != null ? String.valueOf(o.opt("v")) : null;
    }

    public static String summary(Context context, Profile p)
    {
        List<String> bits = new ArrayList<>();

        String res = get(p, "list_resolution");
        // When a profile has no resolution, the text 1280x720 is shown.
        bits.add(res != null ? res : "1280x720");

        String fps = get(p, "list_fps");
        // A missing frame rate shows as 60, e.g. a stored "120" gives "120 FPS".
        bits.add((fps != null ? fps : "60") + " FPS");

        String bitrate = get(p, "seekbar_bitrate_kbps");
        if (bitrate != null) {
            try {
                // Converts kbps to whole Mbps, e.g. 20000 gives 20 and 15500 gives 15.5, rounded
                // to 16; a non-numeric value adds no bitrate entry at all.
                bits.add(Math.round(Integer.parseInt(bitrate) / 1000.0) + " Mbps");
            } catch (NumberFormatException ignored) {
            }
        }

        String audio = get(p, "list_audio_config");
        // An unset value or "2" shows stereo, "51" shows 5.1, and any other value shows 7.1.
        bits.add(audio == null || audio.equals("2") ? context.getString(R.string.audio_layout_stereo)
                : context.getString(audio.equals("51") ? R.string.audio_layout_51 : R.string.audio_layout_71));

        // The keyboard note appears only for a captured boolean true, which get turns into "true".
        if ("true".equals(get(p, "checkbox_input_panel_on_start"))) {
            bits.add(context.getString(R.string.profile_summary_keyboard));
        }

        String orientation = orientationOf(context, p.id);
        if (orientation != null) {
            bits.add(context.getString("portrait".equals(orientation)
                    ? R.string.profile_summary_portrait : R.string.profile_summary_landscape));
        }

        // For example, 1920x1080, 60 FPS and 20 Mbps with stereo become "1920x1080 · 60 FPS · 20
        // Mbps" followed by the stereo label.
        return TextUtils.join(" \u00b7 ", bits);
    }
}
