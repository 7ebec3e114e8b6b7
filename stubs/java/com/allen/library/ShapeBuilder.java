/*
 * Stand-in for SuperTextView's shape builder (the type returned by SuperTextView.getShapeBuilder()).
 * Written from the app's calls; not the library's code.
 */
package com.allen.library;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Builds a background with a normal and a pressed colour.
 */
public class ShapeBuilder {

    private int normalColor;
    private int pressedColor;

    public ShapeBuilder setShapeSelectorNormalColor(int color) {
        normalColor = color;
        return this;
    }

    public ShapeBuilder setShapeSelectorPressedColor(int color) {
        pressedColor = color;
        return this;
    }

    /** Sets the colours as the view's background: pressed colour while pressed, normal colour otherwise. */
    public void into(View view) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[]{}, new ColorDrawable(normalColor));
        view.setBackground(background);
    }
}
