package ru.priridex.cesarconnect.utils.memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources into bitmaps for ImageMapView2.
 */
public class BitmapFactoryHack {

	public Bitmap alloc(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
