/*
 * A TextView subclass that adds no behavior; its three constructors let layouts inflate it with or
 * without attributes and a default style.
 */
package com.talbedor.NewUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; it keeps the platform's default typeface.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
