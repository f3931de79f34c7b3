/*
 * Draws the grid's buttons as inset rounded rectangles in cells sized from the view minus padding,
 * and turns touches into listener callbacks. In play mode, pressed maps each pointer id to the
 * button it went down on. That routes each release to the right button and keeps one button from
 * being held twice; onDraw reads the same map to highlight held buttons. Edit mode tracks one
 * gesture in the drag fields: down records the cell and the grabbed button, and moves past a slop
 * change geometry only when HotkeyGrid.fits accepts it. Up then reports a layout change, an edit
 * or an add. Until setGrid is called, nothing is drawn and touches are not consumed.
 */
package com.limelight.binding.input.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Renders the {@link HotkeyGrid} and handles touch in two modes:
 * <ul>
 *   <li><b>Play mode</b> (multi-pointer): pressing and releasing a button is reported to the
 *       listener; several buttons can be held at once.</li>
 *   <li><b>Edit mode</b> (single-pointer): tapping an empty cell adds a button (via the listener),
 *       dragging a button moves it and dragging its corner resizes it (live, with overlap checks),
 *       and tapping a button edits it (via the listener).</li>
 * </ul>
 */
public class HotkeyGridView extends View {
    public interface Listener {
        void onButtonDown(HotkeyGrid.Button button);

        void onButtonUp(HotkeyGrid.Button button);

        /** Fired after an edit-mode drag/resize changed the layout. */
        void onLayoutChanged();

        /** Edit mode: tap on an empty cell. */
        void onAddButton(int col, int row);

        /** Edit mode: tap on an existing button. */
        void onEditButton(HotkeyGrid.Button button);
    }

    private HotkeyGrid grid;
    private Listener listener;
    private boolean editing;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    /**
     * Maps pointer id to the button that pointer holds. A button appears at most once, because the
     * down handler checks indexOfValue first.
     */
    private final SparseArray<HotkeyGrid.Button> pressed = new SparseArray<>();

    /**
     * Null when the edit gesture began on an empty cell. In that case moves are ignored, and an up
     * may add a button instead.
     */
    private HotkeyGrid.Button dragButton;
    private boolean dragResize;     // resize (corner grab) vs move (body grab)
    private boolean dragMoved;
    private float dragStartX, dragStartY;
    /**
     * The cell under the edit-mode down, possibly outside the grid. The up handler uses it to
     * decide whether to request an add.
     */
    private int downCol, downRow;
    /**
     * Geometry at gesture start. Move offsets are added to these values, not to the current ones,
     * so rounding never accumulates; cancel restores them.
     */
    private int dragOrigCol, dragOrigRow, dragOrigW, dragOrigH;

