/*
 * Holds a columns-by-rows cell grid of buttons and converts it to and from one JSON string in
 * SharedPreferences. Each button sends either a chord of Android keycodes or a named panel
 * command. load falls back to the built-in 6x5 layout when nothing is stored or the JSON can't be
 * parsed. Otherwise it clamps both dimensions to 1..12 and trims the buttons with fitToGrid.
 * Callers change the shared buttons list and geometry fields directly. at and fits both read that
 * list: at looks up a cell, and fits checks bounds and overlap before an edit is applied.
 */
package com.limelight.binding.input.panel;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout model for the bottom-screen button grid: a {@code columns} x {@code rows} cell grid of
 * arbitrarily sized/positioned buttons. Persisted as a single JSON blob in SharedPreferences.
 */
public final class HotkeyGrid {

    /**
     * save writes the layout JSON under this key, load reads it and reset removes it.
     */
    private static final String PREF_KEY = "bottom_screen_grid";

    static final String CMD_MENU = "menu";            // open the quick menu
    static final String CMD_PAGE_KEYBOARD = "page_keyboard";
    static final String CMD_PAGE_SYSTEM = "page_system";
    static final String CMD_PAGE_TRACKPAD = "page_trackpad";
    static final String CMD_CLICK_LEFT = "click_left";
    static final String CMD_CLICK_RIGHT = "click_right";
    static final String CMD_CLICK_MIDDLE = "click_middle";
    static final String CMD_SCROLL_UP = "scroll_up";
    static final String CMD_SCROLL_DOWN = "scroll_down";
    static final String CMD_CLIPBOARD_SEND = "clipboard_send";
    static final String CMD_CLIPBOARD_GET = "clipboard_get";
    static final String CMD_DISCONNECT = "disconnect";

    /**
     * Every command identifier defined above, in declaration order.
     */
    static final String[] COMMANDS = {
            CMD_MENU, CMD_PAGE_KEYBOARD, CMD_PAGE_SYSTEM, CMD_PAGE_TRACKPAD,
            CMD_CLICK_LEFT, CMD_CLICK_RIGHT, CMD_CLICK_MIDDLE, CMD_SCROLL_UP, CMD_SCROLL_DOWN,
            CMD_CLIPBOARD_SEND, CMD_CLIPBOARD_GET, CMD_DISCONNECT,
    };

    /**
     * Maps a command identifier to display text. An identifier not listed here is returned
     * unchanged, so it still shows as its raw string. A null argument throws NullPointerException,
     * because Java's switch on a String rejects null.
     */
    static String commandName(String command) {
        switch (command) {
            case CMD_MENU: return "Quick menu";
            case CMD_PAGE_KEYBOARD: return "Show keyboard";
            case CMD_PAGE_SYSTEM: return "Show system keys";
            case CMD_PAGE_TRACKPAD: return "Show trackpad";
            case CMD_CLICK_LEFT: return "Left click";
            case CMD_CLICK_RIGHT: return "Right click";
            case CMD_CLICK_MIDDLE: return "Middle click";
            case CMD_SCROLL_UP: return "Scroll up";
            case CMD_SCROLL_DOWN: return "Scroll down";
            case CMD_CLIPBOARD_SEND: return "Send clipboard to PC";
            case CMD_CLIPBOARD_GET: return "Get PC clipboard";
            case CMD_DISCONNECT: return "Disconnect";
            default: return command;
        }
    }

    /**
     * Covers cells col..col+width-1 and row..row+height-1. The fields stay mutable after
     * construction: fitToGrid and edit-mode drags rewrite them.
     */
    public static final class Button {
        String label;
        int[] codes;          // KeyEvent keycodes
        String command;       // non-null => panel command (see CMD_*) instead of keys
        int col, row, width, height;

        Button(String label, int[] codes, String command, int col, int row, int width, int height) {
            this.label = label;
            // Null codes become an empty array, so save and any iteration over codes never meet
            // null. Buttons built with command() always get this empty array.
            this.codes = codes != null ? codes : new int[0];
            this.command = command;
            // Sizes are floored to 1, so a stored w of 0 or -3 becomes 1.
            this.col = col; this.row = row; this.width = Math.max(1, width); this.height = Math.max(1, height);
        }

