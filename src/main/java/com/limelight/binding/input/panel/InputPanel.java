/*
 * Builds the on-screen input panel and manages where it sits over the stream view. The panel has a
 * toolbar (resize grip, typed-text echo, page and mode toggles), a main keyboard, and either a
 * trackpad or a shortcut-key page. Key, mouse-button, motion and scroll events from the child
 * views pass through listeners straight to the InputPanelSink, while echo text and tap feedback
 * stay inside the panel. Both keyboards share one ModifierBank. attach() must run before show()
 * has any visible effect, because applyLayout() does nothing until root and stream are set.
 * applyLayout() reads splitMode, lowerPage and the height fraction each time, and every toggle,
 * drag, show, hide and root resize calls it again.
 */
package com.limelight.binding.input.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * On-screen input panel: a slim toolbar over a keyboard with an optional trackpad or
 * shortcut-key page. Typed keys are echoed into the toolbar.
 *
 * All injected input goes through {@link InputPanelSink}.
 */
public class InputPanel extends LinearLayout {

    /**
     * Receives every key, mouse-button, move and scroll event produced by the keyboards and
     * trackpad listeners.
     */
    private final InputPanelSink sink;
    private final SharedPreferences prefs;
    private final float density;
    private final Vibrator vibrator;

    /**
     * Shared by the main keyboard and the shortcut page, so a modifier stuck on one applies to the
     * next key from either; releaseAll() resets it.
     */
    private final ModifierBank modifiers = new ModifierBank();
    /**
     * Backing text for the echo view, capped at 48 characters by appendEcho().
     */
    private final StringBuilder echoText = new StringBuilder();

    private final TextView echo;
    private final TextView trackpadToggle;
    private final TextView keysToggle;
    private final TextView splitToggle;
    private final LinearLayout body;
    private final PanelKeyboardView keyboard;
    private final PanelKeyboardView systemKeys;
    private final PanelTrackpadView trackpad;

    /** "Split" moves the stream above the panel; "Float" overlays the panel on the stream. */
    private boolean splitMode;

    /** Which page is shown next to the keyboard: "pad", "keys" or "none". */
    private String lowerPage;

    /**
     * Read from preferences in reloadSettings(); when false, haptic() returns without vibrating.
     */
    private boolean haptics;

    /** The streaming surface and the root it lives in. */
    private FrameLayout root;
    private View stream;

    private boolean shown;

    /** The stream view's original layout gravity/margin, restored when the panel is not splitting. */
    private int streamGravity;
    /**
     * Captured once in attach() so applyLayout() can put the stream back when the panel is hidden
     * or floating.
     */
    private int streamBottomMargin;

    /** User height override from the drag grip; negative means no drag override has been made. */
    private float dragFraction = -1;

    /**
     * Builds the whole view tree but leaves the panel GONE with no size; it is placed in a parent
     * only by attach().
     */
    public InputPanel(Context context, InputPanelSink sink) {
        super(context);
        this.sink = sink;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.density = context.getResources().getDisplayMetrics().density;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        setOrientation(VERTICAL);
        setBackgroundColor(0xFF0E1014);
        // Swallow any touch that falls through the panel.
        setClickable(true);
        // Lets different fingers go to different children at once, for example holding a key while
        // using the trackpad.
        setMotionEventSplittingEnabled(true);
        setClipChildren(false);
        setClipToPadding(false);

        splitMode = prefs.getBoolean("panel_split_mode", true);
        // With no saved page, the panel_show_trackpad flag decides: true gives "pad", false gives
        // "none".
        lowerPage = prefs.getString(
                "panel_lower_page",
                prefs.getBoolean("panel_show_trackpad", true) ? "pad" : "none");

        // --- Toolbar: grip handle (drag to resize) | typed-text echo | controls ---------------
        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setOrientation(HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(6);
        toolbar.setPadding(pad, dp(3), pad, dp(3));
        // The toolbar keeps a fixed 38dp height, and the body below takes whatever height remains.
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(38)));

        GripView grip = new GripView(context);
        toolbar.addView(grip, new LayoutParams(dp(56), LayoutParams.MATCH_PARENT));

        echo = new TextView(context);
        echo.setSingleLine(true);
        // Ellipsizing at the start keeps the most recently typed characters visible when the text
        // overflows.
        echo.setEllipsize(TextUtils.TruncateAt.START);
        echo.setTextColor(0xFFF2F4F8);
        echo.setTypeface(Typeface.MONOSPACE);
        echo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        echo.setGravity(Gravity.CENTER_VERTICAL);
        echo.setPadding(dp(10), 0, dp(10), 0);
        echo.setBackground(pill(0xFF14161B));
        echo.setHint("Typed keys appear here");
        echo.setHintTextColor(0xFF8C93A1);
        LayoutParams echoParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        echoParams.setMargins(dp(4), 0, dp(4), 0);
        toolbar.addView(echo, echoParams);

