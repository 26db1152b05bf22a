package com.valbelor.prang;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touches on a list and tells a swipe, and its direction, from a tap; the touch is
 * always left to the list.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // left to right
        RL, // right to left
        TB, // top to bottom
        BT, // bottom to top
        None
    }

    /**
     * In pixels, as MotionEvent.getX and getY report.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY;
    private Action action = Action.None;

    public boolean swipeDetected() {
        return action != Action.None;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                action = Action.None;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // Horizontal wins when it is past 100 and the larger: a move of -150, 40 gives RL;
                // 80, 120 gives TB.
                if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
                    action = deltaX < 0 ? Action.RL : Action.LR;
                } else if (Math.abs(deltaY) > MIN_DISTANCE) {
                    action = deltaY < 0 ? Action.BT : Action.TB;
                }
                break;
        }
        // Returning false leaves the touch to the list, so its taps and scrolling go on as before.
        return false;
    }
}
