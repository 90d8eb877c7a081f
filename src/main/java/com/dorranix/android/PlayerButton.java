/*
 * A ToggleButton subclass that adds no behavior; each of its three constructors passes its
 * arguments straight to the matching ToggleButton constructor.
 */
package com.dorranix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class PlayerButton extends ToggleButton {

    public PlayerButton(Context context) {
        super(context);
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
