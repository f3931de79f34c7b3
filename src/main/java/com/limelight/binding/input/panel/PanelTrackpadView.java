package com.limelight.binding.input.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The input panel's trackpad page: one finger moves the pointer, a tap clicks, a two-finger tap
 * right-clicks, two fingers moving scroll, and a tap followed at once by a moving touch drags with
 * the left button held.
 */
public class PanelTrackpadView extends View {

    public interface Listener {
        void onMove(int dx, int dy);

        void onButton(int button, boolean down);

        /** Axis 0 is vertical, 1 horizontal. */
        void onScroll(int clicks, int axis);

        void onTapFeedback(boolean strong);
    }

    public static final int BUTTON_LEFT = 1;
    public static final int BUTTON_MIDDLE = 2;
    public static final int BUTTON_RIGHT = 3;

    /** A touch shorter than this, that moved less than the slop, is a tap. */
    private static final long TAP_MILLIS = 250;
    /** A touch that starts this soon after a tap may become a drag. */
    private static final long DRAG_WINDOW_MILLIS = 300;

    private final float density;
    private final float slop;
    /** Two-finger travel that makes one scroll click. */
    private final float scrollStep;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();

    private Listener listener;
    private float sensitivity = 1f;
    private boolean naturalScroll;

    private float lastX, lastY;
    /** How far the fingers' centre has travelled since the touch began. */
    private float travel;
    private float restX, restY, scrollX, scrollY;
    private long downTime;
    private long lastTapUp = Long.MIN_VALUE / 2;
    private int maxPointers;
    private boolean dragCandidate;
    private boolean dragging;

    public PanelTrackpadView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        slop = 8 * density;
        scrollStep = 24 * density;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 1.0 moves the pointer one pixel per pixel of finger travel. */
    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setNaturalScroll(boolean naturalScroll) {
        this.naturalScroll = naturalScroll;
    }

    /** Lifts a button still held by a drag. */
    public void releaseAll() {
        if (dragging) {
            dragging = false;
            button(BUTTON_LEFT, false);
        }
        dragCandidate = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                lastX = event.getX();
                lastY = event.getY();
                restX = restY = scrollX = scrollY = travel = 0;
                maxPointers = 1;
                dragCandidate = downTime - lastTapUp < DRAG_WINDOW_MILLIS;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                lastX = centroid(event, true, -1);
                lastY = centroid(event, false, -1);
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = centroid(event, true, -1);
                float y = centroid(event, false, -1);
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                travel += Math.hypot(dx, dy);
                if (maxPointers >= 2) {
                    scroll(dx, dy);
                } else if (travel >= slop) {
                    if (dragCandidate && !dragging) {
                        dragging = true;
                        button(BUTTON_LEFT, true);
                        feedback(true);
                    }
                    move(dx, dy);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining fingers' centre becomes the reference, so nothing jumps.
                lastX = centroid(event, true, event.getActionIndex());
                lastY = centroid(event, false, event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    releaseAll();
                } else if (travel < slop && event.getEventTime() - downTime < TAP_MILLIS) {
                    int button = maxPointers >= 2 ? BUTTON_RIGHT : BUTTON_LEFT;
                    button(button, true);
                    button(button, false);
                    feedback(false);
                    if (button == BUTTON_LEFT) {
                        lastTapUp = event.getEventTime();
                    }
                }
                dragCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseAll();
                break;
            default:
                break;
        }
        return true;
    }

    /** The fingers' centre on one axis, leaving out the pointer at index {@code skip} (-1: none). */
    private static float centroid(MotionEvent event, boolean x, int skip) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sum += x ? event.getX(i) : event.getY(i);
                count++;
            }
        }
        return sum / count;
    }

    /** Scales the movement, keeping the fractional rest so slow moves still arrive. */
    private void move(float dx, float dy) {
        restX += dx * sensitivity;
        restY += dy * sensitivity;
        int mx = (int) restX, my = (int) restY;
        restX -= mx;
        restY -= my;
        if ((mx != 0 || my != 0) && listener != null) {
            listener.onMove(mx, my);
        }
    }

    /** One click per scrollStep along the main direction; up and right are positive, natural scroll flips. */
    private void scroll(float dx, float dy) {
        scrollX += dx;
        scrollY += dy;
        boolean vertical = Math.abs(scrollY) >= Math.abs(scrollX);
        float travel = vertical ? -scrollY : scrollX;
        int clicks = (int) (travel / scrollStep);
        if (clicks == 0) {
            return;
        }
        if (vertical) {
            scrollY += clicks * scrollStep;
            scrollX = 0;
        } else {
            scrollX -= clicks * scrollStep;
            scrollY = 0;
        }
        if (listener != null) {
            listener.onScroll(naturalScroll ? -clicks : clicks, vertical ? 0 : 1);
        }
    }

    private void button(int button, boolean down) {
        if (listener != null) {
            listener.onButton(button, down);
        }
    }

    private void feedback(boolean strong) {
        if (listener != null) {
            listener.onTapFeedback(strong);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF14161B);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        float inset = 4 * density;
        card.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(dragging ? 0xFF263046 : 0xFF22252D);
        canvas.drawRoundRect(card, 10 * density, 10 * density, paint);
        paint.setColor(0x668C93A1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        canvas.drawText("Trackpad", card.centerX(), card.centerY() + 5 * density, paint);
    }
}
