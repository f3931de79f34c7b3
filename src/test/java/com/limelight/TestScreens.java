/*
 * Drives the stream screen for Robolectric tests. startGame builds a Game with the "Desktop" app
 * extra, runs it through setup and drains the main looper, and the accessors return its input
 * panel, button grid and host fields. menu, touch and tap push the same input a user would, and
 * menu drains the looper so posted work runs before the caller asserts. hostLog reads the host's
 * output from Robolectric's shared log buffer and then clears the buffer, so each call returns
 * only what was logged since the previous call.
 */
package com.limelight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.limelight.binding.input.panel.ButtonGridPanel;
import com.limelight.binding.input.panel.InputPanel;
import com.limelight.host.StandInHost;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: start the stream screen, touch views, and read what reached the host. */
public final class TestScreens {
    private TestScreens() {
    }

    public static Game startGame() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views are laid out before tests measure them.
        Game game = Robolectric.buildActivity(Game.class,
                new Intent().putExtra(Game.EXTRA_APP, "Desktop")).setup().get();
        // Runs callbacks the activity posted during start-up before the caller continues.
        idle();
        return game;
    }

    public static InputPanel inputPanel(Game game) {
        return game.inputPanel;
    }

    public static ButtonGridPanel buttonGrid(Game game) {
        return game.buttonGrid;
    }

    public static StandInHost host(Game game) {
        return game.host;
    }

    /** Picks the options-menu item with this title, as the quick menu would. */
    public static void menu(Activity activity, String title) {
        // A fresh RoboMenu is filled on each call, so the titles are the ones onCreateOptionsMenu
        // builds at this moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // String.valueOf turns a null title into the text "null" instead of throwing, so an
            // untitled item simply fails the match.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                // Selection handlers may post work; draining here lets callers assert on the
                // result right away.
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    public static void idle() {
        // Runs the tasks due now on the paused main looper; delayed tasks stay queued until the
        // clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in host logged, oldest first; each read forgets it. */
    public static List<String> hostLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandInHost")) {
            out.add(item.msg);
        }
        // clear() drops the entries of every tag, not only the host's, so the next read starts
        // empty.
        ShadowLog.clear();
        return out;
    }

    public static void touch(View view, int action, long time, float... xy) {
        // xy holds flat x,y pairs; integer division ignores an odd trailing value, so five values
        // give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow array order, so the pointer at index i has id i in every event of
            // a gesture.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time is 0 and event time is the caller's; metaState and buttonState are 0, both
        // precisions 1, and deviceId, edgeFlags, source and flags 0.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick tap at (x, y). */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, now, x, y);
        // Up follows down by 50 ms on the uptime clock, at the same point.
        touch(view, MotionEvent.ACTION_UP, now + 50, x, y);
    }
}
