/*
 * Draws a touch keyboard on a canvas, turns finger-down and finger-up events into key presses and
 * releases for a listener, and echoes what was typed. The constructor builds either two typing
 * layers (letters and symbols) or one system layer with editable hotkey slots; onSizeChanged then
 * computes every key's touch and draw rectangles. The view and the shared ModifierBank decide
 * together which modifier codes go out around each key. Each finger's record in pointers remembers
 * what its press sent, so its release can undo exactly that. onSizeChanged must run before touches
 * can find a key, and setListener must be called first, or events are dropped.
 */
package com.limelight.binding.input.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-drawn on-screen keyboard with a primary and a secondary key layer.
 *
 * Every finger down/up sends the key's code as a press or release to the listener.
 * Keys that need Shift (forceShift) and held modifiers are sent around the key press
 * and released in reverse order.
 */
public class PanelKeyboardView extends View {

    /**
     * All output of the view goes through these calls; each call site checks for a null listener
     * and silently skips, so presses made before setListener are lost, not queued.
     */
    public interface Listener {
        /** Key code, press or release. */
        void onKey(int code, boolean down);
        /** Text echo for a tapped key; erase asks to remove the last character. */
        void onEcho(String text, boolean erase);
        /** Tap feedback, strong for long-press and modifier events. */
        void onTapFeedback(boolean strong);
        /** Long-press on a hotkey: open the hotkey editor for this slot. */
        void onEditHotkey(int slot);
    }

    /**
     * Used for the Shift keys themselves and to ask the bank whether character keys are shifted;
     * echo leaves it out of the chord prefix.
     */
    private static final int SHIFT_CODE = KeyEvent.KEYCODE_SHIFT_LEFT;

    /**
     * The kind picks the branch taken in press and release. Gap keys only take up width: keyAt and
     * onDraw skip them, and layer keys act only on release.
     */
    private static final int KIND_CHAR = 0;
    private static final int KIND_MOD = 1;
    private static final int KIND_ACTION = 2;
    private static final int KIND_LAYER = 3;
    private static final int KIND_GAP = 4;
    private static final int KIND_HOTKEY = 5;

    /**
     * Icon keys are drawn as stroked shapes, not text; actionName also names Enter, arrows and
     * Backspace by icon. Any value not listed falls to arrow's default branch.
     */
    private static final int ICON_NONE = 0;
    private static final int ICON_SHIFT = 1;
    private static final int ICON_BACKSPACE = 2;
    private static final int ICON_ENTER = 3;
    private static final int ICON_LEFT = 4;
    private static final int ICON_UP = 5;
    private static final int ICON_DOWN = 6;
    private static final int ICON_RIGHT = 7;

    // Modifier states as reported by ModifierBank.state()
    private static final int STATE_OFF = 0;
    private static final int STATE_LATCHED = 1;
    private static final int STATE_LOCKED = 2;

    /**
     * Shared modifier state; the constructor registers this view with it through addView.
     */
    private final ModifierBank modifiers;
    private final float density;
    private Listener listener;

    /**
     * Rows of keys per layer. For the system layout only primary is filled and secondary stays
     * empty, which layoutKeys skips.
     */
    private final List<List<Key>> primary = new ArrayList<>();
    private final List<List<Key>> secondary = new ArrayList<>();
    private final List<Key> hotkeyKeys = new ArrayList<>();
    /**
     * The layer on screen; keyAt and onDraw read only this list, and releasing a layer key swaps
     * it between primary and secondary.
     */
    private List<List<Key>> layout;

    /**
     * One entry per finger by pointer id, holding the key it pressed and the modifier codes its
     * press sent, so the release matches the press even if modifier state changed between them.
     */
    private final SparseArray<Pointer> pointers = new SparseArray<>();

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch objects reused by every draw call; drawKey, drawPreview and drawIcon overwrite them,
     * so they hold nothing between calls.
     */
    private final Path path = new Path();
    private final RectF scratch = new RectF();

    /**
     * Any other layoutType builds the letter and symbol layers.
     */
    static final int LAYOUT_SYSTEM = 1;

    private final int layoutType;

    public PanelKeyboardView(Context context, ModifierBank modifiers, int layoutType) {
        super(context);
        this.modifiers = modifiers;
        this.layoutType = layoutType;
        this.density = context.getResources().getDisplayMetrics().density;
        // Starts on the primary layer; key rectangles stay empty until onSizeChanged lays them
        // out.
        layout = primary;
        modifiers.addView(this);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);

        textPaint.setColor(0xFFF2F4F8);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        hintPaint.setColor(0xFF8C93A1);
        hintPaint.setTextAlign(Paint.Align.RIGHT);

        subPaint.setColor(0xFF8C93A1);
        subPaint.setTextAlign(Paint.Align.CENTER);

        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeJoin(Paint.Join.ROUND);

