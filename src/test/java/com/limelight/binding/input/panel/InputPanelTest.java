/*
 * Tests the on-screen input panel inside a started Game; before each test the panel is shown, the
 * looper drained and the log cleared, so hostLog starts empty. Keys are hit at positions computed
 * from the keyboard view's measured size, a 3 dp inset and a grid of key-width units and rows, and
 * results are read from the host log and the toolbar's echo text. ModifierBank is tested on its
 * own for held, one-shot, locked and Win-tap states. Other tests cover split versus float layout,
 * hiding, the quick menu toggle and the grip height saved in default shared preferences.
 */
package com.limelight.binding.input.panel;

import static com.limelight.TestScreens.hostLog;
import static com.limelight.TestScreens.idle;
import static com.limelight.TestScreens.tap;
import static com.limelight.TestScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limelight.Game;
import com.limelight.TestScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The input panel as the stream screen joins it: typing, layout, grip. */
@RunWith(RobolectricTestRunner.class)
public class InputPanelTest {
    private Game game;
    private InputPanel panel;

    @Before
    public void startStream() {
        game = TestScreens.startGame();
        panel = TestScreens.inputPanel(game);
        panel.show();
        idle();
        // Clears output from showing the panel so each test's first hostLog holds only its own
        // keys.
        ShadowLog.clear();
    }

    private View toolbar(int index) {
        // Toolbar positions used here: 0 grip, 1 echo text, 4 Split/Float toggle, 5 Hide.
        return ((LinearLayout) panel.getChildAt(0)).getChildAt(index);
    }

    static View page(InputPanel panel, int index) {
        // Child 1 holds the pages; page 0 is the keyboard, and the button grid's trackpad command
        // shows page 1.
        return ((LinearLayout) panel.getChildAt(1)).getChildAt(index);
    }

    /** Taps the key whose centre is {@code unit} key widths from the left, in {@code row}. */
    static void tapKey(View keyboard, float unit, int row, int rows, float units) {
        float[] xy = keyAt(keyboard, unit, row, rows, units);
        tap(keyboard, xy[0], xy[1]);
    }

    static float[] keyAt(View keyboard, float unit, int row, int rows, float units) {
        // Example: density 2 gives a 6 px inset; a 612x312 keyboard with 10 units and 5 rows has
        // 60x60 keys, so unit 5.5 in row 1 lands at (336, 96).
        float pad = 3 * keyboard.getResources().getDisplayMetrics().density;
        float keyW = (keyboard.getWidth() - 2 * pad) / units;
        float keyH = (keyboard.getHeight() - 2 * pad) / rows;
        // unit is measured in key widths from the left inset, not as a key index, so half units
        // reach key centres and wider keys are hit at an offset such as 9.25.
        return new float[]{pad + unit * keyW, pad + (row + 0.5f) * keyH};
    }

    private void typeLetter(int indexInTopRow) {
        // Row 0 holds the digits, so the top letter row is row 1 of 5; adding 0.5 aims at the
        // centre of key n of 10.
        tapKey(page(panel, 0), indexInTopRow + 0.5f, 1, 5, 10);
    }

    private String echo() {
        return ((TextView) toolbar(1)).getText().toString();
    }

    @Test
    public void typedLettersReachTheHostAndTheEcho() {
        typeLetter(5); // y
        typeLetter(2); // e
        typeLetter(4); // t
        // Each tap is a full down and up, so keys never overlap in the log.
        assertEquals(List.of(
                "key " + KeyEvent.KEYCODE_Y + " down", "key " + KeyEvent.KEYCODE_Y + " up",
                "key " + KeyEvent.KEYCODE_E + " down", "key " + KeyEvent.KEYCODE_E + " up",
                "key " + KeyEvent.KEYCODE_T + " down", "key " + KeyEvent.KEYCODE_T + " up"), hostLog());
        assertEquals("yet", echo());

        // Backspace, the last key of the Shift row, sends DEL and erases one character.
        tapKey(page(panel, 0), 9.25f, 3, 5, 10);
        assertEquals(List.of("key " + KeyEvent.KEYCODE_DEL + " down", "key " + KeyEvent.KEYCODE_DEL + " up"),
                hostLog());
        assertEquals("ye", echo());
    }

