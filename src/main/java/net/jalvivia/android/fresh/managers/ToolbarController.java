package net.jalvivia.android.fresh.managers;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

/**
 * Base class for toolbar menu controllers. Subclasses override onMenuItemClick(), which by default
 * handles nothing.
 */
abstract class ToolbarController {

    private ActionMenuView amv;
    private Toolbar toolbar;
    private Context context;

    ToolbarController(Toolbar toolbar) {
        context = toolbar.getContext();
        this.toolbar = toolbar;
    }

    protected Context getContext() {
        return context;
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Finds the ActionMenuView from its parent Toolbar and animates it sliding in from right to left
     * Note: Should only be called once when initializing the controller
     */
    void animateOverflowIn() {
        /*
            Only the overflow menu is animated, from right to left.
            This requires to find the ActionMenuView from the toolbar.
         */
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The menu must be inflated first. If no ActionMenuView child is found, amv stays null
            // and the listener call below throws.
            if (toolbar.getChildAt(i).getClass().getSimpleName().equals("ActionMenuView")) {
                amv = (ActionMenuView) toolbar.getChildAt(i);
                break;
            }
        }

        // The ActionMenuView hasn't been drawn yet, so the animation is started on its pre-draw
        amv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the animation runs only once.
                amv.getViewTreeObserver().removeOnPreDrawListener(this);
                // The view starts offset by its own width. For example, a width of 200px starts at
                // 200 and slides to 0 over 400 ms.
                amv.setTranslationX(amv.getWidth());
                amv.animate()
                    .translationX(0)
                    .setDuration(400)
                    .setInterpolator(new DecelerateInterpolator());
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