        previewTextPaint.setColor(0xFFF2F4F8);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        if (layoutType == LAYOUT_SYSTEM) {
            buildSystem();
        } else {
            buildLetters();
            buildSymbols();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Updates every hotkey key with this slot. On typing layouts hotkeyKeys is empty, so only a
     * redraw happens. The combo array is kept as given and read later by fireHotkey and drawKey.
     */
    void setHotkey(int slot, String label, int[] combo) {
        for (Key key : hotkeyKeys) {
            if (key.hotkeyIndex == slot) {
                key.label = label;
                key.codes = combo;
            }
        }
        invalidate();
    }

    // ----------------------------------------------------------------- layout

    private static Key ch(String plain, String shift, int code) {
        // A character key sends the same code shifted or not; the shifted label is only shown, and
        // whether Shift goes out is decided by the bank at press time.
        return new Key(KIND_CHAR, plain, shift, code, false, 1f, 0, -1);
    }

    /**
     * Letter codes are consecutive in KeyEvent, so 'd' gives KEYCODE_A + 3 = KEYCODE_D; only
     * lowercase a to z map correctly.
     */
    private static Key letter(char c) {
        return ch(String.valueOf(c), String.valueOf(Character.toUpperCase(c)),
                KeyEvent.KEYCODE_A + (c - 'a'));
    }

    /**
     * forceShift makes press ask the bank to include Shift, so '@' goes out as Shift plus
     * KEYCODE_2; equal labels stop a shift hint from being drawn.
     */
    private static Key shifted(String sym, int code) {
        return new Key(KIND_CHAR, sym, sym, code, true, 1f, 0, -1);
    }

    private static Key action(String label, int code, float width, int icon) {
        return new Key(KIND_ACTION, label, label, code, false, width, icon, -1);
    }

    private static Key mod(String label, int code, float width, int icon) {
        return new Key(KIND_MOD, label, label, code, false, width, icon, -1);
    }

    /**
     * Code 0 is never emitted: layer keys only swap the layer on release.
     */
    private static Key layerKey(String label, float width) {
        return new Key(KIND_LAYER, label, label, 0, false, width, 0, -1);
    }

    private static Key gap(float width) {
        return new Key(KIND_GAP, "", "", 0, false, width, 0, -1);
    }

    /**
     * Registered in hotkeyKeys so setHotkey can find it by slot; it has an empty label and no
     * codes until then.
     */
    private Key hotkey(int slot) {
        Key key = new Key(KIND_HOTKEY, "", "", 0, false, 1f, 0, slot);
        hotkeyKeys.add(key);
        return key;
    }

    private static List<Key> row(Key... keys) {
        List<Key> list = new ArrayList<>();
        for (Key k : keys) list.add(k);
        return list;
    }

    /** Digit row keycode: '0' is KEYCODE_0, '1'-'9' follow from KEYCODE_1. */
    private static int digitCode(char digit) {
        // KEYCODE_0 comes before KEYCODE_1 in KeyEvent, so '0' needs its own case; '5' gives
        // KEYCODE_1 + 4 = KEYCODE_5.
        return digit == '0' ? KeyEvent.KEYCODE_0 : KeyEvent.KEYCODE_1 + (digit - '1');
    }

    private void buildLetters() {
        // Row 0: digit row, shifted symbols as hints.
        String digits = "1234567890";
        String digitSym = "!@#$%^&*()";
        List<Key> numRow = new ArrayList<>();
        for (int i = 0; i < digits.length(); i++) {
            // Digit and symbol share an index, so the '2' key shows '@' as its hint and label when
            // shifted.
            numRow.add(ch(String.valueOf(digits.charAt(i)), String.valueOf(digitSym.charAt(i)),
                    digitCode(digits.charAt(i))));
        }
        primary.add(numRow);

        List<Key> row1 = new ArrayList<>();
        for (char c : "qwertyuiop".toCharArray()) row1.add(letter(c));
        primary.add(row1);

        // Row 2: half-width spacers centre the 9-key home row like a phone.
        List<Key> row2 = row(gap(0.5f));
        for (char c : "asdfghjkl".toCharArray()) row2.add(letter(c));
        row2.add(gap(0.5f));
        primary.add(row2);

        // 1.5 + 7 + 1.5 = 10 units, so this row spans the same width as the rows above.
        List<Key> row3 = row(mod("", SHIFT_CODE, 1.5f, ICON_SHIFT));
        for (char c : "zxcvbnm".toCharArray()) row3.add(letter(c));
        row3.add(action("", KeyEvent.KEYCODE_DEL, 1.5f, ICON_BACKSPACE));
        primary.add(row3);

        primary.add(typingBottomRow("?123"));
    }

    private void buildSymbols() {
        // Row 0: the shifted digit symbols.
        String digits = "1234567890";
        String sym = "!@#$%^&*()";
        List<Key> symRow = new ArrayList<>();
        for (int i = 0; i < sym.length(); i++) {
            // Each symbol is sent as the digit key under it with forced Shift, e.g. '(' as Shift
            // plus KEYCODE_9.
            symRow.add(shifted(String.valueOf(sym.charAt(i)), digitCode(digits.charAt(i))));
        }
        secondary.add(symRow);

        // Row 1: - _ = + [ ] { } \ |
        secondary.add(row(
                ch("-", "_", KeyEvent.KEYCODE_MINUS), shifted("_", KeyEvent.KEYCODE_MINUS),
                ch("=", "+", KeyEvent.KEYCODE_EQUALS), shifted("+", KeyEvent.KEYCODE_EQUALS),
                ch("[", "{", KeyEvent.KEYCODE_LEFT_BRACKET), ch("]", "}", KeyEvent.KEYCODE_RIGHT_BRACKET),
                shifted("{", KeyEvent.KEYCODE_LEFT_BRACKET), shifted("}", KeyEvent.KEYCODE_RIGHT_BRACKET),
                ch("\\", "|", KeyEvent.KEYCODE_BACKSLASH), shifted("|", KeyEvent.KEYCODE_BACKSLASH)));

        // Row 2: ` ~ ; : ' " < > / ?
        secondary.add(row(
                ch("`", "~", KeyEvent.KEYCODE_GRAVE), shifted("~", KeyEvent.KEYCODE_GRAVE),
                ch(";", ":", KeyEvent.KEYCODE_SEMICOLON), shifted(":", KeyEvent.KEYCODE_SEMICOLON),
                ch("'", "\"", KeyEvent.KEYCODE_APOSTROPHE), shifted("\"", KeyEvent.KEYCODE_APOSTROPHE),
                shifted("<", KeyEvent.KEYCODE_COMMA), shifted(">", KeyEvent.KEYCODE_PERIOD),
                ch("/", "?", KeyEvent.KEYCODE_SLASH), shifted("?", KeyEvent.KEYCODE_SLASH)));

        // Row 3: Shift, common symbols, Backspace.
        secondary.add(row(
                mod("", SHIFT_CODE, 1.5f, ICON_SHIFT),
                shifted("@", KeyEvent.KEYCODE_2), shifted("#", KeyEvent.KEYCODE_3),
                shifted("&", KeyEvent.KEYCODE_7), shifted("!", KeyEvent.KEYCODE_1),
                shifted("?", KeyEvent.KEYCODE_SLASH), ch("'", "\"", KeyEvent.KEYCODE_APOSTROPHE),
                ch("/", "?", KeyEvent.KEYCODE_SLASH),
                action("", KeyEvent.KEYCODE_DEL, 1.5f, ICON_BACKSPACE)));

        secondary.add(typingBottomRow("ABC"));
    }

    // ---------------------------------------- system layout (Fn + specials)

    /** The system panel: Esc/Tab, F1-F12, navigation keys and editable hotkeys. */
    private void buildSystem() {
        // Every system row sums to 8 units, so all rows get the same key width.
        List<Key> row0 = row(action("Esc", KeyEvent.KEYCODE_ESCAPE, 1f, 0));
        for (int i = 0; i < 6; i++) {
            // F-key codes are consecutive in KeyEvent, so F1 + i covers F1 to F6 here and F7 to
            // F12 below.
            row0.add(action("F" + (i + 1), KeyEvent.KEYCODE_F1 + i, 1f, 0));
        }
        row0.add(action("PrtSc", KeyEvent.KEYCODE_SYSRQ, 1f, 0));
        primary.add(row0);

        List<Key> row1 = row(action("Tab", KeyEvent.KEYCODE_TAB, 1f, 0));
        for (int i = 6; i < 12; i++) {
            row1.add(action("F" + (i + 1), KeyEvent.KEYCODE_F1 + i, 1f, 0));
        }
        row1.add(action("Del", KeyEvent.KEYCODE_FORWARD_DEL, 1f, 0));
        primary.add(row1);

        primary.add(row(mod("Ctrl", KeyEvent.KEYCODE_CTRL_LEFT, 1f, 0),
                mod("Alt", KeyEvent.KEYCODE_ALT_LEFT, 1f, 0),
                mod("Win", KeyEvent.KEYCODE_META_LEFT, 1f, 0),
                action("Ins", KeyEvent.KEYCODE_INSERT, 1f, 0),
                action("Home", KeyEvent.KEYCODE_MOVE_HOME, 1f, 0),
                action("PgUp", KeyEvent.KEYCODE_PAGE_UP, 1f, 0),
                action("", KeyEvent.KEYCODE_DPAD_UP, 1f, ICON_UP),
                action("End", KeyEvent.KEYCODE_MOVE_END, 1f, 0)));

        primary.add(row(mod("", SHIFT_CODE, 1f, ICON_SHIFT),
                hotkey(0), hotkey(1), hotkey(2),
                action("PgDn", KeyEvent.KEYCODE_PAGE_DOWN, 1f, 0),
                action("", KeyEvent.KEYCODE_DPAD_LEFT, 1f, ICON_LEFT),
                action("", KeyEvent.KEYCODE_DPAD_DOWN, 1f, ICON_DOWN),
                action("", KeyEvent.KEYCODE_DPAD_RIGHT, 1f, ICON_RIGHT)));

        List<Key> row4 = new ArrayList<>();
        // Slots 3 to 10 fill this row; with slots 0 to 2 above, the panel has 11 hotkey slots.
        for (int slot = 3; slot < 11; slot++) row4.add(hotkey(slot));
        primary.add(row4);
    }

    /** Bottom row for the typing layers: layer toggle, comma, spacebar, period,
     *  Enter. */
    private List<Key> typingBottomRow(String layerLabel) {
        // 1.5 + 1 + 5 + 1 + 1.5 = 10 units, the same width as the other typing rows; the spacebar
        // has an empty label and gets a centre mark in drawKey.
        return row(layerKey(layerLabel, 1.5f),
                ch(",", "<", KeyEvent.KEYCODE_COMMA),
                action("", KeyEvent.KEYCODE_SPACE, 5f, 0),
                ch(".", ">", KeyEvent.KEYCODE_PERIOD),
                action("", KeyEvent.KEYCODE_ENTER, 1.5f, ICON_ENTER));
    }

    // ----------------------------------------------------------------- sizing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both layers are laid out at once so swapping needs no new layout. The text paints keep
        // the sizes from the last layer laid out; for the typing layers both are 5 rows by 10
        // units, so the sizes match.
        layoutKeys(primary, w, h);
        layoutKeys(secondary, w, h);
    }