    @Test
    public void symbolLayerSendsShiftAroundItsKeyAndTheLayerKeyGoesBack() {
        View keyboard = page(panel, 0);
        tapKey(keyboard, 0.75f, 4, 5, 10); // ?123
        tapKey(keyboard, 1.5f, 0, 5, 10);  // @
        // On the symbol layer the digit key is wrapped in Shift down and up, and Shift is released
        // last.
        assertEquals(List.of(
                "key " + KeyEvent.KEYCODE_SHIFT_LEFT + " down", "key " + KeyEvent.KEYCODE_2 + " down",
                "key " + KeyEvent.KEYCODE_2 + " up", "key " + KeyEvent.KEYCODE_SHIFT_LEFT + " up"), hostLog());
        assertEquals("@", echo());

        // The same spot now toggles back, and the same key sends a plain 2 with no Shift.
        tapKey(keyboard, 0.75f, 4, 5, 10); // ABC
        tapKey(keyboard, 1.5f, 0, 5, 10);  // 2
        assertEquals(List.of("key " + KeyEvent.KEYCODE_2 + " down", "key " + KeyEvent.KEYCODE_2 + " up"), hostLog());
    }

    @Test
    public void stickyShiftIsOneShotAndAQuickSecondTapLocksIt() {
        View keyboard = page(panel, 0);
        tapKey(keyboard, 0.75f, 3, 5, 10); // Shift: one-shot
        typeLetter(0);
        typeLetter(0);
        // The one-shot Shift capitalises only the first letter.
        assertEquals("Qq", echo());

        tapKey(keyboard, 0.75f, 3, 5, 10);
        // The clock does not advance between the two taps, so the second counts as quick.
        tapKey(keyboard, 0.75f, 3, 5, 10); // quick second tap: locked
        typeLetter(1);
        typeLetter(1);
        assertEquals("QqWW", echo());
        // Drains the log so the last assertion sees only the final key.
        hostLog();
        // releaseAll clears the lock, so the next W goes out without Shift.
        panel.releaseAll();
        typeLetter(1);
        assertEquals(List.of("key " + KeyEvent.KEYCODE_W + " down", "key " + KeyEvent.KEYCODE_W + " up"), hostLog());
    }

    @Test
    public void modifierBankRules() {
        ModifierBank bank = new ModifierBank();
        // Held: the modifier goes with keys while down, and its release is no tap.
        bank.press(KeyEvent.KEYCODE_CTRL_LEFT);
        assertEquals(KeyEvent.KEYCODE_CTRL_LEFT, bank.takeForKey(false, null)[0]);
        assertFalse(bank.release(KeyEvent.KEYCODE_CTRL_LEFT, null));
        // State 0 is off; this test shows 1 after a single tap (one-shot) and 2 after a quick
        // second tap (locked).
        assertEquals(0, bank.state(KeyEvent.KEYCODE_CTRL_LEFT));
        assertEquals(0, bank.takeForKey(false, null).length);

        // Tap: one-shot, taken by one key only; a forced Shift joins it in ORDER.
        bank.press(KeyEvent.KEYCODE_ALT_LEFT);
        bank.release(KeyEvent.KEYCODE_ALT_LEFT, null);
        assertEquals(1, bank.state(KeyEvent.KEYCODE_ALT_LEFT));
        // true asks for a forced Shift, which comes after the one-shot Alt.
        int[] codes = bank.takeForKey(true, null);
        assertEquals(2, codes.length);
        assertEquals(KeyEvent.KEYCODE_ALT_LEFT, codes[0]);
        assertEquals(KeyEvent.KEYCODE_SHIFT_LEFT, codes[1]);
        // The one-shot Alt was used up by the previous call.
        assertEquals(0, bank.takeForKey(false, null).length);

        // A quick second tap locks; a third tap unlocks. Codes the hotkey holds itself are left out.
        boolean[] sticky = new boolean[1];
        bank.press(KeyEvent.KEYCODE_SHIFT_LEFT);
        bank.release(KeyEvent.KEYCODE_SHIFT_LEFT, null);
        bank.press(KeyEvent.KEYCODE_SHIFT_LEFT);
        // The second release is passed a callback, which runs when the modifier locks.
        bank.release(KeyEvent.KEYCODE_SHIFT_LEFT, () -> sticky[0] = true);
        assertTrue(sticky[0]);
        // Shift is locked, but the hotkey already holds Shift, so nothing is added.
        assertEquals(0, bank.takeForKey(false, new int[]{KeyEvent.KEYCODE_SHIFT_LEFT}).length);
        assertEquals(2, bank.state(KeyEvent.KEYCODE_SHIFT_LEFT));
        bank.press(KeyEvent.KEYCODE_SHIFT_LEFT);
        bank.release(KeyEvent.KEYCODE_SHIFT_LEFT, null);
        assertEquals(0, bank.state(KeyEvent.KEYCODE_SHIFT_LEFT));

        // Win: a tap is reported to the caller and never sticks.
        bank.press(KeyEvent.KEYCODE_META_LEFT);
        assertTrue(bank.release(KeyEvent.KEYCODE_META_LEFT, null));
        assertEquals(0, bank.state(KeyEvent.KEYCODE_META_LEFT));
    }

