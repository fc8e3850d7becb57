/* Stand-in for the app's image loader: loads on the calling thread. */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class g_2 {

    private final Context context;
    private Object model;
    private int width;
    private int height;

    private g_2(Context context) {
        this.context = context;
    }

    public static g_2 b(Context context) {
        return new g_2(context);
    }

    public g_2 a(Object model) {
        this.model = model;
        return this;
    }

    public g_2 j() {
        return this;
    }

    public g_2 a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public g_2 a() {
        return this;
    }

    public void a(com.a.a.h.b.g_2<Bitmap> target) {
        try (InputStream stream = model instanceof Uri ? context.getContentResolver().openInputStream((Uri) model) : null) {
            Bitmap bitmap = stream != null ? BitmapFactory.decodeStream(stream)
                    : BitmapFactory.decodeResource(context.getResources(), (Integer) model);
            if (bitmap == null)
                throw new IOException("Cannot decode " + model);
            target.a(width > 0 ? ThumbnailUtils.extractThumbnail(bitmap, width, height) : bitmap, null);
        } catch (IOException e) {
            target.a(e, null);
        }
    }
}
