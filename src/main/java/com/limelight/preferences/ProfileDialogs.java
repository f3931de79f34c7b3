/*
 * Builds the alert dialogs through which profiles are picked, saved, updated, renamed, deleted and
 * pinned to an orientation, while StreamProfiles does all loading and storing. pick offers a
 * one-shot choice handed to a caller's callback; manage lists the profiles behind an add row and
 * opens profileActions for a tapped one. In the management flow each action that changes stored
 * data calls manage again, so the next list is rebuilt from freshly loaded profiles, whereas
 * switching runs the caller's onSettingsChanged instead. askName gathers a trimmed, non-blank
 * name, and row renders every list entry.
 */
package com.limelight.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.limelight.R;

import java.util.List;

/**
 * UI helpers for the profile pickers. Both the picker and the management list
 * share the same two-line rows, with a checkmark on the active profile.
 */
public abstract class ProfileDialogs
{
    /**
     * Receives the profile the user tapped in pick; it is called at most once per dialog and never
     * when the dialog is cancelled.
     */
    public interface OnPick
    {
        void onPick(StreamProfiles.Profile profile);
    }

    /** Two-line row: name, grey summary. */
    private static CharSequence row(Activity activity, StreamProfiles.Profile profile, boolean active)
    {
        // The result is a styled CharSequence, so AlertDialog item lists can show the two text
        // sizes and colours within one entry.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The active profile gets a checkmark and two spaces before its name; inactive ones get
        // nothing, so names do not line up between the two cases.
        sb.append(active ? "\u2713  " : "").append(profile.name);

        // The span starts at the newline, so the name line stays at full size and default colour
        // while the line break and summary are shrunk and greyed.
        int summaryStart = sb.length();
        sb.append("\n").append(StreamProfiles.summary(activity, profile));
        // A grey foreground span and a smaller size set the summary apart from the name.
        sb.setSpan(new RelativeSizeSpan(0.8f), summaryStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFF9AA0AA), summaryStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /** Tap a profile to hand it to {@code onPick}; offers to save one if none exist. */
    public static void pick(Activity activity, int titleRes, OnPick onPick)
    {
        // Profiles are read fresh from storage on each call, so the list reflects any change made
        // since the last dialog.
        List<StreamProfiles.Profile> profiles = StreamProfiles.load(activity);
        // With no profiles there is nothing to pick, so this branch offers to snapshot the current
        // settings instead and never calls onPick.
        if (profiles.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.profiles_title)
                    .setMessage(R.string.profiles_empty)
                    .setPositiveButton(R.string.profiles_save_current, (d, w) -> askName(activity, "", name -> {
                        // saveCurrent also marks the new profile active; this path does not reopen
                        // the picker, so the user must open it again to choose it.
                        StreamProfiles.saveCurrent(activity, name);
                        Toast.makeText(activity, activity.getString(R.string.profiles_saved, name), Toast.LENGTH_SHORT).show();
                    }))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }

        // Null when no profile is marked active or the stored active id no longer matches a saved
        // profile, in which case no row gets a checkmark.
        StreamProfiles.Profile active = StreamProfiles.active(activity);
        CharSequence[] rows = new CharSequence[profiles.size()];
        for (int i = 0; i < rows.length; i++) {
            StreamProfiles.Profile p = profiles.get(i);
            // Profiles are matched by id rather than name, since names can repeat and be renamed.
            rows[i] = row(activity, p, active != null && active.id.equals(p.id));
        }

        // Tapping an item closes the dialog. The rows were built in the same order as the list,
        // so which indexes profiles directly.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setItems(rows, (d, which) -> onPick.onPick(profiles.get(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Management list: tap a profile for its actions (switch / update / rename /
     * delete / orientation), or the "Save current settings" row to add one.
     * Re-opens itself after a change so the list stays in sync.
     */
    public static void manage(Activity activity, Runnable onSettingsChanged)
    {
        // The list and the active profile are reloaded on every call, which is why the other
        // actions reopen this method after changing anything.
        List<StreamProfiles.Profile> profiles = StreamProfiles.load(activity);
        StreamProfiles.Profile active = StreamProfiles.active(activity);

        // First row adds a profile; the rest are the saved profiles.
        CharSequence[] rows = new CharSequence[profiles.size() + 1];
        // Row 0 is plain text with no summary, so every profile sits one index later than in the
        // profiles list; the tap handler undoes that offset.
        rows[0] = "+  " + activity.getString(R.string.profiles_save_current);
        for (int i = 0; i < profiles.size(); i++) {
            StreamProfiles.Profile p = profiles.get(i);
            rows[i + 1] = row(activity, p, active != null && active.id.equals(p.id));
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.profiles_title)
                .setItems(rows, (d, which) -> {
                    // Index 0 is the add row; any other index maps back to profiles via which - 1,
                    // e.g. tapping the third row (which = 2) opens profiles.get(1).
                    if (which == 0) {
                        askName(activity, "", name -> {
                            StreamProfiles.saveCurrent(activity, name);
                            Toast.makeText(activity, activity.getString(R.string.profiles_saved, name), Toast.LENGTH_SHORT).show();
                            // Reopening here shows the new profile, already checkmarked because
                            // saveCurrent made it active.
                            manage(activity, onSettingsChanged);
                        });
                    } else {
                        profileActions(activity, profiles.get(which - 1), onSettingsChanged);
                    }
                })
                .setNegativeButton(R.string.profiles_done, null)
                .show();
    }