    /**
     * One unit of key width comes from the widest row. With w = 1000, h = 500 and density 2: pad =
     * 6, keyW = 988 / 10 = 98.8, keyH = 488 / 5 = 97.6, and the label size is min(41.0, 47.4) =
     * 41.0.
     */
    private void layoutKeys(List<List<Key>> rows, int w, int h) {
        if (rows.isEmpty()) return;
        float pad = 3 * density;
        float gap = 2.5f * density;
        float maxRow = 0;
        for (List<Key> row : rows) {
            float width = 0;
            for (Key key : row) width += key.width;
            maxRow = Math.max(maxRow, width);
        }
        float keyW = (w - 2 * pad) / maxRow;
        float keyH = (h - 2 * pad) / rows.size();
        textPaint.setTextSize(Math.min(keyH * 0.42f, keyW * 0.48f));
        hintPaint.setTextSize(Math.min(keyH * 0.24f, keyW * 0.26f));
        subPaint.setTextSize(Math.min(keyH * 0.2f, keyW * 0.17f));

        for (int r = 0; r < rows.size(); r++) {
            List<Key> row = rows.get(r);
            float width = 0;
            for (Key key : row) width += key.width;
            // Narrower rows are centred by starting at pad plus half the spare width; 10-unit rows
            // have no spare, so they start at pad.
            float x = (w - 2 * pad - width * keyW) / 2f + pad;
            float top = pad + r * keyH;
            for (Key key : row) {
                float kw = key.width * keyW;
                // hit covers the whole cell so touches between cards still land; bounds is inset
                // by the gap and used only for drawing.
                key.hit.set(x, top, x + kw, top + keyH);
                key.bounds.set(x + gap, top + gap, x + kw - gap, top + keyH - gap);
                x += kw;
            }
            // Edge keys fill the full width so every finger position lands on a key.
            if (!row.isEmpty()) {
                row.get(0).hit.left = 0;
                row.get(row.size() - 1).hit.right = w;
            }
        }
    }