        trackpadToggle = toolbarButton(context, toolbar);
        trackpadToggle.setText("Pad");
        trackpadToggle.setOnClickListener(v -> selectLowerPage("pad"));

        keysToggle = toolbarButton(context, toolbar);
        keysToggle.setText("Keys");
        keysToggle.setOnClickListener(v -> selectLowerPage("keys"));

        splitToggle = toolbarButton(context, toolbar);
        splitToggle.setOnClickListener(v -> {
            // The mode is saved before the re-layout so the choice survives the next construction.
            splitMode = !splitMode;
            prefs.edit().putBoolean("panel_split_mode", splitMode).apply();
            applyLayout();
            haptic(false);
        });

        TextView close = toolbarButton(context, toolbar);
        close.setText("Hide");
        close.setOnClickListener(v -> hide());

        // --- Body: keyboard + optional trackpad/system strip ---------------------------------
        body = new LinearLayout(context);
        body.setMotionEventSplittingEnabled(true);
        body.setClipChildren(false);
        body.setClipToPadding(false);
        // Zero height with weight 1 makes the body fill the panel height left under the toolbar.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        keyboard = new PanelKeyboardView(context, modifiers, 0);
        systemKeys = new PanelKeyboardView(context, modifiers, PanelKeyboardView.LAYOUT_SYSTEM);
        // Load the user-configurable shortcut keys.
        for (int i = 0; i < 11; i++) {
            PanelHotkeys.Hotkey hotkey = PanelHotkeys.load(prefs, i);
            systemKeys.setHotkey(i, hotkey.label, hotkey.codes);
        }
        // One listener serves both keyboards: keys go to the sink, echo text to the toolbar,
        // feedback to haptic(), and edit requests to the shortcut dialog.
        PanelKeyboardView.Listener keyListener = new PanelKeyboardView.Listener() {
            @Override
            public void onKey(int vk, boolean down) {
                sink.sendKey(vk, down);
            }

            @Override
            public void onEcho(String text, boolean backspace) {
                appendEcho(text, backspace);
            }

            @Override
            public void onTapFeedback(boolean strong) {
                haptic(strong);
            }

            @Override
            public void onEditHotkey(int index) {
                editHotkey(index);
            }
        };
        keyboard.setListener(keyListener);
        systemKeys.setListener(keyListener);

        trackpad = new PanelTrackpadView(context);
        // Trackpad events are forwarded to the sink unchanged; only tap feedback is handled
        // locally.
        trackpad.setListener(new PanelTrackpadView.Listener() {
            @Override
            public void onMove(int dx, int dy) {
                sink.sendMouseMove(dx, dy);
            }

            @Override
            public void onButton(int button, boolean down) {
                sink.sendMouseButton(button, down);
            }

            @Override
            public void onScroll(int clicks, int axis) {
                sink.sendScroll(clicks, axis);
            }

            @Override
            public void onTapFeedback(boolean strong) {
                haptic(strong);
            }
        });