    /**
     * Shows the per-profile action list; the position of each label in actions is what the switch
     * on which below relies on, so both must change together.
     */
    private static void profileActions(Activity activity, StreamProfiles.Profile profile,
                                       Runnable onSettingsChanged)
    {
        // The orientation items set or unset this profile as the portrait or
        // landscape default, depending on whether it is already pinned there.
        String orientation = StreamProfiles.orientationOf(activity, profile.id);
        // orientationOf returns only the first slot holding this id, but setOrientationDefault
        // keeps a profile in one slot at most, so at most one of these is true.
        boolean pinnedPortrait = "portrait".equals(orientation);
        boolean pinnedLandscape = "landscape".equals(orientation);

        // Indexes 0 to 5 are switch, update, rename, delete, portrait and landscape; delete (index
        // 3) has no case of its own and reaches the default branch.
        CharSequence[] actions = new CharSequence[]{
                activity.getString(R.string.profiles_switch),
                activity.getString(R.string.profiles_update),
                activity.getString(R.string.profiles_rename),
                activity.getString(R.string.profiles_delete),
                activity.getString(pinnedPortrait
                        ? R.string.profiles_unset_portrait : R.string.profiles_set_portrait),
                activity.getString(pinnedLandscape
                        ? R.string.profiles_unset_landscape : R.string.profiles_set_landscape),
        };

        new AlertDialog.Builder(activity)
                .setTitle(profile.name)
                .setItems(actions, (d, which) -> {
                    switch (which) {
                        case 0:
                            // apply overwrites the live settings with this profile's values and
                            // marks it active; the dialog is not reopened, the caller is told
                            // through onSettingsChanged instead.
                            StreamProfiles.apply(activity, profile.id);
                            Toast.makeText(activity, activity.getString(R.string.profiles_switched, profile.name), Toast.LENGTH_SHORT).show();
                            // onSettingsChanged is optional; a null caller simply gets no
                            // notification after the switch.
                            if (onSettingsChanged != null) {
                                onSettingsChanged.run();
                            }
                            break;
                        case 1:
                            // The stored values are replaced with a fresh capture of the live
                            // settings, and this profile becomes active even if another one was.
                            StreamProfiles.updateFromCurrent(activity, profile.id);
                            Toast.makeText(activity, activity.getString(R.string.profiles_saved, profile.name), Toast.LENGTH_SHORT).show();
                            manage(activity, onSettingsChanged);
                            break;
                        case 2:
                            // The rename dialog starts from the current name; a blank entry never
                            // reaches this callback, so the name is left as it was and manage is
                            // not reopened.
                            askName(activity, profile.name, name -> {
                                StreamProfiles.rename(activity, profile.id, name);
                                manage(activity, onSettingsChanged);
                            });
                            break;
                        case 4: // toggle portrait pin; pinning also moves it off landscape
                            // Passing null unpins this profile from portrait; passing the id pins
                            // it and replaces whatever profile held portrait before.
                            StreamProfiles.setOrientationDefault(activity, "portrait",
                                    pinnedPortrait ? null : profile.id);
                            manage(activity, onSettingsChanged);
                            break;
                        case 5: // toggle landscape pin
                            StreamProfiles.setOrientationDefault(activity, "landscape",
                                    pinnedLandscape ? null : profile.id);
                            manage(activity, onSettingsChanged);
                            break;
                        default:
                            // Delete asks for confirmation first; only the positive button removes
                            // the profile, also clearing it from the active id and both
                            // orientation slots, then reopens the list.
                            new AlertDialog.Builder(activity)
                                    .setMessage(activity.getString(R.string.profiles_delete_confirm, profile.name))
                                    .setPositiveButton(R.string.profiles_delete, (dd, ww) -> {
                                        StreamProfiles.delete(activity, profile.id);
                                        manage(activity, onSettingsChanged);
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
                            break;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Receives the trimmed, non-empty name typed into askName's dialog.
     */
    interface OnName
    {
        void onName(String name);
    }

    /**
     * Package-private so other code in this package can reuse the naming prompt; initial is shown
     * as editable text, and an empty string leaves only the hint.
     */
    static void askName(Activity activity, String initial, OnName onName)
    {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSingleLine(true);
        input.setHint(R.string.profiles_name_hint);
        input.setText(initial);
        // Placing the cursor after the prefilled text lets a rename continue typing at the end of
        // the old name.
        input.setSelection(input.getText().length());

        FrameLayout frame = new FrameLayout(activity);
        // Converts 20 dp to pixels; for example at density 2.0 this gives 40 px side padding and
        // 20 px top padding, keeping the field clear of the dialog edges.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad / 2, pad, 0);
        frame.addView(input, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.profiles_name_title)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Surrounding spaces are dropped, and a name made only of spaces counts as
                    // empty, so the dialog closes without calling onName.
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        onName.onName(name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