    /**
     * Returns the key whose hit rectangle holds the point; otherwise the nearest key by horizontal
     * centre among rows whose height (with 1 px slack) holds y. A touch on a gap goes to the
     * nearest real key. It returns null when y is outside every row, as in the padding or before
     * layout.
     */
    private Key keyAt(float x, float y) {
        Key best = null;
        float bestDist = Float.MAX_VALUE;
        for (List<Key> row : layout) {
            if (row.isEmpty() || y < row.get(0).hit.top - 1 || y > row.get(0).hit.bottom + 1) continue;
            for (Key key : row) {
                if (key.kind == KIND_GAP) continue;
                if (key.hit.contains(x, y)) return key;
                float dist = Math.abs(key.hit.centerX() - x);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = key;
                }
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel act; moves are ignored, so a finger stays bound to the key it
        // first touched. Returning true keeps the rest of the gesture coming to this view.
        int idx = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                Key key = keyAt(event.getX(idx), event.getY(idx));
                // A touch that finds no key gets no pointer record, so its later up is ignored by
                // release.
                if (key != null) press(event.getPointerId(idx), key);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                release(event.getPointerId(idx));
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseAll();
                return true;
            default:
                return true;
        }
    }

    /**
     * Records the finger before anything is sent, so a release can always find it. Character and
     * action keys send the bank's modifier codes down, then the key, then the echo.
     */
    private void press(int pointerId, Key key) {
        if (pointers.get(pointerId) != null) release(pointerId); // defensive
        Pointer p = new Pointer();
        p.key = key;
        pointers.put(pointerId, p);
        // A count, not a flag, so two fingers on one key keep it drawn pressed until both lift.
        key.pressCount++;

        if (key.kind == KIND_MOD) {
            modifiers.press(key.code);
        } else if (key.kind == KIND_CHAR || key.kind == KIND_ACTION) {
            // Shift state is fixed at press time and stored, so echo uses the state the key was
            // sent with.
            p.shifted = key.forceShift || modifiers.active(SHIFT_CODE);
            // The returned codes are sent down here and stored, so release sends them up in
            // reverse order after the key.
            p.modifiersSent = modifiers.takeForKey(key.forceShift, null);
            for (int code : p.modifiersSent) emit(code, true);
            emit(key.code, true);
            echo(key, p);
        } else if (key.kind == KIND_HOTKEY) {
            // The runnable captures this pointer and key, so it acts on them even if the map entry
            // is replaced later.
            p.longPress = () -> {
                p.longPressed = true;
                feedback(true);
                if (listener != null) listener.onEditHotkey(key.hotkeyIndex);
            };
            // Long-press threshold of 550 ms; a release before then cancels it in release and
            // fires the hotkey instead.
            postDelayed(p.longPress, 550);
        }
        // Light feedback on every press, including modifier, layer and hotkey keys.
        feedback(false);
        invalidate();
    }

