/*
 * Turns single-finger drags into viewing direction changes. onTouchEvent tracks the first pointer
 * from down to up, and handleMove accumulates movement until it passes a small threshold. From
 * then on, each move rotates the direction by its pixel delta. The return value tells the caller
 * whether the event was consumed as a drag.
 */
package com.bitmovin.player.vr.orientation;

import android.view.MotionEvent;

import com.bitmovin.player.config.vr.ViewingDirection;

public class TouchOrientationProvider implements OrientationProvider {
    private boolean dragging;
    private boolean enabled;
    private TouchPoint lastTouch;
    private MutableViewingDirection viewingDirection = new MutableViewingDirection(0.0d, 0.0d, 0.0d);
    private TouchPoint dragDelta = new TouchPoint(0.0f, 0.0f);

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Events for non-primary pointers are ignored. Being disabled only blocks new gestures:
        // once a down has been recorded, the gesture runs to its up even if disable is called in
        // between.
        if (motionEvent.getActionIndex() != 0 || (this.lastTouch == null && !this.enabled)) {
            return false;
        }
        switch (motionEvent.getActionMasked()) {
            // Starts tracking but does not consume the event.
            case MotionEvent.ACTION_DOWN:
                this.dragging = false;
                this.dragDelta.setPosition(0.0f, 0.0f);
                this.lastTouch = new TouchPoint(motionEvent.getX(), motionEvent.getY());
                return false;
            // Returns true only if the gesture became a drag.
            case MotionEvent.ACTION_UP:
                this.lastTouch = null;
                if (this.dragging) {
                    this.dragging = false;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                return handleMove(motionEvent);
            // Other actions, cancel included, leave lastTouch and dragging unchanged.
            default:
                return false;
        }
    }

    private boolean handleMove(MotionEvent motionEvent) {
        if (this.lastTouch == null) {
            return false;
        }
        TouchPoint previousTouch = this.lastTouch;
        this.lastTouch = new TouchPoint(motionEvent.getX(), motionEvent.getY());
        float dx = this.lastTouch.getPosX() - previousTouch.getPosX();
        float dy = this.lastTouch.getPosY() - previousTouch.getPosY();
        // Both deltas are zero here, so a move event with no movement is ignored.
        if (dx == dy && dx == 0.0f) {
            return false;
        }
        this.dragDelta.translate(dx, dy);
        // Dragging only starts once the accumulated movement exceeds 10 pixels
        if (this.dragging || this.dragDelta.getLength() > 10.0d) {
            this.dragging = true;
            rotate(this.dragDelta.getPosX(), this.dragDelta.getPosY());
            this.dragDelta.setPosition(0.0f, 0.0f);
            return true;
        }
        return false;
    }

    /**
     * The deltas are not scaled: horizontal pixels are added to yaw and vertical pixels to pitch,
     * and roll is left unchanged.
     */
    private void rotate(float deltaX, float deltaY) {
        this.viewingDirection.addAngles(deltaY, 0.0d, deltaX);
    }

    @Override
    public void enable() {
        this.enabled = true;
    }

    @Override
    public void disable() {
        this.enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public ViewingDirection getViewingDirection() {
        return this.viewingDirection;
    }

    /**
     * Used both as a screen position and as an accumulated movement vector.
     */
    private static class TouchPoint {
        private float posX;
        private float posY;

        public TouchPoint(float x, float y) {
            this.posX = x;
            this.posY = y;
        }

        public float getPosX() {
            return this.posX;
        }

        public float getPosY() {
            return this.posY;
        }

        public void setPosition(float x, float y) {
            this.posX = x;
            this.posY = y;
        }

        public void translate(float x, float y) {
            this.posX += x;
            this.posY += y;
        }

        public float getLength() {
            return (float) Math.sqrt((this.posX * this.posX) + (this.posY * this.posY));
        }
    }
}
