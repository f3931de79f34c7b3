/*
 * Exercises the button grid panel through a started Game. start opens the panel from the "Button
 * grid" menu item, takes its second child as the touch surface and its first as the toolbar, and
 * drains hostLog so each check starts empty. Touches are aimed at cell centres computed from the
 * grid's measured size for the default 6x5 layout, and the host's logged key and button events
 * show what play mode sends. Edit-mode tests fill in the button dialog's form and then reload
 * HotkeyGrid from default shared preferences, which also carry the layout into a new Game.
 * gridRules writes JSON under "bottom_screen_grid" directly to check how load clamps or rejects a
 * layout and how fits tests overlap.
 */
package com.limelight.binding.input.panel;

import static com.limelight.TestScreens.hostLog;
import static com.limelight.TestScreens.idle;
import static com.limelight.TestScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.limelight.Game;
import com.limelight.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The button grid on the stream screen: play mode, edit mode, and the layout rules. */
@RunWith(RobolectricTestRunner.class)
public class ButtonGridTest {
    /**
     * The default preferences HotkeyGrid.load reads; values written here before start() are in
     * place when the Game is created.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private Game game;
    private ButtonGridPanel panel;
    private View grid;

    private void start() {
        game = TestScreens.startGame();
        TestScreens.menu(game, "Button grid");
        panel = TestScreens.buttonGrid(game);
        // Child 0 is the toolbar row; child 1 receives the touches aimed at cells.
        grid = panel.getChildAt(1);
        // Discards host output from start-up and the menu so later assertions see only this test's
        // events.
        hostLog();
    }

    private View toolbar(int index) {
        // Toolbar positions used by these tests: 0 is Edit/Done, 1 Reset, 2 Hide.
        return ((LinearLayout) panel.getChildAt(0)).getChildAt(index);
    }

    /** The centre of cell (col, row) of the default 6x5 grid. */
    private float[] cell(float col, float row) {
        // Example: on a 600x500 grid, cell(2.5, 0) gives x = 3.0 * 100 = 300 and y = 0.5 * 100 =
        // 50, the border between columns 2 and 3; cell(-0.25, -0.25) gives (25, 25), a quarter
        // cell into the top-left corner of (0, 0).
        return new float[]{(col + 0.5f) * grid.getWidth() / 6f, (row + 0.5f) * grid.getHeight() / 5f};
    }

    private void press(int action, long time, float[]... cells) {
        // Flattens the cells into the x,y pairs touch expects; cells[i] becomes pointer i, so
        // later events of a gesture must list the fingers still down in their original order.
        float[] xy = new float[cells.length * 2];
        for (int i = 0; i < cells.length; i++) {
            xy[2 * i] = cells[i][0];
            xy[2 * i + 1] = cells[i][1];
        }
        touch(grid, action, time, xy);
    }

    private void tapCell(float col, float row) {
        // Down and up at the same point 10 ms apart; idle then lets any dialog or command posted
        // by the tap run before the caller looks.
        press(MotionEvent.ACTION_DOWN, 0, cell(col, row));
        press(MotionEvent.ACTION_UP, 10, cell(col, row));
        idle();
    }

    private void drag(float[] from, float dCols, float dRows) {
        // Offsets are in cells: on a 600x500 grid, dCols 1 adds 100 px and dRows 2 adds 200 px.
        float[] to = {from[0] + dCols * grid.getWidth() / 6f, from[1] + dRows * grid.getHeight() / 5f};
        press(MotionEvent.ACTION_DOWN, 0, from);
        // A single MOVE jumps straight to the target with no steps in between, and no idle follows
        // the UP.
        press(MotionEvent.ACTION_MOVE, 10, to);
        press(MotionEvent.ACTION_UP, 20, to);
    }

