/*
 * Loads the image at a path or URL into an ImageView through Glide, tied to the given context's
 * lifecycle.
 */
package com.welvorio.qianyi;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideLoader {

    public static void loadImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
