/*
 * These tests drive the input panel's system keys page through a started stream screen and compare
 * the host's logged input lines with expected press-and-release chords. systemPage opens a panel
 * on that page and drains the host log, so each later hostLog call returns only the lines a test
 * caused. longPress opens the hotkey editor dialog. Edits are written to the default shared
 * preferences, so a second panel in the same test loads them, and a bad saved entry falls back to
 * its slot's default.
 */
package com.limelight.binding.input.panel;

import static com.limelight.TestScreens.hostLog;
import static com.limelight.TestScreens.idle;
import static com.limelight.TestScreens.touch;
import static com.limelight.binding.input.panel.InputPanelTest.keyAt;
import static com.limelight.binding.input.panel.InputPanelTest.page;
import static com.limelight.binding.input.panel.InputPanelTest.tapKey;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.limelight.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** The system keys page and its 11 hotkeys, through the stream screen. */
@RunWith(RobolectricTestRunner.class)
public class PanelHotkeysTest {

    /**
     * Builds a fresh panel on the same started game each call, so calling it twice in one test
     * checks that saved hotkeys are reloaded.
     */
    private static InputPanel systemPage() {
        InputPanel panel = TestScreens.inputPanel(TestScreens.startGame());
        panel.show();
        // The chosen page is kept: a second panel opens on it already.
        if (page(panel, 2).getVisibility() != View.VISIBLE) {
            ((LinearLayout) panel.getChildAt(0)).getChildAt(3).performClick(); // Keys
        }
        // Runs pending main-looper work, then discards whatever the host logged so far so the
        // caller's first assertion starts clean.
        idle();
        hostLog();
        return panel;
    }

    /**
     * Presses in the given order and releases in reverse, e.g. chord(CTRL_LEFT, C) gives "key 113
     * down", "key 31 down", "key 31 up", "key 113 up"; no codes gives an empty list.
     */
    private static List<String> chord(int... codes) {
        List<String> out = new java.util.ArrayList<>();
        for (int code : codes) {
            out.add("key " + code + " down");
        }
        for (int i = codes.length - 1; i >= 0; i--) {
            out.add("key " + codes[i] + " up");
        }
        return out;
    }

    /**
     * The panel's first row holds the page tabs, and child 1 is a TextView that gathers a
     * bracketed label for each key sent.
     */
    private static String echo(InputPanel panel) {
        return ((TextView) ((LinearLayout) panel.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void systemKeysAndDefaultHotkeysSendTheirChords() {
        InputPanel panel = systemPage();
        View keys = page(panel, 2);
        tapKey(keys, 0.5f, 0, 5, 8); // Esc
        assertEquals(chord(KeyEvent.KEYCODE_ESCAPE), hostLog());
        tapKey(keys, 1.5f, 3, 5, 8); // slot 0: Copy
        assertEquals(chord(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C), hostLog());
        tapKey(keys, 7.5f, 4, 5, 8); // slot 10: Tasks
        assertEquals(chord(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_ESCAPE),
                hostLog());
        // A cancelled touch on a hotkey or on Win sends nothing.
        for (float[] xy : new float[][]{keyAt(keys, 1.5f, 3, 5, 8), keyAt(keys, 2.5f, 2, 5, 8)}) {
            // A touch that starts and is then cancelled 10 ms later never reaches the release that
            // would send the key.
            touch(keys, MotionEvent.ACTION_DOWN, 0, xy[0], xy[1]);
            touch(keys, MotionEvent.ACTION_CANCEL, 10, xy[0], xy[1]);
        }
        assertEquals(List.of(), hostLog());
        // Only the three keys that were sent appear here, so the cancelled touches left no trace
        // in the echo either.
        assertEquals("[Esc][Copy][Tasks]", echo(panel));
    }

    /**
     * Advancing the main looper by 600 ms before the lift lets any delayed long-press callback due
     * within that time run, and the latest dialog is taken as the editor it opened.
     */
    private static AlertDialog longPress(View keys, float unit, int row) {
        float[] xy = keyAt(keys, unit, row, 5, 8);
        touch(keys, MotionEvent.ACTION_DOWN, 0, xy[0], xy[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(keys, MotionEvent.ACTION_UP, 700, xy[0], xy[1]);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void longPressEditsAHotkeyThatIsKeptAndResetBringsTheDefault() {
        InputPanel panel = systemPage();
        View keys = page(panel, 2);
        AlertDialog editor = longPress(keys, 2.5f, 3); // slot 1: Paste
        // Opening the editor by a long press must not also send the hotkey.
        assertEquals(List.of(), hostLog());
        LinearLayout form = (LinearLayout) shadowOf(editor).getView();
        assertEquals("Paste", ((EditText) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(0)).setText(" ");
        // Checkbox index 0 is Ctrl and index 2 is Shift; index 1 is left as loaded.
        LinearLayout modifiers = (LinearLayout) form.getChildAt(1);
        ((CheckBox) modifiers.getChildAt(0)).setChecked(false); // Ctrl
        ((CheckBox) modifiers.getChildAt(2)).setChecked(true);  // Shift
        ((Spinner) form.getChildAt(2)).setSelection(PanelHotkeys.keyCodes().indexOf(KeyEvent.KEYCODE_F5));
        // The positive button saves the edit; idle lets its work finish before the next tap.
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        tapKey(keys, 2.5f, 3, 5, 8);
        assertEquals(chord(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_F5), hostLog());
        assertEquals("[Shift+F5]", echo(panel));

        // A new panel loads the saved hotkey.
        panel = systemPage();
        keys = page(panel, 2);
        tapKey(keys, 2.5f, 3, 5, 8);
        assertEquals(chord(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_F5), hostLog());

        // The neutral button resets the slot, so slot 1 is back to the default Paste chord,
        // Ctrl+V.
        longPress(keys, 2.5f, 3).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        tapKey(keys, 2.5f, 3, 5, 8);
        assertEquals(chord(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V), hostLog());
    }

    @Test
    public void anUnreadableSavedHotkeyGivesTheDefault() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager
                .getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // Slot 3 gets text that is not valid JSON.
        prefs.edit().putString("panel_hotkey_3", "{not json").commit();
        // Loading that slot gives slot 3's default, labelled Cut, and slot 10's default is
        // described as Ctrl+Shift+Esc; an empty code list is described as an empty string.
        assertEquals("Cut", PanelHotkeys.load(prefs, 3).label);
        assertEquals("Ctrl+Shift+Esc", PanelHotkeys.describe(PanelHotkeys.load(prefs, 10).codes));
        assertEquals("", PanelHotkeys.describe(new int[0]));
    }
}