    private void release(int pointerId) {
        Pointer p = pointers.get(pointerId);
        if (p == null) return;
        pointers.remove(pointerId);
        Key key = p.key;
        // Kept at zero or above so a stray release never leaves a negative count that would hide a
        // later press.
        key.pressCount = Math.max(0, key.pressCount - 1);
        // Starts the release flash: onDraw keeps the key lit for 110 ms after this time.
        key.releasedAt = SystemClock.uptimeMillis();

        if (key.kind == KIND_MOD) {
            // Only when the bank's release returns true, and the touch was not cut short, is the
            // modifier's own code sent, as a full down-and-up tap. Otherwise nothing is emitted on
            // release, and the bank's callback gives the strong feedback.
            if (modifiers.release(key.code, () -> feedback(true)) && !p.longPressed) {
                emit(key.code, true);
                emit(key.code, false);
                if (listener != null) listener.onEcho("[Win]", false);
            }
        } else if (key.kind == KIND_CHAR || key.kind == KIND_ACTION) {
            // Up events go in reverse of the press: key first, then the stored modifiers from last
            // to first, e.g. Ctrl, Shift, A down then A, Shift, Ctrl up.
            emit(key.code, false);
            for (int i = p.modifiersSent.length - 1; i >= 0; i--)
                emit(p.modifiersSent[i], false);
        } else if (key.kind == KIND_LAYER) {
            // The layer swaps on release, so fingers still down on the old layer keep their stored
            // keys and release them normally.
            layout = layout == primary ? secondary : primary;
        } else if (key.kind == KIND_HOTKEY) {
            // Cancels the pending long press; if it already ran, longPressed is set and no chord
            // is sent.
            removeCallbacks(p.longPress);
            if (!p.longPressed) fireHotkey(key);
        }
        invalidate();
        // 120 ms is past the 110 ms flash window, so this redraw shows the key up even when no
        // other redraw comes.
        postInvalidateDelayed(120); // redraw once the release flash has expired
    }

    /**
     * Sends a full chord in one go: held modifiers down, the combination down in order, then all
     * up in reverse. With Ctrl held and codes {Alt, Tab}: Ctrl, Alt, Tab down, then Tab, Alt, Ctrl
     * up.
     */
    private void fireHotkey(Key key) {
        int[] heldModifiers = modifiers.takeForKey(false, key.codes);
        for (int code : heldModifiers) emit(code, true);
        for (int code : key.codes) emit(code, true);
        for (int i = key.codes.length - 1; i >= 0; i--) emit(key.codes[i], false);
        for (int i = heldModifiers.length - 1; i >= 0; i--) emit(heldModifiers[i], false);
        if (listener != null) listener.onEcho("[" + key.label + "]", false);
    }

    /** Releases every held pointer so no key stays down. */
    public void releaseAll() {
        // release removes the entry, so index 0 is a new finger each pass and the loop ends. For
        // character and action keys longPressed changes nothing; they still get their up events.
        while (pointers.size() > 0) {
            // A touch that is cut short taps nothing: a hotkey sends no chord, as after a
            // long-press, and Win no tap.
            pointers.valueAt(0).longPressed = true;
            release(pointers.keyAt(0));
        }
        invalidate();
    }

    // -------------------------------------------------------------- emit/echo