        /**
         * Ranges are half-open. A 2x1 button at (2,0) contains (2,0) and (3,0) but not (4,0).
         */
        boolean contains(int c, int r) {
            return c >= col && c < col + width && r >= row && r < row + height;
        }

        boolean overlaps(int c, int r, int w, int h) {
            // Interval-intersection test on both axes, so rectangles that only share an edge don't
            // overlap. For a button at col 0 with width 2 and a candidate at c=2, the test 2 < 2
            // is false.
            return c < col + width && col < c + w && r < row + height && row < r + h;
        }
    }

    int columns;
    int rows;
    /**
     * Order matters: at searches from the end, so where buttons overlap the later entry wins.
     */
    final List<Button> buttons = new ArrayList<>();

    private static Button keys(String label, int col, int row, int w, int h, int... codes) {
        return new Button(label, codes, null, col, row, w, h);
    }

    private static Button command(String label, String command, int col, int row, int w, int h) {
        return new Button(label, null, command, col, row, w, h);
    }

    /** Default layout: a 6x5 pad with chords, navigation keys, and mode-switch commands. */
    static HotkeyGrid defaults() {
        // The default buttons all lie inside 6x5 and none overlap. Cells (0,2), (2,2), (3,2) and
        // (3,3) are left empty.
        HotkeyGrid g = new HotkeyGrid();
        g.columns = 6;
        g.rows = 5;

        // row 0: menu + oft-used keys
        g.buttons.add(keys("Esc", 0, 0, 1, 1, KeyEvent.KEYCODE_ESCAPE));
        g.buttons.add(keys("Tab", 1, 0, 1, 1, KeyEvent.KEYCODE_TAB));
        g.buttons.add(keys("Alt+Tab", 2, 0, 2, 1, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_TAB));
        g.buttons.add(keys("Win", 4, 0, 1, 1, KeyEvent.KEYCODE_META_LEFT));
        g.buttons.add(command("Menu", CMD_MENU, 5, 0, 1, 1));
        // row 1: clipboard + alt-f4
        g.buttons.add(keys("Copy", 0, 1, 1, 1, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C));
        g.buttons.add(keys("Paste", 1, 1, 1, 1, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V));
        g.buttons.add(keys("Undo", 2, 1, 1, 1, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Z));
        g.buttons.add(keys("Save", 3, 1, 1, 1, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_S));
        g.buttons.add(keys("Alt+F4", 4, 1, 2, 1, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_F4));
        // rows 2-3: arrow cluster + enter
        g.buttons.add(keys("\u2191", 1, 2, 1, 1, KeyEvent.KEYCODE_DPAD_UP));
        // Spans cols 4-5 and rows 2-3, to the right of the arrow cluster.
        g.buttons.add(keys("Enter", 4, 2, 2, 2, KeyEvent.KEYCODE_ENTER));
        g.buttons.add(keys("\u2190", 0, 3, 1, 1, KeyEvent.KEYCODE_DPAD_LEFT));
        g.buttons.add(keys("\u2193", 1, 3, 1, 1, KeyEvent.KEYCODE_DPAD_DOWN));
        g.buttons.add(keys("\u2192", 2, 3, 1, 1, KeyEvent.KEYCODE_DPAD_RIGHT));
        // row 4: mode switches + mouse buttons
        g.buttons.add(command("Keyboard", CMD_PAGE_KEYBOARD, 0, 4, 2, 1));
        g.buttons.add(command("Trackpad", CMD_PAGE_TRACKPAD, 2, 4, 2, 1));
        g.buttons.add(command("Left", CMD_CLICK_LEFT, 4, 4, 1, 1));
        g.buttons.add(command("Right", CMD_CLICK_RIGHT, 5, 4, 1, 1));
        return g;
    }

