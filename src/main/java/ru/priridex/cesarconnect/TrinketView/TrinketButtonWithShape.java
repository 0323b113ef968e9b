package ru.priridex.cesarconnect.TrinketView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Button that treats touches on transparent pixels as cancelled, so only the drawn shape reacts
 * and shows its shadows.
 */
public class TrinketButtonWithShape extends TrinketButton {
	public TrinketButtonWithShape(Context context) {
		super(context);
		setDrawingCacheEnabled(true);
	}
	public TrinketButtonWithShape(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TrinketButtonWithShape(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(true);
	}

	/**
	 * Needs exact pixel sizes in the layout params. MATCH_PARENT and WRAP_CONTENT are negative
	 * constants and cannot size a bitmap.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		//Слепок вью составили. Сделали bitmap
		Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width , v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
	    v.draw(c);

	    return b;
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Параметры клика нам приходят относительно экрана. Для ImageView текущего приходят другие параметры из-за добавления сверху рисунка
		float rawPosX = event.getRawX();
	    float rawPosY = event.getRawY();

	    // location[0] и location[1] - x, y смещения не нашего рисунка , а ImageView текущей кнопки
	    int[] location = new int[2];
	    getLocationOnScreen(location);

		// Screen coordinates are made relative to the button. For example, raw x 250 with the
		// button at screen x 200 gives x = 50.
		int x = (int)rawPosX - location[0];
		int y = (int)rawPosY - location[1];

			if (isPixelTransparent(x, y)) {
		         // obtain() copies the event, so the original passed in is not changed.
		         MotionEvent mockedEvent = MotionEvent.obtain(event);
		         mockedEvent.setLocation(0,0);
				 mockedEvent.setAction(MotionEvent.ACTION_CANCEL);  //Отправляем View cancel, чтобы она не высвечивалась, но и не проглатывала Intent от родительской View
			    showBlinkByEvent(mockedEvent);

			    return super.onTouchEvent(mockedEvent);
			} else {
				 Log.v("TrinketButton", "TrinketButton  " + getTag().toString());

				showBlinkByEvent(event);

				return super.onTouchEvent(event);
			}
	}

	//Узнаем - пользователь тыкнул в прозрачную часть или нет
    private boolean isPixelTransparent(int x, int y){
		Bitmap bmp;

		Bitmap drawingCache = getDrawingCache();
		if (drawingCache == null) { // Если кэша нет, строим слепок вью
			drawingCache = loadBitmapFromView(this);
		}
		bmp = Bitmap.createBitmap(drawingCache);

		int pixel = 0;
		// A point outside the bitmap throws. The pixel then stays 0, which equals
		// Color.TRANSPARENT, so such touches count as transparent.
		try {
			pixel = bmp.getPixel(x, y);
		} catch(java.lang.IllegalArgumentException ile) {
			setPressed(false);
		}

		return pixel == Color.TRANSPARENT ;
    }

	/**
	 * Emitter buttons never toggle shadows. Down hides the shadows and up or cancel shows them
	 * again; reverse mode swaps the two.
	 */
	private void showBlinkByEvent(MotionEvent event) {
		if (!isEmmiter()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				for (TrinketButtonShadow aView : getShadowViewList()) {
					aView.setVisibility(isReverseMode() ? VISIBLE : GONE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				for (TrinketButtonShadow aView : getShadowViewList()) {
					aView.setVisibility(isReverseMode() ? GONE : VISIBLE);
				}
			}
		}
	}

}