    private void emit(int code, boolean down) {
        if (listener != null) listener.onKey(code, down);
    }

    private void feedback(boolean strong) {
        if (listener != null) listener.onTapFeedback(strong);
    }

    /** Echo for the listener: plain text for characters, chords and special keys bracketed. */
    private void echo(Key key, Pointer p) {
        // With Ctrl and Shift sent for 'a' the echo is "[Ctrl+Shift+A]"; with only Shift it is
        // plain "A". Backspace asks for an erase, space echoes a blank, and other actions are
        // bracketed, e.g. "[Enter]".
        if (listener == null) return;
        boolean combo = false;
        StringBuilder prefix = new StringBuilder();
        for (int code : p.modifiersSent) {
            // Shift is left out here and added below only when it was not forced, so a
            // forced-Shift symbol does not read as Shift plus itself.
            if (code == SHIFT_CODE) continue; // shift handled via case below
            combo = true;
            prefix.append(ModifierBank.name(code)).append('+');
        }
        String display = key.kind == KIND_CHAR
                ? (p.shifted ? key.shiftLabel : key.label)
                : actionName(key);
        if (combo) {
            // Forced-Shift keys already show their shifted symbol, so Ctrl with '@' echoes
            // "[Ctrl+@]", not "[Ctrl+Shift+@]".
            if (p.shifted && !key.forceShift) prefix.append("Shift+");
            String base = key.kind == KIND_CHAR ? key.label.toUpperCase() : display;
            listener.onEcho("[" + prefix + base + "]", false);
        } else if (key.code == KeyEvent.KEYCODE_DEL) {
            listener.onEcho("", true);
        } else if (key.code == KeyEvent.KEYCODE_SPACE) {
            listener.onEcho(" ", false);
        } else if (key.kind == KIND_CHAR) {
            listener.onEcho(display, false);
        } else {
            listener.onEcho("[" + display + "]", false);
        }
    }

    /**
     * The icon decides first, then the spacebar; any other key uses its label, e.g. "Esc" or "F5".
     */
    private static String actionName(Key key) {
        switch (key.icon) {
            case ICON_ENTER: return "Enter";
            case ICON_LEFT: return "\u2190";
            case ICON_UP: return "\u2191";
            case ICON_DOWN: return "\u2193";
            case ICON_RIGHT: return "\u2192";
            case ICON_BACKSPACE: return "Bksp";
        }
        return key.code == KeyEvent.KEYCODE_SPACE ? "Space" : key.label;
    }

