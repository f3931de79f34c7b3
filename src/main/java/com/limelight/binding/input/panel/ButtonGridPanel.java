/*
 * Shows a bottom panel of user-defined buttons over the stream and turns their presses into key,
 * mouse, scroll, clipboard, page and disconnect actions. The panel loads a HotkeyGrid from the
 * default preferences and hands it to a HotkeyGridView. That view reports presses, layout changes
 * and add or edit requests back through the Listener methods. A toolbar toggle switches between
 * play and edit mode; in edit mode a dialog builds or changes a button's label, key codes or
 * command, and each change is written back to preferences. The grid field is the one model that
 * every path reads and writes.
 */
package com.limelight.binding.input.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.host.StandInHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bottom-screen button grid on the stream screen: a toolbar (Edit/Done, Reset, Hide) over a
 * {@link HotkeyGridView}. In play mode its buttons send keys or run commands; in edit mode buttons
 * are added, edited, deleted, moved and resized, and every change is saved.
 */
public class ButtonGridPanel extends LinearLayout implements HotkeyGridView.Listener {
    private final Activity activity;
    private final InputPanelSink sink;
    private final InputPanel inputPanel;
    private final StandInHost host;
    private final SharedPreferences prefs;
    private final float density;
    private final HotkeyGridView gridView;
    private final TextView editToggle;
    /**
     * Not final because Reset swaps in a freshly loaded grid; all later edits and saves go to
     * whichever object is held here.
     */
    private HotkeyGrid grid;
    /**
     * Mirrors the view's mode so the Edit toggle can flip it.
     */
    private boolean editing;

