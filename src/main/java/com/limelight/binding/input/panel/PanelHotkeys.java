/*
 * Provides the stock hotkeys, the fixed table of main keys an editor may offer, and per-slot load,
 * save and reset of user hotkeys. Each slot is stored under "panel_hotkey_" plus its number as a
 * JSON object with a "label" string and a "codes" integer array. KEY_CODES and KEY_NAMES are
 * filled once by the static initializer as parallel lists, and keyCodes, keyNames and describe all
 * read them. Callers pass a slot number to load, save and reset.
 */
package com.limelight.binding.input.panel;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 11 editable hotkeys of the system keys page. Each slot is stored as one JSON string in the
 * default preferences; a slot never saved, or saved unreadably, gives its default.
 */
final class PanelHotkeys {

    /**
     * The codes array is kept as passed, not copied.
     */
    static final class Hotkey {
        final String label;
        /** KeyEvent key codes, modifiers first and the main key last. */
        final int[] codes;

        Hotkey(String label, int[] codes) {
            this.label = label;
            this.codes = codes;
        }
    }

    /**
     * Indexed directly by slot number, so valid slots run from 0 to 10.
     */
    private static final Hotkey[] DEFAULTS = {
            new Hotkey("Copy", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C}),
            new Hotkey("Paste", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V}),
            new Hotkey("Undo", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Z}),
            new Hotkey("Cut", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_X}),
            new Hotkey("All", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_A}),
            new Hotkey("Save", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_S}),
            new Hotkey("Find", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_F}),
            new Hotkey("Switch", new int[]{KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_TAB}),
            new Hotkey("Close", new int[]{KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_F4}),
            new Hotkey("Desktop", new int[]{KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_D}),
            new Hotkey("Tasks", new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT,
                    KeyEvent.KEYCODE_ESCAPE}),
    };

    /**
     * Parallel lists: the name at index i labels the code at index i.
     */
    private static final List<Integer> KEY_CODES = new ArrayList<>();
    private static final List<String> KEY_NAMES = new ArrayList<>();

    static {
        // Relies on KEYCODE_A through KEYCODE_Z being consecutive; for example 'C' gives KEYCODE_A
        // + 2, which is KEYCODE_C.
        for (char c = 'A'; c <= 'Z'; c++) {
            offer(KeyEvent.KEYCODE_A + (c - 'A'), String.valueOf(c));
        }
        for (int d = 0; d <= 9; d++) {
            offer(KeyEvent.KEYCODE_0 + d, String.valueOf(d));
        }
        // f runs 0 to 11, giving F1 through F12 from consecutive key codes.
        for (int f = 0; f < 12; f++) {
            offer(KeyEvent.KEYCODE_F1 + f, "F" + (f + 1));
        }
        // Named keys come last; in total there are 26 letters, 10 digits, 12 function keys and 16
        // named keys, 64 entries.
        offer(KeyEvent.KEYCODE_ESCAPE, "Esc");
        offer(KeyEvent.KEYCODE_TAB, "Tab");
        offer(KeyEvent.KEYCODE_ENTER, "Enter");
        offer(KeyEvent.KEYCODE_SPACE, "Space");
        offer(KeyEvent.KEYCODE_DEL, "Backspace");
        offer(KeyEvent.KEYCODE_FORWARD_DEL, "Delete");
        offer(KeyEvent.KEYCODE_INSERT, "Insert");
        offer(KeyEvent.KEYCODE_MOVE_HOME, "Home");
        offer(KeyEvent.KEYCODE_MOVE_END, "End");
        offer(KeyEvent.KEYCODE_PAGE_UP, "PgUp");
        offer(KeyEvent.KEYCODE_PAGE_DOWN, "PgDn");
        offer(KeyEvent.KEYCODE_DPAD_UP, "\u2191");
        offer(KeyEvent.KEYCODE_DPAD_DOWN, "\u2193");
        offer(KeyEvent.KEYCODE_DPAD_LEFT, "\u2190");
        offer(KeyEvent.KEYCODE_DPAD_RIGHT, "\u2192");
        offer(KeyEvent.KEYCODE_SYSRQ, "PrtSc");
    }

    private static void offer(int code, String name) {
        KEY_CODES.add(code);
        KEY_NAMES.add(name);
    }

    private PanelHotkeys() {
    }

    /**
     * For example, slot 3 is stored under panel_hotkey_3.
     */
    private static String key(int slot) {
        return "panel_hotkey_" + slot;
    }

    /**
     * Returns the shared default object, not a copy; a slot outside 0 to 10 throws
     * ArrayIndexOutOfBoundsException.
     */
    static Hotkey defaultFor(int slot) {
        return DEFAULTS[slot];
    }

    static Hotkey load(SharedPreferences prefs, int slot) {
        String json = prefs.getString(key(slot), null);
        if (json == null) {
            return defaultFor(slot);
        }
        try {
            JSONObject o = new JSONObject(json);
            // A missing "codes" array or "label", or a code that is not a number, throws
            // JSONException and falls back to the default.
            JSONArray c = o.getJSONArray("codes");
            int[] codes = new int[c.length()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = c.getInt(i);
            }
            return new Hotkey(o.getString("label"), codes);
        } catch (JSONException e) {
            return defaultFor(slot);
        }
    }

    static void save(SharedPreferences prefs, int slot, Hotkey hotkey) {
        try {
            JSONArray c = new JSONArray();
            for (int code : hotkey.codes) {
                c.put(code);
            }
            // Written as an object holding the label and the codes in their stored order.
            JSONObject o = new JSONObject().put("label", hotkey.label).put("codes", c);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString(key(slot), o.toString()).apply();
        } catch (JSONException ignored) {
            // Serialization of our own data can't realistically fail
        }
    }

    /** Forgets the saved hotkey of the slot; the next load gives its default. */
    static void reset(SharedPreferences prefs, int slot) {
        prefs.edit().remove(key(slot)).apply();
    }

    /** The main keys the hotkey editor offers, in the order of {@link #keyNames()}. */
    static List<Integer> keyCodes() {
        // Read-only views of the static list; a caller that needs to add entries must copy first.
        return Collections.unmodifiableList(KEY_CODES);
    }

    static List<String> keyNames() {
        return Collections.unmodifiableList(KEY_NAMES);
    }

    /** Names the codes, e.g. "Ctrl+Shift+Esc"; no codes give an empty string. */
    static String describe(int[] codes) {
        StringBuilder out = new StringBuilder();
        for (int code : codes) {
            // A '+' goes before every name except the first.
            if (out.length() > 0) {
                out.append('+');
            }
            int index = KEY_CODES.indexOf(code);
            // Modifiers are named through ModifierBank; other codes use the table name, or
            // KeyEvent.keyCodeToString for keys outside the table.
            if (ModifierBank.isModifier(code)) {
                out.append(ModifierBank.name(code));
            } else if (index >= 0) {
                out.append(KEY_NAMES.get(index));
            } else {
                out.append(KeyEvent.keyCodeToString(code));
            }
        }
        return out.toString();
    }
}