    @Test
    public void playSendsKeysOfSeveralButtonsAtOnceAndRunsCommands() {
        // Written before start() so the Game reads it while being created.
        prefs.edit().putString("panel_lower_page", "none").commit();
        start();
        assertTrue(panel.isShowing());
        // Pointer index 1 is packed into the action's index bits, marking the second finger as the
        // one going down or up.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        press(MotionEvent.ACTION_DOWN, 0, cell(0, 0));             // Esc
        // Esc stays held while the second finger lands, so the log shows both chords down before
        // any release.
        press(second, 5, cell(0, 0), cell(2.5f, 0));               // Alt+Tab
        press(secondUp, 10, cell(0, 0), cell(2.5f, 0));
        press(MotionEvent.ACTION_UP, 15, cell(0, 0));
        // Releases nest: the chord's keys come up in reverse press order, Tab before Alt, and Esc,
        // pressed first, comes up last.
        assertEquals(List.of("key " + KeyEvent.KEYCODE_ESCAPE + " down",
                "key " + KeyEvent.KEYCODE_ALT_LEFT + " down", "key " + KeyEvent.KEYCODE_TAB + " down",
                "key " + KeyEvent.KEYCODE_TAB + " up", "key " + KeyEvent.KEYCODE_ALT_LEFT + " up",
                "key " + KeyEvent.KEYCODE_ESCAPE + " up"), hostLog());

        tapCell(4, 4); // Left
        // A mouse-button cell logs button 1 rather than a key.
        assertEquals(List.of("button 1 down", "button 1 up"), hostLog());

        tapCell(2.5f, 4); // Trackpad
        InputPanel inputPanel = TestScreens.inputPanel(game);
        assertTrue(inputPanel.isShowing());
        // The trackpad cell runs a command instead of sending input: it shows the input panel with
        // its second page visible.
        assertEquals(View.VISIBLE, InputPanelTest.page(inputPanel, 1).getVisibility());

        toolbar(2).performClick(); // Hide
        assertFalse(panel.isShowing());
    }