    public ButtonGridPanel(Activity activity, InputPanelSink sink, InputPanel inputPanel, StandInHost host) {
        super(activity);
        this.activity = activity;
        this.sink = sink;
        this.inputPanel = inputPanel;
        this.host = host;
        // The same default preferences store is passed to HotkeyGrid.load, save and reset below.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.density = activity.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF0E1014);
        // Being clickable makes the panel consume touches that land on its background, so they do
        // not fall through to views beneath it.
        setClickable(true);

        grid = HotkeyGrid.load(prefs);
        gridView = new HotkeyGridView(activity);
        gridView.setGrid(grid);
        gridView.setListener(this);

        LinearLayout toolbar = new LinearLayout(activity);
        toolbar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        toolbar.setPadding(dp(6), dp(3), dp(6), dp(3));
        // Fixed 38dp toolbar; the grid view added below takes the remaining height through its
        // weight of 1.
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(38)));
        editToggle = toolbarButton(toolbar, "Edit", v -> setEditing(!editing));
        toolbarButton(toolbar, "Reset", v -> {
            HotkeyGrid.reset(prefs);
            // After the reset the reload gives the defaults; the new object must reach both this
            // field and the view, or later edits would go to the discarded grid.
            grid = HotkeyGrid.load(prefs);
            gridView.setGrid(grid);
        });
        toolbarButton(toolbar, "Hide", v -> hide());

        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Starts hidden; show or toggle makes it visible.
        setVisibility(GONE);
    }

    /** Adds the grid, hidden, to the bottom of the stream's root. */
    public void attach(FrameLayout root) {
        // 280dp tall and anchored to the bottom edge, for example 560 px at density 2.
        root.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp(280), Gravity.BOTTOM));
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Raises the panel above its siblings in the root so views added later do not cover it.
        bringToFront();
    }

    /** Hides the grid, releasing any held button. */
    public void hide() {
        // Leaving edit mode first means the panel always reopens in play mode.
        setEditing(false);
        setVisibility(GONE);
    }

    public void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Keeps the field, the grid view's mode, and the toggle's text and highlight colour in step;
     * the toggle reads Done while editing.
     */
    private void setEditing(boolean editing) {
        this.editing = editing;
        gridView.setEditing(editing);
        editToggle.setText(editing ? "Done" : "Edit");
        editToggle.setBackground(inputPanel.pill(editing ? 0xFF2A4F92 : 0xFF22252D));
    }

    // ---- play mode ----

    @Override
    public void onButtonDown(HotkeyGrid.Button button) {
        // A button with no command is a key chord: its codes are pressed in stored order, which
        // the editor writes as modifiers first and the main key last, so modifiers are down before
        // the key.
        if (button.command == null) {
            for (int code : button.codes) {
                sink.sendKey(code, true);
            }
            return;
        }
        // Commands act once on press; only the three click commands have a matching release in
        // onButtonUp.
        switch (button.command) {
            case HotkeyGrid.CMD_MENU:
                activity.openOptionsMenu();
                break;
            case HotkeyGrid.CMD_PAGE_KEYBOARD:
                inputPanel.show();
                break;
            case HotkeyGrid.CMD_PAGE_SYSTEM:
                inputPanel.showPage("keys");
                break;
            case HotkeyGrid.CMD_PAGE_TRACKPAD:
                inputPanel.showPage("pad");
                break;
            case HotkeyGrid.CMD_CLICK_LEFT:
            case HotkeyGrid.CMD_CLICK_RIGHT:
            case HotkeyGrid.CMD_CLICK_MIDDLE:
                sink.sendMouseButton(mouseButton(button.command), true);
                break;
            case HotkeyGrid.CMD_SCROLL_UP:
                // Scroll up sends +1 and scroll down -1, with a second argument of 0, one step per
                // press.
                sink.sendScroll(1, 0);
                break;
            case HotkeyGrid.CMD_SCROLL_DOWN:
                sink.sendScroll(-1, 0);
                break;
            case HotkeyGrid.CMD_CLIPBOARD_SEND:
                sendClipboard();
                break;
            case HotkeyGrid.CMD_CLIPBOARD_GET:
                getClipboard();
                break;
            case HotkeyGrid.CMD_DISCONNECT:
                activity.finish();
                break;
            // Unknown command strings are ignored.
            default:
                break;
        }
    }

    @Override
    public void onButtonUp(HotkeyGrid.Button button) {
        if (button.command == null) {
            // Releases in reverse order, so the main key goes up before its modifiers; for codes
            // {Ctrl, C} the sequence is Ctrl down, C down, C up, Ctrl up.
            for (int i = button.codes.length - 1; i >= 0; i--) {
                sink.sendKey(button.codes[i], false);
            }
            return;
        }
        // Non-click commands map to 0 and send no release.
        int mouse = mouseButton(button.command);
        if (mouse != 0) {
            sink.sendMouseButton(mouse, false);
        }
    }

    /**
     * Maps a click command to the trackpad's button numbers 1, 3 or 2; any other command gives 0,
     * which matches none of them.
     */
    private static int mouseButton(String command) {
        switch (command) {
            case HotkeyGrid.CMD_CLICK_LEFT: return PanelTrackpadView.BUTTON_LEFT;
            case HotkeyGrid.CMD_CLICK_RIGHT: return PanelTrackpadView.BUTTON_RIGHT;
            case HotkeyGrid.CMD_CLICK_MIDDLE: return PanelTrackpadView.BUTTON_MIDDLE;
            default: return 0;
        }
    }

    private void sendClipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item is used, coerced to text.
        CharSequence text = clip != null && clip.getItemCount() > 0
                ? clip.getItemAt(0).coerceToText(activity) : null;
        // A missing clip or empty text shows a toast and sends nothing to the host.
        if (text == null || text.length() == 0) {
            toast(R.string.clipboard_empty);
            return;
        }
        host.setClipboard(text.toString());
        toast(R.string.send_clipboard_success);
    }

    private void getClipboard() {
        String text = host.getClipboard();
        // A null reply from the host counts as failure; an empty string is still copied.
        if (text == null) {
            toast(R.string.get_clipboard_failed);
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the device clipboard with the host's text as a plain-text clip labelled PC.
        clipboard.setPrimaryClip(ClipData.newPlainText("PC", text));
        toast(R.string.get_clipboard_success);
    }

    private void toast(int text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    // ---- edit mode ----

    @Override
    public void onLayoutChanged() {
        // Saves after the view reports a move or resize; unlike changed(), this does not
        // invalidate the view.
        grid.save(prefs);
    }

    @Override
    public void onAddButton(int col, int row) {
        // The tapped empty cell becomes the new button's position.
        editButton(null, col, row);
    }

    @Override
    public void onEditButton(HotkeyGrid.Button button) {
        editButton(button, button.col, button.row);
    }

    /** The button dialog: a label, then keys or one command. A null button adds a 1x1 one. */
    private void editButton(HotkeyGrid.Button button, int col, int row) {
        // Form rows from top to bottom: label, action spinner, modifier checkboxes, key spinner.
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(VERTICAL);
        form.setPadding(dp(20), dp(8), dp(20), 0);

        EditText label = new EditText(activity);
        label.setSingleLine(true);
        label.setHint("Label");
        form.addView(label);

        // The first choice is "Keys"; the rest are the commands.
        List<String> actions = new ArrayList<>();
        actions.add("Keys");
        // Spinner positions map back to commands by index, so this list must keep the order of
        // COMMANDS after the leading entry.
        for (String command : HotkeyGrid.COMMANDS) {
            actions.add(HotkeyGrid.commandName(command));
        }
        Spinner action = new Spinner(activity);
        action.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, actions));
        form.addView(action);

        // One checkbox per modifier in ModifierBank.ORDER; saving walks the same order, so the
        // chosen modifiers are stored in that order.
        int[] modifierCodes = ModifierBank.ORDER;
        CheckBox[] modifierBoxes = new CheckBox[modifierCodes.length];
        LinearLayout modifierRow = new LinearLayout(activity);
        for (int i = 0; i < modifierCodes.length; i++) {
            modifierBoxes[i] = new CheckBox(activity);
            modifierBoxes[i].setText(ModifierBank.name(modifierCodes[i]));
            // Zero width with weight 1 gives every checkbox an equal share of the row.
            modifierRow.addView(modifierBoxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        form.addView(modifierRow);

        // The first key choice is "None", for a button of modifiers only.
        List<Integer> keyCodes = PanelHotkeys.keyCodes();
        // Copied into a new list because keyNames() returns an unmodifiable view, which cannot
        // take the extra first entry.
        List<String> keyNames = new ArrayList<>(PanelHotkeys.keyNames());
        keyNames.add(0, "None");
        Spinner key = new Spinner(activity);
        key.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, keyNames));
        // Spinner position p maps to keyCodes.get(p - 1). A new button starts on position 1, the
        // first offered key, A. An existing one starts on None until its codes are read.
        key.setSelection(button == null ? 1 : 0);
        form.addView(key);

        // Prefills from the existing button: each code ticks its modifier box, and an offered
        // non-modifier code selects its key row, shifted by one for None.
        if (button != null) {
            label.setText(button.label);
            for (int code : button.codes) {
                for (int i = 0; i < modifierCodes.length; i++) {
                    if (code == modifierCodes[i]) {
                        modifierBoxes[i].setChecked(true);
                    }
                }
                if (!ModifierBank.isModifier(code) && keyCodes.contains(code)) {
                    key.setSelection(keyCodes.indexOf(code) + 1);
                }
            }
            // No command (-1) selects "Keys", the first choice.
            action.setSelection(Arrays.asList(HotkeyGrid.COMMANDS).indexOf(button.command) + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(button == null ? "Add button" : "Edit button")
                .setView(form)
                .setPositiveButton("Save", (dialog, which) -> {
                    String command = null;
                    int[] codes = new int[0];
                    String text = label.getText().toString().trim();
                    // Position 0 is Keys; position p above it is COMMANDS[p - 1], and a command
                    // button stores no codes.
                    if (action.getSelectedItemPosition() > 0) {
                        command = HotkeyGrid.COMMANDS[action.getSelectedItemPosition() - 1];
                        // An empty label falls back to the command's name.
                        if (text.isEmpty()) {
                            text = HotkeyGrid.commandName(command);
                        }
                    } else {
                        List<Integer> chosen = new ArrayList<>();
                        for (int i = 0; i < modifierCodes.length; i++) {
                            if (modifierBoxes[i].isChecked()) {
                                chosen.add(modifierCodes[i]);
                            }
                        }
                        // The main key, if any, is appended after the modifiers, matching the
                        // press order used in play mode.
                        if (key.getSelectedItemPosition() > 0) {
                            chosen.add(keyCodes.get(key.getSelectedItemPosition() - 1));
                        }
                        codes = new int[chosen.size()];
                        for (int i = 0; i < codes.length; i++) {
                            codes[i] = chosen.get(i);
                        }
                        // An empty label falls back to the described chord: a modifier's name,
                        // '+', then the key name; with no boxes ticked and None chosen, both the
                        // codes and the label end up empty.
                        if (text.isEmpty()) {
                            text = PanelHotkeys.describe(codes);
                        }
                    }
                    if (button == null) {
                        // A new button is placed at the tapped cell, one cell wide and high.
                        grid.buttons.add(new HotkeyGrid.Button(text, codes, command, col, row, 1, 1));
                    } else {
                        // An existing button is changed in place, so the grid list and the view
                        // keep the same object.
                        button.label = text;
                        button.codes = codes;
                        button.command = command;
                    }
                    changed();
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (button != null) {
            builder.setNeutralButton("Delete", (dialog, which) -> {
                // Removes this button object from the grid's list, then saves and redraws.
                grid.buttons.remove(button);
                changed();
            });
        }
        builder.show();
    }

    private void changed() {
        // Every dialog change goes through here: persist the whole grid, then redraw.
        grid.save(prefs);
        gridView.invalidate();
    }

    /** A toolbar button in InputPanel's look. */
    private TextView toolbarButton(LinearLayout toolbar, String text, View.OnClickListener onClick) {
        // Styling and placement in the toolbar come from InputPanel.toolbarButton.
        TextView button = inputPanel.toolbarButton(activity, toolbar);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Converts dp to pixels, rounding to nearest; at density 2.75, dp(6) is 16.5, which rounds to
     * 17.
     */
    private int dp(float value) {
        return Math.round(value * density);
    }
}
