/*
 * Shadow image for a TrinketButton. TrinketButtonWithShape shows or hides it on touch down, up and
 * cancel. Like the button, it enables its drawing cache when created.
 */
package ru.priridex.cesarconnect.TrinketView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TrinketButtonShadow extends ImageView {

	public TrinketButtonShadow(Context context) {
		this(context, null);
	}
	public TrinketButtonShadow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TrinketButtonShadow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(true);
	}

}
