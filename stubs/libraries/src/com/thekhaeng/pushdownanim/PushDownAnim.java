// Stand-in for com.github.thekhaeng:pushdown-anim-click (PushDownAnim; not served to this build),
// written for this project: it does only what the app's code calls.
package com.thekhaeng.pushdownanim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The press-down effect: a view shrinks a little while pressed and springs back when released.
 * The touch listener returns false, so the view's own click handling still runs.
 */
public class PushDownAnim {

    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION_MS = 50;

    private PushDownAnim() {
    }

    /** Adds the press-down effect to each view (null ones are left out). */
    @SuppressLint("ClickableViewAccessibility")
    public static PushDownAnim setPushDownAnimTo(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnTouchListener(PushDownAnim::onTouch);
            }
        }
        // The returned object has no setters, unlike the library's, which chains calls such as
        // setOnClickListener.
        return new PushDownAnim();
    }

    private static boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaleTo(view, PRESSED_SCALE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaleTo(view, 1f);
                break;
            default:
                break;
        }
        return false;
    }

    private static void scaleTo(View view, float scale) {
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
    }
}
