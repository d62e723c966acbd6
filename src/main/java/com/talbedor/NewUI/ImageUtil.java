/*
 * Converts a drawable to a bitmap and sets a circular copy on an image view; any failure leaves
 * the view unchanged.
 */
package com.talbedor.NewUI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talbedor.utils.GraphicsUtil;

/**
 * Shows pictures cropped round.
 */
public class ImageUtil {

    /**
     * Shows the drawable cropped to a circle. The third argument is not read here (the drawer
     * header passes null; the stored picture is loaded afterwards through Picasso and
     * CircleTransform by the caller).
     */
    public static void displayRoundImage(ImageView imageView, Drawable drawable, String imageUri) {
        try {
            Bitmap bitmap;
            // A bitmap drawable already holds pixels, so its bitmap is used as it is.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Drawables such as colors report -1 as intrinsic size; taking the max with 1
                // keeps createBitmap from failing, so a color drawable becomes a 1x1 bitmap.
                int width = Math.max(drawable.getIntrinsicWidth(), 1);
                int height = Math.max(drawable.getIntrinsicHeight(), 1);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
            Bitmap roundBitmap = new GraphicsUtil().getCircleBitmap(bitmap, 0);
            imageView.setImageBitmap(roundBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
