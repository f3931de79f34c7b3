package com.limelight.host;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host PC and its streaming connection, which can't be had here. It lists the
 * host's apps, logs each input event it receives, and keeps a clipboard text.
 */
public final class StandInHost {
    public static final String TAG = "StandInHost";

    private static final List<String> APPS = Arrays.asList("Desktop", "Game Launcher", "Notepad");

    private String clipboard;

    public List<String> apps() {
        return APPS;
    }

    public void sendKey(int keyCode, boolean down) {
        Log.i(TAG, "key " + keyCode + (down ? " down" : " up"));
    }

    public void sendMouseButton(int button, boolean down) {
        Log.i(TAG, "button " + button + (down ? " down" : " up"));
    }

    public void sendMouseMove(int dx, int dy) {
        Log.i(TAG, "move " + dx + " " + dy);
    }

    public void sendScroll(int clicks, int axis) {
        Log.i(TAG, "scroll " + clicks + " axis " + axis);
    }

    /** The host's clipboard text, or null when it holds none. */
    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        Log.i(TAG, "clipboard " + text);
        clipboard = text;
    }
}
