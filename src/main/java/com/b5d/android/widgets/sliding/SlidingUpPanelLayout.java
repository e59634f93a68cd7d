/*
 * Extends the library's panel layout. After the library draws, draw paints the stored drawable as
 * a strip 4 dp high directly above the second child, following that child's top as it moves.
 * setShadowDrawable invalidates the view so the change shows on the next frame; null turns the
 * strip off.
 */
package com.b5d.android.widgets.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The served sliding panel, with a shadow drawable that can be set from code and is drawn just
 * above the sliding panel.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {
    private Drawable shadowDrawable;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Nothing is drawn with fewer than two children.
        if (shadowDrawable != null && getChildCount() > 1) {
            View panel = getChildAt(1);
            // Converts 4 dp to pixels: density 2.0 gives 8 px, and the cast truncates, so density
            // 1.5 gives 6 px and 0.75 gives 3 px.
            int height = (int) (4 * getResources().getDisplayMetrics().density);
            shadowDrawable.setBounds(panel.getLeft(), panel.getTop() - height, panel.getRight(), panel.getTop());
            shadowDrawable.draw(canvas);
        }
    }
}
