/*
 * These tests show the panel on its default pad page and feed timed synthetic touches to the pad
 * view, then check the mouse lines the host logged. setting writes a preference and calls
 * reloadSettings, so a test can change the speed or scroll direction while the panel is open. The
 * timestamps in milliseconds matter: they separate a tap from a hold and a tap-then-press drag
 * from two separate taps.
 */
package com.limelight.binding.input.panel;

import static com.limelight.TestScreens.hostLog;
import static com.limelight.TestScreens.idle;
import static com.limelight.TestScreens.touch;
import static com.limelight.binding.input.panel.InputPanelTest.page;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.limelight.Game;
import com.limelight.TestScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The trackpad page, through the stream screen: touches on the pad reach the host as mouse input. */
@RunWith(RobolectricTestRunner.class)
public class PanelTrackpadTest {
    /**
     * Puts pointer index 1 into the index bits: 5 | (1 << 8) = 261, the second finger going down.
     */
    private static final int SECOND_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * Likewise 6 | (1 << 8) = 262, the second finger lifting; a bare ACTION_POINTER_UP has index 0
     * and lifts the first finger.
     */
    private static final int SECOND_UP =
            MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private Game game;
    private InputPanel panel;
    private View pad;

    @Before
    public void showPad() {
        game = TestScreens.startGame();
        panel = TestScreens.inputPanel(game);
        panel.show(); // the Pad page is shown by default
        idle();
        pad = page(panel, 1);
        // Drains the log so the tests see only their own events.
        hostLog();
    }

    /**
     * Booleans go through putBoolean and any other value is cast to Integer, so a value of another
     * type would throw; commit writes the value before the panel reloads.
     */
    private void setting(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(game).edit().putInt(key, (Integer) value).commit();
        }
        panel.reloadSettings();
    }

    @Test
    public void moveIsScaledBySensitivityAndKeepsTheRest() {
        // At speed 50 moves are halved and the fraction is carried: (20,-10) gives 10 -5, then 3
        // gives 1 with 0.5 kept, then 1 gives 0.5 + 0.5 = 1.
        setting("seekbar_panel_trackpad_speed", 50);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 50, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 10, 70, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 20, 73, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 30, 74, 40);
        touch(pad, MotionEvent.ACTION_UP, 40, 74, 40);
        assertEquals(List.of("move 10 -5", "move 1 0", "move 1 0"), hostLog());
    }

    @Test
    public void tapClicksLeftAndTwoFingerTapClicksRight() {
        // A short touch that moves 1 px gives a left click (button 1); two fingers down and up
        // within about 60 ms give a right click (button 3).
        touch(pad, MotionEvent.ACTION_DOWN, 0, 50, 50);
        touch(pad, MotionEvent.ACTION_UP, 60, 51, 50);
        touch(pad, MotionEvent.ACTION_DOWN, 1000, 50, 50);
        touch(pad, SECOND_DOWN, 1010, 50, 50, 80, 50);
        touch(pad, SECOND_UP, 1060, 50, 50, 80, 50);
        touch(pad, MotionEvent.ACTION_UP, 1070, 50, 50);
        // The first finger lifts first and the other rests: still a right click.
        touch(pad, MotionEvent.ACTION_DOWN, 2000, 50, 50);
        touch(pad, SECOND_DOWN, 2010, 50, 50, 80, 50);
        // Here the first finger lifts (index 0), and the later events carry only the remaining
        // finger at x 80.
        touch(pad, MotionEvent.ACTION_POINTER_UP, 2060, 50, 50, 80, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 2065, 80, 50);
        touch(pad, MotionEvent.ACTION_UP, 2070, 80, 50);
        assertEquals(List.of("button 1 down", "button 1 up", "button 3 down", "button 3 up",
                "button 3 down", "button 3 up"), hostLog());
    }

    /**
     * Both fingers move by (dx, dy) in one step and then lift, and the lines logged since the last
     * drain are returned.
     */
    private List<String> twoFingerSwipe(float dx, float dy) {
        touch(pad, MotionEvent.ACTION_DOWN, 0, 50, 60);
        touch(pad, SECOND_DOWN, 5, 50, 60, 80, 60);
        touch(pad, MotionEvent.ACTION_MOVE, 200, 50 + dx, 60 + dy, 80 + dx, 60 + dy);
        touch(pad, SECOND_UP, 300, 50 + dx, 60 + dy, 80 + dx, 60 + dy);
        touch(pad, MotionEvent.ACTION_UP, 310, 50 + dx, 60 + dy);
        return hostLog();
    }

    @Test
    public void twoFingersScrollByTheirMainDirectionAndNaturalScrollFlipsIt() {
        setting("checkbox_panel_natural_scroll", false);
        // The larger component picks the axis: (3, -50) scrolls vertically (axis 0) by 2, and (30,
        // 2) scrolls horizontally (axis 1) by 1.
        assertEquals(List.of("scroll 2 axis 0"), twoFingerSwipe(3, -50));
        assertEquals(List.of("scroll 1 axis 1"), twoFingerSwipe(30, 2));
        setting("checkbox_panel_natural_scroll", true);
        // Natural scroll flips the vertical sign: the same upward swipe now gives -2, and a
        // downward swipe of 30 gives +1.
        assertEquals(List.of("scroll -2 axis 0"), twoFingerSwipe(3, -50));
        assertEquals(List.of("scroll 1 axis 0"), twoFingerSwipe(0, 30));
    }

    @Test
    public void tapThenMoveDragsWithTheButtonHeld() {
        // At speed 100 a 20 px move is sent unscaled as move 20 0.
        setting("seekbar_panel_trackpad_speed", 100);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 50, 50);
        touch(pad, MotionEvent.ACTION_UP, 50, 50, 50);
        // A second press 100 ms after a tap holds button 1 down through the move and releases it
        // on lift.
        touch(pad, MotionEvent.ACTION_DOWN, 150, 50, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 200, 70, 50);
        touch(pad, MotionEvent.ACTION_UP, 250, 70, 50);
        assertEquals(List.of("button 1 down", "button 1 up", "button 1 down", "move 20 0", "button 1 up"),
                hostLog());

        // Switching the page away while dragging lifts the button.
        touch(pad, MotionEvent.ACTION_DOWN, 1000, 50, 50);
        touch(pad, MotionEvent.ACTION_UP, 1050, 50, 50);
        touch(pad, MotionEvent.ACTION_DOWN, 1150, 50, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 1200, 70, 50);
        // Drops the drag's button-down and move lines, so only the release remains to be checked.
        hostLog();
        ((LinearLayout) panel.getChildAt(0)).getChildAt(3).performClick(); // Keys
        // Switching to the Keys page while dragging must release the held button.
        assertEquals(List.of("button 1 up"), hostLog());
    }
}
