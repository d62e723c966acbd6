/*
 * Crops a bitmap to its centred circle by drawing a circle filled through a bitmap shader into a
 * new transparent square.
 */
package com.talbedor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for the round profile pictures.
 */
public class GraphicsUtil {

    /**
     * Returns a new square bitmap holding the centre of the given one cropped to a circle, with
     * margin transparent pixels left between the circle and each edge. Outside the circle the
     * result is transparent. A null bitmap gives null.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap, int margin) {
        if (bitmap == null)
            return null;
        // The output side is the shorter edge; for example, 300×200 gives 200.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The shader shifts the source so that its centre square lands on the output.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // For 300×200 the shift is (-50, 0), so source x 50..250 fills the square.
        shift.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        // Side 200 with margin 10 gives radius 90; a margin of half the side or more still draws a
        // one-pixel circle.
        float radius = Math.max(size / 2f - margin, 1f);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);
        return output;
    }
}