    static HotkeyGrid load(SharedPreferences prefs) {
        // A missing key, as after reset, yields the defaults.
        String json = prefs.getString(PREF_KEY, null);
        if (json == null) {
            return defaults();
        }
        try {
            JSONObject o = new JSONObject(json);
            HotkeyGrid g = new HotkeyGrid();
            // For example, a stored 20 becomes 12 and a stored 0 becomes 1.
            g.columns = clamp(o.getInt("columns"), 1, 12);
            g.rows = clamp(o.getInt("rows"), 1, 12);
            JSONArray arr = o.getJSONArray("buttons");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject b = arr.getJSONObject(i);
                // codes is optional and yields an empty array when absent. An entry that getInt
                // can't read throws, which sends the whole load to the defaults.
                JSONArray c = b.optJSONArray("codes");
                int[] codes = new int[c != null ? c.length() : 0];
                for (int j = 0; j < codes.length; j++) {
                    codes[j] = c.getInt(j);
                }
                // The label defaults to "?". command is kept only if the key is present. col, row,
                // w and h are required, and any missing one throws.
                g.buttons.add(new Button(b.optString("label", "?"), codes,
                        b.has("command") ? b.getString("command") : null,
                        b.getInt("col"), b.getInt("row"), b.getInt("w"), b.getInt("h")));
            }
            // Required because the clamped dimensions can be smaller than what the stored buttons
            // span.
            g.fitToGrid();
            return g;
        } catch (JSONException e) {
            return defaults();
        }
    }

    /**
     * Writes the keys load reads, storing width and height as w and h. command is omitted when
     * null, so load's has() check restores null. codes is always written, as an empty array for
     * command buttons. apply() persists asynchronously.
     */
    void save(SharedPreferences prefs) {
        try {
            JSONObject root = new JSONObject()
                    .put("columns", columns)
                    .put("rows", rows);
            JSONArray arr = new JSONArray();
            for (Button b : buttons) {
                JSONObject o = new JSONObject()
                        .put("label", b.label)
                        .put("col", b.col).put("row", b.row)
                        .put("w", b.width).put("h", b.height);
                if (b.command != null) {
                    o.put("command", b.command);
                }
                JSONArray c = new JSONArray();
                for (int code : b.codes) {
                    c.put(code);
                }
                o.put("codes", c);
                arr.put(o);
            }
            root.put("buttons", arr);
            prefs.edit().putString(PREF_KEY, root.toString()).apply();
        } catch (JSONException ignored) {
            // Serialization of our own data can't realistically fail
        }
    }

    /** Forgets the saved layout; the next load yields the defaults. */
    static void reset(SharedPreferences prefs) {
        prefs.edit().remove(PREF_KEY).apply();
    }

    /** Drops buttons that start outside the grid and trims the rest to fit inside it. */
    void fitToGrid() {
        // For example, in a 4x3 grid a button at col 2 with width 3 shrinks to min(3, 4-2) = 2. A
        // button starting at col 4 is dropped.
        List<Button> keep = new ArrayList<>();
        for (Button b : buttons) {
            if (b.col < columns && b.row < rows) {
                b.width = Math.min(b.width, columns - b.col);
                b.height = Math.min(b.height, rows - b.row);
                keep.add(b);
            }
        }
        // The list is refilled in place because the field is final, and the original order is
        // kept.
        buttons.clear();
        buttons.addAll(keep);
    }

    /**
     * Returns null for an empty cell and for coordinates outside the grid, since no button
     * contains them.
     */
    Button at(int col, int row) {
        for (int i = buttons.size() - 1; i >= 0; i--) {            // later buttons paint on top
            if (buttons.get(i).contains(col, row)) {
                return buttons.get(i);
            }
        }
        return null;
    }

    /** Whether a button of the given size could sit at (col,row) without leaving the grid or
     * overlapping another button, optionally ignoring {@code ignore}. */
    boolean fits(int col, int row, int width, int height, Button ignore) {
        // For example, in a 6x5 grid col 4 with width 3 gives 7 > 6 and is rejected. Sizes below 1
        // are also refused, which covers shrinking resizes.
        if (col < 0 || row < 0 || width < 1 || height < 1
                || col + width > columns || row + height > rows) {
            return false;
        }
        for (Button b : buttons) {
            // ignore stops a button being dragged from colliding with its own current position.
            // With null, every button is checked.
            if (b != ignore && b.overlaps(col, row, width, height)) {
                return false;
            }
        }
        return true;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
