/* Stand-in for the app's image loader: a load's target. */
package com.a.a.h.b;

import android.graphics.drawable.Drawable;

import com.a.a.h.a.c_2;

public abstract class g_2<Z> {

    public abstract void a(Z resource, c_2<? super Z> animation);

    public void a(Exception e, Drawable errorDrawable) {
    }
}