    // --------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        // Read once per frame so every key and the preview use the same Shift state.
        boolean shiftHeld = modifiers.active(SHIFT_CODE);
        // Panel background IS the gaps: each key floats on it as a small card.
        keyPaint.setColor(0xFF14161B);
        canvas.drawRect(0, 0, getWidth(), getHeight(), keyPaint);
        long now = SystemClock.uptimeMillis();
        Key preview = null;
        boolean animating = false;
        for (List<Key> row : layout) {
            for (Key key : row) {
                if (key.kind == KIND_GAP) continue;
                boolean down = key.pressCount > 0;
                // A key stays lit for 110 ms after release so quick taps are visible.
                boolean flash = !down && now - key.releasedAt < 110;
                animating |= flash;
                drawKey(canvas, key, down || flash, shiftHeld);
                // When several character keys are lit, the last one in row order wins; only one
                // bubble is drawn.
                if (key.kind == KIND_CHAR && (down || flash)) preview = key;
            }
        }
        // Magnifier bubble above the finger — drawn after all keys so it floats
        // over neighbours.
        if (preview != null) {
            drawPreview(canvas, preview, shiftHeld || preview.forceShift);
        }
        // Self-terminating fade animation: only while a flash is visible.
        if (animating) postInvalidateDelayed(16);
    }

    /**
     * The bubble is 1.35 times the key but at least 44 by 48 dp, sits 6 dp above the key, and is
     * clamped to a 2 dp side margin. With density 2 and a 93.8 px key, w = max(126.6, 88) = 126.6.
     */
    private void drawPreview(Canvas canvas, Key key, boolean shift) {
        String label = shift ? key.shiftLabel : key.label;
        float w = Math.max(key.bounds.width() * 1.35f, 44 * density);
        float h = Math.max(key.bounds.height() * 1.35f, 48 * density);
        float cx = key.bounds.centerX();
        float b = key.bounds.top - h - 6 * density;
        float l = Math.max(2 * density, Math.min(getWidth() - w - 2 * density, cx - w / 2f));
        scratch.set(l, b, l + w, b + h);
        keyPaint.setColor(0xFF090A0D);
        // The shadow is drawn 3 dp lower, then the rectangle is moved back so the bubble covers
        // it.
        scratch.offset(0, 3 * density);
        canvas.drawRoundRect(scratch, 10 * density, 10 * density, keyPaint);
        scratch.offset(0, -3 * density);
        keyPaint.setColor(0xFF3B7BF0);
        canvas.drawRoundRect(scratch, 10 * density, 10 * density, keyPaint);
        previewTextPaint.setTextSize(h * 0.55f);
        // Subtracting half of (descent + ascent) puts the text's middle, not its baseline, on the
        // centre line.
        canvas.drawText(label, scratch.centerX(),
                scratch.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2f,
                previewTextPaint);
    }

    /**
     * Fill order: pressed or held by a finger, then locked, then a colour by kind. heldDown means
     * the bank reports the modifier active while its state is off, i.e. held without a latch.
     */
    private void drawKey(Canvas canvas, Key key, boolean pressed, boolean shiftHeld) {
        float r = 6 * density;
        int latch = key.kind == KIND_MOD ? modifiers.state(key.code) : STATE_OFF;
        boolean heldDown = key.kind == KIND_MOD && modifiers.active(key.code) && latch == STATE_OFF;
        int fill;
        if (pressed || heldDown) fill = 0xFF4C8DFF;
        else if (latch == STATE_LOCKED) fill = 0xFF2A4F92;
        else if (key.kind == KIND_CHAR) fill = 0xFF2C3039;
        else if (key.kind == KIND_HOTKEY) fill = 0xFF263046;
        else fill = 0xFF22252D;
        scratch.set(key.bounds);
        if (pressed) {
            // A pressed key is shrunk by one dp on each side and drawn without a shadow, so it
            // looks sunk.
            scratch.inset(density, density); // pressed key sinks, no shadow
        } else {
            // Floating card with a hard offset shadow underneath.
            keyPaint.setColor(0xFF090A0D);
            scratch.offset(0, 1.5f * density);
            canvas.drawRoundRect(scratch, r, r, keyPaint);
            // Restores the unshifted rectangle after drawing the shadow one and a half dp lower.
            scratch.set(key.bounds);
        }
        keyPaint.setColor(fill);
        canvas.drawRoundRect(scratch, r, r, keyPaint);
        if (latch == STATE_LATCHED && !pressed) {
            strokePaint.setColor(0xFF4C8DFF);
            canvas.drawRoundRect(scratch, r, r, strokePaint);
        }

        float cx = scratch.centerX(), cy = scratch.centerY();
        if (key.icon != ICON_NONE) {
            // The Shift icon is drawn filled only while Shift is locked.
            drawIcon(canvas, key.icon, cx, cy, Math.min(scratch.width(), scratch.height()) * 0.42f, 0xFFF2F4F8,
                    key.icon == ICON_SHIFT && latch == STATE_LOCKED);
        } else if (key.kind == KIND_HOTKEY) {
            // Label up top, the assigned combination as the subtitle.
            float base = textPaint.getTextSize();
            // The label shrinks with its length: on an 80 px key, an 8-character label gets
            // min(62% of base, 80 / 8 * 1.7 = 17) px.
            textPaint.setTextSize(Math.min(base * 0.62f, scratch.width() / Math.max(4f, key.label.length()) * 1.7f));
            textPaint.setColor(0xFFF2F4F8);
            canvas.drawText(key.label, cx, cy - scratch.height() * 0.08f, textPaint);
            // textPaint is shared by all keys, so its size is restored before the next key.
            textPaint.setTextSize(base);
            canvas.drawText(PanelHotkeys.describe(key.codes),
                    cx, scratch.bottom - subPaint.getTextSize() * 0.6f, subPaint);
        } else {
            String label = key.kind == KIND_CHAR && shiftHeld ? key.shiftLabel : key.label;
            float base = textPaint.getTextSize();
            // Labels over 2 characters, such as "PgUp" or "?123", are drawn at 68% size to fit.
            if (label.length() > 2) textPaint.setTextSize(base * 0.68f);
            textPaint.setColor(0xFFF2F4F8);
            canvas.drawText(label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            textPaint.setTextSize(base);
            if (key.code == KeyEvent.KEYCODE_SPACE) {
                // Spacebar gets a tiny centre reference mark.
                keyPaint.setColor(0xFF8C93A1);
                float mw = scratch.width() * 0.3f;
                canvas.drawRoundRect(cx - mw / 2f, cy - density, cx + mw / 2f, cy + density,
                        density, density, keyPaint);
            }
        }
        // Shift hint (small symbol top-right) on plain character keys.
        if (key.kind == KIND_CHAR && !shiftHeld && !key.forceShift
                && !key.label.equalsIgnoreCase(key.shiftLabel)) {
            canvas.drawText(key.shiftLabel, scratch.right - 4 * density,
                    scratch.top + hintPaint.getTextSize() + 2 * density, hintPaint);
        }
        // Latched or locked modifier: small bar along the bottom edge.
        if (latch != STATE_OFF && !pressed) {
            keyPaint.setColor(0xFF4C8DFF);
            // The bar is 35% of the key width and sits 3 to 5 dp above the bottom edge.
            float dw = scratch.width() * 0.35f;
            canvas.drawRoundRect(cx - dw / 2f, scratch.bottom - 5 * density,
                    cx + dw / 2f, scratch.bottom - 3 * density, density, density, keyPaint);
        }
    }

    /** Hand-stroked key icons so the sizes do not vary by font. */
    private void drawIcon(Canvas canvas, int icon, float cx, float cy, float size, int color, boolean filled) {
        iconPaint.setColor(color);
        // Stroke width grows with the icon but never goes below 1.5 dp.
        iconPaint.setStrokeWidth(Math.max(1.5f * density, size * 0.11f));
        iconPaint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        float s = size / 2f;
        path.reset();
        switch (icon) {
            case ICON_SHIFT:
                path.moveTo(cx, cy - s);
                path.lineTo(cx + s, cy);
                path.lineTo(cx + s * 0.45f, cy);
                path.lineTo(cx + s * 0.45f, cy + s * 0.8f);
                path.lineTo(cx - s * 0.45f, cy + s * 0.8f);
                path.lineTo(cx - s * 0.45f, cy);
                path.lineTo(cx - s, cy);
                path.close();
                break;
            case ICON_BACKSPACE:
                path.moveTo(cx - s * 1.2f, cy);
                path.lineTo(cx - s * 0.5f, cy - s * 0.7f);
                path.lineTo(cx + s * 1.1f, cy - s * 0.7f);
                path.lineTo(cx + s * 1.1f, cy + s * 0.7f);
                path.lineTo(cx - s * 0.5f, cy + s * 0.7f);
                path.close();
                path.moveTo(cx, cy - s * 0.3f); // the little ×
                path.lineTo(cx + s * 0.6f, cy + s * 0.3f);
                path.moveTo(cx + s * 0.6f, cy - s * 0.3f);
                path.lineTo(cx, cy + s * 0.3f);
                break;
            case ICON_ENTER:
                path.moveTo(cx + s, cy - s * 0.7f);
                path.lineTo(cx + s, cy + s * 0.2f);
                path.lineTo(cx - s, cy + s * 0.2f);
                path.moveTo(cx - s * 0.55f, cy - s * 0.25f);
                path.lineTo(cx - s, cy + s * 0.2f);
                path.lineTo(cx - s * 0.55f, cy + s * 0.65f);
                break;
            default:
                // Arrows are drawn at 80% of the half-size so they sit inside the key like the
                // other icons.
                arrow(icon, cx, cy, s * 0.8f);
                break;
        }
        canvas.drawPath(path, iconPaint);
    }

    /**
     * The shaft runs from minus s to plus s along the direction, and each head arm starts 0.6 s
     * back from the tip and 0.6 s to one side. For right: tip (cx + s, cy), arms at (cx + 0.4 s,
     * cy ± 0.6 s).
     */
    private void arrow(int icon, float cx, float cy, float s) {
        float dx = 0, dy = 0;
        switch (icon) {
            case ICON_LEFT: dx = -1; break;
            case ICON_RIGHT: dx = 1; break;
            case ICON_UP: dy = -1; break;
            // ICON_DOWN and any other value land here and draw a downward arrow.
            default: dy = 1; break;
        }
        path.moveTo(cx - dx * s, cy - dy * s);
        path.lineTo(cx + dx * s, cy + dy * s);
        float head = s * 0.6f;
        path.moveTo(cx + dx * s - dx * head + dy * head, cy + dy * s - dy * head + dx * head);
        path.lineTo(cx + dx * s, cy + dy * s);
        path.lineTo(cx + dx * s - dx * head - dy * head, cy + dy * s - dy * head - dx * head);
    }

    // ------------------------------------------------------------- key model

    private static final class Key {
        final int kind;
        String label;
        final String shiftLabel;
        /**
         * Empty until setHotkey, so an unassigned hotkey sends only the held modifiers and its
         * echo.
         */
        int[] codes = new int[0]; // hotkey combination key codes
        final int code;
        final boolean forceShift;
        final float width;
        final int icon;
        final int hotkeyIndex;
        final RectF hit = new RectF();
        final RectF bounds = new RectF();
        int pressCount;
        long releasedAt;

        Key(int kind, String label, String shiftLabel, int code, boolean forceShift,
            float width, int icon, int hotkeyIndex) {
            this.kind = kind;
            this.label = label;
            this.shiftLabel = shiftLabel;
            this.code = code;
            this.forceShift = forceShift;
            this.width = width;
            this.icon = icon;
            this.hotkeyIndex = hotkeyIndex;
        }
    }

    /**
     * One finger's press: which key, whether it counted as shifted, the modifier codes it sent,
     * and for hotkeys the pending long-press and whether it ran.
     */
    private static final class Pointer {
        Key key;
        boolean shifted;
        int[] modifiersSent = new int[0];
        Runnable longPress;
        boolean longPressed;
    }
}
