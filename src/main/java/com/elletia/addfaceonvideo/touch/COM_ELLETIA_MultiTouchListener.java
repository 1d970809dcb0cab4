package com.elletia.addfaceonvideo.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers scale it by the change in their spread and rotate it by
 * the change in the angle between them.
 */
public class COM_ELLETIA_MultiTouchListener implements View.OnTouchListener {
    float lastX, lastY, lastSpread, lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Points are taken in the parent's frame, so the view's own moves do not shift the fingers.
        MotionEvent ev = MotionEvent.obtain(event);
        ev.transform(view.getMatrix());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpread = spread(ev);
                lastAngle = angle(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    float spread = spread(ev), angle = angle(ev);
                    view.setScaleX(view.getScaleX() * spread / lastSpread);
                    view.setScaleY(view.getScaleY() * spread / lastSpread);
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastSpread = spread;
                    lastAngle = angle;
                } else {
                    view.setTranslationX(view.getTranslationX() + ev.getX() - lastX);
                    view.setTranslationY(view.getTranslationY() + ev.getY() - lastY);
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(stays);
                lastY = ev.getY(stays);
                break;
        }
        ev.recycle();
        return true;
    }

    private static float spread(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private static float angle(MotionEvent ev) {
        return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }
}
