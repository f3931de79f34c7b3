/*
 * Checks AppList's TV-only behaviour by launching it under Robolectric twice, once with the UI
 * mode service switched to television and once untouched. The TV test walks the grid's selection
 * with D-pad presses and checks that only the selected tile is scaled to 1.12 with a
 * GradientDrawable foreground. It then checks that exactly one view tagged tv_hint_bar sits in the
 * content root, even after TvUi.addHintBar is called again, and that the gamepad X key opens a
 * dialog. The phone test checks that none of this shows: no hint bar, no grid padding, unscaled
 * tiles and no dialog.
 */
package com.limelight;

import static com.limelight.TestScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.limelight.ui.TvUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launcher on a TV: focus look on the selected tile, the hint bar, and the options key. */
@RunWith(RobolectricTestRunner.class)
public class TvScreenTest {

    private static AppList launch(boolean tv) {
        if (tv) {
            UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.UI_MODE_SERVICE);
            // The mode type is set on the shadow before setupActivity, so AppList sees a
            // television UI mode from its first lifecycle call.
            shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        AppList activity = Robolectric.setupActivity(AppList.class);
        idle();
        return activity;
    }

    private static GridView grid(AppList activity) {
        // The grid is expected as child 0 of the content root; a hint bar, when present, is
        // another child of that root.
        return (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int hintBars(AppList activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int bars = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Counts by tag rather than by type, so only views tagged tv_hint_bar count, and a
            // duplicate bar would make the count 2.
            bars += "tv_hint_bar".equals(content.getChildAt(i).getTag()) ? 1 : 0;
        }
        return bars;
    }

    @Test
    public void onATvTheSelectedTileIsScaledAndRingedAndTheOptionsKeyOpensItsMenu() {
        AppList activity = launch(true);
        GridView grid = grid(activity);
        grid.requestFocus();
        // The first tile is selected with the focus; each press moves the look on.
        for (int position = 1; position <= 2; position++) {
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            // idleFor advances the paused clock by 500 ms so delayed tasks also run; plain idle()
            // would leave them queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(position, grid.getSelectedItemPosition());
            FrameLayout selected = (FrameLayout) grid.getSelectedView();
            // The selected tile must be scaled by 1.12; the tolerance absorbs float rounding.
            assertEquals(1.12f, selected.getScaleX(), 0.001f);
            assertTrue(selected.getForeground() instanceof GradientDrawable);
        }
        // Child 1 is the tile selected after the first press, matching position 1 only while the
        // grid has not scrolled; it must be back to scale 1 with no foreground.
        FrameLayout previous = (FrameLayout) grid.getChildAt(1);
        assertEquals(1f, previous.getScaleX(), 0.001f);
        assertNull(previous.getForeground());

        assertEquals(1, hintBars(activity));
        // A second call for the same grid must not add another bar, so the count stays 1.
        TvUi.addHintBar(activity, grid, "A", "Again");
        assertEquals(1, hintBars(activity));

        // onKeyDown is called directly and must return true, reporting the key as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_X,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X)));
        idle();
        // The newest dialog shown in this test is taken as the options menu the key opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onAPhoneNoneOfThisHappens() {
        AppList activity = launch(false);
        GridView grid = grid(activity);
        int padding = grid.getPaddingLeft();
        // setSelection changes the selection without key events; the same 500 ms wait as the TV
        // test gives any delayed effect time to run.
        grid.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, hintBars(activity));
        assertEquals(0, padding);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(1f, grid.getChildAt(i).getScaleX(), 0.001f);
        }
        // The return value is not checked; only the missing dialog matters here.
        activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        idle();
        // Robolectric resets shadow state between tests, so null means no dialog was shown in this
        // test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
