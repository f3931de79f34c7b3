package com.limelight.binding.input.panel;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticky modifiers: a single tap "sticks" the modifier until the next non-modifier key
 * consumes it, a quick second tap locks it, and holding it makes it an ordinary held key.
 *
 * All views registered via {@link #addView} repaint on any state change.
 */
final class ModifierBank {

    private static final class Entry {
        /** 0 = off, 1 = one-shot (sticks until the next key), 2 = locked (sticks until tapped again). */
        int state = 0;
        /** Times the button is physically held; any value above 0 makes it a hold modifier. */
        int held = 0;
        /** A consuming key fired while held; lifting then stays quiet instead of toggling. */
        boolean usedWhileHeld = false;
        long lastTapAt = 0;
    }

    /**
     * This order fixes the order of codes from takeForKey and of the hotkey editor's checkboxes.
     */
    static final int[] ORDER = {
            KeyEvent.KEYCODE_CTRL_LEFT,
            KeyEvent.KEYCODE_ALT_LEFT,
            KeyEvent.KEYCODE_SHIFT_LEFT,
            KeyEvent.KEYCODE_META_LEFT,
    };

    static boolean isModifier(int vk) {
        return vk == KeyEvent.KEYCODE_CTRL_LEFT
                || vk == KeyEvent.KEYCODE_ALT_LEFT
                || vk == KeyEvent.KEYCODE_SHIFT_LEFT
                || vk == KeyEvent.KEYCODE_META_LEFT;
    }

    /**
     * Any code other than Ctrl, Alt or Meta, including non-modifiers, is named "Shift".
     */
    static String name(int vk) {
        switch (vk) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
                return "Ctrl";
            case KeyEvent.KEYCODE_ALT_LEFT:
                return "Alt";
            case KeyEvent.KEYCODE_META_LEFT:
                return "Win";
            default:
                return "Shift";
        }
    }

    private final SparseArray<Entry> entries = new SparseArray<>();
    private final List<View> views = new ArrayList<>();

    ModifierBank() {
        for (int vk : ORDER) {
            entries.put(vk, new Entry());
        }
    }

    void addView(View view) {
        views.add(view);
    }

    private void changed() {
        for (View v : views) {
            v.invalidate();
        }
    }

    int state(int vk) {
        // vk must be one of ORDER; only those codes have entries.
        return entries.get(vk).state;
    }

    boolean active(int vk) {
        Entry entry = entries.get(vk);
        return entry.state != 0 || entry.held > 0;
    }

    /** The modifier button is pressed. */
    void press(int vk) {
        Entry entry = entries.get(vk);
        // held counts overlapping presses; a new press clears usedWhileHeld.
        entry.held++;
        entry.usedWhileHeld = false;
        changed();
    }

    /**
     * A tap toggles through off -> stick -> locked; a Meta tap returns true instead of
     * changing its state.
     */
    boolean release(int vk, Runnable onSticky) {
        Entry entry = entries.get(vk);
        // Clamped at zero so a release after reset() cannot go negative.
        entry.held = Math.max(0, entry.held - 1);
        boolean metaTap = false;
        // Only the last release of a hold in which no key fired counts as a tap.
        if (entry.held == 0 && !entry.usedWhileHeld) {
            // Meta's state never changes here; the caller acts on the returned tap.
            if (vk == KeyEvent.KEYCODE_META_LEFT) {
                metaTap = true;
            } else {
                long now = SystemClock.uptimeMillis();
                if (entry.state == 0) {
                    entry.state = 1;
                } else if (entry.state == 1 && now - entry.lastTapAt < 350) {
                    entry.state = 2;
                    if (onSticky != null) {
                        onSticky.run();
                    }
                } else {
                    entry.state = 0;
                }
                entry.lastTapAt = now;
            }
        }
        changed();
        return metaTap;
    }

    /**
     * Snapshot of the modifiers that must accompany a key, consuming one-shot stickies.
     * {@code forceShift} adds SHIFT; codes already in {@code hardwareActive} are left out.
     */
    int[] takeForKey(boolean forceShift, int[] hardwareActive) {
        List<Integer> result = new ArrayList<>();
        for (int vk : ORDER) {
            Entry entry = entries.get(vk);
            // forceShift includes Shift even when its entry is off.
            boolean on = entry.state != 0 || entry.held > 0
                    || (forceShift && vk == KeyEvent.KEYCODE_SHIFT_LEFT);
            if (!on) {
                continue;
            }
            if (entry.held > 0) {
                entry.usedWhileHeld = true;
            }
            // One-shot modifiers are consumed by this key; locked ones stay.
            if (entry.state == 1) {
                entry.state = 0;
            }
            // Hardware-held codes still consume state but are left out so the caller does not send
            // them twice.
            if (!contains(hardwareActive, vk)) {
                result.add(vk);
            }
        }
        int[] codes = new int[result.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = result.get(i);
        }
        changed();
        return codes;
    }

    /**
     * usedWhileHeld and lastTapAt are left as they are.
     */
    void reset() {
        for (int vk : ORDER) {
            Entry entry = entries.get(vk);
            entry.state = 0;
            entry.held = 0;
        }
        changed();
    }

    private static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
