/*
 * An ImageButton base for showing the coin balance; subclasses supply placement, refreshing and
 * the current drawing. Its constructors mirror ImageButton's, and a subclass must pass them on,
 * including the (Context, AttributeSet) form that layout inflation calls.
 */
package com.ralnevan.android.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button that shows the user's coin balance; a click opens the bank screen.
 */
public abstract class BalanceButton extends ImageButton {

	public BalanceButton(Context context) {
		super(context);
	}

	public BalanceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BalanceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Places the button in the given frame and starts fetching the balance. */
	public abstract void initialize(Rect bounds);

	/** Fetches the balance again and redraws. */
	public abstract void update();

	/** The button as drawn now. */
	public abstract Bitmap getImage();
}