        // The lower pages are added after the keyboard, so they sit to its right in wide layouts
        // and below it otherwise.
        body.addView(keyboard);
        body.addView(trackpad);
        body.addView(systemKeys);
        reloadSettings();
        setVisibility(GONE);
    }

    /** Reloads haptics and trackpad tuning values from preferences. */
    public void reloadSettings() {
        haptics = prefs.getBoolean("checkbox_panel_haptics", true);
        // The saved percentage is floored at 10 and turned into a multiplier: 100 gives 1.0, and 5
        // becomes 10, which gives 0.1.
        trackpad.setSensitivity(Math.max(10,
                prefs.getInt("seekbar_panel_trackpad_speed", 100)) / 100f);
        trackpad.setNaturalScroll(prefs.getBoolean("checkbox_panel_natural_scroll", true));
    }

    /** Adds the panel to the bottom of the root, above the streaming view. */
    public void attach(FrameLayout root, View stream) {
        // Both references must be set before applyLayout() does anything.
        this.root = root;
        this.stream = stream;

        FrameLayout.LayoutParams streamLp =
                (FrameLayout.LayoutParams) stream.getLayoutParams();
        // The cast requires the stream to already have FrameLayout layout params. These original
        // values are what applyLayout() restores.
        streamGravity = streamLp.gravity;
        streamBottomMargin = streamLp.bottomMargin;

        root.setClipChildren(false);
        // The panel starts with zero height; applyLayout() sets the real height once the root has
        // been measured.
        root.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        root.addOnLayoutChangeListener(rootListener);
    }

    public boolean isPanelShown() {
        return shown;
    }

    /** Shows the panel and moves the stream above it in split mode. */
    public void show() {
        // Settings are re-read on every show, so preference changes made while the panel was
        // hidden take effect.
        reloadSettings();
        shown = true;
        setVisibility(VISIBLE);
        // Keeps the panel drawn above the stream, which matters in float mode where the two
        // overlap.
        bringToFront();
        applyLayout();
    }

    /** Hides the panel, restores the stream layout and releases anything held. */
    public void hide() {
        // Held input is released before the panel disappears, so nothing stays logically down
        // while it is hidden.
        releaseAll();
        shown = false;
        setVisibility(GONE);
        applyLayout();
    }

    public boolean isShowing() {
        return shown;
    }

    public void toggle() {
        if (shown) {
            hide();
        } else {
            show();
        }
    }

    /** Releases every held key, button and modifier. */
    public void releaseAll() {
        keyboard.releaseAll();
        systemKeys.releaseAll();
        trackpad.releaseAll();
        // Clears the sticky state and held count of every modifier, including locked ones.
        modifiers.reset();
    }

    /** Shows the panel on the given lower page ("pad" or "keys"), keeping that choice. */
    void showPage(String page) {
        // selectLowerPage() toggles, so calling it with the page already shown would switch to
        // "none". This check keeps the requested page visible.
        if (!page.equals(lowerPage)) {
            selectLowerPage(page);
        }
        show();
    }

    /** Toggles a lower page; selecting the shown page again hides it. */
    private void selectLowerPage(String page) {
        // Example: with "pad" shown, tapping Pad sets "none"; tapping Keys instead sets "keys".
        // The result is saved at once.
        lowerPage = page.equals(lowerPage) ? "none" : page;
        prefs.edit().putString("panel_lower_page", lowerPage).apply();
        // The page that disappears must not strand held keys or buttons logically down.
        systemKeys.releaseAll();
        trackpad.releaseAll();
        applyLayout();
        haptic(false);
    }

    /**
     * Opens a dialog pre-filled from the saved slot. Save stores the checked modifiers plus one
     * main key, Reset restores the slot's default, and Cancel changes nothing.
     */
    private void editHotkey(int index) {
        Context context = getContext();
        PanelHotkeys.Hotkey current = PanelHotkeys.load(prefs, index);

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(VERTICAL);
        int pad = dp(20);
        form.setPadding(pad, dp(8), pad, 0);

        EditText label = new EditText(context);
        label.setSingleLine(true);
        label.setHint("Label");
        label.setText(current.label);
        form.addView(label);

        int[] modifierCodes = ModifierBank.ORDER;
        CheckBox[] modifierBoxes = new CheckBox[modifierCodes.length];
        LinearLayout modifierRow = new LinearLayout(context);
        modifierRow.setOrientation(HORIZONTAL);
        // The main key is the last non-modifier code of the shortcut.
        int selectedMain = KeyEvent.KEYCODE_A;
        for (int code : current.codes) {
            if (!ModifierBank.isModifier(code)) {
                selectedMain = code;
            }
        }
        for (int i = 0; i < modifierCodes.length; i++) {
            modifierBoxes[i] = new CheckBox(context);
            modifierBoxes[i].setText(ModifierBank.name(modifierCodes[i]));
            // A box is checked if its modifier appears anywhere in the saved codes.
            for (int code : current.codes) {
                if (code == modifierCodes[i]) {
                    modifierBoxes[i].setChecked(true);
                }
            }
            modifierRow.addView(modifierBoxes[i],
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        form.addView(modifierRow);

        List<Integer> keyCodes = PanelHotkeys.keyCodes();
        Spinner keyChoice = new Spinner(context);
        keyChoice.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item,
                PanelHotkeys.keyNames()));
        // indexOf gives -1 when the saved main key is not in the list, so the first entry is
        // selected instead.
        keyChoice.setSelection(Math.max(0, keyCodes.indexOf(selectedMain)));
        form.addView(keyChoice);

        new AlertDialog.Builder(context)
                .setTitle("Edit shortcut")
                .setView(form)
                .setPositiveButton("Save", (dialog, which) -> {
                    List<Integer> chosen = new ArrayList<>();
                    for (int i = 0; i < modifierCodes.length; i++) {
                        if (modifierBoxes[i].isChecked()) {
                            chosen.add(modifierCodes[i]);
                        }
                    }
                    // The main key always goes last, after any checked modifiers in ORDER. For
                    // example, Ctrl and Shift checked with key K selected gives [CTRL_LEFT,
                    // SHIFT_LEFT, K].
                    chosen.add(keyCodes.get(keyChoice.getSelectedItemPosition()));
                    int[] codes = new int[chosen.size()];
                    for (int i = 0; i < codes.length; i++) {
                        codes[i] = chosen.get(i);
                    }
                    String text = label.getText().toString().trim();
                    // A blank label is replaced by a name generated from the chosen codes.
                    if (text.isEmpty()) {
                        text = PanelHotkeys.describe(codes);
                    }
                    PanelHotkeys.Hotkey edited = new PanelHotkeys.Hotkey(text, codes);
                    PanelHotkeys.save(prefs, index, edited);
                    // Updates the live key so the edit shows immediately, without rebuilding the
                    // panel.
                    systemKeys.setHotkey(index, edited.label, edited.codes);
                })
                .setNeutralButton("Reset", (dialog, which) -> {
                    PanelHotkeys.reset(prefs, index);
                    PanelHotkeys.Hotkey defaults = PanelHotkeys.defaultFor(index);
                    systemKeys.setHotkey(index, defaults.label, defaults.codes);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean landscape() {
        // Returns false before attach(), so the portrait fraction is used until a root exists.
        return root != null && root.getWidth() > root.getHeight();
    }

    /** The current panel height as a root-height fraction (drag override or saved default). */
    private float fraction() {
        // The drag value is only positive while the grip is being dragged; on release it is saved
        // and reset to -1.
        if (dragFraction > 0) {
            return dragFraction;
        }
        return landscape() ? prefs.getFloat("panel_fraction_landscape", 0.45f)
                : prefs.getFloat("panel_fraction_portrait", 0.5f);
    }

    /**
     * Computes every size and placement from the current state. It is safe to call repeatedly
     * because it rebuilds the layout params from scratch each time.
     */
    private void applyLayout() {
        if (root == null || stream == null) {
            // Not attached yet.
            return;
        }
        int rootHeight = root.getHeight();
        // Before the root is measured its height is 0, which gives a zero-height panel. Example: a
        // 2000px root at 0.5 gives a 1000px panel.
        int panelHeight = rootHeight > 0 ? Math.round(rootHeight * fraction()) : 0;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.height = panelHeight;
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        // In float mode the panel is slightly transparent so the stream behind it shows through.
        setAlpha(splitMode ? 1f : 0.93f);

        // Split: anchor the stream to the top and keep it clear of the panel. Otherwise
        // restore the stream's original gravity and margin.
        FrameLayout.LayoutParams streamLp =
                (FrameLayout.LayoutParams) stream.getLayoutParams();
        // The stream is only pushed up when the panel is visible, in split mode, and actually has
        // a height. Every other case restores its original gravity and margin.
        if (shown && splitMode && panelHeight > 0) {
            streamLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            streamLp.bottomMargin = panelHeight;
        } else {
            streamLp.gravity = streamGravity;
            streamLp.bottomMargin = streamBottomMargin;
        }
        stream.setLayoutParams(streamLp);

        // Side-by-side only when the panel is wide and short; otherwise the lower page goes
        // under the keyboard.
        boolean wide = panelHeight > 0 && root.getWidth() > panelHeight * 2.2f;
        body.setOrientation(wide ? HORIZONTAL : VERTICAL);
        boolean showTrackpad = "pad".equals(lowerPage);
        boolean showKeys = "keys".equals(lowerPage);
        trackpad.setVisibility(showTrackpad ? VISIBLE : GONE);
        systemKeys.setVisibility(showKeys ? VISIBLE : GONE);
        if (wide) {
            // Only one lower page is visible at a time. A GONE page takes no space, so with "none"
            // the keyboard fills the whole body.
            keyboard.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 0.62f));
            trackpad.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 0.38f));
            systemKeys.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 0.38f));
        } else {
            keyboard.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 0.56f));
            trackpad.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 0.44f));
            systemKeys.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 0.44f));
        }
        // The active page and mode toggles are highlighted blue; the others use the default button
        // color.
        trackpadToggle.setBackground(pill(showTrackpad ? 0xFF2A4F92 : 0xFF22252D));
        keysToggle.setBackground(pill(showKeys ? 0xFF2A4F92 : 0xFF22252D));
        splitToggle.setText(splitMode ? "Split" : "Float");
        splitToggle.setBackground(pill(splitMode ? 0xFF2A4F92 : 0xFF22252D));
    }

    /** Mirrors typed keys into the toolbar; a backspace removes a whole "[...]" key name. */
    private void appendEcho(String text, boolean backspace) {
        if (backspace) {
            int n = echoText.length();
            if (n > 0) {
                if (echoText.charAt(n - 1) == ']') {
                    int open = echoText.lastIndexOf("[");
                    echoText.setLength(Math.max(0, open));
                } else {
                    echoText.setLength(n - 1);
                }
            }
        } else {
            echoText.append(text);
            // The oldest characters are dropped from the front: 50 characters loses its first 2.
            if (echoText.length() > 48) {
                echoText.delete(0, echoText.length() - 48);
            }
        }
        echo.setText(echoText);
    }

    /**
     * Strong taps vibrate for 35ms at full amplitude, weak taps for 18ms at 170. Newer APIs get
     * attributes; versions before O get only a duration.
     */
    private void haptic(boolean strong) {
        if (!haptics || vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        long millis = strong ? 35 : 18;
        int amplitude = strong ? 255 : 170;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, amplitude),
                    new VibrationAttributes.Builder()
                            .setUsage(VibrationAttributes.USAGE_MEDIA)
                            .build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, amplitude),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .build());
        } else {
            vibrator.vibrate(millis);
        }
    }

    /** Creates a pill-shaped toolbar button and appends it to the toolbar row. */
    TextView toolbarButton(Context context, LinearLayout toolbar) {
        TextView button = new TextView(context);
        button.setTextColor(0xFFF2F4F8);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(12), 0, dp(12), 0);
        button.setBackground(pill(0xFF22252D));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(dp(3), 0, 0, 0);
        toolbar.addView(button, lp);
        return button;
    }

    /**
     * Each call returns a new rounded-rectangle drawable with an 8dp corner radius.
     */
    GradientDrawable pill(int color) {
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(color);
        pill.setCornerRadius(dp(8));
        return pill;
    }

    /**
     * Converts dp to pixels with rounding. At density 2.75, dp(6) is 16.5, which rounds to 17.
     */
    private int dp(float value) {
        return Math.round(value * density);
    }

    /** Re-lay out whenever the root's size changes. */
    private final View.OnLayoutChangeListener rootListener = new View.OnLayoutChangeListener() {
        private int lastWidth;
        private int lastHeight;

        // Only real size changes trigger a re-layout; a move at the same size is ignored. post()
        // runs applyLayout() after the current layout pass rather than changing layout params
        // inside it.
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            int height = bottom - top;
            if (width != lastWidth || height != lastHeight) {
                lastWidth = width;
                lastHeight = height;
                post(() -> applyLayout());
            }
        }
    };

    /** Grip handle: drag vertically to resize the panel, value persisted per orientation. */
    private final class GripView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean dragging;

        GripView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws three rounded bars, 5dp apart and 60% of the view width, turning blue while
            // dragging.
            paint.setColor(dragging ? 0xFF4C8DFF : 0xFF8C93A1);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float half = getWidth() * 0.3f;
            float dot = 1.5f * density;
            for (int i = -1; i <= 1; i++) {
                float y = cy + i * 5 * density;
                canvas.drawRoundRect(cx - half, y - dot, cx + half, y + dot, dot, dot, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before attach() there is no root to measure against, so the touch is not handled.
            if (root == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    haptic(false);
                    break;
                // The panel height is the distance from the finger to the root's bottom in screen
                // coordinates. Example: root at screen top, 2000px tall, finger at 1200 gives 0.4;
                // a finger at 100 gives 0.95, clamped to 0.8.
                case MotionEvent.ACTION_MOVE: {
                    int[] location = new int[2];
                    root.getLocationOnScreen(location);
                    float bottomY = location[1] + root.getHeight();
                    float height = bottomY - event.getRawY();
                    dragFraction = Math.max(0.25f, Math.min(0.8f,
                            height / root.getHeight()));
                    applyLayout();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // Only a drag that moved is saved, under the key for the current orientation.
                    // Clearing the override makes fraction() read the saved value afterwards.
                    if (dragFraction > 0) {
                        prefs.edit().putFloat(landscape() ? "panel_fraction_landscape"
                                : "panel_fraction_portrait", dragFraction).apply();
                        dragFraction = -1;
                    }
                    break;
                default:
                    break;
            }
            // Redraws the bars so the color follows the dragging state.
            invalidate();
            // Claiming the touch keeps the move and up events coming to the grip.
            return true;
        }
    }
}