    /** Edit mode: a tap on an empty cell opens the dialog; this fills it in and saves. */
    private void addButton(float col, float row, String label, int action, int key, boolean ctrl) {
        tapCell(col, row);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Form children by index: 0 label, 1 action spinner, 2 row of modifier toggles, 3 key
        // spinner.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(label);
        ((Spinner) form.getChildAt(1)).setSelection(action);
        ((LinearLayout) form.getChildAt(2)).getChildAt(0).performClick();
        // The first toggle is clicked once when ctrl is set and a second time otherwise, which
        // returns it to its starting state.
        if (!ctrl) {
            ((LinearLayout) form.getChildAt(2)).getChildAt(0).performClick();
        }
        ((Spinner) form.getChildAt(3)).setSelection(PanelHotkeys.keyCodes().indexOf(key) + 1); // after "None"
        // The positive button saves the form; idle runs the work it posts before the caller
        // reloads the preferences.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void clipboardButtonsSendAndFetchTheText() {
        start();
        toolbar(0).performClick(); // Edit
        // The offset of 1 accounts for the action spinner's entry 0, which the edit test below
        // uses for a plain key button.
        int send = 1 + java.util.Arrays.asList(HotkeyGrid.COMMANDS).indexOf("clipboard_send");
        int get = 1 + java.util.Arrays.asList(HotkeyGrid.COMMANDS).indexOf("clipboard_get");
        // Key A is set, but the assertions below only check clipboard effects.
        addButton(0, 2, "", send, KeyEvent.KEYCODE_A, false);
        addButton(2, 2, "", get, KeyEvent.KEYCODE_A, false);
        toolbar(0).performClick(); // Done

        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", ""));
        // An empty primary clip gives the toast below.
        tapCell(0, 2);
        assertEquals("The clipboard is empty", ShadowToast.getTextOfLatestToast());
        // Before setClipboard the host has no text, so fetching reports that instead of touching
        // the phone's clip.
        tapCell(2, 2);
        assertEquals("The PC has no clipboard text", ShadowToast.getTextOfLatestToast());

        clipboard.setPrimaryClip(ClipData.newPlainText("t", "hello"));
        tapCell(0, 2);
        // Sending copies the phone clip's text to the host.
        assertEquals("hello", TestScreens.host(game).getClipboard());
        TestScreens.host(game).setClipboard("from pc");
        tapCell(2, 2);
        // Fetching writes the host's text into the phone's primary clip and confirms it with a
        // toast.
        assertEquals("from pc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied the PC clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAddsChangesDeletesMovesAndResizesAndTheLayoutIsKept() {
        start();
        toolbar(0).performClick(); // Edit
        tapCell(0, 0);
        assertEquals(List.of(), hostLog()); // edit mode sends nothing

        // The Esc button's dialog is open: Cancel it, then add Ctrl+F5 with a blank label.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog must close before the next cell is tapped.
        idle();
        // A label of one space counts as blank: the saved button is named from its keys, as
        // "Ctrl+F5", one cell wide.
        addButton(3, 3, " ", 0, KeyEvent.KEYCODE_F5, true);
        // Edits are written straight to preferences, so a reload sees them without restarting the
        // screen.
        HotkeyGrid saved = HotkeyGrid.load(prefs);
        HotkeyGrid.Button added = saved.at(3, 3);
        assertEquals("Ctrl+F5", added.label);
        assertEquals(1, added.width);

        // Change its label, then delete it.
        tapCell(3, 3);
        // Tapping an existing button opens its dialog already filled in; only the label is changed
        // here.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("Refresh");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Refresh", HotkeyGrid.load(prefs).at(3, 3).label);
        tapCell(3, 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button deletes: the cell is empty after reloading.
        idle();
        assertNull(HotkeyGrid.load(prefs).at(3, 3));

        // Renaming the modifier-only Win button keeps its keys.
        tapCell(4, 0);
        // Cell (4, 0) holds the Win button, which has a modifier and no main key; the restart
        // below checks that the rename kept META.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("Start");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // A button moves when taken away from its bottom-right corner.
        drag(cell(-0.25f, -0.25f), 0, 2); // Esc into the free cell (0, 2)
        // A quarter cell into (0, 2), where Esc now sits; moving it one cell right and down would
        // overlap the down arrow at (1, 3), so it stays.
        drag(cell(-0.25f, 1.75f), 1, 1);  // onto the down arrow: refused
        assertEquals("Esc", HotkeyGrid.load(prefs).at(0, 2).label);
        // The up arrow grows from its bottom-right corner into the free cell (2, 2).
        float density = game.getResources().getDisplayMetrics().density;
        // The up arrow ends at the right edge of column 1 and the bottom of row 2; 8 dp inside
        // that corner grabs its resize handle. Example: 600x500 grid, density 2 gives (184, 284).
        float[] upCorner = {2 * grid.getWidth() / 6f - 8 * density, 3 * grid.getHeight() / 5f - 8 * density};
        drag(upCorner, 1, 0);
        // at(2, 2) now finds the up arrow through the second column it grew into.
        assertEquals(2, HotkeyGrid.load(prefs).at(2, 2).width);
        assertEquals("\u2191", HotkeyGrid.load(prefs).at(2, 2).label);

        // A new stream screen has the same layout; Reset brings back the defaults.
        start();
        // Esc, moved to (0, 2), now sends its key from there.
        tapCell(0, 2);
        assertEquals(List.of("key " + KeyEvent.KEYCODE_ESCAPE + " down", "key " + KeyEvent.KEYCODE_ESCAPE + " up"),
                hostLog());
        tapCell(4, 0); // Start
        assertEquals(List.of("key " + KeyEvent.KEYCODE_META_LEFT + " down", "key " + KeyEvent.KEYCODE_META_LEFT + " up"),
                hostLog());
        toolbar(1).performClick(); // Reset
        // Reset writes the defaults back to preferences: Esc returns to (0, 0) and (0, 2) is empty
        // again.
        assertEquals("Esc", HotkeyGrid.load(prefs).at(0, 0).label);
        assertNull(HotkeyGrid.load(prefs).at(0, 2));
    }

    @Test
    public void gridRules() throws Exception {
        prefs.edit().putString("bottom_screen_grid", "{\"columns\":4,\"rows\":2,\"buttons\":[{\"label\":\"x\"}]}")
                .commit();
        assertEquals(6, HotkeyGrid.load(prefs).columns); // a bad button: the defaults

        prefs.edit().putString("bottom_screen_grid", "{\"columns\":20,\"rows\":3,\"buttons\":["
                + "{\"label\":\"wide\",\"col\":10,\"row\":0,\"w\":5,\"h\":9},"
                + "{\"label\":\"out\",\"col\":12,\"row\":0,\"w\":1,\"h\":1},"
                + "{\"label\":\"top\",\"col\":11,\"row\":1,\"w\":1,\"h\":1,\"command\":\"menu\"}]}").commit();
        // Clamping example: 20 columns is cut to 12; wide at column 10 is cut to 12 - 10 = 2
        // columns and to the 3 rows; "out" at column 12 lies past the last column and is dropped,
        // leaving 2 buttons.
        HotkeyGrid g = HotkeyGrid.load(prefs);
        assertEquals(12, g.columns);
        assertEquals(2, g.buttons.size());
        HotkeyGrid.Button wide = g.buttons.get(0);
        assertEquals(2, wide.width);
        assertEquals(3, wide.height);
        assertEquals("top", g.at(11, 1).label);  // later buttons win
        // (10, 1) lies inside wide's 2x3 area and outside top's cell.
        assertEquals("wide", g.at(10, 1).label);

        assertFalse(g.fits(11, 0, 2, 1, null));  // past the right edge
        assertFalse(g.fits(-1, 0, 1, 1, null));
        assertFalse(g.fits(9, 0, 2, 1, null));   // overlaps wide
        assertTrue(g.fits(8, 0, 2, 1, null));    // shares an edge only
        assertTrue(g.fits(10, 0, 1, 3, wide));  // ignoring itself
    }
}
