/*
 * Turns each bitmap Picasso loads into a circular copy through GraphicsUtil and frees the
 * original. It names itself "circle" so Picasso caches the result apart from untransformed loads.
 */
package com.talbedor.NewUI;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.talbedor.utils.GraphicsUtil;

/**
 * Picasso transformation that crops the loaded picture to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circle = new GraphicsUtil().getCircleBitmap(source, 0);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (circle != source) {
            source.recycle();
        }
        return circle;
    }

    @Override
    public String key() {
        return "circle";
    }
}
