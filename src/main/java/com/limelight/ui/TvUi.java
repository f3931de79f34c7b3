package com.limelight.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared TV helpers: Android TV detection, a D-pad focus treatment for the
 * grid screens, a button-hint bar, and the key that opens a tile's context
 * menu. The focus treatment and the hint bar are gated on {@link #isTv}, so
 * phones and tablets see no change from them.
 */
public abstract class TvUi {

    /** Android TV (leanback) reports UI_MODE_TYPE_TELEVISION. */
    public static boolean isTv(Context context) {
        UiModeManager manager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not TV.
        return manager != null
                && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Which keys open a tile's context menu: the gamepad X button or the
     * MENU key, since a remote can't produce a long-press or right-click.
     */
    public static boolean isOptionsKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BUTTON_X
                || keyCode == KeyEvent.KEYCODE_MENU;
    }

    /**
     * Make an {@link AbsListView} (GridView/ListView) work as a D-pad focus
     * surface: a visible, scaled focus indicator on the selected tile plus
     * enough padding/clip slack that the zoom isn't cut off by the grid edge.
     * No-op off TV.
     */
    public static void installGridFocus(Context context, final AbsListView list) {
        if (!isTv(context)) return;
        final float density = context.getResources().getDisplayMetrics().density;

        // Replace the platform's default selector; we draw our own focus instead.
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setDrawSelectorOnTop(false);

        // Scaled tiles overflow their cells — let them, or the zoom is clipped.
        list.setClipChildren(false);
        list.setClipToPadding(false);
        if (list.getParent() instanceof ViewGroup) {
            ((ViewGroup) list.getParent()).setClipChildren(false);
        }
        // Added on top of the existing padding, so each call stacks another margin; e.g. density
        // 2.0 gives 48 px per side.
        int pad = (int) (24 * density);
        list.setPadding(list.getPaddingLeft() + pad, list.getPaddingTop() + pad,
                list.getPaddingRight() + pad, list.getPaddingBottom() + pad);

        // Single-element holder so the anonymous listener can reassign the last-selected tile
        // while the captured local stays effectively final.
        final View[] current = new View[1];

        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous tile may already have scrolled out of the visible children, where
                // refreshAll would not reach it, so it is unset directly.
                if (current[0] != null && current[0] != view) {
                    setSelected(current[0], false, density);
                }
                current[0] = view;
                refreshAll(parent, view, density);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                current[0] = null;
                refreshAll(parent, null, density);
            }
        });

        // When the grid loses focus it keeps its selected item, so no
        // onNothingSelected fires. Clear the focus look on blur and restore it
        // on the selected view when focus comes back.
        list.setOnFocusChangeListener((v, hasFocus) -> {
            AbsListView g = (AbsListView) v;
            // On blur, null clears the look on every visible tile; on focus it is restored to the
            // grid's kept selection.
            refreshAll(g, hasFocus ? g.getSelectedView() : null, density);
        });

        // Once scrolling settles, reapply the focus look to the visible tiles.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Only a focused grid shows the selected look after a scroll, matching the
                    // blur handling above.
                    refreshAll(view, view.hasFocus() ? view.getSelectedView() : null, density);
                }
            }
            @Override public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {}
        });

        // Recycled tile view: scrub scale, alpha, translationZ, and the ring so
        // a scaled/faded/ringed appearance never bleeds onto an unfocused tile.
        list.setRecyclerListener(v -> reset(v));
    }

    private static void refreshAll(AdapterView<?> parent, View selected, float d) {
        for (int i = 0, n = parent.getChildCount(); i < n; i++) {
            View c = parent.getChildAt(i);
            // Identity comparison; with selected == null no tile matches, so every tile returns to
            // scale 1 and full alpha.
            boolean sel = c == selected;
            setSelected(c, sel, d);
            // Dim the other tiles only while there is a selected tile.
            c.animate().alpha(selected != null && !sel ? 0.78f : 1f).setDuration(140).start();
        }
    }

    /** Apply (or remove) the steady focused state on a tile. */
    private static void setSelected(View v, boolean on, float d) {
        // The focused tile grows 12% past its cell, which the clip settings and padding above
        // leave room for.
        v.animate().scaleX(on ? 1.12f : 1f).scaleY(on ? 1.12f : 1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(140).start();
        v.setTranslationZ(on ? 12f * d : 0f);
        FrameLayout card = findFrame(v);
        if (card != null) {
            card.setForeground(on ? ring(d) : null);
        }
    }

    /** Full scrub of a recycled/unfocused tile back to the resting state. */
    private static void reset(View v) {
        // Cancel first, or a still-running scale/alpha animation keeps writing onto the reused
        // view after the reset values below.
        v.animate().cancel();
        v.setScaleX(1f);
        v.setScaleY(1f);
        v.setAlpha(1f);
        v.setTranslationZ(0f);
        FrameLayout card = findFrame(v);
        if (card != null) {
            card.setForeground(null);
        }
    }

    /** The tile's first FrameLayout (depth-first), where we put the foreground ring. */
    private static FrameLayout findFrame(View v) {
        // Depth-first and the view itself counts; when no FrameLayout exists the ring is simply
        // not drawn.
        if (v instanceof FrameLayout) return (FrameLayout) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                FrameLayout f = findFrame(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * A new drawable per call, so tiles never share stroke state; stroke width truncates, e.g. 3
     * dp at density 1.5 is 4 px.
     */
    private static GradientDrawable ring(float d) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.RECTANGLE);
        ring.setCornerRadius(12f * d);
        ring.setStroke((int) (3 * d), 0xFF4C8DFF);
        ring.setColor(Color.TRANSPARENT);
        return ring;
    }

    /**
     * Append a button-hint bar to the bottom of the window. Pass label/hint
     * pairs, e.g. {@code addHintBar(act, grid, "A", "Open", "B", "Stop")}.
     * No-op off TV.
     */
    public static void addHintBar(Activity activity, AbsListView list, String... pairs) {
        if (!isTv(activity)) return;
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The tag makes this idempotent: a second call adds no second bar and no further bottom
        // padding.
        if (root == null || root.findViewWithTag("tv_hint_bar") != null) return;
        float d = activity.getResources().getDisplayMetrics().density;

        SpannableStringBuilder text = new SpannableStringBuilder();
        // Reads pairs two at a time; an odd trailing label is ignored, and an empty list still
        // adds an empty bar.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (text.length() > 0) text.append("      ");
            String button = pairs[i];
            int s = text.length();
            // Spaces sit inside the span so the bold colour covers a padded label.
            text.append(" ").append(button).append(" ");
            text.setSpan(new StyleSpan(Typeface.BOLD), s, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(buttonColor(button)), s, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("  ").append(pairs[i + 1]);
        }

        TextView bar = new TextView(activity);
        bar.setTag("tv_hint_bar");
        bar.setText(text);
        bar.setTextSize(15f);
        bar.setTextColor(0xFFD7DBE3);
        bar.setGravity(Gravity.CENTER);
        int vp = (int) (10 * d);
        bar.setPadding(0, vp, 0, vp);
        bar.setBackgroundColor(0xCC0E1014);

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(bar, lp);
        // Keep the last row of tiles clear of the bar.
        if (list != null) {
            // Extra 44 dp, e.g. 88 px at density 2.0, added once because the tag check above
            // returns early on repeat calls.
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(),
                    list.getPaddingRight(),
                    list.getPaddingBottom() + (int) (44 * d));
        }
    }

    private static int buttonColor(String button) {
        // Entries in pairs must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (button) {
            case "A": return 0xFF5BD46B; // green
            case "B": return 0xFFFF6B6B; // red
            case "X": return 0xFF5AA9FF; // blue
            case "Y": return 0xFFFFD166; // yellow
            default:  return 0xFFFFFFFF;
        }
    }
}