    @Test
    public void splitMovesTheStreamAboveThePanelAndFloatLeavesIt() {
        FrameLayout root = (FrameLayout) panel.getParent();
        View stream = root.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stream.getLayoutParams();
        int height = panel.getLayoutParams().height;
        assertTrue(height > 0);
        // The default height is half the root, e.g. 500 px of a 1000 px root; the stream's bottom
        // margin equals it so the stream sits above the panel.
        assertEquals(Math.round(root.getHeight() * 0.5f), height);
        assertEquals(height, lp.bottomMargin);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, lp.gravity);

        toolbar(4).performClick(); // Split -> Float
        assertEquals("Float", ((TextView) toolbar(4)).getText().toString());
        // In float mode the margin is 0, so the stream keeps the full height behind the panel.
        assertEquals(0, lp.bottomMargin);

        toolbar(5).performClick(); // Hide
        assertFalse(panel.isShowing());
        // Hiding sets GONE, not INVISIBLE, so the panel takes no layout space.
        assertEquals(View.GONE, panel.getVisibility());

        // The quick menu toggles it.
        TestScreens.menu(game, "Input panel");
        assertTrue(panel.isShowing());
        TestScreens.menu(game, "Input panel");
        assertFalse(panel.isShowing());
    }

    @Test
    public void hideReleasesAHeldKey() {
        float[] xy = keyAt(page(panel, 0), 0.5f, 1, 5, 10);
        // DOWN with no UP leaves Q pressed on the host.
        touch(page(panel, 0), MotionEvent.ACTION_DOWN, 0, xy[0], xy[1]);
        assertEquals(List.of("key " + KeyEvent.KEYCODE_Q + " down"), hostLog());
        toolbar(5).performClick();
        assertEquals(List.of("key " + KeyEvent.KEYCODE_Q + " up"), hostLog());
    }

    @Test
    public void gripResizesThePanelAndTheHeightIsKeptPerOrientation() {
        FrameLayout root = (FrameLayout) panel.getParent();
        View grip = toolbar(0);
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        // Screen y of the root's bottom edge, the reference the move's y is placed against.
        float bottom = location[1] + root.getHeight();
        touch(grip, MotionEvent.ACTION_DOWN, 0, 5, 5);
        // Raw y is taken from the event's own coordinates here: the finger 30% of the root above
        // its bottom edge.
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, bottom - 0.3f * root.getHeight(), 0);
        grip.dispatchTouchEvent(move);
        touch(grip, MotionEvent.ACTION_UP, 20, 5, 5);
        // Example: a 1000 px root and a finger 300 px above its bottom give a 300 px panel; the 1
        // px tolerance covers rounding.
        assertEquals(Math.round(root.getHeight() * 0.3f), panel.getLayoutParams().height, 1);
        // The height is saved as a fraction of the root, not in pixels.
        assertEquals(0.3f, android.preference.PreferenceManager.getDefaultSharedPreferences(game)
                .getFloat("panel_fraction_portrait", 0), 0.01f);

        // A second Game reads the saved fraction, so its panel opens at 30% of its own root.
        Game next = TestScreens.startGame();
        InputPanel again = TestScreens.inputPanel(next);
        again.show();
        idle();
        assertEquals(Math.round(((View) again.getParent()).getHeight() * 0.3f), again.getLayoutParams().height, 1);
    }
}
