/*
 * Reports whether the pixel under a touch point of the rendered view is transparent, so touches on
 * see-through parts of a shaped image can be told apart. imageIsTransparent asks getColor for the
 * pixel, and getColor renders the view to a bitmap on each call.
 */
package ru.priridex.cesarconnect.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * ImageView that can tell whether the pixel under a touch point is transparent.
 *
 */


public class ImageViewCustomShape extends ImageView {


     public ImageViewCustomShape(Context context) {
        super(context);
    }

    public ImageViewCustomShape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCustomShape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Coordinates are in the view's own pixels. getColor yields 0 on any failure, including a
     * point outside the bitmap, so such touches also count as transparent.
     */
    boolean imageIsTransparent(int touchX, int touchY) {
        int colorInt = getColor(touchX, touchY);
        if(colorInt==0 || Color.alpha(colorInt) == 0){
            return true;
        }
        else {
            return false;
        }
    }

    private int getColor(int x, int y) {
        int color = 0;
        try {
            // get a cache bitmap of the images
            this.setDrawingCacheEnabled(true);

            // Uses the drawing cache when there is one and otherwise
            // ImageMapView2.loadBitmapFromView. If both give null, createBitmap throws and 0 is
            // returned.
            Bitmap src = this.getDrawingCache();
            if(src==null){
                src = ImageMapView2.loadBitmapFromView(this);
            }

            Bitmap cache = Bitmap.createBitmap(src);

            // disable drawing cache
            this.setDrawingCacheEnabled(false);

            // get the pixel
            color = cache.getPixel(x, y);
        } catch(Exception e){
            Log.e("getCollorError", e.toString());
        }

        return color;
    }


}