    public HotkeyGridView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        text.setColor(0xFFF2F4F8);
        text.setTextAlign(Paint.Align.CENTER);
        gridLine.setColor(0xFF2F343F);
        gridLine.setStyle(Paint.Style.STROKE);
        gridLine.setStrokeWidth(density);
        gridLine.setPathEffect(new DashPathEffect(new float[]{6 * density, 6 * density}, 0));
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * density);
        outline.setColor(0xFF4C8DFF);
        setBackgroundColor(0xFF14161B);
    }

    public void setGrid(HotkeyGrid grid) {
        this.grid = grid;
        invalidate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Switching modes clears any latched buttons. */
    public void setEditing(boolean editing) {
        // Held buttons get onButtonUp before the mode flips. Edit-mode touches never touch
        // pressed, so nothing else would report their release.
        releaseAll();
        this.editing = editing;
        invalidate();
    }

    private float cellWidth() {
        // Space inside the padding divided evenly. For example, 600px wide with no padding and 6
        // columns gives 100px cells.
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / grid.columns;
    }

    private float cellHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / grid.rows;
    }

    /** Cell column for the given x (may fall outside the grid to the left/right). */
    private int colAt(float x) {
        // floor rather than an int cast, so a point just left of the grid gives -1 instead of
        // truncating to 0. at() then treats it as empty.
        return (int) Math.floor((x - getPaddingLeft()) / cellWidth());
    }

    /** Cell row for the given y (may fall outside the grid above/below). */
    private int rowAt(float y) {
        return (int) Math.floor((y - getPaddingTop()) / cellHeight());
    }

    private void buttonRect(HotkeyGrid.Button b, RectF out) {
        // Each side is inset by the gap. At density 2 that is 8px, leaving 16px between adjacent
        // buttons.
        float gap = 4 * density;
        float left = getPaddingLeft() + b.col * cellWidth() + gap;
        float top = getPaddingTop() + b.row * cellHeight() + gap;
        float right = getPaddingLeft() + (b.col + b.width) * cellWidth() - gap;
        float bottom = getPaddingTop() + (b.row + b.height) * cellHeight() - gap;
        out.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (grid == null) {
            return;
        }
        if (editing) {
            // <= also draws the closing edge, so 6 columns give 7 vertical lines.
            for (int c = 0; c <= grid.columns; c++) {
                float x = getPaddingLeft() + c * cellWidth();
                canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), gridLine);
            }
            for (int r = 0; r <= grid.rows; r++) {
                float y = getPaddingTop() + r * cellHeight();
                canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, gridLine);
            }
        }
        float radius = 10 * density;
        for (HotkeyGrid.Button b : grid.buttons) {
            buttonRect(b, rect);
            boolean down = pressed.indexOfValue(b) >= 0;
            // A held button is drawn blue, and command buttons get their own fill, distinct from
            // key buttons.
            fill.setColor(down ? 0xFF4C8DFF : (b.command != null ? 0xFF263046 : 0xFF2C3039));
            canvas.drawRoundRect(rect, radius, radius, fill);
            if (editing) {
                canvas.drawRoundRect(rect, radius, radius, outline);
                fill.setColor(0xFF4C8DFF);
                // This handle marks the resize corner, which lies inside the 28dp grab zone
                // onEditTouch checks.
                canvas.drawCircle(rect.right - 6 * density, rect.bottom - 6 * density, 7 * density, fill);
            }
            // 32% of the button height, capped at 22dp.
            float fontSize = Math.min(rect.height() * 0.32f, 22 * density);
            text.setTextSize(fontSize);
            String label = b.label;
            // Drops trailing characters until the label fits the width minus 8dp. At least one
            // character is always kept.
            while (label.length() > 1 && text.measureText(label) > rect.width() - 8 * density) {
                label = label.substring(0, label.length() - 1);
            }
            // ascent is negative, so this shifts the baseline to center the glyphs vertically.
            float baseline = rect.centerY() - (text.descent() + text.ascent()) / 2f;
            canvas.drawText(label, rect.centerX(), baseline, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (grid == null) {
            return false;
        }
        return editing ? onEditTouch(e) : onPlayTouch(e);
    }

    private boolean onPlayTouch(MotionEvent e) {
        int action = e.getActionMasked();
        int idx = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Uses the coordinates of the pointer that caused this event, not pointer 0.
                HotkeyGrid.Button b = grid.at(colAt(e.getX(idx)), rowAt(e.getY(idx)));
                // A button already held by another pointer is ignored. The new pointer gets no
                // entry, so its later up reports nothing.
                if (b != null && pressed.indexOfValue(b) < 0) {
                    pressed.put(e.getPointerId(idx), b);
                    if (listener != null) {
                        listener.onButtonDown(b);
                    }
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int id = e.getPointerId(idx);
                HotkeyGrid.Button b = pressed.get(id);
                // Pointers that started on an empty cell or an already-held button have no entry.
                // get then returns null and no onButtonUp is sent.
                pressed.remove(id);
                if (b != null && listener != null) {
                    listener.onButtonUp(b);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                releaseAll();
                return true;
            default:
                return true;
        }
    }

    private boolean onEditTouch(MotionEvent e) {
        // Only pointer 0's coordinates are read; other pointers in the gesture are not tracked.
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downCol = colAt(x);
                downRow = rowAt(y);
                dragButton = grid.at(downCol, downRow);
                dragMoved = false;
                dragStartX = x;
                dragStartY = y;
                if (dragButton != null) {
                    buttonRect(dragButton, rect);
                    // Resize from the bottom-right corner region, move from anywhere else.
                    dragResize = x > rect.right - 28 * density && y > rect.bottom - 28 * density;
                    dragOrigCol = dragButton.col;
                    dragOrigRow = dragButton.row;
                    dragOrigW = dragButton.width;
                    dragOrigH = dragButton.height;
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (dragButton == null) {
                    return true;
                }
                float dx = x - dragStartX, dy = y - dragStartY;
                // Motion under 10dp from the start is ignored, and the up then counts as a tap.
                if (!dragMoved && Math.hypot(dx, dy) < 10 * density) {
                    return true;
                }
                dragMoved = true;
                // Offsets round to whole cells. With 100px cells, dx 160 gives 2 and dx 40 gives
                // 0.
                int dc = Math.round(dx / cellWidth());
                int dr = Math.round(dy / cellHeight());
                if (dragResize) {
                    int w = dragOrigW + dc, h = dragOrigH + dr;
                    // Resizing keeps the top-left fixed. A rejected size leaves the last accepted
                    // geometry in place.
                    if (grid.fits(dragButton.col, dragButton.row, w, h, dragButton)) {
                        dragButton.width = w;
                        dragButton.height = h;
                    }
                } else {
                    int c = dragOrigCol + dc, r = dragOrigRow + dr;
                    if (grid.fits(c, r, dragButton.width, dragButton.height, dragButton)) {
                        dragButton.col = c;
                        dragButton.row = r;
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                // After a drag, onLayoutChanged fires even if fits rejected every step and nothing
                // changed. A tap on a button edits it, and a tap on an empty in-grid cell asks to
                // add one there.
                if (dragButton != null && dragMoved) {
                    if (listener != null) {
                        listener.onLayoutChanged();
                    }
                } else if (dragButton != null) {
                    if (listener != null) {
                        listener.onEditButton(dragButton);
                    }
                } else if (downCol >= 0 && downCol < grid.columns && downRow >= 0 && downRow < grid.rows) {
                    if (listener != null) {
                        listener.onAddButton(downCol, downRow);
                    }
                }
                // Clearing this ends the gesture, so stray moves before the next down do nothing.
                dragButton = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragButton != null) {
                    // A cancelled drag restores the starting geometry and sends no callback.
                    dragButton.col = dragOrigCol;
                    dragButton.row = dragOrigRow;
                    dragButton.width = dragOrigW;
                    dragButton.height = dragOrigH;
                    dragButton = null;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    /** Releases all held buttons, reporting each release to the listener. */
    public void releaseAll() {
        // Each held button is reported once before the map is cleared. invalidate then repaints
        // them unpressed.
        for (int i = 0; i < pressed.size(); i++) {
            if (listener != null) {
                listener.onButtonUp(pressed.valueAt(i));
            }
        }
        pressed.clear();
        invalidate();
    }
}
